package app.sections

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Sections are numbered from 1, so page 0 shows section 1.
        return PlaceholderFragment.newInstance(position + 1)
    }

    override fun getPageTitle(position: Int): CharSequence {
        // position indexes TabTitles, so getCount must not exceed its two entries.
        return context.resources.getString(TabTitles.getTabTitles()[position])
    }

    override fun getCount(): Int {
        // Show 2 total pages.
        return 2
    }
}
