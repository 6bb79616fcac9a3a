/*
 * Robolectric tests of the SAL lessons from both sides. The teacher ("Professor") gets every
 * lesson, each with more tabs. The student ("Aluno") gets a certificate row and can open only the
 * lessons and certificate switched on for them. The helpers click through the real UI: a lesson
 * row starts SalPerguntasActivity, a tab selects a ViewPager page, and buttons in its rows open
 * verses, notes or comments. Results are checked in the intents started, in database paths under
 * gep/, and in the "Options" preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** The lesson list (SalAulasActivity) and a lesson's tabs (SalPerguntasActivity with QuestionsFragment pages). */
public class SalAulasActivityTest extends SalTestBase {

    private static SalAulasActivity lessons(String tipo) {
        // The role goes in the "tipo" extra. It decides how many rows appear and which of them
        // open a lesson.
        return open(SalAulasActivity.class, intent(SalAulasActivity.class).putExtra("tipo", tipo));
    }

    /** Clicks the lesson row and opens the lesson it starts. */
    private static SalPerguntasActivity lesson(SalAulasActivity lessons, int position) {
        clickRow((RecyclerView) lessons.findViewById(R.id.recycler_view), position);
        // The lesson is opened with the very intent the row click started, so it gets the extras
        // the list put in.
        return open(SalPerguntasActivity.class, started(lessons));
    }

    private static List<String> tabs(SalPerguntasActivity lesson) {
        TabLayout tabs = lesson.findViewById(R.id.tabLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(tabs.getTabAt(i).getText().toString());
        return out;
    }

    /** Selects the tab and returns the list of its page. */
    private static RecyclerView page(SalPerguntasActivity lesson, int position) {
        ((TabLayout) lesson.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // settle lets the pager create the selected page before its fragment is looked up.
        settle();
        ViewPager pager = lesson.findViewById(R.id.viewPager);
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // which finds the selected page's fragment without reaching into the adapter.
        Fragment page = lesson.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** Clicks the button of the first row whose button shows this text. */
    private static void clickButton(RecyclerView list, String text) {
        // Walks every adapter position through row(), not only the attached children. Hidden
        // buttons are skipped and the first match wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView button = row(list, i).findViewById(R.id.questionsButton);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        // Failing here keeps a missing button from passing as a click that did nothing.
        throw new AssertionError("no button " + text);
    }

    private static boolean eraseOffered(SalAulasActivity lessons) {
        RoboMenu menu = new RoboMenu(lessons);
        // The menu is built fresh, so the item's visibility reflects what onCreateOptionsMenu
        // decides for the activity's current state.
        lessons.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.erasehistory).isVisible();
    }

    @Test
    public void theTeacherHasTheFourteenLessonsOpenEachWithItsParts() {
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        SalAulasActivity lessons = lessons("Professor");
        // The teacher sees 14 rows; the student list in a later test shows 15.
        assertEquals(14, ((RecyclerView) lessons.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertFalse(eraseOffered(lessons));
        SalPerguntasActivity lesson = lesson(lessons, 0);
        assertEquals("aula01", lesson.getCurrentItem());
        assertEquals("1. A Bíblia", lesson.getSupportActionBar().getTitle().toString());
        // Objective, Introduction, five questions and Conclusion make eight tabs, so page 6 is
        // question 5 and page 7 the conclusion.
        assertEquals("[Objetivo, Introdução, Pergunta 1, Pergunta 2, Pergunta 3, Pergunta 4, Pergunta 5, Conclusão]", tabs(lesson).toString());

        assertTrue(rowTexts(page(lesson, 0)).get(0).startsWith("Objetivo | Mostrar que a Bíblia é a Palavra de Deus"));
        List<String> intro = rowTexts(page(lesson, 1));
        assertEquals("Pergunta | O que você sabe sobre a Bíblia? Já leu algum trecho dela?", intro.get(0));
        assertTrue(intro.get(1).startsWith("1ª explicação: | A Bíblia reúne 66 livros"));
        // rowTexts joins the texts within one row with " | ". This page mixes a question, a notes
        // button, an explanation, a verse button and the answer.
        assertEquals("[Pergunta | Como a Bíblia começa?, Anotações, "
                + "1ª explicação: | A Bíblia começa apresentando Deus como o Criador de todas as coisas., Gênesis 1:1, "
                + "Resposta | Com Deus criando os céus e a terra.]", rowTexts(page(lesson, 2)).toString());
        assertTrue(rowTexts(page(lesson, 7)).get(0).startsWith("Conclusão | A Bíblia começa com Deus criando"));
    }

    @Test
    public void aQuestionsVerseShowsItsBibleTextAndTheTeachersNotesAreKept() {
        String uid = FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com").getUid();
        SalPerguntasActivity lesson = lesson(lessons("Professor"), 0);
        // Page 6 is question 5, the tab that holds the Psalm button.
        clickButton(page(lesson, 6), "Salmos 23:1-3");
        Intent verses = started(lesson);
        // The three extras joined with spaces: book id, chapter and verse range.
        assertEquals("19O 23 1-3", verses.getStringExtra("bibleoffline.sal.LIVRO") + " "
                + verses.getStringExtra("bibleoffline.sal.CAP") + " " + verses.getStringExtra("bibleoffline.sal.VER"));
        TextoBiblicoActivity text = open(TextoBiblicoActivity.class, verses);
        assertEquals("Salmos 23:1-3", text.getTitle().toString());
        // One numbered line per verse in the range 1-3, separated by newlines.
        assertEquals("1. O Senhor é o meu pastor; nada me faltará.\n"
                + "2. Deitar-me faz em verdes pastos, guia-me mansamente a águas tranqüilas.\n"
                + "3. Refrigera a minha alma; guia-me pelas veredas da justiça, por amor do seu nome.", text(text, R.id.textoBiblicoText));

        clickButton(page(lesson, 2), "Anotações");
        Intent notes = started(lesson);
        SalComentariosProfActivity first = open(SalComentariosProfActivity.class, notes);
        assertEquals("Aula 1 - Pergunta 1", text(first, R.id.salComentarioTitle));
        ((TextView) first.findViewById(R.id.salComentarioText)).setText("Ler Gênesis 1 em voz alta.");
        first.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // The note is written under the teacher's uid, then the lesson, then the question;
        // "pergunta-01" is the question titled "Pergunta 1".
        assertEquals("Ler Gênesis 1 em voz alta.", db("gep/users/" + uid + "/comentarios/aula01/pergunta-01"));
        // Opening the same intent again loads the saved note back into the field.
        assertEquals("Ler Gênesis 1 em voz alta.", text(open(SalComentariosProfActivity.class, notes), R.id.salComentarioText));
    }

    @Test
    public void aStudentOpensOnlyTheLessonsAndTheCertificateTheTeacherSwitchedOn() {
        FirebaseAuth.signInLocally("Aluno Exemplo", "aluno@example.com");
        SalAulasActivity lessons = lessons("Aluno");
        RecyclerView list = lessons.findViewById(R.id.recycler_view);
        // One more row than the teacher's list: the certificate, at position 14.
        assertEquals(15, list.getAdapter().getItemCount());
        clickRow(list, 1);
        clickRow(list, 14);
        // Lesson 2 and the certificate are still locked for the student, so neither click starts
        // anything.
        assertNull(started(lessons));

        clickRow(list, 0);
        Intent questions = started(lessons);
        assertEquals("aula01", questions.getStringExtra(SalPerguntasActivity.EXTRA_SAL_ITEM));
        // The student's lesson carries 3 questions, matching the three question tabs seen in the
        // last test.
        assertEquals(3, questions.getIntExtra(SalPerguntasActivity.EXTRA_SAL_PER, 0));
        assertEquals("Aluno", questions.getStringExtra(SalPerguntasActivity.EXTRA_SAL_TIPO));

        setDb("gep/tarefas/" + STUDENT_UID + "/aula14/certificado", true); // the teacher's switch; the open list follows
        // With the certificate switched on, the same row that started nothing before now opens
        // CertificadoSal.
        clickRow((RecyclerView) lessons.findViewById(R.id.recycler_view), 14);
        Intent certificate = started(lessons);
        assertEquals(CertificadoSal.class.getName(), certificate.getComponent().getClassName());
        assertTrue(certificate.getBooleanExtra("tipo", false));

        lessons.getSharedPreferences("Options", 0).edit().putBoolean("sal_aluno", true).commit();
        // Erase is offered only once "sal_aluno" is true.
        assertTrue(eraseOffered(lessons));
        lessons.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        press(BUTTON_POSITIVE);
        // The default of true means this passes only if the key was written as false, not removed.
        assertFalse(lessons.getSharedPreferences("Options", 0).getBoolean("sal_aluno", true));
        assertEquals(YourAppMainActivityDrawer.class.getName(), started(lessons).getComponent().getClassName());
    }

    @Test
    public void aStudentsAnswerIsSavedAndShownAgainAndACommentOpensInADialog() {
        String uid = FirebaseAuth.signInLocally("Aluno Exemplo", "aluno@example.com").getUid();
        SalAulasActivity lessons = lessons("Aluno");
        SalPerguntasActivity lesson = lesson(lessons, 0);
        // The student sees Instrução, three questions and Conclusão: five tabs against the
        // teacher's eight.
        assertEquals("[Instrução, Pergunta 1, Pergunta 2, Pergunta 3, Conclusão]", tabs(lesson).toString());
        RecyclerView question = page(lesson, 1);
        assertEquals("[Pergunta | Segundo Gênesis 1:1, quem criou os céus e a terra?, Gênesis 1:1]", rowTexts(question).toString());

        TextView answer = row(question, 0).findViewById(R.id.editText);
        answer.setText("Deus criou os céus e a terra.");
        // The answer is saved on IME_ACTION_DONE, not on each edit, so the action is sent after
        // setText.
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        // The answer is stored per student and lesson; "item-01" is question 1.
        assertEquals("Deus criou os céus e a terra.", db("gep/tarefas/" + uid + "/aula01/respostas/item-01/script"));
        assertEquals(lesson.getString(R.string.sal_resposta_salva), snackbar(lesson));
        assertEquals("Deus criou os céus e a terra.",
                ((TextView) row(page(lesson(lessons, 0), 1), 0).findViewById(R.id.editText)).getText().toString());

        RecyclerView withComment = page(lesson, 3);
        assertEquals("[Pergunta | O que o Salmo 23 diz que o Senhor faz por nós?, Comentário, Salmos 23:1-3]", rowTexts(withComment).toString());
        clickButton(withComment, "Comentário");
        settle();
        // The comment opens as a dialog message instead of starting an activity.
        assertEquals("Pense em como um pastor cuida das ovelhas.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }
}
