package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The teacher's students (SalListaAlunosActivity), a student's lessons and answers, and the certificate. */
public class SalListaAlunosActivityTest extends SalTestBase {

    private static final String TASKS = "gep/tarefas/" + STUDENT_UID;

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private SalListaAlunosActivity students;

    /** The teacher's list, and the seed student's lessons opened from it. */
    private SalListaAlunosAulasActivity studentsLessons() {
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        students = open(SalListaAlunosActivity.class, intent(SalListaAlunosActivity.class));
        clickRow(list(students), 0);
        return open(SalListaAlunosAulasActivity.class, started(students));
    }

    private static CompoundButton lessonSwitch(RecyclerView lessons, int position) {
        return row(lessons, position).findViewById(R.id.simpleSwitch);
    }

    @Test
    public void theStudentsLessonSwitchesShowAndSetWhatTheStudentMayOpen() {
        RecyclerView lessons = list(studentsLessons());
        assertEquals("[Aluno Exemplo]", rowTexts(list(students)).toString());
        assertEquals(15, lessons.getAdapter().getItemCount());
        assertEquals("A Bíblia", rowTexts(lessons).get(0));
        assertEquals("Certificado", rowTexts(lessons).get(14));
        assertTrue(lessonSwitch(lessons, 0).isChecked());
        assertFalse(lessonSwitch(lessons, 1).isChecked());
        assertFalse(lessonSwitch(lessons, 14).isChecked());

        lessonSwitch(lessons, 1).performClick();
        lessonSwitch(lessons, 14).performClick();
        lessonSwitch(lessons, 0).performClick();
        assertEquals(true, db(TASKS + "/aula02/ativo"));
        assertEquals(true, db(TASKS + "/aula14/certificado"));
        assertEquals(false, db(TASKS + "/aula01/ativo"));
        assertNull(db(TASKS + "/aula15"));
    }

    @Test
    public void aLessonRowShowsTheStudentsAnswers() {
        setDb(TASKS + "/aula01/respostas/item-02/script", "Porque ele amou o mundo.");
        SalListaAlunosAulasActivity lessons = studentsLessons();
        clickRow(list(lessons), 0);
        SalRepostasAlunosActivity answers = open(SalRepostasAlunosActivity.class, started(lessons));
        assertEquals("Aula 1", answers.getTitle().toString());
        assertEquals("[Segundo Gênesis 1:1, quem criou os céus e a terra?, "
                + "De acordo com João 3:16, por que Deus deu o seu Filho? | Porque ele amou o mundo., "
                + "O que o Salmo 23 diz que o Senhor faz por nós?]", rowTexts(list(answers)).toString());
    }

    @Test
    public void removingTheStudentCancelsItDropsTheReferralAndEmptiesTheList() {
        SalListaAlunosAulasActivity lessons = studentsLessons();
        lessons.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Aluno Exemplo"));
        press(BUTTON_POSITIVE);
        assertEquals(true, db("gep/users/" + TEACHER_UID + "/listaalunos/" + STUDENT_UID + "/cancelado"));
        assertNull(db("gep/users/" + STUDENT_UID + "/referred_by"));
        assertTrue(lessons.isFinishing());
        assertEquals(0, list(students).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, students.findViewById(R.id.emptyCard).getVisibility());
    }

    @Test
    public void aTeacherWithoutStudentsSeesTheEmptyCardAndInvitesThroughTheChooser() {
        String uid = FirebaseAuth.signInLocally("Paulo", "paulo@example.com").getUid();
        SalListaAlunosActivity empty = open(SalListaAlunosActivity.class, intent(SalListaAlunosActivity.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyCard).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.progressBar).getVisibility());

        empty.findViewById(R.id.inviteFab).performClick();
        settle();
        Intent share = started(empty).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Paulo convidou você para estudar a Bíblia", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        Uri deepLink = Uri.parse(Uri.parse(text.substring(text.indexOf("https://"))).getQueryParameter("link"));
        assertEquals(uid, deepLink.getQueryParameter("invitedby"));
    }

    @Test
    public void theTeacherIssuesTheStudentsCertificateRecordsTheBaptismAndSharesIt() {
        SalListaAlunosAulasActivity lessons = studentsLessons();
        clickRow(list(lessons), 14);
        CertificadoSal certificate = open(CertificadoSal.class, started(lessons));
        assertEquals("Aluno Exemplo", ((EditText) dialog().findViewById(R.id.input)).getText().toString());
        assertEquals("Professor Exemplo", ((EditText) dialog().findViewById(R.id.input2)).getText().toString());
        ((EditText) dialog().findViewById(R.id.input)).setText("Aluno Exemplo da Silva");
        ((CompoundButton) dialog().findViewById(R.id.switchbatizmo)).setChecked(true);
        press(BUTTON_POSITIVE);

        assertEquals("Aluno Exemplo da Silva", text(certificate, R.id.nome));
        assertEquals("Professor Exemplo", text(certificate, R.id.professor));
        assertEquals("concluiu as 14 aulas do curso", text(certificate, R.id.textosub));
        assertEquals("Emitido em " + new SimpleDateFormat("d MMMM yyyy", certificate.getResources().getConfiguration().locale).format(new Date()),
                text(certificate, R.id.data));
        assertEquals(true, db("gep/users/" + TEACHER_UID + "/listaalunos/" + STUDENT_UID + "/batizado"));

        certificate.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent share = started(certificate).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("com.pelnevio.bibleoffline_ko.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue(new File(certificate.getExternalCacheDir(), "toshare.png").length() > 0);
    }

    @Test
    public void theStudentsOwnCertificateNamesTheTeacherWhoInvitedThem() {
        FirebaseAuth.signInLocally("Aluno Exemplo", "aluno@example.com");
        CertificadoSal certificate = open(CertificadoSal.class, intent(CertificadoSal.class).putExtra("tipo", true));
        assertEquals(View.GONE, dialog().findViewById(R.id.switchbatizmo).getVisibility());
        press(BUTTON_POSITIVE);
        assertEquals("Aluno Exemplo", text(certificate, R.id.nome));
        assertEquals("Professor Exemplo", text(certificate, R.id.professor));
        assertEquals(View.GONE, certificate.findViewById(R.id.loader).getVisibility());
    }
}
