/*
 * Hosts the app's home screen: it inflates the navigation graph, wires the toolbar and bottom
 * navigation, and routes incoming links and sign-in results. onCreate loads the "Options"
 * preferences into fields and picks the theme and start destination. It then runs push topic
 * setup, the plain deep link parser and the asynchronous dynamic link listener, in that order.
 * Both link paths write the reading position (livro, cap, ver) through one shared preferences
 * editor, so whichever commit runs later writes every pending edit. Invite links show a dialog,
 * then either call markAsStudent or markAsProfessor directly or go through startSignIn,
 * onActivityResult and handleSignInResult back to them.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavArgument
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import app.bible.ui.AppUtils

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.ShowEventActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalAulasActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalIntroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.facebook.appevents.AppEventsLogger
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging

import java.util.ArrayList
import java.util.Locale

import org.json.JSONObject

import views.ViewIds

/** Home/shell host with bottom nav, deep links, and app-wide onboarding/session actions. */
open class YourAppMainActivity : AppCompatActivity() {
    /**
     * Preferences file "Options", opened in onCreate. The methods below dereference it and
     * preferencesEditor with !!, so they may only run after onCreate has set both.
     */
    private var preferences: SharedPreferences? = null
    /**
     * One editor shared by all methods. Puts from handleDeepLink, setupMessaging and markAs* stay
     * pending until some commit or apply runs, and then they are all written together.
     */
    private var preferencesEditor: SharedPreferences.Editor? = null
    /**
     * Receives dataChanged after the role preferences or the reading position change, so the
     * backup service schedules a new backup of app data.
     */
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from "modo". Values of 1 or more select a theme through
     * AppUtils.themeForMode, and only the value 1 recolors the bottom navigation.
     */
    private var mode: Int = 0
    /**
     * Read from "split". When true, the graph starts at biblia_split instead of biblia_menu.
     */
    private var splitMode = false
    /**
     * Read from "compra_apostolica" in onCreate and only logged there.
     */
    private var purchasedApostolica: Boolean? = false
    /**
     * Code taken from an invitedby or codsal link query. markAsStudent and markAsProfessor store
     * it in the GEP log.
     */
    private var referredBy: String? = null
    /**
     * Read once in onCreate from sal_professor. markAsProfessor writes the preference but not this
     * field, so the value reflects the state at launch.
     */
    private var salProfessor = false
    /**
     * Read once in onCreate from sal_aluno. markAsStudent writes the preference but not this
     * field.
     */
    private var salAluno = false
    private var bottomNav: BottomNavigationView? = null
    /**
     * Loaded from the stored newPush flag. setupMessaging runs its one-time topic subscription
     * only while this is true, and then stores false.
     */
    private var newPush = true
    /**
     * Bible version code. onCreate replaces it with the "versaob" preference, falling back to the
     * string resource.
     */
    private var versionName = "acf"

    /**
     * Request codes passed to startSignIn. They must differ so that onActivityResult and
     * onSignInSucceeded can tell which role the sign-in was for.
     */
    private val requestSalAluno = 109
    private val requestSalProfessor = 110

    /**
     * Read by fetchTokenAndSave to record the version on the user's database node.
     */
    fun getVersion(): String = versionName

    val isSalAluno: Boolean
        get() = salAluno

    val isSalProfessor: Boolean
        get() = salProfessor

    /**
     * Called before the invite dialog is shown, so the code is already set when the role is
     * granted, whether directly or after sign-in.
     */
    fun setReferralCode(code: String?) {
        referredBy = code
    }

    /**
     * Grants the student role. It needs a signed-in Firebase user; both callers ensure this, one
     * by checking currentUser and the other by running only after a successful sign-in.
     */
    private fun markAsStudent() {
        val user = FirebaseAuth.getInstance().currentUser

        // commit() writes synchronously, so the flags are on disk before the backup request and
        // before the next screen opens.
        preferencesEditor!!.putBoolean("sal_aluno", true)
        preferencesEditor!!.putString("sal_aluno_key", user!!.uid)
        preferencesEditor!!.commit()
        backupManager!!.dataChanged()

        // updateChildren merges only the listed keys into users/<uid> and leaves the rest of the
        // node intact.
        val atualizacao = hashMapOf<String, Any>("aluno" to true)
        val databaseRef = FirebaseDatabase.getInstance().reference
        databaseRef.child("users").child(user.uid).updateChildren(atualizacao)

        // Conecta ao segundo projeto Firebase para log GEP (aluno)
        val gepDatabase = FirebaseDatabase.getInstance(GameMainActivity.GAMEDBURL).reference
        // Logged to gep/users/<uid> in the second database. Here codigo is fixed to "aluno", while
        // the professor log uses the referral code.
        val gepLog = hashMapOf<String, Any>(
            "aluno" to true,
            "codigo" to "aluno",
            "referred_by" to referredBy!!
        )
        gepDatabase.child("gep")
            .child("users")
            .child(user.uid)
            .updateChildren(gepLog)

        // The lessons screen opens in student mode right after the writes are issued; the database
        // writes are not awaited.
        val intent = Intent(this, SalAulasActivity::class.java)
        intent.putExtra("tipo", "Aluno")
        startActivity(intent)
    }

    /**
     * Grants the teacher role, with the same signed-in precondition and the same write order as
     * markAsStudent.
     */
    private fun markAsProfessor() {
        val user = FirebaseAuth.getInstance().currentUser

        // salqualificado is reset to 0 and applied on its own, before the role flags are
        // committed.
        preferencesEditor!!.putInt("salqualificado", 0)
            .apply()
        preferencesEditor!!.putBoolean("sal_professor", true)
        preferencesEditor!!.putString("sal_professor_key", user!!.uid)
        preferencesEditor!!.commit()
        backupManager!!.dataChanged()

        val atualizacao = hashMapOf<String, Any>("professor" to true)
        val databaseRef = FirebaseDatabase.getInstance().reference
        databaseRef.child("users").child(user.uid).updateChildren(atualizacao)

        // Conecta ao segundo projeto Firebase
        val gepDatabase = FirebaseDatabase.getInstance(GameMainActivity.GAMEDBURL).reference

        // Keys containing slashes are paths, so updateChildren writes nome and email under
        // questionario. codigo falls back to "qualificado" when no code came from a link. Name and
        // email fall back to empty strings.
        val gepLog = hashMapOf<String, Any>(
            "professor" to true,
            "codigo" to (referredBy ?: "qualificado"),
            "questionario/nome/" to (user.displayName ?: ""),
            "questionario/email/" to (user.email ?: "")
        )

        gepDatabase.child("gep")
            .child("users")
            .child(user.uid)
            .updateChildren(gepLog)

        // Professors land on SalMainActivity; students land on SalAulasActivity.
        val intent = Intent(this, SalMainActivity::class.java)
        intent.putExtra("tipo", "Professor")
        startActivity(intent)
    }

    /**
     * Parses a plain link in the launch intent synchronously during onCreate and stores the target
     * verse in preferences; dynamic links are read later by setupDynamicLinks. Any exception, such
     * as a too-short path or a non-numeric chapter, jumps to the catch and skips the commit below.
     */
    private fun handleDeepLink() {
        try {
            val intent = intent

            // Reset first, so deep_link ends up true only when one of the branches below
            // recognizes a verse link.
            preferencesEditor!!.putBoolean("deep_link",false)

            // With no data, this logs the text null rather than throwing.
            Log.v("App Links", intent.data.toString())
            if(intent.data!=null) {
                var pathArray =
                    (intent.data.toString()).split("/").toTypedArray()

                if(intent.data.toString().contains("eventos.php")){
                    // Takes the text between "&id=" and the next "&url=". For
                    // ...eventos.php?a=1&id=42&url=x this yields 42. An empty id opens nothing.
                    var pathArray2 = (intent.data.toString()).split("&id=").toTypedArray()
                    pathArray2 = pathArray2[1].split("&url=").toTypedArray()
                    Log.v("App Links",pathArray2[0])
                    if(pathArray2[0].isEmpty())
                    {}else {
                        val intent2 = Intent(this, ShowEventActivity::class.java)
                        val b = Bundle()
                        b.putString("id", pathArray2[0])
                        intent2.putExtras(b)
                        startActivity(intent2)
                    }
                }else if(intent.data.toString().contains("/app/")) {
                    // The loop visits each index in order and writes only when it reaches the
                    // matching index. Later segments refine what earlier ones set: a book alone
                    // means chapter 1, verse 1.
                    for ((i, value) in pathArray.withIndex()) {
                        if(pathArray[0].contentEquals("http:") || pathArray[0].contentEquals("https:")) {
                            if(pathArray[3].contentEquals("appkja") || pathArray[3].contentEquals("app")) {
                                Log.v("App Links", "Entrei APP")
                                if (i == 5) {
                                    preferencesEditor!!.putInt("ver",1)
                                    preferencesEditor!!.putInt("cap",1)
                                    preferencesEditor!!.putString("livro", AppUtils.bookNameFromAppLink(pathArray[5]))
                                }
                                if (i == 6){
                                    preferencesEditor!!.putInt("ver",1)
                                    preferencesEditor!!.putInt("cap",pathArray[6].toInt())
                                }
                                if (i == 7) {
                                    preferencesEditor!!.putInt("ver",pathArray[7].toInt())
                                }
                                preferencesEditor!!.putBoolean("deep_link",true) }
                            else{
                                Log.v("App Links", "Entrei Biblia")
                                if (i == 4) {
                                    preferencesEditor!!.putInt("ver",1)
                                    preferencesEditor!!.putInt("cap",1)
                                    preferencesEditor!!.putString("livro", AppUtils.bookNameFromLink(pathArray[4]))
                                }
                                if (i == 5) {
                                    preferencesEditor!!.putInt("ver",1)
                                    preferencesEditor!!.putInt("cap",pathArray[5].toInt())
                                    preferencesEditor!!.putString("livro", AppUtils.bookNameFromLink(pathArray[4]))
                                }
                                preferencesEditor!!.putBoolean("deep_link",true) }
                        }
                        if (pathArray[0].contentEquals("bibliajfa:")) {
                            if (i == 3) {
                                preferencesEditor!!.putInt("ver",1)
                                preferencesEditor!!.putInt("cap",1)
                                preferencesEditor!!.putString("livro", AppUtils.bookNameFromLink(pathArray[3]))
                            }
                            if (i == 4) {
                                preferencesEditor!!.putInt("ver",1)
                                preferencesEditor!!.putInt("cap",pathArray[4].toInt())
                                preferencesEditor!!.putString("livro", AppUtils.bookNameFromLink(pathArray[3]))
                            }
                            preferencesEditor!!.putBoolean("deep_link",true) }
                        Log.v("App Links", "$i: " + pathArray[i])
                    }
                }
                else if(intent.data.toString().contains("invitedby")
                    || intent.data.toString().contains("codsal")
                    || intent.data.toString().contains("/plano/")
                    || intent.data.toString().contains("/gepsal/")
                    || intent.data.toString().contains("/noads/"))
                {
                    // do nothing here (handled in setupDynamicLinks)
                }
                else if(!intent.data.toString().contains(".page.link/")){
                    // Any other link that is not a Firebase short link is opened as a web page,
                    // provided its text contains http.
                    var Url = intent.data.toString()
                    if(Url.contains("http") ||Url.contains("https"))
                        AppUtils.openUrl(this,Url, getString(R.string.app_name))
                    }
                // Writes all pending editor puts, including the deep_link reset, whenever the
                // intent carried data.
                preferencesEditor!!.commit()

                // Checked only when the intent has data. A push bundle is reported to the Facebook
                // app events logger as a notification open, together with the intent action.
                val push = intent.getBundleExtra("push")
                if (push != null) {
                    AppEventsLogger.newLogger(this).logPushNotificationOpen(push, intent.action)
                }
            }
        }
        catch (Ex: Exception){}
    }

    /**
     * Facebook sign-in asks only for the email permission.
     */
    private fun facebookPermissions(): List<String> =
        mutableListOf("email")

    /**
     * An empty list, so the Google provider requests no extra scopes.
     */
    private fun googleScopes(): List<String> = ArrayList()

    /**
     * Resolves a Firebase Dynamic Link from the launch intent asynchronously. The success listener
     * is registered with this activity and runs after onCreate, once handleDeepLink has already
     * processed any plain link.
     */
    private fun setupDynamicLinks() {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, OnSuccessListener { pendingDynamicLinkData ->
                // Extract invite.
                var deepLink: Uri? = null
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.link
                }
                // getBooleanQueryParameter returns false when the parameter is missing or equals
                // false or 0, so invitedby=0 is not treated as an invite. invitedby is checked
                // before codsal.
                if (deepLink != null && deepLink!!.getBooleanQueryParameter("invitedby", false))
                {
                    setReferralCode(deepLink!!.getQueryParameter("invitedby"))
                    // An existing teacher only sees a notice and is not offered the student role.
                    if(isSalProfessor){
                        // já é professor
                        showSnackbar(R.string.sal_ja_professor)
                    }else{
                        val builder = AlertDialog.Builder(this)
                            .setTitle(getString(R.string.sal_convidado_titulo))
                            .setMessage(getString(R.string.sal_convidado_texto))

                        // Accepting grants the student role at once when the user is signed in.
                        // Otherwise sign-in starts, and onActivityResult completes the grant with
                        // requestSalAluno.
                        builder.setPositiveButton("Aceito", { dialog, id ->
                            val currentUser = FirebaseAuth.getInstance().currentUser
                            if (currentUser != null) {
                                markAsStudent()
                            } else {
                                startSignIn(requestSalAluno)
                            }
                        })
                            .setNegativeButton("Cancelar", {  dialog, id ->
                            })
                            .show()
                    }
                }
                else if(deepLink != null && deepLink!!.getBooleanQueryParameter("codsal", false)){
                    // A codsal link offers the teacher role. It does nothing, silently, when
                    // either role is already held.
                    setReferralCode(deepLink!!.getQueryParameter("codsal"))
                    if(isSalProfessor || isSalAluno){
                        // já é professor ou aluno
                    }else{
                        val builder = AlertDialog.Builder(this)
                            .setTitle(getString(R.string.sal_convidado_titulo))
                            .setMessage(getString(R.string.sal_convidado_texto_prof))

                        // Same flow as the student invite, but it completes through
                        // markAsProfessor and requestSalProfessor.
                        builder.setPositiveButton("Aceito", { dialog, id ->
                            val currentUser = FirebaseAuth.getInstance().currentUser
                            if (currentUser != null) {
                                markAsProfessor()
                            } else {
                                startSignIn(requestSalProfessor)
                            }
                        })
                            .setNegativeButton("Cancelar", {  dialog, id ->
                            })
                            .show()
                    }
                }
                else{
                    Log.v("Dynamic TESTE","Entrei 12")
                    // Remaining links are routed by the first path fragment matched, in the order
                    // below. For example, a link containing both /app/ and /temas/ goes to the
                    // reader.
                    if(deepLink!=null) {
                        Log.v("Dynamic TESTE", deepLink!!.toString())
                        var deepLinkUrl = deepLink!!.toString()
                        var setting = deepLink!!.toString()
                        // Blog links are opened with the link text itself passed as the third
                        // argument of openUrl.
                        if (deepLinkUrl.contains("/blog/")) {
                            AppUtils.openUrl(this, deepLinkUrl, setting)
                        } else if (deepLinkUrl.contains("/app/")) {
                            var pathArray = deepLinkUrl.split("/").toTypedArray()
                            for ((i, value) in pathArray.withIndex()) {
                                if (pathArray[0].contentEquals("http:") || pathArray[0].contentEquals("https:")) {
                                    // Only the plain app segment is accepted, with the same index
                                    // layout as handleDeepLink (5 book, 6 chapter, 7 verse).
                                    // Unlike there, deep_link is not set.
                                    if (pathArray[3].contentEquals("app")) {
                                        Log.v("Dynamic", "Entrei APP")
                                        if (i == 5) {
                                            preferencesEditor?.putInt("ver", 1)
                                            preferencesEditor?.putInt("cap", 1)
                                            preferencesEditor?.putString(
                                                "livro",
                                                AppUtils.bookNameFromAppLink(pathArray[5])
                                            )
                                        }
                                        if (i == 6) {
                                            preferencesEditor?.putInt("ver", 1)
                                            preferencesEditor?.putInt("cap", pathArray[6].toInt())
                                        }
                                        if (i == 7) {
                                            preferencesEditor?.putInt(
                                                "ver",
                                                pathArray[7].toInt()
                                            )
                                        }
                                    }
                                }
                                Log.v("Dynamic", "$i: " + pathArray[i])
                            }

                            // The position is committed and a backup requested before the
                            // navigation below.
                            preferencesEditor?.commit()

                            backupManager?.dataChanged()
                            // The reader on screen must not save its own verse over the link's.
                            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment as? MainNewFragment)?.skipNextSave = true
                            // Navigates straight to the reader through the controller, bypassing
                            // openHomeDestination and its progress bar.
                            Navigation.findNavController(this, R.id.nav_host_fragment).navigate(R.id.biblia_menu)
                        }
                        else if (deepLinkUrl.contains("/plano/")) {

                            // Stays empty when the link has no codplano parameter.
                            var cod_plano ="";
                            if (deepLink!!.getBooleanQueryParameter("codplano", false)) {
                                 cod_plano  = deepLink!!.getQueryParameter("codplano") ?: ""
                            }

                            var controller =
                                Navigation.findNavController(this, R.id.nav_host_fragment)
                            // The default argument exists on the plano_menu node only around the
                            // selection. Selecting navigates through openHomeDestination, which
                            // picks up the default. Removing it afterwards keeps later taps on the
                            // tab free of the code.
                            val plano_nav = controller.graph.findNode(R.id.plano_menu)
                            if (plano_nav != null) {
                                plano_nav.addArgument("cod_plano", NavArgument.Builder().setType(NavType.StringType)
                                    .setDefaultValue(cod_plano).build())
                            }
                            selectHomeDestination(R.id.plano_menu)
                            if (plano_nav != null) {
                                plano_nav.removeArgument("cod_plano")
                            }
                        }
                        else if (deepLinkUrl.contains("/gepsal/")) {
                            // GEP SAL links always open the intro screen, whatever role the user
                            // holds.
                            var intent = Intent(this, SalIntroActivity::class.java)
                            startActivity(intent)
                        }

                        else if (deepLinkUrl.contains("/temas/")) {
                            // Tab links go through selectHomeDestination, so the bottom bar's
                            // selection changes along with the screen.
                            selectHomeDestination(R.id.temas_menu)
                        } else if (deepLinkUrl.contains("/perfil/")) {
                            selectHomeDestination(R.id.perfil_menu)
                        } else if (deepLinkUrl.contains("/more/")) {
                            selectHomeDestination(R.id.more_menu)
                        } else if (deepLinkUrl.contains("land")) {
                            // The land test matches anywhere in the link text, so it wins over
                            // every path tested after it. Here intent is still the activity's
                            // launch intent, because the local intent is declared only on the next
                            // line; its extras are cleared before the subscription screen opens.
                            intent.replaceExtras(Bundle())
                            var intent = Intent(this, SubApostolicaActivity::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/nivlivebuy/")) {
                            // For this flavor name, the target class is loaded by its name at run
                            // time instead of by direct reference.
                            if("ko" == "huaapp"){
                                var intent = Intent(this, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivityHuapp"))
                                startActivity(intent)
                            }
                            else{
                                var intent = Intent(this, NivLiveBuyActivity::class.java)
                                startActivity(intent)
                            }
                        } else if (deepLinkUrl.contains("/devocional/")) {
                            var intent = Intent(this, DevocionaisActivity::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/mapa/")) {
                            if("ko" == "huaapp"){
                                var intent = Intent(this, Class.forName("com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaHuappActivity"))
                                startActivity(intent)
                            }
                            else{
                                var intent = Intent(this, MapaActivity::class.java)
                                startActivity(intent)
                            }
                        } else if (deepLinkUrl.contains("/lang/")) {
                            var intent = Intent(this, LangNewActivity::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/bookmark/")) {
                            var intent = Intent(this, CardBookmark::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/busca/")) {
                            var intent = Intent(this, NewBuscaActivity::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/dicionario/")) {
                            var intent = Intent(this, DicionarioActivity::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/notes/")) {
                            var intent = Intent(this, CardNote::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/inbox/")) {
                            var intent = Intent(this, InboxMainActivity::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/games/")) {
                            var intent = Intent(this, GameMainActivity::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/profetizando/")) {
                            // The profetizando, miaf, lumo and nmm links open the same activity
                            // and differ only in the tipo extra.
                            var intent = Intent(this, ProfetizandoMainActivity::class.java)
                            intent.putExtra(
                                "tipo", "profetizando"
                            )
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/talmidim/")) {
                            var intent = Intent(this, TalmidimActivityAnimation::class.java)
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/miaf/")) {
                            var intent = Intent(this, ProfetizandoMainActivity::class.java)
                            intent.putExtra(
                                "tipo", "miaf"
                            )
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/lumo/")) {
                            var intent = Intent(this, ProfetizandoMainActivity::class.java)
                            intent.putExtra(
                                "tipo", "lumo"
                            )
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/nmm/")) {
                            var intent = Intent(this, ProfetizandoMainActivity::class.java)
                            intent.putExtra(
                                "tipo", "tab_devocionais_nmn_1"
                            )
                            startActivity(intent)
                        } else if (deepLinkUrl.contains("/noads/")) {
                            // /noads/ links open the ad-removal screen.
                            var intent = Intent(this, RemoveAdsActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            })
    }

    /**
     * Builds the FirebaseUI provider list in display order: Google, then Facebook, then email. The
     * literal "ko" is compared with flavor names. Google is left out when it equals huaapp or
     * amazon, and Facebook is added only when it equals pt_ra, huaapp or amazon.
     */
    private fun buildAuthProviders(): List<AuthUI.IdpConfig> {
        val providers = mutableListOf<AuthUI.IdpConfig>()
        val noGoogleServices = "ko" == "huaapp" || "ko" == "amazon"
        if (!noGoogleServices) {
            providers.add(
                AuthUI.IdpConfig.GoogleBuilder()
                    .setScopes(googleScopes())
                    .build()
            )
        }
        if ("ko" == "pt_ra" ||
            "ko" == "huaapp" ||
            "ko" == "amazon"
        ) {
            providers.add(
                AuthUI.IdpConfig.FacebookBuilder()
                    .setPermissions(facebookPermissions())
                    .build()
            )
        }
        // Email sign-in is always offered; it asks for a name and lets new accounts register.
        providers.add(
            AuthUI.IdpConfig.EmailBuilder()
                .setRequireName(true)
                .setAllowNewAccounts(true)
                .build()
        )
        return providers
    }

    /**
     * Maps a FirebaseUI result to an action. Success saves the messaging token and grants the role
     * for originCall; otherwise a snackbar explains the failure.
     */
    private fun handleSignInResult(resultCode: Int, dataIntent: Intent?, originCall: Int) {
        val response = IdpResponse.fromResultIntent(dataIntent)

        if (resultCode == RESULT_OK) {
            // fetchTokenAndSave finishes asynchronously, so the role grant does not wait for it.
            fetchTokenAndSave()
            onSignInSucceeded(originCall)
        } else {
            // Signing in failed
            if (response == null) {
                // User pressed back button
                showSnackbar(R.string.sign_in_cancelled)
                return
            }

            // Network failures get their own message; any other error code falls through to the
            // generic one.
            if (response.error!!.errorCode == ErrorCodes.NO_NETWORK) {
                showSnackbar(R.string.no_internet_connection)
                return
            }

            showSnackbar(R.string.unknown_error)
        }
    }

    /**
     * Subscribes to Firebase Cloud Messaging topics. The full set is subscribed once, while the
     * stored newPush is true, after which newPush=false is committed. The blog topic is subscribed
     * again on every launch.
     */
    private fun setupMessaging() {
        var language = ""
        try {
            // Any locale whose language code contains pt becomes pt, and every other becomes en.
            // An exception also yields pt.
            language = if (Locale.getDefault().language != null) {
                val lang = Locale.getDefault().language
                if (lang.contains("pt")) {
                    "pt"
                } else {
                    "en"
                }
            } else {
                "pt"
            }
        } catch (e: Exception) {
            language = "pt"
        }

        if (newPush)
        {
            // Apostolica swaps the generic data and news topics for Apo variants and unsubscribes
            // from the generic ones.
            if("ko" == "apostolica") {
                if (language.contentEquals("pt")) {
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic("PTplano")
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic("PTdataApo")
                    FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic("PTdata")
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic("PTdomingo")
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic("PTnewsApo")
                    FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic("PTnews")
                } else {
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic("ENplano")
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic("ENdataApo")
                    FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic("ENdata")
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic("ENdomingo")
                    FirebaseMessaging.getInstance()
                        .subscribeToTopic("ENnewsApo")
                    FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic("ENnews")
                }
            }
            else if("ko" == "fbc") {
                // FBC topics carry no language prefix.
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("FBCplano")
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("FBCdata")
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("FBCdomingo")
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("FBCnews")
            }
            else
            {
                if(language.contentEquals("pt")){
                    FirebaseMessaging.getInstance().subscribeToTopic("PTplano")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdata")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTnews")
                    FirebaseMessaging.getInstance().subscribeToTopic("PTblog")
                }
                else{
                    FirebaseMessaging.getInstance().subscribeToTopic("ENplano")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdata")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENnews")
                    FirebaseMessaging.getInstance().subscribeToTopic("ENblog")
                }
            }

            // Every flavor also joins global, verseday and a topic named after the language
            // itself, pt or en.
            FirebaseMessaging.getInstance().subscribeToTopic("global")

            FirebaseMessaging.getInstance().subscribeToTopic("verseday")

            FirebaseMessaging.getInstance().subscribeToTopic(language)

            // Stores 1 for each push preference key and clears newPush. One synchronous commit
            // writes these together with any edits still pending in the shared editor.
            preferencesEditor!!.putInt("pushdayF", 1)

            preferencesEditor!!.putInt("pushplanoF", 1)

            preferencesEditor!!.putInt("pushdataF", 1)

            preferencesEditor!!.putInt("pushdomingoF", 1)

            preferencesEditor!!.putInt("pushnewsF", 1)

            preferencesEditor!!.putBoolean("newPush", false)

            preferencesEditor!!.commit()
        }

            // Runs on every launch, outside the newPush check; apostolica gets no blog topic.
            if("ko" == "apostolica"){
            }
            else{
                if(language.contentEquals("pt"))
                {
                    FirebaseMessaging.getInstance().subscribeToTopic("PTblog")
                }
                else
                {
                    FirebaseMessaging.getInstance().subscribeToTopic("ENblog")
                }
            }

    }

    /**
     * Shows a long snackbar anchored on ViewIds.container. Any exception while finding the view or
     * showing the snackbar is ignored.
     */
    private fun showSnackbar(@StringRes errorMessageRes: Int) {
        try {
            Snackbar.make(
                findViewById<ConstraintLayout>(ViewIds.container),
                errorMessageRes,
                Snackbar.LENGTH_LONG
            ).show()
        } catch (Exc: Exception) {
        }

    }

    /**
     * Grants the role that matches the request code given to startSignIn; any other code does
     * nothing.
     */
    private fun onSignInSucceeded(originCall: Int) {
        if (originCall == requestSalAluno) {

            markAsStudent()

        }

        if (originCall == requestSalProfessor) {

            markAsProfessor()

        }
    }

    /**
     * Fetches the messaging token, merges the user's profile into users/<uid>, then mirrors any
     * stored purchase to apostolica/<uid>. The completion listener needs a signed-in user at the
     * moment it runs.
     */
    private fun fetchTokenAndSave() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            val user = FirebaseAuth.getInstance().currentUser!!

            val userId = user.uid
            val token = it.result.toString()
            Log.v("token", "token received")
            val language = Locale.getDefault().language
            // networkCountryIso of the current network. It is empty when there is no telephony
            // service or when any error occurs.
            val country : String = try {
                val telephonyManager: TelephonyManager? = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

                if(telephonyManager!=null)
                {
                    telephonyManager.networkCountryIso
                }
                else{
                    ""
                }

            } catch (e: Exception){
                ""
            }

            val databaseRef = FirebaseDatabase.getInstance().reference

            val users = databaseRef.child("users")
            val usersId = users.child(userId)

            //Name
            val atualizacao = hashMapOf<String,Any>()
            // Only non-empty values are added, so an empty new value leaves the stored field
            // unchanged instead of clearing it.
            if (!TextUtils.isEmpty(user.displayName)) {
                atualizacao["username"] = user.displayName!!
            }

            //Email
            if (!TextUtils.isEmpty(user.email)) {
                atualizacao["email"] = user.email!!
            }

            //Language
            if (!TextUtils.isEmpty(language)) {
                atualizacao["language"] = language
            }

            //token
            if (!TextUtils.isEmpty(token)) {
                atualizacao["tokenid"] = token
                // A key with slashes is a path: this sets notificationTokens/<token> to the string
                // true without replacing tokens already stored there.
                atualizacao["/notificationTokens/$token"] = "true"
            }

            //Country
            if (!TextUtils.isEmpty(country)) {
                atualizacao["country"] = country
            }

            //versionCode
            if (!TextUtils.isEmpty(getVersion())) {
                atualizacao["version"] = getVersion()
                // Works the same way for versions: each version seen is kept as its own child
                // under versions.
                atualizacao["/versions/${getVersion()}"] = "true"
            }

            atualizacao["os"] = "android"

            //Save all infos
            usersId.updateChildren(atualizacao)

            // purchaseData is a JSON string kept in preferences. Any missing field or parse error
            // skips the mirror silently.
            val purchaseData = preferences!!.getString("purchaseData",null)

            if (purchaseData != null && purchaseData != "") {
                try {

                    val json = JSONObject(purchaseData)
                    val orderId = json.getString("orderId")
                    val packageName = json.getString("packageName")
                    val productId = json.getString("productId")
                    val purchaseTime = json.getLong("purchaseTime")
                    val purchaseState = json.getInt("purchaseState")
                    val purchaseToken = json.getString("purchaseToken")

                    val autoRenewing = json.getBoolean("autoRenewing")
                    val userApostolica = UserApostolica(
                        orderId,
                        packageName,
                        productId,
                        purchaseTime,
                        purchaseState,
                        purchaseToken,
                        autoRenewing,
                        "android",
                        true,
                        token
                    )

                    // setValue replaces the whole apostolica/<uid> node, unlike the merge above.
                    databaseRef.child("apostolica").child(userId)
                        .setValue(userApostolica)

                } catch (e: Exception) {
                }
            }

        }
    }

    /**
     * invalidateOptionsMenu makes the framework rebuild the menu through onCreateOptionsMenu.
     */
    fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }

    /**
     * Alias of refreshOptionsMenu.
     */
    fun updateToolbar() = refreshOptionsMenu()

    /**
     * Adds no items; it keeps only the superclass behavior.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            else -> { super.onOptionsItemSelected(item) }
        }
    }

    /** The layout set in onCreate; it holds toolbar, progressBar and nav_host_fragment. */
    protected open val homeLayout: Int
        get() = R.layout.activity_main

    /** Destinations of the mobile_navigation graph shown as top level (no up arrow). */
    protected val homeDestinations = setOf(
        R.id.biblia_menu,
        R.id.plano_menu,
        R.id.temas_menu,
        R.id.perfil_menu,
        R.id.more_menu
    )

    /**
     * Built in onCreate before the action bar is tied to the controller. Reading it earlier
     * throws, because it is lateinit.
     */
    protected lateinit var appBarConfiguration: AppBarConfiguration

    // Passing each menu ID as a set of Ids because each
    // menu should be considered as top level destinations.
    protected open fun buildAppBarConfiguration(): AppBarConfiguration {
        // No drawer is attached. FalseProvider, as the fallback, reports up navigation beyond the
        // top level as not handled.
        return AppBarConfiguration.Builder(homeDestinations)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener(FalseProvider)
            .build()
    }

    /** Opens a home destination; every one but the Bible shows the progress bar while it loads. */
    protected fun openHomeDestination(controller: NavController, itemId: Int) {
        // Item ids outside the five home destinations are ignored.
        when (itemId) {
            // The Bible opens without turning on the progress bar.
            R.id.biblia_menu -> {
                controller.navigate(R.id.biblia_menu)
            }
            R.id.more_menu -> {
                findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                    View.VISIBLE

                controller.navigate(R.id.more_menu)
            }
            R.id.perfil_menu -> {
                findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                    View.VISIBLE

                controller.navigate(R.id.perfil_menu)
            }

            R.id.plano_menu -> {
                findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                    View.VISIBLE

                controller.navigate(R.id.plano_menu)
            }
            R.id.temas_menu -> {
                findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                    View.VISIBLE

                controller.navigate(R.id.temas_menu)
            }
        }
    }

    /** Selects a home destination from a link, through the bottom navigation. */
    protected open fun selectHomeDestination(itemId: Int) {
        // Setting selectedItemId triggers the item listener installed in onCreate, which calls
        // openHomeDestination. Subclasses may override this.
        this.findViewById<BottomNavigationView>(ViewIds.navView).selectedItemId = itemId
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        mode = preferences?.getInt("modo", 0) ?: 0
        preferences?.getBoolean("salvarads",false)
        splitMode = preferences?.getBoolean("split",false) ?: false
        purchasedApostolica = preferences?.getBoolean("compra_apostolica",false)
        preferencesEditor = preferences?.edit()
        newPush = preferences?.getBoolean("newPush",true) ?: true
        salProfessor = preferences?.getBoolean("sal_professor",false) ?: false
        salAluno = preferences?.getBoolean("sal_aluno",false) ?: false
        versionName = preferences?.getString("versaob",getString(R.string.versaob)) ?: getString(R.string.versaob)
        Log.v("Sub - Your APP Main", "" + purchasedApostolica)
        // setTheme runs before setContentView so that the chosen theme applies to the inflated
        // layout.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, false))
        }
        // Paid flavors store compra_noads as true, using apply.
        if("ko" == "pt_ra_paid" || "ko" == "pt_ra_paid_bemobi" )
        {
            preferencesEditor?.putBoolean("compra_noads",true)
            preferences?.getBoolean("compra_noads",true)
            preferencesEditor?.apply()
        }
        else
        {
            preferences?.getBoolean("compra_noads",false)
        }
        setContentView(homeLayout)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // A failure to install the toolbar as the action bar is ignored.
        try{
            setSupportActionBar(toolbar)
        }catch(Ex:Exception){}


        // On KitKat and older, the scroll flags are cleared so the toolbar stays fixed in the app
        // bar.
        if(android.os.Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT)
        {
            var paramsPicker: AppBarLayout.LayoutParams = (toolbar.layoutParams) as AppBarLayout.LayoutParams
            paramsPicker.setScrollFlags(0)
            toolbar.setLayoutParams(paramsPicker)
        }

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        bottomNav = this.findViewById<BottomNavigationView>(R.id.nav_view)
        var controller =
            Navigation.findNavController(this, R.id.nav_host_fragment)

        val navInflater = controller.navInflater

        val graph = navInflater.inflate(R.navigation.mobile_navigation)
        // The start destination must be chosen before setGraph, because setGraph navigates to it.
        if (splitMode) {
            graph.setStartDestination(R.id.biblia_split)
        } else {
            graph.setStartDestination(R.id.biblia_menu)
        }
        controller.setGraph(graph)

        appBarConfiguration = buildAppBarConfiguration()

        // Ties the action bar title and up arrow to destination changes, using the top-level set
        // so the home tabs show no arrow.
        setupActionBarWithNavController(controller, appBarConfiguration)
        // Runs before the item listener below is set, so that listener replaces the one installed
        // here. The checked item still follows destination changes.
        bottomNav?.let { it.setupWithNavController(controller) }

        // Handle the selected item
        bottomNav?.setOnNavigationItemSelectedListener { item ->
            openHomeDestination(controller, item.itemId)
            // Returning true marks the pressed item as selected, even for ids that
            // openHomeDestination ignores.
            true
        }

        // Order: push setup, then the synchronous plain link parse, then the asynchronous dynamic
        // link lookup.
        setupMessaging()

        handleDeepLink()

        //Setup GEP INVITE HANDLING
        setupDynamicLinks()

        // Applied after bottomNav has been found; only mode 1 changes its colors.
        applyBottomNavTheme()

    }

    /**
     * Launches the FirebaseUI sign-in screen, themed like the app; the result comes back to
     * onActivityResult with requestCode. Smart Lock, for both credential saving and hints, is off
     * when the literal matches huaapp or amazon.
     */
    protected fun startSignIn(requestCode: Int) {
        val enableSmartLock = !("ko" == "huaapp") && !("ko" == "amazon")
        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTheme(AppUtils.themeForMode(mode, false))
                .setLogo(R.mipmap.ic_launcher)
                .setAvailableProviders(buildAuthProviders())
                .setTosUrl(AppUtils.tosUrl())
                .setPrivacyPolicyUrl(AppUtils.privacyPolicyUrl())
                .setIsSmartLockEnabled(enableSmartLock, enableSmartLock)
                .build(), requestCode
        )

    }

    /**
     * The title is white when AppUtils.lightTema(mode) is true and black otherwise.
     */
    fun setToolbarTitle(title: String) {
        this.findViewById<Toolbar>(ViewIds.toolbar).setTitle(title)
        val isNight: Boolean = AppUtils.lightTema(mode)
        if (isNight) {
            this.findViewById<Toolbar>(ViewIds.toolbar).setTitleTextColor(Color.WHITE)
        } else {
            this.findViewById<Toolbar>(ViewIds.toolbar).setTitleTextColor(Color.BLACK)
        }
    }

    /**
     * API 23 and up resolve the color list against the current theme; older versions use the
     * single-argument call.
     */
    fun applyBottomNavTheme() {
        if(mode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bottomNav?.setItemTextColor(
                    resources.getColorStateList(
                        R.color.bottom_nav_color_noturno,
                        theme
                    )
                )
                bottomNav?.setItemIconTintList(
                    resources.getColorStateList(
                        R.color.bottom_nav_color_noturno,
                        theme
                    )
                )
            } else {
                bottomNav?.setItemTextColor(resources.getColorStateList(R.color.bottom_nav_color_noturno))
                bottomNav?.setItemIconTintList(resources.getColorStateList(R.color.bottom_nav_color_noturno))
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes no space.
     */
    fun setLoading(visible: Boolean) {
        if (visible) {
            this.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                View.VISIBLE
        } else {
            this.findViewById<ProgressBar>(ViewIds.progressBar).visibility =
                View.GONE
        }
    }

    /**
     * Alias that shows or hides the same progress bar.
     */
    fun setHeaderVisible(visible: Boolean) = setLoading(visible)

    /**
     * Only the two SAL request codes are handled here; other results stop at the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestSalAluno || requestCode == requestSalProfessor) {
            handleSignInResult(resultCode, data, requestCode)
        }

    }

}
