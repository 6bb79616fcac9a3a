package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalListaAlunosActivityTest {

    @After
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    private static SalListaAlunosActivity open() {
        SalListaAlunosActivity students = Robolectric.buildActivity(SalListaAlunosActivity.class).setup().get();
        SalTests.settle();
        return students;
    }

    @Test
    public void theTeachersStudentsAreListedAndOpenTheirLessons() {
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        SalListaAlunosActivity students = open();
        RecyclerView list = students.findViewById(R.id.recycler_view);
        assertEquals("[Aluno Exemplo]", SalTests.rowTexts(list).toString());
        assertEquals(View.GONE, students.findViewById(R.id.emptyCard).getVisibility());
        assertEquals(View.GONE, students.findViewById(R.id.progressBar).getVisibility());

        SalTests.clickRow(list, 0);
        Intent lessons = shadowOf(students).getNextStartedActivity();
        assertEquals(SalListaAlunosAulasActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals(SalTests.STUDENT_UID, lessons.getStringExtra("userkey"));
        assertEquals("Aluno Exemplo", lessons.getStringExtra("nomealuno"));

        // a student the teacher removed is no longer listed
        FirebaseDatabase.getInstance().getReference("gep/users/" + SalTests.TEACHER_UID + "/listaalunos/" + SalTests.STUDENT_UID + "/cancelado").setValue(true);
        SalTests.settle();
        assertEquals(0, ((RecyclerView) students.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, students.findViewById(R.id.emptyCard).getVisibility());
    }

    @Test
    public void aTeacherWithoutStudentsSeesTheEmptyCardAndInvitesThroughTheChooser() {
        String uid = FirebaseAuth.signInLocally("Paulo", "paulo@example.com").getUid();
        SalListaAlunosActivity students = open();
        assertEquals(View.VISIBLE, students.findViewById(R.id.emptyCard).getVisibility());

        students.findViewById(R.id.inviteFab).performClick();
        SalTests.settle();
        Intent chooser = shadowOf(students).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Paulo convidou você para estudar a Bíblia", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        Uri deepLink = Uri.parse(Uri.parse(text.substring(text.indexOf("https://"))).getQueryParameter("link"));
        assertEquals(uid, deepLink.getQueryParameter("invitedby"));
        assertTrue(share.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("invitedby%3D" + uid));
    }
}
