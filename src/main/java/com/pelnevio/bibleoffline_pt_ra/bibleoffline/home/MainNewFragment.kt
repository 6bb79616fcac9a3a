/*
 * Displays one chapter of a Bible version as a RecyclerView of verse rows, and handles selection,
 * highlight colours, bookmarks, notes, sharing, chapter audio, ads and push-notification routing
 * around it. The reading position comes from the "Options" SharedPreferences ("livro", "cap",
 * "ver"). onCreateView builds the UI and starts BackgroundTask, which queries SQLite off the main
 * thread and fills verses and the parallel per-row arrays; its onPostExecute sets verseCount,
 * scrolls to the saved verse and runs handlePushIntent. Selection lives in verseOrder, where 1
 * means selected; most actions loop over it and then call resetMainView and refreshVerseViews to
 * leave selection mode. Chapter changes write new prefs and navigate to a fresh reader. Audio
 * plays through a bound AudioPlaybackService, and scheduleMediaCheck and updateSeekUI post each
 * other every 50 ms to move the seek bar and highlight the current verse.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import app.category.ui.BibleCardAdapter
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ko.R
import java.io.BufferedInputStream
import java.io.OutputStream
import kotlin.math.abs
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import android.app.Activity
import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.navigation.fragment.NavHostFragment
import com.android.vending.billing.IInAppBillingService
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.news.NewsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.youtube.player.YouTubeIntents
import com.google.firebase.analytics.FirebaseAnalytics
import database.ApostolicaDbHelper
import database.BibleDatabaseHelper
import app.model.ColorItem
import app.model.VerseModel
import app.bible.ui.AppUtils
import android.content.DialogInterface
import android.util.DisplayMetrics
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdSize
import com.google.android.material.snackbar.Snackbar
import android.os.Build
import android.text.Html
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import java.io.File
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.KeyEvent
import androidx.core.app.ActivityCompat
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import android.content.ClipData
import android.content.ClipboardManager
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.google.android.gms.ads.AdRequest
import views.ViewIds
import android.media.MediaMetadataRetriever
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import android.view.ContextThemeWrapper
import android.view.Gravity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity
import android.widget.EditText
import app.category.ui.ColorAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import android.graphics.PorterDuff
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.view.Display
import android.view.Menu
import android.view.MenuInflater
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.bible.ui.ShareAppsAdapter
import java.util.ArrayList
import java.util.Collections
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy
import com.google.android.gms.ads.AdListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.model.VideoListInfo
import app.bible.ui.DialogHelper
import java.text.SimpleDateFormat
import java.util.Date
import android.content.pm.PackageManager
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import java.util.Random
import android.os.AsyncTask
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS
import com.pelnevio.hinario.HinarioActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import org.json.JSONObject
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.bible.ui.AssetLineReader
import java.io.IOException
import android.app.ProgressDialog
import java.io.FileOutputStream
import java.net.URL
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Shows the verses of the saved book and chapter. It reads its settings from the "Options"
 * preferences and manages the notes panel, audio buttons and banner ad.
 *
 * Shows one chapter and drives the audio panel. Moving to the next chapter is done by writing
 * "livro", "cap" and "ver" to prefs and then navigating.
 */
class MainNewFragment: Fragment() {

	/**
	 * Posiciona a lista no versículo atual; nas versões NTLH e MSGPT procura
	 * para trás o primeiro versículo visível.
	 */
	private val scrollToVerseTask = object : Runnable {
		override fun run() {
			var position = 0
			// The Runnable is posted from BackgroundTask.onPostExecute once verses and verseCount
			// are filled. doAsync hands straight to uiThread, so the body below runs on the main
			// thread after one queue hop.
			doAsync {
				uiThread {
					// Errors are swallowed and the list stays where it is. Examples are a null
					// verses entry, or an index past the list when the saved verse is larger than
					// the rows present.
					try {
						if (versionId.contentEquals("ntlh") || versionId.contentEquals("msgpt")) {
							// The loop walks down from the 1-based saved verse and stops at the
							// first row whose visibilidade is 0, skipping rows hidden with 8 for
							// empty ntlh/msgpt verses. Example: verse 5 with rows 4 and 3 (verses
							// 5 and 4) hidden gives position 2, which is verse 3. If every row
							// down to 1 is hidden, position stays 0.
							for (verse in verse downTo 1) {
								if ((verses?.get(verse - 1)?.visibilidade ?: 0) == 0) {
									smoothScroller?.targetPosition = verse - 1
									position = verse - 1
									break
								}
							}
						} else {
							smoothScroller?.targetPosition = verse - 1
							position = verse - 1
						}
						(mainView.findViewById<RecyclerView>(R.id.recyclerverses).layoutManager as LinearLayoutManager)
							.scrollToPositionWithOffset(position, 0)
					} catch (e: Exception) {
					}
				}
			}
		}
	}

	/**
	 * Scroller que alinha o item no topo da lista
	 */
	private fun initSmoothScroller() {
		// With SNAP_TO_START, the target row's top is aligned with the top of the list, instead of
		// the scroller moving the shortest distance that makes the row visible.
		smoothScroller = object : LinearSmoothScroller(requireActivity()) {
			override fun getVerticalSnapPreference(): Int = SNAP_TO_START
		}
	}

	/**
	 * Copia [input] para [output] usando [buffer] até ao fim do stream
	 */
	private fun copyStream(input: BufferedInputStream, output: OutputStream, buffer: ByteArray) {
		var count = 0
		// The lambda assigns read's result to count and returns it, which is the Kotlin form of
		// Java's while ((count = read(buffer)) != -1). -1 marks the end of the stream, and only
		// count bytes of the buffer are written on each pass.
		while ({ count = input.read(buffer); count }() != -1) {
			output.write(buffer, 0, count)
		}
	}

	/**
	 * Interface for clicking, tapping and swipe methods of the RecyclerView
	 */
	private fun createItemListener(): BibleCardAdapter.ItemListener = object : BibleCardAdapter.ItemListener {

		// One GestureDetector belongs to the single listener shared by all rows. onItemTouch feeds
		// it the touch events from whichever row was touched, and FlingGestureListener decides
		// whether the sequence was a chapter swipe.
		private var gestureDetector = GestureDetector(mContext, FlingGestureListener())

		override fun onItemClick(position: Int, v: View) {
			Log.d("Pergunta", "Vou clicar -1")
			Log.d("Pergunta", "onItemClick pos = $position")
			Log.d("Pergunta", "Vou clicar 0")
			// Both a tap and a long press toggle the same selection state for the row at position;
			// the view argument is not read.
			toggleVerseSelection(position)
			Log.d("Pergunta", "Vou clicar 1")
		}

		override fun onItemLongClick(position: Int, v: View) {
			Log.d("Pergunta", "onItemLongClick pos = $position")
			toggleVerseSelection(position)
		}

		override fun onItemTouch(position: Int, v: View, motionEvent: MotionEvent) {
			gestureDetector.onTouchEvent(motionEvent)
		}

		/**
		 * Swipe Handler: detects horizontal and vertical flings
		 */
		inner class FlingGestureListener: GestureDetector.SimpleOnGestureListener() {
			/**
			 * These thresholds are in pixels and pixels per second. A fling counts only when the
			 * dominant axis moves more than 50 px at a speed above 100 px/s.
			 */
			private val minDistance = 50
			private val minVelocity = 100
			/**
			 * Returning true from onDown makes GestureDetector keep tracking the sequence, so it
			 * can later report onFling for it.
			 */
			override fun onDown(e: MotionEvent): Boolean {
				Log.d("Pergunta","onDown ")
				return true
			}
			override fun onFling(e1: MotionEvent?,
								 e2: MotionEvent,
								 velocityx: Float,
								 velocityy: Float): Boolean {
				Log.d("Pergunta","onFling")
				return try {
					// e1 is null when the detector did not see the gesture's down event; the
					// catch below then ends this fling.
					val diffY = e2.y - e1!!.y
					val diffX = e2.x - e1.x

					Log.v("Pergunta","SWIPE ${abs(diffX)} Velo: ${abs(velocityx)}")

					// The larger axis decides the direction. Example: diffX -120, diffY 30 and
					// velocityx -800 is a left fling, which goes to the next chapter. diffX 40
					// with diffY 45 counts as vertical, and at only 45 px it is below the
					// threshold, so nothing happens.
					if (abs(diffX) > abs(diffY)) {
						if (abs(diffX) > minDistance && abs(velocityx) > minVelocity) {
							// A finger moving right (positive diffX) steps back a chapter through
							// saveCurrentPosition; a finger moving left goes forward through
							// goToNextChapter.
							if (diffX > 0) {
								onRightSwipe()
							}
							else {
								onLeftSwipe()
							}
						}
					} else if (abs(diffY) > minDistance && abs(velocityy) > minVelocity
					) {
						if (diffY > 0) {
							onBottomSwipe()
						} else {
							onTopSwipe()
						}
					}
					// true is returned for every fling that reaches here, including those below
					// the thresholds; false is returned only when an exception was caught.
					true
				} catch (exception: Exception) {
					false
				}

			}
		}
		// saveCurrentPosition writes the previous chapter (or the previous book's last chapter) to
		// prefs and navigates to it.
		fun onRightSwipe() {
			saveCurrentPosition()
			Log.d("Pergunta","right 2")
		}
		fun onLeftSwipe() {
			goToNextChapter()
			Log.d("Pergunta","left 2")
		}
		// Vertical flings are only logged; they change neither the chapter nor the selection.
		fun onBottomSwipe() {
			Log.d("Pergunta","bottom 2")
		}
		fun onTopSwipe() {
			Log.d("Pergunta","top 2")
		}
	}

	/**
	 * Desloca a lista até [position] na thread da UI
	 */
	private fun scrollToAudioPosition(position: Int) {
		// doAsync with uiThread makes the scroll run on the main thread whichever thread calls
		// this. The list is looked up by R.id.recyclerverses on each call.
		doAsync {
			uiThread {
				Log.v("audioscroll", "vou me mexer $position")
				mainView.findViewById<RecyclerView>(R.id.recyclerverses).smoothSnapToPosition(position)
			}
		}
	}

	/**
	 * Desloca suavemente até [position], alinhando o item conforme [snapMode]
	 */
	private fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
		// A new scroller is built on each call and starts at position; snapMode sets the alignment
		// on both axes, with the top or left edge as the default.
		val scroller = object : LinearSmoothScroller(this.context) {
			override fun getVerticalSnapPreference(): Int = snapMode
			override fun getHorizontalSnapPreference(): Int = snapMode
		}
		scroller.targetPosition = position
		layoutManager?.startSmoothScroll(scroller)
	}



    lateinit var buttonLayout: LinearLayout
    private var bibleDatabase: BibleDatabaseHelper? = null
    private var apostolicaDatabase: ApostolicaDbHelper? = null
    lateinit var books: Array<String>
    private var chapterLabels: Array<String>? = null
    private var bookCode: String? = null
    private var currentColor: String? = null
    /**
     * Bible version id. The "acf" default is replaced in onCreateView from the "versaob" pref and
     * read again in BackgroundTask. Many branches compare it with contentEquals, for example "niv"
     * footnotes, "apostolica" notes, and "ntlh"/"msgpt" hidden rows.
     */
    private var versionId: String? = "acf"
    private var history: String? = null
    private var currentMedia: String? = null
    /**
     * Current 1-based chapter, loaded from "cap". Together with the book index it forms the prefs
     * keys cores_, anotacoes_ and bookmark_ used by this chapter's verses.
     */
    private var chapter = 1
    private var mode: Int? = null
    private var verseCount = 0
    /**
     * 1-based verse to scroll to. It comes from "ver" or from a push, and onPause rewrites it from
     * the first visible row.
     */
    private var verse = 1
    private var currentId: Int? = null
    /**
     * Retry counter for playWhenReady. It is reset to 0 once the service is ready or the retries
     * run out.
     */
    private var pageCounter = 0
    /**
     * Chapter count of the book before the current one, from BackgroundTask. saveCurrentPosition
     * uses it to land on that book's last chapter and does nothing while it is null.
     */
    private var endPage: Int? = null
    private var apoReview: Int? = null
    private var currentVerseNumber: Int? = null
    private var advanceCounter: Int? = null
    private var pageCounter2: Int? = null
    private var scrollPosition = 0
    private var themeColor: Int? = null
    private var flagT = false
    private var adEnabled: Boolean? = null
    private var carouselEnabled: Boolean? = null
    private var lineSpacing: Float? = null
    lateinit var notesLayout: LinearLayout
    /**
     * Per-row explanation text for the apostolica version, filled by loadNotes. It is indexed by
     * verse row, and an entry is null where no note covers that verse.
     */
    lateinit var aponote: Array<String?>
    /**
     * NIV rows with each footnote body replaced by an icon. noteTexts holds the same rows with the
     * footnotes written out in braces. Selecting a verse swaps its text to noteTexts, and
     * deselecting or refreshing swaps it back.
     */
    lateinit var notificationTexts: Array<String?>
    lateinit var noteTexts: Array<String?>
    /**
     * Per-row count of <n> footnote markers in the NIV text; 0 means the verse has no footnote and
     * its text is never swapped.
     */
    lateinit var notificationCodes: Array<Int?>
    /**
     * Selection flags per verse row, 1 for selected and 0 for not. BackgroundTask sizes the array
     * to the cursor count, and highlightVerseAtTime also sets it while audio plays.
     */
    lateinit var verseOrder: IntArray
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. It is used
     * for the 50 ms audio ticks, the playWhenReady retries and the initial scroll.
     */
    private val handler = Handler()
    private lateinit var mainView: View
    private var deepLink: Boolean? = false
    private var bookList: ArrayList<String>? = null
    private var container: ViewGroup? = null
    lateinit var menuItem: MenuItem
    private var menuItem2: MenuItem? = null
    private var menuItem3: MenuItem? = null
    lateinit var progressBar: ProgressBar
    private var darkMode = false
    private var latestMedia: String? = null
    lateinit var audioService: AudioPlaybackService
    /**
     * True from onServiceConnected until a disconnect or onDestroy. onDestroy unbinds only when it
     * is set.
     */
    var serviceBound = false
    private var audioVisible = false
    lateinit var audioFileName: String
    lateinit var audioPath: String
    private var ok = false
    private var billingService: IInAppBillingService? = null
    private var audioFile = ""
    /**
     * Replaced in playAudio by AppUtils.baseUrl() + "/audio/" before each download.
     */
    private var audioBaseUrl = "https://cdn.example/audio/"
    private var isPlaying = false
    private var audioFlag = false
    /**
     * Set by buildButtons when an ofertas entry matches this book and chapter. BackgroundTask
     * copies it into the first row's ofertas flag.
     */
    private var isPlaying2 = false
    private var flagMenu = false
    private var adapter: BibleCardAdapter? = null
    private var hinariocarrega: Boolean? = false
    private var bannerRect = false
    /**
     * Loaded interstitial, or null when none is ready. It is set back to null after it is
     * dismissed or fails to show, so the same ad object is not shown twice.
     */
    private var interstitialAd: InterstitialAd? = null
    private var adDisabled = false
    private var flagToast = false
    private var clickCount = 0

    /**
     * These listeners are built once and reattached each time the options menu is rebuilt. The
     * companion helpers receive the fragment explicitly.
     */
    private val buttonListenerA = View.OnClickListener { view -> openLanguageScreen(this, view) }

    private val buttonListenerC = View.OnClickListener { view -> openBookScreen(this, view) }

    private val bookClickListener = View.OnClickListener { view -> openBookList(this, view) }

    /**
     * audioService is lateinit and stays uninitialised until onServiceConnected runs. Code that
     * touches it earlier throws UninitializedPropertyAccessException, which the try blocks around
     * most calls absorb.
     */
    private val audioListener = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.AudioBinder
            audioService = binder.service
            serviceBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Only the flag is cleared on disconnect; audioService keeps its last reference.
            serviceBound = false
        }
    }

    // Opens the screen requested by a push notification, or the verse it points to
    private fun handlePushIntent() {
        // The whole routing is wrapped in one try, so a failure in any branch, such as a bad class
        // name or a number that does not parse, ends it silently.
        try {
            val intent: Intent
            val activity: Activity? = getActivity()
            if (activity != null) {
                // The extras are read from the activity's launching intent. The keys each branch
                // consumes are removed from it, so a reader recreated later on the same intent
                // does not route again.
                val intent2: Intent? = activity.getIntent()
                if (intent2 != null) {
                    val bundle: Bundle? = intent2.getExtras()
                    if (bundle != null) {
                        Log.v("Push", bundle.toString())
                        val classw: String? = bundle.getString("classw")
                        if (classw != null) {
                            Log.v("Push", classw)
                            // escolheumenu 1 means navigation goes through the NavController. Any
                            // other value switches the selected item of the host's bottom
                            // navigation bar instead.
                            val escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1
                            // classw is removed before dispatching, so routing happens once even
                            // when the branch below navigates and a new reader runs this method
                            // again.
                            requireActivity().getIntent().removeExtra("classw")
                            if (classw.contentEquals("nivlivebuy")) {
                                if ("ko".equals("huaapp")) {
                                    intent = Intent(
                                        activity,
                                        Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")
                                    )
                                } else {
                                    intent = Intent(activity, NivLiveBuyActivity::class.java)
                                }
                                startActivity(intent)

                            } else if (classw.contentEquals("devocional")) {
                                val intent3 =
                                    Intent(activity, DevocionaisActivity::class.java)
                                startActivity(intent3)
                            } else if (classw.contentEquals("mapa")) {
                                if ("ko".equals("huaapp")) {
                                    intent = Intent(
                                        activity,
                                        Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaHuappActivity")
                                    )
                                } else {
                                    intent = Intent(activity, MapaActivity::class.java)
                                }
                                startActivity(intent)
                            } else if (classw.contentEquals("plano")) {
                                // plano, newplano and newplanoapo all open the same plano_menu
                                // destination, through one of the two navigation styles.
                                var bottomNavigationView: BottomNavigationView? = null
                                if (escolheumenu == 1) {
                                    NavHostFragment.findNavController(this)
                                        .navigate(R.id.plano_menu)
                                } else {
                                    val activity2: Activity? = getActivity()
                                    if (activity2 != null) {
                                        bottomNavigationView =
                                            activity2.findViewById(ViewIds.bottomNavigation)
                                    }
                                    if (bottomNavigationView != null) {
                                        bottomNavigationView.setSelectedItemId(R.id.plano_menu)
                                    }
                                }
                            } else if (classw.contentEquals("newplano")) {
                                var bottomNavigationView2: BottomNavigationView? = null
                                if (escolheumenu == 1) {
                                    NavHostFragment.findNavController(this)
                                        .navigate(R.id.plano_menu)
                                } else {
                                    val activity3: Activity? = getActivity()
                                    if (activity3 != null) {
                                        bottomNavigationView2 =
                                            activity3.findViewById(ViewIds.bottomNavigation)
                                    }
                                    if (bottomNavigationView2 != null) {
                                        bottomNavigationView2.setSelectedItemId(R.id.plano_menu)
                                    }
                                }
                            } else if (classw.contentEquals("newplanoapo")) {
                                var bottomNavigationView3: BottomNavigationView? = null
                                if (escolheumenu == 1) {
                                    NavHostFragment.findNavController(this)
                                        .navigate(R.id.plano_menu)
                                } else {
                                    val activity4: Activity? = getActivity()
                                    if (activity4 != null) {
                                        bottomNavigationView3 =
                                            activity4.findViewById(ViewIds.bottomNavigation)
                                    }
                                    if (bottomNavigationView3 != null) {
                                        bottomNavigationView3.setSelectedItemId(R.id.plano_menu)
                                    }
                                }
                            } else if (classw.contentEquals("lang")) {
                                val langIntent =
                                    Intent(activity, LangNewActivity::class.java)
                                startActivity(langIntent)
                            } else if (classw.contentEquals("bookmark")) {
                                val marca =
                                    Intent(activity, CardBookmark::class.java)
                                startActivity(marca)
                            } else if (classw.contentEquals("busca")) {
                                val intentSearch =
                                    Intent(activity, NewBuscaActivity::class.java)
                                startActivity(intentSearch)
                            } else if (classw.contentEquals("dicionario")) {
                                val intentDic =
                                    Intent(activity, DicionarioActivity::class.java)
                                startActivity(intentDic)
                            } else if (classw.contentEquals("hinario")) {
                                startActivity(Intent(activity, HinarioActivity::class.java))
                            } else if (classw.contentEquals("notes")) {
                                val myIntent =
                                    Intent(activity, CardNote::class.java)
                                startActivity(myIntent)
                            } else if (classw.contentEquals("pesquisa")) {
                            } else if (classw.contentEquals("splitscreen")) {
                            } else if (classw.contentEquals("land")) {
                                val myIntent1 =
                                    Intent(activity, SubApostolicaActivity::class.java)
                                startActivity(myIntent1)
                            } else if (classw.contentEquals("meusplanos")) {
                            } else if (classw.contentEquals("oracaoapostolica")) {
                                val myIntent1 =
                                    Intent(activity, OracaoAPOActivity::class.java)
                                startActivity(myIntent1)
                            } else if (classw.contentEquals("inbox")) {
                                val myIntent1 =
                                    Intent(activity, InboxMainActivity::class.java)
                                startActivity(myIntent1)
                            } else if (classw.contentEquals("webview")) {
                                // For webview pushes, urlw is the target address and titlew the
                                // page title passed to the external link helper.
                                val myurl = bundle.getString("urlw")
                                val mytitle = bundle.getString("titlew")
                                if (myurl != null && getActivity() != null) {
                                    if (myurl.contains("links.example")) {
                                        // Dynamic link: restart the activity with the link as its data
                                        val intentdeep: Intent? = requireActivity().getIntent()
                                        intentdeep?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        intentdeep?.setData(Uri.parse(myurl))
                                        requireActivity().getIntent().removeExtra("classw")
                                        requireActivity().getIntent().removeExtra("urlw")
                                        requireActivity().getIntent().removeExtra("titlew")
                                        // The activity is finished and started again with its own
                                        // intent, now carrying the link as data and with the push
                                        // extras removed, so the new instance handles the link.
                                        getActivity()?.finish()
                                        startActivity(intentdeep)
                                    } else if (myurl.contains("youtu.be")) {
                                        // The video id is the last path segment of the short link.
                                        // Example: a link ending "/abc123" gives "abc123".
                                        val youtubeid: String = myurl.substringAfterLast("/")
                                        val playYoutubeIntent: Intent = YouTubeIntents.createPlayVideoIntent(activity, youtubeid)
                                        // If no app can play the video, the same address is opened
                                        // as an external link.
                                        try {
                                            startActivity(playYoutubeIntent)
                                        } catch (exception: ActivityNotFoundException) {
                                            AppUtils.openExternalLink(activity, myurl, mytitle)
                                        } catch (exception: Exception) {
                                            AppUtils.openExternalLink(activity, myurl, mytitle)
                                        }
                                    } else {
                                        AppUtils.openExternalLink(activity, myurl, mytitle)
                                    }
                                }
                            } else if (classw.contentEquals("games")) {
                                val myIntent1 =
                                    Intent(activity, GameMainActivity::class.java)
                                startActivity(myIntent1)
                            } else if (classw.contentEquals("profetizando")) {
                                val myIntent589 =
                                    Intent(activity, ProfetizandoMainActivity::class.java)
                                myIntent589.putExtra("tipo", "profetizando")
                                startActivity(myIntent589)
                            } else if (classw.contentEquals("talmidim")) {
                                val myIntent510 =
                                    Intent(activity, TalmidimActivityAnimation::class.java)
                                startActivity(myIntent510)
                            } else if (classw.contentEquals("miaf")) {
                                val myIntent511 =
                                    Intent(activity, ProfetizandoMainActivity::class.java)
                                myIntent511.putExtra("tipo", "miaf")
                                startActivity(myIntent511)
                            } else if (classw.contentEquals("lumo")) {
                                val myIntent512 =
                                    Intent(activity, ProfetizandoMainActivity::class.java)
                                myIntent512.putExtra("tipo", "lumo")
                                startActivity(myIntent512)
                            } else if (classw.contentEquals("nmm")) {
                                val myIntent589 =
                                    Intent(activity, ProfetizandoMainActivity::class.java)
                                myIntent589.putExtra("tipo", "tab_devocionais_nmn_1")
                                startActivity(myIntent589)
                            }
                        } else {
                            // Without classw, the extras livrow, capw and verw point at a verse.
                            // Each one is removed from the intent after it is read.
                            val myLivrow = bundle.getString("livrow")
                            if (myLivrow != null) {
                                bookCode = AppUtils.bookCodeOf(myLivrow)
                                requireActivity().getIntent().removeExtra("livrow")
                            }
                            val myCapw = bundle.getString("capw")
                            if (myCapw != null) {
                                // Every character that is neither a digit nor '.' is stripped
                                // before parsing. Example: "cap 3" gives 3, while "3.0" stays
                                // "3.0", throws NumberFormatException, and the outer catch ends
                                // the routing.
                                chapter = Integer.valueOf(Regex("[^\\d.]").replace(myCapw, ""))
                                requireActivity().getIntent().removeExtra("capw")
                            }
                            val myVerw = bundle.getString("verw")
                            if (myVerw != null) {
                                // Only a verse value triggers saving and navigation; a book or
                                // chapter alone changes the fields but navigates nowhere.
                                ok = true
                                verse = Integer.valueOf(Regex("[^\\d.]").replace(myVerw, ""))
                                requireActivity().getIntent().removeExtra("verw")
                                prefsEditor?.putInt("ver", verse)
                                prefsEditor?.putInt("cap", chapter)
                                prefsEditor?.putString("livro", bookCode)
                                prefsEditor?.commit()
                                backupManager?.dataChanged()
                                // This reader's pause must not save its own verse over the one
                                // just stored.
                                skipNextSave = true
                                // Navigating to biblia_menu creates a new reader, which reads the
                                // livro, cap and ver just committed.
                                NavHostFragment.findNavController(this)
                                    .navigate(R.id.biblia_menu)
                            }
                        }
                    }
                }
            }
        } catch (unused: java.lang.Exception) {
        }
    }

    /**
     * Flips the selection of verse row pos and updates its text and colour. When no row is left
     * selected, the screen goes back to reading mode through resetMainView.
     */
    private fun toggleVerseSelection(pos: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            requireActivity().invalidateOptionsMenu()
            if (pos <= verseCount) {
                var myNot: Int?
                // Deselect the verse and restore its saved highlight
                if (verseOrder[pos] == 1) {
                    // For NIV rows with footnotes, deselecting switches the text back to the icon
                    // version.
                    if (versionId!!.contentEquals("niv")) {
                        myNot = notificationCodes[pos]
                        if (myNot!! > 0) {
                            verses!!.get(pos).noti = notificationTexts[pos]
                            verses!!.get(pos).notiHTML = HtmlCompat.fromHtml(
                                notificationTexts[pos].toString(),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        }
                    }
                    // Saved highlights are keyed by 1-based verse number, e.g. chapter 3 at pos 4
                    // gives "cores_" + bookIndex + "_3_5". With none saved the value is "".
                    currentColor = prefs!!.getString(
                        "cores_" + AppUtils.bookIndex(bookCode) + "_" + chapter + "_" + (pos + 1), ""
                    )
                    verses!!.get(pos).cores = currentColor
                    verses!!.get(pos).getBookmarkBack = AppUtils.markerColorOf(currentColor, mContext)
                    verses!!.get(pos).getTextColor =
                        AppUtils.textColorOf(currentColor, mContext, mode)
                    verseOrder[pos] = 0
                } else {// Select the verse and mark it grey
                    verseOrder[pos] = 1
                    if (versionId!!.contentEquals("niv")) {
                        myNot = notificationCodes[pos]
                        if (myNot!! > 0) {
                            verses!!.get(pos).noti = noteTexts[pos]
                            verses!!.get(pos).notiHTML = HtmlCompat.fromHtml(
                                noteTexts[pos].toString(),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        }
                    }
                    // For apostolica, the notes panel shows this verse's explanation when the book
                    // is unlocked for the purchase state, and the purchase prompt text otherwise.
                    if (versionId!!.contentEquals("apostolica")) {
                        if (AppUtils.isPurchased(bookCode, apostolicaPurchased)) {
                            notesText.setText(
                                aponote[pos]
                            )
                        } else {
                            notesText.setText(
                                this.getString(R.string.apobuydialogtext) + "\n"
                            )
                        }
                        // Each new selection starts at the top of its note. With no note for the
                        // verse, the panel is made invisible.
                        notesScroll.scrollTo(0, 0)
                        if (aponote[pos] == null) {
                            notesScroll.visibility = View.INVISIBLE
                        }
                    }
                    // Enters selection mode by showing the colour strip and hiding the floating
                    // buttons.
                    showPlaybackControls(pos)

                    currentColor = prefs!!.getString(
                        "cores_" + AppUtils.bookIndex(bookCode) + "_" + chapter + "_" + (pos + 1), ""
                    )
                    // Highlight the colour button that matches the verse's saved colour
                    for (index in markerList.indices) {
                        val marker = markerList.get(index)
                        if (marker != null) {
                            val intCor: Int? = markerList.get(index)?.intCor
                            val markerColor = AppUtils.markerColorOf(currentColor, getActivity())
                            // selButton marks the colour the verse already has. In the colour
                            // adapter, tapping a colour with selButton set clears the highlight
                            // instead of applying it again.
                            marker.selButton = intCor != null && intCor == markerColor
                        }
                    }

                    mainView.findViewById<RecyclerView>(ViewIds.verseList).getAdapter()
                        ?.notifyDataSetChanged()

                    // "cinza" is the selection colour. It replaces cores only in memory; the saved
                    // cores_ key is untouched, and deselecting or refreshVerseViews loads it back.
                    verses!!.get(pos).cores = "cinza"
                    verses!!.get(pos).getBookmarkBack =
                        AppUtils.markerColorOf(verses!!.get(pos).cores, mContext)

                    verses!!.get(pos).getTextColor =
                        AppUtils.textColorOf(verses!!.get(pos).cores, mContext, mode)
                }
            }
            adapter!!.notifyDataSetChanged()
            // blink ends at 1 if any row is still selected. With none left, resetMainView hides
            // the colour strip and brings back the floating buttons.
            var blink = 0
            if (verseCount > 0) {
                for (index in 0 until verseCount) {
                    if (verseOrder[index] == 1) {
                        blink = 1
                    }
                }
            }
            if (blink == 0) {
                resetMainView()
            }
            Log.d("Pergunta", "Cheguei no final")
        } catch (throwable: java.lang.Exception) {
            Log.d("Pergunta", "Error pos = " + throwable.getLocalizedMessage())
        }
    }





    private var interstitialShown = false
    /**
     * Guards initOnce. The ad container's global layout listener fires on every layout pass, but
     * the banner and interstitial are loaded only on the first.
     */
    private var adsInitialized = false



    /**
     * Read from "compra_apostolica". It is passed to the AppUtils checks that decide whether
     * apostolica notes and buttons are unlocked for this book.
     */
    private var apostolicaPurchased: Boolean? = null
    /**
     * Verse start times in seconds, split on commas from the audio file's album tag, or ["naotem"]
     * when there is none. It is assigned in bindChapter, and the seek handlers read it.
     */
    private lateinit var timeVerses: Array<String>

    private lateinit var notesScroll: ScrollView
    /**
     * Display label for the version, taken from the third ';' field of the matching pref_lang_new
     * entry. While null, the menu and audio title use labels derived from versionId.
     */
    private var extraText: String? = null


    /**
     * Called in onCreateView after verses is created and before BackgroundTask fills it. The
     * adapter gets the single listener from createItemListener.
     */
    private fun setupVerseAdapter() {
        adapter = BibleCardAdapter(verses, activity).apply {
            setListener(createItemListener())
        }
        mainView.findViewById<RecyclerView>(ViewIds.verseList).adapter = adapter
    }

    /**
     * Leaves selection mode. It hides the colour strip and, for apostolica, the notes panel, shows
     * the chapter FABs and the video FAB if a video exists, then restores the rows through
     * refreshVerseViews.
     */
    private fun resetMainView() {
        hscrollcores.visibility = View.GONE
        if ((versionId as java.lang.String).contentEquals("apostolica")) {
            notesScroll.visibility = View.GONE
        }
        if (fabvol.visibility == View.GONE) {
            fabvol.show()
            fabvol.isClickable = true
        }
        if (fabava.visibility == View.GONE) {
            fabava.show()
            fabava.isClickable = true
        }
        setPlayFabVisible(true)
        refreshVerseViews()
    }

    /**
     * Returns the adapter position of the first visible row, or 0 when the lookup fails. It is
     * RecyclerView.NO_POSITION (-1) when nothing is visible, which onPause turns into verse 1.
     */
    private fun getSpanCount(): Int {
        return try {
            val manager = mainView.findViewById<RecyclerView>(ViewIds.verseList).layoutManager as GridLayoutManager
            manager.findFirstVisibleItemPosition()
        } catch (e: Exception) {
            0
        }
    }

    /**
     * The adaptive banner width in dp is the container width divided by the density. Example: a
     * 1080 px container at density 2.625 gives 411 dp. Before layout the container width is 0, so
     * the screen width in pixels is used instead.
     */
    private fun createAdSize(): AdSize {
        val display = activity?.windowManager?.defaultDisplay
        val metrics = DisplayMetrics().also { display?.getMetrics(it) }
        val density = metrics.density
        val viewWidth = mainView.findViewById<FrameLayout>(ViewIds.adContainer).width.toFloat()
        val adWidthPx = if (viewWidth == 0f) metrics.widthPixels.toFloat() else viewWidth
        val adWidth = (adWidthPx / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    // Marks the verse whose start time is the first one after the playback position
    private fun highlightVerseAtTime(times: Array<String>, positionMs: Int) {
        // Positions are in milliseconds and the timing list in seconds, so 0.001 converts.
        // Example: 65400 ms is 65.4 s.
        val currentTimeSec = positionMs * 0.001
        try {
            for (index in 0..times.size - 1) {
                val timeSec = times[index].toDouble()
                // The first start time greater than the current time picks the row. Example: times
                // [0, 4.2, 9.8] at 5.0 s stop at index 2. Indexes of the timing list are used
                // directly as verse rows.
                if (currentTimeSec < timeSec) {
                    if (index < times.size) {
                        // The row is also flagged as selected, so refreshVerseViews later clears
                        // its audio bar along with the selection.
                        verseOrder[index] = 1
                        // Rows hidden with visibilidade 8 (empty ntlh/msgpt verses) are neither
                        // marked nor scrolled to; the method returns at the outer return.
                        if (verses!![index].visibilidade != 8) {
                            val count = verseCount
                            if (count > 0) {
                                for (i in 0 until count) {
                                    if (i == index) {
                                        // audiobar holds a View visibility value: 0 is
                                        // View.VISIBLE for the playing row and 4 is View.INVISIBLE
                                        // for the others. refreshVerseViews later sets View.GONE.
                                        verses!![i].audiobar = 0
                                    } else {
                                        verses!![i].audiobar = 4
                                    }
                                }
                            }
                            adapter!!.notifyDataSetChanged()
                            // The list scrolls only when the row is not already shown above the
                            // audio bar, so a 50 ms tick that stays on the same verse does not
                            // start a new scroll.
                            if (!isVerseVisible(index)) {
                                doAsync {
                                    uiThread {
                                        mainView.findViewById<RecyclerView>(ViewIds.verseList)
                                            .smoothScrollToPosition(index)
                                    }
                                }
                            }
                            return
                        }
                    }
                    return
                }
            }
        } catch (e: Exception) {
            // A time that does not parse, or an index past the verses list, ends the search here
            // with only a log.
            Log.v("audioscroll", e.localizedMessage)
        }
    }

    // True when the verse lies between the first visible item and the top of the audio bar
    private fun isVerseVisible(position: Int): Boolean {
        return try {
            val manager = (mainView.findViewById<RecyclerView>(ViewIds.verseList).layoutManager as androidx.recyclerview.widget.GridLayoutManager)
            val firstVisible = manager.findFirstVisibleItemPosition()
            val lastVisible = manager.findLastVisibleItemPosition()
            val firstView = manager.findViewByPosition(position)
            val lastView = manager.findViewByPosition(firstVisible)
            val topBar = mainView.findViewById<LinearLayout>(ViewIds.audioBar)
            // A row that is not laid out gets tops of -100 and -50. Its -100 is above a first
            // visible top of 0, so the check fails and the caller scrolls to it.
            val firstTop = firstView?.top ?: -100
            val firstBottom = firstView?.bottom ?: -50
            val lastTop = lastView?.top ?: 0
            val topBarTop = topBar.top
            // Visible means the row's top is not above the first visible row's top and its bottom
            // is not below the audio bar's top. Example: a row spanning 120..260 with the bar at
            // 900 and the first visible row at -30 passes.
            if (firstTop >= lastTop && firstBottom <= topBarTop) {
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Click adapters with the View signature, so they can be passed as listeners; the view
     * argument is not read.
     */
    private fun onFirstButtonClick(view: View?) {
        copyNotes()
    }

    private fun onSecondButtonClick(view: View?) {
        playChapterAudio(true)
    }

    private fun onThirdButtonClick(view: View?) {
        openVideo()
    }

    /**
     * Runs from the ad container's global layout listener, so the container has already been
     * measured when createAdSize reads its width.
     */
    private fun initOnce() {
        if (!adsInitialized) {
            adsInitialized = true
            loadAdBanner()
            loadInterstitialAd()
        }
    }

    /**
     * which is the row index in the share dialog built by shareVerse: 0 is the Facebook link
     * share, 1 text with a verse link to a single messaging app, 2 the image editor, and 3 the
     * system chooser. One analytics event is logged for every choice.
     */
    private fun onShareOptionSelected(
        livrodb: String?, capdb: String, verdb: String,
        sver: String, resource: String, svver: String, dialog: DialogInterface, which: Int
    ) {
        val bundle = Bundle()
        // item_id is book_chapter_verse, for example "01O_1_1", matching the keys used by the
        // other analytics events.
        bundle.putString("item_id", livrodb + "_" + capdb + "_" + verdb)
        bundle.putString("content_type", "versiculomain")
        bundle.putString("versionsid", versionId)
        if (which == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")
            bundle.putString("method", "Facebook")
            // ShareTask shows the link share only when the SDK reports that its dialog can show
            // link content; otherwise this choice does nothing beyond logging.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                Log.i("Facebook", "Entrei no log do Facebook 2")
                ShareTask().execute(sver)
            }
        }
        if (which == 1) {
            bundle.putString("method", "WhatsApp")
            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "$resource\n https://readerapp.example/app/$versionId/$livrodb/$capdb/$verdb"
            )
            sendIntent.setType("text/plain")
            // setPackage limits the intent to one app. When that app is missing, startActivity
            // throws and the catch makes the choice do nothing.
            sendIntent.setPackage("com.whatsapp")
            try {
                startActivity(sendIntent)
            } catch (e: Exception) {
            }
        }
        if (which == 2) {
            bundle.putString("method", "Image")
            val shareImageActivity = Intent(activity, ShareImageActivity::class.java).apply {
                putExtra("livrod", livrodb)
                putExtra("capd", capdb)
                putExtra("verd", verdb)
                putExtra("sver", svver)
            }
            startActivity(shareImageActivity)
        }
        if (which == 3) {
            bundle.putString("method", "Other")
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.setType("text/plain")
            shareIntent.putExtra(Intent.EXTRA_TEXT, sver)
            try {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
            } catch (e: Exception) {
            }
        }
        // The event is logged after the chosen intent has started. method stays absent when which
        // is outside 0..3.
        analytics!!.logEvent("share", bundle)
        refreshVerseViews()
    }

    /**
     * Called from the rating dialog's feedback callback in onCreateView with the text the user
     * entered.
     */
    private fun sendFeedbackEmail(text: String?) {
        val to = arrayOf("contact@readerapp.example")
        val email = Intent(Intent.ACTION_SEND).apply {
            data = Uri.parse("mailto:")
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, to)
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Android - Feedback")
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            startActivity(Intent.createChooser(email, getString(R.string.send_email)))
        } catch (e: ActivityNotFoundException) {
            // When no app can send the message, a snackbar explains it instead.
            Snackbar.make(
                mainView.findViewById<CoordinatorLayout>(ViewIds.coordinator),
                getString(R.string.send_email_fail), 0
            ).show()
        }
    }

    private fun onShareDialogDismiss(dialog: DialogInterface) {
        refreshVerseViews()
    }

    private fun onRestoreClick(view: View) {
        resetMainView()
    }

    private fun onDialogDismiss(dialog: DialogInterface) {
        refreshVerseViews()
    }

    private fun onShareNoteClick(view: View) {
        shareExplanation()
    }

    private fun onShowNotesClick(view: View) {
        toggleNotes()
    }

    private fun bindChapter(score: String?) {
        try {
            // Title format is "book chapter - label". Example: books entry "Livro", chapter 3 and
            // label "ACF" give "Livro 3 - ACF". The label is extraText or
            // AppUtils.convertSQL(versionId).
            val customText = extraText?.toString() ?: AppUtils.convertSQL(versionId)
            val customView = mainView.findViewById<TextView>(ViewIds.audioTitle)
            val title = String.format(
                "%s %d - %s",
                *arrayOf<Any>(
                    books[AppUtils.bookIndex(bookCode)],
                    chapter,
                    customText
                )
            )
            customView.text = title
            Log.v("Jordan", "Entrei aqui no showCustom")
            expandAudioPanel()
            mainView.findViewById<ImageButton>(ViewIds.audioRestoreButton)
                .setOnClickListener { view -> collapseAudioPanel() }
            mainView.findViewById<ImageButton>(ViewIds.audioStopButton)
                .setOnClickListener { view -> onStopAudioClick(view) }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
            return
        }
        // Duration and seek bar come from the service. If it is not bound, the lateinit access
        // throws and this block is skipped, leaving the seek bar without a touch listener.
        try {
            (view?.findViewById<View>(ViewIds.audioSeekBar) as SeekBar).max = audioService.getDuration()
            (view?.findViewById<View>(ViewIds.audioDurationText) as TextView).text = audioService.getDurationText()
            (view?.findViewById<View>(
                ViewIds.audioSeekBar
            ) as SeekBar).setOnTouchListener { view, event -> onVerseTouch(view, event) }
        } catch (e: Exception) {
        }
        try {
            // "0,4.2,9.8," splits into [0, 4.2, 9.8]; dropLastWhile removes the trailing empty
            // piece. A null score gives ["naotem"], which the seek and highlight code treat as
            // having no timings.
            timeVerses = score?.split(",".toRegex())
                ?.dropLastWhile { it.length == 0 }?.toTypedArray()
                ?: arrayOf("naotem")
            // Starts the 50 ms tick loop; an IllegalStateException from the player here leaves the
            // panel without updates.
            try {
                scheduleMediaCheck(timeVerses)
            } catch (e: IllegalStateException) {
            }
            // The pause icon is set because playback has already started by the time playWhenReady
            // calls this.
            mainView.findViewById<ImageButton>(ViewIds.playPauseButton)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            mainView.findViewById<ImageButton>(ViewIds.playPauseButton)
                .setOnClickListener { view -> onPlayTimeVersesClick(this, view) }
            mainView.findViewById<ImageButton>(ViewIds.playPauseButtonMini)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            mainView.findViewById<ImageButton>(ViewIds.playPauseButtonMini)
                .setOnClickListener { view -> onPlayTimeVersesClick(this, view) }
            // This button's handler seeks to the next verse start, the same as secondActionButton.
            mainView.findViewById<ImageButton>(ViewIds.shareVersesButton)
                .setOnClickListener { view -> onShareTimeVersesClick(this, view) }
            mainView.findViewById<ImageButton>(ViewIds.firstActionButton)
                .setOnClickListener { view -> onSeekBackwardClick(view) }
            mainView.findViewById<ImageButton>(ViewIds.secondActionButton)
                .setOnClickListener { view -> onSeekForwardClick(view) }
            // thirdActionButton moves to the next chapter through goToNextChapter, without
            // stopping the player first.
            mainView.findViewById<ImageButton>(ViewIds.thirdActionButton)
                .setOnClickListener { view -> onNextChapterClick(view) }
            // playbackSpeed must be set. If it is null, the NPE is caught below and the speed button
            // keeps no click listener.
            mainView.findViewById<Button>(ViewIds.speedButton)
                .text = formatSpeed(playbackSpeed!!)
            mainView.findViewById<Button>(ViewIds.speedButton)
                .setOnClickListener { view -> changeSpeed(this, view) }
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }
    }


    /**
     * Read from "compra_niv". false blocks NIV audio outside the two free books in
     * playChapterAudio.
     */
    private var purchaseNiv: Boolean? = null


    /**
     * 0 once a chapter has loaded. It is set to 1 when the fragment is about to navigate to
     * another chapter, so onPause does not overwrite the "ver" just set to 1 with this chapter's
     * scroll position.
     */
    private var countHolder: Int? = null
    /**
     * 0-based index of bookCode from AppUtils.getBookIndex. 65 is treated as the last book by the
     * chapter-advance code, and 0 as the first by saveCurrentPosition.
     */
    private var bookIndex: Int? = null

    /**
     * Set in openNotes to the first word of the last selected verse's text. It becomes the verse
     * part of the notes key and the "verd" extra.
     */
    private lateinit var tokens1anot: String


    /**
     * Shows the full audio panel and hides the mini controls and FABs; collapseAudioPanel does the
     * reverse. Failures, such as views missing from the layout, are ignored.
     */
    private fun expandAudioPanel() {
        try {

            Log.v("Tomas", "audioBIGAnimation")

            mainView.findViewById<LinearLayout>(R.id.audio_container_toggle).visibility = android.view.View.VISIBLE
            mainView.findViewById<LinearLayout>(R.id.verse_constraint_play).visibility = android.view.View.VISIBLE
            mainView.findViewById<TextView>(R.id.verseTextSpace).visibility = android.view.View.VISIBLE
            mainView.findViewById<android.widget.Button>(R.id.btnPlayPause).visibility = android.view.View.VISIBLE
            mainView.findViewById<TextView>(R.id.share_list).visibility = android.view.View.VISIBLE
            mainView.findViewById<android.widget.ImageButton>(R.id.play_btn_bottom).visibility = android.view.View.GONE
            mainView.findViewById<android.widget.ImageButton>(R.id.share_btn_bottom).visibility = android.view.View.GONE
            mainView.findViewById<android.widget.ImageButton>(R.id.play_btn).visibility = android.view.View.GONE
            // 0 is View.VISIBLE, so only FABs that are currently showing are hidden.
            if (fabava.getVisibility() == 0) {
                fabava.hide()
            }
            if (fabvol.getVisibility() == 0) {
                fabvol.hide()
            }
            setPlayFabVisible(false)
        } catch (e: Exception) {

        }
    }

    private fun onAudioClick(view: View) {
        playChapterAudio(true)
    }

    /**
     * Switches to the compact bar: the large controls are removed and the bottom expand, play and
     * share buttons are shown.
     */
    private fun onHideAudioBarClick(view: View) {
        mainView.findViewById<LinearLayout>(R.id.verse_constraint_play).visibility = android.view.View.GONE
        mainView.findViewById<TextView>(R.id.verseTextSpace).visibility = android.view.View.GONE
        mainView.findViewById<Button>(R.id.btnPlayPause).visibility = android.view.View.GONE
        mainView.findViewById<TextView>(R.id.share_list).visibility = android.view.View.GONE
        mainView.findViewById<ImageButton>(R.id.expand_btn_bottom).visibility = android.view.View.VISIBLE
        mainView.findViewById<ImageButton>(R.id.play_btn_bottom).visibility = android.view.View.VISIBLE
        mainView.findViewById<ImageButton>(R.id.share_btn_bottom).visibility = android.view.View.VISIBLE
        mainView.findViewById<ImageButton>(R.id.play_btn).visibility = android.view.View.VISIBLE
    }

    /**
     * Hides the toggle area and shows the compact play row. 8 is View.GONE, the state
     * FloatingActionButton.hide() leaves behind, so the FABs hidden by expandAudioPanel are shown
     * again.
     */
    private fun collapseAudioPanel() {
        Log.v("Tomas", "audioCLOSEAnimation")
        Log.v("Tomas", mainView.findViewById<LinearLayout>(R.id.audio_container_toggle).visibility.toString())
        mainView.findViewById<LinearLayout>(R.id.audio_container_toggle).visibility =
            android.view.View.GONE
        Log.v("Tomas", "audioCLOSEAnimation GONE")
        Log.v("Tomas", mainView.findViewById<LinearLayout>(R.id.audio_container_toggle).visibility.toString())
        mainView.findViewById<LinearLayout>(R.id.verse_constraint_play).visibility =
            android.view.View.VISIBLE
        mainView.findViewById<TextView>(R.id.verseTextSpace).visibility =
            android.view.View.VISIBLE
        mainView.findViewById<Button>(R.id.btnPlayPause).visibility =
            android.view.View.VISIBLE


        mainView.findViewById<TextView>(R.id.share_list).visibility = android.view.View.VISIBLE


        mainView.findViewById<android.widget.ImageButton>(R.id.play_btn_bottom).visibility =
            android.view.View.GONE
        mainView.findViewById<ImageButton>(R.id.share_btn_bottom).visibility =
            android.view.View.GONE

        mainView.findViewById<ImageButton>(R.id.play_btn).visibility =
            android.view.View.GONE
        if (fabava.getVisibility() == 8) {
            fabava.show()
        }
        if (fabvol.getVisibility() == 8) {
            fabvol.show()
        }
        setPlayFabVisible(true)
    }

    private fun onShareClick(view: View) {
        shareVerses()
    }

    /**
     * Stops the service player first; the panel and rows are then reset, ignoring view errors.
     */
    private fun onStopAudioClick(view: View) {
        audioService.stopPlayer()
        try {
            collapseAudioPanel()
            refreshVerseViews()
        } catch (e: Exception) {
        }
    }

    /**
     * Same chapter step as goToNextChapter. It first resets and stops the player, and runs only
     * while attached and while isScreenOn holds. Nothing is saved and no navigation happens when
     * lastId is null.
     */
    private fun advanceChapterAfterAudio() {
        // Called from scheduleMediaCheck when playback has reached, or is within 0.6 s of, the
        // end.
        if (activity != null) {
            Log.v("Media", "Entrei final 2")
            audioService.resetPlayer()
            audioService.stopPlayer()
            refreshVerseViews()
            // With every display off, playback stops but the chapter does not advance, so the next
            // chapter does not start playing in the dark.
            if (isScreenOn(this.requireContext())) {
                countHolder = Integer.valueOf(1)
                prefsEditor!!.putInt("ver", 1)
                if (lastId != null) {
                    // On a book's last chapter, go to chapter 1 of the next book. For bookIndex 65
                    // the code wraps to book "01O" instead of using bookIndex + 1. Example:
                    // lastId 5 and chapter 5 gives the next book, cap 1. Chapter 4 gives the same
                    // book, cap 5.
                    if (chapter == lastId) {
                        if (bookIndex != 65) {
                            prefsEditor!!.putString("livro", AppUtils.bookCodeFor(bookIndex!! + 1))
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.commit()
                        } else {
                            prefsEditor!!.putInt("cap", 1)
                            prefsEditor!!.putString("livro", "01O")
                            prefsEditor!!.commit()
                        }
                    } else {
                        prefsEditor!!.putInt("cap", chapter + 1)
                        prefsEditor!!.putString("livro", bookCode)
                        prefsEditor!!.commit()
                    }
                    backupManager!!.dataChanged()
                    Log.v("Media", "Entrei final 3")
                    val bundle = Bundle()
                    // The same flag is put on this fragment's arguments and in the bundle handed
                    // to navigate. The new reader's onPostExecute finds audiodownload=true and
                    // calls playChapterAudio(false), so audio continues into the next chapter.
                    bundle.putBoolean("audiodownload", true)
                    arguments = bundle
                    val bundle2 = Bundle()
                    bundle2.putBoolean("audiodownload", true)
                    NavHostFragment.findNavController(this)
                        .navigate(R.id.action_biblia_menu_to_biblia_menu_avancar, bundle2)
                }
            }
        }
    }

    private fun onCopyClick(view: View) {
        copyVerses()
    }

    /**
     * The seek uses the bar's progress as it was before this touch is applied. Returning false
     * lets the SeekBar still handle the touch itself.
     */
    private fun onVerseTouch(view: View, event: MotionEvent): Boolean {
        seekAudio(view)
        return false
    }

    /**
     * Writes the following chapter to prefs and navigates to a new reader. It depends on lastId,
     * set by BackgroundTask; before that, it only puts ver 1 on the editor and sets countHolder.
     */
    private fun goToNextChapter() {
        countHolder = Integer.valueOf(1)
        prefsEditor!!.putInt("ver", 1)
        if (lastId != null) {
            if (chapter == lastId) {
                // Moving past the last book starts again at the first one; every other last
                // chapter goes to chapter 1 of bookIndex + 1.
                if (bookIndex != 65) {
                    prefsEditor!!.putString("livro", AppUtils.bookCodeFor(bookIndex!! + 1))
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.commit()
                } else {
                    prefsEditor!!.putInt("cap", 1)
                    prefsEditor!!.putString("livro", "01O")
                    prefsEditor!!.commit()
                }
            } else {
                prefsEditor!!.putInt("cap", chapter + 1)
                prefsEditor!!.putString("livro", bookCode)
                prefsEditor!!.commit()
            }
            // Asks the Android backup service to schedule a backup of the changed prefs.
            backupManager!!.dataChanged()
            try {
                // The action replaces this destination with a new reader. If navigate throws, the
                // prefs have already been committed, so the next reader opened shows the new
                // chapter.
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_biblia_menu_to_biblia_menu_avancar)
            } catch (e: Exception) {

            }
        }
    }

    private fun onNotesClick(view: View) {
        openNotes()
    }

    private fun onSeekForwardClick(view: View) {
        seekForwardVerse(timeVerses)
    }

    /**
     * Builds the extras for the notes screen from the selection. text4 is the verse range
     * "first-last", so rows 2..4 selected give "3-5". text5 is the plain text of the last selected
     * verse, and tokens1anot is that text's first word.
     */
    private fun openNotes() {
        tokens1anot = ""
        var knockKnockJoke = ""
        var text4 = ""
        var text5 = ""
        if (verseCount > 0) {
            var selectedCount = 0
            var i3 = 0


            // The do-while is entered only when verseCount > 0, because its body runs once before
            // the bound is checked.
            do {
                val i4 = i3 + 1
                if (verseOrder[i3] == 1) {
                    if (selectedCount == 0) {
                        knockKnockJoke = (i3 + 1).toString() + ""
                        text4 = (i3 + 1).toString() + ""
                        selectedCount++
                    } else {
                        text4 = knockKnockJoke + "-" + (i3 + 1)
                    }
                    // noti holds HTML with the bold verse number first, so the plain text begins
                    // with that number.
                    val spanned: Spanned = Html.fromHtml(verses!![i3].noti)
                    text5 = spanned.trim().toString()

                    val kalimat: List<String> = Regex(" ").split(text5, 0)

                    val current: Collection<String> = kalimat.dropLastWhile { it.isEmpty() }
                    tokens1anot = current.toTypedArray()[0]

                    try {
                        val bundle = Bundle()
                        bundle.putString("item_id", "${bookCode}_${chapter}_${tokens1anot}")
                        bundle.putString("versionsid", versionId)
                        analytics!!.logEvent("notes", bundle)
                    } catch (e: Exception) {
                    }

                }
                i3 = i4
            } while (i4 < verseCount)
        }

        // The saved note is read under "anotacoes_" + AppUtils.notesBookKey(bookCode) + chapter +
        // tokens1anot. With no verse selected, tokens1anot stays empty and the key has no verse
        // part.
        val noteText: String?

        noteText = prefs!!.getString("anotacoes_" + AppUtils.notesBookKey(bookCode) + "_" + chapter + "_" + tokens1anot, "")


        Log.v("Tomas", tokens1anot)
        // The selection is cleared before the notes screen opens, so returning shows the chapter
        // in reading mode.
        resetMainView()
        refreshVerseViews()
        val intent = Intent(this.activity, AnotacoesNew::class.java)
        intent.putExtra("livrod", bookCode)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", tokens1anot)

        intent.putExtra("shareText", text5)
        intent.putExtra("shareText1", text4)
        intent.putExtra("shareText3", noteText)
        startActivity(intent)
    }

    private fun onMarkClick(view: View) {
        bookmarkSelectedVerses()
    }

    private fun onSeekForwardBottomClick(view: View) {
        seekForwardVerse(timeVerses)
    }

    /**
     * readVerses is true for user taps and toggles the panel when audio is already playing. false
     * comes from the auto-advance path in onPostExecute and goes straight to starting this
     * chapter's audio.
     */
    private fun playChapterAudio(readVerses: Boolean) {
        try {
            // If the service has not connected yet, reading audioService throws and the catch lets
            // execution fall through to starting playback.
            if (readVerses && audioService != null && audioService.isPlaying()) {
                if (mainView.findViewById<LinearLayout>(R.id.audio_container_toggle).visibility == android.view.View.VISIBLE) {
                    collapseAudioPanel()
                } else {
                    Log.v("Tomas", "Entrei aqui no true")
                    expandAudioPanel()
                }
                return
            }
        } catch (e: Exception) {
            System.out.print("Tomas " + e.localizedMessage)
        }

        try {
            val bundle = Bundle()
            bundle.putString("item_id", "${bookCode}_${chapter}")
            bundle.putString("versionsid", versionId)
            analytics!!.logEvent("audioverse", bundle)
        } catch (e: Exception) {
        }

        // imageUri collects every verse's noti text, each preceded by a space, and is passed to
        // playAudio as its second argument.
        var imageUri = ""
        if (readVerses) {
            try {
                val i3 = verseCount
                var i = 0
                if (i3 > 0) {
                    do {
                        val i4 = i + 1
                        imageUri = "$imageUri ${verses!![i].noti}"
                        i = i4
                    } while (i4 < i3)
                }
            } catch (e: Exception) {
            }
        }
        // 0 is PackageManager.PERMISSION_GRANTED. The request is made only on API 23 to 32, where
        // runtime storage permissions exist; older devices go on to playback, and so do API 33+,
        // where the app's own files need no permission and this one is always refused.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                "android.permission.READ_EXTERNAL_STORAGE"
            ) != 0 && Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33
        ) {
            askStoragePermission()
        } else {
            Log.i(
                TAG,
                "STORAGE permission has already been granted. Displaying Storage preview."
            )
            Log.i(TAG, "$versionId $bookCode $purchaseNiv")

            // For "niv", outside books "01O" and "40N" and with purchaseNiv false, the purchase
            // dialog is shown and nothing plays.
            if (versionId!!.contentEquals("niv") && !bookCode!!.contentEquals("01O") && !bookCode!!.contentEquals("40N") && purchaseNiv == false) {
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.nivbuydialogtext))
                    .setTitle(getString(R.string.nivbuydialogtitle))
                    .setCancelable(true)
                    .setPositiveButton(
                        getString(R.string.nivbuydialogviewprice),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                if ("ko" == "huaapp") {
                                    startActivity(Intent(activity, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp")))
                                } else {
                                    startActivity(Intent(activity, NivLiveBuyActivity::class.java))
                                }
                            }
                        }).setNegativeButton(
                        getString(R.string.cancel),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            }
                        }).show()

                // After the purchase dialog the selection is cleared and the method returns
                // without starting any audio.
                resetMainView()
                refreshVerseViews()
                return

            } else {

                Log.i(TAG, "Audio comprado")

                // Downloaded chapters live at <external
                // files>/<package>/<version>/mp3/<book>_<chapter>.mp3. AudioDownloadTask writes to
                // the same path.
                val sdCard1: File? = requireContext().getExternalFilesDir(
                    null
                )
                val audioFile = File(
                    sdCard1,
                    "/" + requireContext().getPackageName() + "/" + versionId + "/mp3/" + bookCode + "_" + chapter + ".mp3"
                )

                // A file already on disk plays at once. Otherwise playAudio downloads it first,
                // when a network is reported.
                if (audioFile.exists()) {
                    showAudioTip()
                    playDownloadedAudio()
                } else {
                    playAudio(versionId!!, imageUri)
                }
            }
        }
        // Reached after the permission request and after starting playback, so both paths leave
        // selection mode.
        resetMainView()
        refreshVerseViews()
    }

    private fun onNextChapterClick(view: View) {
        goToNextChapter()
    }

    private fun onSeekBackwardClick(view: View) {
        seekBackVerse(timeVerses)
    }


    private lateinit var backupManager: BackupManager
    private lateinit var verses: MutableList<VerseModel>

    /**
     * Saves each selected verse under bookmark_<bookIndex>_<chapter>_<verse> with the text "Book
     * chapter: verse text", then offers undo through a snackbar.
     */
    private fun bookmarkSelectedVerses() {
        // raditeste records which rows were saved in this call, so the undo action removes just
        // those entries.
        val raditeste = IntArray(verseOrder.size)

        // A do-while runs its body at least once, so zero verses must be caught here. The loop
        // assumes verseOrder and verses each hold at least verseCount entries.
        if (verseCount > 0) {
            var i = 0
            do {
                raditeste[i] = 0

                if (verseOrder[i] == 1) {
                    val notif = Html.fromHtml(verses[i].noti).toString()
                    // The verse number is the first word of the plain text, cut at '-'. Example: a
                    // merged row starting "4-5" is keyed as 4.
                    var notiverse = notif.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    notiverse = notiverse[0].trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                    val textSave = books[AppUtils.bookIndex(this.bookCode)] +
                            " " + chapter + ": " + notif

                    // Bookmarking the same verse again overwrites the earlier entry. undoBookmarks
                    // rebuilds this key from the same bookCode and chapter, so undo finds
                    // the entry written here.
                    prefsEditor.putString("bookmark_" +
                            AppUtils.bookIndex(this.bookCode) + "_" + chapter + "_" + notiverse[0], textSave)
                    // Each selected verse is committed and reported to backup on its own.
                    prefsEditor.commit()
                    backupManager.dataChanged()
                    raditeste[i] = 1
                    try {
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.bookCode + "_" + chapter + "_" + notiverse[0])
                        bundle.putString("versionsid", this.versionId)
                        analytics.logEvent("bookmark", bundle)
                    } catch (e: Exception) {
                    }

                }
            } while (++i < verseCount)

        }
        val parent = mainView.findViewById<View>(ViewIds.coordinatorLayout) as CoordinatorLayout
        Snackbar.make(parent, getString(com.pelnevio.bibleoffline_ko.R.string.bookmarkm), Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.WHITE)
                .setAction(getString(com.pelnevio.bibleoffline_ko.R.string.undo)) { fo -> undoBookmarks(raditeste, fo) }
                .show()

        resetMainView()
        refreshVerseViews()
    }

    /**
     * Runs when the snackbar action is tapped and rebuilds each key from the verses, bookCode and
     * chapter current at that moment. It loops to verseCount, and raditeste has verseOrder's size,
     * which BackgroundTask makes equal to the cursor count.
     */
    private fun undoBookmarks(raditeste: IntArray, view: View) {
        val count = verseCount
        if (count > 0) {
            var i = 0
            do {
                if (raditeste[i] == 1) {
                    val notif = Html.fromHtml(verses[i].noti).toString()
                    var notiverse = notif.trim().split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    notiverse = notiverse[0].trim().split("-".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                    prefsEditor.remove("bookmark_" +
                            AppUtils.bookIndex(bookCode) + "_" + chapter + "_" + notiverse[0])
                    prefsEditor.commit()
                    backupManager.dataChanged()
                    raditeste[i] = 0
                }

                i++
            } while (i < count)

        }

    }

    private fun subscribeToTopics() {

        // Each push switch defaults to 1 (enabled). A disabled switch leaves that topic's existing
        // subscription as it is, because its block is skipped entirely.
        val pushDay = prefs.getInt("pushday", 1)
        val pushDayF = prefs.getInt("pushdayF", 1)
        val pushPlanoF = prefs.getInt("pushplanoF", 1)
        val pushDataF = prefs.getInt("pushdataF", 1)
        val pushDomingoF = prefs.getInt("pushdomingoF", 1)
        val pushNewsF = prefs.getInt("pushnewsF", 1)

        val apostolicaPurchased = prefs.getBoolean("compra_apostolica", false)

        var s: String
        if (apostolicaPurchased) {
            FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica")
        }

        try {
            // Any device language containing "pt" maps to pt; every other language maps to en.
            s = if (Locale.getDefault().language != null) {
                val language = Locale.getDefault().language
                if (language.contains("pt")) {
                    "pt"
                } else {
                    "en" // Default to English for other languages
                }
            } else {
                "pt" // Default to Portuguese
            }
        } catch (e: Exception) {
            s = "pt" // Default to Portuguese
        }


        // In each enabled block, the topic for language s is subscribed and the other language's topic
        // unsubscribed. Which topic takes which call therefore follows the device language at the
        // time this runs.
        if (pushDomingoF == 1) {
            if (s.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo")
            }
        }

        if (pushDataF == 1) {
            if (s.contentEquals("pt")) {
                if ("ko" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                }
            } else {
                if ("ko" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdataApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdata")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata")
                }
            }
        }

        if (pushPlanoF == 1) {
            if (s.contentEquals("pt")) {
                FirebaseMessaging.getInstance().subscribeToTopic("PTplano")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENplano")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano")
            }
        }

        if (pushNewsF == 1) {
            if (s.contentEquals("pt")) {
                if ("ko" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                }
            } else {
                if ("ko" == "apostolica") {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnewsApo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews")
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnews")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews")
                }
            }
        }

        // pushday and pushdayF each reschedule the daily verse, so with both enabled it is reset
        // and scheduled twice with the same hour.
        if ((pushDay == 1)) {
            AppUtils.resetVerseDay()

            // The hour comes from the default prefs key NEW_verseday_times, "14" if unset. A
            // non-numeric value makes parseInt throw out of this method.
            val indexS = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("NEW_verseday_times", "14")
            val getHour = Integer.parseInt(indexS!!)
            AppUtils.scheduleDailyVerse(AppUtils.verseDayHour(getHour))
        }

        if ((pushDayF == 1)) {
            AppUtils.resetVerseDay()
            val indexS = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("NEW_verseday_times", "14")
            val getHour = Integer.parseInt(indexS!!)
            AppUtils.scheduleDailyVerse(AppUtils.verseDayHour(getHour))
        }

        // The global topic is subscribed on every call, whatever the switches say.
        FirebaseMessaging.getInstance().subscribeToTopic("global")

    }

    /**
     * The "Options" SharedPreferences read by all of this code. prefsEditor is one editor reused
     * for every write, so any commit or apply also writes whatever other code put on it earlier,
     * such as the ver set before a chapter change.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    private var lastScrollY = 0
    private lateinit var analytics: FirebaseAnalytics

    private var standardMode: Boolean? = null

    /**
     * Called as setVerseColor(bg, vpos). The colour is stored under cores_<bookIndex>_<chapter>_<versiculo>.
     * "transparent" removes that key instead of storing it, so an unhighlighted verse leaves no
     * entry.
     */
    private fun setVerseColor(bg: String, vpos: Int) {
        if (bg == "transparent") {
            verses[vpos].cores = "transparent"
            verses[vpos].getBookmarkBack = AppUtils.bookmarkBackground(
                    verses[vpos].cores, mContext)
            verses[vpos].getTextColor = AppUtils.textColor(
                    verses[vpos].cores, this.mContext, mode)
            prefsEditor.remove("cores_" + AppUtils.bookIndex(this.bookCode) + "_" + chapter + "_" + verses[vpos].versiculo)
            prefsEditor.commit()

        } else {
            verses[vpos].cores = bg
            verses[vpos].getBookmarkBack = AppUtils.bookmarkBackground(
                    verses[vpos].cores, mContext)
            verses[vpos].getTextColor = AppUtils.textColor(
                    verses[vpos].cores, this.mContext, mode)
            // Unlike the clear path, setting a colour also logs an analytics event. Neither path
            // notifies backup; the colour adapter calls dataChanged once after its loop.
            prefsEditor.putString("cores_" + AppUtils.bookIndex(this.bookCode) + "_" + chapter + "_" + verses[vpos].versiculo, bg)
            prefsEditor.commit()


            try {
                val bundle2 = Bundle()
                bundle2.putString("color", bg)
                bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, (this.bookCode + "_" + chapter + "_" + verses[vpos].versiculo))
                bundle2.putString("versionsid", this.versionId)
                analytics.logEvent("highlightverse", bundle2)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Back key: pops the fragment stack and restores the previous reading position
     */
    private fun onBackKey(bibleNew: MainNewFragment, view: View, i: Int, keyEvent: KeyEvent): Boolean {
        // Only the key-up of Back is handled, and the method returns false on every path, so the
        // host still performs its own back navigation after the prefs change.
        if (keyEvent.action == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
            try {

                // tfragment_size counts the reader entries pushed by onCreateView; each Back pops
                // one.
                val tfragment = bibleNew.prefs.getInt("tfragment_size", 0)
                if (tfragment > 0) {
                    bibleNew.prefsEditor.putInt("tfragment_size", tfragment - 1)
                    bibleNew.prefsEditor.commit()

                    val tfragmentTag = bibleNew.prefs.getString("tfragment_" + (tfragment - 1), "Zero")

                    if (tfragmentTag!!.contains("MainNewFragment")) {
                        // onCreateView appended this reader's own backstackkey entry, so the
                        // previous position is two below the size. Example: size 5 means entries
                        // 0..4, entry 4 is this screen, and entry 3 is restored. Size 1 clamps to
                        // 0.
                        var intnota = bibleNew.prefs.getInt("backstackkey_size", 0) - 2
                        if (intnota <= -1) {
                            intnota = 0
                        }

                        val getCapVersE = bibleNew.prefs.getString("backstackkey_" +
                                intnota, "falhou")
                        // Entries are "book;chapter;verse": "01O;3;7" restores ver 7, cap 3 and
                        // livro 01O. A missing key returns "falhou", and then no restore happens.
                        if (!getCapVersE!!.contains("falhou") || intnota < 0) {
                            val separated = getCapVersE.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            bibleNew.prefsEditor.putInt("ver", Integer.parseInt(separated[2]))
                            bibleNew.prefsEditor.putInt("cap", Integer.parseInt(separated[1]))
                            bibleNew.prefsEditor.putString("livro", separated[0])
                            // The size becomes intnota, dropping this screen's entry and the
                            // restored one; the reader shown next appends its position again when
                            // its view is created.
                            bibleNew.prefsEditor.putInt("backstackkey_size", intnota)
                            bibleNew.prefsEditor.commit()

                        }
                    }
                }
            } catch (e: Exception) {
            }

        }
        return false
    }

    private fun onPlayTimeVersesClick(btimeverse: MainNewFragment, view: View) {
        btimeverse.togglePlayPause(btimeverse.timeVerses)
    }

    /**
     * Seeks to the next verse's start time in the timing list; it is the handler wired to the
     * share-icon button in bindChapter.
     */
    private fun onShareTimeVersesClick(btimeverse: MainNewFragment, view: View) {
        btimeverse.seekForwardVerse(btimeverse.timeVerses)
    }

    private fun onShareTimeVersesButtonClick(btimeverse: MainNewFragment, view: View) {
        btimeverse.seekForwardVerse(btimeverse.timeVerses)
    }

    /**
     * Requests read access to external storage, showing a rationale first when needed
     */
    private fun askStoragePermission() {
        Log.i(TAG, "STORAGE permission has NOT been granted. Requesting permission.")
        try {
            // The rationale snackbar appears after an earlier denial. Its action sends the
            // request; otherwise the request is sent directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i(TAG, "Displaying Storage permission rationale to provide additional context.")

                val parent = mainView.findViewById<View>(ViewIds.coordinatorLayout) as CoordinatorLayout
                val snack = Snackbar.make(parent, com.pelnevio.bibleoffline_ko.R.string.permission_storage_rationale,
                        Snackbar.LENGTH_INDEFINITE)
                snack.setActionTextColor(Color.WHITE)
                snack.setAction(com.pelnevio.bibleoffline_ko.R.string.changelog_ok_button) { view -> requestStoragePermission(this, view) }
                        .show()

            } else {
                // The answer arrives in onRequestPermissionsResult under
                // STORAGE_PERMISSION_REQUEST.
                requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
            }
        } catch (ignore: Exception) {
        }

    }



    /**
     * Video id for this chapter, from remote config. A length above 1 lets setPlayFabVisible show
     * the video FAB.
     */
    private var isVideo: String = ""
    /**
     * Created in onCreateView only when ads are enabled, so other code checks isInitialized before
     * using it.
     */
    private lateinit var adView: AdView

    /**
     * Called from initOnce after layout. When ads are disabled adView was never created, and the
     * resulting exception is ignored.
     */
    private fun loadAdBanner() {
        try {
            val adContainer = mainView.findViewById<FrameLayout>(ViewIds.adContainer)
            adContainer.visibility = View.VISIBLE

            adView.adUnitId = getString(R.string.banner_principal)
            adView.setAdSize(createAdSize())

            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Clears every selection. Each selected row gets its NIV footnote text back, its saved colour
     * reloaded and its audio bar removed. Then the colour strip is hidden and, unless the player
     * layout is showing, the FABs come back.
     */
    private fun refreshVerseViews() {
        try {
            val count = verseCount
            var idx = 0

            if (count > 0) {
                while (true) {
                    val verseNumber = idx + 1

                    // Only selected rows are touched. Rows highlighted by audio are selected too,
                    // because highlightVerseAtTime sets verseOrder to 1.
                    if (verseOrder[idx] == 1) {
                        // set note text from selected text array when note id is present
                        if (versionId!!.contentEquals("niv")) {
                            val noteIndex = notificationCodes[idx]!!
                            if (noteIndex > 0) {
                                verses!![idx].noti = notificationTexts[idx]
                                verses!![idx].notiHTML = HtmlCompat.fromHtml(notificationTexts[idx].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                            }
                        }

                        currentColor = prefs!!.getString("cores_${AppUtils.bookIndex(bookCode)}_${chapter}_$verseNumber", "")
                        verses!![idx].cores = currentColor
                        verses!![idx].getBookmarkBack = AppUtils.bookmarkBack(verses!![idx].cores, mContext)
                        verses!![idx].getTextColor = AppUtils.textColor(verses!![idx].cores, mContext, mode)
                        // View.GONE removes the audio bar from the row entirely, unlike the 4
                        // (INVISIBLE) set at load time.
                        verses!![idx].audiobar = View.GONE
                        verseOrder[idx] = 0
                    }

                    if (verseNumber >= count) break
                    idx++
                }
            }

            adapter!!.notifyDataSetChanged()
        } catch (_: Exception) {
        }

        try {
            if (hscrollcores.visibility == View.VISIBLE) {
                hscrollcores.visibility = View.GONE
                if (versionId!!.contentEquals("apostolica")) {
                    notesScroll.visibility = View.GONE
                }
            }

            if (hscrollcores.visibility == View.GONE) {
                if (mainView.findViewById<LinearLayout>(ViewIds.playerLayout).visibility == View.GONE) {
                    if (fabvol.visibility == View.GONE) {
                        fabvol.show()
                        fabvol.isClickable = true
                    }

                    if (fabava.visibility == View.GONE) {
                        fabava.show()
                        fabava.isClickable = true
                    }

                    setPlayFabVisible(true)
                }
            }

            requireActivity().invalidateOptionsMenu()
        } catch (_: Exception) {
        }
    }


    /**
     * Seeks only while the player is running; touches on the bar while paused change nothing in
     * the player.
     */
    private fun seekAudio(seekBar: View) {
        if (audioService.isPlaying()) {
            val bar = seekBar as SeekBar
            audioService.seekTo(bar.progress)
        }
    }

    /**
     * The video FAB is shown only when this chapter has a video id and visible is true; in every
     * other case it is hidden.
     */
    private fun setPlayFabVisible(visible: Boolean) {
        if (isVideo.length > 1) {
            if (visible) {
                mainView.findViewById<FloatingActionButton>(ViewIds.videoFab).show()
            } else {
                mainView.findViewById<FloatingActionButton>(ViewIds.videoFab).hide()
            }
        } else {
            mainView.findViewById<FloatingActionButton>(ViewIds.videoFab).hide()
        }
    }

    /**
     * Copies the selected verses as "Book chapter: text", followed by a link built from the
     * version, book, chapter and first selected verse number.
     */
    private fun copyVerses() {
        try {
            val clipboard = activity?.getSystemService("clipboard") as ClipboardManager
            // number of the first selected verse, used in the link
            var firstVerse = "1"
            var text = ""
            var firstIndex = 1
            val count = verseCount
            var idx = 0

            if (count > 0) {
                while (true) {
                    val verseNumber = idx + 1
                    if (verseOrder[idx] == 1) {
                        text = "$text ${Html.fromHtml(verses!![idx].noti).toString().trim()}"
                        if (firstIndex != 0) {
                            firstVerse = verseNumber.toString()
                            firstIndex = 0
                        }

                        if (versionId!!.contentEquals("niv")) {
                            val note = notificationCodes[idx]!!
                            if (note > 0) {
                                // For NIV verses with footnotes, the text inside braces is
                                // removed, then the empty braces, then doubled spaces. Example:
                                // "word {note} more" becomes "word {} more", then "word  more",
                                // then "word more". The whole text gathered so far is cleaned each
                                // time.
                                text = Regex("(?<=\\{).*?(?=\\})").replace(text, "")
                                text = Regex("\\{\\}").replace(text, "")
                                text = Regex("  ").replace(text, " ")
                            }
                        }

                        try {
                            val params = Bundle()
                            params.putString("item_id", bookCode + "_" + chapter + "_" + verseNumber)
                            params.putString("versionsid", versionId)
                            analytics!!.logEvent("copyverse", params)
                        } catch (_: Exception) {
                        }
                    }

                    if (verseNumber >= count) break
                    idx++
                }
            }

            getString(R.string.app_name)

            if (versionId!!.contentEquals("kja")) {
                // no-op in this path
            }

            if (versionId!!.contentEquals("apostolica")) {
                getString(R.string.apo_biblia_menu)
            }

            // The 💬 character is stripped before copying, and the link uses the first selected
            // verse number, or 1 when nothing was selected.
            val toCopy = books[AppUtils.bookIndex(bookCode)] + " " + chapter + ":" + text.replace("💬", "").trim() + "\n https://verses.example/app/" + versionId + "/" + bookCode + "/" + chapter + "/" + firstVerse
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.versiculo), toCopy))

            Snackbar.make(mainView.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()

            resetMainView()
            refreshVerseViews()
        } catch (_: Exception) {
        }
    }

    /**
     * If no app handles the play intent, the youtu.be web address is opened with a "book chapter"
     * title.
     */
    private fun openVideo() {
        val webIntent: Intent = YouTubeIntents.createPlayVideoIntent(activity, isVideo)
        try {
            startActivity(webIntent)
        } catch (_: ActivityNotFoundException) {
            AppUtils.openLink(activity, "https://youtu.be/$isVideo", books[AppUtils.bookIndex(bookCode)] + " " + chapter)
        }
    }

    /**
     * Copies the text shown in the notes panel with an "Explicação da passagem" prefix and the
     * apostolica label, then leaves selection mode.
     */
    private fun copyNotes() {
        try {
            val notes = notesText.text.toString()
            val clipboard = activity?.getSystemService("clipboard") as ClipboardManager
            val title = getString(R.string.apo_biblia_menu)
            val message = "Explicação da passagem " + books[AppUtils.bookIndex(bookCode)] + " " + chapter + ":" + notes.replace("💬", "") + " - " + title
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.apo_biblia_menu), message))
            Snackbar.make(mainView.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show()
            resetMainView()
            refreshVerseViews()
        } catch (_: Exception) {
        }
    }

    /**
     * Only for the ara version: a snackbar whose action opens the audio site through
     * openAudioSite.
     */
    private fun showAudioTip() {
        if (versionId!!.contentEquals("ara")) {
            try {
                Snackbar.make(mainView.findViewById<CoordinatorLayout>(ViewIds.coordinatorLayout), R.string.audio_biblia_falada, Snackbar.LENGTH_LONG)
                    .setActionTextColor(-1)
                    .setAction(R.string.conhecer, View.OnClickListener { v ->
                        openAudioSite(this, v)
                    }).show()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Gathers the selected verses into the share text and verseNums, such as "3;4;5", records the
     * first selected row in lastPosition, and hands everything to shareVerse.
     */
    private fun shareVerses(apostolica: Boolean = false) {
        // Reset to 0, so a call with nothing selected links verse 1.
        lastPosition = 0
        var idx = 0
        var text = ""
        var verseNums = ""
        var firstFound = false
        val count = verseCount

        if (count > 0) {
            while (true) {
                val verseNumber = idx + 1
                if (verseOrder[idx] == 1) {
                    text = "$text ${Html.fromHtml(verses!![idx].noti).toString().trim()}"
                    verseNums = if (verseNums == "") verseNumber.toString() else "$verseNums;$verseNumber"

                    if (versionId!!.contentEquals("niv")) {
                        val note = notificationCodes[idx]!!
                        if (note > 0) {
                            text = Regex("(?<=\\{).*?(?=\\})").replace(text, "")
                            text = Regex("\\{\\}").replace(text, "")
                            text = Regex("  ").replace(text, " ")
                        }
                    }

                    // Only the first selected verse sets lastPosition.
                    if (!firstFound) {
                        lastPosition = idx
                        firstFound = true
                    }
                }

                if (verseNumber >= count) break
                idx++
            }
        }

        // label is only used in subject; kja and apostolica replace the app name there.
        var label = getString(R.string.app_name)
        if (versionId!!.contentEquals("kja")) label = "Bíblia KJA Offline"
        if (versionId!!.contentEquals("apostolica")) label = getString(R.string.apo_biblia_menu)

        val share = books[AppUtils.bookIndex(bookCode)] + " " + chapter + ":" + text.replace("💬", "")
        val subject = books[AppUtils.bookIndex(bookCode)] + " " + chapter + ":" + text.replace("💬", "") + " - " + label

        resetMainView()
        requireActivity().invalidateOptionsMenu()
        // shareVerse receives chapter as its livro parameter and lastPosition as cap, and turns
        // them into the chapter string and the 1-based verse string.
        shareVerse(subject, bookCode, chapter, lastPosition!!, verseNums, share, apostolica)
    }

    /**
     * Downloads this chapter's mp3 from <baseUrl>/audio/<version>/16/<book>_<chapter>.mp3 when a
     * network is reported; offline it shows a dialog that can only be closed.
     */
    private fun playAudio(url: String, fallback: String) {
        if (isNetworkAvailable()) {
            audioBaseUrl = AppUtils.baseUrl() + "/audio/"
            val audioUrl = audioBaseUrl + versionId + "/16/" + bookCode + "_" + chapter + ".mp3"
            Log.d("Pergunta:", audioUrl)
            // AudioDownloadTask saves the file and then calls playDownloadedAudio from its
            // onPostExecute.
            AudioDownloadTask().execute(audioUrl)
        } else {
            Log.d("Pergunta", "11")
            val builder = AlertDialog.Builder(mContext!!)
            builder.setMessage(getString(R.string.isdownload)).setCancelable(false).setNegativeButton(getString(R.string.close)) { dialog, id ->
                cancelDialog(dialog, id)
            }
            builder.create().show()
        }
    }

    /**
     * Read from "speed_tipo" (default 1). changeSpeed cycles it through 1.0, 1.25, 1.5, 0.75 and
     * 0.9, and the value is sent to the service with each play request.
     */
    private var playbackSpeed: Float? = null
    /**
     * Set to the tapped menu item id. openBuscaActivity opens search only when it equals
     * R.id.imagebusca.
     */
    private var buscaImageId: Int = 0
    lateinit var bookIcons: Array<Int>










    /**
     * Jumps back one verse. With times [0, 4.2, 9.8, 15.0] at 11 s, the first time above 11 is at
     * index 3, so it seeks to index 1, 4.2 s. When the first time above the position is at index
     * 1, it seeks to 0; at index 0 it does nothing.
     */
    private fun  seekBackVerse(versearray:Array<String>){
        var down = false
        var curtime=(audioService.getPosition()*0.001)
        var lineNumber=0.0
        try {
            for (index in 0..(versearray.size)-1) {
                if ((curtime)<versearray[index].toString().toDouble()){
                    if (index<1){
                        return
                    }
                    if (index==1){
                        audioService.seekTo(0)
                        return
                    }
                    // jump to the start of the verse before the current one
                    lineNumber=versearray[index-2].toString().toDouble()
                    down =true
                    break
                }
            }
            if(down){
                try{
                    audioService.seekTo((lineNumber*1000).toInt())
                }catch(e:Exception){

                }

            }
        }catch(e:Exception){

        }


    }

    private fun  cancelDialog(dialog: DialogInterface, which: Int){
        dialog.cancel()
    }

    /**
     * Seeks to the first start time after the current position, unless that time is the last entry
     * in the list. Example: times [0, 4.2, 9.8, 15.0] at 5 s seek to 9.8 s; at 12 s the match is
     * the last entry and nothing happens.
     */
    private fun  seekForwardVerse(versearray:Array<String>){
        var curtime=(audioService.getPosition()*0.001)
        var forward = false
        var lineNumber=0.0
        try {
            for (index in 0..(versearray.size)-1) {
                // Entries equal to "naotem" are skipped instead of parsed, so a list with no
                // timings never seeks.
                if (!(versearray[index]?.contentEquals("naotem")!!)) {
                if (((curtime)<versearray[index].toString().toDouble())){
                    if (index<(versearray.size)-1){
                        forward =true
                        lineNumber=versearray[index].toString().toDouble()
                    }
                    break

                } }

            }
            if(forward){
                try {
                    audioService.seekTo((lineNumber*1000).toInt())
                }catch(e:Exception){

                }
            }
        }catch(e:Exception){

        }

    }

    /**
     * Starts the service on the local file. If the mp3's album tag holds verse timings,
     * playWhenReady waits for the player before the panel is bound.
     */
    private fun  playDownloadedAudio(){
        try {
            // A chapter that is already playing is stopped, and its highlight cleared, before the
            // new file starts.
            if (audioService.isPlaying()) {
                audioService.pause()
                audioService.stop()
                refreshVerseViews()
            }
            val file = File(requireActivity()!!.getExternalFilesDir(null), ("/" + requireActivity()!!.packageName + "/" + versionId + "/mp3/" + bookCode + "_" + chapter + ".mp3"))

            if (file.exists()) {
                val audioIntent = Intent(mContext, AudioPlaybackService::class.java)
                // audio_url is the path relative to getExternalFilesDir. Book and chapter go under
                // the extra keys "01O" and "1", next to the title and speed.
                audioIntent.putExtra("audio_url", ("/" + requireActivity()!!.packageName + "/" + versionId + "/mp3/" + bookCode + "_" + chapter + ".mp3"))
                audioIntent.putExtra("title_url", (books[AppUtils.getBookIndex(bookCode)] + " - " + chapter))
                audioIntent.putExtra("01O", bookCode)
                audioIntent.putExtra("1", chapter)
                audioIntent.putExtra("speed", playbackSpeed)

                audioIntent.action = "action_play"
                requireActivity().startService(audioIntent)
                val retriever = MediaMetadataRetriever()
                val uri = Uri.fromFile(file)
                // The metadata is read on the calling thread; without an album tag the panel is
                // not bound here.
                retriever.setDataSource(activity, uri)
                // the album tag carries the verse timings
                val verseTimes:String? = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)

                if ((verseTimes != null)) {
                    playWhenReady(verseTimes)
                }


            }else {

                // Shown when the file is missing, for example when AudioDownloadTask saved
                // nothing.
                val builder = AlertDialog.Builder(mContext!!)
                builder.setMessage(getString(R.string.audio_error))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.close)){ dialog, which ->  cancelAudioErrorDialog(dialog, which) }
                val alert = builder.create()
                alert.show()
            }
        }catch (e:Exception){

        }


    }

    /**
     * Flips between pause and play and mirrors the state on both play buttons. On resume it
     * restarts the 50 ms tick loop, which stops by itself while paused.
     */
    private fun  togglePlayPause(timesa:Array<String>){
        audioService.getPosition()
        val isPlaying = audioService.isPlaying()
        if (isPlaying) {
            view!!.findViewById<ImageButton>(ViewIds.playPauseButton)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            view!!.findViewById<ImageButton>(ViewIds.playPauseButtonSmall)
                .setImageResource(R.drawable.ic_play_arrow_black_24dp)
            audioService.pause()
        } else {
            view!!.findViewById<ImageButton>(ViewIds.playPauseButton)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            view!!.findViewById<ImageButton>(ViewIds.playPauseButtonSmall)
                .setImageResource(R.drawable.ic_pause_black_24dp)
            try {
                audioService.play()
                scheduleMediaCheck(timesa)
            }catch(e:IllegalStateException){
                // If play throws IllegalStateException, the player is paused again and the loop is
                // not restarted.
                audioService.pause()
            }
        }
    }

    private fun  cancelAudioErrorDialog(dialog: DialogInterface, which: Int){
        dialog.cancel()
    }

    /**
     * Builds aponote for the apostolica version from
     * files/unzipFolder/files/notas/<bookCode>.json, a JSON array of objects with cap, veri, verf
     * and texto. Only entries for this chapter are kept.
     */
    private fun  loadNotes(){
        val file: File
        var base64: String? = null
        var alignnotes = ArrayList<Int>()
        var alignnotes2 = ArrayList<Int>()
        var alignnotes3 = ArrayList<String>()
        try {
            file = File(
                requireActivity().filesDir!!.toString() + "/unzipFolder/files/notas",
                "$bookCode.json"
            )
            val inputStream = file.inputStream()
            // For a file stream, available() gives the bytes left to read, and one read of that
            // size loads the file.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            base64 = String(buffer, Charsets.UTF_8)
            val jsonobj = JSONArray(base64)
            val jsonsize = jsonobj.length()

            if (jsonsize > 0) {
                for (i in 0..jsonsize - 1) {
                    if (jsonobj.getJSONObject(i).getString("cap").toInt() == (chapter)) {
                        alignnotes.add((jsonobj.getJSONObject(i).getString("veri").toInt()))
                        alignnotes2.add((jsonobj.getJSONObject(i).getString("verf").toInt()))
                        alignnotes3.add(jsonobj.getJSONObject(i).getString("texto"))
                    }
                }

            }
        } catch (e: Exception) {
            // A missing or invalid file leaves base64 null, so every aponote entry stays null.
            Log.v("Pergunta Apo:", e.localizedMessage)
        }

        // aponote has one slot per row of primaryCursor, so loadNotes must run after the verse
        // query and before onPostExecute closes the cursor.
        aponote = arrayOfNulls<String>(primaryCursor!!.count)
        if (primaryCursor!!.count > 0) {
            val realcount = primaryCursor!!.count
            for (i in 0..realcount - 1) {
                if (base64 != null) {
                    val stringsize = alignnotes.size - 1
                    for (istr in 0..stringsize) {
                        // A single-verse note is prefixed "7 : " and placed on that verse. Later
                        // entries for the same verse go above earlier ones, separated by a
                        // newline.
                        if ((alignnotes2[istr] == alignnotes[istr])) {
                            if (i + 1 == alignnotes[istr]) {
                                if (aponote[i] == null)

                                    aponote[i] = "${alignnotes[istr]} : ${alignnotes3[istr]}"
                                else
                                    aponote[i] =
                                        "${alignnotes[istr]} : ${alignnotes3[istr]}" + "\n" + aponote[i]
                            }
                        } else {
                            // a note spanning several verses is shown on each of them
                            for (verseN in alignnotes[istr]..alignnotes2[istr]) {
                                // A range note such as 3..5 is prefixed "3-5 : " on each covered
                                // verse.
                                if (i + 1 == verseN)

                                    if (aponote[i] == null)

                                        aponote[i] =
                                            "${alignnotes[istr]}-${alignnotes2[istr]} : ${alignnotes3[istr]}"
                                    else
                                        aponote[i] =
                                            "${alignnotes[istr]}-${alignnotes2[istr]} : ${alignnotes3[istr]}" + "\n" + aponote[i]

                            }

                        }
                    }
                }

            }
        }
    }

    /**
     * Clears the title on whichever of the two known host activities this fragment sits in,
     * matched by class name; any other host is left alone.
     */
    private fun  clearToolbarTitle(){

        try{
            if((requireActivity().localClassName).contains("homedrawer.YourAppMainActivityDrawer")){
                (activity as YourAppMainActivityDrawer).setToolbarTitle("")
                (activity as YourAppMainActivityDrawer).refreshOptionsMenu()
            }else if((requireActivity().localClassName).contains("home.YourAppMainActivity")){
                (activity as YourAppMainActivity).setToolbarTitle("")
                (activity as YourAppMainActivity).refreshOptionsMenu()
            }
        }catch(e:Exception){

        }
    }

    /**
     * One tick: it schedules the next check first, then moves the seek bar to currentVaue and
     * shows it as mm:ss. The value was captured when the tick was posted, 50 ms earlier. Example:
     * 125000 ms is 2 minutes and 125 - 120 = 5 s, shown as "02:05".
     */
    private fun  updateSeekUI(fragment:MainNewFragment,timesa:Array<String>,currentVaue:Int){
        try{
            fragment.scheduleMediaCheck(timesa)
            fragment.view!!.findViewById<SeekBar>(ViewIds.audioSeekBar)
                .setProgress((currentVaue))
            fragment.view?.findViewById<TextView>(ViewIds.audioPositionText)?.setText(String.format(
                Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentVaue.toLong()),TimeUnit.MILLISECONDS.toSeconds(currentVaue.toLong()) -
                        TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(currentVaue.toLong())
                        )))

        }catch(e:Exception){
        }

    }

    /**
     * true for the home.YourAppMainActivity host and for any unrecognised host, false for the
     * drawer host. onCreateOptionsMenu uses it to decide whether the search item shows.
     */
    private fun  isHomeScreen():Boolean {
        try {
            if ((requireActivity().localClassName).contains("homedrawer.YourAppMainActivityDrawer")) {
                return false
            } else if ((requireActivity().localClassName).contains("home.YourAppMainActivity")) {
                return true
            }
        } catch (e: Exception) {
        }

        return true
    }

    /**
     * Enters selection mode. It shows the colour strip (and the apostolica notes panel when this
     * verse has a note) and hides the chapter and video FABs.
     */
    private fun  showPlaybackControls(position: Int){
        if (hscrollcores.visibility==View.GONE){
            hscrollcores.visibility=View.VISIBLE
            if((versionId.contentEquals("apostolica"))&&(aponote[position]!=null))
                notesScroll.visibility=View.VISIBLE
        }
        if(fabvol.visibility==View.VISIBLE){
            fabvol!!.hide()
            fabvol!!.isClickable=false
        }
        if(fabava.visibility==View.VISIBLE){
            fabava!!.hide()
            fabava!!.isClickable=false
        }
        setPlayFabVisible(false)
    }

    /**
     * Moves to the previous chapter. Chapter 1 goes to the previous book's last chapter (endPage),
     * and chapter 1 of the first book wraps to chapter 22 of "66N".
     */
    private fun  saveCurrentPosition() {

            prefsEditor!!.putInt("ver", 1)
            countHolder=1
            // Requires endPage, which BackgroundTask sets. Before that, only ver and countHolder
            // change, and there is no navigation.
            if (endPage != null) {
                if (chapter == 1) {
                    if((bookIndex==null)||(bookIndex!=0)){

                            prefsEditor!!.putString("livro", AppUtils.getBookCode(bookIndex!! - 1))
                            prefsEditor!!.putInt("cap", endPage!!)
                            prefsEditor!!.commit()
                    }else {
                        prefsEditor!!.putInt("cap", 22)
                        prefsEditor!!.putString("livro","66N")
                        prefsEditor!!.commit()
                    }
                } else {
                    prefsEditor!!.putInt("cap", (chapter)!! - 1)
                    prefsEditor!!.putString("livro", bookCode)
                    prefsEditor!!.commit()
                }

            backupManager!!.dataChanged()


                try {
                    NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_voltar)
                } catch (e: java.lang.Exception) {
                }


        }


    }

    internal lateinit var shareDialog: ShareDialog
    internal lateinit var readtotalkey: String
    /**
     * Set by buildButtons when a personagens entry matches this book and chapter. BackgroundTask
     * copies it into the first row's personagens flag.
     */
    private var downloadPending: Boolean = false
    /**
     * Set by buildButtons when an estudos entry matches, and copied into the first row's estudos
     * flag.
     */
    private var estudosFound: Boolean = false
    internal var accentColor: Int = 0
    internal var boolD: Boolean? = null


    /**
     * Adds up to three buttons (personagens, ofertas, estudos) to tup, one for each list that has
     * an entry for bookCode and chapter. bookCode must be non-null, and mContext must be non-null
     * once any match is found.
     */
    private fun buildButtons() {
        val colorTextStyle: Int = R.style.AppCompatButtonStyle
        var calabash = ContextThemeWrapper(activity, colorTextStyle)
        // Modes 1 and 15 use the alternate button style and white text; other modes use the theme
        // accent colour.
        if (mode == 1 || mode == 15) {
            val stl = R.style.AppCompatButtonStyle2
            calabash = ContextThemeWrapper(activity, stl)
        }
        val pn = resources.getStringArray(R.array.apo_personagens_sig)
        val pers = resources.getStringArray(R.array.apo_personagens)
        val ofs = resources.getStringArray(R.array.apo_ofertas_sig)
        val ofertas = resources.getStringArray(R.array.apo_ofertas)
        val st = resources.getStringArray(R.array.estudos_apostolicos_sigla)
        val estudos = resources.getStringArray(R.array.estudos_apostolicos)
        tup = LinearLayout(activity)
        val lpTv1 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lpTv1.gravity = Gravity.CENTER
        val d_ = this.resources.displayMetrics.density
        // 10 dp in pixels, rounded. At density 3.0, 10*3+0.5 gives 30.
        var p = (10 * d_ + 0.5f).toInt()
        lpTv1.setMargins(p, 7, p, 7)
        tup.layoutParams = lpTv1
        var po = 0
        var lpTv = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        lpTv.gravity = Gravity.CENTER
        lpTv.weight = 1.0f
        p = 0
        for (pn2 in pn) {
            // entries are "|"-separated; field 1 is the book code, field 2 the chapter
            val p2 = pn2.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Entries with fewer than three fields are skipped. A non-numeric chapter field makes
            // toInt throw out of buildButtons.
            if (p2.size >= 3) {
                val entryChapter = p2[2].toInt()
                if (p2[1].contentEquals(bookCode!!) && entryChapter == chapter) {
                    downloadPending = true
                    // With several matches, po ends at the last one. The tag stores po + 1 as a
                    // 1-based item number for the detail screen.
                    po = p
                }
            }
            p++
        }
        if (downloadPending) {
            val btnTag = Button(calabash)
            btnTag.text = pers[po]
            btnTag.setTag(R.string.versiculo, po + 1)
            btnTag.textSize = 12f
            btnTag.layoutParams = lpTv
            if (mode == 1 || mode == 15) {
                btnTag.setTextColor(Color.WHITE)
            } else {
                val colorStyle: Int = R.attr.colorAccent
                btnTag.setTextColor(AppUtils.getThemeColor(mContext!!, colorStyle))
            }
            btnTag.setOnClickListener { v ->
                if (AppUtils.canOpenApostolica(bookCode, apostolicaPurchased)) {
                    val intent = Intent(v.context, PersonagensInsideActivity::class.java)
                    intent.putExtra("item", v.getTag(R.string.versiculo).toString())
                    intent.flags = 0x10000000
                    v.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }
            }
            tup.addView(btnTag)
        }
        run {

         // po and p are reset before scanning the ofertas list.
         po = 0
         p = 0
        for (ofs2 in ofs) {
            val p2 = ofs2.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (p2.size >= 3) {
                val entryChapter = p2[2].toInt()
                if (p2[1].contentEquals(bookCode!!) && entryChapter == chapter) {
                    isPlaying2 = true
                    po = p
                }
            }
            p++
        }
        if (isPlaying2) {
            val btnTag = Button(calabash)
            btnTag.text = ofertas[po]
            btnTag.setTag(R.string.versiculo, po + 1)
            btnTag.textSize = 12f
            btnTag.layoutParams = lpTv
            if (mode == 1 || mode == 15) {
                btnTag.setTextColor(Color.WHITE)
            } else {
                val colorStyle: Int = R.attr.colorAccent
                btnTag.setTextColor(AppUtils.getThemeColor(mContext!!, colorStyle))
            }
            btnTag.setOnClickListener { v ->
                if (AppUtils.canOpenApostolica(bookCode,apostolicaPurchased)) {
                    val intent = Intent(v.context, OfertasInsideActivity::class.java)
                    intent.putExtra("item", v.getTag(R.string.versiculo).toString())
                    intent.flags = 0x10000000
                    v.context.startActivity(intent)
                } else {
                    showBuyDialog()
                }
            }
            tup.addView(btnTag)
        }
        }

        run {
            // Only p is reset here; po is read only when estudosFound is set, and by then a match
            // in this loop has assigned it.
            p = 0
            for (st2 in st) {
                val p2 = st2.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (p2.size >= 3) {
                    val entryChapter = p2[2].toInt()
                    if (p2[1].contentEquals(bookCode!!) && entryChapter == chapter) {
                        estudosFound = true
                        po = p
                    }
                }
                p++
            }
            if (estudosFound) {
                val btnTag = Button(calabash)
                btnTag.text = estudos[po]
                btnTag.setTag(R.string.versiculo, po + 1)
                btnTag.textSize = 12f
                btnTag.layoutParams = lpTv
                if (mode == 1 || mode == 15) {
                    btnTag.setTextColor(Color.WHITE)
                } else {
                    val colorStyle: Int = R.attr.colorAccent
                    btnTag.setTextColor(AppUtils.getThemeColor(mContext!!, colorStyle))
                }
                btnTag.setOnClickListener { v ->
                    if (AppUtils.canOpenApostolica(bookCode,apostolicaPurchased)) {
                        val intent = Intent(v.context, EstudosInsideActivity::class.java)
                        intent.putExtra("item", v.getTag(R.string.versiculo).toString())
                        intent.flags = 0x10000000
                        v.context.startActivity(intent)
                    } else {
                        showBuyDialog()
                    }
                }
                tup.addView(btnTag)
            }
        }
    }

    fun loadAccentColor() {
        // Requires mContext to be non-null, or the !! throws.
        accentColor = AppUtils.getThemeColor(mContext!!, R.attr.colorAccent)
    }


    private var flagActive = false
    /**
     * Colour choices for the colour strip: custom colours from "coresCustom" first, then the seven
     * fixed colours and the "more" item. loadMarkers appends to this list without clearing it.
     */
    private var markerList = ArrayList<ColorItem>()


    /**
     * Snackbar action that opens the subscription screen after the apostolica subscription is
     * found expired.
     */
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val i = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(i)
        }
    }


    /**
     * Builds markerList and binds the colour strip adapter. Names come from prefs (MarkerAmarelo
     * and the other Marker keys, or namemarker_<hex>) with string resources as defaults.
     */
    fun loadMarkers() {
        val amarelo = prefs!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val vermelho = prefs!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val verde = prefs!!.getString("MarkerVerde", getString(R.string.verde))
        val azul = prefs!!.getString("MarkerAzul", getString(R.string.azul))
        val laranja = prefs!!.getString("MarkerLaranja", getString(R.string.laranja))
        val rosa = prefs!!.getString("MarkerRosa", getString(R.string.rosa))
        val roxo = prefs!!.getString("MarkerRoxo", getString(R.string.roxo))
        // The set from getStringSet has no fixed order, so custom colours can appear in a
        // different order between runs.
        val coresSet = prefs!!.getStringSet("coresCustom", HashSet<String>())
        val catMarks = ArrayList<String>(coresSet!!)
        var i = 0
        val max = catMarks.size - 1
        if (max >= 0) {
            do {
                val editString = prefs!!.getString("namemarker_" + catMarks[i], catMarks[i])
                try {
                    // Custom colours are stored as hex without '#'. Example: "FF8800" becomes
                    // #FF8800. An entry that does not parse is skipped.
                    val colorResId = Color.parseColor("#" + catMarks[i])
                    markerList.add(ColorItem(catMarks[i], colorResId, editString, false, false))
                } catch (e: Exception) {
                }
                val temp = i
                i++
                if (temp == max) break
            } while (true)
        }
        markerList.add(ColorItem("amarelo", resources.getColor(R.color.anotacoes_bible_offline_amarelo), amarelo, false, false))
        markerList.add(ColorItem("vermelho", resources.getColor(R.color.anotacoes_bible_offline_vermelho), vermelho, false, false))
        markerList.add(ColorItem("verde", resources.getColor(R.color.anotacoes_bible_offline_verde), verde, false, false))
        markerList.add(ColorItem("azul", resources.getColor(R.color.anotacoes_bible_offline_azul), azul, false, false))
        markerList.add(ColorItem("laranja", resources.getColor(R.color.anotacoes_bible_offline_laranja), laranja, false, false))
        markerList.add(ColorItem("rosa", resources.getColor(R.color.anotacoes_bible_offline_rosa), rosa, false, false))
        markerList.add(ColorItem("roxo", resources.getColor(R.color.anotacoes_bible_offline_roxo), roxo, false, false))
        markerList.add(ColorItem("more", resources.getColor(R.color.white), getString(R.string.more), true, false))

        val recyclerView = mainView.findViewById<RecyclerView>(ViewIds.colorRecycler)

        // Applies the tapped marker colour to every selected verse
        class LambdaColorAdapter(val fragment: MainNewFragment) : Function2<ColorItem?, Int, Unit> {
            override fun invoke(colorItem: ColorItem?, position: Int) {
                var nomecormas = ""
                var nomeNoPrefs = ""
                try {
                    // Assint que altera os versiculos
                    val listVerseMarcados = ArrayList<String>()
                    val listTextMarcados = ArrayList<String>()
                    // Loops over rows 0..verseCount-1, and each selected row gets the tapped
                    // colour through setVerseColor.
                    val countVerseOrder = verseCount - 1
                    var showSnack = false
                    // next free slot in the lists handed to the colour picker
                    var countMarcados = 0
                    if (countVerseOrder >= 0) {
                        var i = 0
                        do {
                            if (verseOrder[i] == 1) {
                                showSnack = true
                                when {
                                    colorItem!!.nomeCor!! == "amarelo" -> {
                                        setVerseColor( "amarelo", i)
                                        nomeNoPrefs = "MarkerAmarelo"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.amarelo)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "azul" -> {
                                        setVerseColor( "azul", i)
                                        nomeNoPrefs = "MarkerAzul"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.azul)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "verde" -> {
                                        setVerseColor( "verde", i)
                                        nomeNoPrefs = "MarkerVerde"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.verde)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "vermelho" -> {
                                        setVerseColor( "vermelho", i)
                                        nomeNoPrefs = "MarkerVermelho"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.vermelho)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "laranja" -> {
                                        setVerseColor( "laranja", i)
                                        nomeNoPrefs = "MarkerLaranja"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.laranja)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "rosa" -> {
                                        setVerseColor( "rosa", i)
                                        nomeNoPrefs = "MarkerRosa"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.rosa)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "roxo" -> {
                                        setVerseColor( "roxo", i)
                                        nomeNoPrefs = "MarkerRoxo"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.roxo)).toString()
                                    }
                                    // "more" collects the selected verse numbers and texts for
                                    // CoresNew and changes no colour.
                                    colorItem!!.nomeCor!! == "more" -> {
                                        showSnack = false
                                        listVerseMarcados.add(countMarcados, verses!![i].versiculo)
                                        listTextMarcados.add(countMarcados, verses!![i].texto)
                                        System.out.println("Tadeu Entrei More 2")
                                        countMarcados++
                                    }
                                    else -> {
                                        // Custom colours are saved under their own name, and their
                                        // label key is namemarker_<name>.
                                        setVerseColor( colorItem!!.nomeCor.toString(), i)
                                        val corMarker = "namemarker_" + colorItem!!.nomeCor
                                        nomeNoPrefs = corMarker
                                        nomecormas = prefs?.getString(corMarker, colorItem!!.nomeCor).toString()
                                    }
                                }
                                // Tapping the colour a verse already has (selButton, set in
                                // toggleVerseSelection) saves it first, then clears it to
                                // transparent, which removes the key, and shows no snackbar.
                                if (colorItem!!.selButton) {
                                    setVerseColor( "transparent", i)
                                    showSnack = false
                                }
                            }
                            val temp = i
                            i++
                            if (temp == countVerseOrder) break
                        } while (true)
                    }
                    if (colorItem!!.nomeCor!! == "more") {
                        System.out.println("Tadeu Entrei More 3")
                        fragment.resetMainView()
                        fragment.refreshVerseViews()
                        val intent = Intent(activity, CoresNew::class.java)
                        intent.putExtra("radif", verseOrder)
                        intent.putExtra("livrod", bookCode)
                        intent.putExtra("capd", chapter)
                        intent.putExtra("versiculoArray", listVerseMarcados.toTypedArray())
                        intent.putExtra("textoArray", listTextMarcados.toTypedArray())
                        startActivity(intent)
                        System.out.println("Tadeu Entrei More 4")
                        showSnack = false
                    }

                    fragment.adapter!!.notifyDataSetChanged()

                    // Every selection flag is cleared after the colour is applied, whichever
                    // colour was tapped.
                    val countVerseOrder2 = verseCount - 1
                    if (countVerseOrder2 >= 0) {
                        var i2 = 0
                        do {
                            verseOrder[i2] = 0
                            val temp = i2
                            i2++
                            if (temp == countVerseOrder2) break
                        } while (true)
                    }
                    fragment.resetMainView()
                    fragment.refreshVerseViews()
                    // One backup notification covers all colour writes from the loop above.
                    backupManager!!.dataChanged()
                    // The snackbar names the colour just applied and offers to rename it through a
                    // dialog.
                    if (showSnack) {
                        val snack = Snackbar.make(fragment.mainView.findViewById<CoordinatorLayout>(ViewIds.snack), String.format(getString(R.string.snackmarkertext), nomecormas), Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                        snack.setAction(getString(R.string.eanotacoes_editar)) { v ->
                            val builder = AlertDialog.Builder(requireActivity())
                            builder.setTitle(getString(R.string.editmarker))
                            val inflater = layoutInflater
                            val dialogMacador = inflater.inflate(R.layout.coresnewdialog, null)
                            val categoryEditText = dialogMacador.findViewById<EditText>(R.id.categoryEditText)
                            builder.setView(dialogMacador)
                            categoryEditText.setText(nomecormas)
                            builder.setPositiveButton(getString(R.string.save)) { dialog, _ ->
                                val newCategory = categoryEditText.text
                                // A blank name is rejected with a snackbar, and nothing is saved.
                                if (newCategory.isBlank()) {
                                    categoryEditText.error = getString(R.string.new_macador_color)
                                    val snackbar = Snackbar.make(fragment.mainView.findViewById<CoordinatorLayout>(ViewIds.snack), getString(R.string.new_macador_color), Snackbar.LENGTH_LONG)
                                    snackbar.show()
                                    dialog.dismiss()
                                }
                                else {
                                    // A custom colour is renamed under namemarker_<hex> only while
                                    // that hex is still in coresCustom; fixed colours write their
                                    // Marker key directly.
                                    if (nomeNoPrefs.contains("namemarker_")) {
                                        val coresSet = prefs!!.getStringSet("coresCustom", HashSet<String>())
                                        val catMarks = ArrayList<String>(coresSet!!)
                                        val editStringnew = nomeNoPrefs
                                        var i = 0
                                        val max = catMarks.size - 1
                                        if (max >= 0) {
                                            do {
                                                if (editStringnew == "namemarker_" + catMarks[i]) {
                                                    prefsEditor!!.putString("namemarker_" + catMarks[i], newCategory.toString())
                                                }
                                                val temp = i
                                                i++
                                                if (temp == max) break
                                            } while (true)
                                        }
                                    }
                                    else {
                                        prefsEditor!!.putString(nomeNoPrefs, newCategory.toString())
                                    }
                                    prefsEditor!!.commit()
                                    dialog.dismiss()
                                }
                            }
                            builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                dialog.cancel()
                            }
                            builder.show()
                        }.show()
                    }
                } catch (e: Exception) {
                    System.out.println("Tadeu " + e.localizedMessage)
                }
            }
        }

        recyclerView.adapter = ColorAdapter(markerList, requireContext(), LambdaColorAdapter(this))
    }

    lateinit var primaryText: String
    lateinit var secondaryText: String
    var fontIndex: Int = 0
    lateinit var callbackManager: CallbackManager
    var flagCount: Int = 0
    /**
     * Chapter count of the current book, from a group-by query in BackgroundTask. It is null until
     * then, which blocks goToNextChapter and the audio auto-advance.
     */
    var lastId: Int? = null
    var notesVisible: Boolean = false
    /**
     * The colour strip shown while verses are selected. Its visibility is what resetMainView and
     * refreshVerseViews treat as the selection-mode flag.
     */
    lateinit var hscrollcores: LinearLayout
    lateinit var chapterCounts: IntArray
    /**
     * The host activity, set at the start of onCreateView. Many calls use it with !!, so it must
     * not be read before that.
     */
    private var mContext: Context? = null
    private lateinit var modeMenuItem2: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    /**
     * Row of apostolica buttons built by buildButtons and placed on the first verse row.
     */
    lateinit var tup: LinearLayout
    var highlightEnabled: Boolean? = null
    private lateinit var titlivro: String
    /**
     * Next-chapter button. fabvol goes to the previous chapter and fabvideo plays the chapter
     * video.
     */
    lateinit var fabava: FloatingActionButton
    lateinit var fabvol: FloatingActionButton
    lateinit var fabvideo: FloatingActionButton
    /**
     * Indexed by "fonte_tipo", which must be 0..3.
     */
    var fonts: Array<Typeface> = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF,
        Typeface.SERIF)
    var estudosVisible: Boolean? = null

    /**
     * Shows a loaded interstitial and opens search once it is dismissed or fails. With none
     * loaded, search opens at once.
     */
    fun showInterstitialAd() {
        if (!adDisabled) {
            try {
                if (interstitialAd == null){
                    openBuscaActivity()
                }
                else {
                    interstitialAd?.apply {
                        this.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad was dismissed.")
                                // The shown ad is dropped and a new one requested, so a later
                                // search can show another.
                                interstitialAd = null
                                loadInterstitialAd()
                                openBuscaActivity()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                Log.d(TAG, "Ad failed to show.")
                                interstitialAd = null
                                openBuscaActivity()
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.")
                            }

                        })
                    }
                    interstitialAd?.show(requireActivity())
                }
            } catch (e: Exception) {
                openBuscaActivity()
            }
        }
    }

    /**
     * Opens search only when the last tapped menu item was imagebusca.
     */
    protected  fun openBuscaActivity(){
        if (buscaImageId == R.id.imagebusca ) {
            val intent = Intent(activity, NewBuscaActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * A network that is still connecting counts as available.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * advanceChapterAfterAudio calls this before moving on; with the screen off, playback just
     * stops.
     */
    fun isScreenOn(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // The screen counts as on when any display is not in the off state.
            val dm = requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            var screenOn = false
            for (display in dm.displays) {
                if (display.state != Display.STATE_OFF) {
                    screenOn = true
                }
            }
            screenOn
        } else {
            val pm = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isScreenOn
        }
    }

    /**
     * Mutes ads, sets their volume to 0.1, and requests an interstitial. The callbacks store it in
     * interstitialAd or leave that null on failure.
     */
    protected  fun loadInterstitialAd(){
        if (!adDisabled) {
            try {
                MobileAds.setAppVolume(0.1f)
                MobileAds.setAppMuted(true)

                var adRequest = AdRequest.Builder()
                    .build()

                InterstitialAd.load(
                    requireActivity(),
                    getString(R.string.bannersinterstitial),
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Log.d(TAG, adError.message)
                            interstitialAd = null
                            adLoading = false
                        }

                        override fun onAdLoaded(interstitialAd1: InterstitialAd) {
                            Log.d(TAG, "Ad was loaded.")
                            interstitialAd = interstitialAd1
                            adLoading = false
                        }
                    })
            } catch (e: Exception) {
            }

        }
        Log.v(TAG, "onCreate: 5 ${System.currentTimeMillis()}")
    }

    /**
     * msg is the subject with the label, msg2 the plain share text, and svver the verseNums list.
     * boolI true opens the image editor directly instead of the share dialog.
     */
    fun shareVerse(msg: String, shver: String?, livro: Int , cap: Int, svver: String, msg2: String,  boolI : Boolean) {
        // cap holds the 0-based first selected row and livro the chapter. verr turns the row into
        // a verse number, so row 15 gives "16".
        val verr = cap + 1
        val chapter = livro.toString()
        val verse = verr.toString()
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val activities = requireActivity().packageManager.queryIntentActivities(shareIntent, 0)
        Collections.reverse(activities)
        val strArray = arrayOf("Facebook", "WhatsApp", getString(R.string.shareimagetext), getString(R.string.shareimageapps))
        val intArray = arrayOf(R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more)
        val adapter = ShareAppsAdapter(activity, strArray, intArray)
        // The apostolica path opens the image editor with book, chapter, verse and verse list,
        // skipping the dialog.
        if (boolI) {
            val bundle = Bundle()
            bundle.putString("item_id", shver + "_" + chapter + "_" + verse)
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", versionId)
            bundle.putString("method", "Image")
            val imageIntent = Intent(activity, ShareImageActivity::class.java)
            imageIntent.putExtra("livrod", shver)
            imageIntent.putExtra("capd", chapter)
            imageIntent.putExtra("verd", verse)
            imageIntent.putExtra("sver", svver)
            startActivity(imageIntent)
        } else {
            val shverx = shver
            val msgx = msg
            val msg2x = msg2

            val svverx = svver
            val dialog = AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.share))
                .setAdapter(adapter, DialogInterface.OnClickListener { di, which ->
                    onShareOptionSelected(
                        shverx,
                        chapter,
                        verse,
                        msgx,
                        msg2x,
                        svverx,
                        di,
                        which

                    )
                }).show()


            // Cancelling and dismissing both refresh the rows, so the selection look is cleared
            // however the dialog closes.
            dialog.setOnCancelListener { dialogInterface -> onShareDialogDismiss(dialogInterface) }
            dialog.setOnDismissListener { dialogInterface -> onDialogDismiss(dialogInterface) }
        }


    }

    /**
     * setHasOptionsMenu makes the fragment add the book, chapter and version buttons to the
     * toolbar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Forwards results to the CallbackManager created in onCreateView, so the share dialog's
     * callbacks run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            callbackManager.onActivityResult(
                requestCode,
                resultCode, data
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Shares the text shown in the notes panel with an "Explicação da passagem" prefix. The book
     * name is picked with AppUtils.bookPosition.
     */
    fun shareExplanation(){
        val heytext = notesText.text.toString()
        val url: String = getString(R.string.apo_biblia_menu)
        val shareadapp = books[AppUtils.bookPosition(bookCode)]
        val fullUrl = ("Explicação da passagem $shareadapp " + chapter + ":" + heytext.replace(
            "\uD83D\uDCAC",
            "", false
        )) + " - " + url
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(Intent.EXTRA_TEXT, fullUrl)
        try {
            startActivity(Intent.createChooser(i, getString(R.string.share)))
        } catch (ex: Exception) {
        }
    }

    /**
     * Rebuilds the toolbar menu with three action-view buttons showing the book, chapter and
     * version label, tinted for the theme. It also reloads book and chapter from prefs, so the
     * buttons match the stored position.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try {
            menu.clear()
            val hostActivity = activity
            // The host toolbar is needed for the overflow and navigation icons; without it the
            // cast throws and the rest of the setup is skipped.
            val tb = hostActivity?.findViewById<View>(R.id.toolbar) as Toolbar
            inflater.inflate(R.menu.new_menu_bible, menu)
            // mode must be set; if it is null the exception lands in the catch below and the menu
            // stays half built.
            val isLight = AppUtils.lightTema(mode!!)
            // When lightTema is true every icon is tinted white; otherwise only the navigation
            // icon is tinted black.
            if (isLight) {
                val size = menu.size()
                if (size > 0) {
                    var i = 0
                    while (true) {
                        val position = i + 1
                        val drawable = menu.getItem(i).getIcon()
                        if (drawable != null) {
                            // mutate keeps the tint from affecting other users of the same
                            // drawable.
                            drawable.mutate()
                            drawable.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
                        }
                        if (position >= size) {
                            break
                        }
                        i = position
                    }
                }
                val overflowIcon = tb.getOverflowIcon()
                if (overflowIcon != null) {
                    overflowIcon.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            } else {
                val buscaIcon = tb.getNavigationIcon()
                if (buscaIcon != null) {
                    buscaIcon.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
                }
            }
            // prefs, backupManager and books are reassigned here as well as in onCreateView.
            if (activity != null) {
                backupManager = BackupManager(activity)
                prefs = activity!!.getSharedPreferences("Options", 0)
                bookCode = prefs!!.getString("livro", "01O")
                chapter = prefs!!.getInt("cap", 1)

                val langBooks = AppUtils.langlivros(versionId, mContext!!)
                books = langBooks
            }
            val livros = menu.findItem(R.id.bible_livros)
            modeMenuItem = livros
            val livroActionView = MenuItemCompat.getActionView(modeMenuItem)
            val bookButton = livroActionView.findViewById<View>(R.id.bible_mode_livro) as Button
            if (bookCode != null){
                titlivro = books[AppUtils.bookPosition(bookCode)]
                bookButton.setText(titlivro)
            }
            bookButton.setOnClickListener(bookClickListener)
            modeMenuItem2 = menu.findItem(R.id.bible_cap)
            val cActionView = MenuItemCompat.getActionView(modeMenuItem2)
            val chapterButton = cActionView.findViewById<View>(R.id.bible_mode_cap) as Button
            chapterButton.text = chapter.toString()
            chapterButton.setOnClickListener(buttonListenerC)
            modeMenuItem3 = menu.findItem(R.id.bible_lang)
            val cActionView2 = MenuItemCompat.getActionView(modeMenuItem3)
            val langButton = cActionView2.findViewById<View>(R.id.bible_mode_cap) as Button
            // A non-null extraText takes priority over the label derived from versionId.
            if (extraText != null) {
                langButton.text = extraText
            } else {
                langButton.text = AppUtils.languageLabel(versionId)
            }
            langButton.setOnClickListener(buttonListenerA)
            val isLight2 = AppUtils.lightTema(mode!!)
            if (isLight2) {
                chapterButton.setTextColor(-1)
                bookButton.setTextColor(-1)
                langButton.setTextColor(-1)
                bookButton.setBackgroundResource(R.drawable.border_textview_white)
                chapterButton.setBackgroundResource(R.drawable.border_textview_white)
                langButton.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                chapterButton.setTextColor(-16777216)
                bookButton.setTextColor(-16777216)
                langButton.setTextColor(-16777216)
                bookButton.setBackgroundResource(R.drawable.border_textview_black)
                chapterButton.setBackgroundResource(R.drawable.border_textview_black)
                langButton.setBackgroundResource(R.drawable.border_textview_black)
            }
            // Search shows on the non-drawer host and on unrecognised hosts.
            menu.findItem(R.id.imagebusca).setVisible(isHomeScreen());
        } catch (e: Exception) {
        }
    }


    private var notesShown = false
    private var isRead = false
    /**
     * Read from "news2_800". 0 means the news screen has not been shown; onCreateView then shows
     * it and stores 1.
     */
    private var chapterTitles: Int? = null
    private var power: Int? = null
    /**
     * Read from "full". 1 sets the fullscreen window flag and any other value clears it.
     */
    private var fullScreen: Int? = null
    /**
     * Read from "rtitulos". 0 enables the section headings in BackgroundTask.
     */
    private var titlesMode: Int? = null
    private var chapterIndex: Int = 0
    /**
     * Read from "jesus_red". When true, <J> spans are rendered with a font colour tag.
     */
    private var jesusRed: Boolean? = null
    private var fontSize: Float? = null
    private var adsChecked = false
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    lateinit var bookTotalChapters: IntArray
    private var audioPlaying = false
    private var chapterNames: Array<String>? = null
    private lateinit var notesText: TextView
    /**
     * Remote-config weight out of 10 for showing an interstitial before search. With 3, draws 0..2
     * of nextInt(10) show it, a 30% chance.
     */
    private var adChance = 0


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // CallbackManager and ShareDialog are created here, before any share can run.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        this.container = container

        mContext = activity
        backupManager = BackupManager(mContext)

        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()
        prefs?.getBoolean("salvarads", false)


        bookCode = prefs?.getString("livro", "01O")

        chapter = prefs?.getInt("cap", 1) ?: 1
        verse = prefs?.getInt("ver", 1) ?: 1
        Log.v(TAG, "VER 1 ${verse}")
        fontSize = prefs?.getFloat("fonte", 18f)
        prefs?.getInt("espac", 0)
        fontIndex = prefs?.getInt("fonte_tipo", 0) ?: 0
        mode = prefs?.getInt("modo", 0)
        power = prefs?.getInt("power", 0)
        titlesMode = prefs?.getInt("rtitulos", 0)
        chapterTitles = prefs?.getInt("news2_800", 0)
        prefs?.getBoolean("config_first", false)
        versionId = prefs?.getString("versaob", getString(R.string.versaob)).toString()
        deepLink = prefs?.getBoolean("deep_link", false)
        fullScreen = prefs?.getInt("full", 0)

        // history is a JSON array of "book@chapter@verse@seconds" strings, which onCreateView
        // shifts below.
        history = prefs?.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")
        bookIndex = AppUtils.getBookIndex(bookCode)
        chapterIndex = 0
        prefs?.getInt("rinvite", 0)
        purchaseNiv = prefs?.getBoolean("compra_niv", false)
        playbackSpeed = prefs?.getFloat("speed_tipo", 1f)
        // readkey (such as read_01O_1) and readtotalkey are handed to the read-marker row, so it
        // can flag this chapter as read.
        readkey = "read_${bookCode.toString()}_${chapter}"
        readtotalkey = "readtotal_" + bookCode!!
        isRead = prefs?.getBoolean(readkey, false) ?: false
        jesusRed = prefs?.getBoolean("jesus_red", true)

        apostolicaPurchased = prefs?.getBoolean("compra_apostolica", false)

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Remote-config switch that adds an in-list ad row. The scroll listener then hides the
        // banner while that row is on screen.
        bannerRect = mFirebaseRemoteConfig.getBoolean("bannerrect")

        try {
            // A non-numeric ninterstitial makes toInt throw, which also skips the video lookup
            // below.
            val ad2 = mFirebaseRemoteConfig.getString("ninterstitial")
            if (ad2 != null && ad2.isNotEmpty())
                adChance = ad2.toInt()

            // Video list of the current book, keyed by language
            var config = ""
            // The per-book video key is livro_<book> for Portuguese versions and livro_en_<book>
            // for English ones. With neither, no video is looked up.
            if (AppUtils.isPortugueseVersion(versionId)) {
                config = "livro_" + bookCode
            }
            if (AppUtils.isEnglishVersion(versionId)) {
                config = "livro_en_" + bookCode
            }
            if (config.startsWith("livro")) {
                var remoteConfig = "{}"
                if (mFirebaseRemoteConfig.getString(config).isNotEmpty())
                    remoteConfig = mFirebaseRemoteConfig.getString(config)

                val featureObj = Gson().fromJson(remoteConfig, VideoListInfo::class.java)
                // video holds one id per chapter by position, so chapter 3 uses video[2]. A
                // shorter list leaves isVideo empty.
                if (featureObj != null && featureObj.video.size >= chapter)
                    isVideo = featureObj.video[chapter - 1]
            }
        } catch (e: Exception) {
        }

        val stringArray = resources.getStringArray(R.array.pref_lang_new)
        val propNames = ArrayList(listOf(*stringArray)).toTypedArray()

        // pref_lang_new entries are ';'-separated, with field 0 the version id and field 2 its
        // label. The last match wins.
        for (propName in propNames) {
            val propNames2 = propName.split(";")
            if (propNames2[0].contentEquals(versionId)) {
                extraText = propNames2[2]
            }
        }

        //Backup Stack
        var counter = 0
        var counter2 = 0
        counter = prefs!!.getInt("backstackkey_size", 0)
        counter2 = prefs!!.getInt("tfragment_size", 0)
        // Each reader view pushes "book;chapter;verse" and its class name onto two prefs stacks,
        // which onBackKey pops. Example: with backstackkey_size 3, this writes backstackkey_3 and
        // sets the size to 4.
        prefsEditor!!.putString("backstackkey_" + counter, bookCode + ";" + chapter + ";" + verse)
        prefsEditor!!.putInt("backstackkey_size", counter + 1)
        prefsEditor!!.putString("tfragment_" + counter2, MainNewFragment::class.java.simpleName)
        prefsEditor!!.putInt("tfragment_size", counter2 + 1)

        try {
            val timestamp = (System.currentTimeMillis() / 1000).toString()

            val test2 = JSONArray(history).join(",")
            val array = Regex(",").split(test2, 0)
            var array2: List<String>

            // Drop trailing empty entries
            var i = array.size - 1
            while (i >= 0) {
                if (array[i] != "") {
                    break
                }
                i--
            }
            if (i < 0) {
                array2 = emptyList()
            } else {
                array2 = array.take(i + 1)
            }
            val historyArray = array2.toTypedArray()

            // Shift the history down and put the current position first
            i = historyArray.size - 1
            // The list keeps its length, so the oldest entry drops off. Example: [A, B, C] becomes
            // [current, A, B].
            while (i >= 0) {
                if (i > 0) {
                    historyArray[i] = historyArray[i - 1]
                } else {
                    historyArray[i] = "${bookCode}@${chapter}@${verse}@${timestamp}"
                }

                i--
            }

            val newHistory = historyArray.contentToString()
            prefsEditor!!.putString("history", newHistory)

        } catch (e: Exception) {

        }

        // apply writes the back-stack entries and history together in one asynchronous batch.
        prefsEditor!!.apply()



        if ("ko" == "pt_ra_paid" || "ko" == "pt_ra_paid_bemobi") {
            adDisabled = prefs!!.getBoolean("compra_noads", true)

        } else
            adDisabled = prefs!!.getBoolean("compra_noads", false)

        // countHolder 0 lets onPause save this chapter's position; onPostExecute sets it to 0
        // again after loading.
        countHolder = 0
        flagCount = 0

        if (fullScreen != 1) {

            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        mainView = inflater.inflate(R.layout.mainnew_fragment_new2, container, false)

        // mContext must already be set, because loadAccentColor reads it with !!.
        loadAccentColor()
        initViews()

        val mainlayout = mainView.findViewById<View>(R.id.InnerRelativeLayoutAD) as ConstraintLayout

        // A one-column GridLayoutManager behaves as a vertical list. The grid type matters because
        // getSpanCount and isVerseVisible cast to GridLayoutManager.
        val layoutManager = GridLayoutManager(activity, 1)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        mainView.findViewById<RecyclerView>(R.id.recyclerverses).layoutManager = layoutManager

        // The scroll listener is added only when ads are enabled and the in-list ad row is on.
        if (!adDisabled && bannerRect) {
            mainView.findViewById<RecyclerView>(R.id.recyclerverses).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private var isScrolling = true
                // isScrolling starts true and becomes false on the first idle or drag state, so
                // the FAB logic below is skipped until the list has changed state once.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        isScrolling = false
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        isScrolling = false
                    }

                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    try {
                        val layoutManager = recyclerView.layoutManager as GridLayoutManager
                        // FAB changes happen only outside selection mode and while the audio
                        // player is hidden.
                        if (mainView.findViewById<LinearLayout>(R.id.hscrollcores)
                                .visibility != View.VISIBLE && mainView.findViewById<LinearLayout>(
                                R.id.playeraudio
                            ).visibility != View.VISIBLE
                        ) {
                            if (!isScrolling) {

                                if (dy > 0) {
                                    // A missing button counts as visible
                                    val fabvolVisible =
                                        (mainView.findViewById<FloatingActionButton>(
                                            R.id.fabvol
                                        )?.visibility ?: View.VISIBLE) == View.VISIBLE
                                    val fabvideoVisible =
                                        (mainView.findViewById<FloatingActionButton>(
                                            R.id.fabvideo
                                        )?.visibility ?: View.VISIBLE) == View.VISIBLE
                                    val fabavaVisible =
                                        (mainView.findViewById<FloatingActionButton>(
                                            R.id.fabava
                                        )?.visibility ?: View.VISIBLE) == View.VISIBLE

                                    // Scrolling down hides the FABs until the last visible row is
                                    // within 6 of the end, for example row 54 of 60; there they
                                    // come back. Scrolling up shows them.
                                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 6) {
                                        if (!fabvolVisible) mainView.findViewById<FloatingActionButton>(
                                            R.id.fabvol
                                        )?.show()
                                        if (!fabvideoVisible) mainView.findViewById<FloatingActionButton>(
                                            R.id.fabvideo
                                        )?.show()
                                        if (!fabavaVisible) applyPlayState(true)
                                    } else {
                                        if (fabvolVisible) mainView.findViewById<FloatingActionButton>(
                                            R.id.fabvol
                                        )?.hide()
                                        if (fabvideoVisible) mainView.findViewById<FloatingActionButton>(
                                            R.id.fabvideo
                                        )?.hide()
                                        if (fabavaVisible) applyPlayState(false)
                                    }

                                } else {
                                    mainView.findViewById<FloatingActionButton>(
                                        R.id.fabvol
                                    )?.show()
                                    mainView.findViewById<FloatingActionButton>(
                                        R.id.fabvideo
                                    )?.show()
                                    applyPlayState(true)
                                }
                            }
                        }

                        // adRowVisible is reset before the loop. It ends true only if an
                        // ad row is in range while audio is not playing.
                        if (!adDisabled) {
                            val pastVisiblesItems = layoutManager.findLastVisibleItemPosition()

                            var j = layoutManager.findFirstVisibleItemPosition()

                            adRowVisible = false
                            while (j <= pastVisiblesItems) {
                                // publicidade marks the ad row. While audio plays, that row's
                                // estudos flag is set and the list redrawn, and the banner is left
                                // alone.
                                if (verses!![j++].publicidade) {
                                    if (audioService.isPlaying()) {

                                        verses!![j - 1].estudos = true
                                        adapter!!.notifyDataSetChanged()

                                    } else {

                                        adRowVisible = true
                                        if (this@MainNewFragment::adView.isInitialized) {

                                            // The banner is hidden and paused while the in-list ad
                                            // row is on screen, and shown and resumed once it
                                            // leaves.
                                            mainView.findViewById<FrameLayout>(R.id.adcontainer)
                                                .setVisibility(
                                                    View.INVISIBLE
                                                )
                                            adView.pause()
                                        }
                                    }
                                }
                            }

                            if (!adRowVisible) {
                                if (this@MainNewFragment::adView.isInitialized) {
                                    if ((mainView.findViewById<FrameLayout>(R.id.adcontainer)
                                            .getVisibility()) == View.INVISIBLE
                                    ) {
                                        mainView.findViewById<FrameLayout>(R.id.adcontainer)
                                            .setVisibility(
                                                View.VISIBLE
                                            )
                                        adView.resume()
                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {

                    }
                }
            })
        }

        // verses must exist before setupVerseAdapter, and BackgroundTask fills this same list.
        verses = ArrayList<VerseModel>()
        smoothScroller = object : LinearSmoothScroller(activity) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        setupVerseAdapter()

        progressBar = mainView.findViewById<View>(R.id.progressBar) as ProgressBar

        if (power == 1) {
            // keep screen on
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        analytics = FirebaseAnalytics.getInstance(requireActivity())
        hscrollcores = mainView.findViewById<View>(R.id.hscrollcores) as LinearLayout
        notesScroll = mainView.findViewById<View>(R.id.scrollnotas) as ScrollView
        notesText = mainView.findViewById<View>(R.id.textnotas) as TextView
        // The notes text is 2 sp smaller than the verse font, with the same typeface.
        notesText.textSize = fontSize!! - 2
        notesText.typeface = fonts[fontIndex]
        mainView.findViewById<FloatingActionButton>(R.id.fabcopiarnota)
            .setOnClickListener { onFirstButtonClick(it) }
        mainView.findViewById<FloatingActionButton>(R.id.fabsharenota).setOnClickListener { onShareNoteClick(it) }
        mainView.findViewById<FloatingActionButton>(R.id.fabbuy).setOnClickListener { showBuyDialog() }

        // Copy and share of notes are offered when the book is unlocked; otherwise only a buy
        // button shows.
        if (AppUtils.isBookUnlocked(bookCode, apostolicaPurchased)) {
            mainView.findViewById<FloatingActionButton>(R.id.fabcopiarnota).show()
            mainView.findViewById<FloatingActionButton>(R.id.fabsharenota).show()
            mainView.findViewById<FloatingActionButton>(R.id.fabbuy).hide()
        } else {
            mainView.findViewById<FloatingActionButton>(R.id.fabcopiarnota).hide()
            mainView.findViewById<FloatingActionButton>(R.id.fabsharenota).hide()
            mainView.findViewById<FloatingActionButton>(R.id.fabbuy).show()
        }

        notesText.setTextColor(AppUtils.getTextColor(activity, mode))
        mainlayout.setBackgroundColor(AppUtils.getLayoutBackgroundColor(activity, mode))
        hscrollcores.setBackgroundColor(AppUtils.getContentBackgroundColor(activity, mode))
        mainView.findViewById<RecyclerView>(R.id.recyclerbackground).setBackgroundColor(
            AppUtils.getContentBackgroundColor(
                activity,
                mode
            )
        )
        mainView.findViewById<LinearLayout>(R.id.playeraudio)
            .setBackgroundColor(AppUtils.getContentBackgroundColor(activity, mode))
        mainView.findViewById<ImageButton>(R.id.iconprevious).setColorFilter(
            AppUtils.getTextColor(activity, mode),
            PorterDuff.Mode.SRC_ATOP
        )
        mainView.findViewById<ImageButton>(R.id.iconstop).setColorFilter(
            AppUtils.getTextColor(activity, mode),
            PorterDuff.Mode.SRC_ATOP
        )
        mainView.findViewById<ImageButton>(R.id.iconplay).setColorFilter(
            AppUtils.getTextColor(activity, mode),
            PorterDuff.Mode.SRC_ATOP
        )
        mainView.findViewById<ImageButton>(R.id.iconrepeat).setColorFilter(
            AppUtils.getTextColor(activity, mode),
            PorterDuff.Mode.SRC_ATOP
        )
        mainView.findViewById<ImageButton>(R.id.iconnext).setColorFilter(
            AppUtils.getTextColor(activity, mode),
            PorterDuff.Mode.SRC_ATOP
        )
        mainView.findViewById<ImageButton>(R.id.iconspeed).setColorFilter(
            AppUtils.getTextColor(activity, mode),
            PorterDuff.Mode.SRC_ATOP
        )
        mainView.findViewById<ImageButton>(R.id.iconpause).setColorFilter(
            AppUtils.getTextColor(activity, mode),
            PorterDuff.Mode.SRC_ATOP
        )

        // For apostolica, the subscription is checked at most once per calendar day, tracked in
        // "lastday" as yyyy/MM/dd.
        if (versionId.contentEquals("apostolica")) {
            val dateFormat = "yyyy/MM/dd"
            val etname = SimpleDateFormat(dateFormat, Locale.US)
            val today = etname.format(Date())
            val savedDate = prefs!!.getString("lastday", "2016/01/01")

            // Checked once a day
            if (!today.contentEquals(savedDate!!)) {
                prefsEditor!!.putString("lastday", today)
                prefsEditor!!.commit()
                checkSubscription()
            }

            hscrollcores.setBackgroundColor(AppUtils.getLayoutBackgroundColor(activity, mode))
            mainView.findViewById<RecyclerView>(R.id.recyclerbackground).setBackgroundColor(
                AppUtils.getContentBackgroundColor(
                    activity,
                    mode
                )
            )

            notesScroll.setBackgroundResource(AppUtils.getNotesBackgroundResource(activity, mode))

        }

        val books = AppUtils.langlivros(versionId, mContext!!)
        this.books = books
        // loadMarkers needs mainView and prefs, both set above.
        loadMarkers()

        mainView.findViewById<ImageButton>(R.id.closeaudio).setOnClickListener { onStopAudioClick(it) }
        mainView.findViewById<ImageButton>(R.id.audiobutton).setOnClickListener { onSecondButtonClick(it) }
        mainView.findViewById<ImageButton>(R.id.audioplay).setOnClickListener { onSecondButtonClick(it) }
        mainView.findViewById<ImageButton>(R.id.notesbutton).setOnClickListener { onNotesClick(it) }
        mainView.findViewById<ImageButton>(R.id.audiostart).setOnClickListener { expandAudioPanel() }

        // buildButtons runs before BackgroundTask starts, because the worker copies its flags and
        // tup into the first row.
        if (versionId.contentEquals("apostolica")) {
            buildButtons()
        }

        fabava = mainView.findViewById<View>(R.id.fabava) as FloatingActionButton
        fabava.setOnClickListener { onNextChapterClick(it) }
        fabava.bringToFront()

        fabvol = mainView.findViewById<View>(R.id.fabvol) as FloatingActionButton
        // fabvol runs saveCurrentPosition, which goes to the previous chapter.
        fabvol.setOnClickListener { saveCurrentPosition() }
        fabvol.bringToFront()

        fabvideo = mainView.findViewById<View>(R.id.fabvideo) as FloatingActionButton
        fabvideo.setOnClickListener { onThirdButtonClick(it) }
        fabvideo.bringToFront()

        setPlayFabVisible(true)

        mainView.findViewById<CoordinatorLayout>(R.id.fabcoordinator).bringToFront()


        Log.v(TAG, "onCreateView 1 Antes AD")


        // adView exists only when ads are enabled. The global layout listener triggers initOnce
        // once the container has been laid out.
        if (!adDisabled) {
            try {
                adView = AdView(requireActivity())

                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        mainView.findViewById<FrameLayout>(R.id.adcontainer)
                            .setBackgroundColor(Color.BLACK)
                    }
                }
                mainView.findViewById<FrameLayout>(R.id.adcontainer).addView(adView)
                mainView.findViewById<FrameLayout>(R.id.adcontainer).viewTreeObserver.addOnGlobalLayoutListener {
                    initOnce()
                }
            } catch (e: java.lang.Exception) {
            }
            // Billing is initialised only on a launch that did not come from a deep link, with ads
            // enabled.
            if (deepLink == false && !adDisabled) {
                AppBuy.initBilling(requireActivity())
            }

        } else {
            mainView.findViewById<FrameLayout>(R.id.adcontainer).visibility = View.GONE
        }
        // Shows the news screen once and stores news2_800 = 1 right away.
        if (chapterTitles == 0) {
            showNewsDialog()

            prefsEditor!!.putInt("news2_800", 1).apply()
            backupManager!!.dataChanged()
        }

        // The rating dialog is built on a launch that did not come from a deep link; after a deep
        // link, only the deep_link flag is reset.
        if (deepLink == false) {
            if ("ko" != "pt_ra_paid_bemobi" && "ko" != "amazon") {
                DialogHelper.DialogBuilder(requireActivity()).threshold(4f).session(2).onFeedbackSubmit { a ->
                    sendFeedbackEmail(a)
                }.build().show()
            }
        } else {
            prefsEditor!!.putBoolean("deep_link", false).apply()
            backupManager!!.dataChanged()
        }

        mainView.findViewById<ImageButton>(R.id.restorebutton).setOnClickListener { onRestoreClick(it) }

        subscribeToTopics()

        // Loads the chapter off the main thread. onPreExecute clears verses, and onPostExecute
        // refreshes the list and scrolls.
        BackgroundTask().execute()

        return mainView
    }

    /**
     * Wires the buttons of the colour strip: copy, share, bookmark and the notes panel.
     */
    private fun initViews() {
        // Each colour-strip button runs its action and then leaves selection mode.
        mainView.findViewById<ImageButton>(R.id.copybutton).setOnClickListener { onCopyClick(it) }
        mainView.findViewById<ImageButton>(R.id.sharebutton).setOnClickListener { onShareClick(it) }
        mainView.findViewById<ImageButton>(R.id.markbutton).setOnClickListener { onMarkClick(it) }
        mainView.findViewById<ImageButton>(R.id.shownotesbutton).setOnClickListener { onShowNotesClick(it) }
    }

    /**
     * Shows or hides the apostolica notes panel.
     */
    private fun toggleNotes() {
        // Toggles only the panel's visibility; its text is set by toggleVerseSelection.
        if (notesScroll.visibility == View.VISIBLE) {
            notesScroll.visibility = View.GONE
        } else {
            notesScroll.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the news pages (NewsActivity). The caller sets "news2_800" so that they show only once.
     */
    private fun showNewsDialog() {
        startActivity(Intent(activity, NewsActivity::class.java))
    }

    /**
     * Shows or hides the next-chapter button while the list scrolls.
     */
    private fun applyPlayState(visible: Boolean) {
        // Called by the scroll listener to show or hide fabava.
        if (visible) {
            fabava.show()
        } else {
            fabava.hide()
        }
    }



    lateinit var mensagens: Array<String>
    var savedPosition: Int? = null
    lateinit var contentLayout:LinearLayout
    var TAGBar:Boolean = false
    lateinit var modeMenuItem: MenuItem
    /**
     * 0-based row of the first selected verse in the last share. ShareTask builds the verse in its
     * link from it.
     */
    var lastPosition: Int? = null
    var backPressed = false
    /**
     * Set by handlePushIntent, so the next onPause keeps the verse the push stored. onPause clears
     * it after skipping once.
     */
    var skipNextSave = false
    private var downloadHolder = false
    private var downloadHolder2 = false


    val isDownloadHolder: Boolean
        get() = downloadHolder


    val isDownloadHolder2: Boolean
        get() = downloadHolder2


    /**
     * Releases the banner, the databases and both service bindings before the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        if (this::adView.isInitialized) {
            adView.destroy()
        }
        bibleDatabase?.close()
        apostolicaDatabase?.close()

        // Unbind the service bound through audioListener:
        if (serviceBound) {
            activity?.unbindService(audioListener)
            serviceBound = false
        }

        // Unbind the billing service:
        if (billingService != null) {
            // billingConnection is lateinit; it is only touched when billingService is non-null.
            activity?.unbindService(billingConnection)
        }
        Log.v(TAG,"Entrei e Destroy o app")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.changeFont -> {
                try {
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    params.putString("versionsid", versionId)
                    analytics!!.logEvent("changeFont", params)
                } catch (e: Exception) { }
                startActivity(Intent(activity, FontMainActivity::class.java))
                return true
            }

            R.id.changeVer -> {
                try {
                    val params = Bundle()
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    params.putString("versionsid", versionId)
                    analytics!!.logEvent("changeSplit", params)
                } catch (e: Exception) { }
                /* Starting a new Intent */
                startActivity(Intent(activity, LangSplitDialogActivity::class.java))
                return true
            }

            R.id.imageaudio ->{
                // Initiate the response to start audio:
                playChapterAudio(true)
                return true
            }

            R.id.imagebusca ->{
                buscaImageId = item.itemId
                if (!adDisabled) {
                    // Each tap draws 0..9, and draw + 1 <= adChance decides whether the
                    // interstitial comes before search.
                    val randInt = Random()
                    val draw = randInt.nextInt(10)
                    if (draw+1 <= adChance) {
                        this.showInterstitialAd()
                    } else {
                        this.openBuscaActivity()
                    }
                } else {
                    this.openBuscaActivity()
                }
                return true
            }

            R.id.imageclear ->{

                refreshVerseViews()

                return true
            }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        Log.v(TAG,"Entrei final Pause")
        // Pause the banner:
        if (this::adView.isInitialized) {
            adView.pause()
        }

        // Shared prefs:
        try {
            // countHolder 0 means the chapter is loaded and no chapter change is pending.
            // Otherwise "ver" was already set to 1 by that change.
            if (countHolder != null && countHolder == 0) {

                // The saved verse is one past getSpanCount(), clamped to 1..verseCount. The lower
                // bound is applied last, so the stored value is at least 1 even when verseCount is
                // 0.
                verse = (getSpanCount() + 1)

                if (verse > verseCount) {
                    verse = verseCount
                }
                if (verse < 1) {
                    verse = 1
                }

                if (!skipNextSave) {
                    prefsEditor!!.putInt("ver", verse)
                    prefsEditor!!.commit()
                } else {
                    skipNextSave = false
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * One audio tick. While playing it highlights the current verse and posts updateSeekUI, which
     * calls back here. When not playing, it pauses if more than 0.6 s remain, or advances
     * otherwise. Example: stopped at 179.6 s of 180 s advances, at 100 s it pauses.
     */
    fun scheduleMediaCheck(timesa: Array<String>) {

        val aux:Int
        val aux2:Int
        try {
            // An unbound or failing service throws here, and the loop ends silently.
            aux = this.audioService.getCurrentPosition()
            aux2 = this.audioService.getDuration()
        } catch (e: Exception) {
            return
        }
        val aux3 = aux.toDouble() * 0.001
        val aux4 = aux2.toDouble() * 0.001




        try {
            if(aux3 < aux4) {
                if (this.audioService.isPlaying()) {
                    val task = Runnable{ updateSeekUI(this, timesa, aux)}
                    // Highlighting is skipped when there are no timings ("naotem").
                    if (timesa .size >= 1 && timesa[0] != "naotem") {
                        highlightVerseAtTime(timesa, aux)
                    }
                    handler.postDelayed(task, 50)
                } else {
                    Log.v("Media 1", "$aux3 - $aux4")
                    if (aux3 < (aux4 - 0.6)) {
                        Log.v("Media Pause", "Pause")
                        audioService.pause()
                        refreshVerseViews()


                    } else {
                        Log.v("Media Play", "Play")
                        this.advanceChapterAfterAudio()
                    }
                 }
             } else {
                 Log.v("Media", "Entrei final ")
                this.advanceChapterAfterAudio()
            }
        } catch (e: Exception) { }
    }

    /**
     * A grant runs playChapterAudio again, which now passes the permission check; a denial only
     * shows a snackbar.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        try {
            Log.i(TAG, "Entrei no onRequestPermissionsResult. $requestCode")
            if (requestCode == MainNewFragment.STORAGE_PERMISSION_REQUEST) {
                Log.i(TAG, "Received response for Storage permission request.")

                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: notify the user and start the audio.
                    Log.i(TAG, "Storage permission has now been granted. Showing preview.")
                    val layout = mainView.findViewById<View>(ViewIds.coordinatorLayout) as CoordinatorLayout
                    Snackbar.make(layout, R.string.permision_available_storage, 
                            Snackbar.LENGTH_SHORT).show()
                    playChapterAudio(true)

                } else {
                    Log.i(TAG, "Storage permission was NOT granted.")
                    val layout = mainView.findViewById<View>(ViewIds.coordinatorLayout) as CoordinatorLayout
                    Snackbar.make(layout, R.string.permissions_not_granted, 
                            Snackbar.LENGTH_SHORT).show()

                }

            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }catch (e:Exception){}

    }

    override fun onResume() {
        super.onResume()

        Log.v("Media", "Entrei final Resume")
        // Let the fragment's view receive key events:
        requireView().setFocusableInTouchMode(true)
        requireView().requestFocus()
        val listener = View.OnKeyListener { v, keyCode, event -> onBackKey(this, v, keyCode, event) }
        requireView().setOnKeyListener(listener)

        // Resume the banner unless ads were removed by a purchase.
        Log.v(TAG,"RESUME")
        flagCount = 1

        try {
            if (this::adView.isInitialized) {

                // compra_noads is read again, so a purchase made elsewhere removes the banner on
                // return.
                adDisabled = prefs?.getBoolean("compra_noads", false) ?: false

                // Disable ad if bought version:
                if (adDisabled == true) {
                    adView.removeAllViews()
                } else {
                    adView.resume()
                }
            }

        } catch (e: Exception) { }
    }




    lateinit var readkey: String
    lateinit var billingConnection: ServiceConnection

    /**
     * Verse rows of this chapter (livro, capitulo, versiculo, texto, plus rver for ntlh/msgpt).
     * onPostExecute closes it after taking verseCount.
     */
    var primaryCursor: Cursor? = null
    /**
     * Section titles, queried only when the database has a titulos table.
     */
    var secondaryCursor: Cursor? = null


    private var paralelo: Boolean = false
    private var readSync = false


    /**
     * Rereads the position and binds the audio service each time the fragment starts; unbinding
     * happens in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        Log.v(TAG, "START")
        bookCode = prefs!!.getString("livro", "01O")
        chapter = prefs!!.getInt("cap", 1)
        verse = prefs!!.getInt("ver", 1)
        paralelo = prefs!!.getBoolean("split", false)
        try {
            val serviceIntent = Intent(activity, AudioPlaybackService::class.java)
            requireActivity().bindService(
                serviceIntent,
                audioListener,
                Context.BIND_AUTO_CREATE
            )
        } catch (e: Exception) {
            //Do Nothing
        }
    }

    override fun onStop() {
        super.onStop()
        Log.v(TAG, "Entrei final Stop")
        Log.v(TAG, "STOP")
    }


    /**
     * Revalidates the apostolica subscription. Records flagged as bought on iOS are checked in
     * Firebase Realtime Database under apostolica/<uid>, and the others through the Play billing
     * service. On expiry it clears the purchase flags, switches an apostolica reader to acf and
     * shows a renew snackbar.
     */
    protected fun checkSubscription() {
        Log.v("Sub", "checkAssinatura")
        try {
            val compraIos = prefs!!.getBoolean("compra_apostolica_ios", false)
            if (compraIos) {
                val fireUser = FirebaseAuth.getInstance().currentUser
                // Without a signed-in user the iOS record cannot be looked up, and it is treated
                // as expired.
                if (fireUser == null) {
                    Log.v("Sub", "Assinatura Desativada")
                    prefsEditor!!.putBoolean("compra_apostolica", false)
                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                    prefsEditor!!.putString("purchaseData", "")
                    if (versionId!!.contentEquals("apostolica")) {
                        prefsEditor!!.putString("versaob", "acf")
                    }
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    val view2 = mainView.findViewById<CoordinatorLayout>(ViewIds.snack)
                    val snack7 = Snackbar.make(view2, getString(R.string.apo_expired), Snackbar.LENGTH_LONG)
                    snack7.setAction(R.string.apo_expired_renew, SubscribeClickListener())
                    snack7.setActionTextColor(Color.WHITE)
                    snack7.show()
                } else {
                    val database = FirebaseDatabase.getInstance().reference
                    val reference = database.child("apostolica").child(fireUser.uid)
                    reference.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                            Log.v(TAG, "No IOS Signature")
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            try {
                                val user = dataSnapshot.getValue(UserApostolicaIOS::class.java)!!
                                var ativado = false
                                if (user.tipo != null && user.ativado) {
                                    ativado = user.ativado
                                    // iOS subscriptions stay active for 40 days past their expiration date
                                    if (user.tipo!!.contentEquals("ios")) {
                                        val diff = Date().time - user.expirationDateMs
                                        // Whole days since expiry, at 86400000 ms per day.
                                        // Example: 40 days and 1 hour after expiry gives 40, which
                                        // deactivates.
                                        val days1 = diff / (1000 * 60 * 60 * 24)
                                        if (days1 >= 40) {
                                            ativado = false
                                        }
                                    }
                                    // campanhaAndroid entries expire one full day after their
                                    // expiration time.
                                    if (user.tipo!!.contentEquals("campanhaAndroid")) {
                                        val diff = Date().time - user.expirationDateMs
                                        val days1 = diff / (1000 * 60 * 60 * 24)
                                        if (days1 >= 1) {
                                            ativado = false
                                        }
                                    }
                                }
                                if (!ativado) {
                                    Log.v("Sub", "Assinatura Desativada")
                                    prefsEditor!!.putBoolean("compra_apostolica", false)
                                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                                    prefsEditor!!.putString("purchaseData", "")
                                    if (versionId!!.contentEquals("apostolica")) {
                                        prefsEditor!!.putString("versaob", "acf")
                                    }
                                    val fireUserInner = FirebaseAuth.getInstance().currentUser!!
                                    val userId = fireUserInner.uid
                                    val database2 = FirebaseDatabase.getInstance().reference
                                    // The server record is also marked inactive, besides the local
                                    // prefs.
                                    database2.child("apostolica").child(userId).child("ativado").setValue(false)
                                    prefsEditor!!.commit()
                                    backupManager!!.dataChanged()
                                    val view2 = mainView.findViewById<CoordinatorLayout>(ViewIds.snack)
                                    val snack7 = Snackbar.make(
                                        view2,
                                        getString(R.string.apo_expired),
                                        Snackbar.LENGTH_LONG
                                    )
                                    snack7.setAction(R.string.apo_expired_renew, SubscribeClickListener())
                                    snack7.setActionTextColor(Color.WHITE)
                                    snack7.show()
                                }

                            } catch (e: Exception) {
                                //Do Nothing
                            }
                        }
                    })
                }
            } else {
                val comprado = prefs!!.getBoolean("compra_apostolica", false)
                if (comprado) {

                    // Kept in a field, so onDestroy can unbind it while billingService is
                    // non-null.
                    billingConnection = object : ServiceConnection {
                        override fun onServiceDisconnected(name: ComponentName) {
                            billingService = null
                        }

                        override fun onServiceConnected(
                            name: ComponentName,
                            service: IBinder
                        ) {
                            billingService = IInAppBillingService.Stub.asInterface(service)
                            try {
                                // ativado becomes true only when the owned subscriptions include
                                // the apostolica SKU.
                                val ownedItems =
                                    billingService!!.getPurchases(
                                        3,
                                        requireActivity().packageName,
                                        "subs",
                                        null
                                    )
                                val response = ownedItems.getInt("RESPONSE_CODE")
                                var ativado = false

                                Log.v("Sub", "Response: $response")
                                if (response == 0) {
                                    val ownedSkus = ownedItems
                                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
                                    val purchaseDataList = ownedItems
                                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST")
                                    // The two lists are parallel: purchaseDataList[i] belongs to
                                    // ownedSkus[i].
                                    for (i in purchaseDataList!!.indices) {
                                        val purchaseData = purchaseDataList[i]
                                        val sku = ownedSkus!![i]
                                        if (sku.contentEquals("com.pelnevio.bibleoffline_ko.item.apostolica")) {
                                            Log.v("Sub", "purchaseData: $purchaseData")
                                            val purchaseDataId =
                                                prefs!!.getString("purchaseData", null)
                                            // Only when a purchase was stored earlier is the new
                                            // one compared and possibly uploaded.
                                            if (purchaseDataId != null && purchaseData !== "") {
                                                FirebaseMessaging.getInstance().token
                                                    .addOnCompleteListener { task ->
                                                        try {
                                                            val pushkey = (task.result as String).toString()
                                                            val obj =
                                                                JSONObject(purchaseDataId)
                                                            val obj2 = JSONObject(purchaseData)
                                                            val orderId1 = obj.getString("orderId")
                                                            val orderId2 = obj2.getString("orderId")
                                                            // Only a purchase with a new order id is stored again
                                                            if (!orderId1.contentEquals(orderId2)) {

                                                                val packageName =
                                                                    obj2.getString("packageName")
                                                                val productId =
                                                                    obj2.getString("productId")
                                                                val purchaseTime =
                                                                    obj2.getLong("purchaseTime")
                                                                val purchaseState =
                                                                    obj2.getInt("purchaseState")
                                                                val purchaseToken =
                                                                    obj2.getString("purchaseToken")
                                                                val autoRenewing =
                                                                    obj2.getBoolean("autoRenewing")

                                                                val apostolicaData = UserApostolica(
                                                                    orderId2,
                                                                    packageName,
                                                                    productId,
                                                                    purchaseTime,
                                                                    purchaseState,
                                                                    purchaseToken,
                                                                    autoRenewing,
                                                                    "android",
                                                                    true,
                                                                    pushkey
                                                                )
                                                                // The record is written under apostolica/<uid> with
                                                                // the push token, and the new purchase JSON replaces
                                                                // the stored one.
                                                                val fireUser =
                                                                    FirebaseAuth.getInstance()
                                                                        .currentUser
                                                                if (fireUser != null) {
                                                                    val userId =
                                                                        fireUser.uid
                                                                    val db =
                                                                        FirebaseDatabase.getInstance()
                                                                            .reference
                                                                    db.child("apostolica").child(
                                                                        userId
                                                                    ).setValue(
                                                                        apostolicaData
                                                                    )
                                                                    prefsEditor!!.putString(
                                                                        "purchaseData",
                                                                        purchaseData
                                                                    )
                                                                    prefsEditor!!.commit()
                                                                    backupManager!!.dataChanged()
                                                                }
                                                            }
                                                        } catch (e: Exception) {
                                                            //Do Nothing
                                                        }

                                                    }
                                            }
                                            ativado = true
                                        }
                                    }
                                }
                                if (!ativado) {
                                    Log.v("Sub", "Assinatura Desativada")
                                    prefsEditor!!.putBoolean("compra_apostolica", false)
                                    prefsEditor!!.putString("purchaseData", "")
                                    if (versionId!!.contentEquals("apostolica")) {
                                        prefsEditor!!.putString("versaob", "acf")
                                    }
                                    val fireUser =
                                        FirebaseAuth.getInstance().currentUser
                                    if (fireUser != null) {
                                        val userId =
                                            fireUser.uid
                                        val db =
                                            FirebaseDatabase.getInstance().reference
                                        db.child("apostolica").child(userId)
                                            .child("ativado").setValue(
                                                false
                                            )
                                    }
                                    prefsEditor!!.commit()
                                    backupManager!!.dataChanged()
                                    val view2 = mainView.findViewById<CoordinatorLayout>(ViewIds.snack)
                                    val snack7 = Snackbar.make(
                                        view2,
                                        getString(R.string.apo_expired), Snackbar.LENGTH_LONG
                                    )
                                    snack7.setAction(R.string.apo_expired_renew, SubscribeClickListener())
                                    snack7.setActionTextColor(Color.WHITE)
                                    snack7.show()
                                } else {
                                    Log.v("Sub", "Assinatura Ativa")
                                }

                            } catch (e: Exception) {
                                //Do Nothing
                            }
                        }
                    }

                    // Binds to the store's billing service; the result is handled in
                    // billingConnection.onServiceConnected.
                    var serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                    serviceIntent.setPackage("com.android.vending")
                    requireActivity().bindService(
                        serviceIntent, billingConnection,
                        Context.BIND_AUTO_CREATE
                    )
                }
            }

        } catch (e: Exception) {
            //Do Nothing
        }
    }

    fun playWhenReady(timeverses: String) {
        Log.v("Media", "Inicei o Progresas: " + audioService.isPrepared())
        // Retries once a second, at most ten times, until the audio service is ready
        if (!audioService.isPrepared() && pageCounter <= 10) {
            // The Runnable calls this method again after 1 s. Once pageCounter passes 10, or the
            // service is prepared, the counter resets and bindChapter runs.
            val now = this
            val primaryCommands = Runnable { now.playWhenReady(timeverses) }
            pageCounter++
            handler.postDelayed(primaryCommands, 1000)
        } else {
            pageCounter = 0
            bindChapter(timeverses)
        }
    }

    /**
     * Offers the subscription screen; cancelling does nothing.
     */
    fun showBuyDialog() {
        val now = this
        AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.apobuydialogtext))
            .setTitle(getString(R.string.apobuydialogtitle)).setCancelable(true)
            .setPositiveButton(
                getString(R.string.nivbuydialogviewprice),
                DialogInterface.OnClickListener { dialog, which ->
                    now.startActivity(Intent(now.requireActivity(), SubApostolicaActivity::class.java))
                }).setNegativeButton(
                getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, which ->
                })
            .show()
    }

    /**
     * Labels the five speeds changeSpeed cycles through; any other value shows "1.00x".
     */
    fun formatSpeed(speed: Float): String {
        var label = "1.00x"
        if (speed != 1.0f) {
            if (speed == 0.75f) {
                label = "0.75x"
            } else if (speed == 0.9f) {
                label = "0.90x"
            } else if (speed == 1.25f) {
                label = "1.25x"
            } else if (speed == 1.5f) {
                label = "1.50x"
            }
        }
        return label
    }






    private var flagC2 = false
    private var flagT1 = false
    private var hasUpdates: Boolean? = null
    private var adLoading = false
    /**
     * True while the in-list ad row is on screen and audio is idle. Only the scroll listener reads
     * it.
     */
    private var adRowVisible = false


    /**
     * Loads the chapter. doInBackground opens the database, queries verses, chapter counts and
     * titles, and builds the VerseModel rows. onPostExecute, on the main thread, sets verseCount,
     * closes the cursors, refreshes the list and handles a pending push or audio start.
     */
    inner class BackgroundTask : AsyncTask<Void, Void, String>() {

        protected override fun doInBackground(vararg params: Void): String {
            Log.v(TAG, "CarregaBanco doInBackground")
            try {
                Log.v(TAG, "onCreateView 1 Antes DB")
                // The apostolica version has its own helper, and failures creating or opening it
                // are ignored. The main helper rethrows.
                if (versionId!!.contentEquals("apostolica")) {
                    apostolicaDatabase = ApostolicaDbHelper(mContext)
                    try {
                        apostolicaDatabase!!.createDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        apostolicaDatabase!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    bibleDatabase = BibleDatabaseHelper(mContext)
                    try {
                        bibleDatabase!!.createDatabase()
                    } catch (ioe: IOException) {
                        throw Error("Unable to create database")
                    }
                    try {
                        bibleDatabase!!.openDatabase()
                    } catch (sqle2: SQLException) {
                        throw sqle2
                    }
                }
                // versionId is read again here, after the helper was chosen with the earlier
                // value.
                versionId = prefs!!.getString("versaob", getString(R.string.versaob)).toString()
                Log.v(TAG, "lingua: " + versionId!!)
                try {
                    val database: SQLiteDatabase = if (versionId!!.contentEquals("apostolica")) {
                        apostolicaDatabase!!.writableDatabase
                    } else {
                        bibleDatabase!!.writableDatabase
                    }
                    // ntlh and msgpt also fetch rver, a display verse number read as column 4
                    // below.
                    if (versionId!!.contentEquals("ntlh") || versionId!!.contentEquals("msgpt")) {
                        primaryCursor = database.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto", "rver"), "livro = ? and capitulo = ? order by versiculo", arrayOf(bookCode.toString(), chapter.toString()), null, null, null)
                    } else {
                        primaryCursor = database.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? and capitulo = ? order by versiculo", arrayOf(bookCode.toString(), chapter.toString()), null, null, null)
                    }
                    // With "group by capitulo" each chapter yields one row, so the count is the
                    // chapter total. A book with 50 chapters gives 50. This count is for the book
                    // at bookIndex - 1, while the next query counts bookCode's chapters.
                    val cu9 = database.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(AppUtils.bookByIndex(bookIndex!! - 1).toString()), null, null, null)
                    endPage = cu9.count
                    // Counts chapters of the current book, which goes into lastId for the
                    // chapter-advance code.
                    val cu10 = database.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(bookCode.toString()), null, null, null)
                    lastId = cu10.count
                    cu9.close()
                    cu10.close()
                    hasUpdates = false
                    // The titulos table is optional. Its presence sets hasUpdates and switches
                    // headings to the database.
                    val c2 = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'", null)
                    if (c2 != null) {
                        if (c2.count > 0) {
                            c2.close()
                            hasUpdates = true
                        }
                        c2.close()
                    }
                    if (hasUpdates!!) {
                        secondaryCursor = database.query("titulos", arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"), "livro = ? and capitulo = ?", arrayOf(bookCode.toString(), chapter.toString()), null, null, null)
                    } else {
                        // Without that table, listed versions read their headings from an asset
                        // through AssetLineReader, matching book@chapter@.
                        if (versionId!!.contentEquals("acf") || versionId!!.contentEquals("portuguese") || versionId!!.contentEquals("kja") || versionId!!.contentEquals("ptrecebida") || versionId!!.contentEquals("ptantiga") || versionId!!.contains("sqlite") || versionId!!.contains("ntlh") || versionId!!.contains("nvipt") || versionId!!.contains("nvt") || versionId!!.contains("arc")) {
                            bookList = AssetLineReader.readMatchingLines(mContext!!, bookCode + "@" + chapter + "@", "3")
                        }
                    }
                } catch (sqle2: SQLException) {
                    // After a query failure the database file is copied again and the error
                    // rethrown to the outer catch.
                    val isApostolica = versionId!!.contentEquals("apostolica")
                    try {
                        if (isApostolica) {
                            apostolicaDatabase!!.copyDatabase()
                        } else {
                            bibleDatabase!!.copyDatabase()
                        }
                    } catch (ignored: IOException) {
                    }
                    throw sqle2
                }
                // Clamps verse to 1..row count. With 20 verses, a stored 25 or a 0 both
                // become 1.
                if (verse >= 1) {
                    if (verse > primaryCursor!!.count) {
                        verse = 1
                    }
                } else {
                    verse = 1
                }
                // The four per-row arrays are sized to the cursor count and share its row index.
                notificationTexts = arrayOfNulls<String>(primaryCursor!!.count)
                noteTexts = arrayOfNulls<String>(primaryCursor!!.count)
                verseOrder = IntArray(primaryCursor!!.count)
                notificationCodes = arrayOfNulls<Int>(primaryCursor!!.count)
                loadNotes()
            } catch (er: Exception) {
            }
            try {
                if (versionId!!.contentEquals("niv")) {
                    for (i in 0 until primaryCursor!!.count) {
                        primaryCursor!!.moveToPosition(i)
                        val match_2: String = primaryCursor!!.getString(3)
                        // Footnote count is the number of pieces after splitting on "<n>", minus
                        // 1. Example: "a <n>x</n> b <n>y</n>" splits into 3 and gives 2.
                        notificationCodes[i] = match_2.split("<n>".toRegex()).toTypedArray().size - 1
                    }
                }
                var icone = "&#128172;"
                val length = primaryCursor!!.count
                for (i in 0 until length) {
                    verseOrder[i] = 0
                    primaryCursor!!.moveToPosition(i)
                    val versiculos = VerseModel()
                    versiculos.versiculo = primaryCursor!!.getString(2)
                    versiculos.texto = primaryCursor!!.getString(3)
                    versiculos.textoHTML = HtmlCompat.fromHtml(versiculos.texto, 0)
                    versiculos.tyfontes = fonts[fontIndex]
                    versiculos.modo = mode
                    // audiobar 4 keeps the playing bar hidden until highlightVerseAtTime sets 0.
                    versiculos.audiobar = 4
                    versiculos.fonte = fontSize
                    versiculos.cap = chapter
                    versiculos.livro = bookCode
                    versiculos.linguaBan = versionId
                    versiculos.visibilidade = 0
                    // Only the first verse row carries the apostolica buttons and their flags.
                    if (versionId!!.contentEquals("apostolica") && (i == 0)) {
                        versiculos.personagens = downloadPending
                        versiculos.estudos = estudosFound
                        versiculos.ofertas = isPlaying2
                        versiculos.tup = tup
                    }
                    // The saved colour and note are keyed by book index, chapter and the verse
                    // number from column 2.
                    versiculos.cores = prefs!!.getString("cores_" + AppUtils.bookIndex(bookCode) + "_" + chapter + "_" + primaryCursor!!.getString(2), "")
                    versiculos.anotacoes = prefs!!.getString("anotacoes_" + AppUtils.bookIndex(bookCode) + "_" + chapter + "_" + primaryCursor!!.getString(2), "")
                    if (versionId!!.contentEquals("niv")) {
                        val match_2: String = primaryCursor!!.getString(3)
                        notificationCodes[i] = match_2.split("<n>".toRegex()).toTypedArray().size - 1
                        versiculos.notc = notificationCodes[i]
                        // noteTexts shows footnotes in bold braces, so <n>x</n> becomes <b>{ x
                        // }</b>. notificationTexts keeps the markers and replaces each footnote
                        // body with the icon. Both start with four non-breaking spaces and the
                        // bold small verse number.
                        noteTexts[i] = "&nbsp&nbsp&nbsp&nbsp<small><b>" + primaryCursor!!.getString(2).toString() + "</b></small> " +
                                "</n>".toRegex().replace("<n>".toRegex().replace(primaryCursor!!.getString(3).replace("\ufffd", "\u00e0").replace("{~}", ""), "<b>{ "), " }</b>")
                        notificationTexts[i] = "&nbsp&nbsp&nbsp&nbsp<small><b>" + primaryCursor!!.getString(2).toString() + "</b></small> " +
                                "(?<=<n>).*?(?=</n>)".toRegex().replace(primaryCursor!!.getString(3).replace("\ufffd", "\u00e0").replace("{~}", ""), icone)
                    }
                    versiculos.rver = primaryCursor!!.getString(2)
                    if (versionId!!.contentEquals("ntlh") || versionId!!.contentEquals("msgpt")) {
                        versiculos.rver = primaryCursor!!.getString(4)
                    }
                    if (versionId!!.contentEquals("niv") && (notificationCodes[i]!! > 0)) {
                        versiculos.noti = notificationTexts[i]
                        versiculos.notiHTML = HtmlCompat.fromHtml(versiculos.noti, 0)
                    } else {
                        if (versionId!!.contentEquals("apostolica")) {
                            // For apostolica, the icon is appended only to verses that have a
                            // note.
                            icone = if (aponote[i] != null) "&#128172;" else ""
                            var nota = "&nbsp&nbsp&nbsp&nbsp<small><b>" +
                                    versiculos.rver.toString() + "</b></small> " +
                                    "(?<=<n>).*?(?=</n>)".toRegex().replace(primaryCursor!!.getString(3).replace("\ufffd", "\u00e0").replace("{~}", ""), "") +
                                    icone
                            // <J> spans become font colour tags when jesusRed is on.
                            if (jesusRed!!) {
                                nota = nota.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                            }
                            versiculos.noti = nota
                            versiculos.notiHTML = HtmlCompat.fromHtml(nota, 0)
                        } else {
                            var nota = "&nbsp&nbsp&nbsp&nbsp<small><b>" +
                                    versiculos.rver.toString() + "</b></small> " +
                                    "(?<=<n>).*?(?=</n>)".toRegex().replace(primaryCursor!!.getString(3).replace("\ufffd", "\u00e0").replace("{~}", ""), "")
                            if (jesusRed!!) {
                                nota = nota.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                            }
                            if (versionId!!.contentEquals("ntlh") || versionId!!.contentEquals("msgpt")) {
                                versiculos.noti = nota.replace("\n", "<br />")
                                versiculos.notiHTML = HtmlCompat.fromHtml(versiculos.noti, 0)
                                // Empty ntlh/msgpt verses get visibilidade 8 (View.GONE), so
                                // merged verses take no space, and scrollToVerseTask skips them.
                                if (primaryCursor!!.getString(3).isEmpty()) {
                                    versiculos.visibilidade = 8 //invisivel e nao ocupa espaco
                                }
                            } else {
                                versiculos.noti = nota
                                versiculos.notiHTML = HtmlCompat.fromHtml(nota, 0)
                            }
                        }
                    }
                    Log.v("Titulos", "${hasUpdates!!} ")
                    var u = ""
                    // Headings are looked up only when titlesMode is 0.
                    if (titlesMode == 0) {
                        if (hasUpdates == false) {
                            if (bookList != null) {
                                for (y in 0..bookList!!.size - 1) {
                                    try {
                                        val partes = bookList!![y].split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        // Asset lines are book@chapter@verse@title[@subtitle]. A
                                        // title with a subtitle becomes "<b>title</b><br
                                        // />subtitle".
                                        if (partes[2].toInt() == primaryCursor!!.getString(2).toInt()) {
                                            u = if (partes.size > 4) {
                                                "<b>" + partes[3] + "</b><br />" + partes[4]
                                            } else {
                                                "<b>" + partes[3] + "</b>"
                                            }
                                        }
                                    } catch (exer: NullPointerException) {
                                    }
                                }
                            }
                        } else {
                            // a failing title row ends the search and keeps the title found so far
                            try {
                                for (y in 0 until secondaryCursor!!.count) {
                                    secondaryCursor!!.moveToPosition(y)
                                    if (secondaryCursor!!.getString(2).toInt() == primaryCursor!!.getString(2).toInt()) {
                                        if (secondaryCursor!!.getString(4).isNotEmpty()) {
                                            // "\sc" markers are removed from database titles, and
                                            // the last matching row wins.
                                            u = "<b>" + secondaryCursor!!.getString(3).replace("\\sc", "") + "</b><br />" + secondaryCursor!!.getString(4)
                                        } else {
                                            u = "<b>" + secondaryCursor!!.getString(3).replace("\\sc", "") + "</b>"
                                        }
                                    }
                                }
                            } catch (exer: Exception) {
                            }
                        }
                    }
                    Log.v("Titulos 2", "$u ")
                    versiculos.titulo = u
                    versiculos.copyright = false
                    versiculos.read = false
                    versiculos.nvt = false
                    versiculos.publicidade = false
                    versiculos.audiocopy = false
                    versiculos.corAccent = accentColor
                    versiculos.getBookmarkBack = AppUtils.getBookmarkBack(versiculos.cores, mContext)
                    versiculos.getTextColor = AppUtils.getTextColor(versiculos.cores, mContext, mode)
                    verses!!.add(versiculos)
                }
                val p = VerseModel()
                p.read = true
                p.copyright = false
                p.audiocopy = false
                p.cap = chapter
                p.livro = bookCode
                p.linguaBan = versionId
                p.readkey = readkey
                p.readtotalkey = readtotalkey
                p.readchapter = isRead
                p.nvt = false
                p.publicidade = false
                verses!!.add(p)
                if (versionId!!.contentEquals("nvt")) {
                    val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    var msg = "Adquira a versão física da NVT"
                    var lnk = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=AFFILIATE_TAG"
                    // Remote config can replace the promo text and link.
                    if (firebaseRemoteConfig.getString("nvttext").isNotEmpty()) {
                        msg = firebaseRemoteConfig.getString("nvttext")
                    }
                    if (firebaseRemoteConfig.getString("nvtlink").isNotEmpty()) {
                        lnk = firebaseRemoteConfig.getString("nvtlink")
                    }
                    val textSize = firebaseRemoteConfig.getLong("nvtTextSize")
                    val nvt = VerseModel()
                    nvt.read = false
                    nvt.audiocopy = false
                    nvt.copyright = false
                    nvt.texto = msg
                    nvt.textoHTML = HtmlCompat.fromHtml(msg, 0)
                    nvt.fonte = textSize.toFloat()
                    nvt.titulo = msg
                    nvt.readkey = lnk
                    nvt.nvt = true
                    nvt.publicidade = false
                    verses!!.add(nvt)
                }
                if ((!adDisabled) && bannerRect) {
                    val q = VerseModel()
                    q.read = false
                    q.audiocopy = false
                    q.copyright = false
                    q.nvt = false
                    q.publicidade = true
                    q.cap = chapter
                    q.livro = bookCode
                    q.linguaBan = versionId
                    q.readkey = readkey
                    q.readtotalkey = readtotalkey
                    q.readchapter = isRead
                    q.estudos = false
                    verses!!.add(q)
                }
                if (versionId!!.contentEquals("ara")) {
                    val b = VerseModel()
                    b.copyright = false
                    b.audiocopy = true
                    b.read = false
                    b.nvt = false
                    b.linguaBan = versionId
                    b.publicidade = false
                    b.texto = AppUtils.audioCopyright(versionId, mContext)
                    b.textoHTML = HtmlCompat.fromHtml(b.texto, 0)
                    verses!!.add(b)
                }
                val a = VerseModel()
                a.copyright = true
                a.audiocopy = false
                a.read = false
                a.nvt = false
                a.linguaBan = versionId
                a.publicidade = false
                a.texto = AppUtils.copyrightText(versionId, mContext)
                a.textoHTML = HtmlCompat.fromHtml(a.texto, 0)
                verses!!.add(a)
            } catch (er: Exception) {
            }
            return "Done!"
        }



        // Called before doInBackground
        // Always called in the UI thread, it allows you to perform an action before execution.
        override fun onPreExecute() {
            // Clears the shared list on the main thread before the worker fills it.
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            Log.v(TAG, "CarregaBanco onPreExecute")
            verses!!.clear()
        }

        // Called after doInBackground
        override fun onPostExecute(result: String) {

            super.onPostExecute(result)
            try {

                chapter

                if (primaryCursor != null) {
                    // verseCount takes the row count before the cursor is closed, or 0 when
                    // there is no cursor.
                    verseCount = primaryCursor!!.count

                    primaryCursor!!.close()
                } else {

                    verseCount = 0
                }

                if (secondaryCursor != null) {
                    secondaryCursor!!.close()
                }

                adapter!!.notifyDataSetChanged()

                // An audiodownload argument, set by advanceChapterAfterAudio, starts this
                // chapter's audio once. It is removed, so a rebuild does not start it again.
                val b = arguments
                if (b != null) {
                    Log.v("Media", "Entrei final 5")
                    val onClickDownload = b.getBoolean("audiodownload", false)
                    if (onClickDownload) {
                        b.remove("audiodownload")
                        playChapterAudio(false)
                    }

                }
            } catch (e: Exception) {
            }

            Log.v(TAG, "VER 1 " + verse)
            try {
                // Only a saved verse within 1..verseCount is scrolled to.
                if (verse in 1..verseCount) {

                    Log.v(TAG, "VER 2 " + verse)
                    // Posting runs the scroll after this pass, once the adapter has the new rows.
                    handler.post(scrollToVerseTask)
                }
                // From here on, onPause may save the scroll position for this chapter.
                countHolder = 0
            } catch (e: Exception) {

            }

            progressBar.visibility = View.GONE
            clearToolbarTitle()
            // Push routing runs last, after the chapter is shown, and may navigate away.
            handlePushIntent()

        }
    }


    /**
     * Downloads the chapter mp3 behind a progress dialog and calls playDownloadedAudio in
     * onPostExecute whether or not a file was saved; a missing file gets the audio error dialog.
     */
    inner class AudioDownloadTask : AsyncTask<String, String, String>() {

        private var progressDialog: ProgressDialog? = null


        override fun doInBackground(vararg aurl: String): String? {
            var bytes_read = 0
            val buffer = ByteArray(1024)
            try {

                val urlpath = aurl[0]
                val url = URL(urlpath)
                val con = url.openConnection()
                con.connect()

                // This will get the length of the file
                val lenghtOfFile = con.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lenghtOfFile")

                // Checks the size of the file
                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lenghtOfFile")

                    // input stream to read file - with 8k buffer
                    val input = BufferedInputStream(url.openStream())

                    // Output stream to write file to sdcard
                    val createFolderPath = (requireActivity().getExternalFilesDir(null)!!.toString() + "/" + requireActivity().packageName + "/" + versionId
                            + "/mp3/")
                    File(createFolderPath).mkdirs()

                    val setAppId = (requireActivity().getExternalFilesDir(null)!!.toString() + "/" + requireActivity().packageName + "/" + versionId
                            + "/mp3/" + bookCode + "_" + chapter + ".mp3")


                    // An existing file at this path is overwritten, for example <external
                    // files>/<package>/<versionId>/mp3/<bookCode>_<chapter>.mp3.
                    val output = FileOutputStream(setAppId)

                    var total: Long = 0
                    /**
                     * Reads the file in chunks, publishing the progress after each one.
                     */
                    while ({ bytes_read = input.read(buffer); bytes_read }() != -1) {

                        total += bytes_read.toLong()
                        // publishing the progress....
                        val percentage = (total * 100 / lenghtOfFile).toInt()
                        publishProgress("" + percentage)
                        output.write(buffer, 0, bytes_read)
                    }

                    // flushing output
                    output.flush()

                    // closing streams
                    output.close()
                    input.close()
                }

            } catch (e: Exception) {

            }

            // The result is not read; onPostExecute starts playback either way.
            return null

        }


        override fun onCancelled(s: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e5: Exception) {
            }

        }

        override fun onPostExecute(s: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e5: Exception) {
            }

            showAudioTip()
            playDownloadedAudio()
        }

        override fun onProgressUpdate(vararg progress: String) {
            Log.d("ANDRO_ASYNC", progress[0])
            try {
                progressDialog!!.progress = Integer.parseInt(progress[0])
            } catch (e: Exception) {
            }

        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Creating a dialog as a progress bar to be displayed
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            progressDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog!!.setMessage(getString(R.string.download))
            progressDialog?.show()

            // Cancelling closes the dialog, but the download keeps running.
            progressDialog!!.setOnCancelListener { }
        }
    }


    /**
     * Shows a progress dialog, then the link share for the version, book, chapter and first
     * selected verse, with the text as the quote.
     */
    inner class ShareTask : AsyncTask<String, String, String>() {

        private var progressDialog: ProgressDialog? = null

        override fun doInBackground(vararg params: String): String? {

            // lastPosition is the 0-based first selected row, so row 15 links verse 16.
            val num = lastPosition!! + 1
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://bible.example/app/" + versionId + "/"
                        + bookCode + "/" + chapter + "/" + num))
                .setQuote(params[0])
                .build()
            shareDialog.show(content)



            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()

            // Creating a dialog as a progress bar to be displayed
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(getString(R.string.share_dialog))
            progressDialog!!.isIndeterminate = false
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }

    companion object {

        private const val STORAGE_PERMISSION_REQUEST = 0

        private val TAG: String = MainNewFragment::class.java.simpleName

        /**
         * Cycles 1.0 → 1.25 → 1.5 → 0.75 → 0.9 → 1.0, applies the result to the player and stores
         * it in speed_tipo. Any other speed stays unchanged.
         */
        private fun changeSpeed(fragment: MainNewFragment, view: View) {
            when {
                fragment.playbackSpeed == 1.0f -> fragment.playbackSpeed = 1.25f
                fragment.playbackSpeed == 0.75f -> fragment.playbackSpeed = 0.9f
                fragment.playbackSpeed == 0.9f -> fragment.playbackSpeed = 1.0f
                fragment.playbackSpeed == 1.25f -> fragment.playbackSpeed = 1.5f
                fragment.playbackSpeed == 1.5f -> fragment.playbackSpeed = 0.75f
            }

            fragment.audioService.setSpeed(fragment.playbackSpeed!!)
            fragment.prefsEditor!!.putFloat("speed_tipo", fragment.playbackSpeed!!)
            fragment.prefsEditor!!.commit()
            val speedButton = fragment.mainView.findViewById<Button>(ViewIds.speedButton)
            speedButton.text = fragment.formatSpeed(fragment.playbackSpeed!!)
        }

        /**
         * Stores tabcapo 1 and stops any playing audio before opening the book picker.
         */
        private fun openBookList(fragment: MainNewFragment, view: View) {
            fragment.prefsEditor!!.putInt("tabcapo", 1)
            fragment.prefsEditor!!.commit()

            try {
                if (fragment.audioService.isPlaying()) {
                    fragment.audioService.pause()
                    fragment.audioService.stop()
                    fragment.refreshVerseViews()
                }

                // Request code 500 is shared by the book and language pickers.
                fragment.startActivityForResult(Intent(fragment.activity, LivroActivity::class.java), 500)
                fragment.requireActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
            } catch (_: Exception) {
            }
        }

        private fun requestStoragePermission(fragment: MainNewFragment, view: View) {
            try {
                fragment.requestPermissions(
                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    STORAGE_PERMISSION_REQUEST
                )
            } catch (_: Exception) {
            }
        }

        private fun openLanguageScreen(fragment: MainNewFragment, view: View) {
            try {
                if (fragment.audioService.isPlaying()) {
                    fragment.audioService.pause()
                    fragment.audioService.stop()
                    fragment.refreshVerseViews()
                }

                fragment.startActivityForResult(Intent(fragment.activity, LangNewActivity::class.java), 500)
                fragment.requireActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
            } catch (_: Exception) {
            }
        }

        /**
         * Same as openBookList, without the tabcapo write.
         */
        private fun openBookScreen(fragment: MainNewFragment, view: View) {
            try {
                if (fragment.audioService.isPlaying()) {
                    fragment.audioService.pause()
                    fragment.audioService.stop()
                    fragment.refreshVerseViews()
                }

                fragment.startActivityForResult(Intent(fragment.activity, LivroActivity::class.java), 500)
                fragment.requireActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down)
            } catch (_: Exception) {
            }
        }

        private fun openAudioSite(fragment: MainNewFragment, view: View) {
            try {
                val intent = Intent("android.intent.action.VIEW")
                intent.data = Uri.parse("https://audio.example")
                fragment.startActivity(intent)
            } catch (_: Exception) {
            }
        }
    }
}
