/*
 * Methodless marker interface passed to the native big-file download.
 */
package dnet;

public interface ITellPercent{}
