/*
 * Stand-in for the support library's CursorAdapter: only the flag this project passes on.
 */
package android.support.v4.widget;

public final class CursorAdapter {
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER;

    private CursorAdapter() {
    }
}
