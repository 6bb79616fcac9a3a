package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LivroActivityTest {

    /** The list of the page at position (0 books, 1 chapters, 2 verses), as the pager keys its pages. */
    public static RecyclerView page(LivroActivity picker, int position) throws Exception {
        ViewPager pager = picker.findViewById(R.id.viewPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        Method info = ViewPager.class.getDeclaredMethod("infoForChild", View.class);
        info.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object item = info.invoke(pager, pager.getChildAt(i));
            java.lang.reflect.Field at = item == null ? null : item.getClass().getDeclaredField("position");
            if (at != null) at.setAccessible(true);
            if (at != null && at.getInt(item) == position) {
                return pager.getChildAt(i).findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("page " + position + " not built");
    }

    @Test
    public void chapterButtonOpensThePickerAndAVerseOpensTheReaderThere() throws Exception {
        prefs().edit().putInt("readtotal_01O", 25).commit();
        YourAppMainActivityDrawer reader = reader();
        readerButton(reader, R.id.bible_cap, R.id.bible_mode_cap).performClick();
        Intent intent = next();
        assertEquals(LivroActivity.class.getName(), intent.getComponent().getClassName());
        LivroActivity picker = start(intent);

        View genesis = row(page(picker, 0), 0);
        assertEquals("[Gênesis, 50%, 25/50]", texts(genesis).toString());
        genesis.performClick();
        settle();
        ViewPager pager = picker.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, page(picker, 1).getAdapter().getItemCount());
        row(page(picker, 1), 1).findViewById(R.id.text).performClick();
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(25, page(picker, 2).getAdapter().getItemCount());
        row(page(picker, 2), 17).findViewById(R.id.text).performClick();

        assertEquals("01O", prefs().getString("livro", ""));
        assertEquals(2, prefs().getInt("cap", 0));
        assertEquals(18, prefs().getInt("ver", 0));
        assertEquals(YourAppMainActivityDrawer.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void sortFilterAndGridChangeTheBookPage() throws Exception {
        LivroActivity picker = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LivroActivity.class));
        assertTrue(shadowOf(picker).clickMenuItem(R.id.sort));
        assertEquals(1, prefs().getInt("sort", 0));
        assertTrue(picker.isFinishing());
        picker = start(next());
        assertEquals("1 Coríntios", texts(row(page(picker, 0), 0)).get(0));

        picker.onQueryTextChange("exo");
        RecyclerView books = page(picker, 0);
        assertEquals(1, books.getAdapter().getItemCount());
        row(books, 0).performClick();
        assertEquals("02O", prefs().getString("livro", ""));

        picker.findViewById(R.id.fab).performClick();
        settle();
        assertTrue(prefs().getBoolean("gridon", false));
        books = page(picker, 0);
        assertEquals(66, books.getAdapter().getItemCount());
        assertEquals("1Co", texts(row(books, 0)).get(0));
    }

    @Test
    public void introButtonOpensTheVersionsIntroAndApostolicaAsksToBuy() throws Exception {
        LivroActivity picker = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LivroActivity.class));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(picker.getDatabasePath("bibliaoffline.db").getPath(), null, 0);
        db.execSQL("CREATE TABLE introducao (livro TEXT, texto TEXT)");
        db.execSQL("INSERT INTO introducao VALUES ('01O', '<b>No princípio</b>: as origens')");
        db.close();
        View intro = ((View) page(picker, 1).getParent()).findViewById(R.id.introButton);
        assertEquals(View.VISIBLE, intro.getVisibility());
        intro.performClick();
        Intent intent = next();
        assertEquals(IntroducaoGeralActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("01O", intent.getStringExtra("livro"));
        Activity page = start(intent);
        assertTrue(texts(page.getWindow().getDecorView()).contains("No princípio: as origens"));

        prefs().edit().putString("versaob", "msgpt").commit();
        picker = start(new Intent(picker, LivroActivity.class));
        ((View) page(picker, 1).getParent()).findViewById(R.id.introButton).performClick();
        intent = next();
        assertEquals(IntroducaoMsgActivity.class.getName(), intent.getComponent().getClassName());
        page = start(intent);
        assertTrue(texts(page.getWindow().getDecorView()).contains("No princípio: as origens"));

        prefs().edit().putString("versaob", "apostolica").commit();
        picker = start(new Intent(picker, LivroActivity.class));
        ((View) page(picker, 1).getParent()).findViewById(R.id.introButton).performClick();
        assertNull(next());
        AlertDialog buy = dialog();
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SubApostolicaActivity.class.getName(), next().getComponent().getClassName());
    }
}
