/*
 * Stand-in for the support library's FragmentTransaction: commit() carries the operations out at
 * once and remembers them, so that popBackStack can undo a transaction added to the back stack.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> operations = new ArrayList<>();
    /** What commit did, in order: a fragment and whether it was added (true) or removed. */
    private final List<Object[]> done = new ArrayList<>();
    private boolean addToBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(final int containerViewId, final Fragment fragment) {
        operations.add(new Runnable() {
            @Override
            public void run() {
                manager.add(fragment, containerViewId, null);
                done.add(new Object[]{fragment, true});
            }
        });
        return this;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        operations.add(new Runnable() {
            @Override
            public void run() {
                manager.remove(fragment);
                done.add(new Object[]{fragment, false});
            }
        });
        return this;
    }

    public FragmentTransaction replace(final int containerViewId, final Fragment fragment) {
        operations.add(new Runnable() {
            @Override
            public void run() {
                for (Fragment old : manager.inContainer(containerViewId)) {
                    manager.remove(old);
                    done.add(new Object[]{old, false});
                }
            }
        });
        return add(containerViewId, fragment);
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    /**
     * This stub runs the operations during the call and always returns 0; the library schedules
     * them for the main thread and returns the back stack id, or a negative number when not added
     * to it.
     */
    public int commit() {
        for (Runnable operation : operations)
            operation.run();
        if (addToBackStack)
            manager.backStack.add(this);
        return 0;
    }

    void undo() {
        for (int i = done.size() - 1; i >= 0; i--) {
            Fragment fragment = (Fragment) done.get(i)[0];
            if ((Boolean) done.get(i)[1])
                manager.remove(fragment);
            else
                manager.add(fragment, fragment.containerId, fragment.container);
        }
    }
}
