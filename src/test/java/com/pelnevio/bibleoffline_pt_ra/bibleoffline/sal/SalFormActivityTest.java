package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SalFormActivityTest {

    private String uid;
    private SalFormActivity form;
    private SalFormActivity.SalFormFragment fragment;

    @Before
    public void openForm() {
        uid = FirebaseAuth.signInLocally("Maria Teste", "maria@example.com").getUid();
        form = Robolectric.buildActivity(SalFormActivity.class).setup().get();
        fragment = (SalFormActivity.SalFormFragment) form.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @After
    public void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    private AlertDialog open(String key) {
        Preference preference = fragment.findPreference(key);
        assertTrue(key + " shown", preference.isVisible());
        preference.performClick();
        SalTests.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the answer with this value in the list dialog of the question. */
    private void choose(String key, String value) {
        int index = ((ListPreference) fragment.findPreference(key)).findIndexOfValue(value);
        ListView list = open(key).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        SalTests.settle();
    }

    private void type(String key, String text) {
        AlertDialog dialog = open(key);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SalTests.settle();
    }

    private void pickBirthDate(int year, int month, int day) {
        AlertDialog dialog = open("sal_formulario_P10");
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SalTests.settle();
    }

    private void send() {
        fragment.findPreference("sal_enviar_button").performClick();
        SalTests.settle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Consent, then an evangelical of 3-5 years, church member, church from the list, willing to evangelise. */
    private void answerAsEvangelical(String years) {
        fragment.findPreference("sal_termos_switch").performClick();
        choose("sal_formulario_1", "0");
        choose("sal_formulario_2", years);
        choose("sal_formulario_4", "0");
        choose("sal_formulario_E5", "1");
    }

    @Test
    public void qualifiedAnswersAreSavedUnderTheUserAndOpenTheTeacherHub() {
        answerAsEvangelical("2");
        choose("sal_formulario_E51", "Batista");
        choose("sal_formulario_E6", "0");
        type("sal_formulario_P9", "11 5555-0000");
        pickBirthDate(1990, 2, 5);
        send();

        Context app = RuntimeEnvironment.getApplication();
        assertEquals("5-3-1990", PreferenceManager.getDefaultSharedPreferences(app).getString("sal_formulario_P10", ""));
        String user = "gep/users/" + uid;
        assertEquals(true, SalTests.db(user + "/professor"));
        assertEquals("Batista", SalTests.db(user + "/codigo"));
        assertEquals("Maria Teste", SalTests.db(user + "/questionario/nome"));
        assertEquals("maria@example.com", SalTests.db(user + "/questionario/email"));
        assertEquals("11 5555-0000", SalTests.db(user + "/questionario/telefone"));
        assertEquals("2", String.valueOf(SalTests.db(user + "/questionario/temporel")));
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(1990, 2, 5);
        assertEquals(String.valueOf(birth.getTimeInMillis() / 1000), String.valueOf(SalTests.db(user + "/questionario/nascimento")));
        assertEquals(true, SalTests.db("users/" + uid + "/professor"));
        assertTrue(app.getSharedPreferences("Options", 0).getBoolean("sal_professor", false));
        assertEquals("Professor", SalTests.next(SalMainActivity.class).getStringExtra("tipo"));
    }

    @Test
    public void aShortTimeInTheFaithLeadsToTheLeadPageWhoseToggleStillMakesATeacher() {
        answerAsEvangelical("1");
        choose("sal_formulario_E51", "Batista");
        choose("sal_formulario_E6", "0");
        type("sal_formulario_P9", "11 5555-0000");
        pickBirthDate(1990, 2, 5);
        send();

        assertEquals(false, SalTests.db("gep/users/" + uid + "/professor"));
        assertEquals("naoqualificado", SalTests.db("gep/users/" + uid + "/codigo"));
        Intent lead = SalTests.next(LeadNEvanActivity.class);
        assertEquals("evan", lead.getStringExtra("tipo"));

        LeadNEvanActivity page = Robolectric.buildActivity(LeadNEvanActivity.class, lead).setup().get();
        ((ToggleButton) page.findViewById(R.id.tipoprofessor)).setChecked(true);
        page.findViewById(R.id.registerButton).performClick();
        assertEquals(true, SalTests.db("gep/users/" + uid + "/professor"));
        assertEquals("qualificado", SalTests.db("gep/users/" + uid + "/codigo"));
        assertEquals("Professor", SalTests.next(SalMainActivity.class).getStringExtra("tipo"));
    }

    @Test
    public void aNonEvangelicalAnswerLeadsToTheContactPage() {
        fragment.findPreference("sal_termos_switch").performClick();
        choose("sal_formulario_1", "1");
        choose("sal_formulario_2", "3");
        choose("sal_formulario_3", "0");

        String user = "gep/users/" + uid;
        assertEquals("naoqualificado", SalTests.db(user + "/codigo"));
        assertEquals(true, SalTests.db(user + "/questionario/desevanl"));
        assertEquals("1", String.valueOf(SalTests.db(user + "/questionario/religiao")));
        assertEquals("naoevan", SalTests.next(LeadNEvanActivity.class).getStringExtra("tipo"));
    }

    @Test
    public void anIncompleteFormIsRefusedAndSavesNothing() {
        answerAsEvangelical("2");
        choose("sal_formulario_E6", "0");
        type("sal_formulario_P9", "11 5555-0000");
        send();
        assertEquals(form.getString(R.string.sal_incompletos), SalTests.snackbar(form));
        assertNull(SalTests.db("gep/users/" + uid));

        // with the date, but the church to be picked from the list is still missing
        pickBirthDate(1990, 2, 5);
        send();
        assertNull(SalTests.db("gep/users/" + uid));
        assertFalse(form.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
