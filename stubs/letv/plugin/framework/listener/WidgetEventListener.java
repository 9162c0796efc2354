// Stand-in for the plugin framework's WidgetEventListener, which can't be had.
package letv.plugin.framework.listener;

import letv.plugin.framework.event.WidgetEvent;

public interface WidgetEventListener {

    void onWidgetEvent(WidgetEvent event);
}
