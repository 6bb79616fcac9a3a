/*
 * Lets a signed-in user write a prayer and stores it in Firebase Realtime Database under
 * oracao/<uid>, the node OracaoAPOActivity lists. The save menu action calls submit, which checks
 * the account email and the text, then fetches the Cloud Messaging token. Only in that request's
 * success callback does savePrayer write the record and close the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import app.bible.ui.AppUtils;
import entity.PrayerRecord;

public class OracaoAddActivity extends AppCompatActivity {
    /**
     * Root reference of the database, set in onCreate and used by savePrayer to build
     * oracao/<uid>/<key>.
     */
    private DatabaseReference m9Database;
    //prefs
    private SharedPreferences prefs;
    Integer mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager backupManager = new BackupManager(this);
        // Get preferences
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        //themes
        if (mode >= 1) {
            // Applied before setContentView so the layout inflates with the chosen theme.
            this.setTheme(AppUtils.getThemeResId(mode, true));
        }
        setContentView(R.layout.activity_oracao_add);

        //enable previous button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.apo_oracao_));

        m9Database = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_oracao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_salvar_oracao:

                // Returns true at once; the write happens later, after the token request succeeds.
                submit();

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * firebaseUser is dereferenced without a null check, so this screen requires a signed-in user.
     * The save is refused, with a snackbar, when firebaseUser.getEmail() is empty or the text field is
     * empty.
     */
    private void submit() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        EditText textharpa = (EditText) findViewById(R.id.oracao_texto);

        //No email;
        if (TextUtils.isEmpty(firebaseUser.getEmail())) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_oracao_email), Snackbar.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(textharpa.getText())) {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.apo_oracao_texto), Snackbar.LENGTH_LONG).show();
        } else {

            // If the token request fails no success listener runs, so nothing is written and the
            // screen stays open.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(fcmToken-> savePrayer(textharpa, firebaseUser, fcmToken));



        }
    }

    private void savePrayer(EditText textharpa, FirebaseUser firebaseUser, String fcmToken){
        // The timestamp is negated so newer prayers get smaller numbers and sort first in
        // ascending order: a prayer at 2000 ms stores -2000, ahead of one at 1000 ms storing
        // -1000.
        PrayerRecord prayer = new PrayerRecord(textharpa.getText().toString(), firebaseUser.getEmail(), firebaseUser.getDisplayName(),System.currentTimeMillis()*-1,  false,fcmToken, false);
        // push() makes a unique key on the client, so each save adds a new child instead of
        // replacing an earlier prayer.
        String key = m9Database.child("oracao").child(firebaseUser.getUid()).push().getKey();
        m9Database.child("oracao")
                .child(firebaseUser.getUid())
                .child(key).setValue(prayer);

        // Leaves without waiting for setValue to complete; when the list screen comes back to the
        // front, its onResume reads the list again.
        onBackPressed();
    }
}
