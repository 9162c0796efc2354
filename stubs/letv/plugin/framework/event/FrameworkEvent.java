// Stand-in for the plugin framework's FrameworkEvent, which can't be had.
package letv.plugin.framework.event;

public class FrameworkEvent {

    private final int mEventType;

    public FrameworkEvent(int eventType) {
        mEventType = eventType;
    }

    public int getEventType() {
        return mEventType;
    }
}
