package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupWithNavController

import app.provider.BooleanProviderAdapter

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.squareup.picasso.Picasso

import kotlin.jvm.internal.Ref

/**
 * The default home (prefs "escolheumenu" 1): the same shell as YourAppMainActivity (nav graph,
 * links, push topics, SAL sign-in), with a side drawer in place of the bottom navigation. The
 * drawer lists the home destinations plus bookmarks and notes, each with its count.
 */
class YourAppMainActivityDrawer : YourAppMainActivity() {
    private var drawerLayout: DrawerLayout? = null
    private var navigationView: NavigationView? = null
    private val bookmarkCount = Ref.IntRef()
    private val noteCount = Ref.IntRef()
    private var badgeCountUpdater: BadgeCountUpdater? = null

    override val homeLayout: Int
        get() = R.layout.activity_main_drawer

    override fun buildAppBarConfiguration(): AppBarConfiguration {
        return AppBarConfiguration.Builder(homeDestinations)
            .setOpenableLayout(findViewById<DrawerLayout>(R.id.drawer_layout))
            .setFallbackOnNavigateUpListener(BooleanProviderAdapter(AlwaysFalseProvider))
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.drawer_nav_view)
        navigationView = navView

        val controller = Navigation.findNavController(this, R.id.nav_host_fragment)
        navView.setupWithNavController(controller)
        navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.bookmark_menu -> startActivity(Intent(this, CardBookmark::class.java))
                R.id.anotacoes_menu -> startActivity(Intent(this, CardNote::class.java))
                else -> navigateHome(controller, item.itemId)
            }
            drawerLayout?.closeDrawer(GravityCompat.START)
            true
        }

        badgeCountUpdater = BadgeCountUpdater(navView, bookmarkCount, noteCount)
    }

    override fun onResume() {
        super.onResume()
        // Bookmarks, notes and sign-in change on other screens, so the counts and the header are
        // read again each time the home comes back.
        updateBadgeCounts()
        navigationView?.let { loadHeader(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        val controller = Navigation.findNavController(this, R.id.nav_host_fragment)
        return controller.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        if (drawerLayout?.isDrawerOpen(GravityCompat.START) == true) {
            drawerLayout?.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /** Links open a home destination straight through the nav controller (no bottom navigation here). */
    override fun selectHomeDestination(itemId: Int) {
        navigateHome(Navigation.findNavController(this, R.id.nav_host_fragment), itemId)
    }

    private fun navigateHome(controller: NavController, itemId: Int) {
        controller.navigate(itemId)
    }

    /** Bookmark keys start with "bookmark_"; note keys contain "anotacoes_" (as CardBookmark and CardNote count them). */
    private fun updateBadgeCounts() {
        val keys = getSharedPreferences("Options", Context.MODE_PRIVATE).all.keys
        bookmarkCount.element = keys.count { it.startsWith("bookmark_") }
        noteCount.element = keys.count { it.contains("anotacoes_") }
        badgeCountUpdater?.invoke(this)
    }

    /** The signed-in user's name, e-mail and photo; signed out, the app's name and icon. */
    private fun loadHeader(navView: NavigationView) {
        val header = navView.getHeaderView(0) ?: return
        val title = header.findViewById<TextView>(R.id.nav_header_title)
        val subtitle = header.findViewById<TextView>(R.id.nav_header_subtitle)
        val imageView = header.findViewById<ImageView>(R.id.nav_header_image)
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            title.text = getString(R.string.app_name)
            subtitle.text = ""
            imageView.setImageResource(R.mipmap.ic_launcher)
            return
        }
        title.text = if (user.displayName.isNullOrEmpty()) getString(R.string.app_name) else user.displayName
        subtitle.text = user.email ?: ""
        val photo = user.photoUrl
        if (photo != null) {
            Picasso.get().load(photo).into(imageView, ImageLoadCallback(imageView))
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher)
        }
    }
}
