/*
 * Shows a RecyclerView list of Bible versions made of header rows and version rows. A short tap on
 * a version row uses the item's description code to choose one step: ask for sign-in, open a
 * purchase or subscription screen, request storage permission, download the compressed version
 * file, or install it. Downloads run in LoadVersionTask, which writes the file under the app's
 * external files folder and then compares the reported and written sizes before handing off to
 * installVersion. installVersion gunzips either the bundled asset or the downloaded file over the
 * app database, records the choice in the "Options" preferences and opens the main screen. The
 * adapter-wide downloading flag is true while a task runs and makes every tap show only a message;
 * remoteSize and localSize carry sizes from the task's background step to its UI step.
 */
package app.bible.ui;

import android.Manifest;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;
import com.firebase.ui.auth.AuthUI;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.VersionViewHolder> {

    /**
     * Backing list for the rows; setItems replaces it with a fresh copy rather than changing it in
     * place.
     */
    public List<ItemData> items;
    public Context context;
    /**
     * A row is drawn activated when its position is true here; while this is empty, no row is
     * activated.
     */
    public SparseBooleanArray selectedItems;

    private FirebaseAnalytics analytics;
    private BackupManager backupManager;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Set true in onPreExecute and false when the task finishes or is cancelled; while true, both
     * short and long taps only show a message.
     */
    boolean downloading = false;
    /**
     * Purchase flags are read once in the constructor, so a purchase recorded later is seen only
     * by a newly built adapter.
     */
    Boolean purchasedApostolica = false;
    Boolean purchasedMessage = false;
    /**
     * Passed to AppUtils.getAuthTheme to pick the theme of the sign-in screen.
     */
    int mode = 0;
    /**
     * Prefix of every download URL, which takes the form baseUrl + "/versions/<code>.jpg".
     */
    String baseUrl = "";
    /**
     * Written by doInBackground from the Content-Length header and compared with localSize in
     * onPostExecute; URLConnection reports -1 when the server sends no length.
     */
    int remoteSize;
    int localSize;//baixado


    /**
     * Called instead of installing when the storage permission is missing on API 23 to 32, with
     * the tapped view and position.
     */
    private OnPermissionNeededListener listener;

    public interface OnPermissionNeededListener {
        void requestPermission(View v, int position);
    }



    /**
     * View type ids; a row is a header only when its description is exactly "0".
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;

    /**
     * The context is later cast to Activity in startSignIn, so it must be an Activity for sign-in
     * to work. A null list throws at once, before any other field is set.
     */
    public VersionAdapter(List<ItemData> modelItems, Context context, OnPermissionNeededListener listener){

        if ( modelItems == null)
        {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        this.items = modelItems;
        this.context = context;
        this.baseUrl = AppUtils.getBaseUrl();

        selectedItems = new SparseBooleanArray();

        backupManager = new BackupManager(context);

        // The same "Options" file is read here and written through the shared editor by
        // startSignIn and installVersion.
        preferences = context.getSharedPreferences("Options",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        purchasedApostolica = preferences.getBoolean("compra_apostolica", false);
        purchasedMessage = preferences.getBoolean("compra_msg", false);
        mode = preferences.getInt("modo",0);

        analytics = FirebaseAnalytics.getInstance(context);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Exact match, for example description "0" gives TYPE_HEADER while "arc" or "00" give
        // TYPE_ITEM.
        if (items.get(position).description.contentEquals("0")) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }


    private List<String> newEmptyList() {
        return new ArrayList<>();
    }

    // Choose the authentication providers
    private List<AuthUI.IdpConfig> buildProviders() {
        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        // An empty scope list means Google sign-in asks for no extra scopes.
        providers.add(new AuthUI.IdpConfig.GoogleBuilder().setScopes(newEmptyList()).build());
        // Email sign-in requires a display name and lets new accounts be created.
        providers.add(new AuthUI.IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build());
        return providers;
    }

    /**
     * Stores the tapped row's position under "positionlang" before launching sign-in, so the code
     * that handles the result can tell which row started it; the request code tells which version
     * was chosen.
     */
    protected void startSignIn(int request, int position) {

        editor.putInt("positionlang", position);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for later reads in this process.
        editor.apply();

        // Create and launch sign-in intent
        ((Activity)context).startActivityForResult(
                AuthUI.getInstance().createSignInIntentBuilder().setTheme(AppUtils.getAuthTheme(mode,false))
                        .setLogo(R.mipmap.ic_launcher)
                        .setAvailableProviders(buildProviders())
                        .setTosUrl(AppUtils.getTermsUrl())
                        .setPrivacyPolicyUrl(AppUtils.getPrivacyUrl())
                        .setIsSmartLockEnabled(true,true)
                        .build(),
                request);
    }

    /**
     * True when an active network is connected or connecting and false when there is no active
     * network; checked only before starting a download.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Replaces the app database with a version: current 1 reads the bundled asset, any other value
     * reads the downloaded versions/<byteCode>.jpg; both sources are gzip streams. Called on the
     * UI thread from the click handler and from onPostExecute.
     */
    private void installVersion( int current,String byteCode, VersionViewHolder holder) {
        try {

            final InputStream myInput;

            // the bundled version comes from the assets, the others from the downloaded files
            if(current==1)
            {
                myInput = context.getAssets().open(context.getString(R.string.db_name));

            }else {

                myInput = new FileInputStream(context.getExternalFilesDir(null).getPath()+"/"+context.getPackageName()+"/versions/" + byteCode + ".jpg");
            }
            GZIPInputStream gzipInputStream = null;

            // A source that is not valid gzip throws here and lands in the catch, which deletes
            // the downloaded file.
            gzipInputStream = new GZIPInputStream(myInput);

            String outFileName = context.getFilesDir().getPath();
            // Builds the databases path from the files path, for example "/data/user/0/pkg/files"
            // is cut to "/data/user/0/pkg", then "/databases/" and the database name are appended.
            outFileName = outFileName.substring(0, outFileName.lastIndexOf("/"));
            outFileName = outFileName + "/databases/";

            outFileName = outFileName + context.getString(R.string.db_name);

            // Open the empty db as the output stream

            OutputStream myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;

            // Copies 1024 bytes at a time until the gzip stream reports its end.
            while ((length = gzipInputStream.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();

            gzipInputStream.close();

            // "versaob" records the active version code and a key named after the code is set to 1
            // to mark it installed; commit writes synchronously so both are stored before the main
            // screen starts.
            editor.putString("versaob", byteCode);
            editor.putInt(byteCode, 1);
            editor.commit();

            // Asks the backup service for a new backup pass since the preferences changed.
            backupManager.dataChanged();

            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.nameImage.setVisibility(View.VISIBLE);
            holder.nameImage.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_save_black_24dp, context.getTheme()));



            // With no stored value the default 1 opens the drawer main screen; any other value
            // opens the plain main screen.
            int menupref = preferences.getInt("escolheumenu", 1);
            Intent intent = new Intent(context, YourAppMainActivity.class);
            if(menupref==1){

                intent = new Intent(context, YourAppMainActivityDrawer.class);
            }
            context.startActivity(intent);





        } catch (Exception e) {
            // On any failure an error is shown and the downloaded file for byteCode is deleted so
            // a later tap downloads it again; errors while doing this are ignored.
            View view = holder.itemView;
            if (view != null){
                try {
                    Snackbar.make(holder.itemView, context.getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
                    File file = new File(context.getExternalFilesDir(null).getPath()+"/"+context.getPackageName()+"/versions/" + byteCode + ".jpg");
                    file.delete();
                }catch (Exception e1){

                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final VersionViewHolder holder, int position) {

        final ItemData modelItem = items.get(position);

        if (holder instanceof VersionAdapter.ItemViewHolder) {

            // ItemData fields are reused as view state here: startPosition is the visibility of
            // nameImage, endPosition the progress value and count the visibility of the progress
            // bar.
            holder.titleText.setText(String.valueOf(modelItem.title));

            holder.nameImage.setImageDrawable(modelItem.normalIcon);
            holder.nameImage.setVisibility(modelItem.startPosition);


            holder.personImage.setImageDrawable(modelItem.selectedIcon);
            holder.signatureText.setText(String.valueOf(modelItem.subtitle));

            holder.progressBar.setProgress(modelItem.endPosition);
            holder.progressBar.setVisibility(modelItem.count);

            // Substring checks, so any description containing one of these codes, such as "nvt2",
            // also shows the person icon.
            if (modelItem.description.contains("a21") ||
                    modelItem.description.contains("nbv") ||
                    modelItem.description.contains("hfa") ||
                    modelItem.description.contains("msgpt") ||
                    modelItem.description.contains("aec") ||
                    modelItem.description.contains("rvc") ||
                    modelItem.description.contains("rvr95") ||
                    modelItem.description.contains("rvr1960") ||
                    modelItem.description.contains("nvipt") ||
                    modelItem.description.contains("nvies") ||
                    modelItem.description.contains("ntlh") ||
                    modelItem.description.contains("arc") ||
                    modelItem.description.contains("nvt") ||
                    modelItem.description.contains("ara") ||
                    modelItem.description.contains("naa") ||
                    modelItem.description.contains("rc69")) {

                holder.personImage.setVisibility(View.VISIBLE);
            } else {
                holder.personImage.setVisibility(View.INVISIBLE);
            }

            // Any description containing "apostolica" shows the subscription icon.
            if (modelItem.description.contains("apostolica")) {

                holder.subscriptionImage.setVisibility(View.VISIBLE);
            } else {
                holder.subscriptionImage.setVisibility(View.INVISIBLE);
            }


            holder.itemView.setActivated(selectedItems.get(position, false));
            holder.itemView.setTag(modelItem.label);

            // A new listener is set on every bind so the click acts on this row's item and holder;
            // the position passed in is the holder's position at click time.
            holder.setOnItemClickListener(new VersionViewHolder.OnItemActionListener() {
                @Override
                public void onItemAction(View v, int position, boolean longClick) {


                    Log.v("Dorian", v.toString()+" - "+ position+" - " + longClick);


                    if(downloading){

                        Snackbar.make(holder.itemView, context.getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG).show();

                    }else if(longClick){

                            // The string resource versaob names the bundled version, which cannot
                            // be erased; any other version asks for confirmation before its
                            // downloaded file is deleted.
                            if (modelItem.description.contentEquals(context.getString(R.string.versaob))) {

                                Snackbar.make(holder.itemView, context.getString(R.string.version_erase_no), Snackbar.LENGTH_LONG).show();
                            }else{

                                try {
                                    // The version title fills the single placeholder of the
                                    // confirmation text.
                                    String data = String.format(context.getString(R.string.version_erase_yes),modelItem.title);
                                    AlertDialog.Builder builder =
                                            new AlertDialog.Builder(context);
                                    builder.setMessage(data)
                                            .setCancelable(false)
                                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    File dir = context.getExternalFilesDir(null);

                                                    // Nothing happens when the file is missing or cannot
                                                    // be deleted; on success the language screen opens
                                                    // again.
                                                    File dest = new File(dir,"/"+context.getPackageName()+"/versions/"+modelItem.description+".jpg");
                                                    if(dest.exists()){
                                                        if( dest.delete() ){
                                                            Intent intent = new Intent(context, LangNewActivity.class);

                                                            context.startActivity(intent);

                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    AlertDialog alert11 = builder.create();
                                    alert11.show();
                                }catch (Exception e){

                                }

                            }

                    }else {

                        // Every short tap is logged to analytics with the version code before any
                        // other check.
                        Bundle bundle = new Bundle();
                        bundle.putString("versionsid", modelItem.description);
                        analytics.logEvent("versions", bundle);
                        // current becomes 1 only for the bundled version and later tells
                        // installVersion to read from the assets.
                        int current = 0;
                        if (modelItem.description.contentEquals(context.getString(R.string.versaob))) {

                            current = 1;
                        }


                        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                        FirebaseUser user = firebaseAuth.getCurrentUser();

                        // For a signed-in user, stores the chosen code under users/<uid> as
                        // "version" and sets the nested child versions/<code> to the string
                        // "true"; an empty description sends an empty update.
                        if (user!=null) {
                        String userId = user.getUid();
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("users")
                                .child(userId);
                        Map<String, Object> childUpdates = new HashMap<>();
                            if (!TextUtils.isEmpty(modelItem.description)) {
                                childUpdates.put("version", modelItem.description);
                                childUpdates.put("/versions/" + modelItem.description, "true");
                            }
                        ref.updateChildren(childUpdates);
                    }
                        // these versions need a signed-in user
                        if ((modelItem.description.contentEquals("aec") ||
                                modelItem.description.contentEquals("rvc") ||
                                modelItem.description.contentEquals("rvr95") ||
                                modelItem.description.contentEquals("rvr1960")
                                || modelItem.description.contentEquals("nvipt")
                                || modelItem.description.contentEquals("nvies")
                                || modelItem.description.contains("ntlh")
                                || modelItem.description.contains("arc")
                                || modelItem.description.contains("nvt")
                                || modelItem.description.contains("ara")
                                || modelItem.description.contains("naa")
                                || modelItem.description.contains("rc69"))
                                && user == null
                        )
                        {
                                // Only the sign-in screen is started in this branch; each version
                                // has its own request code, for example "arc" with no user starts
                                // sign-in with 101, and nothing is downloaded or installed here.
                                if (modelItem.description.contentEquals("nvipt")) {
                                    startSignIn(103, position);
                                }
                                if (modelItem.description.contentEquals("nvies")) {
                                    startSignIn(104, position);
                                }

                                if (modelItem.description.contentEquals("ntlh")) {
                                    startSignIn(102, position);
                                }

                                if (modelItem.description.contentEquals("arc")) {
                                    startSignIn(101, position);
                                }

                                if (modelItem.description.contentEquals("nvt")) {
                                    startSignIn(105, position);
                                }

                                if (modelItem.description.contentEquals("ara")) {
                                    startSignIn(106, position);
                                }

                                if (modelItem.description.contentEquals("naa")) {
                                    startSignIn(107, position);
                                }

                                if (modelItem.description.contentEquals("rc69")) {
                                    startSignIn(108, position);
                                }

                                if (modelItem.description.contentEquals("aec")) {
                                    startSignIn(109, position);
                                }
                                if (modelItem.description.contentEquals("msgpt")) {
                                    startSignIn(113, position);
                                }
                                if (modelItem.description.contentEquals("rvc")) {
                                    startSignIn(110, position);
                                }

                                if (modelItem.description.contentEquals("rvr95")) {
                                    startSignIn(111, position);
                                }

                                if (modelItem.description.contentEquals("rvr1960")) {
                                    startSignIn(112, position);
                                }

                                if (modelItem.description.contentEquals("hfa")) {
                                    startSignIn(116, position);
                                }

                                if (modelItem.description.contentEquals("a21")) {
                                    startSignIn(114, position);
                                }

                                if (modelItem.description.contentEquals("nbv")) {
                                    startSignIn(115, position);
                                }

                        } else if (modelItem.description.contentEquals("msgpt")) {

                            // Without the stored purchase flag the buy screen opens instead of any
                            // install.
                            if (purchasedMessage) {
                                // From API 33 the storage permission can no longer be granted, and the
                                // app's own external files need none.
                                if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                        && (Build.VERSION.SDK_INT >= 23) && (Build.VERSION.SDK_INT < 33)) {
                                    // With the permission missing on API 23 to 32 the tap ends
                                    // here and the listener asks for it.
                                    listener.requestPermission(v, position);
                                } else {

                                    // An already downloaded file is installed without using the
                                    // network.
                                    File dir = context.getExternalFilesDir(null);

                                    File file = new File(dir, "/" + context.getPackageName() + "/versions/" + modelItem.description + ".jpg");

                                    if (file.exists()) {
                                        installVersion(current, modelItem.description, holder);
                                    } else {

                                        // The bundled version installs from the assets even when
                                        // no downloaded file exists.
                                        if (current == 1) {

                                            installVersion(current, modelItem.description, holder);
                                        } else {

                                            if (isNetworkAvailable()) {

                                                // For example the code "msgpt" gives baseUrl +
                                                // "/versions/msgpt.jpg"; the progress bar replaces
                                                // the row icon until the task ends.
                                                String url = baseUrl + "/versions/" + modelItem.description + ".jpg";
                                                Log.v("Dorian vou baixar: ", url);
                                                holder.progressBar.setVisibility(View.VISIBLE);
                                                holder.nameImage.setVisibility(View.INVISIBLE);
                                                // Arguments go in the order url, holder, code, which
                                                // doInBackground reads by index 0, 1 and 2.
                                                new LoadVersionTask().execute(url, holder, modelItem.description);
                                            } else {

                                                Snackbar.make(holder.itemView, context.getString(R.string.isdownload), Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                }
                            } else {

                                Intent intent = new Intent(v.getContext(), BuyMsgActivity.class);
                                v.getContext().startActivity(intent);

                            }


                        } else if (modelItem.description.contentEquals("apostolica")) {

                            // A purchased subscription opens SubApostolicaActivity with "copy"
                            // when the stored hash file contains the expected hash and with
                            // "download" otherwise; without the purchase flag it opens with no
                            // extra.
                            if (purchasedApostolica) {
                                try {
                                    String hash = "bee2b62a26f5b2aad6b1e42a2e4aa1e8";
                                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                                    // A non-empty "apostolicahash" value from Remote Config
                                    // replaces the built-in expected hash.
                                    if (!remoteConfig.getString("apostolicahash").isEmpty()) {
                                        hash = remoteConfig.getString("apostolicahash");
                                    }

                                    String str = v.getContext().getFilesDir().toString() + "/unzipFolder/files/hash";
                                    InputStream ins = new FileInputStream(new File(str + "/" + "hash.txt"));
                                    // The whole hash file is read into one buffer sized by
                                    // available() and decoded as UTF-8.
                                    int size = ins.available();
                                    byte[] buffer = new byte[size];
                                    ins.read(buffer);
                                    ins.close();

                                    String text = new String(buffer, "UTF-8");


                                    Log.v("Subscription: ", hash + " " + text);
                                    if (text.contains(hash)) {
                                        Log.v("Subscription: ", "Entrei copy");
                                        Intent intent = new Intent(v.getContext(), SubApostolicaActivity.class);
                                        intent.putExtra("copy", true);
                                        v.getContext().startActivity(intent);
                                    } else {
                                        Log.v("Subscription: ", "Entrei download");
                                        Intent intent = new Intent(v.getContext(), SubApostolicaActivity.class);
                                        intent.putExtra("download", true);
                                        v.getContext().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    // Any exception, such as a missing hash file, leads to the
                                    // "download" screen.
                                    Intent intent = new Intent(v.getContext(), SubApostolicaActivity.class);
                                    intent.putExtra("download", true);
                                    v.getContext().startActivity(intent);
                                    e.printStackTrace();
                                }

                            } else {
                                Intent intent = new Intent(v.getContext(), SubApostolicaActivity.class);
                                v.getContext().startActivity(intent);
                            }

                        } else {

                            // From API 33 the storage permission can no longer be granted, and the app's
                            // own external files need none.
                            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                    && (Build.VERSION.SDK_INT >= 23) && (Build.VERSION.SDK_INT < 33)) {

                                listener.requestPermission(v,position);

                            }else{

                                // Same order as the msgpt branch: a downloaded file is installed,
                                // the bundled version installs from the assets, otherwise a
                                // download starts only when a network is available.
                                File dir = context.getExternalFilesDir(null);

                                File file = new File(dir,"/"+context.getPackageName()+"/versions/"+modelItem.description+".jpg");

                                if(file.exists()){
                                    installVersion(current,modelItem.description,holder);

                                }else{

                                    if(current==1){

                                        installVersion(current, modelItem.description,holder);

                                    }else{

                                        if(isNetworkAvailable())
                                        {

                                            String url = baseUrl + "/versions/"+modelItem.description+".jpg";
                                            Log.v("Dorian vou baixar: ",url);
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.nameImage.setVisibility(View.INVISIBLE);
                                            new LoadVersionTask().execute(url, holder, modelItem.description);
                                        }else{

                                            Snackbar.make(holder.itemView, context.getString(R.string.isdownload), Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                }

                            }

                        }
                    }
                }
            });

        }else if (holder instanceof VersionAdapter.HeaderViewHolder) {

            // Header rows only show their title and get no click handling.
            holder.titleText.setText(String.valueOf(modelItem.title));

        }

    }


    /**
     * Both layouts are inflated on every call and only the one matching the view type is used; any
     * type other than 0 or 1 throws.
     */
    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {

        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_lang_01, viewGroup, false);

        View viewHeader = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.header, viewGroup, false);

        if (viewType == TYPE_ITEM  ) {

            return new ItemViewHolder(view);


        }else if (viewType == TYPE_HEADER) {

            return new HeaderViewHolder(viewHeader);
        }
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    /**
     * Looks up the row views by id and registers itself for click and long click on the whole row,
     * passing both on to the listener that onBindViewHolder sets.
     */
    public static class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView titleText;
        public ImageView nameImage;

        public ImageView personImage;
        public ImageView subscriptionImage;

        public TextView signatureText;
        public ProgressBar progressBar;

        private OnItemActionListener clickListener;

        public VersionViewHolder(View v) {
            super(v);
            Context context = v.getContext();

            titleText = v.findViewById(R.id.txt_name);
            nameImage = v.findViewById(R.id.img_name);

            personImage = v.findViewById(R.id.img_person);
            subscriptionImage = v.findViewById(R.id.img_subscription);

            signatureText = v.findViewById(R.id.txt_sig);
            progressBar = v.findViewById(R.id.progressBar_name);


            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        public void setOnItemClickListener(OnItemActionListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Exceptions thrown by the action are swallowed, as is a tap arriving before any
            // listener was set.
            try {
                clickListener.onItemAction(v, getPosition(), false);
            } catch (Exception ringe) {
            }
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                clickListener.onItemAction(v, getPosition(), true);
            } catch (Exception ringe) {
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        public interface OnItemActionListener {
            void onItemAction(View v, int position, boolean isLongClick);
        }


    }

    /**
     * Downloads one version file on a background thread; vers and holder are taken from the
     * execute arguments in doInBackground and read back on the UI thread in onPostExecute and
     * onCancelled.
     */
    class LoadVersionTask extends AsyncTask<Object, String, String> {
        String vers;
        VersionViewHolder holder;
        @Override
        protected void onCancelled(String result) {

            try {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.nameImage.setVisibility(View.VISIBLE);
            }catch (Exception e3){}

            downloading = false;

        }
        @Override
        protected void onPostExecute(String ringe) {

            Log.v("ANDRO_ASYNC", remoteSize+" "+localSize);

            // Equal sizes, for example 2048000 reported and 2048000 written, install the
            // downloaded file with current 0; a difference, such as -1 reported against any
            // written length, deletes the file and shows an error.
            if(remoteSize==localSize){

                installVersion(0, vers, holder);
            }else {
                if (vers != null) {
                    try {
                        File file = new File(context.getExternalFilesDir(null).getPath() + "/" + context.getPackageName() + "/versions/" + vers + ".jpg");
                        boolean deleted = file.delete();
                        Log.d("ANDRO_ASYNC", "Lenght of file APAGADO: " + deleted);
                    } catch (Exception e2) {

                    }
                }
                try {

                    // With no context the task only clears the flag and stops.
                    if (context == null) {
                        downloading = false;
                        return;
                    }

                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.nameImage.setVisibility(View.VISIBLE);




                }catch( NullPointerException e){
                    // A null holder ends here with the flag cleared and no message shown.
                    Log.d("Erros no download", "Erro "+e);
                    downloading = false;
                    return;
                }

                try {
                    Snackbar.make(holder.itemView, context.getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
                }catch (Exception e5){}
            }
            // Cleared after both the install and the failure path so new taps are accepted.
            downloading = false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try{
                holder.progressBar.setProgress(Integer.parseInt(values[0]));
            }catch (Exception e4){}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so taps are blocked from the
            // moment execute is called.
            downloading = true;
        }

        @Override
        protected String doInBackground(Object... objects) {
            try {
                // Argument order must match the execute call: url at 0, holder at 1, version code
                // at 2.
                String url = (String) objects[0];

                vers = (String) objects[2];
                holder = (VersionViewHolder) objects[1];


                URL url0 = new URL(url);
                URLConnection connection = url0.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLenght = connection.getContentLength();
                remoteSize = fileLenght;
                Log.d("ANDRO_ASYNC", "Lenght of file Download: " + fileLenght);

                // download the file
                InputStream input = new BufferedInputStream(url0.openStream());

                // Creates the versions folder when missing; the result is ignored because an
                // existing folder also returns false.
                new File(context.getExternalFilesDir(null).getPath()+"/"+context.getPackageName()+"/versions/").mkdirs();

                OutputStream output = new FileOutputStream(context.getExternalFilesDir(null).getPath()+"/"+context.getPackageName()+"/versions/" + vers + ".jpg");
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / fileLenght));
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // Reopens the written file and takes available() as its length for the size check.
                InputStream myInput = new FileInputStream(context.getExternalFilesDir(null).getPath()+"/"+context.getPackageName()+"/versions/"+ vers + ".jpg");;

                int localFileLenght = myInput.available();
                localSize = localFileLenght;
                Log.d("ANDRO_ASYNC", "Lenght of file SDCard: " + localFileLenght);

                myInput.close();

            } catch (Exception e) {
                // Errors are only logged; the task always returns null and onPostExecute decides
                // success by the two sizes.
                Log.d("ANDRO_ASYNC", e.getLocalizedMessage());
            }
            return null;
        }

    }


    /**
     * Both subclasses add nothing and only mark the row kind for the instanceof checks in
     * onBindViewHolder.
     */
    class HeaderViewHolder extends VersionViewHolder {

        public HeaderViewHolder(View v) {
            super(v);

        }
    }

    class ItemViewHolder extends VersionViewHolder {

        public ItemViewHolder(View v) {
            super(v);

        }
    }
    /**
     * Copies into a new list so later changes to the caller's list do not reach the adapter, then
     * redraws every row; selectedItems keeps its old positions.
     */
    public void setItems(List<ItemData> items){

        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

}
