/*
 * Robolectric tests of the quiz game: its theme menu, the question screen, the final screen and
 * the ranking. Both the question screen's countdown and its answer timer run on the main looper,
 * which passTime() moves forward so that points can be checked against the seconds left. Ranked
 * play saves the score and each answer under jogos/users/<uid>. The menu reads that record back to
 * show the points and to choose the question to resume from. Training runs four stages of four
 * questions, saves nothing and ends on the final screen. tearDown signs out and resets the
 * database so tests do not share users or scores.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.view.*;

import androidx.appcompat.app.*;
import androidx.recyclerview.widget.*;

import com.google.firebase.auth.*;
import com.google.firebase.database.*;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.time.*;

import app.model.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the question and its four answers
public class GameMainActivityTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    /**
     * Moves the main looper's clock forward, which drives the countdown and the answer timer.
     */
    static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The theme card with this title, once the menu has loaded its two themes. */
    static View theme(GameMainActivity menu, String title) throws InterruptedException {
        RecyclerView cards = menu.findViewById(R.id.cardList);
        settle(() -> cards.getChildCount() == 2);
        for (int i = 0; i < 2; i++) if (text(cards.getChildAt(i), R.id.jogos_tema_titulo).equals(title)) return cards.getChildAt(i);
        throw new AssertionError("no theme " + title);
    }

    /**
     * The question screen is ready only once its question text has been filled in.
     */
    static GamePerguntasActivity play(Intent intent) throws InterruptedException {
        GamePerguntasActivity game = start(GamePerguntasActivity.class, intent);
        settle(() -> game.questionText.getText().length() > 0);
        return game;
    }

    /** Lets the answer timer run, then taps answer a..d; returns the seconds left it showed. */
    static double answer(GamePerguntasActivity game, char letter, long afterMillis) {
        passTime(afterMillis);
        double left = Double.parseDouble(game.timerText.getText().toString().replace(" s", ""));
        ((RecyclerView) game.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(letter - 'a').itemView.performClick();
        return left;
    }

    @Test
    public void rankedThemeScoresByTimeLeftSavesAnswersAndResumes() throws Exception {
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        Intent menuIntent = routeFromStart(null, "games", GameMainActivity.class);
        // The rank button starts ranked play for the theme.
        theme(start(GameMainActivity.class, menuIntent), "The creation").findViewById(R.id.jogos_tema_rank).performClick();
        GamePerguntasActivity game = play(next());
        assertEquals("What did God create in the beginning?", game.questionText.getText().toString());

        // After the 3-2-1 countdown, right with about 20 s of 30 left: 110 points a second left.
        passTime(4100);
        double left = answer(game, 'b', 10_000);
        int first = game.earnedPoints;
        // If the timer shows 20.0, the points are 20.0 * 110 = 2200, and the check allows 1 point
        // of rounding.
        assertTrue(left > 19 && left <= 20 && Math.abs(left * 110 - first) <= 1);
        // the explanation's verse comes from the Bible database
        assertEquals("No princípio criou Deus os céus e a terra.", game.verseText.getText().toString());
        assertTrue(game.bookText.getText().toString().endsWith(" 1:1"));
        // The floating button moves on to the next question.
        game.fab.performClick();
        answer(game, 'a', 1000); // wrong: 0 points
        assertEquals(0, game.earnedPoints);
        game.fab.performClick();
        passTime(31_000); // time runs out: the right answer is shown, 0 points
        // Pending work is allowed to finish before the saved record is read.
        idle(2);

        DataSnapshot saved = read("jogos/users/" + user.getUid());
        // The saved total is only the first answer's points, since the wrong and timed-out answers
        // add 0.
        assertEquals(first, saved.child("pontuacaop").getValue(Integer.class).intValue());
        DataSnapshot answers = saved.child("criacao/respostas");
        // Answer keys are three-digit question numbers: 001 is right with "b", 002 is wrong, and
        // 003 is wrong with "a" stored as its answer.
        assertEquals("true b false false a", answers.child("001/acerto").getValue() + " " + answers.child("001/resposta").getValue()
                + " " + answers.child("002/acerto").getValue() + " " + answers.child("003/acerto").getValue() + " " + answers.child("003/resposta").getValue());
        game.finish();

        // The menu shows the points and resumes after the last answer.
        GameMainActivity menu = start(GameMainActivity.class, menuIntent);
        View creation = theme(menu, "The creation");
        // The theme card's points text begins with the saved total and a space.
        settle(() -> text(creation, R.id.jogos_tema_pontos).startsWith(first + " "));
        idle(30);
        assertTrue(text(menu, R.id.pontuacao).startsWith(first + " "));
        creation.findViewById(R.id.jogos_tema_rank).performClick();
        Intent resume = next();
        // Resuming carries the saved total in "totalpontos" and opens on the fourth question, the
        // one after the last answered.
        assertEquals(first, resume.getIntExtra("totalpontos", 0));
        assertEquals("What name did God give the firmament?", play(resume).questionText.getText().toString());

        // A theme answered to the end is played again from the first question, its points anew.
        FirebaseDatabase.getInstance().getReference("jogos/users/" + user.getUid() + "/criacao/respostas/016/acerto").setValue(true);
        View done = theme(start(GameMainActivity.class, menuIntent), "The creation");
        idle(30);
        done.findViewById(R.id.jogos_tema_rank).performClick();
        Intent again = next();
        // A finished theme restarts with "perguntainicial" -1 and "totalpontos" 0.
        assertEquals("-1 0", again.getIntExtra("perguntainicial", 0) + " " + again.getIntExtra("totalpontos", -1));
    }

    @Test
    public void trainingRunsFourStagesToTheFinalAndSavesNothing() throws Exception {
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        theme(start(GameMainActivity.class), "Jesus, the Christ").findViewById(R.id.jogos_tema_treino).performClick();
        GamePerguntasActivity game = play(next());
        int total = 0;
        for (int q = 0; q < 16; q++) {
            // Questions 0, 4, 8 and 12 each open a stage, so they wait out the countdown; the
            // others need only a short idle.
            passTime(q % 4 == 0 ? 4100 : 20); // each stage starts with the countdown
            RecyclerView answers = game.findViewById(R.id.cardList);
            // The right answer's letter is read from the first card's tag stored under the
            // R.string.about key.
            char right = answers.findViewHolderForAdapterPosition(0).itemView.getTag(R.string.about).toString().charAt(0);
            // After 28 s of the 30 s, about 2 s remain, so each answer is worth about 220 points.
            assertEquals(answer(game, right, 28_000) * 110, game.earnedPoints, 1);
            total += game.earnedPoints;
            game.fab.performClick();
            // After the 4th, 8th and 12th answers, a dialog's positive button starts the next
            // stage; after the 16th, the screen finishes instead.
            if (q == 3 || q == 7 || q == 11) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // next stage
            }
        }
        assertTrue(game.isFinishing());
        GameFinalActivity last = start(GameFinalActivity.class, next());
        // The final screen fills in its result after a short delay.
        passTime(1100);
        assertEquals(total + " " + last.getString(R.string.tab_jogos_result), text(last, R.id.localpontos));
        // Training writes nothing under the user.
        assertNull(read("jogos/users/" + user.getUid()).getValue());
        last.findViewById(R.id.button2).performClick();
        assertEquals(GameMainActivity.class.getName(), screenOf(next()));
    }

    @Test
    public void rankingListsTheTopTwentyHighestFirst() throws Exception {
        FirebaseAuth.signInLocally("Ana", "ana@example.com");
        // There are 22 players scoring 100 to 2200, plus one user without points, so the ranking
        // must cut the list and order it.
        for (int i = 1; i <= 22; i++) {
            Score score = new Score();
            score.email = "player" + i + "@example.com";
            score.pontuacaop = i * 100;
            FirebaseDatabase.getInstance().getReference("jogos/users/u" + i).setValue(score);
        }
        FirebaseDatabase.getInstance().getReference("jogos/users/nopoints/email").setValue("new@example.com");
        start(GameMainActivity.class).onOptionsItemSelected(new RoboMenuItem(R.id.item_ranking));
        RecyclerView rows = start(GameRankingActivity.class, next()).findViewById(R.id.cardList);
        settle(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        // Laying out a tall area makes all 20 rows exist as children to be read.
        rows.layout(0, 0, 1000, 10000);
        for (int place : new int[] {1, 20}) {
            View row = rows.getChildAt(place - 1);
            // Place p shows player 23 - p, so place 1 is player22 with 2200 and place 20 is
            // player3 with 300; player1, player2 and the user without points are left out.
            assertEquals(place + " player" + (23 - place) + " " + (23 - place) * 100, text(row, R.id.cls_ranking_place) + " "
                    + text(row, R.id.cls_ranking_name) + " " + text(row, R.id.cls_ranking_points));
        }
    }
}
