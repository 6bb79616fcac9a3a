/*
 * Lets the signed-in user create or edit one event record in Firebase Realtime Database through a
 * form with title, description, church, address, start and end date-time, repetition and an
 * optional picked image. A launch with a "key" extra fills the form once from eventos/<key> via
 * loadEvent; otherwise onCreate reserves a fresh push key. The save button validates, geocodes the
 * address, then either calls saveEvent directly or, when an image was picked, starts
 * MyUploadService and waits. The upload result comes back as a local broadcast (or an intent
 * extra) and sets downloadUrl, and loadRemoteImage then calls saveEvent so the image URL is stored
 * with the record. saveEvent writes the Place, a per-user index entry and a GeoFire point, then
 * opens MainIgrejasActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyDownloadService;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyUploadService;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bible.ui.AppUtils;
import app.model.Place;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditEventActivity extends AppCompatActivity {

    LinearLayout dateLayout;
    LinearLayout dateLayout2;
    EditText titleEdit;
    EditText descEdit;
    EditText churchEdit;
    EditText addressEdit;
    EditText imageEdit;
    LinearLayout imageLayout;
    Spinner frequencySpinner;
    TextView startLabel;
    TextView endLabel;
    TextView dateLabel;
    Button saveButton;
    Button okButton;
    RelativeLayout timeLayout;
    DatePicker datePicker;
    TimePicker timePicker;
    ImageView imageView;
    /**
     * Seed values for the two date dialogs; loadEvent sets them from the stored event and onCreate
     * sets them to now for a new event.
     */
    Date startDate;
    Date endDate;
    LatLng location;
    /**
     * The chosen start and end moments; null until a dialog finishes its second step or loadEvent
     * runs, and both validations refuse to save while either is null.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Key under "eventos"; it is also the file key sent to the upload service and the GeoFire key,
     * so all three stay tied to one event.
     */
    String eventKey;
    /**
     * Image URL written into the Place; taken from the stored event or replaced by downloadUrl in
     * saveEvent, and may stay null.
     */
    String imageUrl;
    String placeId;
    Integer frequency;
    /**
     * Copied from churchEdit on each save click, which overwrites any value loadEvent set.
     */
    String churchName;
    private FirebaseAuth auth;
    private DatabaseReference databaseRef;
    private DatabaseReference geoFireRef;
    private ProgressDialog progressDialog;
    private BroadcastReceiver downloadReceiver;
    private SharedPreferences preferences;

    /**
     * Remote URL returned by the upload service; when non-null, loadRemoteImage triggers
     * saveEvent. Kept across recreation through onSaveInstanceState.
     */
    private Uri downloadUrl = null;
    /**
     * Local content URI of the picked image; when non-null the save button uploads it before
     * saving.
     */
    private Uri fileUri = null;
    Integer themeMode;
    /**
     * Preview bitmap only; the upload service receives fileUri, so the rotation applied here
     * affects just what imageView shows.
     */
    Bitmap selectedBitmap = null;

    /**
     * Returns 1 when the image already fits, else the smaller of the two rounded ratios. Example:
     * a 4000x3000 image (width x height) with reqWidth 1000 and reqHeight 1000 gives widthRatio 4
     * and heightRatio 3, so 3. BitmapFactory rounds a non-power-of-two sample size down to a power
     * of two, so 3 decodes as 2.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth );
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }
    /**
     * Decodes in two passes: the first fills options.outWidth and outHeight without allocating
     * pixels, the second decodes with the sample size computed from them.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri selectedImage, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Bounds-only pass; its return value is null by design and is ignored.
        BitmapFactory.decodeStream(inputStream,null,options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Must be reset, otherwise the second decode would also return only bounds and a null
        // bitmap.
        options.inJustDecodeBounds = false;

        // The first pass consumed the stream, so a new one is opened for the pixel decode.
        inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(inputStream, null, options);
    }
    /**
     * Only year, month and day are set, so the time of day comes from the current clock; the
     * result is used only for the date label. DatePicker months are zero-based, matching Calendar.
     */
    public static Date getDateFromPicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }
    /**
     * Seconds are forced to 0, but milliseconds keep whatever Calendar.getInstance() had, so two
     * picks of the same minute can differ by up to 999 ms.
     */
    public static Calendar getCalendarFromPickers(DatePicker datePicker, TimePicker timePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        int hour, minute;

        // getHour and getMinute exist from API 23; older devices use the deprecated getters.
        if (Build.VERSION.SDK_INT >= 23) {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        } else {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);

        return calendar;
    }
    /**
     * Null check covers broadcasts that arrive before any upload created the dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Request code 101 must match the check in onActivityResult.
     */
    private void launchImagePicker() {
        Log.d("Storage#AddEvent", "launchCamera");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent,
                101);

    }

    /**
     * Used for both upload outcomes; getParcelableExtra returns null for an absent extra, so a
     * result without a URL leaves downloadUrl null and loadRemoteImage does not save.
     */
    private void handleUploadResult(Intent intent) {
        downloadUrl = intent.getParcelableExtra("extra_download_url");
        fileUri = intent.getParcelableExtra("extra_file_uri");

        loadRemoteImage(auth.getCurrentUser());
    }
    /**
     * Two-step dialog: the first OK hides the date picker and shows the time layout, the second
     * builds startCalendar and closes. okButton, datePicker, timeLayout, dateLabel and timePicker
     * are activity fields shared with showEndDatePicker, so each call rebinds them to the newest
     * dialog and the listeners read them from there.
     */
    private void showStartDatePicker() {
        try {
            final Dialog dialog = new Dialog(EditEventActivity.this);
            dialog.setContentView(R.layout.custom_dialog_date);

            final Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
            okButton = (Button) dialog.findViewById(R.id.okButton);
            okButton.setText("Definir Data Inicial");

            datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);

            Calendar calendar = Calendar.getInstance();
            // Seeds both pickers from startDate, which loadEvent (or onCreate, for a new event) assigns. Any exception while
            // building the dialog is swallowed by the catch below.
            calendar.setTime(this.startDate);
            datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

            timeLayout = (RelativeLayout) dialog.findViewById(R.id.horaLinear);
            dateLabel = (TextView) dialog.findViewById(R.id.dateLabel);

            timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);

            // setCurrentHour and setCurrentMinute are used on every API level here, unlike the
            // reads in getCalendarFromPickers.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            datePicker.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.INVISIBLE);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date picker's visibility is the only marker of which step the dialog is
                    // on.
                    if(datePicker.getVisibility() == View.VISIBLE) {
                        timeLayout.setVisibility(View.VISIBLE);
                        datePicker.setVisibility(View.INVISIBLE);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd - yyyy", Locale.getDefault());
                        String dateLabelText = dateFormat.format(getDateFromPicker(datePicker));
                        dateLabel.setText(dateLabelText);

                        okButton.setText("Definir Hora Inicial");
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd hh:mm - yyyy", Locale.getDefault());
                        startCalendar = getCalendarFromPickers(datePicker, timePicker);
                        String dataLabelText = dateFormat.format(startCalendar.getTime());
                        startLabel.setText(dataLabelText);
                        dialog.dismiss();
                    }


                }
            });
            dialog.show();
        } catch (Exception e){}
    }
    /**
     * Same two-step flow as showStartDatePicker, seeded from endDate and filling endCalendar and
     * endLabel.
     */
    private void showEndDatePicker() {
        try {
            final Dialog dialog = new Dialog(EditEventActivity.this);
            dialog.setContentView(R.layout.custom_dialog_date);

            final Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
            okButton = (Button) dialog.findViewById(R.id.okButton);
            okButton.setText("Definir Data Final");

            datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.endDate);
            datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

            timeLayout = (RelativeLayout) dialog.findViewById(R.id.horaLinear);
            dateLabel = (TextView) dialog.findViewById(R.id.dateLabel);

            timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);

            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            datePicker.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.INVISIBLE);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(datePicker.getVisibility() == View.VISIBLE) {
                        timeLayout.setVisibility(View.VISIBLE);
                        datePicker.setVisibility(View.INVISIBLE);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd - yyyy", Locale.getDefault());
                        String dateLabelText = dateFormat.format(getDateFromPicker(datePicker));
                        dateLabel.setText(dateLabelText);

                        okButton.setText("Definir Hora Final");
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd hh:mm - yyyy", Locale.getDefault());
                        endCalendar = getCalendarFromPickers(datePicker, timePicker);
                        String dataLabelText = dateFormat.format(endCalendar.getTime());
                        endLabel.setText(dataLabelText);
                        dialog.dismiss();

                        Log.v("Data inicial:", ""+startCalendar.getTimeInMillis());
                        Log.v("Data Final:", ""+endCalendar.getTimeInMillis());
                    }
                }
            });
            dialog.show();
        } catch (Exception e){}
    }

    /**
     * Rotates around the origin through a Matrix; createBitmap recomputes the bounds, so a 90 or
     * 270 degree turn of a 300x200 bitmap yields 200x300. The true flag enables filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
    private void showAlert(String title,String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .create()
                .show();
    }
    /**
     * One dialog is created lazily and reused, so later calls only swap the message.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }
    /**
     * Acts only once an upload has produced downloadUrl: it shows the image view and saves the
     * event. Called from onStart, handleUploadResult and uploadImage.
     */
    private void loadRemoteImage(FirebaseUser user){

        if (downloadUrl != null) {
            imageView.setVisibility(View.VISIBLE);
            imageEdit.setVisibility(View.GONE);
            saveEvent(user.getUid());
        }
    }
    /**
     * Hands the picked file to MyUploadService with the event key and the "eventos" child name;
     * the save happens later, when the upload broadcast reaches handleUploadResult.
     */
    private void uploadImage(Uri data) {

        Log.d("Storage#AddEvent", "uploadFromUri:src:" + data.toString());
        fileUri = data;
        loadRemoteImage(auth.getCurrentUser());
        // Clearing downloadUrl means only the URL carried by the coming upload result can trigger
        // the save.
        downloadUrl = null;

        startService(new Intent(this, MyUploadService.class)
                .putExtra("extra_file_uri", data)
                .putExtra("extra_file_key", eventKey)
                .putExtra("extra_child_name", "eventos")
                .setAction("action_upload"));

        // The receiver dismisses this dialog on any broadcast it gets.
        showProgress(getString(R.string.progress_uploading));

    }
    /**
     * Writes the event after repeating the save button's validation, since this is also reached
     * from the upload-result path.
     */
    private void saveEvent(String uid){
        GeoFire geoFire = new GeoFire(geoFireRef);
        // A fresh upload URL replaces any image URL loaded from the stored event; without one, the
        // loaded URL is kept.
        if (downloadUrl != null) {
            this.imageUrl=downloadUrl.toString();
        }

                if ((titleEdit.getText().toString().length() == 0) || (descEdit.getText().toString().length() == 0)
                        || (addressEdit.getText().length() == 0) || (startCalendar == null)
                        || (endCalendar == null ) || TextUtils.isEmpty(churchName)
                ) {
                    // Each missing field is prepended, so names appear in reverse check order; an
                    // empty title and empty church give "church, title, " after the message
                    // prefix.
                    String check_field = "";
                    if (titleEdit.getText().toString().length() == 0) {
                        check_field = getString(R.string.event_titulo)+", ";
                    }
                    if (descEdit.getText().toString().length() == 0) {
                        check_field = getString(R.string.event_descricao)+", "+check_field;
                    }
                    if (addressEdit.getText().length() == 0) {
                        check_field = getString(R.string.event_address)+", "+check_field;
                    }
                    if (startCalendar == null) {
                        check_field = getString(R.string.event_inicio)+", "+check_field;
                    }
                    if (endCalendar == null) {
                        check_field = getString(R.string.event_datend)+", "+check_field;
                    }
                    if (TextUtils.isEmpty(churchName)) {
                        check_field = getString(R.string.event_church)+", "+check_field;
                    }
                    String temp2 = check_field;
                    Snackbar.make(titleEdit.getRootView(), getString(R.string.check_login) + " " + temp2, Snackbar.LENGTH_LONG).show();
                } else {
                    String titulo = titleEdit.getText().toString();
                    String descricao = descEdit.getText().toString();
                    String endereco = addressEdit.getText().toString();

                    // Start and end are stored as epoch milliseconds from the two calendars.
                    Place place = new Place(titulo, descricao, uid, endereco, startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), churchName, imageUrl, placeId, frequency);
                    databaseRef.child("eventos").child(eventKey).setValue(place);
                    // A second, separate write indexes the event under users/<uid>/eventos/<key>
                    // with value true.
                    databaseRef.child("users").child(uid).child("eventos").child(eventKey).setValue(true);
                    // location is null when geocoding found nothing or failed; then no GeoFire
                    // point is written and any existing one stays.
                    if (location != null) {
                        geoFire.setLocation(eventKey, new GeoLocation(location.latitude, location.longitude));
                    }

                    // Opens the list screen without finishing this activity.
                    Intent intent = new Intent(this, MainIgrejasActivity.class);
                    startActivity(intent);
                }
    }

    /**
     * Fills the form once from the stored event (a later change or removal of the event leaves an
     * open form as it is). It also sets startDate and endDate, which the date dialogs seed from,
     * and startCalendar, endCalendar and churchName, so saving without touching the pickers keeps
     * the stored values.
     */
    public void loadEvent(String key){
        // Single-value listener: the data is read once and not observed afterwards.
        databaseRef.child("eventos").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Place place = snapshot.getValue(Place.class);
                frequency = place.freq;
                titleEdit.setText(place.nome);
                descEdit.setText(place.desc);
                churchEdit.setText(place.place_name);
                addressEdit.setText(place.endereco);
                // The spinner index is the stored freq value; selecting it also fires the spinner
                // listener, which sets frequency to the same position.
                frequencySpinner.setSelection(frequency);

                startDate = new Date(place.dataini);
                endDate = new Date(place.datafim);

                // Loaded dates use the locale's long date and short time style, not the pattern
                // the dialogs use.
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
                String ini = dateFormat.format(startDate);
                String end = dateFormat.format(endDate);
                startLabel.setText(ini);
                endLabel.setText(end);

                String imageRef = place.url_image;
                // Only a stored image is fetched, on a background thread via ImageLoadTask;
                // otherwise imageUrl keeps its previous value.
                if (imageRef != null) {
                    imageUrl = place.url_image;
                    new ImageLoadTask(imageView).execute(place.url_image);
                }

                Calendar calIni = Calendar.getInstance();
                calIni.setTime(startDate);
                Calendar calEnd = Calendar.getInstance();
                calEnd.setTime(endDate);

                startCalendar = calIni;
                endCalendar = calEnd;

                churchName = place.place_name;
            }

            // Empty on cancel, so the form keeps what onCreate set and startCalendar and
            // endCalendar stay null.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
    /**
     * Asks the platform Geocoder for up to five matches and uses the first. Returns null when
     * there are none or when an IOException occurs. Runs synchronously inside the save click
     * handler.
     */
    public LatLng geocodeAddress(Context context, String address) {
        LatLng location = null;
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addressList = geocoder.getFromLocationName(address, 5);
            if (addressList == null || addressList.isEmpty()) {
                return null;
            }
            Address singleAddress = addressList.get(0);
            location = new LatLng(singleAddress.getLatitude(), singleAddress.getLongitude());
        }

        catch (IOException e) {}
        return location;
    }
    /**
     * Picks a target size so the longer side fits the screen width, then lets decodeSampledBitmap
     * choose the sample size. Example: screen width 1080 and a 3000x4000 portrait image give
     * factor 0.27 and target 810x1080, both ratios round to 4, so about 750x1000 is decoded.
     */
    Bitmap decodeScaledBitmap(Uri data){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        InputStream input = null;
        try {input = this.getContentResolver().openInputStream(data);} catch (FileNotFoundException e) {e.printStackTrace();}
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input,null,options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        try {
            this.getContentResolver().openInputStream(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        float  reductionFactor = 1;
        float widthf = 1*width;
        float imageWidthf = 1*imageWidth;
        float imageHeightf = 1*imageHeight;
        // Portrait images scale by height, and square or landscape ones by width; an image already
        // narrower than the screen keeps factor 1 and sample size 1.
        if (imageWidth < imageHeight){
            if (imageHeightf > widthf){
                reductionFactor = widthf/imageHeightf;
            }
        }
        else if(imageWidthf>widthf){
            reductionFactor=widthf/imageWidthf;
        }
        return decodeSampledBitmap(this, data, (int) (imageWidth*reductionFactor), (int) (imageHeight*reductionFactor));
    }
    /**
     * Builds the preview for a picked image: a screen-sized decode, then EXIF orientation read
     * from a fresh stream, then rotation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Storage#AddEvent", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                fileUri = data.getData();
                Log.d("Storage#AddEvent", "onActivityResult:" + fileUri);
                if (fileUri != null) {
                    try {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                        bmOptions.inSampleSize = 4;
                        Bitmap original = decodeScaledBitmap(fileUri);
                        InputStream in = getContentResolver().openInputStream(fileUri);
                        // The androidx ExifInterface accepts a stream, so content URIs work
                        // without a file path.
                        ExifInterface ei = new ExifInterface(in);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        switch (orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                selectedBitmap = rotateBitmap(original, 90);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                selectedBitmap = rotateBitmap(original, 180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                selectedBitmap = rotateBitmap(original, 270);
                                break;

                            // Normal, undefined and the mirrored orientations all fall to default
                            // and are shown unrotated.
                            case ExifInterface.ORIENTATION_NORMAL:
                            default:
                                selectedBitmap = original;
                        }
                        Log.d("Storage#AddEvent", "onActivityResult:2" + selectedBitmap);
                        imageView.setVisibility(View.VISIBLE);
                        imageEdit.setVisibility(View.GONE);
                        imageView.setImageBitmap(selectedBitmap);
                    } catch (Exception e){ }
                } else {
                    Log.w("Storage#AddEvent", "File URI is null");
                }
            }
            else {
                // Any non-OK result, including the user backing out of the picker, shows this
                // toast.
                Toast.makeText(this, "Taking picture failed.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferences.edit();

        // Mode 0 keeps the manifest theme; setTheme has to run before setContentView to affect the
        // inflated views.
        themeMode = preferences.getInt("modo", 0);
        if (themeMode >= 1) {
            setTheme(AppUtils.getThemeResource(themeMode,false));
        }

        setContentView(R.layout.activity_edit_event);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialize Firebase Database
        auth = FirebaseAuth.getInstance();
        databaseRef = FirebaseDatabase.getInstance().getReference();
        // GeoFire points go under eventos/geofire, beside the event records that saveEvent writes
        // under eventos.
        geoFireRef = FirebaseDatabase.getInstance().getReference("/eventos/geofire");

        saveButton = (Button) findViewById(R.id.salvarButton);
        titleEdit = (EditText) findViewById(R.id.nome);
        descEdit = (EditText) findViewById(R.id.desc);

        LinearLayout placesIntent = (LinearLayout) findViewById(R.id.placesIntent);
        LinearLayout placeAutocompleteIntent = (LinearLayout) findViewById(R.id.placeAutocompleteIntent);
        imageLayout = (LinearLayout) findViewById(R.id.imagemIntent);
        dateLayout = (LinearLayout) findViewById(R.id.dateIntent);
        dateLayout2 = (LinearLayout) findViewById(R.id.dateIntent2);

        addressEdit = (EditText) findViewById(R.id.local);
        churchEdit = (EditText) findViewById(R.id.igreja);
        imageEdit = (EditText) findViewById(R.id.imagem_edit);
        startLabel = (TextView) findViewById(R.id.dataLabel);
        endLabel = (TextView) findViewById(R.id.dataLabel2);
        imageView = (ImageView) findViewById(R.id.image_view);

        frequencySpinner = (Spinner)findViewById(R.id.spinnerFrequency);
        // frequency always follows the spinner's current position, which is the value stored in
        // the Place.
        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                frequency = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // sometimes you need nothing here
            }
        });

        // Extras without a "key" entry leave eventKey null, so the block below still treats the
        // form as a new event.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            eventKey = bundle.getString("key");
            loadEvent(eventKey);
        }
        // A new event takes its key now, as the photo upload and the save both use it, and its
        // date dialogs start from the current date.
        if (eventKey == null) {
            // push() only generates a unique client-side key; nothing is written until saveEvent.
            eventKey = databaseRef.child("eventos").push().getKey();
            startDate = new Date();
            endDate = new Date();
        }

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });
        dateLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchImagePicker();
            }
        });
        imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchImagePicker();
            }
        });
        // Reads the church name, geocodes and validates; with a picked image the save waits for
        // the upload result, otherwise it runs at once.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                churchName = churchEdit.getText().toString();

                // Geocoding runs before validation, so it happens even when the form turns out
                // incomplete.
                location = geocodeAddress(EditEventActivity.this, addressEdit.getText().toString());

                if ((titleEdit.getText().toString().length() == 0) || (descEdit.getText().toString().length() == 0)
                        || (addressEdit.getText().length() == 0) || (startCalendar == null)
                        || (endCalendar == null ) || TextUtils.isEmpty(churchName)
                        ) {
                    String check_field = "";
                    if (titleEdit.getText().toString().length() == 0) {
                        check_field = getString(R.string.event_titulo)+", ";
                    }
                    if (descEdit.getText().toString().length() == 0) {
                        check_field = getString(R.string.event_descricao)+", "+check_field;
                    }
                    if (addressEdit.getText().length() == 0) {
                        check_field = getString(R.string.event_address)+", "+check_field;
                    }
                    if (startCalendar == null) {
                        check_field = getString(R.string.event_inicio)+", "+check_field;
                    }
                    if (endCalendar == null) {
                        check_field = getString(R.string.event_datend)+", "+check_field;
                    }
                    if (TextUtils.isEmpty(churchName)) {
                        check_field = getString(R.string.event_church)+", "+check_field;
                    }
                    String temp2 = check_field;
                    Snackbar.make(titleEdit.getRootView(), getString(R.string.check_login) + " " + temp2, Snackbar.LENGTH_LONG).show();
                } else {
                    if (fileUri != null) {
                        uploadImage(fileUri);
                    } else {
                        saveEvent(user.getUid());
                    }
                }
            }
        });

        // Restoring both URIs lets a pending upload result still drive the save after recreation;
        // onStart then calls loadRemoteImage, which saves if downloadUrl came back non-null.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("key_file_uri");
            downloadUrl = savedInstanceState.getParcelable("key_download_url");
        }

        // Handle an upload result delivered with the launching intent
        this.onNewIntent(this.getIntent());

        // Receiver for upload and download results
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Storage#AddEvent", "onReceive:" + intent);
                dismissProgress();

                // Actions come from the download and upload services' intent filters registered in
                // onStart.
                switch (intent.getAction()) {
                    case "download_completed":
                        // Get number of bytes downloaded
                        long numBytes = intent.getLongExtra("extra_bytes_downloaded", 0);

                        // Alert success
                        showAlert(EditEventActivity.this.getString(R.string.success),String.format(Locale.getDefault(),
                                "%d bytes downloaded from %s",
                                numBytes,
                                intent.getStringExtra("extra_download_path")));
                        break;
                    case "download_error":
                        // Alert failure
                        showAlert("Error",String.format(Locale.getDefault(),
                                "Failed to download from %s",
                                intent.getStringExtra("extra_download_path")));
                        break;
                    // Both upload outcomes go to handleUploadResult, which saves only when a
                    // download URL is present.
                    case "upload_completed":
                    case "upload_error":
                        handleUploadResult(intent);
                        break;
                }
            }
        };
    }

    /**
     * Reacts only to intents that carry an upload URL; onCreate also calls this with the launching
     * intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("extra_download_url")) {
            handleUploadResult(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Persists the picked file and any upload URL so a recreated activity can continue the
     * upload-then-save flow.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable("key_file_uri", fileUri);
        out.putParcelable("key_download_url", downloadUrl);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before the receiver is registered, so a restored or delivered download URL triggers
        // a save on each start.
        loadRemoteImage(auth.getCurrentUser());

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // One receiver is registered under both services' filters; unregisterReceiver in onStop
        // removes every filter registered for it, so results arriving while stopped are not
        // delivered.
        manager.registerReceiver(downloadReceiver, MyDownloadService.getIntentFilter());
        manager.registerReceiver(downloadReceiver, MyUploadService.getIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }
    /**
     * Fetches an image from a URL on a background thread and shows it; the result is null on any
     * failure.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        //our class constructor
        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            URL bitmapUrl;
            // Only the first argument is used; loadEvent passes exactly one URL.
            String string = strings[0];
            Bitmap bitmap = null;

            try {
                bitmapUrl = new URL(string);
                InputStream stream = bitmapUrl.openStream();

                bitmap = BitmapFactory.decodeStream(stream);
            }catch (Exception e){
                Log.e("Error", e.getMessage());
                bitmap = null;
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * Runs on the main thread; a null result clears the image while still hiding the text
         * field.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            /* Here you can decide what do with the result.
               I'm setting the resulting bitmap to the ImageView
               that is passed to the class. */
            EditEventActivity.this.imageView.setVisibility(View.VISIBLE);
            imageEdit.setVisibility(View.GONE);
            imageView.setImageBitmap(result);
        }
    }
}
