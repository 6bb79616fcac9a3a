/*
 * Shows the information screen for one reading plan, using parallel resource arrays that share one
 * index. onCreate applies the saved theme and reads the plan code from the launching intent. It
 * then finds the code's position in apo_string_cod and stores it in contIndex. After the toolbar
 * is installed, InfoPlan uses that index to fill the collapsing title, the remote header image,
 * the gradient, the icon, the title, the description and the HTML info text. The "more" button
 * opens the plan editor with a key derived from the same plan code.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem;

public class InfoAPOPlanoActivity extends AppCompatActivity {

    Toolbar toolbar;
    CollapsingToolbarLayout ctl;
    String[] lista_title;
    String[] lista_content;
    String[] lista_copy;
    int contIndex ;
    Integer modo;
    String pref_plan;
    Button bt;
    private SharedPreferences prefs;



    /**
     * Needs contIndex and pref_plan set and the support action bar installed beforehand, since it
     * reads all three.
     */
    private void InfoPlan() {


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CoordinatorLayout rl = (CoordinatorLayout) findViewById( R.id.rootLayout );

        Resources r = this.getResources();
        float textoTamanho = getSharedPreferences("pref", Context.MODE_PRIVATE).getFloat("tamanhotexto",18);

        TypedArray listar_pref_selected_title = r.obtainTypedArray( R.array.apo_string_titulo );
        TypedArray listar_pref_selected_content = r.obtainTypedArray( R.array.apo_string_descricao );
        try {
            // The title array is sized by its own length but filled only up to the description
            // count, so the two arrays are expected to be the same length; lista_content and
            // lista_copy receive identical strings.
            lista_title = new String[listar_pref_selected_title.length()];
            lista_content = new String[listar_pref_selected_content.length()];
            lista_copy = new String[listar_pref_selected_content.length()];
            for (int i = 0; i < listar_pref_selected_content.length(); i++) {

                CardItem item = new CardItem();

                lista_title[i] = listar_pref_selected_title.getString(i);
                lista_content[i] = listar_pref_selected_content.getString(i);
                lista_copy[i] = listar_pref_selected_content.getString(i);
            }

        } catch (Exception e) {

        }



        TypedArray listar_pref_selected_icon = r.obtainTypedArray( R.array.apo_image_icon );
        TypedArray listar_image_fundo = r.obtainTypedArray( R.array.apo_image_fundo );
        TypedArray listar_image_degrade = r.obtainTypedArray( R.array.apo_image_degrade );



            ctl = findViewById( R.id.collapsingToolbarLayout );
            // lista_title is indexed in the same order as apo_string_cod, so all these arrays must
            // list plans in one order for the screen to match the code.
            ctl.setTitle( lista_title[contIndex] );

        ImageView principal = (ImageView) findViewById( R.id.imagemPrincipal );


        String domainImage = AppUtils.getImageBaseUrl();

        // The URL is built as base + "/res/drawable/planos/" + name + ".jpg", so a fundo entry "x"
        // loads base/res/drawable/planos/x.jpg. The grey gradient shows while loading and also if
        // the download fails.
        Picasso.get().load(domainImage+"/res/drawable/planos/"+ listar_image_fundo.getString( contIndex ) + ".jpg" )
                .placeholder( R.drawable.degrade_bgrey ).error( R.drawable.degrade_bgrey ).into( principal );

            ImageView degrade = (ImageView) findViewById( R.id.image_degrade );
            degrade.setImageDrawable( listar_image_degrade.getDrawable( contIndex ) );

            // getResourceId returns 0 when the entry is not a resource reference.
            VectorDrawableCompat d = VectorDrawableCompat.create( r,
                    listar_pref_selected_icon.getResourceId( contIndex, 0 ), getTheme() );
            ((ImageView) findViewById( R.id.image_icon )).setImageDrawable( d );

            ((TextView) findViewById( R.id.string_titulo )).setText( listar_pref_selected_title.getString( contIndex ) );
            ((TextView) findViewById( R.id.string_descricao )).setText( listar_pref_selected_content.getString( contIndex ) );


        // From Lollipop on, these flags let the window draw its own status bar background instead
        // of a translucent overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        }


        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView texto = (TextView) findViewById( R.id.infoplantext );
        // The info body is HTML looked up by the raw plan code, not by the array index.
        texto.setText( Html.fromHtml( AppUtils.getPlanInfoHtml( pref_plan,getApplicationContext() ) ) );

    }
    /**
     * Passes the plan key and the localized editor label to AppUtils.openPlan.
     */
    protected void openPlanEditor(String planKey) {
        AppUtils.openPlan(InfoAPOPlanoActivity.this, planKey, getString(R.string.plan_editor));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager bkp_01= new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        modo = prefs.getInt("modo", 0);

        // Mode 0 keeps the manifest theme. setTheme has to run before setContentView, or the
        // inflated views ignore it.
        if (modo >= 1) {
            setTheme(AppUtils.getThemeForMode(this.modo, false));

        }
        setContentView( R.layout.activity_info_plano );
        final Intent mainIntent = getIntent();

        // Plan code, name and catalog all come from extras keyed by constants on
        // ReflexaoTextoActivityAnimation.
        pref_plan = mainIntent.getStringExtra( ReflexaoTextoActivityAnimation.EXTRA_PLAN );
        String pref_name = mainIntent.getStringExtra( ReflexaoTextoActivityAnimation.EXTRA_PLAN_NAME );
        String pref_catalog = mainIntent.getStringExtra( ReflexaoTextoActivityAnimation.EXTRA_PLAN_CATALOG );

        Resources r = this.getResources();
        TypedArray listar_pref_selected = r.obtainTypedArray( getResources().getIdentifier(pref_plan,"array",getPackageName()) );

        TypedArray listar_pref_selected_title = r.obtainTypedArray( R.array.apo_string_cod );

        // The loop does not stop at a match, so with duplicate codes the last one wins; with no
        // match contIndex stays 0 and the first plan is shown.
        for (int i = 0; i < listar_pref_selected_title.length(); i++) {
            if (listar_pref_selected_title.getString( i ).contentEquals( pref_plan )) {
                contIndex = i;
            }
        }

        toolbar = (Toolbar) findViewById( R.id.toolbar );
        // Must come before InfoPlan, which calls getSupportActionBar and would get null otherwise.
        setSupportActionBar( toolbar );
        InfoPlan();
        bt = (Button) findViewById(R.id.moreButton);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives a key derived from the plan code through
                // AppUtils.getPlanKey, not the code itself.
                openPlanEditor(AppUtils.getPlanKey(pref_plan));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow acts as Back; any other item goes to the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected( item );
    }
}
