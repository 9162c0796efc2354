// Stand-in for the core library's Logger, which can't be had.
package com.letv.core.log;

import android.util.Log;

/**
 * Writes info lines to android.util.Log under its tag while toggled on; starts off.
 */
public class Logger {

    private final String mTag;
    private boolean mToggle = false;

    public Logger(String tag) {
        mTag = tag;
    }

    public void setToggle(boolean isOn) {
        mToggle = isOn;
    }

    public void i(String msg) {
        if (mToggle) {
            Log.i(mTag, msg);
        }
    }
}
