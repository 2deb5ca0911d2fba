/*
 * Stand-in for the support library's ViewPager: shows the current page's fragment, which its
 * FragmentPagerAdapter adds into the pager. There is no swiping; setCurrentItem turns the page.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentPagerAdapter adapter;
    private OnPageChangeListener listener;
    private Object currentPage;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        if (currentPage != null)
            this.adapter.destroyItem(this, currentItem, currentPage);
        this.adapter = adapter;
        currentPage = null;
        currentItem = 0;
        if (adapter.getCount() > 0)
            currentPage = adapter.instantiateItem(this, 0);
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // An out-of-range index is ignored here, whereas ViewPager clamps it to the nearest page;
        // only the shown page exists, where ViewPager also keeps its neighbours.
        if (item == currentItem || item < 0 || item >= adapter.getCount())
            return;
        adapter.destroyItem(this, currentItem, currentPage);
        currentItem = item;
        currentPage = adapter.instantiateItem(this, item);
        if (listener != null)
            listener.onPageSelected(item);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
