package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import database.BibleDatabaseHelper
import app.model.VerseModel
import app.bible.ui.AppUtils
import java.io.File

/**
 * Shows one chapter and drives the audio panel. Moving to the next chapter is done by writing
 * "livro", "cap" and "ver" to prefs and then navigating.
 */
class MainNewFragment : Fragment() {

    /**
     * Null until set. The purchase dialog in playChapterAudio opens only on an explicit false, so
     * null never triggers it.
     */
    private var adsEnabled: Boolean? = null
    private lateinit var interstitialAd: InterstitialAd

    private lateinit var audioController: BibleDatabaseHelper
    private val handler = Handler()

    private var countHolder: Int? = null
    private var lastIdC: Int? = null
    private var backupManager: BackupManager? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var bookIndex: Int? = null
    private var bookCode: String? = null
    private var chapter: Int = 1
    private var verseCount = 0
    private lateinit var mainView: View
    private var versionId: String? = "acf"
    private var verses: List<VerseModel>? = null
    private lateinit var timeversesarray: Array<String?>
    private var analytics: FirebaseAnalytics? = null
    private var audioVisible: Boolean = false

    private lateinit var tokens1anot: String

    /**
     * mAudioService is set only while the audio service is bound and is cleared when the
     * connection drops.
     */
    private val audioListener: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, serviceBinder: IBinder) {
            mAudioService = (serviceBinder as AudioBinder).service
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mAudioService = null
        }
    }

    /**
     * Shows the full audio controls and hides the compact bottom buttons. Any exception, such as a
     * missing view, is swallowed.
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
            // 0 is View.VISIBLE, so only a showing FAB is hidden.
            if (getFabava().getVisibility() == 0) {
                getFabava().hide()
            }
            if (getFabVol().getVisibility() == 0) {
                getFabVol().hide()
            }
            setPlayFabVisible(false)
        } catch (e: Exception) {

        }
    }

    private fun onAudioClick(view: View) {
        toggleAudio()
    }

    /**
     * Hides the play row and shows the compact bottom buttons, including the expand button.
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
     * Hides the toggle container but keeps the play row shown, then restores the FABs and the play
     * FAB.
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
        // 8 is View.GONE, so only FABs that are GONE are shown again. INVISIBLE ones stay as they
        // are.
        if (getFabava().getVisibility() == 8) {
            getFabava().show()
        }
        if (getFabVol().getVisibility() == 8) {
            getFabVol().show()
        }
        setPlayFabVisible(true)
    }

    private fun onShareClick(view: View) {
        shareVerses()
    }

    /**
     * Panel errors are ignored so the player stays stopped even if the views are missing.
     */
    private fun onStopAudioClick(view: View) {
        getAudioService().stopPlayer()
        try {
            collapseAudioPanel()
            refreshVerseViews()
        } catch (e: Exception) {
        }
    }

    /**
     * Same chapter step as goToNextChapter. It first resets and stops the player, and runs only
     * while attached and while isScreenOn2 holds. Nothing is saved and no navigation happens when
     * lastIdC is null.
     */
    private fun advanceChapterAfterAudio() {
        if (activity != null) {
            Log.v("Media", "Entrei final 2")
            getAudioService().resetPlayer()
            getAudioService().stopPlayer()
            refreshVerseViews()
            if (isScreenOn2(this.context)) {
                // Resets the verse to 1 so the new chapter opens at its first verse.
                countHolder = Integer.valueOf(1)
                prefsEditor!!.putInt("ver", 1)
                if (lastIdC != null) {
                    // On a book's last chapter, go to chapter 1 of the next book. For bookIndex 65
                    // the code wraps to book "01O" instead of using bookIndex + 1. Example:
                    // lastIdC 5 and chapter 5 gives the next book, cap 1. Chapter 4 gives the same
                    // book, cap 5.
                    if (chapter == lastIdC) {
                        if (bookIndex != 65) {
                            prefsEditor!!.putString("livro", AppUtils.bookCodeFor(bookIndex!! + 1))
                            prefsEditor!!.putInt("cap", 1)
                            // commit writes synchronously, so the new position is stored before
                            // navigate runs.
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
                    // Tells Backup Manager that the stored prefs changed.
                    backupManager!!.dataChanged()
                    Log.v("Media", "Entrei final 3")
                    val bundle = Bundle()
                    bundle.putBoolean("audiodownload", true)
                    // The "audiodownload" flag goes into this fragment's own arguments and also
                    // into the navigation bundle.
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
     * Returning false leaves the touch unconsumed, so other handlers on the view still receive it.
     */
    private fun onVerseTouch(view: View, event: MotionEvent): Boolean {
        handleVerseTouch(view)
        return false
    }

    /**
     * Without the audio reset. Navigation errors are swallowed, so the saved position may change
     * even if navigation fails.
     */
    private fun goToNextChapter() {
        countHolder = Integer.valueOf(1)
        prefsEditor!!.putInt("ver", 1)
        if (lastIdC != null) {
            if (chapter == lastIdC) {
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
            try {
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
        seekForward(timeversesarray)
    }

    private fun openNotes() {
        tokens1anot = ""
        var knockKnockJoke = ""
        var text4 = ""
        var text5 = ""
        if (verseCount > 0) {
            var selectedCount = 0
            var i3 = 0


            // do-while runs its body at least once, hence the verseCount > 0 guard. i3 runs from 0
            // to verseCount - 1.
            do {
                val i4 = i3 + 1
                if (getVerseOrder()[i3] == 1) {
                    // text4 becomes "first-last" of the selected verses. Selecting 3, 4 and 7
                    // gives "3", then "3-4", then "3-7". text5 and tokens1anot keep the values
                    // from the last selected verse.
                    if (selectedCount == 0) {
                        knockKnockJoke = (i3 + 1).toString() + ""
                        text4 = (i3 + 1).toString() + ""
                        selectedCount++
                    } else {
                        text4 = knockKnockJoke + "-" + (i3 + 1)
                    }
                    val spanned: Spanned = Html.fromHtml(verses!![i3].noti)
                    text5 = spanned.trim().toString()

                    val kalimat: List<String> = Regex(" ").split(text5, 0)

                    // Only the first space-separated token of the verse text is kept. It becomes
                    // part of the note key "anotacoes_<book>_<chapter>_<token>".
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

        val noteText: String?

        noteText = prefs!!.getString("anotacoes_" + AppUtils.notesBookKey(bookCode) + "_" + chapter + "_" + tokens1anot, "")


        Log.v("Tomas", tokens1anot)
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
        markVerses(true)
    }

    private fun onSeekForwardBottomClick(view: View) {
        seekForward(timeversesarray)
    }

    private fun playChapterAudio(readVerses: Boolean) {
        try {
            // If audio is already playing, a read-verses request only toggles the panel between
            // expanded and collapsed, then returns without restarting playback.
            if (readVerses && getAudioService() != null && getAudioService().isPlaying()) {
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

        var imageUri = ""
        if (readVerses) {
            try {
                val i3 = verseCount
                var i = 0
                if (i3 > 0) {
                    do {
                        val i4 = i + 1
                        // Joins all verse texts, each preceded by a space. Verses "a" and "b" give
                        // " a b".
                        imageUri = "$imageUri ${verses!![i].noti}"
                        i = i4
                    } while (i4 < i3)
                }
            } catch (e: Exception) {
            }
        }
        // 0 is PackageManager.PERMISSION_GRANTED. The request is made only on API 23+, where
        // runtime permissions exist. Older devices always go on to playback.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                "android.permission.READ_EXTERNAL_STORAGE"
            ) != 0 && Build.VERSION.SDK_INT >= 23
        ) {
            requestStoragePermission()
        } else {
            Log.i(
                TAG,
                "STORAGE permission has already been granted. Displaying Storage preview."
            )
            Log.i(TAG, "$versionId $bookCode $adsEnabled")

            // For "niv", outside books "01O" and "40N" and with adsEnabled false, the purchase
            // dialog is shown and nothing plays.
            if (versionId!!.contentEquals("niv") && !bookCode!!.contentEquals("01O") && !bookCode!!.contentEquals("40N") && adsEnabled == false) {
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

                resetMainView()
                refreshVerseViews()
                return

            } else {

                Log.i(TAG, "Audio comprado")

                val sdCard1: File? = requireContext().getExternalFilesDir(
                    null
                )
                // Example path: <externalFilesDir>/<package>/acf/mp3/01O_3.mp3 for version acf,
                // book 01O, chapter 3.
                val audioFile = File(
                    sdCard1,
                    "/" + requireContext().getPackageName() + "/" + versionId + "/mp3/" + bookCode + "_" + chapter + ".mp3"
                )

                // A downloaded mp3 is preferred. Otherwise playAudio receives the joined verse
                // text, which stays empty when readVerses is false.
                if (audioFile.exists()) {
                    showAudioTip()
                    playDownloadedAudio()
                } else {
                    playAudio(versionId, imageUri)
                }
            }
        }
        resetMainView()
        refreshVerseViews()
    }

    private fun onNextChapterClick(view: View) {
        goToNextChapter()
    }

    private fun onSeekBackwardClick(view: View) {
        seekBackward(timeversesarray)
    }

    companion object {
        /**
         * Logs use BibleMenu2's simple name as their tag.
         */
        private val TAG =
            BibleMenu2::class.java.simpleName
    }

}
