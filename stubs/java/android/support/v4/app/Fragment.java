/*
 * Stand-in for the support library's Fragment (support-v4 of this age is not served): only the
 * members this project calls. Its FragmentManager attaches it, creates its view and detaches it.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private Bundle arguments;
    private FragmentManager childFragmentManager;
    FragmentActivity activity;
    FragmentManager fragmentManager;
    ViewGroup container;
    int containerId;
    View view;
    boolean hasOptionsMenu;

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Before attach or after detach this throws NullPointerException in this stub, where the
     * library's Fragment throws IllegalStateException.
     */
    public final Resources getResources() {
        return activity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public View getView() {
        return view;
    }

    /** The manager that added this fragment. */
    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (childFragmentManager == null)
            childFragmentManager = new FragmentManager(activity, this);
        return childFragmentManager;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        hasOptionsMenu = hasMenu;
    }

    public void onAttach(Context context) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDetach() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** Takes the child fragments away with this one. */
    void removeChildren() {
        if (childFragmentManager != null)
            childFragmentManager.removeAll();
    }
}
