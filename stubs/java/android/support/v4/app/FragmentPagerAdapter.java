/*
 * Stand-in for the support library's FragmentPagerAdapter: ViewPager asks it for the fragment of a
 * page, which it adds through its fragment manager into the pager.
 */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // This always calls getItem, whereas the support library reuses tagged fragments.
        Fragment fragment = getItem(position);
        fragmentManager.add(fragment, container.getId(), container);
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentManager.remove((Fragment) object);
    }
}
