/*
 * Each page is built through newInstance with its day in the arguments. onCreateView shows the
 * progress bar and starts one read of that day's node. The listener fills the title and the HTML
 * text, then hides the bar. If the read is cancelled, only the bar is hidden and both fields stay
 * empty.
 */
package plans;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnevio.bibleoffline_ko.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

/**
 * One day of the Talmidim devotional (a page of TalmidimActivityAnimation's tabs). The day's title
 * and text (HTML) are read from talmidim/dias/&lt;day as three digits&gt; in the same database that
 * holds talmidim/total; day 1 is "001".
 */
public class PlanFragments extends Fragment {

    private static final String ARG_VERSION = "version";
    private static final String ARG_DAY = "day";

    /**
     * Arguments are kept when the system recreates the fragment, unlike constructor parameters.
     */
    public static Fragment newInstance(String version, int day) {
        PlanFragments fragment = new PlanFragments();
        Bundle args = new Bundle();
        args.putString(ARG_VERSION, version);
        args.putInt(ARG_DAY, day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dev_talmidim_day, container, false);
        final TextView title = rootView.findViewById(R.id.dev_day_title);
        final TextView text = rootView.findViewById(R.id.dev_day_text);
        final ProgressBar progressBar = rootView.findViewById(R.id.dev_day_progress);
        // Without arguments the page shows day 1.
        int day = getArguments() != null ? getArguments().getInt(ARG_DAY) : 1;

        progressBar.setVisibility(View.VISIBLE);
        // The day is padded to three digits with Locale.ENGLISH so the digits stay ASCII: day 7
        // becomes "007" and day 123 stays "123".
        FirebaseDatabase.getInstance("https://database.example/").getReference()
                .child("talmidim").child("dias").child(String.format(Locale.ENGLISH, "%03d", day))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String titulo = dataSnapshot.child("titulo").getValue(String.class);
                        String texto = dataSnapshot.child("texto").getValue(String.class);
                        // A missing field shows as empty text instead of "null".
                        title.setText(titulo != null ? titulo : "");
                        // Html.fromHtml turns the stored markup into styled text.
                        text.setText(texto != null ? Html.fromHtml(texto) : "");
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On failure the title and text keep their empty inflated state.
                        progressBar.setVisibility(View.GONE);
                    }
                });
        return rootView;
    }
}
