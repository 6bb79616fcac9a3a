package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SalListaAlunosAulasActivityTest {

    private static final String TASKS = "gep/tarefas/" + SalTests.STUDENT_UID;
    private SalListaAlunosAulasActivity lessons;
    private RecyclerView list;

    /** The student's lessons as the teacher's student list opens them. */
    @Before
    public void open() {
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalListaAlunosAulasActivity.class)
                .putExtra("userkey", SalTests.STUDENT_UID).putExtra("nomealuno", "Aluno Exemplo");
        lessons = Robolectric.buildActivity(SalListaAlunosAulasActivity.class, intent).setup().get();
        SalTests.settle();
        list = lessons.findViewById(R.id.recycler_view);
    }

    @After
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    private CompoundButton lessonSwitch(int position) {
        return SalTests.row(list, position).findViewById(R.id.simpleSwitch);
    }

    @Test
    public void theSwitchesShowAndSetWhatTheStudentMayOpen() {
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("A Bíblia", ((TextView) SalTests.row(list, 0).findViewById(R.id.tvnivel)).getText().toString());
        assertEquals("Certificado", ((TextView) SalTests.row(list, 14).findViewById(R.id.tvnivel)).getText().toString());
        assertTrue(lessonSwitch(0).isChecked());
        assertFalse(lessonSwitch(1).isChecked());
        assertFalse(lessonSwitch(14).isChecked());

        lessonSwitch(1).performClick();
        lessonSwitch(14).performClick();
        lessonSwitch(0).performClick();
        assertEquals(true, SalTests.db(TASKS + "/aula02/ativo"));
        assertEquals(true, SalTests.db(TASKS + "/aula14/certificado"));
        assertEquals(false, SalTests.db(TASKS + "/aula01/ativo"));
        assertNull(SalTests.db(TASKS + "/aula15"));
    }

    @Test
    public void aLessonRowShowsTheStudentsAnswers() {
        FirebaseDatabase.getInstance().getReference(TASKS + "/aula01/respostas/item-02/script").setValue("Porque ele amou o mundo.");
        SalTests.clickRow(list, 0);
        Intent intent = shadowOf(lessons).getNextStartedActivity();
        assertEquals(SalRepostasAlunosActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SalTests.STUDENT_UID, intent.getStringExtra("userkey"));
        assertEquals("aula01", intent.getStringExtra("aulakey"));

        SalRepostasAlunosActivity answers = Robolectric.buildActivity(SalRepostasAlunosActivity.class, intent).setup().get();
        SalTests.settle();
        assertEquals("Aula 1", answers.getTitle().toString());
        RecyclerView rows = answers.findViewById(R.id.recycler_view);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Segundo Gênesis 1:1, quem criou os céus e a terra?",
                ((TextView) SalTests.row(rows, 0).findViewById(R.id.tvpalavraschave)).getText().toString());
        assertEquals("", ((TextView) SalTests.row(rows, 0).findViewById(R.id.et_terceiro_posicao)).getText().toString());
        assertEquals("Porque ele amou o mundo.", ((TextView) SalTests.row(rows, 1).findViewById(R.id.et_terceiro_posicao)).getText().toString());
    }

    @Test
    public void theCertificateRowOpensTheStudentsCertificate() {
        SalTests.clickRow(list, 14);
        Intent certificate = shadowOf(lessons).getNextStartedActivity();
        assertEquals(CertificadoSal.class.getName(), certificate.getComponent().getClassName());
        assertFalse(certificate.getBooleanExtra("tipo", true));
        assertEquals("Aluno Exemplo", certificate.getStringExtra("nomeAluno"));
        assertEquals(SalTests.STUDENT_UID, certificate.getStringExtra("userkey"));
    }

    @Test
    public void removingTheStudentCancelsItAndDropsTheReferral() {
        lessons.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Aluno Exemplo", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString()
                .replaceAll(".*(Aluno Exemplo).*", "$1"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SalTests.settle();
        assertEquals(true, SalTests.db("gep/users/" + SalTests.TEACHER_UID + "/listaalunos/" + SalTests.STUDENT_UID + "/cancelado"));
        assertNull(SalTests.db("gep/users/" + SalTests.STUDENT_UID + "/referred_by"));
        assertTrue(lessons.isFinishing());
    }
}
