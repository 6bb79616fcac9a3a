/*
 * Row holder that looks up the TextView with id text once per inflated row, for BookListAdapter2
 * to fill.
 */
package app.bible.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

public class TextHolder extends RecyclerView.ViewHolder {
    public TextView text;

    public TextHolder(View v) {
        super(v);
        this.text = (TextView) v.findViewById(R.id.text);
    }
}
