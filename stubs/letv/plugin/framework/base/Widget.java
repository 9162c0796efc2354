// Stand-in for the plugin framework's Widget, which can't be had: a package installed on the device.
package letv.plugin.framework.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import letv.plugin.framework.event.WidgetEvent;
import letv.plugin.framework.listener.WidgetEventListener;

public class Widget {

    private final Context mContext;
    private final String mPackageName;
    private final List<WidgetEventListener> mListeners = new ArrayList<WidgetEventListener>();
    private PackageInfo mPackageInfo;

    public Widget(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    public void addWidgetEventListener(WidgetEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Reads the package's PackageInfo with its meta-data; when the package isn't installed it
     * reports event 512 and throws.
     */
    public void start() throws PackageManager.NameNotFoundException {
        try {
            mPackageInfo = mContext.getPackageManager().getPackageInfo(mPackageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            for (WidgetEventListener listener : mListeners) {
                listener.onWidgetEvent(new WidgetEvent(512));
            }
            throw e;
        }
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }
}
