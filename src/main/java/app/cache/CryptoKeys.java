/*
 * A single static byte key built from a fixed string.
 */
package app.cache;

public class CryptoKeys {
    public static final byte[] KEY = "YOUR_KEY".getBytes();
}
