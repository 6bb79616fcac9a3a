/*
 * Shows a single church event. The event's data comes from one of two sources: when the intent
 * carries an "id" extra it is read once from the Firebase "eventos" node, and otherwise it is
 * copied straight from the intent extras. Both paths fill the activity's fields and then call
 * displayEvent, which binds them into the layout, turns a weekly event's date into its next
 * occurrence, starts a background image download, and wires the map and share actions. If the
 * signed-in user's uid matches the event's uid, it also shows edit and delete buttons. Delete
 * removes the event's records from several database nodes, its GeoFire location and its stored
 * image.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import app.bible.ui.AppUtils;
import app.model.Place;
import com.firebase.geofire.GeoFire;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * The fields act as shared state between onCreate, which fills them from extras or from the
 * database snapshot, and displayEvent and its click handlers, which read them later.
 */
public class ShowEventActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    Integer themeMode;
    String bibleVersion;
    String name, desc, address;
    String place_id, church;
    String url_image;
    /**
     * Start and end moments in epoch milliseconds, as passed to new Date(long); displayEvent
     * unboxes them, so they must be set before it runs.
     */
    Long dataini, datafim;
    String uid, key;
    String eventId;
    /**
     * A value of 1 selects the weekly display in displayEvent; the extras path defaults it to 0
     * when absent.
     */
    Integer freq;
    /**
     * Holds the formatted start date that the share link sends; for weekly events displayEvent
     * overwrites it with the next occurrence.
     */
    String data;
    TextView mDescription, mStartDate, mEndDate, mChurch, mPlace, mfreq, mfdate;
    ImageView mImage;
    LinearLayout placesIntent, placesIntentIn;
    /**
     * Only the extras path assigns these, with 0 when absent; on the database path they keep the
     * field default 0.0.
     */
    double latitude, longitude;
    private DatabaseReference mDatabase, geofire;

    /**
     * Builds a geo: URI from the coordinates, with the address appended as the q= search text, and
     * hands it to whatever app handles ACTION_VIEW.
     */
    private void openMap() {
        Uri location = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + address);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
        startActivity(mapIntent);
    }

    /**
     * Requires that name, desc, address, church, dataini, datafim and freq are already set,
     * whichever path in onCreate produced them.
     */
    public void displayEvent(){

        final Date mdata = new Date(dataini);
        Date mdata2 = new Date(datafim);
        // Uses LONG for the date part and SHORT for the time part in the device locale; this one
        // formatter serves the start label, the end label and the weekly next date.
        DateFormat mdateFormat = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
        data = mdateFormat.format(mdata);
        String dataf = mdateFormat.format(mdata2);

        mDescription = findViewById(R.id.desc);
        mStartDate = findViewById(R.id.dataLabel);
        mEndDate = findViewById(R.id.dataLabel2);
        mChurch = findViewById(R.id.igreja);
        mPlace = findViewById(R.id.local);
        mImage = findViewById(R.id.event_image);
        mfreq = findViewById(R.id.datafTextView);
        mfdate = findViewById(R.id.dataiTextView);

        placesIntent = findViewById(R.id.placesIntent);
        placesIntentIn = findViewById(R.id.placesIntentIn);
        mDescription.setText(desc);
        mStartDate.setText(data);
        mEndDate.setText(dataf);
        mChurch.setText(church);
        mPlace.setText(address);

        final CollapsingToolbarLayout appBarLayout = findViewById(R.id.toolbar_layout);
        appBarLayout.setTitle(name);
        
        // The two place rows and the place text all open the same map.
        placesIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
        
        placesIntentIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        mPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });

        // For weekly events the start label shows the next date that falls on the stored start's
        // weekday, at the stored start's hour and minute. The end label shows only weekday and
        // times.
        if (freq == 1) {
            DateFormat sdf1 = new SimpleDateFormat("EEE, HH'h'mm", Locale.getDefault());
            DateFormat sdf2 = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());

            mfdate.setText(getString(R.string.event_next));

            Calendar cal = Calendar.getInstance();

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). With today Friday (6) and the
            // event on Tuesday (3), the else branch adds 7-(6-3)=4 days, landing on Tuesday. On
            // the same weekday 0 days are added, so today is chosen even if that time has already
            // passed.
            int today = cal.get(Calendar.DAY_OF_WEEK);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(mdata);
            int event = cal2.get(Calendar.DAY_OF_WEEK);

            // Move to the next occurrence of the event's weekday
            if (today <= event) {
                cal.add(Calendar.DATE, event - today);
            } else {
                cal.add(Calendar.DATE, 7 - (today - event));
            }

            // Only hour and minute are copied; seconds and milliseconds stay those of the current
            // moment, and they do not appear in the SHORT time format.
            cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
            cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
            cal.setTimeZone(cal2.getTimeZone());

            data = mdateFormat.format(cal.getTime());

            mStartDate.setText(data);

            String df1 = sdf1.format(cal.getTime());

            // The end time keeps the original end date's clock time. A result looks like the start
            // weekday and time followed by " - " and the end time.
            String df2 = sdf2.format(mdata2);

            mEndDate.setText(df1 + df2);
            mfreq.setText(getString(R.string.event_weekly));
        }

        // With no image URL nothing is downloaded and the ImageView keeps its layout content.
        if (url_image != null) {
            new ImageDownloadTask(mImage).execute(url_image);
        }

        // Get the button view
        final FloatingActionButton mfab = findViewById(R.id.fab);

        mfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String event_url = "https://events.example/app/eventos.php?";
                    // The share link carries version, name, address, formatted date, church, key
                    // and image URL as query parameters. Only spaces are escaped next, to %20;
                    // every other character is sent as it is.
                    String url = event_url + "versao=" + bibleVersion + "&nome=" + name
                            + "&endereco=" + address + "&data=" + data
                            + "&place=" + church + "&id=" + key + "&url=" + url_image;
                    url = url.replace(" ", "%20");
                    
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_dialog)));
                } catch (Exception ignored) {
                }
            }
        });

        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();

            // Owner check. If uid is null, contentEquals throws, the outer catch takes it, and the
            // edit and delete buttons stay hidden.
            if (currentUser != null && uid.contentEquals(currentUser.getUid())) {
                Button editButton = findViewById(R.id.editButton);
                editButton.setVisibility(View.VISIBLE);
                // Buttons onClick
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // EditEventActivity receives only the event key under "key".
                        Intent mIntent = new Intent(ShowEventActivity.this, EditEventActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("key", key);
                        mIntent.putExtras(bundle);
                        startActivity(mIntent);
                    }
                });

                Button deleButton = findViewById(R.id.deleButton);
                deleButton.setVisibility(View.VISIBLE);
                // Buttons onClick
                deleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShowEventActivity.this);

                        dialogBuilder.setMessage(getString(R.string.event_del_dialog))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Deletion runs on a positive answer. It clears the user's
                                        // event entry, the church's event entry, the GeoFire
                                        // location and the event node itself, then the stored
                                        // image when one exists.
                                        mDatabase = FirebaseDatabase.getInstance().getReference();
                                        geofire = FirebaseDatabase.getInstance().getReference("/eventos/geofire");
                                        GeoFire geoFire = new GeoFire(geofire);
                                        DatabaseReference childEvents = mDatabase.child("eventos").child(key);

                                        // Each of the first two removals sits in its own try, so
                                        // an exception building one path does not stop the
                                        // remaining removals.
                                        try {
                                            mDatabase.child("users").child(uid).child("eventos").child(key).removeValue();
                                        } catch (Exception ignored){

                                        }

                                        try {
                                            mDatabase.child("igrejas").child(place_id).child("eventos").child(key).removeValue();
                                        } catch (Exception ignored){

                                        }

                                        geoFire.removeLocation(key);
                                        childEvents.removeValue();
                                        Log.v("Evento", "" + url_image);

                                        // The storage object is addressed as "eventos/" plus the
                                        // key, and is deleted only when url_image is non-empty.
                                        // Both listeners are empty, so success and failure look
                                        // the same.
                                        if(url_image != null && url_image.length()>0) {
                                            FirebaseStorage.getInstance().getReference().child("eventos/" + key).delete()
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception exception) {
                                                }
                                            });
                                        }
                                        // Opens the church list after the deletes are issued,
                                        // without waiting for them to complete; this activity is
                                        // not finished here.
                                        Intent mIntent = new Intent(ShowEventActivity.this, MainIgrejasActivity.class);
                                        startActivity(mIntent);

                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = dialogBuilder.create();
                        alert11.show();

                    }
                });
            }
        }catch (Exception ignored){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new BackupManager(this);
        prefs = getSharedPreferences("Options", 0);
        prefs.edit();

        // Mode 0 keeps the manifest theme. setTheme must come before setContentView for the chosen
        // theme to apply.
        themeMode = prefs.getInt("modo", 0);

        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));

        if (themeMode >= 1) {
            setTheme(AppUtils.getThemeStyle(themeMode, Boolean.FALSE));
        }

        setContentView(R.layout.activity_show_event);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The "id" path is asynchronous: displayEvent runs later, in the single-value
                // callback. Until then the views show only what the layout contains.
                if(extras.getString("id") != null) {

                    eventId = extras.getString("id");
                    Log.v("App Links N", eventId);
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                    mDatabase.child("eventos").child(eventId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Maps the snapshot onto Place. The event key comes from the requested
                            // id because the snapshot fields do not supply it.
                            Place eventFb = dataSnapshot.getValue(Place.class);
                            name = eventFb.nome;
                            desc = eventFb.desc;
                            key = eventId;
                            address = eventFb.endereco;
                            dataini = eventFb.dataini;
                            datafim = eventFb.datafim;
                            church = eventFb.place_name;
                            url_image = eventFb.url_image;
                            uid = eventFb.uid;
                            place_id = eventFb.place_id;
                            freq = eventFb.freq;
                            displayEvent();
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });

                } else {

                    // The extras path is synchronous and fills every field, including coordinates,
                    // before displayEvent. A missing dataini or datafim reads as 0, which formats
                    // as the epoch start.
                    name = extras.getString("nome");
                    desc = extras.getString("desc");
                    key = extras.getString("key");
                    address = extras.getString("endereco");
                    dataini = extras.getLong("dataini");
                    datafim = extras.getLong("datafim");
                    church = extras.getString("igreja");
                    url_image = extras.getString("url_image");
                    uid = extras.getString("uid");
                    place_id = extras.getString("place_id");
                    freq = extras.getInt("freq",0);

                    latitude = extras.getDouble("latitude",0);
                    longitude = extras.getDouble("longitude",0);

                    displayEvent();
                }
            }
        }catch (Exception ignored){

        }

        // In dark modes the navigation and overflow icons are tinted white with SRC_ATOP, and the
        // title text is set to white.
        if (AppUtils.isDarkMode(themeMode)) {
            Drawable navigationIcon = toolbar.getNavigationIcon();
            navigationIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            Drawable overflowIcon = toolbar.getOverflowIcon();
            overflowIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            toolbar.setTitleTextColor(Color.WHITE);
        }
    }

    //download image task as async task
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageDownloadTask(ImageView imageView){
            this.imageView = imageView;
        }
        //Do in background
        @Override
        protected Bitmap doInBackground(String... params) {
            //get the url
            String url = params[0];
            // Stays null on any error, such as a bad URL, network failure or undecodable data.
            // decodeStream may also return null by itself.
            Bitmap bitmap = null;
            try {
                //Downloading into bitmap
                bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
            }
            catch (Exception e) {
                // getMessage may be null; Log.e then receives a null message.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            //result bitmap
            return bitmap;
        }

        //image downloaded from url into bitmap
        @Override
        protected void onPostExecute(Bitmap result) {
            //image to the imageView
            imageView.setImageBitmap(result);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
