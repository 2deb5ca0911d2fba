/*
 * Stand-in for appcompat's AppCompatActivity: a FragmentActivity whose support action bar is the
 * framework's action bar of its theme, or null when the theme has none.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        // This builds a new wrapper on each call, where appcompat returns the same ActionBar.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
