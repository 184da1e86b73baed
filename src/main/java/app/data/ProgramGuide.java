/*
 * Holds one channel's id and two time/title pairs, as filled by XmlParser.parseProgramGuide.
 */
package app.data;

public class ProgramGuide {
    public String channelId;
    public String firstTime;
    public String firstTitle;
    public String secondTime;
    public String secondTitle;
}
