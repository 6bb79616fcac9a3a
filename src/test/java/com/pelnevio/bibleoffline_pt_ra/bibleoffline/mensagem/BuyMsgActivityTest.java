package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivityTest;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.sun.net.httpserver.HttpServer;

import database.BibleDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BuyMsgActivityTest {

    private HttpServer server;

    @After
    public void reset() {
        BillingStandIn.clearPurchasesForTest();
        stop(server);
    }

    /** A Mensagem's row in the version list. */
    static void tapMessage(LangNewActivity versions) throws Exception {
        RecyclerView list = versions.findViewById(R.id.rd_lang_list);
        int position = 0;
        while (!((app.bible.ui.VersionAdapter) list.getAdapter()).items.get(position).description.equals("msgpt")) position++;
        row(list, position).performClick();
    }

    @Test
    public void unpaidTheMessageIsNeitherBoughtNorRestored() throws Exception {
        LangNewActivity versions = start(new Intent(RuntimeEnvironment.getApplication(), LangNewActivity.class));
        tapMessage(versions);
        BuyMsgActivity buy = start(next());
        assertEquals("$0.99", ((TextView) buy.findViewById(R.id.itemprice)).getText().toString());

        buy.findViewById(R.id.fab).performClick();
        assertEquals(buy.getString(R.string.purchase_no_successful), snackbar(buy));
        menu(buy).findItem(R.id.restore_menu).getActionView().findViewById(R.id.restore_mode_niv).performClick();
        assertEquals(buy.getString(R.string.restore_purchase_no_config), snackbar(buy));
        assertFalse(prefs().getBoolean("compra_msg", false));
        assertNull(next());
    }

    @Test
    public void aRestoredPurchaseInstallsTheMessageWithItsIntroductions() throws Exception {
        server = contentServer(Collections.singletonMap("/versions/msgpt.jpg", gzipDatabase(
                "CREATE TABLE bible (_id INTEGER PRIMARY KEY, livro TEXT NOT NULL, capitulo INTEGER NOT NULL, versiculo INTEGER NOT NULL, texto TEXT NOT NULL, rver TEXT)",
                "INSERT INTO bible VALUES (1, '01O', 1, 1, 'Primeiro isto: Deus criou os céus e a terra.', '1')",
                "CREATE TABLE introducao (livro TEXT, texto TEXT)",
                "INSERT INTO introducao VALUES ('01O', 'Gênesis começa com Deus.')")));
        // the reader has installed the bundled Bible at the app's first start
        new BibleDatabaseHelper(RuntimeEnvironment.getApplication()).createDatabase();
        BillingStandIn.addPurchaseForTest(RuntimeEnvironment.getApplication().getPackageName(),
                BillingClient.SkuType.INAPP, "com.pelnevio.bibleoffline_ko.item.msgpt");
        BuyMsgActivity buy = start(new Intent(RuntimeEnvironment.getApplication(), BuyMsgActivity.class));
        menu(buy).findItem(R.id.restore_menu).getActionView().findViewById(R.id.restore_mode_niv).performClick();
        assertTrue(prefs().getBoolean("compra_msg", false));
        Intent download = next();
        assertEquals("msgpt", download.getStringExtra("versaodownload"));
        start(download);
        waitFor(() -> "msgpt".equals(prefs().getString("versaob", "")));
        assertEquals("msgpt", prefs().getString("versaob", ""));
        assertNotNull(started(com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer.class));

        LivroActivity picker = start(new Intent(RuntimeEnvironment.getApplication(), LivroActivity.class));
        View intro = ((View) LivroActivityTest.page(picker, 1).getParent()).findViewById(R.id.introButton);
        intro.performClick();
        IntroducaoMsgActivity page = start(next());
        assertTrue(texts(page.getWindow().getDecorView()).contains("Gênesis começa com Deus."));
    }
}
