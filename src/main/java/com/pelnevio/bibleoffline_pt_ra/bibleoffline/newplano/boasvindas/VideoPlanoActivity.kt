/*
 * Shows one video step of a reading plan and moves the reader to the next step. It reads the plan
 * list, day, item position and day count from the launching intent. It takes the video identifier
 * from the current item's nota field, loads that video's YouTube thumbnail, and opens a fullscreen
 * player when the thumbnail or the play icon is tapped. The next button saves the item as done in
 * the "Options" preferences. It then either starts the activity that matches the next item's
 * namecod, passing the same extras and the next index, or finishes; on the plan's final day it
 * also cancels the plan's reminder alarm.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import views.ViewIds
import app.bible.ui.AppUtils
import app.model.VideoItemInfo

import java.util.ArrayList
import java.util.Calendar

class VideoPlanoActivity : AppCompatActivity() {

    /**
     * onCreate uses prefs to read the theme, and goToNextStep uses the editor to write completion
     * flags.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Holds the stored "modo" value; 0 keeps the manifest theme, and any value of 1 or more is
     * mapped to a style by AppUtils.
     */
    private var themeMode: Int = 0

    private var showAds: Boolean? = null
    private var adView: AdView? = null
    private var adRequested = false

    /**
     * This is the whole plan step list, passed on unchanged to every following step so each
     * activity can look up its own item and the next one.
     */
    private var planItems: ArrayList<VideoItemInfo>? = null
    private var planCode: String? = null
    private var currentDay = 0       // índice do dia no plano
    /**
     * It must stay within 0 until itemCount while planItems is read, or get throws.
     */
    private var itemIndex = 0        // posição do item na lista
    /**
     * Set to 0 when the list extra is missing; comparing it with itemIndex chooses the button icon
     * and whether another step follows.
     */
    private var itemCount = 0
    /**
     * currentDay equal to totalDays - 1 marks the plan's last day, which is when the reminder is
     * cancelled.
     */
    private var totalDays = 0

    // ID do vídeo do YouTube
    private var videoId: String = "J7sgH1qfZVY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        showAds = true
        // The `!!` holds because getSharedPreferences returned a value just above; a missing key
        // gives 0.
        themeMode = prefs?.getInt("modo", 0)!!

        prefs?.getString("versaob", getString(R.string.versaob))

        // setTheme runs before setContentView so the layout inflates with the chosen theme.
        if (themeMode >= 1) {
            setTheme(AppUtils.getThemeStyle(themeMode, true))
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setContentView(R.layout.activity_video_plano)

        // Recebe intent extras
        val intent = getIntent()
        // A missing int extra falls back to 0, so a bare launch shows the first item of day 0.
        currentDay = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, 0)
        planCode   = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        itemIndex  = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, 0)
        totalDays  = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, 0)
        planItems  = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_LIST)
        itemCount  = planItems?.size ?: 0

        // All of the video setup depends on the list being present; without it the thumbnail stays
        // empty and no click handlers are set.
        if (planItems != null) {
            // O campo nota guarda o ID do vídeo
            val nota = planItems?.get(itemIndex)?.nota ?: "J7sgH1qfZVY"
            // When the item's nota is null, the default identifier declared on the field is kept.
            videoId = nota

            val nameCod = planItems?.get(itemIndex)?.name
            // The item name becomes the action bar title and is later passed to the fullscreen
            // player.
            title = nameCod

            // Carrega miniatura do YouTube via Picasso
            val thumbnailUrl = "https://img.youtube.com/vi/$videoId/hqdefault.jpg"
            // Picasso shows the same grey drawable while loading and after a failed load, so the
            // image area is never left blank.
            Picasso.get()
                .load(thumbnailUrl)
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(findViewById<ImageView>(ViewIds.videoThumbnail))

            // Clique na miniatura e no ícone play abre o vídeo em tela cheia
            findViewById<ImageView>(ViewIds.videoThumbnail).setOnClickListener { onThumbnailClick(it) }
            findViewById<ImageView>(ViewIds.playButton).setOnClickListener { onPlayClick(it) }
        }

        // Botão próximo
        findViewById<FloatingActionButton>(ViewIds.nextFab).backgroundTintList =
            ColorStateList.valueOf(AppUtils.getAttrColor(this, R.attr.colorAccent))
        // The chevron is the default; on the last item a check icon replaces it. With itemCount 3
        // and itemIndex 2 the check shows, while an empty list (itemCount 0, so 0 != -1) keeps the
        // chevron.
        var fab_icon: Drawable? = VectorDrawableCompat.create(getResources(), R.drawable.ic_chevron_right_black_24dp, getTheme())
        if (itemIndex == itemCount - 1) {
            fab_icon = VectorDrawableCompat.create(getResources(), R.drawable.ic_check_black_24dp, getTheme())
        }
        // SRC_ATOP paints the icon's opaque pixels white so it shows on the accent-tinted button.
        fab_icon?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        findViewById<FloatingActionButton>(ViewIds.nextFab).setImageDrawable(fab_icon)
        findViewById<FloatingActionButton>(ViewIds.nextFab).setOnClickListener { onNextClick(it) }
        // Raises the button above the thumbnail so taps reach it.
        findViewById<FloatingActionButton>(ViewIds.nextFab).bringToFront()

        // Banner AdMob
        if (showAds == false) {
            // The banner is created and attached first; the load waits for a layout pass so the
            // container has a measured width.
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(ViewIds.adContainer).setBackgroundColor(Color.BLACK)
                }
            })

            val adContainer = findViewById<FrameLayout>(ViewIds.adContainer)
            adContainer.addView(adView)

            findViewById<FrameLayout>(ViewIds.adContainer).viewTreeObserver
                .addOnGlobalLayoutListener { loadBannerOnLayout() }
        }
    }

    /**
     * Converts the container's pixel width to dp for the adaptive banner. A container 1080 px wide
     * at density 2.625 gives 411 dp. Before layout the width is 0, so the full screen width is
     * used instead.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val container = findViewById<FrameLayout>(ViewIds.adContainer)
        var adWidthPixels = container.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * A global layout listener can fire on every layout pass; the flag makes sure only one ad
     * request is sent.
     */
    private fun loadBannerOnLayout() {
        if (!adRequested) {
            adRequested = true
            loadBanner()
        }
    }

    private fun loadBanner() {
        adView!!.setAdUnitId(getString(R.string.banner_versoes))
        adView!!.setAdSize(computeAdSize())
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * The ad view is destroyed before super so it is released while the activity is still valid.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * The action bar's up arrow acts like the back button, returning to whatever started this
     * step.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onThumbnailClick(view: View) {
        openFullscreenVideo()
    }

    private fun onPlayClick(view: View) {
        openFullscreenVideo()
    }

    /**
     * Passes the video identifier and the title under the "EXTRALINK" and "EXTRATITLE" keys.
     */
    fun openFullscreenVideo() {
        val videoFragmentIntent = Intent(this, FullscreenDemoActivity::class.java)
        videoFragmentIntent.putExtra("EXTRALINK", videoId)
        videoFragmentIntent.putExtra("EXTRATITLE", title)
        startActivity(videoFragmentIntent)
    }

    private fun onNextClick(view: View) {
        goToNextStep()
    }

    /**
     * Saves a flag keyed by plan, day and item before the index changes, so plan "p1", day 2, item
     * 0 writes "p1_2_0". commit writes synchronously, so the flag is stored before the activity
     * finishes.
     */
    private fun goToNextStep() {
        // Marca este item como concluído
        prefsEditor?.putBoolean("${planCode}_${currentDay}_${itemIndex}", true)
        prefsEditor?.commit()

        itemIndex++

        if (itemIndex < itemCount) {
            // Vai para o próximo item do plano
            var cls_: Class<*> = NewPlanoTexto::class.java
            // An unmatched or null namecod keeps NewPlanoTexto as the target; because the checks
            // run in order, a later match would override an earlier one.
            val nameCod = planItems?.get(itemIndex)?.namecod
            if (nameCod != null) {
                if ("texto".contentEquals(nameCod)) cls_ = DevPlanoTextoActivity::class.java
                if ("versiculo".contentEquals(nameCod)) cls_ = NewPlanoTexto::class.java
                if ("video".contentEquals(nameCod)) cls_ = VideoPlanoActivity::class.java
                if ("imagem".contentEquals(nameCod)) cls_ = ImagemPlanoActivity::class.java
            }
            val intent = Intent(this, cls_)
            // These are the same five extras onCreate reads, with the incremented index, so the
            // next activity finds its own item.
            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_LIST, planItems)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planCode)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, currentDay)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, itemIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, totalDays)
            // FLAG_ACTIVITY_NO_ANIMATION is set together with custom slide animations passed
            // through the options bundle.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            val options = ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
            startActivity(intent, options.toBundle())
            // Finishing here stops the back stack from growing by one activity for every step.
            finish()
        } else {
            // Último item: no último dia cancela a notificação do plano
            if (currentDay == totalDays - 1) {
                // With totalDays 7, only currentDay 6 cancels the reminder; finishing the last
                // item of an earlier day just closes the activity.
                planCode?.let { cancelPlanNotification(it, "", "", false) }
            }
            itemIndex--
            finish()
        }
    }

    /**
     * Builds a broadcast PendingIntent for the same receiver class, with the plan code's hash as
     * request code, and passes it to AlarmManager.cancel. Intent matching ignores extras, so the
     * empty title and image strings do not stop it from matching an alarm set the same way.
     */
    protected fun cancelPlanNotification(codPlano: String, titlePlano: String, imgPlano: String, cancel: Boolean) {
        Calendar.getInstance()
        val notificationIntent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        notificationIntent.putExtra("notId", codPlano.hashCode())
        notificationIntent.putExtra("titPlano", titlePlano)
        notificationIntent.putExtra("imgPlano", imgPlano)
        val contentIntent = PendingIntent.getBroadcast(applicationContext, codPlano.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(contentIntent)
    }
}
