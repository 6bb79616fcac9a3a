/*
 * Shows a vertical, divided list built from a fixed table of icon, title and target activity, and
 * starts the target when a row is tapped. Adapter items are mapped from the table in the same
 * order, so the index the adapter reports points straight back into it. Each resume sets the
 * host's toolbar title, refreshes its options menu and clears its loading state, but only when the
 * host is a YourAppMainActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.BannerItem
import app.notes2.MoreMenuAdapter
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.VerseDayActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fbcw.SplashFBCWActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lojajfa.LojaJFAActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MeusPlanosActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.news.NewsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast.PodcastActivity
import com.pelnevio.hinario.HinarioActivity
import views.ViewIds

/**
 * The "more" tab (nav destination more_menu) of both homes: one row for each screen that no other
 * screen opens. A tap opens the row's screen.
 */
class MoreMenuFragment : Fragment() {

    /**
     * One row: drawable and string resource ids, and the activity class the row opens.
     */
    private class MoreEntry(val icon: Int, val title: Int, val screen: Class<out Activity>)

    /**
     * Screen order is list order. The click handler indexes this list directly, so reordering
     * entries moves each row together with its target.
     */
    private val entries = listOf(
        MoreEntry(R.drawable.ic_event_black_24dp, R.string.hm_more_verseday, VerseDayActivity::class.java),
        MoreEntry(R.drawable.ic_new_menu_mensagens, R.string.hm_more_news, NewsActivity::class.java),
        MoreEntry(R.drawable.ic_cloud_download_black_24dp, R.string.hm_more_podcast, PodcastActivity::class.java),
        MoreEntry(R.drawable.ic_check_black_24dp, R.string.hm_more_meusplanos, MeusPlanosActivity::class.java),
        MoreEntry(R.drawable.ic_grid_on_black_24dp, R.string.hm_more_apostolica, ApostolicaMainActivity::class.java),
        MoreEntry(R.drawable.ic_save_black_24dp, R.string.hm_more_loja, LojaJFAActivity::class.java),
        MoreEntry(R.drawable.ic_account_circle_black_24dp, R.string.hm_more_fbcw, SplashFBCWActivity::class.java),
        MoreEntry(R.drawable.ic_view_list_black_24dp, R.string.hinarios_menu, HinarioActivity::class.java)
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        /**
         * The view is inflated without being attached; the fragment manager adds the returned view
         * to container.
         */
        val rootView = inflater.inflate(R.layout.fragment_more_menu, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(ViewIds.recyclerView)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        /**
         * The divider follows the layout manager's orientation, which is vertical by default.
         */
        recyclerView.addItemDecoration(DividerItemDecoration(activity, layoutManager.orientation))

        // colorIcon 0: every row has its icon on the app's icon colour.
        val items = entries.map { BannerItem(it.icon, getString(it.title), getString(it.title), 0) }
        /**
         * index is the tapped row's position, which equals its entry's position because items was
         * mapped from entries in order.
         */
        recyclerView.adapter = MoreMenuAdapter(items, requireContext()) { _, index ->
            startActivity(Intent(activity, entries[index].screen))
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The home shows its progress bar when this tab is picked; the list is ready now. The
        // drawer home is a YourAppMainActivity too.
        (activity as? YourAppMainActivity)?.let {
            it.setToolbarTitle("  " + getString(R.string.more))
            it.refreshOptionsMenu()
            it.setLoading(false)
        }
    }
}
