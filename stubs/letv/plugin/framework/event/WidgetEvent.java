// Stand-in for the plugin framework's WidgetEvent, which can't be had.
package letv.plugin.framework.event;

public class WidgetEvent {

    private final int mEventType;

    public WidgetEvent(int eventType) {
        mEventType = eventType;
    }

    public int getEventType() {
        return mEventType;
    }
}
