/*
 * Robolectric tests of the SAL questionnaire, a preference screen whose later questions appear
 * only after the answers before them. openForm signs in and opens it before each test. The helpers
 * answer through the same list, text and date dialogs a user would see, and send submits.
 * Depending on the answers, the tests expect the data under gep/users/<uid> and SalMainActivity as
 * teacher, the lead page in its "evan" or "naoevan" form, or a refusal that saves nothing.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;

public class SalFormActivityTest extends SalTestBase {

    private String uid;
    private SalFormActivity form;
    private SalFormActivity.SalFormFragment fragment;

    @Before
    public void openForm() {
        uid = FirebaseAuth.signInLocally("Maria Teste", "maria@example.com").getUid();
        form = open(SalFormActivity.class, intent(SalFormActivity.class));
        // The fragment sits in the R.id.settings container, and every helper below reaches the
        // questions through it.
        fragment = (SalFormActivity.SalFormFragment) form.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Taps the question, which must be shown, to open its dialog. */
    private void tap(String key) {
        Preference preference = fragment.findPreference(key);
        // A question hidden by earlier answers fails here instead of being tapped anyway.
        assertTrue(key + " shown", preference.isVisible());
        preference.performClick();
        settle();
    }

    /** Picks the answer with this value in the list dialog of the question. */
    private void choose(String key, String value) {
        // The index is looked up from the value before the dialog opens, because a list position
        // and its stored value can differ.
        int index = ((ListPreference) fragment.findPreference(key)).findIndexOfValue(value);
        tap(key);
        ListView list = dialog().getListView();
        // performItemClick needs a row view; taking it from the adapter works even when that row
        // is not laid out.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        settle();
    }

    private void type(String key, String text) {
        tap(key);
        ((EditText) dialog().findViewById(android.R.id.edit)).setText(text);
        press(BUTTON_POSITIVE);
    }

    /** The birth date through app.lesson.DatePreferenceDialog. */
    private void pickBirthDate(int year, int month, int day) {
        tap("sal_formulario_P10");
        // The picker is found by searching the dialog's view tree. updateDate takes zero-based
        // months, so 2 is March.
        picker(dialog().getWindow().getDecorView()).updateDate(year, month, day);
        press(BUTTON_POSITIVE);
    }

    private static DatePicker picker(View view) {
        if (view instanceof DatePicker) return (DatePicker) view;
        // Depth-first: the loop runs only while the view is a ViewGroup, returns the first
        // DatePicker found, and falls through to null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void send() {
        fragment.findPreference("sal_enviar_button").performClick();
        settle();
    }

    /** Consent, then an evangelical of this many years, church member, church from the list. */
    private void answerAsEvangelical(String years) {
        fragment.findPreference("sal_termos_switch").performClick();
        choose("sal_formulario_1", "0");
        choose("sal_formulario_2", years);
        choose("sal_formulario_4", "0");
        choose("sal_formulario_E5", "1");
    }

    private void completeAsEvangelical(String years) {
        answerAsEvangelical(years);
        choose("sal_formulario_E51", "Batista");
        choose("sal_formulario_E6", "0");
        type("sal_formulario_P9", "11 5555-0000");
        pickBirthDate(1990, 2, 5);
        send();
    }

    @Test
    public void qualifiedAnswersAreSavedUnderTheUserAndOpenTheTeacherHub() {
        completeAsEvangelical("2");

        // The month is stored one-based, so picking (1990, 2, 5) saves "5-3-1990" as
        // day-month-year.
        assertEquals("5-3-1990", PreferenceManager.getDefaultSharedPreferences(form).getString("sal_formulario_P10", ""));
        String user = "gep/users/" + uid;
        assertEquals(true, db(user + "/professor"));
        // For a qualified answer, codigo holds the church picked from list E51.
        assertEquals("Batista", db(user + "/codigo"));
        assertEquals("Maria Teste maria@example.com 11 5555-0000 2", db(user + "/questionario/nome") + " "
                + db(user + "/questionario/email") + " " + db(user + "/questionario/telefone") + " " + db(user + "/questionario/temporel"));
        Calendar birth = Calendar.getInstance();
        // clear() zeroes every field, including the time, so the expected instant is midnight
        // local time on that day; dividing by 1000 gives seconds, the unit of the stored value.
        birth.clear();
        birth.set(1990, 2, 5);
        assertEquals(String.valueOf(birth.getTimeInMillis() / 1000), String.valueOf(db(user + "/questionario/nascimento")));
        assertEquals(true, db("users/" + uid + "/professor"));
        assertTrue(form.getSharedPreferences("Options", 0).getBoolean("sal_professor", false));
        // Qualifying marks the user as teacher in both gep/users and users, sets "sal_professor",
        // and starts SalMainActivity as "Professor".
        assertEquals("Professor", next(SalMainActivity.class).getStringExtra("tipo"));
    }

    @Test
    public void aShortTimeInTheFaithLeadsToTheLeadPageWhoseToggleStillMakesATeacher() {
        // The only difference from the last test is "1" instead of "2" years, which turns the
        // result into not qualified.
        completeAsEvangelical("1");
        assertEquals(false, db("gep/users/" + uid + "/professor"));
        assertEquals("naoqualificado", db("gep/users/" + uid + "/codigo"));
        Intent lead = next(LeadNEvanActivity.class);
        assertEquals("evan", lead.getStringExtra("tipo"));

        LeadNEvanActivity page = open(LeadNEvanActivity.class, lead);
        ((ToggleButton) page.findViewById(R.id.tipoprofessor)).setChecked(true);
        // Checking the toggle and pressing register turns the same user into a teacher with codigo
        // "qualificado".
        page.findViewById(R.id.registerButton).performClick();
        assertEquals(true, db("gep/users/" + uid + "/professor"));
        assertEquals("qualificado", db("gep/users/" + uid + "/codigo"));
        assertEquals("Professor", next(SalMainActivity.class).getStringExtra("tipo"));
    }

    @Test
    public void aNonEvangelicalAnswerLeadsToTheContactPage() {
        fragment.findPreference("sal_termos_switch").performClick();
        choose("sal_formulario_1", "1");
        choose("sal_formulario_2", "3");
        // There is no send: these three answers alone store the record and open the lead page.
        choose("sal_formulario_3", "0");

        assertEquals("naoqualificado", db("gep/users/" + uid + "/codigo"));
        assertEquals(true, db("gep/users/" + uid + "/questionario/desevanl"));
        // Compared through String.valueOf, so the check does not depend on the stored value's Java
        // type.
        assertEquals("1", String.valueOf(db("gep/users/" + uid + "/questionario/religiao")));
        assertEquals("naoevan", next(LeadNEvanActivity.class).getStringExtra("tipo"));
    }

    @Test
    public void anIncompleteFormIsRefusedAndSavesNothing() {
        answerAsEvangelical("2");
        choose("sal_formulario_E6", "0");
        type("sal_formulario_P9", "11 5555-0000");
        send(); // no birth date
        assertEquals(form.getString(R.string.sal_incompletos), snackbar(form));
        // Nothing at all under the user's node: the refused send wrote no partial answers.
        assertNull(db("gep/users/" + uid));

        pickBirthDate(1990, 2, 5);
        // answerAsEvangelical stops at E5, so E51 was never chosen.
        send(); // the church to be picked from the list is still missing
        assertNull(db("gep/users/" + uid));
        assertFalse(form.isFinishing());
        // The form stays open and starts no activity.
        assertNull(started(form));
    }
}
