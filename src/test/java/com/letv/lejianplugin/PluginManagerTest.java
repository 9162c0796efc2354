/*
 * Tests PluginManager's static lifecycle under Robolectric, using HostExample's helpers to set up
 * the widget list, installed package and network, with the test class itself registered as the
 * listener that records each callback in mHeard. Because PluginManager keeps static state, the
 * @Before step clears its iApi field by reflection and registers the listener again before every
 * test. Each init or broadcast is followed by idling the main looper so that callbacks arrive
 * before the assertions read mHeard.
 */
package com.letv.lejianplugin;

import static example.HostExample.PLUGIN_PACKAGE;
import static example.HostExample.installListedPlugin;
import static example.HostExample.installPlugin;
import static example.HostExample.listWidgets;
import static example.HostExample.openApi;
import static example.HostExample.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.letv.lejianplugin.receiver.PluginNetworkWatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import plugin.StandInPlugin;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest implements PluginManager.LejianPluginListener {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /** Reasons heard by this listener; 0 stands for onPluginReady. */
    private final List<Integer> mHeard = new ArrayList<Integer>();

    @Override
    public void onPluginReady() {
        mHeard.add(0);
    }

    @Override
    public void onPluginError(int reason) {
        mHeard.add(reason);
    }

    @Before
    public void resetStaticState() throws Exception {
        // getDeclaredField throws NoSuchFieldException if PluginManager has no field of exactly
        // this name.
        Field iApi = PluginManager.class.getDeclaredField("iApi");
        iApi.setAccessible(true);
        // Clearing the static plugin keeps one test's loaded plugin from leaking into the next.
        iApi.set(null, null);
        PluginManager.registerPluginListener(this);
    }

    private List<Integer> initAndIdle() {
        // Cleared first so the returned list holds only this init's callbacks.
        mHeard.clear();
        PluginManager.init(mApp);
        shadowOf(Looper.getMainLooper()).idle();
        return mHeard;
    }

    private void broadcastConnectivityChange() {
        mHeard.clear();
        // Only a receiver registered on the application hears this; idling the looper delivers it.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean watcherRegistered() {
        // Searches Robolectric's record of registered receivers for a PluginNetworkWatcher
        // instance.
        return shadowOf(mApp).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof PluginNetworkWatcher);
    }

    @Test
    public void initLoadsListedPlugin() throws Exception {
        installListedPlugin(mApp);
        // Exactly one ready callback and no error.
        assertEquals(List.of(0), initAndIdle());
        assertEquals(PluginManager.STATE_READY, PluginManager.getState());
        assertTrue(PluginManager.createFragment() instanceof StandInPlugin.StandInFragment);
    }

    @Test
    public void eachFailureGivesItsReason() throws Exception {
        // A list without id 912 gives reason 2, the same as the empty list in
        // watcherUpgradesOnWifiOnly.
        listWidgets(mApp, "1=" + PLUGIN_PACKAGE);
        assertEquals(List.of(2), initAndIdle());
        listWidgets(mApp, "912=not.installed");
        // A listed but uninstalled package gives two reasons, 1 then 3, in that order.
        assertEquals(List.of(1, 3), initAndIdle());
        listWidgets(mApp, "912=" + PLUGIN_PACKAGE);
        // Each installPlugin call replaces the same package, so only its meta-data changes between
        // these steps; null meta-data gives 4.
        installPlugin(mApp, null);
        assertEquals(List.of(4), initAndIdle());
        installPlugin(mApp, new Bundle());
        assertEquals(List.of(6), initAndIdle());
        // The string "null" gives 6, the same as a bundle without the key.
        installPlugin(mApp, openApi("null"));
        assertEquals(List.of(6), initAndIdle());
        // A class name that cannot be loaded gives 5.
        installPlugin(mApp, openApi("plugin.Missing"));
        assertEquals(List.of(5), initAndIdle());
        // A non-numeric id makes the stub WidgetManager fail to read the list, which gives 7 and
        // leaves the state STATE_ERROR.
        listWidgets(mApp, "first=" + PLUGIN_PACKAGE);
        assertEquals(List.of(7), initAndIdle());
        assertEquals(PluginManager.STATE_ERROR, PluginManager.getState());
    }

    @Test
    public void forwardingReachesPluginOnlyOnceReady() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fragment fragment = new StandInPlugin.StandInFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // One child back-stack entry, so the first back press has something to pop.
        fragment.getChildFragmentManager().beginTransaction().add(new Fragment(), "child").addToBackStack(null)
                .commit();
        fragment.getChildFragmentManager().executePendingTransactions();

        // With iApi cleared, the calls are expected to change nothing: no fragment, no consumed
        // press, visibility unchanged.
        assertNull(PluginManager.createFragment());
        assertFalse(PluginManager.onBackPressed(fragment));
        PluginManager.setVisible(fragment, false);
        assertEquals(View.VISIBLE, fragment.getView().getVisibility());

        installListedPlugin(mApp);
        initAndIdle();
        // The first press pops the child entry; the second finds the stack empty.
        assertTrue(PluginManager.onBackPressed(fragment));
        assertFalse(PluginManager.onBackPressed(fragment));
        PluginManager.setVisible(fragment, false);
        assertEquals(View.INVISIBLE, fragment.getView().getVisibility());
    }

    @Test
    public void watcherUpgradesOnWifiOnly() throws Exception {
        // The empty list gives reason 2 with no network, after which the watcher must stay
        // registered.
        listWidgets(mApp, "");
        installPlugin(mApp, openApi(StandInPlugin.class.getName()));
        setNetwork(mApp, -1);
        assertEquals(List.of(2), initAndIdle());
        assertTrue(watcherRegistered());

        // A mobile network does not trigger an upgrade, so the watcher stays registered.
        setNetwork(mApp, ConnectivityManager.TYPE_MOBILE);
        broadcastConnectivityChange();
        assertTrue(watcherRegistered());

        // The list is rewritten before the Wi-Fi broadcast so that the upgrade finds widget 912,
        // reports ready and unregisters the watcher.
        listWidgets(mApp, "912=" + PLUGIN_PACKAGE);
        setNetwork(mApp, ConnectivityManager.TYPE_WIFI);
        broadcastConnectivityChange();
        assertEquals(List.of(0), mHeard);
        assertEquals(PluginManager.STATE_READY, PluginManager.getState());
        assertFalse(watcherRegistered());
    }

    @Test
    public void unregisteredListenerHearsNothing() throws Exception {
        listWidgets(mApp, "");
        // True because @Before registered this listener.
        assertTrue(PluginManager.unregisterPluginListener(this));
        // init still runs, but no callback reaches this listener.
        assertEquals(List.of(), initAndIdle());
    }

    @Test
    public void toggleLogSwitchesLogLines() {
        PluginManager.toggleLog(true);
        PluginManager.createFragment();
        // ShadowLog keeps its lines within a test, so an unchanged count after the second call
        // shows logging stopped.
        int lines = ShadowLog.getLogsForTag("PluginManager").size();
        PluginManager.toggleLog(false);
        PluginManager.createFragment();
        assertTrue(lines > 0);
        assertEquals(lines, ShadowLog.getLogsForTag("PluginManager").size());
    }
}
