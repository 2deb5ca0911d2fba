/*
 * Stand-in for the support library's FragmentActivity, over android.app.Activity: the options menu
 * includes the added fragments that have one, and Back pops the fragment back stack first.
 */
package android.support.v4.app;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL)
            show |= fragmentManager.dispatchCreateOptionsMenu(menu, getMenuInflater());
        return show;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        boolean show = super.onPreparePanel(featureId, view, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL)
            fragmentManager.dispatchPrepareOptionsMenu(menu);
        return show;
    }

    /** The activity sees a selected item first, then the fragments. */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item)
                || (featureId == Window.FEATURE_OPTIONS_PANEL && fragmentManager.dispatchOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        if (!fragmentManager.popBackStackImmediate())
            super.onBackPressed();
    }
}
