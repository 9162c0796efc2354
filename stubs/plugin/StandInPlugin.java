// Stand-in for the plugin's own ILejianPlugin implementation, which lives in the plugin package and
// can't be had. A widget names it in its "sarrsPluginOpenApi" meta-data.
package plugin;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.lejianplugin.ILejianPlugin;

public class StandInPlugin implements ILejianPlugin {

    /**
     * The plugin's page: one line of text.
     */
    public static class StandInFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(inflater.getContext());
            textView.setText("Stand-in plugin");
            return textView;
        }
    }

    @Override
    public Fragment createFragment() {
        return new StandInFragment();
    }

    @Override
    public boolean onBackPressed(Fragment fragment) {
        return fragment.getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void setVisible(Fragment fragment, boolean isVisible) {
        View view = fragment.getView();
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
