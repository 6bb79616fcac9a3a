/*
 * Shows a profile screen with a header for the signed-in user, a reading-progress bar, a
 * one-column menu list and, unless ads were bought off, an adaptive banner. onCreate loads the
 * "Options" preferences, which later feed the progress figure, the menu theme and the stored
 * version. onCreateView builds the list, header and ad, and onResume refreshes progress and
 * profile. Sign-in goes through FirebaseUI, and its request code decides whether the profile is
 * refreshed or the backup screen opens. Three list entries may pass an interstitial gate first,
 * with the chosen entry kept in a field for openSelectedCard.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import app.bible.ui.AppUtils
import app.bible.ui.CircleTransform
import app.model.BannerItem
import app.notes.NoteAdapter

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import views.ViewIds

import org.json.JSONObject

import com.firebase.ui.auth.IdpResponse

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Random

class PerfilFragment : Fragment() {
    private var adView: AdView? = null
    /**
     * Set once the first layout pass has triggered a banner load, so later layout callbacks do not
     * request another ad.
     */
    private var adLoadRequested = false

    /**
     * Reading mode from preference "modo". It picks the sign-in theme and decides whether toolbar
     * icons are tinted white.
     */
    private var readingMode: Int = 0
    /**
     * True when preference "compra_noads" is set. The banner is then never created, and every card
     * opens directly without the interstitial gate.
     */
    private var adsRemoved: Boolean = false
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    /**
     * Bible version from preference "versaob", with a string resource as the default. It selects
     * the book list for progress and is written to the database after sign-in.
     */
    var bibleVersion: String? = null
        private set
    private val profileItems = ArrayList<BannerItem>()
    /**
     * Passed to startSignIn from the profile header. A successful result only refreshes the
     * header.
     */
    private val signInRequestCode: Int = 101
    /**
     * Passed to startSignIn from the backup entry. A successful result opens BackupActivity
     * instead of refreshing the header.
     */
    private val backupRequestCode: Int = 102
    private var rootView: View? = null
    lateinit var interstitial: InterstitialAd

    /**
     * Out of 10, how often a gated card shows an interstitial first. Remote config key
     * "ninterstitial" may replace the default of 6.
     */
    private var interstitialFrequency = 6
    /**
     * Holds the drawable id of the last gated entry tapped. Its starting value matches none of the
     * ids tested in openSelectedCard, so that method does nothing until an entry is chosen.
     */
    private var selectedItemImage = R.id.imagebusca

    /**
     * Sums the chapters read in every book and divides by the total chapter count, giving a
     * whole-number percentage that truncates. For example, 594 of 1189 chapters gives 59400 / 1189
     * = 49. Needs preferences to be loaded, so it must run after onCreate.
     */
    private fun calculateReadingProgress(): Int {
        val booksList = AppUtils.getBookList(bibleVersion, activity)
        val bookIds = arrayOfNulls<Int>(booksList.size)
        Log.v("Jordan", booksList.toList().toString())
        // Each book's id is simply its index in the version's book list. That index is what
        // AppUtils.bookKey turns into a preference key.
        for (i in booksList.indices) {
            bookIds[i] = i
        }
        var always_read = 0

        var totalchopters = 0
        for (i in booksList.indices) {
            val id = bookIds[i]

            // Chapters read per book are stored under "readtotal_" plus the book key. A book never
            // opened counts as 0.
            val always_read1 = preferences!!.getInt(
                "readtotal_" + AppUtils.bookKey(id!!),
                0
            )
            val totalchopters1 = AppUtils.chapterCount(AppUtils.bookKey(id))
            always_read += always_read1
            totalchopters += totalchopters1
        }
        return ((always_read * 100) / totalchopters)
    }

    private fun updateToolbarTitle() {
        try {
            // localClassName is the full class name when the activity lies outside the app package,
            // so the names are looked for anywhere in it. The drawer activity is tested first,
            // and any failure, such as a detached fragment, is ignored.
            if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                (activity as YourAppMainActivityDrawer?)!!.setToolbarTitle(
                    "  " + getString(R.string.profile)
                )
                (activity as YourAppMainActivityDrawer?)!!.refreshOptionsMenu()

            } else if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                (activity as YourAppMainActivity?)!!.setToolbarTitle("  " + getString(R.string.profile))
                (activity as YourAppMainActivity?)!!.updateToolbar()

            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hides the header only when the host is the plain home activity. Under the drawer host it
     * does nothing, and errors such as a detached fragment are ignored.
     */
    private fun resetHomeHeader() {
        try {
            if (!requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                    (activity as YourAppMainActivity?)?.setHeaderVisible(false)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Banner width in dp is the ad container's pixel width divided by screen density. Before
     * layout the container width is 0, so the full screen width is used instead. For example, 1080
     * px at density 2.75 gives 392 dp.
     */
    private fun computeAdSize(): AdSize {
        val activity = activity
        val display = if (activity != null && activity.windowManager != null) {
            activity.windowManager.defaultDisplay
        } else {
            null
        }
        val outMetrics = android.util.DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density
        val adWidthPixels = rootView?.findViewById<FrameLayout>(ViewIds.adContainer)?.width?.toFloat()
            ?: 0f
        var adWidth = if (adWidthPixels == 0f) outMetrics.widthPixels.toFloat() else adWidthPixels
        adWidth /= density
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth.toInt())
    }

    /**
     * Every test here compares two string literals, so the same provider list comes back on each
     * call. Email sign-in is always added, requires a name and allows new accounts.
     */
    private fun buildAuthProviders(): List<AuthUI.IdpConfig> {
        val providers = ArrayList<AuthUI.IdpConfig>()
        if ("ko" != "huaapp" && "ko" != "amazon") {
            providers.add(AuthUI.IdpConfig.GoogleBuilder().setScopes(getGoogleScopes2()).build())
        }
        if ("ko" == "pt_ra" || "ko" == "huaapp" || "ko" == "amazon") {
            providers.add(AuthUI.IdpConfig.FacebookBuilder().setPermissions(getFacebookPermissions2()).build())
        }
        providers.add(AuthUI.IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build())
        return providers
    }

    private fun getFacebookPermissions2(): List<String> {
        val permissionNames = ArrayList<String>()
        permissionNames.add("email")
        return permissionNames
    }

    private fun getGoogleScopes2(): List<String> {
        return ArrayList()
    }

    /**
     * Returns at once when ads are removed. If the interstitial was never initialized, it opens
     * the selected card directly rather than failing on the lateinit property.
     */
    fun showInterstitialAd() {
        if (adsRemoved) {
            return
        }
        if (::interstitial.isInitialized) {
            interstitial.show(requireActivity())
        } else {
            openSelectedCard()
        }
    }

    /**
     * nextInt(10) + 1 gives a number from 1 to 10. With the default frequency of 6, numbers 1–6
     * take the ad path, so about 60% of taps. A frequency of 0 never shows an ad, and 10 or more
     * always does.
     */
    private fun showInterstitialOrOpen() {
        if (!adsRemoved) {
            val num = Random().nextInt(10) + 1
            if (num <= interstitialFrequency) {
                showInterstitialAd()
            } else {
                openSelectedCard()
            }
        } else {
            openSelectedCard()
        }
    }

    /**
     * Starts the FirebaseUI sign-in screen themed for the reading mode. The result returns to
     * onActivityResult with the given request code. The same flag turns on both Smart Lock
     * credential saving and hints.
     */
    protected fun startSignIn(requestCode: Int) {
        val useEmailLink = "ko" != "huaapp" && "ko" != "amazon"
        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTheme(AppUtils.themeForMode(readingMode, false))
                .setLogo(R.mipmap.ic_launcher)
                .setAvailableProviders(buildAuthProviders())
                .setTosUrl(AppUtils.tosUrl())
                .setPrivacyPolicyUrl(AppUtils.privacyPolicyUrl())
                .setIsSmartLockEnabled(useEmailLink, useEmailLink)
                .build(),
            requestCode
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Only the two sign-in request codes are handled. A result that carries no Intent is dropped
     * without any message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == signInRequestCode || requestCode == backupRequestCode) {
            data?.let { handleSignInResult(resultCode, it, requestCode) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
        BackupManager(activity)
        // Preferences and the editor are created here, before onCreateView.
        // calculateReadingProgress and openSelectedCard depend on them.
        preferences = requireActivity().getSharedPreferences(
            "Options", Context.MODE_PRIVATE
        )
        preferencesEditor = preferences?.edit()
        adsRemoved = preferences?.getBoolean("compra_noads", false) ?: false
        readingMode = preferences?.getInt("modo", 0)!!
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))

    }

    /**
     * Opens the screen for the stored entry. Both bookmark variants open CardBookmark and first
     * commit "posicao" (0 for bookmarks, 1 for coloured markers) synchronously, so the value is
     * saved before the activity starts and reads it.
     */
    protected fun openSelectedCard() {
        if (selectedItemImage == R.drawable.ic_new_personal_notes) {
            val intent = Intent(activity, CardNote::class.java)
            startActivity(intent)
        }
        if (selectedItemImage == R.drawable.ic_new_bookmark) {
            val intent = Intent(activity, CardBookmark::class.java)
            preferencesEditor?.putInt("posicao", 0)
            preferencesEditor?.commit()
            startActivity(intent)
        }
        if (selectedItemImage == R.drawable.ic_new_menu_marcadores_coloridos) {
            val intent = Intent(activity, CardBookmark::class.java)
            preferencesEditor!!.putInt("posicao", 1)
            preferencesEditor!!.commit()
            startActivity(intent)
        }
    }

    /**
     * On success it registers the messaging token, then follows the request code. Otherwise a null
     * response means the flow was left without an error, and a NO_NETWORK error code gets its own
     * message. Any other failure shows the generic error.
     */
    private fun handleSignInResult(resultCode: Int, data: Intent, requestCode: Int) {
        val response = IdpResponse.fromResultIntent(data)
        if (resultCode == Activity.RESULT_OK) {
            registerFcmToken()
            handleActivityResultCode(requestCode)
        } else {
            if (response == null) {
                showSnackbar(R.string.sign_in_cancelled)
                return
            }

            if (response.error!!.errorCode == ErrorCodes.NO_NETWORK) {
                showSnackbar(R.string.no_internet_connection)
                return
            }

            showSnackbar(R.string.unknown_error)
        }
    }

    /**
     * Anchors the snackbar to a view inside this fragment's layout. If the view is gone or the
     * anchor is missing, the exception is swallowed and nothing is shown.
     */
    private fun showSnackbar(errorMessageRes: Int) {
        try {
            val activity = view
            Snackbar.make(
                activity?.findViewById<View>(ViewIds.snackbarAnchor)!!,
                errorMessageRes, Snackbar.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
        }
    }

    private fun handleActivityResultCode(requestCode: Int) {
        if (requestCode == signInRequestCode) {
            updateProfileUi()
        }
        if (requestCode == backupRequestCode) {
            startActivity(Intent(activity, BackupActivity::class.java))
        }
    }

    /**
     * Fills the header from the current Firebase user, or falls back to the app name, header title
     * and launcher icon when signed out. It then invalidates the options menu so the logout item's
     * visibility is recomputed.
     */
    private fun updateProfileUi() {
        val auth = com.google.firebase.auth.FirebaseAuth.getInstance()
        val user = auth.currentUser
        VectorDrawableCompat.create(resources, R.drawable.ic_account_circle_black_24dp, activity?.theme)
        if (user != null) {
            var photoUri = user.photoUrl
            val name = user.displayName
            user.email
            if (!TextUtils.isEmpty(name)) {
                rootView?.findViewById<TextView?>(ViewIds.profileName)?.text = name
            }
            rootView?.findViewById<TextView?>(ViewIds.profileSubtitle)?.text =
                getString(R.string.eanotacoes_editar)
            // For a provider id starting with "facebook.com", the photo is taken from that
            // provider's entry unless the current URI string starts with the given prefix. A null
            // photoUri becomes the string "null", so the swap happens in that case too.
            for (profile in user.providerData) {
                val provider = profile.providerId
                if (provider.startsWith("facebook.com")) {
                    if (!photoUri.toString().startsWith("photo-storage.example")) {
                        photoUri = profile.photoUrl
                    }
                }
            }

            if (photoUri != null && rootView != null) {
                // Picasso loads the photo cropped to a circle. If loading fails, the launcher icon
                // is shown instead.
                Picasso.get().load(photoUri).transform(CircleTransform()).into(
                    rootView?.findViewById<ImageView>(
                        ViewIds.profileImage
                    ), object : Callback {
                        override fun onSuccess() {}

                        override fun onError(e: Exception?) {
                            rootView?.findViewById<ImageView?>(ViewIds.profileImage)
                                ?.setImageResource(R.mipmap.ic_launcher)
                        }
                    })
            }

        } else {
            rootView?.findViewById<TextView?>(ViewIds.profileName)?.text = getString(R.string.app_name)
            rootView?.findViewById<TextView?>(ViewIds.profileSubtitle)?.text = getString(R.string.header_title)
            rootView?.findViewById<ImageView?>(ViewIds.profileImage)
                ?.setImageResource(R.mipmap.ic_launcher)
        }
        activity?.invalidateOptionsMenu()
    }

    /**
     * Fetches the messaging token asynchronously, then writes the user's details under
     * users/<uid>. It assumes a signed-in user, since it is only called after a successful
     * sign-in.
     */
    private fun registerFcmToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val user = FirebaseAuth.getInstance().currentUser
            val uid = user!!.uid
            //get token
            val token = task.result!!.toString()
            Log.v("token", token)
            val locale = Locale.getDefault()
            val idioma = locale!!.language
            var pais: String

            try {
                val tm =
                    (activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)

                // The country comes from the mobile network's ISO code. It is empty when there is
                // no telephony service or the lookup throws, and an empty value is not written.
                pais = tm?.networkCountryIso ?: ""
            } catch (e: Exception) {
                pais = ""
            }

            val mDatabase = FirebaseDatabase.getInstance().reference
            val usersRef: DatabaseReference = mDatabase.child("users").child(uid)
            // updateChildren writes only the listed keys and leaves other children of the node
            // alone. Keys starting with "/" are paths, so each token and each version becomes its
            // own child under notificationTokens and versions. Those entries build up over time,
            // while "tokenid" and "version" are overwritten.
            val postValues: MutableMap<String, Any> = HashMap()
            if (!TextUtils.isEmpty(user?.displayName)) {
                postValues["username"] = (user?.displayName)!!
            }
            if (!TextUtils.isEmpty(user?.email)) {
                postValues["email"] = (user?.email)!!
            }
            if (!TextUtils.isEmpty(idioma)) {
                postValues["language"] = idioma
            }
            if (!TextUtils.isEmpty(token)) {
                postValues["tokenid"] = token
                //To share the information with all devices
                postValues["/notificationTokens/$token"] = "true"
            }
            if (!TextUtils.isEmpty(pais)) {
                postValues["country"] = pais
            }
            if (!TextUtils.isEmpty(bibleVersion)) {
                postValues["version"] = bibleVersion!!
                postValues["/versions/$bibleVersion"] = "true"
            }
            postValues["os"] = "android"
            usersRef.updateChildren(postValues)

            //save user purchase
            val purchaseData = preferences!!.getString("purchaseData", null)

            // A stored purchase JSON is copied to apostolica/<uid> with setValue, which replaces
            // that whole node. If any of the seven fields is missing or of the wrong type, the
            // JSON exception is swallowed and nothing is written.
            if (purchaseData != null && purchaseData != "") {
                try {
                    val jsonObj = JSONObject(purchaseData)
                    val orderId = jsonObj.getString("orderId")
                    val packageName = jsonObj.getString("packageName")
                    val productId = jsonObj.getString("productId")
                    val purchaseTime = jsonObj.getLong("purchaseTime")
                    val purchaseState = jsonObj.getInt("purchaseState")
                    val purchaseToken = jsonObj.getString("purchaseToken")
                    val autoRenewing = jsonObj.getBoolean("autoRenewing")
                    val userApostolica = UserApostolica(
                        orderId, packageName, productId, purchaseTime, purchaseState,
                        purchaseToken, autoRenewing, "android", true, token
                    )
                    val apostolicaRef: DatabaseReference =
                        mDatabase.child("apostolica").child(uid)

                    apostolicaRef.setValue(userApostolica)

                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {


        rootView = inflater.inflate(R.layout.fragment_perfil, container, false)

        setHasOptionsMenu(true)
        rootView?.findViewById<RecyclerView>(ViewIds.recyclerView)?.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(activity, 1)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        rootView?.findViewById<RecyclerView>(ViewIds.recyclerView)?.layoutManager = layoutManager
        val dividerItemDecoration =
            DividerItemDecoration(activity, layoutManager.orientation)
        rootView?.findViewById<RecyclerView>(ViewIds.recyclerView)
            ?.addItemDecoration(dividerItemDecoration)
        // Titles and descriptions are both read from menu_profile, so each item's description
        // equals its title. Icons and colours come from perfil_img and more_color, which must be
        // at least as long as the title array.
        val itemName = resources.getStringArray(R.array.menu_profile)

        val itemDescription = resources.getStringArray(R.array.menu_profile)

        val obtainTypedArrayipc = resources.obtainTypedArray(R.array.perfil_img)
        val obtainTypedArraymc = resources.getIntArray(R.array.more_color)
        val obtainTypedArray2 = itemName.size - 1
        for (index in 0..obtainTypedArray2) {


            // getResourceId returns -1 when that slot holds no resource. Such an item matches no
            // entry in the click handler below.
            val resourceId = obtainTypedArrayipc.getResourceId(index, -1)
            profileItems.add(
                BannerItem(
                    resourceId,
                    itemName[index],
                    itemDescription[index],
                    obtainTypedArraymc[index]
                )
            )
        }

        // The TypedArray must be recycled after its ids are copied out. The ints stored in the
        // items stay valid afterwards.
        obtainTypedArrayipc.recycle()

        rootView?.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter = NoteAdapter(
            profileItems,
            requireContext()
        ) { item, position ->
            Log.e(
                "MyActivity",
                "Clicked on item  " + item!!.titleLabel + " at position " + position + " id " + item.imageInt + " = 2131231030"
            )
            val user = FirebaseAuth.getInstance().currentUser

            // The click is dispatched on the item's icon id, not its position, so reordering
            // perfil_img keeps each action tied to its icon.
            if (item!!.imageInt != null && item.imageInt == R.drawable.ic_check_black_24dp) {
                val intent = Intent(activity, ProgressActivity::class.java)
                startActivity(intent)
            }
            if (item!!.imageInt != null && item.imageInt == R.drawable.ic_new_menu_mensagens) {
                val intent = Intent(activity, InboxMainActivity::class.java)
                startActivity(intent)
            }
            if (item!!.imageInt != null && item.imageInt == R.drawable.ic_new_bookmark) {
                // The choice is stored before the gate runs, because openSelectedCard reads it
                // either right away or on the interstitial path.
                selectedItemImage = R.drawable.ic_new_bookmark
                showInterstitialOrOpen()
            }
            if (item!!.imageInt != null && item.imageInt == R.drawable.ic_new_menu_marcadores_coloridos) {
                selectedItemImage = R.drawable.ic_new_menu_marcadores_coloridos
                showInterstitialOrOpen()
            }
            if (item!!.imageInt != null && item.imageInt == R.drawable.ic_new_personal_notes) {
                selectedItemImage = R.drawable.ic_new_personal_notes
                showInterstitialOrOpen()
            }
            if (item!!.imageInt != null && item.imageInt == R.drawable.ic_new_menu_baixadas) {
                val intent = Intent(activity, LangNewActivity::class.java)
                intent.putExtra("tabselect", 1)
                startActivity(intent)
            }
            if (item!!.imageInt != null && item.imageInt == R.drawable.ic_new_menu_settings) {
                val intent = Intent(activity, SettingsActivity::class.java)
                // These are the standard PreferenceActivity extras. They open the general
                // preference fragment directly with no header list.
                intent.putExtra(
                    ":android:show_fragment",
                    SettingsActivity.GeneralPreferenceFragment::class.java.name
                )
                intent.putExtra(":android:no_headers", true)
                startActivity(intent)
            }
            if (item!!.imageInt != null && item.imageInt == R.drawable.ic_new_menu_backup) {
                // Backup needs a signed-in user. Otherwise sign-in starts with the backup request
                // code, and BackupActivity opens after it succeeds.
                if (user != null) {
                    val intent = Intent(activity, BackupActivity::class.java)
                    startActivity(intent)
                } else {
                    startSignIn(backupRequestCode)
                }

            }
        }
        updateToolbarTitle()
        updateProfileUi()
        // Tapping the header starts sign-in when nobody is signed in, or opens the profile screen
        // when someone is.
        rootView?.findViewById<LinearLayout?>(ViewIds.profileHeader)?.setOnClickListener { view ->
            if (FirebaseAuth.getInstance()
                    .currentUser == null
            ) {
                startSignIn(signInRequestCode)
            } else {
                val profileIntent = Intent(activity, LoginProfileActivity::class.java)
                startActivity(profileIntent)

            }
        }

        val progress = calculateReadingProgress()
        rootView?.findViewById<TextView?>(ViewIds.progressText)?.text = String.format(" %d%% ", progress)
        rootView?.findViewById<ProgressBar>(ViewIds.progressBar)?.progress = progress

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        try {
            // An empty remote value keeps the default of 6. A non-numeric value throws inside
            // valueOf and also keeps the default.
            if (mFirebaseRemoteConfig.getString("ninterstitial").isEmpty()) {

            } else {
                interstitialFrequency =
                    Integer.valueOf(mFirebaseRemoteConfig.getString("ninterstitial"))
            }
        } catch (e: Exception) {
        }

        if (!adsRemoved) {
            // Create new and add it to our view hierarchy
            adView = AdView(activity)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // Once an ad has loaded, the ad container's background is set to opaque black.
                    val argbColor = Color.argb(255, 0, 0, 0)
                    (view?.findViewById<FrameLayout>(ViewIds.adContainer) as FrameLayout)
                        .setBackgroundColor(argbColor)
                }
            })

            rootView?.findViewById<FrameLayout>(ViewIds.adContainer)?.addView(adView)
            val adLayout = rootView?.findViewById<FrameLayout>(ViewIds.adContainer)
            // The global layout listener fires on every layout pass. onLayoutReady lets only the
            // first one load the ad, by which time the container has a real width for
            // computeAdSize.
            adLayout?.viewTreeObserver
                ?.addOnGlobalLayoutListener { onLayoutReady() }


        }


        return rootView
    }

    private fun onLayoutReady() {
        if (adLoadRequested) {
            return
        }
        adLoadRequested = true
        loadBannerAd()
    }

    private fun loadBannerAd() {
        try {
            val adView = adView ?: return
            // Any failure while setting the unit, size or request is swallowed, and the banner
            // then stays empty.
            adView.setAdUnitId(getString(R.string.banner_vazios))
            adView.setAdSize(computeAdSize())
            val adRequest = AdRequest.Builder()
                .build()
            adView.loadAd(adRequest)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the confirmation dialog only when attached to an activity. The let returns the
     * created dialog, so ?.show() shows it only in that case. Confirming signs out through AuthUI
     * and refreshes the header once sign-out completes.
     */
    fun showLogoutDialog() {
        activity?.let { fragmentActivity ->
            val dialogBuilder =
                AlertDialog.Builder(
                    fragmentActivity
                )
            dialogBuilder.setPositiveButton(R.string.profile_title_logged_out) { _, _ ->
                dialogBuilder.context?.let { context ->
                    AuthUI
                        .getInstance()
                        .signOut(context)
                        .addOnCompleteListener {
                            updateProfileUi()
                        }
                }
            }
            dialogBuilder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            dialogBuilder.setMessage(getString(R.string.profile_logout_msg))
            dialogBuilder.create()
        }?.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.logout) {
            showLogoutDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is cleared first so items put there by the host activity or an earlier
        // inflation do not remain next to the profile menu.
        menu.clear()

        inflater.inflate(R.menu.profile, menu)
        // On a light reading mode, every menu icon and the toolbar's overflow icon are tinted
        // white. mutate() keeps the tint from reaching other users of the same drawable.
        val lightTheme = AppUtils.lightTema(readingMode)
        if (lightTheme) {
            var i = 0
            val pp = menu.size()
            if (pp > 0) {
                // i is incremented before each pass and the loop breaks once i reaches the item
                // count. With 3 items, i is 1, 2 and 3, visiting items 0, 1 and 2 and stopping
                // after item 2. The overflow icon is tinted again on each pass.
                while (++i > 0) {
                    val mShareItem: Drawable? = menu.getItem(i - 1).icon
                    if (mShareItem != null) {// Could be null
                        mShareItem.mutate()
                        mShareItem.setColorFilter(
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.white
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    // The cast assumes the host layout has a Toolbar with id toolbar. Without one,
                    // this throws.
                    val toolbar = requireActivity().findViewById<View>(R.id.toolbar) as Toolbar
                    val overflowIcon = toolbar.overflowIcon
                    if (overflowIcon != null) {
                        val wrapped = DrawableCompat.wrap(overflowIcon)
                        DrawableCompat.setTint(
                            wrapped.mutate(),
                            ContextCompat.getColor(
                                requireActivity(),
                                R.color.white
                            )
                        )
                        toolbar.overflowIcon = wrapped
                    }

                    if (i >= pp) {
                        break
                    }
                }

            }
        }

        val user = FirebaseAuth.getInstance().currentUser
        val logout = menu.findItem(R.id.logout)
        // The logout item is shown only while a Firebase user is signed in. updateProfileUi
        // invalidates the menu so this check runs again after sign-in or sign-out.
        logout.isVisible = user != null


    }

    /** Called before the activity is destroyed  */
    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner's resources together with the fragment.
        adView?.destroy()
    }

    /** Called when leaving the activity  */
    override fun onPause() {
        super.onPause()

        // Pauses the banner while the fragment is not in front.
        adView?.pause()
    }

    /** Called when returning to the activity  */
    override fun onResume() {
        super.onResume()
        adView?.resume()

        // Progress is recomputed on every resume, because reading done on other screens changes
        // the stored chapter counts. The profile is refreshed too, so sign-in changes made
        // elsewhere show up, and the home header is hidden again.
        val progress = calculateReadingProgress()
        rootView?.findViewById<TextView?>(ViewIds.progressText)?.text = String.format(" %d%% ", progress)
        rootView?.findViewById<ProgressBar>(ViewIds.progressBar)?.progress = progress
        Log.v("Jordan", "Resume")
        updateProfileUi()
        resetHomeHeader()
    }

    companion object
}
