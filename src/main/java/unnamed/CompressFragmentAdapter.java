/*
 * Supplies a view pager with one CompressDetailFragment per CompressResultBean, built on demand
 * from the list given to the constructor; a null list yields zero pages.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.my.file.free.function.compress.CompressDetailFragment;
import com.my.file.free.function.compress.bean.CompressResultBean;

import java.util.List;

public class CompressFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so changes the caller makes to this list are seen here on the next
     * getItem or getCount.
     */
    List<CompressResultBean> beans;
    public CompressFragmentAdapter(FragmentManager fm, List<CompressResultBean> beans) {
        super(fm);
        this.beans = beans;
    }

    @Override
    public Fragment getItem(int position) {
        return CompressDetailFragment.newInstance(beans.get(position));
    }

    @Override
    public int getCount() {
        return beans==null?0:beans.size();
    }
}
