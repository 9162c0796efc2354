// Stand-in for the plugin framework's WidgetContext, which can't be had.
package letv.plugin.framework.base;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Wraps the widget's package context, so that its class loader sees the widget's code.
 */
public class WidgetContext extends ContextWrapper {

    public WidgetContext(Context packageContext) {
        super(packageContext);
    }
}
