package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SalPerguntasActivityTest {

    @After
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    /** The lesson as SalAulasActivity opens it. */
    private static SalPerguntasActivity open(String tipo, int questions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalPerguntasActivity.class)
                .putExtra(SalPerguntasActivity.EXTRA_SAL_TITLE, "1. A Bíblia")
                .putExtra(SalPerguntasActivity.EXTRA_SAL_ITEM, "aula01")
                .putExtra(SalPerguntasActivity.EXTRA_SAL_PER, questions)
                .putExtra(SalPerguntasActivity.EXTRA_SAL_TIPO, tipo);
        return Robolectric.buildActivity(SalPerguntasActivity.class, intent).setup().get();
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
        SalTests.settle();
        ViewPager pager = lesson.findViewById(R.id.viewPager);
        Fragment page = lesson.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** Clicks the button of the first row whose button shows this text. */
    private static void clickButton(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView button = SalTests.row(list, i).findViewById(R.id.questionsButton);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void theTeachersLessonShowsEachPartAndAQuestionWithArgumentsVersesAndAnswer() {
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        SalPerguntasActivity lesson = open("Professor", 5);
        assertEquals("[Objetivo, Introdução, Pergunta 1, Pergunta 2, Pergunta 3, Pergunta 4, Pergunta 5, Conclusão]", tabs(lesson).toString());
        assertEquals("1. A Bíblia", lesson.getSupportActionBar().getTitle().toString());

        assertTrue(SalTests.rowTexts(page(lesson, 0)).get(0).startsWith("Objetivo | Mostrar que a Bíblia é a Palavra de Deus"));
        List<String> intro = SalTests.rowTexts(page(lesson, 1));
        assertEquals("Pergunta | O que você sabe sobre a Bíblia? Já leu algum trecho dela?", intro.get(0));
        assertTrue(intro.get(1).startsWith("1ª explicação: | A Bíblia reúne 66 livros"));

        List<String> question = SalTests.rowTexts(page(lesson, 2));
        assertEquals("Pergunta | Como a Bíblia começa?", question.get(0));
        assertEquals("Anotações", question.get(1));
        assertEquals("1ª explicação: | A Bíblia começa apresentando Deus como o Criador de todas as coisas.", question.get(2));
        assertEquals("Gênesis 1:1", question.get(3));
        assertEquals("Resposta | Com Deus criando os céus e a terra.", question.get(4));
        assertTrue(SalTests.rowTexts(page(lesson, 7)).get(0).startsWith("Conclusão | A Bíblia começa com Deus criando"));
    }

    @Test
    public void aVerseOfAQuestionOpensItsTextFromTheBibleDatabase() {
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        SalPerguntasActivity lesson = open("Professor", 5);
        clickButton(page(lesson, 6), "Salmos 23:1-3");
        Intent verses = shadowOf(lesson).getNextStartedActivity();
        assertEquals("19O", verses.getStringExtra("bibleoffline.sal.LIVRO"));
        assertEquals("23", verses.getStringExtra("bibleoffline.sal.CAP"));
        assertEquals("1-3", verses.getStringExtra("bibleoffline.sal.VER"));

        TextoBiblicoActivity text = Robolectric.buildActivity(TextoBiblicoActivity.class, verses).setup().get();
        assertEquals("Salmos 23:1-3", text.getTitle().toString());
        assertEquals("1. O Senhor é o meu pastor; nada me faltará.\n"
                        + "2. Deitar-me faz em verdes pastos, guia-me mansamente a águas tranqüilas.\n"
                        + "3. Refrigera a minha alma; guia-me pelas veredas da justiça, por amor do seu nome.",
                ((TextView) text.findViewById(R.id.textoBiblicoText)).getText().toString());
    }

    @Test
    public void theTeachersNotesOnAQuestionAreKeptAndShownAgain() {
        String uid = FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com").getUid();
        SalPerguntasActivity lesson = open("Professor", 5);
        clickButton(page(lesson, 2), "Anotações");
        Intent notes = shadowOf(lesson).getNextStartedActivity();
        assertEquals(SalComentariosProfActivity.class.getName(), notes.getComponent().getClassName());

        SalComentariosProfActivity first = Robolectric.buildActivity(SalComentariosProfActivity.class, notes).setup().get();
        assertEquals("Aula 1 - Pergunta 1", ((TextView) first.findViewById(R.id.salComentarioTitle)).getText().toString());
        ((TextView) first.findViewById(R.id.salComentarioText)).setText("Ler Gênesis 1 em voz alta.");
        first.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals("Ler Gênesis 1 em voz alta.", SalTests.db("gep/users/" + uid + "/comentarios/aula01/pergunta-01"));

        SalComentariosProfActivity again = Robolectric.buildActivity(SalComentariosProfActivity.class, notes).setup().get();
        SalTests.settle();
        assertEquals("Ler Gênesis 1 em voz alta.", ((TextView) again.findViewById(R.id.salComentarioText)).getText().toString());
    }

    @Test
    public void aStudentsAnswerIsSavedAndShownWhenTheLessonIsOpenedAgain() {
        String uid = FirebaseAuth.signInLocally("Aluno Exemplo", "aluno@example.com").getUid();
        SalPerguntasActivity lesson = open("Aluno", 3);
        assertEquals("[Instrução, Pergunta 1, Pergunta 2, Pergunta 3, Conclusão]", tabs(lesson).toString());
        RecyclerView question = page(lesson, 1);
        assertEquals("Pergunta | Segundo Gênesis 1:1, quem criou os céus e a terra?", SalTests.rowTexts(question).get(0));
        assertEquals("Gênesis 1:1", SalTests.rowTexts(question).get(1));

        TextInputEditText answer = SalTests.row(question, 0).findViewById(R.id.editText);
        answer.setText("Deus criou os céus e a terra.");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SalTests.settle();
        assertEquals("Deus criou os céus e a terra.", SalTests.db("gep/tarefas/" + uid + "/aula01/respostas/item-01/script"));
        assertEquals(lesson.getString(R.string.sal_resposta_salva), SalTests.snackbar(lesson));

        SalPerguntasActivity again = open("Aluno", 3);
        TextInputEditText shown = SalTests.row(page(again, 1), 0).findViewById(R.id.editText);
        assertEquals("Deus criou os céus e a terra.", shown.getText().toString());
    }

    @Test
    public void aStudentQuestionWithACommentShowsItInADialog() {
        FirebaseAuth.signInLocally("Aluno Exemplo", "aluno@example.com");
        SalPerguntasActivity lesson = open("Aluno", 3);
        RecyclerView question = page(lesson, 3);
        assertEquals("[Pergunta | O que o Salmo 23 diz que o Senhor faz por nós?, Comentário, Salmos 23:1-3]", SalTests.rowTexts(question).toString());
        clickButton(question, "Comentário");
        SalTests.settle();
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pense em como um pastor cuida das ovelhas.", ((TextView) comment.findViewById(android.R.id.message)).getText().toString());
    }
}
