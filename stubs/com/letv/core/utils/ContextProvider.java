// Stand-in for the core library's ContextProvider, which can't be had.
package com.letv.core.utils;

import android.content.Context;

/**
 * Keeps the application context given by the first call.
 */
public class ContextProvider {

    private static Context sContext;

    public static void initIfNotInited(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
    }
}
