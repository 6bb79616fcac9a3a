/*
 * Shows one image item from a day's reading plan and moves the reader on to the next item. The
 * item list, plan code, day, item index and day count arrive as intent extras and are passed on
 * unchanged to whichever activity handles the next item, so a chain of these activities shares
 * that state. The image is loaded from the item's nota value, and tapping it or the share button
 * saves it to the media store and opens a share chooser once storage permission is granted. Unless
 * the no-ads purchase flag is set, an adaptive banner is loaded once, after the ad container is
 * first laid out.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.Manifest
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import views.ViewIds
import app.bible.ui.AppUtils
import app.model.VideoItemInfo
import java.util.Calendar

class ImagemPlanoActivity : AppCompatActivity() {

    /**
     * Theme mode read from the "modo" preference; any value of 1 or more selects a theme through
     * AppUtils.
     */
    private var mode = 0
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Read from "compra_noads"; the banner is built only when this equals false.
     */
    private var noAds: Boolean? = null
    /**
     * The full item list for the day, re-sent as an extra to each following activity.
     */
    private var planoItems: ArrayList<VideoItemInfo>? = null

    /**
     * Together with dayNumber and currentIndex, this forms the preference key that marks an item
     * as done.
     */
    private var planoCode: String? = null
    private var dayNumber = 0
    /**
     * Position of the shown item in planoItems; itemCount is that list's size, or 0 when the extra
     * is missing.
     */
    private var currentIndex = 0
    private var itemCount = 0
    /**
     * Number of days in the plan; the day with number lastDay - 1 is treated as the final day.
     */
    private var lastDay = 0

    /**
     * The two request codes let onRequestPermissionsResult tell the storage request from the
     * multi-permission re-request.
     */
    private val RC_HANDLE_STORAGE = 23
    private val RC_MULTI_PERMS = 107
    private var permissionsToRequest: ArrayList<String>? = null
    private val allNeededPermissions = ArrayList<String>()
    private val missingPermissions = ArrayList<String>()
    private var adView: AdView? = null
    /**
     * The global layout listener can fire many times, so this flag makes loadAd run only once.
     */
    private var adRequested = false
    /**
     * Fallback image source used when the current item's nota is null.
     */
    private var imagem_url = "J7sgH1qfZVY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mBackupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        // prefs was assigned just above, so the non-null assertion holds here.
        mode = prefs?.getInt("modo",0)!!
        val versaob = prefs?.getString("versaob",getString(R.string.versaob))

        // The theme must be applied before setContentView so the inflated layout picks it up.
        if(mode >= 1){
            setTheme(AppUtils.getThemeForMode(mode, true))
        }

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_imagem_plano)
        val intent = intent
        // dayNumber, planoCode, currentIndex, lastDay and planoItems all come from extras that
        // advance() in this or a sibling activity writes.
        dayNumber = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, 0)
        planoCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        currentIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, 0)
        lastDay = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, 0)
        planoItems = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS)
        itemCount = if (planoItems != null) planoItems?.size ?: 0 else 0


        if (planoItems != null) {

            // currentIndex must be a valid index into planoItems here; the item's nota is the
            // image source and its name becomes the title.
            imagem_url = planoItems!!.get(currentIndex)?.nota ?: "J7sgH1qfZVY"
            val titulo = planoItems!!.get(currentIndex)?.name
            title = titulo

            // Picasso loads asynchronously, showing the gradient drawable while loading and again
            // if loading fails.
            Picasso.get()
                    .load(imagem_url)
                    .placeholder(R.drawable.degrade_bgrey)
                    .error(R.drawable.degrade_bgrey)
                    .into(findViewById<ImageView>(ViewIds.imageView))
            // Tapping the image runs the same share flow as the share button.
            findViewById<ImageView>(ViewIds.imageView).setOnClickListener(View.OnClickListener
             { v ->
                onImageClick(v) }
            )
        }


            val fabNext = findViewById<FloatingActionButton>(ViewIds.fab_next)
            fabNext.backgroundTintList = ColorStateList.valueOf(AppUtils.getColorFromAttr(this, R.attr.colorAccent))
            var drawable = VectorDrawableCompat.create(resources, R.drawable.ic_chevron_right_black_24dp, theme)
            // On the last item the chevron becomes a check mark; with 3 items, index 2 shows the
            // check.
            if (currentIndex == itemCount - 1) drawable = VectorDrawableCompat.create(resources, R.drawable.ic_check_black_24dp, theme)
            if (drawable != null)
                // SRC_ATOP tints the icon white while keeping its shape.
                drawable!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
            fabNext.setImageDrawable(drawable)

            fabNext.setOnClickListener(View.OnClickListener { v -> onNextClick(v) })
            // bringToFront keeps the button drawn above the image in the layout.
            fabNext.bringToFront()

            val fabShare = findViewById<FloatingActionButton>(ViewIds.fabShare)
            fabShare.backgroundTintList = ColorStateList.valueOf(AppUtils.getColorFromAttr(this, R.attr.colorAccent))
            val shareIcon = VectorDrawableCompat.create(resources, R.drawable.ic_share_black_48dp, theme)
            if (shareIcon != null) shareIcon!!.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
            fabShare.setImageDrawable(shareIcon)
            fabShare.setOnClickListener(View.OnClickListener { v -> onShareClick(v) })
            fabShare.bringToFront()


        //****************************Admob
        if (noAds == false) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(ViewIds.adContainer).setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(ViewIds.adContainer).addView(adView)
            // The load waits for layout so that computeAdSize can read the container's measured
            // width.
            findViewById<FrameLayout>(ViewIds.adContainer).getViewTreeObserver().addOnGlobalLayoutListener(
                    ViewTreeObserver.OnGlobalLayoutListener { this.onLayoutReady() })
        }
        //****************************************


    }


    /**
     * Marks the current item as read, then either opens the next item or closes the plan day.
     */
    private fun advance() {
        // Key format is planoCode_day_index, so plan "p1" on day 3, item 0 gives "p1_3_0". commit
        // writes synchronously, so the flag is stored before the next activity starts.
        prefsEditor?.putBoolean(planoCode + "_" + dayNumber + "_" + currentIndex, true)
        prefsEditor?.commit()
        currentIndex = currentIndex + 1
        if (currentIndex < itemCount) {
            // NewPlanoTexto is the default, so a null or unrecognised namecod still opens a
            // screen.
            var intent = Intent(this, NewPlanoTexto::class.java)
            val type = planoItems?.get(currentIndex)?.namecod
            if (type != null) {
                if("texto".contentEquals(type)){
                    intent = Intent(this, DevPlanoTextoActivity::class.java)
                }
                if("versiculo".contentEquals(type)){
                    intent = Intent(this, NewPlanoTexto::class.java)
                }
                if("video".contentEquals(type)){
                    intent = Intent(this, VideoPlanoActivity::class.java)
                }
                if("imagem".contentEquals(type)){
                    intent = Intent(this, ImagemPlanoActivity::class.java)
                }
            }
            // The same five extras this activity reads in onCreate are passed on, with
            // currentIndex already advanced.
            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS, planoItems)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planoCode)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, dayNumber)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, currentIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, lastDay)
            // NO_ANIMATION suppresses the default transition, while the options bundle supplies
            // the slide-left animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle())
            // Finishing keeps the back stack from growing by one activity per item.
            finish()
        } else {
            // After the last item of the final day (day 6 when lastDay is 7), the plan's reminder
            // alarm is cancelled.
            if (dayNumber == lastDay - 1) {
                planoCode?.let { cancelNotification(it, "", "", false) }
            }
            // currentIndex goes back to the last valid index before this activity closes.
            currentIndex = currentIndex - 1
            finish()
        }
    }

    private fun onLayoutReady() {
        if (adRequested) {
            return
        }
        adRequested = true
        loadAd()
    }

    private fun loadAd() {
        // The ad unit and size must both be set on the AdView before loadAd is called.
        adView!!.setAdUnitId(getString(R.string.banner_versoes))
        adView!!.setAdSize(computeAdSize())
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Converts the container width from pixels to dp, using the screen width if the container has
     * not been measured yet. For example, 1080 px at density 2.75 gives 392 dp.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<View>(ViewIds.adContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The AdView is paused, resumed and destroyed along with this activity's lifecycle.
     */
    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code,
     * cod_Plano.hashCode(), so AlarmManager matches the scheduled alarm. Extras are not part of
     * Intent matching, which is why empty title and image values still cancel it.
     */
    protected fun cancelNotification(cod_Plano: String, title: String, imgPlano: String, semana: Boolean) {
        val c = Calendar.getInstance()
        val intentPlano = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intentPlano.putExtra("notId", cod_Plano.hashCode())
        intentPlano.putExtra("titPlano", title)
        intentPlano.putExtra("imgPlano", imgPlano)
        val pendingPlano = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), intentPlano, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(pendingPlano)
    }

    private fun onNextClick(view: View) {
        advance()
    }

    private fun onImageClick(view: View) {
        sharePlano()
    }

    /**
     * If both storage permissions are granted, the image is shared at once. Otherwise they are
     * requested, and onRequestPermissionsResult shares the image once permission is granted.
     */
    fun sharePlano() {
        if (hasStoragePermissions()) {
            shareImage()
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Logs a "planoImagem" analytics event with the plan code. It then turns whatever drawable the
     * ImageView holds into a bitmap, inserts it into MediaStore and sends the resulting URI
     * through a chooser.
     */
    fun shareImage() {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putString("planosid", planoCode)
        firebaseAnalytics.logEvent("planoImagem", bundle)

        try {
            val imagem = findViewById<ImageView>(ViewIds.imageView)
            val drawable = imagem.drawable

            // If this or any later step throws, the catch below ends the share without any
            // message.
            val bitmap = drawable.toBitmap()
            val path = MediaStore.Images.Media.insertImage(contentResolver,
                    bitmap, "temp", "teste")
            val uri = Uri.parse(path)

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/jpeg"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(intent, getString(R.string.share)))
        } catch (e: Exception) {
        }

    }

    private fun onShareClick(view: View) {
        sharePlano()
    }

    /**
     * Handles both request codes: storage results trigger the share, and multi-permission results
     * may show a rationale dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == RC_HANDLE_STORAGE) {


            // Only the first result is checked; it belongs to READ_EXTERNAL_STORAGE, the first
            // entry that requestStoragePermission asks for.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(findViewById<View>(ViewIds.rootLayout) as ConstraintLayout, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT)
                        .show()
                shareImage()
            } else {
                Snackbar.make(findViewById<View>(ViewIds.rootLayout) as ConstraintLayout, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show()
            }
        }
        if (requestCode == RC_MULTI_PERMS) {
            try {
                // Collects every permission still denied into missingPermissions; exceptions
                // during this check are ignored.
                for (i in permissionsToRequest!!.indices) {
                    if (!hasPermission(permissionsToRequest!![i])) {
                        missingPermissions.add(permissionsToRequest!![i])
                    }
                }
            } catch (e: Exception) {

            }

            if (missingPermissions.size > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The rationale dialog is based on the first missing permission only; its OK
                // button requests all missing permissions again.
                if (shouldShowRequestPermissionRationale(missingPermissions[0])) {
                    var message = "These permissions are mandatory for the application. Please allow access."
                    showRationaleDialog(message, DialogInterface.OnClickListener { dialog, which -> onRationaleConfirm(dialog, which) })
                }
            }
        }
    }

    /**
     * Returns true on devices without runtime permissions; otherwise it asks the system for the
     * permission.
     */
    private fun hasPermission(permission: String): Boolean {
        return if (requiresRuntimePermissions()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            } else true
        } else true
    }

    /**
     * True from API 23 (Marshmallow) onward, the first level with runtime permissions.
     */
    private fun requiresRuntimePermissions(): Boolean {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
    }

    /**
     * The action-bar home arrow acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Storage counts as available only when both read and write are granted.
     */
    private fun hasStoragePermissions(): Boolean {
        val permisoLeitura = ContextCompat.checkSelfPermission(this@ImagemPlanoActivity, "android.permission.READ_EXTERNAL_STORAGE");
        val permisoEscrita = ContextCompat.checkSelfPermission(this@ImagemPlanoActivity, "android.permission.WRITE_EXTERNAL_STORAGE");

        return (permisoLeitura == PackageManager.PERMISSION_GRANTED && permisoEscrita == PackageManager.PERMISSION_GRANTED)
    }


    /**
     * Requests read and write together under RC_HANDLE_STORAGE, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun requestStoragePermission() {
        // Se não tiver permissão para acessar o armazenamento

        val permissions = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_STORAGE)
    }

    /**
     * OK runs the given listener; Cancel has no listener and only closes the dialog.
     */
    private fun showRationaleDialog(message: String, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), listener)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create()
                .show()

    }

    /**
     * Re-requests every missing permission under RC_MULTI_PERMS, so the result goes back through
     * onRequestPermissionsResult.
     */
    private fun onRationaleConfirm(dialog: DialogInterface, which: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(missingPermissions.toTypedArray(), RC_MULTI_PERMS)
        }
    }


}
