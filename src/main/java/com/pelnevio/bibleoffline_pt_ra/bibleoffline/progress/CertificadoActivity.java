/*
 * Shows a reading certificate as an image with the name and date drawn over it, and lets the user
 * share it as a picture. onCreate applies the saved theme and picks "pt" or "en" artwork. It then
 * uses the boolean extra "tipo": true runs showCertificate, which reveals the text views and fills
 * in the name, today's date and the certificate image, while false loads only the example image.
 * The name comes from the signed-in Firebase user or else from the dialog in askName. The share
 * menu item renders the certificate layout to a PNG in the external cache and passes it to a share
 * chooser.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelnevio.bibleoffline_ko.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CertificadoActivity extends AppCompatActivity {

    ImageView certificateImage;
    TextView dateView;
    TextView nameView;
    TextView subtitleView;
    TextView titleView;
    /**
     * Set from AppUtils.getBaseUrl() in onCreate; each image URL is this prefix followed by a path
     * under /res/drawable/certificado/.
     */
    String baseUrl = "";

    /**
     * Either "en" or "pt", chosen in onCreate; it prefixes the image file name, so "pt" gives
     * pt_certificado.jpg or pt_exemplo.jpg.
     */
    String language;
    private SharedPreferences preferences;

    /**
     * Theme mode from the "modo" preference; 0 keeps the default theme, and AppUtils.isDarkMode
     * decides whether menu icons are tinted.
     */
    Integer mode;

    protected void showCertificate(){
        dateView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        // The display name is used only when a user is signed in and has one; both other cases
        // open the name dialog, and nameView keeps its layout text until OK is pressed.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            if(user.getDisplayName() != null) {
                nameView.setText(user.getDisplayName());
            }else{
                askName();
            }

        }else{
            askName();
        }
        // The month name follows the current resource configuration's language; the pattern gives
        // the day number, the full month name and a four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", getResources().getConfiguration().locale);
        String date = dateFormat.format(Calendar.getInstance().getTime());

        dateView.setText(date);


        Picasso.get().load(baseUrl+"/res/drawable/certificado/"+language+"_certificado.jpg").into(certificateImage);
    }

    protected void askName(){
        // The content root's first child only supplies layout parameters for the inflated view;
        // attachToRoot is false, so the dialog holds the view.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(CertificadoActivity.this);
        View view1 = LayoutInflater.from(CertificadoActivity.this).inflate(R.layout.name_input_progresso, viewGroup, false);
        final EditText nameInput = (EditText) view1.findViewById(R.id.input);
        alertDialog.setView(view1);
        alertDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // get user input and show it as the name
                        dialog.dismiss();
                        // Whatever was typed, including an empty string, replaces the name shown
                        // on the certificate.
                        nameView.setText(nameInput.getText().toString());
                    }
                });
        alertDialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    protected void shareCertificate(){
            try {
                View v1 = findViewById(R.id.shareImage);
                v1.setDrawingCacheEnabled(true);

                ConstraintLayout l = findViewById(R.id.shareImage);

                int h = l.getChildAt(0).getHeight();
                // Lays the container out at its first child's height and that child's width plus
                // 100 pixels, which sets the captured bitmap's size; a 900 by 600 child gives a
                // 1000 by 600 image.
                l.layout(0, 0, l.getChildAt(0).getWidth()+100, h );

                v1.buildDrawingCache(true);
                Bitmap b = Bitmap.createBitmap(v1.getDrawingCache());
                v1.setDrawingCacheEnabled(false);
                File sharepath = getApplicationContext().getExternalCacheDir();
                // The file name is fixed, so each share overwrites the previous image.
                File image = new File(sharepath,"toshare.png");

                // The authority is the package name plus ".provider" and has to match a
                // FileProvider declared for the app, or getUriForFile throws and the catch below
                // ends the share.
                Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName()+".provider", image);

                FileOutputStream outputStream = new FileOutputStream(image);
                b.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                outputStream.flush();
                outputStream.close();

                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//set flag
                startActivity(Intent.createChooser(intent, getString(R.string.share)));

            } catch (Exception e) {
                // A failure in capture, lookup or writing is only logged, and no chooser appears.
                e.printStackTrace();

            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager bManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        mode = preferences.getInt("modo", 0);
        if (mode >= 1) {
            // setTheme comes before setContentView so that the inflated views use the theme.
            setTheme(AppUtils.themeForMode( mode, true));
        }
        setContentView(R.layout.activity_certificado);
        baseUrl = AppUtils.getBaseUrl();
        certificateImage = findViewById(R.id.imageCertificado);
        dateView = findViewById(R.id.data);
        nameView = findViewById(R.id.nome);
        subtitleView = findViewById(R.id.textosub);
        titleView = findViewById(R.id.textotit);

        language = "en";
        try{
            String l =  Locale.getDefault().getLanguage();
            if (l != null) {
                // Any language code containing "pt" selects the Portuguese artwork; other locales,
                // and an exception here, keep "en".
                if (l.contains("pt")) {
                    language = "pt";
                }
            }
        }catch (Exception e){

        }

        findViewById(R.id.line).setVisibility(View.GONE);
        TextView mins = findViewById(R.id.minsal);
        mins.setVisibility(View.GONE);

        // With no extras, neither image is loaded.
        if(getIntent().getExtras() != null){
            Boolean type = getIntent().getExtras().getBoolean("tipo");
            if(type){
                showCertificate();
            }else{
                Picasso.get().load(baseUrl+"/res/drawable/certificado/"+language+"_exemplo.jpg").into(certificateImage);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_share , menu);
        if(AppUtils.isDarkMode( mode)){
            for(int i=0; i<menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable != null) {
                    // mutate gives this icon its own state, so the white filter does not carry
                    // over to other uses of the same drawable resource.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_share:
                shareCertificate();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
