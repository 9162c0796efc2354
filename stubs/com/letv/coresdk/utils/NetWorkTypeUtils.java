// Stand-in for the core SDK's NetWorkTypeUtils, which can't be had.
package com.letv.coresdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from ConnectivityManager's active network.
 */
public class NetWorkTypeUtils {

    private static NetworkInfo getActive(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = getActive(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActive(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
