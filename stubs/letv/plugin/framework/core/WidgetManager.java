// Stand-in for the plugin framework's WidgetManager, which can't be had. It downloads nothing: the
// widgets are packages already installed, listed as "id=package name" lines in widgets.properties
// in the host app's files directory.
package letv.plugin.framework.core;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.event.FrameworkEvent;
import letv.plugin.framework.listener.FrameworkEventListener;

public class WidgetManager {

    private static final Set<FrameworkEventListener> sListeners = new LinkedHashSet<FrameworkEventListener>();
    private static Context sContext;
    private static Map<Integer, String> sWidgets = new HashMap<Integer, String>();

    public static void addFrameworkEventListener(FrameworkEventListener listener) {
        sListeners.add(listener);
    }

    /**
     * Reports framework event 2 (ready), or 4 when the widget list can't be read.
     */
    public static void init(Context context, String factory, String model) {
        sContext = context.getApplicationContext();
        report(readWidgets() ? 2 : 4);
    }

    /**
     * @return false before init; else reads the widget list again and reports 2, or 8 when it
     *         can't be read
     */
    public static boolean upgradeWidget() {
        if (sContext == null) {
            return false;
        }
        report(readWidgets() ? 2 : 8);
        return true;
    }

    public static Widget getWidget(int id) {
        String packageName = sWidgets.get(id);
        return packageName == null ? null : new Widget(sContext, packageName);
    }

    public static WidgetContext getWidgetContext(int id) {
        String packageName = sWidgets.get(id);
        if (packageName == null) {
            return null;
        }
        try {
            return new WidgetContext(sContext.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return false when the list exists but can't be read, or an id is not a number
     */
    private static boolean readWidgets() {
        Map<Integer, String> widgets = new HashMap<Integer, String>();
        File file = new File(sContext.getFilesDir(), "widgets.properties");
        if (file.exists()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
                for (String id : properties.stringPropertyNames()) {
                    widgets.put(Integer.valueOf(id.trim()), properties.getProperty(id).trim());
                }
            } catch (Exception e) {
                return false;
            }
        }
        sWidgets = widgets;
        return true;
    }

    private static void report(int eventType) {
        for (FrameworkEventListener listener : sListeners) {
            listener.onFrameworkEvent(new FrameworkEvent(eventType));
        }
    }
}
