/*
 * Stand-in for appcompat's SearchView: the framework's SearchView, built by the menu inflater as an
 * action view.
 */
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }
}
