// The library's example: a host app that shows the plugin, run under Robolectric (the Android host
// here) by `mvn -q test -Dtest=HostExample`.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.letv.lejianplugin.PluginManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import plugin.StandInPlugin;

/**
 * Runs a host activity under Robolectric on a device set up with widget 912 listed, the plugin
 * package installed with meta-data naming StandInPlugin, and Wi-Fi connected. It then prints the
 * plugin state, the shown fragment and its view, whether the plugin took a back press, and whether
 * the view stays visible after pause. HostActivity registers itself as PluginManager's listener
 * and passes its fragment to the plugin on back press, resume and pause. The static helpers write
 * the widget list, install packages and set the network through Robolectric shadows, and
 * PluginManagerTest reuses them.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * The same name goes into the widget list and onto the installed package, so widget 912
     * resolves to the package installPlugin creates.
     */
    public static final String PLUGIN_PACKAGE = "plugin.standin";

    /**
     * The host's part: shows the plugin's fragment once it is ready.
     */
    public static class HostActivity extends Activity implements PluginManager.LejianPluginListener {

        /**
         * Stays null until onPluginReady runs.
         */
        Fragment mFragment;
        /**
         * Result of the last forwarded back press, read by the run test.
         */
        boolean mBackHandled;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PluginManager.toggleLog(true);
            // Registered before init so that the ready or error callback init leads to can reach
            // this activity.
            PluginManager.registerPluginListener(this);
            PluginManager.init(this);
        }

        @Override
        public void onPluginReady() {
            mFragment = PluginManager.createFragment();
            // commit is asynchronous, so the fragment's view exists only after the main looper
            // runs the transaction, which the run test does by idling it.
            getFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
        }

        @Override
        public void onPluginError(int reason) {
            System.out.println("plugin error, reason " + reason);
        }

        @Override
        public void onBackPressed() {
            mBackHandled = PluginManager.onBackPressed(mFragment);
            // When the plugin does not consume the press, the Activity default runs and finishes
            // the activity.
            if (!mBackHandled) {
                super.onBackPressed();
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
            // With StandInPlugin this sets the fragment's view to VISIBLE, or does nothing while
            // it has no view.
            PluginManager.setVisible(mFragment, true);
        }

        @Override
        protected void onPause() {
            super.onPause();
            PluginManager.setVisible(mFragment, false);
        }
    }

    /** Lists the widgets as "id=package name" lines, as the framework reads them. */
    public static void listWidgets(Context context, String text) throws Exception {
        // Overwrites the whole file on each call; the text is in Properties form, for example
        // "912=plugin.standin" maps id 912 to that package.
        Files.write(new File(context.getFilesDir(), "widgets.properties").toPath(), text.getBytes());
    }

    /** Installs the plugin's package with the given application meta-data. */
    public static void installPlugin(Context context, Bundle metaData) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PLUGIN_PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PLUGIN_PACKAGE;
        packageInfo.applicationInfo.metaData = metaData;
        // The shadow package manager makes the package visible to getPackageInfo with its
        // meta-data; a null bundle installs it with no meta-data.
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    public static Bundle openApi(String className) {
        Bundle bundle = new Bundle();
        // The key under which the plugin's implementation class name is read from the package
        // meta-data.
        bundle.putString("sarrsPluginOpenApi", className);
        return bundle;
    }

    /** Connects the network as the given ConnectivityManager type, or disconnects it when type is -1. */
    public static void setNetwork(Context context, int type) {
        // Type -1 gives a null active network, which NetWorkTypeUtils reads as no network and not
        // Wi-Fi; otherwise a connected, available network of that type with subtype 0.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** Lists widget 912 and installs its package, naming the stand-in plugin. */
    public static void installListedPlugin(Context context) throws Exception {
        listWidgets(context, "912=" + PLUGIN_PACKAGE);
        installPlugin(context, openApi(StandInPlugin.class.getName()));
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, so the log lines toggled on in onCreate are
        // printed.
        ShadowLog.stream = System.out;
        // The device's part: widget 912 listed, the plugin's package installed, the network on Wi-Fi.
        Context app = RuntimeEnvironment.getApplication();
        installListedPlugin(app);
        setNetwork(app, ConnectivityManager.TYPE_WIFI);

        // setup() drives create, start and resume, so onResume already runs before the plugin is
        // ready.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        // Runs the main looper's pending work, including the fragment transaction, so
        // mFragment.getView() is set below.
        shadowOf(Looper.getMainLooper()).idle();
        HostActivity activity = controller.get();
        System.out.println("state: " + PluginManager.getState());
        System.out.println("fragment shown: " + activity.mFragment + ", view: " + activity.mFragment.getView());
        activity.onBackPressed();
        System.out.println("back press handled by the plugin: " + activity.mBackHandled);
        controller.pause();
        System.out.println("view visible after pause: "
                + (activity.mFragment.getView().getVisibility() == View.VISIBLE));
    }
}
