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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.facebook.appevents.AppEventsLogger;
import com.firebase.ui.auth.AuthUI;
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

import l9.b_2;
import l9.i_2;

import org.json.JSONObject;

public class SubApostolicaActivity extends AppCompatActivity {
    private static final int RC_SIGN_IN = 101;
    private static final int ACTION_PURCHASE = 1;
    private static final int ACTION_RESTORE = 2;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    Button subscribeButton, subscribeButtonAlt;
    Integer mode;
    private ProgressDialog progressDialog;
    String downloadUrl = "https://files.example/tapostolica/apostolica.zip";
    String downloadedZipPath = "", unzipPath = "", unzipAbsolutePath = "";
    int purchaseState;
    String trialDays = "30";
    String orderId, packageName, productId, purchaseToken;
    long purchaseTime;
    boolean autoRenewing, saveAds;
    ProgressBar priceProgressBar;
    BillingClient billingClient;
    SkuDetails skuDetails;
    UserApostolica userApostolica;
    private x1.d_2 purchasesListener = (billingResult, purchases) ->
            onPurchasesUpdated(billingResult, purchases);
    private View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                restorePurchase();
            } catch (Exception e) {
            }
        }
    };

    private void launchBillingFlow() {
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.e()
                    .setSkuDetails(skuDetails)
                    .a();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                try {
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

    private void finishRestore(String version, final String sqlName) {
        try {
            String pathSdcard = getFilesDir().toString() + "/unzipFolder/files/bancodedados";
            File sqlSdCard = new File(pathSdcard + "/apostolica.sql");
            String appPath = getFilesDir().getPath();
            String trimPath = appPath.substring(0, appPath.lastIndexOf("/")) + "/databases/";
            String sql = trimPath + "apostolica.split";
            File split = new File(sql);
            copyFile(sqlSdCard, split);
            preferencesEditor.putString("versaosAPOCOD", version);
            preferencesEditor.putString("versaosAPONAME", sqlName);
            preferencesEditor.putString("versaob", version);
            FirebaseMessaging.f().x("PT" + "apostolica");
            preferencesEditor.commit();
            preferencesEditor.apply();
            backupManager.dataChanged();
            FirebaseUser user = FirebaseAuth.getInstance().h();
            if (user == null) {
                startSignIn(RC_SIGN_IN);
            } else {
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
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.errodown), 0).R();
            } catch (Exception e2) {
            }
        }
    }

    private void checkIosPurchase(final Integer tipoAcao) {
        try {
            if (tipoAcao == ACTION_RESTORE) {
                final FirebaseUser user = FirebaseAuth.getInstance().h();
                if (user == null) {
                    Snackbar.make(findViewById(R.id.coordinator), getString(R.string.restore_purchase_no_config), 0).R();
                } else {
                    DatabaseReference mDatabase = FirebaseDatabase.b().f();
                    String nivBookIosIndex = "apostolica";
                    mDatabase.z(nivBookIosIndex).z(user.S1()).c(new i_2() {
                        @Override
                        public void a(b_2 firebaseError) {
                            Snackbar.make(findViewById(R.id.coordinator), getString(R.string.restore_purchase_no_config), 0).R();
                        }

                        @Override
                        public void b(DataSnapshot dataSnapshot) {
                            try {
                                String tipoCompra;
                                Boolean ativado = false;
                                UserApostolicaIOS user = dataSnapshot.getValue(UserApostolicaIOS.class);
                                if (user != null) {
                                    tipoCompra = user.tipo;
                                    ativado = user.ativado;
                                    if (ativado) {
                                        // iOS and password grants expire after a number of days
                                        int trialIos = 40;
                                        int trialPassword = 1;
                                        Date today = new Date();
                                        long diff = today.getTime() - user.expirationDateMs;
                                        long expirationDays = diff / (24 * 60 * 60 * 1000);
                                        String nome = "ios";
                                        if (tipoCompra.contentEquals(nome) && expirationDays >= trialIos) {
                                            ativado = false;
                                        }
                                        if (tipoCompra.contentEquals("senha: apple@1234") && expirationDays >= trialPassword) {
                                            ativado = false;
                                        }
                                    }
                                }

                                if (ativado) {
                                    preferencesEditor.putBoolean("compra_apostolica", true);
                                    preferencesEditor.putBoolean("compra_apostolica_ios", true);
                                    preferencesEditor.commit();
                                    preferencesEditor.apply();
                                    backupManager.dataChanged();
                                    new DownloadTask().execute(downloadUrl);
                                } else {
                                    Snackbar.make(findViewById(R.id.coordinator), getString(R.string.restore_purchase_no_config), 0).R();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            } else {
                Snackbar.make(findViewById(R.id.coordinator), getString(R.string.purchase_no_successful), 0).R();
            }
        } catch (Exception ex) {
        }
    }

    private void handlePurchaseSuccess(final Integer tipoAcao, String purchaseIos) {
        preferencesEditor.putBoolean("compra_apostolica", true);
        preferencesEditor.putString("purchaseData", purchaseIos);
        preferencesEditor.commit();
        backupManager.dataChanged();
        new DownloadTask().execute(downloadUrl);
        if (tipoAcao == ACTION_RESTORE) {
            Snackbar.make(findViewById(R.id.coordinator), getString(R.string.restore_purchase_config), 0).R();
        } else {
            try {
                AppEventsLogger logger = AppEventsLogger.k(this);
                BigDecimal price = BigDecimal.valueOf(9.99);
                Currency currency = Currency.getInstance("BRL");
                logger.logPurchase(price, currency);
            } catch (Exception ignored) {
            }
            Snackbar.make(findViewById(R.id.coordinator), getString(R.string.purchase_successful), 0).R();
        }
    }

    private List<String> newEmptyStringList() {
        List<String> accounts = new ArrayList<>();
        return accounts;
    }

    private List<AuthUI.IdpConfig> createAuthProviders() {
        List<AuthUI.IdpConfig> providers = new ArrayList<>();
        providers.add(new AuthUI.IdpConfig.f_2().d(newEmptyStringList()).b());
        providers.add(new AuthUI.IdpConfig.c_2().e(true).d(true).b());
        return providers;

    }

    private void handleSignInResult(int resultCode, Intent data, int requestCode) {
        t5.c_2 response = t5.c_2.g(data);

        if (resultCode == RESULT_OK) {
            registerFcmToken();
            openMainActivity(requestCode);
        } else {
            if (response == null) {
                showSnackbar(R.string.sign_in_cancelled);
                return;
            }
            if (response.j().a() == 1) {
                showSnackbar(R.string.no_internet_connection);
                return;
            }
            showSnackbar(R.string.unknown_error);
        }
    }

    private void acknowledgeIfNeeded(Purchase purchase) {
        if (purchase.d() == 1 && !purchase.h()) {
            x1.a_2 acknowledgeParams = x1.a_2.b().b(purchase.e()).a();
            billingClient.acknowledgePurchase(acknowledgeParams, billingResult ->
                    onPurchaseAcknowledged(purchase, billingResult));
        }
    }

    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {
        billingResult.b();
        billingResult.a();
        if (billingResult.b() == 0) {
            handlePurchaseSuccess(ACTION_PURCHASE, purchase.toString());
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.b() == 0 && purchases != null) {
            List<Purchase> purchaseList = purchases;
            for (Purchase purchase : purchaseList) {
                acknowledgeIfNeeded(purchase);
            }
        } else if (billingResult.b() == 1) {
            checkIosPurchase(ACTION_PURCHASE);
        } else if (billingResult.b() == 7) {
            String purchaseIos = "purchaseData";
            handlePurchaseSuccess(ACTION_RESTORE, purchaseIos);
        } else {
            checkIosPurchase(ACTION_PURCHASE);
        }
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (billingResult.b() == 0 && !skuDetailsList.isEmpty()) {
            List<SkuDetails> skuDetails = skuDetailsList;
            for (SkuDetails details : skuDetails) {
                showPrice(details);
            }
        }
    }

    private void saveUserData(String tokenId) {
        FirebaseUser user = FirebaseAuth.getInstance().h();
        String uid = user.S1();
        String language = Locale.getDefault().getLanguage();
        String country;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getNetworkCountryIso();
            } else {
                country = "";
            }
        } catch (Exception e) {
            country = "";
        }
        FirebaseDatabase root = FirebaseDatabase.b();
        DatabaseReference mDatabase = root.f();
        DatabaseReference users = mDatabase.z("users");
        DatabaseReference dbUser = users.z(uid);
        Map<String, Object> updates = new HashMap<>();
        if (!TextUtils.isEmpty(user.q0())) {
            updates.put("username", user.q0());
        }
        if (!TextUtils.isEmpty(user.j1())) {
            updates.put("email", user.j1());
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
                    DatabaseReference userApos = mDatabase.z(nivBookIosIndex).z(uid);
                    userApos.E(userApostolica);
                } catch (Exception e) {
                }
            }
        }

    }

    private void querySkuDetails() {

        List<String> skuList = new ArrayList<>();
        skuList.add("com.pelnevio.bibleoffline_ko.item.apostolica");
        SkuDetailsParams.Builder params = SkuDetailsParams.c();

        params.setSkusList(skuList).setType("subs");

        billingClient.querySkuDetailsAsync(params.a(),
                (billingResult, skuDetailsList) ->
                        onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    private void restorePurchase() {
        Log.v("Restore Function", "1");
        Purchase.PurchasesResult purchasesResult = billingClient.d("subs");
        if (purchasesResult == null || purchasesResult.a() == null || purchasesResult.a().size() <= 0) {
            Log.v("Restore Function", "2 Failed");
            checkIosPurchase(ACTION_RESTORE);
        } else {
            for (Purchase purchase : purchasesResult.a()) {
                Log.v("Restore Function", purchase.g());
                if (purchase.g().equals("com.pelnevio.bibleoffline_ko.item.apostolica") && purchase.d() == 1 && purchase.h()) {
                    String purchaseApos = purchase.toString();
                    handlePurchaseSuccess(ACTION_RESTORE, purchaseApos);
                    return;
                }
            }
            Log.v("Restore Function", "2 Failed");
            checkIosPurchase(ACTION_RESTORE);
        }
    }

    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this).setListener(purchasesListener)
                .b().a();
        startBillingConnection();
    }

    private void showSnackbar(int messageRes) {
        try {
            Snackbar.make(findViewById(android.R.id.content), messageRes, 0).R();
        } catch (Exception ignored) {
        }
    }

    private void startBillingConnection() {
        billingClient.startConnection(new x1.c_2() {
            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.b() == 0) {
                    querySkuDetails();
                }
            }

            @Override
            public void b() {
            }
        });
    }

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

    private void showPrice(SkuDetails skuDetails) {
        try {
            this.skuDetails = skuDetails;
            TextView textView = findViewById(R.id.apo_price);
            priceProgressBar.setVisibility(View.GONE);
            textView.setText(String.format("%s %s", this.skuDetails.c(), getString(R.string.apo_mes)));
        } catch (Exception e) {
        }
    }

    private void registerFcmToken() {
        FirebaseMessaging.f().h()
                .i(token -> saveUserData(token));
    }

    protected void startCheckout() {
        try {
            AppEventsLogger logger = AppEventsLogger.k(this);
            String cartEvent = "fb_mobile_initiated_checkout";
            logger.logEvent(cartEvent);
        } catch (Exception ignored) {
        }
        launchBillingFlow();
    }

    protected void startSignIn(int requestCode) {
        startActivityForResult(
                AuthUI
                        .j()
                        .c()
                        .g(AppUtils.getThemeResource(mode, false))
                        .e(R.mipmap.ic_launcher)
                        .c(createAuthProviders())
                        .h(AppUtils.getTermsUrl())
                        .f(AppUtils.getPrivacyPolicyUrl())
                        .d(true, true)
                        .a(),
                requestCode
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(resultCode, intent, requestCode);
        }
    }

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
        if (mode >= 1) {
            setTheme(AppUtils.getThemeResource(mode, true));
        }
        setContentView(R.layout.activity_sub_apostolica);
        String baseUrl = AppUtils.getBaseUrl();
        downloadUrl = baseUrl + "/tapostolica/apostolica.zip";
        setTitle("");
        getSupportActionBar().r(true);
        getSupportActionBar().v(true);
        ImageView ivHeader = findViewById(R.id.imagemTopo);
        String urlPic = baseUrl + "/res/drawable/geral/bibliaapostolica.jpg";
        Picasso.get()
                .load(urlPic)
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(ivHeader);
        String filesDir = getFilesDir().toString();
        filesDir = filesDir.concat("/unzipFolder/");
        downloadedZipPath = getFilesDir() + "/DownloadedZip";
        unzipPath = getFilesDir() + "/unzipFolder/files/";
        unzipAbsolutePath = getFilesDir().getAbsolutePath() + "/unzipFolder/files/";
        String msgBoasVindas;
        String cpgKeys;
        priceProgressBar = findViewById(R.id.loadPrice);
        priceProgressBar.setVisibility(View.VISIBLE);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.i();
        if (!remoteConfig.l("diasapostolica").isEmpty()) {
            trialDays = remoteConfig.l("diasapostolica");
        }
        if (!remoteConfig.l("campanhaapostolicatexto").isEmpty()) {
            msgBoasVindas = remoteConfig.l("campanhaapostolicatexto");
        }
        if (!remoteConfig.l("campanhaapostolicakeys").isEmpty()) {
            cpgKeys = remoteConfig.l("campanhaapostolicakeys");
        }
        remoteConfig.k("campanhaapostolicamin");
        remoteConfig.k("campanhaapostolicamax");
        remoteConfig.h("campanhaapostolica");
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

        subscribeButtonAlt.setText(getString(R.string.apo_botao, trialDays));
        setupBillingClient();
        // verify intent
        Bundle extras = getIntent().getExtras();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.sub_apostolica, menu);
            TextView view = MenuItemCompat.b(menu.findItem(R.id.restore_menu))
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
        String result = "";

        @Override
        protected String doInBackground(String... Url) {
            try {
                URL url = new URL(Url[0]);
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
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                output.close();
                input.close();
                this.result = "true";
            } catch (Exception e) {
                this.result = "false";
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SubApostolicaActivity.this);
            progressDialog.setMessage("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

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

                Unzipper dirUnzipper = new Unzipper(downloadedZipPath, unzipPath, archive.getCanonicalPath());
                dirUnzipper.unzip();
                return true;

            } catch (Exception ex) {
                return false;
            }
        }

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

        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }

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
