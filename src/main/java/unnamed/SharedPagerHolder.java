/*
 * Both fields stay null until they are assigned, so any reader depends on HomeTab's pager being
 * set up first.
 */
package unnamed;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * HomeTab's pager and its adapter, kept where other classes can reach them.
 */
public class SharedPagerHolder {
    public static FragmentPagerAdapter pagerAdapter;
    public static ViewPager pager;
}
