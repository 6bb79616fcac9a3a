/*
 * Opens the store from the more row through DevStart.more, checks that it holds five cards, and
 * taps three of them by label. Two of the taps start in-app purchase screens and one starts a web
 * page. tap hands the label to DevStart.click over the whole window and returns what DevStart.next
 * reports, so each tap is read back before the next one.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lojajfa;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.click;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import views.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LojaJFAActivityTest {

    static Intent tap(Activity store, String card) {
        click(store.getWindow().getDecorView(), card);
        return next();
    }

    @Test
    public void moreRowListsStoreCardsThatOpenTheirPurchaseOrPage() throws Exception {
        Activity store = DevStart.more("Loja");
        // Five cards in the list found under ViewIds.devocionaisRecycler; adding or removing a
        // store card changes this count.
        assertEquals(5, ((RecyclerView) store.findViewById(ViewIds.devocionaisRecycler)).getAdapter().getItemCount());
        assertEquals(RemoveAdsActivity.class.getName(), tap(store, "Remover anúncios").getComponent().getClassName());
        assertEquals(BuyMsgActivity.class.getName(), tap(store, "A Mensagem").getComponent().getClassName());
        // Unlike the two cards above, this card leaves the app with an ACTION_VIEW intent for a
        // fixed URL.
        Intent page = tap(store, "Livros");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://store.example/livros", page.getDataString());
        // Opening the store buys nothing.
        assertFalse(store.getSharedPreferences("Options", 0).getBoolean("compra_noads", false));
    }
}
