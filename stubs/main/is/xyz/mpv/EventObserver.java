package is.xyz.mpv;

/** STAND-IN for mpv-android's is.xyz.mpv.EventObserver (libmpv's event callbacks; not on any registry). */
public interface EventObserver {
    void eventProperty(String property);

    void eventProperty(String property, long value);

    void eventProperty(String property, boolean value);

    void eventProperty(String property, String value);

    void event(int eventId);
}
