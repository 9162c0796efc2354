/*
 * Waits for a connectivity change that leaves the device online on Wi-Fi, then asks WidgetManager
 * to upgrade the widget. It unregisters itself only when that call returns true.
 */
package com.letv.lejianplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.letv.core.log.Logger;
import com.letv.coresdk.utils.NetWorkTypeUtils;
import com.letv.lejianplugin.PluginManager;

import letv.plugin.framework.core.WidgetManager;

public class PluginNetworkWatcher extends BroadcastReceiver{

    private final Logger mLogger = new Logger(PluginNetworkWatcher.class.getSimpleName());
    public PluginNetworkWatcher() {
        super();
        // The log flag is copied here, so later toggleLog calls do not reach this instance.
        mLogger.setToggle(PluginManager.ENABLE_LOG);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            mLogger.i("connection state changed");
            if (NetWorkTypeUtils.isNetAvailable(context)
                    && NetWorkTypeUtils.isWifi(context)) {
                mLogger.i("network available and is in wifi");
                // On false the receiver stays registered and tries again on the next connectivity
                // change.
                if (WidgetManager.upgradeWidget()) {
                    mLogger.i("start upgradeWidget");
                    context.unregisterReceiver(this);
                } else {
                    mLogger.i("failed to upgradeWidget , cause WidgetManager not initialized");
                }
            }
        }
    }

}
