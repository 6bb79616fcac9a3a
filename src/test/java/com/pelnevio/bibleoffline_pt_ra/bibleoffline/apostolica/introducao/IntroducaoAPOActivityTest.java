/*
 * Opens the apostolica introduction and checks its title and the HTML handed to the WebView in day
 * mode, in night mode and without the pack. Each call to page builds a fresh activity, so a
 * preference written between calls is seen by the next build.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaContent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pelnevio.bibleoffline_ko.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IntroducaoAPOActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    /**
     * Builds and sets up the screen from the intent, asserts its title on the way, and returns the
     * last loadDataWithBaseURL call, or null when nothing was loaded.
     */
    private static ShadowWebView.LoadDataWithBaseURL page(Intent intent) {
        Activity intro = Robolectric.buildActivity(IntroducaoAPOActivity.class, intent).setup().get();
        assertEquals(intro.getString(R.string.apo_introducao_menu), intro.getTitle());
        return shadowOf((WebView) intro.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
    }

    @Test
    public void showsTheInstalledIntroductionAndRestylesItAtNight() throws Exception {
        server = grantedInstall(Map.of());
        Intent intent = openFromMenu(1);
        assertTrue(page(intent).data.contains("Intro apostolica"));
        // In day mode the white text colour of the night style is absent from the page.
        assertFalse(page(intent).data.contains("#ffffff"));

        // commit writes at once, so the next page build already reads "modo" as 1 and injects the
        // night style.
        prefs().edit().putInt("modo", 1).commit();
        assertTrue(page(intent).data.contains("<style>body,h1{color: #ffffff;"));
    }

    @Test
    public void withoutThePackThePageStaysBlank() {
        // There is no grantedInstall here, so no page is ever loaded and page returns null.
        assertNull(page(new Intent(app(), IntroducaoAPOActivity.class)));
    }
}
