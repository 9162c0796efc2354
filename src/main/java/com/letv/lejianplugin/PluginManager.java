/*
 * Loads a plugin widget through the plugin framework and forwards calls to its ILejianPlugin
 * object through static methods. init registers a framework listener and starts the framework.
 * When the framework reports event type 2, a runnable on the main thread starts widget 912, reads
 * a class name from its metadata and creates that class with the widget's class loader. A failed
 * step sets STATE_ERROR and passes a reason code to each listener's onPluginError; success sets
 * STATE_READY and calls onPluginReady. All state is static and shared.
 */
package com.letv.lejianplugin;

import android.app.Fragment;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.letv.core.log.Logger;
import com.letv.core.utils.ContextProvider;
import com.letv.coresdk.utils.NetWorkTypeUtils;
import com.letv.lejianplugin.receiver.PluginNetworkWatcher;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.core.WidgetManager;
import letv.plugin.framework.event.FrameworkEvent;
import letv.plugin.framework.event.WidgetEvent;
import letv.plugin.framework.listener.FrameworkEventListener;
import letv.plugin.framework.listener.WidgetEventListener;

public class PluginManager {

    /**
     * Read once at class load to set the logger toggle; assigning it directly later does not
     * update sLogger, so use toggleLog.
     */
    public static boolean ENABLE_LOG = false;
    private static final Logger sLogger = new Logger(PluginManager.class.getSimpleName());
    static {
        sLogger.setToggle(ENABLE_LOG);
    }
    public static void toggleLog(boolean isOn) {
        ENABLE_LOG = isOn;
        sLogger.setToggle(isOn);
    }

    /**
     * Reason codes count up from 1 in declaration order: widget null is 2, widget start error 3,
     * metadata null 4, class load error 5, missing class name 6, framework error 7.
     */
    private static final int FAILURE_REASON_EVENT_STARTING_ERROR = 1;
    private static final int FAILURE_REASON_WIDGET_NULL = FAILURE_REASON_EVENT_STARTING_ERROR + 1;
    private static final int FAILURE_REASON_EVENT_WIDGET_START_ERROR = FAILURE_REASON_WIDGET_NULL + 1;
    private static final int FAILURE_REASON_PLUGIN_METADATA_NULL = FAILURE_REASON_EVENT_WIDGET_START_ERROR + 1;
    private static final int FAILURE_REASON_OPENAPI_CLASS_LOAD_ERROR = FAILURE_REASON_PLUGIN_METADATA_NULL + 1;
    private static final int FAILURE_REASON_PLUGIN_OPENAPI_NULL = FAILURE_REASON_OPENAPI_CLASS_LOAD_ERROR + 1;
    private static final int FAILURE_REASON_EVENT_FRAMEWORK_ERROR = FAILURE_REASON_PLUGIN_OPENAPI_NULL + 1;

    public static final int STATE_ERROR = 1;
    public static final int STATE_READY = 0;
    public static final int STATE_NOT_READY = 2; // 未初始话
    /**
     * Only changeSdkState changes this, and READY is set only after iApi exists.
     */
    private static int sState = STATE_NOT_READY;
    
    private static ILejianPlugin iApi;

    private static final int LETV_LEJIAN_SDK_WIDGET_ID = 912;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final String KEY_LETV_LIVE_SDK_OPENAPI = "sarrsPluginOpenApi";

    public interface LejianPluginListener {
        void onPluginReady();

        void onPluginError(int reason);
    }
    
    /**
     * A HashSet, so a listener registered twice still gets one callback per event.
     */
    private static Set<LejianPluginListener> sListeners = new HashSet<LejianPluginListener>();

    // Lejian sdk plugin 内部错误监听器
    private static final WidgetEventListener sWidgetEventListener = new WidgetEventListener() {
        
        @Override
        public void onWidgetEvent(WidgetEvent widgetEvent) {
            // Event type 512 from the widget marks the SDK failed with reason 1.
            if (widgetEvent.getEventType() == 512) {
                changeSdkState(STATE_ERROR, FAILURE_REASON_EVENT_STARTING_ERROR);
            }
        }
    };
    
    /**
     * Each failed check stops the chain with its own reason code, so the code shows how far
     * loading got.
     */
    private static final Runnable sLivePluginSdkInitRunnable = new Runnable() {
        @Override
        public void run() {
            sLogger.i("pluginframework ready, start loading widget");
            Widget widget = WidgetManager.getWidget(LETV_LEJIAN_SDK_WIDGET_ID);
            if (null == widget) {
                changeSdkState(STATE_ERROR, FAILURE_REASON_WIDGET_NULL);
                return;
            }
            widget.addWidgetEventListener(sWidgetEventListener);

            try {
                widget.start();
            } catch (Exception e) {
                e.printStackTrace();

                changeSdkState(STATE_ERROR, FAILURE_REASON_EVENT_WIDGET_START_ERROR);
                return;
            }

            PackageInfo packageInfo = widget.getPackageInfo();
            if (null == packageInfo) {
                changeSdkState(STATE_ERROR, FAILURE_REASON_EVENT_WIDGET_START_ERROR);
                return;
            }

            Bundle bundle = packageInfo.applicationInfo.metaData;
            if (null == bundle) {
                changeSdkState(STATE_ERROR, FAILURE_REASON_PLUGIN_METADATA_NULL);
                return;
            }

            // The metadata value names the class to create; equalsNull also rejects the text
            // "null".
            String className = bundle.getString(KEY_LETV_LIVE_SDK_OPENAPI);
            if (PluginManager.equalsNull(className)) {
                changeSdkState(STATE_ERROR, FAILURE_REASON_PLUGIN_OPENAPI_NULL);
                return;
            }

            WidgetContext widgetContext = WidgetManager.getWidgetContext(LETV_LEJIAN_SDK_WIDGET_ID);

            // When iApi already exists, a repeated run ends here without changing state or
            // notifying listeners.
            if (null == iApi) {
                ClassLoader classLoader = widgetContext.getClassLoader();

                try {
                    Class<?> loadedClass = classLoader.loadClass(className);
                    // Uses the no-argument constructor even if it is not public; a class that does
                    // not implement ILejianPlugin fails the cast and is reported as reason 5.
                    Constructor<?> cons = loadedClass.getDeclaredConstructor();
                    cons.setAccessible(true);
                    iApi = (ILejianPlugin) cons.newInstance();
                    // 通知
                    changeSdkState(STATE_READY, 0);
                    // iApi and READY are both set before listeners run, so a listener may call
                    // createFragment at once.
                    for (LejianPluginListener listener : sListeners) {
                        listener.onPluginReady();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    changeSdkState(STATE_ERROR, FAILURE_REASON_OPENAPI_CLASS_LOAD_ERROR);
                }
            }
        }
    };


    // LejianSdk Plugin 事件监听器
    private static final FrameworkEventListener sPluginFrameworkEventListener = new FrameworkEventListener() {

        @Override
        public void onFrameworkEvent(FrameworkEvent frameworkEvent) {
            // Type 2 starts loading on the main thread; types 8 and 4 report reason 7; other types
            // are ignored.
            if (frameworkEvent.getEventType() == 2) {
                sHandler.post(sLivePluginSdkInitRunnable);
            } else if (frameworkEvent.getEventType() == 8
                    || frameworkEvent.getEventType() == 4) {
                changeSdkState(STATE_ERROR, FAILURE_REASON_EVENT_FRAMEWORK_ERROR);
            }

        }
    };

    public static void init(Context context) {
        init(context, "coolpad", Build.DEVICE);
    }

    private static void init(Context context, String factory, String model) {
        ContextProvider.initIfNotInited(context);

        sLogger.i("start init");
        // Added before WidgetManager.init so any event raised during init finds the listener in
        // place.
        WidgetManager.addFrameworkEventListener(sPluginFrameworkEventListener);
        WidgetManager.init(context, factory, model);
        
        // The watcher is registered only when init finds no network; each offline call to init
        // adds another watcher.
        if (!NetWorkTypeUtils.isNetAvailable(context)) {
            sLogger.i("register NetworkWatcher");
            // 网络环境不好, 注册网络连接状态监听器, 网络状态改变时触发更新
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(new PluginNetworkWatcher(), intentFilter);
        }
    }

    public static Fragment createFragment() {
        sLogger.i("createFragment");
        if (iApi == null) {
            // The logged state is 2 before loading finished or 1 after a failure.
            sLogger.i("createFragment failed, iApi is null, state: " + getState());
        }
        return iApi == null ? null : iApi.createFragment();
    }

    public static boolean onBackPressed(Fragment fragment) {
        sLogger.i("onBackPressed");
        if (iApi == null) {
            sLogger.i("onBackPressed failed, iApi is null, state: " + getState());
        }
        // False until loaded, so the caller handles back itself.
        return iApi == null ? false : iApi.onBackPressed(fragment);
    }
    
    public static void setVisible(Fragment fragment, boolean isVisible) {
        sLogger.i("setVisible");
        if (iApi == null) {
            sLogger.i("setVisible failed, iApi is null, state: " + getState());
        }
        if (iApi != null) {
            iApi.setVisible(fragment, isVisible);
        }
    }

    /**
     * Any state is stored, but only STATE_ERROR notifies listeners; the ready callback comes from
     * the loading runnable.
     */
    private static void changeSdkState(int state, int reason) {
        sState = state;

        if (state == STATE_ERROR) {
            sLogger.i("sdk error, reason code is " + reason);
            // 通知
            for (LejianPluginListener listener : sListeners) {
                listener.onPluginError(reason);
            }
        }
    }

    public static void registerPluginListener(LejianPluginListener listener) {
        sListeners.add(listener);
    }

    public static boolean unregisterPluginListener(LejianPluginListener listener) {
        // Returns false when the listener was not registered.
        return sListeners.remove(listener);
    }

    public static int getState() { return sState; }
    
    /**
     * True for null, empty, or "null" in any case, e.g. "NULL".
     */
    private static boolean equalsNull(String str) {
        return TextUtils.isEmpty(str) || str.equalsIgnoreCase("null");
    }

}
