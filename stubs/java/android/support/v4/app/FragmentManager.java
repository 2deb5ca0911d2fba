/*
 * Stand-in for the support library's FragmentManager: adds and removes fragments at once, keeps a
 * back stack of transactions, and hands the options menu on to the fragments that have one.
 */
package android.support.v4.app;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity activity;
    private final Fragment parent;
    private final List<Fragment> added = new ArrayList<>();
    final List<FragmentTransaction> backStack = new ArrayList<>();

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * This stub pops at once; the library's popBackStack only queues the pop to run later on the
     * main thread.
     */
    public void popBackStack() {
        popBackStackImmediate();
    }

    public boolean popBackStackImmediate() {
        if (backStack.isEmpty())
            return false;
        backStack.remove(backStack.size() - 1).undo();
        return true;
    }

    /**
     * Only added fragments are searched, and only by container id; the library's version also
     * matches ids of fragments inflated from XML and searches fragments held on the back stack.
     */
    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id)
                return added.get(i);
        }
        return null;
    }

    List<Fragment> inContainer(int containerId) {
        List<Fragment> fragments = new ArrayList<>();
        for (Fragment fragment : added) {
            if (fragment.containerId == containerId)
                fragments.add(fragment);
        }
        return fragments;
    }

    /** Attaches the fragment, creates its view and puts it into the container. */
    void add(Fragment fragment, int containerId, ViewGroup container) {
        if (container == null) {
            View root = parent == null ? activity.getWindow().getDecorView() : parent.getView();
            container = (ViewGroup) root.findViewById(containerId);
        }
        fragment.activity = activity;
        fragment.fragmentManager = this;
        fragment.containerId = containerId;
        fragment.container = container;
        added.add(fragment);
        fragment.onAttach(activity);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        if (fragment.view != null)
            container.addView(fragment.view);
        if (parent == null)
            activity.invalidateOptionsMenu();
    }

    /** Takes the view out, removes the child fragments and detaches the fragment. */
    void remove(Fragment fragment) {
        if (!added.remove(fragment))
            return;
        fragment.removeChildren();
        if (fragment.view != null)
            fragment.container.removeView(fragment.view);
        fragment.onDetach();
        fragment.view = null;
        fragment.activity = null;
        fragment.fragmentManager = null;
        if (parent == null)
            activity.invalidateOptionsMenu();
    }

    void removeAll() {
        for (Fragment fragment : new ArrayList<>(added))
            remove(fragment);
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment fragment : new ArrayList<>(added)) {
            if (fragment.hasOptionsMenu) {
                fragment.onCreateOptionsMenu(menu, inflater);
                show = true;
            }
        }
        return show;
    }

    void dispatchPrepareOptionsMenu(Menu menu) {
        for (Fragment fragment : new ArrayList<>(added)) {
            if (fragment.hasOptionsMenu)
                fragment.onPrepareOptionsMenu(menu);
        }
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment fragment : new ArrayList<>(added)) {
            if (fragment.hasOptionsMenu && fragment.onOptionsItemSelected(item))
                return true;
        }
        return false;
    }
}
