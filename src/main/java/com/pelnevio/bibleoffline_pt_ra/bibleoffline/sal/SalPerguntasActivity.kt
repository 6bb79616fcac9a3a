/*
 * Shows one lesson as swipeable tabs, each backed by a QuestionsFragment. onCreate reads the
 * title, lesson id, user type and a count from the extras, then works out how many tabs to show.
 * It fills tabKeys and tabTypes in tab order and adds a matching tab for each. SalPagerAdapter
 * reads tabCount, currentItem and those lists by position, so they must be complete before the
 * adapter is attached. The ViewPager and TabLayout are wired to each other so that swiping and
 * tapping stay in step.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pelnevio.bibleoffline_ko.R
import com.google.android.material.tabs.TabLayout

import app.bible.ui.AppUtils
import app.lesson.QuestionsFragment

import views.ViewIds

class SalPerguntasActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var mode: Int = 0
    /**
     * Stays 0 when the intent has no extras, which leaves the pager empty and builds no tabs.
     */
    var tabCount: Int = 0
        private set
    private var title: String? = null
    /**
     * The lesson id passed unchanged to every tab's fragment.
     */
    var currentItem: String = "aula01"
        private set
    private var userType: String = "Professor"

    /**
     * These two lists run in parallel, and each index is a tab position; the adapter relies on
     * both having exactly tabCount entries.
     */
    val tabKeys: ArrayList<String> = ArrayList<String>()
    val tabTypes: ArrayList<String> = ArrayList<String>()

    private var pagerAdapter: SalPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefs?.edit()

        prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        prefs?.getString("versaob", getString(R.string.versaob))
        // Applied before setContentView so the layout is inflated with the chosen theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeRes(mode, false))
        }

        setContentView(R.layout.activity_sal_perguntas)

        val extras = intent.extras
        if (extras != null) {
            title = extras.getString(EXTRA_SAL_TITLE, "")
            currentItem = extras.getString(EXTRA_SAL_ITEM, "aula01")
            userType = extras.getString(EXTRA_SAL_TIPO, "Professor")
            // A teacher gets objective, introduction, N questions and conclusion, which is N+3
            // tabs. Anyone else gets instruction, N items and conclusion, which is N+2 tabs. For
            // example, EXTRA_SAL_PER 4 gives 7 tabs for a teacher and 6 otherwise.
            if(userType == "Professor") {
                tabCount = extras.getInt(EXTRA_SAL_PER, 1)+3
            }
            else{
                tabCount = extras.getInt(EXTRA_SAL_PER, 1)+2

            }
        }

        if(userType=="Professor") {
            // With tabCount 7 the loop gives objetivo for i=1, introducao for i=2, pergunta-01 to
            // pergunta-04 for i=3 to 6, and conclusao for i=7. The objective and introduction
            // checks come before the last-tab check, so those two always take positions 1 and 2.
            for (i in 1..tabCount) {
                tabTypes.add(userType)
                val label: String
                if (i == 1) {
                    label = getString(R.string.sal_objetivo)
                    findViewById<TabLayout>(ViewIds.tabLayout).addTab(
                        findViewById<TabLayout>(
                            ViewIds.tabLayout
                        ).newTab().setText(label)
                    )
                    tabKeys.add("objetivo")
                } else if (i == 2) {
                    label = getString(R.string.sal_introducao)
                    findViewById<TabLayout>(ViewIds.tabLayout).addTab(
                        findViewById<TabLayout>(
                            ViewIds.tabLayout
                        ).newTab().setText(label)
                    )
                    tabKeys.add("introducao")
                } else if (i == tabCount) {
                    label = getString(R.string.sal_conclusao)
                    findViewById<TabLayout>(ViewIds.tabLayout).addTab(
                        findViewById<TabLayout>(
                            ViewIds.tabLayout
                        ).newTab().setText(label)
                    )
                    tabKeys.add("conclusao")
                } else {
                    label = getString(R.string.sal_pergunta) + " " + (i - 2)
                    findViewById<TabLayout>(ViewIds.tabLayout).addTab(
                        findViewById<TabLayout>(
                            ViewIds.tabLayout
                        ).newTab().setText(label)
                    )
                    // %02d pads the number to two digits: i=3 gives pergunta-01 and i=12 gives
                    // pergunta-10.
                    tabKeys.add(String.format("pergunta-%02d", i - 2))
                }
            }
        }
        else{
            // With tabCount 5 this gives instrucao, item-01 to item-03 and conclusao; the question
            // number is i-1 because only one tab comes before the questions.
            for (i in 1 .. tabCount) {
                tabTypes.add(userType)
                val label: String
                if (i == 1) {
                    label = getString(R.string.sal_instrucao)
                    findViewById<TabLayout>(
                        ViewIds.tabLayout).addTab(findViewById<TabLayout>(
                        ViewIds.tabLayout).newTab().setText(label))
                    tabKeys.add("instrucao")
                } else if (i == tabCount) {
                    label = getString(R.string.sal_conclusao)
                    findViewById<TabLayout>(
                        ViewIds.tabLayout).addTab(findViewById<TabLayout>(
                        ViewIds.tabLayout).newTab().setText(label))
                    tabKeys.add("conclusao")
                }
                else {
                    label = getString(R.string.sal_pergunta) + " " + (i - 1)
                    findViewById<TabLayout>(
                        ViewIds.tabLayout
                    ).addTab(findViewById<TabLayout>(
                        ViewIds.tabLayout
                    ).newTab().setText(label)
                    )
                    tabKeys.add(String.format("item-%02d", i - 1))
                }
            }
        }

        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(title)


        val fragmentManager = supportFragmentManager
        // The value 1 is FragmentPagerAdapter's resume-only-current-fragment behavior, so only the
        // visible page is resumed.
        pagerAdapter = SalPagerAdapter(fragmentManager, 1)
        findViewById<ViewPager>(ViewIds.viewPager).adapter = pagerAdapter
        // Page changes update the selected tab, and tab taps change the page, which keeps the two
        // views in step both ways.
        findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(ViewIds.tabLayout)))
        findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById<ViewPager>(ViewIds.viewPager)))

        // Only modes above 1 force a white navigation icon, title and selected-tab text; mode 1
        // keeps the theme's own colors.
        if (mode > 1) {
            val drawable = findViewById<Toolbar>(ViewIds.toolbar).navigationIcon
            drawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            findViewById<Toolbar>(ViewIds.toolbar).setTitleTextColor(Color.WHITE)
            findViewById<TabLayout>(ViewIds.tabLayout).setTabTextColors(ContextCompat.getColor(this, R.color.linha_color), Color.WHITE)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * An inner class, so it reads the activity's tabCount, currentItem and lists directly.
     */
    inner class SalPagerAdapter(fm: FragmentManager, behavior: Int) :
        FragmentPagerAdapter(fm, behavior) {

        override fun getCount(): Int {
            return tabCount
        }

        /**
         * The position is always below tabCount, which matches the list sizes, so both lookups
         * stay in range.
         */
        override fun getItem(position: Int): Fragment {
            return QuestionsFragment.newInstance(
                position, currentItem, tabKeys[position], tabTypes[position])
        }

    }

    /**
     * Callers must use these keys when filling the intent; a missing key falls back to the
     * defaults given in onCreate.
     */
    companion object {
        // constantes para os extras
        const val EXTRA_SAL_TITLE = "EXTRA_SAL_TITLE"
        const val EXTRA_SAL_ITEM = "EXTRA_SAL_ITEM"
        const val EXTRA_SAL_PER = "EXTRA_SAL_PER"
        const val EXTRA_SAL_TIPO = "EXTRA_SAL_TIPO"
    }
}
