/*
 * Sells or restores a subscription, then downloads, unpacks and installs the content it unlocks.
 * onCreate connects Google Play Billing and fetches the subscription's details, and until they
 * arrive the subscribe buttons do nothing. A granted purchase is acknowledged, saved in the
 * "Options" preferences and passed on to DownloadTask, then UnzipTask, then finishRestore. Restore
 * tries Play purchases first and falls back to an entitlement stored in Firebase Realtime Database
 * under the signed-in user. finishRestore installs the unpacked SQL file and starts FirebaseUI
 * sign-in when nobody is signed in. These steps share one preferences editor, one progressDialog
 * field and the paths set in onCreate.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.facebook.appevents.AppEventsLogger;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;
import app.bible.ui.Unzipper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;

/**
 * Activity that drives purchase, restore, download and install; the nested tasks read its path
 * fields and progressDialog directly.
 */
public class SubApostolicaActivity extends AppCompatActivity {
    /**
     * Request code for the FirebaseUI sign-in screen; onActivityResult handles only results
     * carrying this code.
     */
    private static final int RC_SIGN_IN = 101;
    /**
     * Passed as tipoAcao. In handlePurchaseSuccess it picks the message and whether the purchase
     * is logged to app events. In checkIosPurchase only ACTION_RESTORE consults the database.
     */
    private static final int ACTION_PURCHASE = 1;
    private static final int ACTION_RESTORE = 2;
    /**
     * Preferences file "Options", opened in onCreate. The single editor below is reused by every
     * write, and each write sequence ends with a commit and backupManager.dataChanged() so the
     * change is queued for Android backup.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    Button subscribeButton, subscribeButtonAlt;
    Integer mode;
    private ProgressDialog progressDialog;
    /**
     * onCreate overwrites this with AppUtils.getBaseUrl() plus "/tapostolica/apostolica.zip"
     * before any download can start.
     */
    String downloadUrl = "https://files.example/tapostolica/apostolica.zip";
    /**
     * Set in onCreate from getFilesDir(): DownloadTask writes the archive to downloadedZipPath and
     * UnzipTask extracts it into unzipPath.
     */
    String downloadedZipPath = "", unzipPath = "", unzipAbsolutePath = "";
    int purchaseState;
    /**
     * Trial length shown on the second subscribe button; the remote config key "diasapostolica"
     * replaces it when non-empty.
     */
    String trialDays = "30";
    /**
     * Filled from the saved purchase JSON in saveUserData just before the UserApostolica record is
     * built.
     */
    String orderId, packageName, productId, purchaseToken;
    long purchaseTime;
    boolean autoRenewing, saveAds;
    ProgressBar priceProgressBar;
    BillingClient billingClient;
    /**
     * Null until showPrice receives the query result, and launchBillingFlow does nothing while it
     * is null.
     */
    SkuDetails skuDetails;
    UserApostolica userApostolica;
    /**
     * Registered with the BillingClient in setupBillingClient, so every purchase-flow result
     * arrives in onPurchasesUpdated.
     */
    private PurchasesUpdatedListener purchasesListener = (billingResult, purchases) ->
            onPurchasesUpdated(billingResult, purchases);
    /**
     * Attached to the restore view in the options menu; any exception thrown on the restore path
     * is dropped here.
     */
    private View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                restorePurchase();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Opens the Play purchase sheet for the queried subscription; a tap before the details query
     * has finished is ignored without any message.
     */
    private void launchBillingFlow() {
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    /**
     * Copies src to dst through a 1024-byte buffer. Exceptions from opening dst, reading or
     * writing are caught inside, so only failing to open or close src reaches the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                try {
                    // Loops until read reports no more bytes; each pass writes only the len bytes
                    // actually read.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (Exception e) {
                }
                out.flush();
                out.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        in.close();
    }

    /**
     * Final install step, reached from UnzipTask and from onCreate's "copy" extra. It copies the
     * extracted apostolica.sql into the app's databases folder as apostolica.split, stores version
     * and name preferences and subscribes to a messaging topic. It then either starts sign-in or
     * opens the main screen. Any exception shows the download error snackbar instead.
     */
    private void finishRestore(String version, final String sqlName) {
        try {
            // Source is the bancodedados folder inside the folder UnzipTask extracts into.
            String pathSdcard = getFilesDir().toString() + "/unzipFolder/files/bancodedados";
            File sqlSdCard = new File(pathSdcard + "/apostolica.sql");
            String appPath = getFilesDir().getPath();
            // Derives the sibling databases folder by cutting the last path segment, e.g.
            // /data/user/0/app/files becomes /data/user/0/app/databases/.
            String trimPath = appPath.substring(0, appPath.lastIndexOf("/")) + "/databases/";
            String sql = trimPath + "apostolica.split";
            File split = new File(sql);
            // The databases folder may not exist yet on a fresh install, and copyFile could not
            // open the target without it.
            split.getParentFile().mkdirs();
            copyFile(sqlSdCard, split);
            // version is stored under both a per-text key and "versaob"; both callers pass
            // "AP-ARA" as sqlName.
            preferencesEditor.putString("versaosAPOCOD", version);
            preferencesEditor.putString("versaosAPONAME", sqlName);
            preferencesEditor.putString("versaob", version);
            // The topic name becomes "PTapostolica", so messages sent to that topic reach this
            // device.
            FirebaseMessaging.getInstance().subscribeToTopic("PT" + "apostolica");
            // commit writes the changes synchronously before backupManager is told the data
            // changed.
            preferencesEditor.commit();
            preferencesEditor.apply();
            backupManager.dataChanged();
            // With nobody signed in, sign-in starts here and navigation happens later in
            // handleSignInResult through openMainActivity.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                startSignIn(RC_SIGN_IN);
            } else {
                // "escolheumenu" defaults to 1, which selects the drawer screen; any other value
                // keeps YourAppMainActivity.
                Integer escolheumenu = preferences.getInt("escolheumenu", 1);
                Intent intent;
                intent = new Intent(this, YourAppMainActivity.class);
                if (escolheumenu == 1) {
                    intent = new Intent(this, YourAppMainActivityDrawer.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            try {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.errodown), 0).show();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Fallback entitlement check against Firebase Realtime Database. For ACTION_RESTORE it needs a
     * signed-in user and reads the node apostolica/<uid>; any other action only shows the
     * purchase-failed message.
     */
    private void checkIosPurchase(final Integer tipoAcao) {
        try {
            if (tipoAcao == ACTION_RESTORE) {
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Snackbar.make(findViewById(R.id.coordinator), getString(R.string.restore_purchase_no_config), 0).show();
                } else {
                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                    String nivBookIosIndex = "apostolica";
                    // Single read, so the listener fires once; its result arrives asynchronously
                    // after this method has returned.
                    mDatabase.child(nivBookIosIndex).child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                            Snackbar.make(findViewById(R.id.coordinator), getString(R.string.restore_purchase_no_config), 0).show();
                        }

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                String tipoCompra;
                                Boolean ativado = false;
                                // A missing node maps to null and leaves ativado false, which
                                // falls through to the failure message.
                                UserApostolicaIOS user = dataSnapshot.getValue(UserApostolicaIOS.class);
                                if (user != null) {
                                    tipoCompra = user.tipo;
                                    ativado = user.ativado;
                                    if (ativado) {
                                        // iOS and password grants expire after a number of days
                                        int trialIos = 40;
                                        int trialPassword = 1;
                                        Date today = new Date();
                                        // Whole days elapsed since expirationDateMs, by integer
                                        // division by 86,400,000 ms: a timestamp 45 days in the
                                        // past gives 45. A timestamp in the future gives a
                                        // negative count, so access stays on.
                                        long diff = today.getTime() - user.expirationDateMs;
                                        long expirationDays = diff / (24 * 60 * 60 * 1000);
                                        String nome = "ios";
                                        // Records of type "ios" turn off once the count reaches
                                        // 40, e.g. 45 >= 40 sets ativado to false.
                                        if (tipoCompra.contentEquals(nome) && expirationDays >= trialIos) {
                                            ativado = false;
                                        }
                                        // A second record type turns off once a single day has
                                        // passed by the same count.
                                        if (tipoCompra.contentEquals("senha: apple@1234") && expirationDays >= trialPassword) {
                                            ativado = false;
                                        }
                                    }
                                }

                                // An active record is treated like a Play purchase: both flags are
                                // saved and the content is downloaded, but no "purchaseData" is
                                // written.
                                if (ativado) {
                                    preferencesEditor.putBoolean("compra_apostolica", true);
                                    preferencesEditor.putBoolean("compra_apostolica_ios", true);
                                    preferencesEditor.commit();
                                    preferencesEditor.apply();
                                    backupManager.dataChanged();
                                    new DownloadTask().execute(downloadUrl);
                                } else {
                                    Snackbar.make(findViewById(R.id.coordinator), getString(R.string.restore_purchase_no_config), 0).show();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            } else {
                // Reached for ACTION_PURCHASE, that is, from onPurchasesUpdated when Play did not
                // grant the purchase.
                Snackbar.make(findViewById(R.id.coordinator), getString(R.string.purchase_no_successful), 0).show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Common success path for new Play purchases, restored purchases and the already-owned case.
     * purchaseIos is saved as "purchaseData", which saveUserData later parses as purchase JSON.
     * The download starts at once, and the message depends on tipoAcao.
     */
    private void handlePurchaseSuccess(final Integer tipoAcao, String purchaseIos) {
        preferencesEditor.putBoolean("compra_apostolica", true);
        preferencesEditor.putString("purchaseData", purchaseIos);
        preferencesEditor.commit();
        backupManager.dataChanged();
        // The download runs in the background, so the snackbar below appears while its progress
        // dialog is showing.
        new DownloadTask().execute(downloadUrl);
        if (tipoAcao == ACTION_RESTORE) {
            Snackbar.make(findViewById(R.id.coordinator), getString(R.string.restore_purchase_config), 0).show();
        } else {
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                // The logged amount and currency are fixed here, not read from skuDetails.
                BigDecimal price = BigDecimal.valueOf(9.99);
                Currency currency = Currency.getInstance("BRL");
                logger.logPurchase(price, currency);
            } catch (Exception ignored) {
            }
            Snackbar.make(findViewById(R.id.coordinator), getString(R.string.purchase_successful), 0).show();
        }
    }

    /**
     * Returns a new mutable list; given to the Google provider, it adds no scopes beyond the
     * default ones.
     */
    private List<String> newEmptyStringList() {
        List<String> accounts = new ArrayList<>();
        return accounts;
    }

    /**
     * Sign-in offers Google and email; email sign-up requires a name and allows new accounts.
     */
    private List<AuthUI.IdpConfig> createAuthProviders() {
        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.GoogleBuilder().setScopes(newEmptyStringList()).build());
        providers.add(new AuthUI.IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build());
        return providers;

    }

    /**
     * On success it registers the messaging token, which saves the user record, and opens the main
     * screen. On failure a null response means the user backed out, error code 1 is shown as no
     * connection, and anything else as an unknown error.
     */
    private void handleSignInResult(int resultCode, Intent data, int requestCode) {
        IdpResponse response = IdpResponse.fromResultIntent(data);

        if (resultCode == RESULT_OK) {
            registerFcmToken();
            openMainActivity(requestCode);
        } else {
            if (response == null) {
                showSnackbar(R.string.sign_in_cancelled);
                return;
            }
            if (response.getError().getErrorCode() == 1) {
                showSnackbar(R.string.no_internet_connection);
                return;
            }
            showSnackbar(R.string.unknown_error);
        }
    }

    /**
     * Only purchases in state 1 (purchased) that Play has not yet acknowledged are acknowledged.
     * Pending or already acknowledged purchases get no callback here, so they do not reach
     * handlePurchaseSuccess from this path.
     */
    private void acknowledgeIfNeeded(Purchase purchase) {
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // Acknowledgement is asynchronous; success continues in onPurchaseAcknowledged with
            // the same Purchase.
            billingClient.acknowledgePurchase(acknowledgeParams, billingResult ->
                    onPurchaseAcknowledged(purchase, billingResult));
        }
    }

    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {
        billingResult.getResponseCode();
        billingResult.getDebugMessage();
        // Response 0 means OK; only then is the purchase JSON saved and the content downloaded.
        if (billingResult.getResponseCode() == 0) {
            handlePurchaseSuccess(ACTION_PURCHASE, purchase.getOriginalJson());
        }
    }

    /**
     * Purchase-flow result from Play Billing. Code 0 with a list acknowledges each purchase. Code
     * 1 (user cancelled) and any unlisted code show the failure message through
     * checkIosPurchase(ACTION_PURCHASE). Code 7 (item already owned) goes straight to the restore
     * success path.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            List<Purchase> purchaseList = purchases;
            for (Purchase purchase : purchaseList) {
                acknowledgeIfNeeded(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            checkIosPurchase(ACTION_PURCHASE);
        } else if (billingResult.getResponseCode() == 7) {
            String purchaseIos = "purchaseData";
            handlePurchaseSuccess(ACTION_RESTORE, purchaseIos);
        } else {
            checkIosPurchase(ACTION_PURCHASE);
        }
    }

    /**
     * Callback for the product query: each returned entry goes to showPrice. Only one product is
     * requested, so the last entry is the one checkout will use.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (billingResult.getResponseCode() == 0 && !skuDetailsList.isEmpty()) {
            List<SkuDetails> skuDetails = skuDetailsList;
            for (SkuDetails details : skuDetails) {
                showPrice(details);
            }
        }
    }

    /**
     * Runs once the messaging token has been fetched after sign-in. It writes profile fields,
     * locale language, network country and the token to users/<uid> in one updateChildren call. If
     * a Play purchase JSON was saved, it then writes a UserApostolica record to apostolica/<uid>.
     * Empty values are skipped, so updateChildren leaves the stored ones unchanged.
     */
    private void saveUserData(String tokenId) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // user is non-null here because this is reached only after a successful sign-in.
        String uid = user.getUid();
        String language = Locale.getDefault().getLanguage();
        String country;
        try {
            // Country comes from the mobile network; a missing telephony service or any exception
            // leaves it empty, and the key is then not written.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getNetworkCountryIso();
            } else {
                country = "";
            }
        } catch (Exception e) {
            country = "";
        }
        FirebaseDatabase root = FirebaseDatabase.getInstance();
        DatabaseReference mDatabase = root.getReference();
        DatabaseReference users = mDatabase.child("users");
        DatabaseReference dbUser = users.child(uid);
        // Keys containing "/" are paths relative to users/<uid>, so "/notificationTokens/<token>"
        // sets one nested child without replacing its siblings.
        Map<String, Object> updates = new HashMap<>();
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            updates.put("username", user.getDisplayName());
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            updates.put("email", user.getEmail());
        }
        if (!TextUtils.isEmpty(language)) {
            updates.put("language", language);
        }
        if (!TextUtils.isEmpty(tokenId)) {
            updates.put("tokenid", tokenId);
            String notification = "/notificationTokens/" + tokenId;
            updates.put(notification, "true");
        }
        if (!TextUtils.isEmpty(country)) {
            updates.put("country", country);
        }
        // Adiciona usuario apostolica
        String nivBookIosIndex = "apostolica";
        // Marks this user as holding this text, both as the current "version" and as an entry
        // under "versions".
        updates.put("version", nivBookIosIndex);
        String versionNiv = "/versions/" + nivBookIosIndex;
        updates.put(versionNiv, "true");
        String strPlat = "android";
        updates.put("os", strPlat);
        dbUser.updateChildren(updates);
        // Faz o upload do pagamento
        String strPurchase = preferences.getString("purchaseData", null);
        if (strPurchase != null) {
            if (strPurchase != "") {
                try {
                    // Every field read here must be present in the saved JSON; a missing one
                    // throws, the exception is swallowed, and no purchase record is written.
                    JSONObject jsonPurchase = new JSONObject(strPurchase);
                    orderId = jsonPurchase.getString("orderId");
                    packageName = jsonPurchase.getString("packageName");
                    productId = jsonPurchase.getString("productId");
                    purchaseTime = jsonPurchase.getLong("purchaseTime");
                    purchaseState = jsonPurchase.getInt("purchaseState");
                    purchaseToken = jsonPurchase.getString("purchaseToken");
                    autoRenewing = jsonPurchase.getBoolean("autoRenewing");
                    userApostolica = new UserApostolica(orderId, packageName, productId,
                            purchaseTime, purchaseState, purchaseToken, autoRenewing, strPlat, true,
                            tokenId);
                    // Written under apostolica/<uid>, the same node checkIosPurchase reads when
                    // restoring.
                    DatabaseReference userApos = mDatabase.child(nivBookIosIndex).child(uid);
                    userApos.setValue(userApostolica);
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Asks Play for the details of the single subscription product; the answer arrives in
     * onSkuDetailsResponse.
     */
    private void querySkuDetails() {

        List<String> skuList = new ArrayList<>();
        skuList.add("com.pelnevio.bibleoffline_ko.item.apostolica");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        // Type "subs" marks the product as a subscription, matching queryPurchases("subs") in
        // restorePurchase.
        params.setSkusList(skuList).setType("subs");

        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) ->
                        onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    /**
     * Looks through the subscriptions Play has cached for this account. The first purchase of this
     * product that is in state 1 and already acknowledged goes to handlePurchaseSuccess as a
     * restore. No list, an empty list or no match falls back to checkIosPurchase(ACTION_RESTORE).
     */
    private void restorePurchase() {
        Log.v("Restore Function", "1");
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        if (purchasesResult == null || purchasesResult.getPurchasesList() == null || purchasesResult.getPurchasesList().size() <= 0) {
            Log.v("Restore Function", "2 Failed");
            checkIosPurchase(ACTION_RESTORE);
        } else {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                Log.v("Restore Function", purchase.getSku());
                // A paid purchase that has not been acknowledged does not match and leads to the
                // database fallback.
                if (purchase.getSku().equals("com.pelnevio.bibleoffline_ko.item.apostolica") && purchase.getPurchaseState() == 1 && purchase.isAcknowledged()) {
                    String purchaseApos = purchase.getOriginalJson();
                    handlePurchaseSuccess(ACTION_RESTORE, purchaseApos);
                    return;
                }
            }
            Log.v("Restore Function", "2 Failed");
            checkIosPurchase(ACTION_RESTORE);
        }
    }

    /**
     * Builds the billing client with enablePendingPurchases, which the library requires before
     * build, and starts the connection at once.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this).setListener(purchasesListener)
                .enablePendingPurchases().build();
        startBillingConnection();
    }

    private void showSnackbar(int messageRes) {
        try {
            Snackbar.make(findViewById(android.R.id.content), messageRes, 0).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a successful setup (code 0) triggers the product query. A failed setup or a later
     * disconnect leaves skuDetails null and the buttons inactive.
     */
    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Acts only for RC_SIGN_IN. It picks the drawer screen when "escolheumenu" is 1, the default,
     * and clears any activities above the target.
     */
    private void openMainActivity(int requestCode) {
        if (requestCode == RC_SIGN_IN) {
            Integer escolheumenu = preferences.getInt("escolheumenu", 1);
            Intent intent;
            if (escolheumenu == 1) {
                intent = new Intent(this, YourAppMainActivityDrawer.class);
            } else {
                intent = new Intent(this, YourAppMainActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Stores the details before touching views, so checkout works even if the price view fails.
     * The label is getPrice() followed by a space and the apo_mes string.
     */
    private void showPrice(SkuDetails skuDetails) {
        try {
            this.skuDetails = skuDetails;
            TextView textView = findViewById(R.id.apo_price);
            priceProgressBar.setVisibility(View.GONE);
            textView.setText(String.format("%s %s", this.skuDetails.getPrice(), getString(R.string.apo_mes)));
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the messaging token asynchronously and saves the user with it; if the fetch fails,
     * nothing is saved.
     */
    private void registerFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> saveUserData(token));
    }

    /**
     * Logs the checkout-started event, ignoring logging errors, then opens the purchase flow.
     */
    protected void startCheckout() {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            String cartEvent = "fb_mobile_initiated_checkout";
            logger.logEvent(cartEvent);
        } catch (Exception ignored) {
        }
        launchBillingFlow();
    }

    /**
     * Launches FirebaseUI with the current theme, the provider list and the legal links; the
     * result returns through onActivityResult with requestCode.
     */
    protected void startSignIn(int requestCode) {
        startActivityForResult(
                AuthUI
                        .getInstance()
                        .createSignInIntentBuilder()
                        .setTheme(AppUtils.getThemeResource(mode, false))
                        .setLogo(R.mipmap.ic_launcher)
                        .setAvailableProviders(createAuthProviders())
                        .setTosUrl(AppUtils.getTermsUrl())
                        .setPrivacyPolicyUrl(AppUtils.getPrivacyPolicyUrl())
                        .setIsSmartLockEnabled(true, true)
                        .build(),
                requestCode
        );
    }

    /**
     * Only sign-in results are handled; other results go no further than the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(resultCode, intent, requestCode);
        }
    }

    /**
     * Reads settings and theme, builds the screen, and derives paths and URLs from
     * AppUtils.getBaseUrl(). It wires both subscribe buttons to the same checkout, starts billing
     * and finally acts on launch extras. The theme is set before setContentView so the layout uses
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        String PREFS_NAME = "Options";
        preferences = getSharedPreferences(PREFS_NAME, 0);
        saveAds = preferences.getBoolean("salvarads", false);
        preferencesEditor = preferences.edit();
        Boolean compraApos = preferences.getBoolean("compra_apostolica", false);
        mode = preferences.getInt("modo", 0);
        // Mode 0 keeps the manifest theme; any higher mode applies the theme AppUtils maps it to.
        if (mode >= 1) {
            setTheme(AppUtils.getThemeResource(mode, true));
        }
        setContentView(R.layout.activity_sub_apostolica);
        String baseUrl = AppUtils.getBaseUrl();
        downloadUrl = baseUrl + "/tapostolica/apostolica.zip";
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ImageView ivHeader = findViewById(R.id.imagemTopo);
        String urlPic = baseUrl + "/res/drawable/geral/bibliaapostolica.jpg";
        Picasso.get()
                .load(urlPic)
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(ivHeader);
        String filesDir = getFilesDir().toString();
        filesDir = filesDir.concat("/unzipFolder/");
        // All three paths sit under the app's private files folder, and the extraction folder is
        // where finishRestore later reads bancodedados/apostolica.sql.
        downloadedZipPath = getFilesDir() + "/DownloadedZip";
        unzipPath = getFilesDir() + "/unzipFolder/files/";
        unzipAbsolutePath = getFilesDir().getAbsolutePath() + "/unzipFolder/files/";
        String msgBoasVindas;
        String cpgKeys;
        priceProgressBar = findViewById(R.id.loadPrice);
        priceProgressBar.setVisibility(View.VISIBLE);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote values replace the defaults only when non-empty; nothing here fetches, so the
        // values come from the config already activated.
        if (!remoteConfig.getString("diasapostolica").isEmpty()) {
            trialDays = remoteConfig.getString("diasapostolica");
        }
        if (!remoteConfig.getString("campanhaapostolicatexto").isEmpty()) {
            msgBoasVindas = remoteConfig.getString("campanhaapostolicatexto");
        }
        if (!remoteConfig.getString("campanhaapostolicakeys").isEmpty()) {
            cpgKeys = remoteConfig.getString("campanhaapostolicakeys");
        }
        remoteConfig.getLong("campanhaapostolicamin");
        remoteConfig.getLong("campanhaapostolicamax");
        remoteConfig.getBoolean("campanhaapostolica");
        subscribeButton = findViewById(R.id.btnSub);
        // button listener
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout();
            }
        });
        subscribeButtonAlt = findViewById(R.id.btnSub2);
        // button listener
        subscribeButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout();
            }
        });

        // The alternate button's label is formatted with the trial days, e.g. "30" when remote
        // config gives nothing.
        subscribeButtonAlt.setText(getString(R.string.apo_botao, trialDays));
        setupBillingClient();
        // verify intent
        Bundle extras = getIntent().getExtras();
        // "download" marks the purchase owned and downloads at once. "copy" installs an already
        // extracted SQL file if one exists, and otherwise downloads.
        if (extras != null) {
            Boolean download = extras.getBoolean("download", false);
            Boolean copy = extras.getBoolean("copy", false);
            if (download) {
                preferencesEditor.putBoolean("compra_apostolica", true);
                preferencesEditor.commit();
                backupManager.dataChanged();
                new DownloadTask().execute(downloadUrl);
            }
            if (copy) {
                String pathSdcard = getFilesDir().toString() + "/unzipFolder/files/bancodedados";
                String nomePrefixoVersionXML = "apostolica";
                File sqlSdCard = new File(pathSdcard + "/" + nomePrefixoVersionXML + ".sql");
                if (sqlSdCard.exists()) {
                    finishRestore(nomePrefixoVersionXML, "AP-ARA");
                } else {
                    preferencesEditor.putBoolean("compra_apostolica", true);
                    preferencesEditor.commit();
                    backupManager.dataChanged();
                    new DownloadTask().execute(downloadUrl);
                }
            }
        }
    }

    /**
     * The restore control is a custom action view in the menu; its text color and border follow
     * the dark-mode setting. A failure here is swallowed and the menu is still returned normally.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.sub_apostolica, menu);
            TextView view = MenuItemCompat.getActionView(menu.findItem(R.id.restore_menu))
                    .findViewById(R.id.restore_mode_niv);
            // button listener
            view.setOnClickListener(restoreClickListener);
            if (AppUtils.isDarkMode(mode)) {
                view.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.border_textview_white);
            } else {
                view.setTextColor(Color.BLACK);
                view.setBackgroundResource(R.drawable.border_textview_black);
            }
        } catch (Exception e) {
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The Up arrow behaves like Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Async Task to Download file
    class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * DownloadTask fetches downloadUrl into downloadedZipPath behind a percentage dialog, then
         * starts unzipping. result carries success to onPostExecute, because doInBackground itself
         * returns null.
         */
        String result = "";

        @Override
        protected String doInBackground(String... Url) {
            try {
                URL url = new URL(Url[0]);
                // This connection is used only to read the content length for the percentage; the
                // bytes come from a second request through url.openStream().
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                // save to the downloaded zip path
                OutputStream output = new FileOutputStream(downloadedZipPath);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage is bytes so far times 100 divided by total length, e.g. 512 of
                    // 2048 bytes gives 25; the long product avoids int overflow on large files.
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                output.close();
                input.close();
                this.result = "true";
            } catch (Exception e) {
                // Any network or file error marks failure, and onPostExecute then only closes the
                // dialog.
                this.result = "false";
            }
            return null;
        }

        /**
         * Runs on the main thread with the value from publishProgress, parsed back to an int for
         * the horizontal bar.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Creates the non-cancelable progress dialog in the shared field before the background
         * work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SubApostolicaActivity.this);
            progressDialog.setMessage("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Dismisses the download dialog; only a successful download goes on to unzipping.
         */
        @Override
        protected void onPostExecute(String unused) {
            try {
                progressDialog.dismiss();
                // if the download process was successful
                if (this.result.equalsIgnoreCase("true")) {
                    try {
                        startUnzipTask();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces progressDialog with a spinner that UnzipTask dismisses when it finishes, then
     * starts UnzipTask with the archive path and the extraction folder.
     */
    public void startUnzipTask() throws IOException {

        try {
            progressDialog = new ProgressDialog(SubApostolicaActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new UnzipTask().execute(downloadedZipPath, unzipPath, unzipAbsolutePath);
        } catch (Exception e) {
        }

    }

    /**
     * Extracts the downloaded archive, then calls finishRestore whatever the outcome;
     * finishRestore shows its error message if the SQL file is not there.
     */
    private class UnzipTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {

            String zipFilePath = strings[0];
            String destinationPath = strings[1];

            File archive = new File(zipFilePath);
            try {
                ZipFile zipfile = new ZipFile(archive);
                for (Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) e.nextElement();

                    try {
                        // Each entry name is resolved against the archive's canonical path. A name
                        // such as "../x" resolves outside it and stops the whole extraction with
                        // false.
                        if (!new File(archive.getCanonicalPath(), entry.getName()).getCanonicalPath().startsWith(archive.getCanonicalPath())) {
                            // entry escapes the archive path
                            return false;
                        } else {
                            unzipEntry(zipfile, entry, destinationPath);
                        }
                    } catch (Exception ex) {
                        return false;
                    }
                }

                // After the per-entry pass, Unzipper is given the same archive and destination;
                // reaching the end without an exception returns true.
                Unzipper dirUnzipper = new Unzipper(downloadedZipPath, unzipPath, archive.getCanonicalPath());
                dirUnzipper.unzip();
                return true;

            } catch (Exception ex) {
                return false;
            }
        }

        /**
         * Directory entries only create their folder; for a file entry the parent folder is
         * created first if missing.
         */
        private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

            if (entry.isDirectory()) {
                createDir(new File(outputDir, entry.getName()));
                return;
            }

            File outputFile = new File(outputDir, entry.getName());
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }

        /**
         * Does nothing when the folder already exists; otherwise a failed mkdirs throws, and
         * doInBackground turns that into false.
         */
        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }

        /**
         * Dismisses the spinner after finishRestore has started sign-in or the main screen, or has
         * shown its error.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                finishRestore("apostolica", "AP-ARA");
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
