package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.read;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.model.Score;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the question and its four answers
public class GameMainActivityTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The menu's theme cards once loaded. */
    static RecyclerView themes(GameMainActivity menu) throws InterruptedException {
        RecyclerView cards = menu.findViewById(R.id.cardList);
        settle(() -> cards.getChildCount() == 2);
        return cards;
    }

    static View card(RecyclerView cards, String title) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (text(cards.getChildAt(i), R.id.jogos_tema_titulo).equals(title)) return cards.getChildAt(i);
        }
        throw new AssertionError("no theme " + title);
    }

    /** Lets the answer timer run, then taps answer a..d; returns the seconds left it showed. */
    static double answer(GamePerguntasActivity game, char letter, long afterMillis) {
        passTime(afterMillis);
        double left = Double.parseDouble(game.timerText.getText().toString().replace(" s", ""));
        RecyclerView answers = game.findViewById(R.id.cardList);
        answers.findViewHolderForAdapterPosition(letter - 'a').itemView.performClick();
        return left;
    }

    @Test
    public void rankedThemeScoresByTimeLeftSavesAnswersAndResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        Intent opened = GeoSteps.routeFromStart(null, "games", GameMainActivity.class);
        assertNotNull("the push opens the quiz", opened);
        GameMainActivity menu = Robolectric.buildActivity(GameMainActivity.class, opened).setup().get();
        card(themes(menu), "The creation").findViewById(R.id.jogos_tema_rank).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(-1, play.getIntExtra("perguntainicial", 0));
        GamePerguntasActivity game = Robolectric.buildActivity(GamePerguntasActivity.class, play).setup().get();
        settle(() -> text(game.getWindow().getDecorView(), R.id.pergunta).length() > 0);
        assertEquals("What did God create in the beginning?", text(game.getWindow().getDecorView(), R.id.pergunta));

        // After the 3-2-1 countdown, right with 20 s of 30 left: 20 x 110 points; the verse comes
        // from the Bible database.
        passTime(4100);
        double left = answer(game, 'b', 10_000);
        assertTrue("seconds left " + left, left > 19 && left <= 20);
        assertEquals("No princípio criou Deus os céus e a terra.", game.verseText.getText().toString());
        assertTrue(game.bookText.getText().toString().endsWith(" 1:1"));
        int first = game.earnedPoints;
        assertEquals(left * 110, first, 1); // 110 points a second left
        game.fab.performClick();
        answer(game, 'a', 1000); // wrong: 0 points
        assertEquals(0, game.earnedPoints);
        game.fab.performClick();
        passTime(31_000); // time runs out: the right answer is shown, 0 points
        GeoSteps.idle(2);

        String mine = "jogos/users/" + user.getUid();
        DataSnapshot saved = read(mine);
        assertEquals(first, saved.child("pontuacaop").getValue(Integer.class).intValue());
        assertEquals(-first, saved.child("pontuacaon").getValue(Integer.class).intValue());
        assertEquals(Boolean.TRUE, saved.child("criacao/respostas/001/acerto").getValue());
        assertEquals("b", saved.child("criacao/respostas/001/resposta").getValue());
        assertEquals(Boolean.FALSE, saved.child("criacao/respostas/002/acerto").getValue());
        assertEquals(Boolean.FALSE, saved.child("criacao/respostas/003/acerto").getValue());
        assertEquals("a", saved.child("criacao/respostas/003/resposta").getValue());
        game.finish();

        // The menu shows the points and resumes after the last answer.
        GameMainActivity again = Robolectric.buildActivity(GameMainActivity.class, opened).setup().get();
        View creation = card(themes(again), "The creation");
        settle(() -> text(creation, R.id.jogos_tema_pontos).startsWith(first + " "));
        GeoSteps.idle(30);
        assertTrue(text(again.getWindow().getDecorView(), R.id.pontuacao).startsWith(first + " "));
        creation.findViewById(R.id.jogos_tema_rank).performClick();
        Intent resume = shadowOf(app).getNextStartedActivity();
        assertEquals(2, resume.getIntExtra("perguntainicial", 0));
        assertEquals(first, resume.getIntExtra("totalpontos", 0));
        GamePerguntasActivity resumed = Robolectric.buildActivity(GamePerguntasActivity.class, resume).setup().get();
        settle(() -> text(resumed.getWindow().getDecorView(), R.id.pergunta).length() > 0);
        assertEquals("What name did God give the firmament?", text(resumed.getWindow().getDecorView(), R.id.pergunta));
    }

    @Test
    public void trainingRunsFourStagesToTheFinalAndSavesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        GameMainActivity menu = Robolectric.buildActivity(GameMainActivity.class, new Intent(app, GameMainActivity.class)).setup().get();
        card(themes(menu), "Jesus, the Christ").findViewById(R.id.jogos_tema_treino).performClick();
        GamePerguntasActivity game = Robolectric.buildActivity(GamePerguntasActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle(() -> game.questionText.getText().length() > 0);

        int total = 0;
        for (int q = 0; q < 16; q++) {
            passTime(q % 4 == 0 ? 4100 : 20); // each stage starts with the countdown
            RecyclerView answers = game.findViewById(R.id.cardList);
            char right = answers.findViewHolderForAdapterPosition(0).itemView.getTag(R.string.about).toString().charAt(0);
            double left = answer(game, right, 28_000); // right, about 2 s left
            assertTrue("seconds left " + left, left > 1 && left <= 2);
            assertEquals(left * 110, game.earnedPoints, 1); // 110 points a second left
            total += game.earnedPoints;
            game.fab.performClick();
            if (q == 3 || q == 7 || q == 11) {
                AlertDialog stage = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(stage.isShowing());
                stage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        Intent end = shadowOf(app).getNextStartedActivity();
        assertEquals(GameFinalActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(game.isFinishing());
        GameFinalActivity last = Robolectric.buildActivity(GameFinalActivity.class, end).setup().get();
        passTime(1100);
        assertEquals(total + " " + last.getString(R.string.tab_jogos_result), text(last.getWindow().getDecorView(), R.id.localpontos));
        assertNull(read("jogos/users/" + user.getUid()).getValue());
        last.findViewById(R.id.button2).performClick();
        assertEquals(GameMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rankingListsTheTopTwentyHighestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAuth.signInLocally("Ana", "ana@example.com");
        for (int i = 1; i <= 22; i++) {
            Score score = new Score();
            score.email = "player" + i + "@example.com";
            score.pontuacaop = i * 100;
            score.pontuacaon = -score.pontuacaop;
            FirebaseDatabase.getInstance().getReference("jogos/users/u" + i).setValue(score);
        }
        FirebaseDatabase.getInstance().getReference("jogos/users/nopoints/email").setValue("new@example.com");
        GameMainActivity menu = Robolectric.buildActivity(GameMainActivity.class, new Intent(app, GameMainActivity.class)).setup().get();
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.item_ranking));
        GameRankingActivity ranking = Robolectric.buildActivity(GameRankingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = ranking.findViewById(R.id.cardList);
        settle(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 10000);
        assertEquals("player22", text(rows.getChildAt(0), R.id.cls_ranking_name));
        assertEquals("2200", text(rows.getChildAt(0), R.id.cls_ranking_points));
        assertEquals("20", text(rows.getChildAt(19), R.id.cls_ranking_place));
        assertEquals("player3", text(rows.getChildAt(19), R.id.cls_ranking_name));
        assertFalse(rows.getAdapter().getItemCount() > 20);
    }
}
