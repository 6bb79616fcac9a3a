/*
 * Supplies two tabs, each a HymnFragment given its position: 0 yields the number grid and 1 the
 * title list. Titles come from getPageTitles, which must hold at least getCount entries.
 */
package app.fenrovio

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter for the view pagers
 */
class HymnPagerAdapter(private val context: Context, fm: FragmentManager ) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return HymnFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(getPageTitles()[position])
    }

    override fun getCount(): Int {
        return 2
    }
}
