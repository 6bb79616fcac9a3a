package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SalAulasActivityTest {

    @After
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    private static SalAulasActivity open(String tipo) {
        SalAulasActivity lessons = Robolectric.buildActivity(SalAulasActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SalAulasActivity.class).putExtra("tipo", tipo)).setup().get();
        SalTests.settle();
        return lessons;
    }

    private static boolean eraseOffered(SalAulasActivity lessons) {
        RoboMenu menu = new RoboMenu(lessons);
        lessons.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.erasehistory).isVisible();
    }

    @Test
    public void theTeacherHasTheFourteenLessonsOpen() {
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        SalAulasActivity lessons = open("Professor");
        RecyclerView list = lessons.findViewById(R.id.recycler_view);
        assertEquals(14, list.getAdapter().getItemCount());
        assertTrue(SalTests.rowTexts(list).get(13).contains("A volta de Jesus"));

        SalTests.clickRow(list, 13);
        Intent questions = shadowOf(lessons).getNextStartedActivity();
        assertEquals(SalPerguntasActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals("14. A volta de Jesus", questions.getStringExtra(SalPerguntasActivity.EXTRA_SAL_TITLE));
        assertEquals("aula14", questions.getStringExtra(SalPerguntasActivity.EXTRA_SAL_ITEM));
        assertEquals(5, questions.getIntExtra(SalPerguntasActivity.EXTRA_SAL_PER, 0));
        assertEquals("Professor", questions.getStringExtra(SalPerguntasActivity.EXTRA_SAL_TIPO));
        assertFalse(eraseOffered(lessons));
    }

    @Test
    public void aStudentOpensOnlyTheLessonsAndTheCertificateTheTeacherSwitchedOn() {
        FirebaseAuth.signInLocally("Aluno Exemplo", "aluno@example.com");
        SalAulasActivity lessons = open("Aluno");
        RecyclerView list = lessons.findViewById(R.id.recycler_view);
        assertEquals(15, list.getAdapter().getItemCount());

        SalTests.clickRow(list, 1);
        SalTests.clickRow(list, 14);
        assertNull(shadowOf(lessons).getNextStartedActivity());

        SalTests.clickRow(list, 0);
        Intent questions = shadowOf(lessons).getNextStartedActivity();
        assertEquals("aula01", questions.getStringExtra(SalPerguntasActivity.EXTRA_SAL_ITEM));
        assertEquals(3, questions.getIntExtra(SalPerguntasActivity.EXTRA_SAL_PER, 0));
        assertEquals("Aluno", questions.getStringExtra(SalPerguntasActivity.EXTRA_SAL_TIPO));

        // the teacher switches the certificate on; the open list follows
        FirebaseDatabase.getInstance().getReference("gep/tarefas/" + SalTests.STUDENT_UID + "/aula14/certificado").setValue(true);
        SalTests.settle();
        SalTests.clickRow((RecyclerView) lessons.findViewById(R.id.recycler_view), 14);
        Intent certificate = shadowOf(lessons).getNextStartedActivity();
        assertEquals(CertificadoSal.class.getName(), certificate.getComponent().getClassName());
        assertTrue(certificate.getBooleanExtra("tipo", false));
    }

    @Test
    public void aStudentLeavingTheLessonsIsNoLongerAStudent() {
        FirebaseAuth.signInLocally("Aluno Exemplo", "aluno@example.com");
        SalAulasActivity lessons = open("Aluno");
        lessons.getSharedPreferences("Options", 0).edit().putBoolean("sal_aluno", true).commit();
        assertTrue(eraseOffered(lessons));
        lessons.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SalTests.settle();
        assertFalse(lessons.getSharedPreferences("Options", 0).getBoolean("sal_aluno", true));
        assertEquals(YourAppMainActivityDrawer.class.getName(), shadowOf(lessons).getNextStartedActivity().getComponent().getClassName());
    }
}
