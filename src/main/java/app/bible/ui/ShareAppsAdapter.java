package app.bible.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_ko.R;

/**
 * List rows for the share dialogs: labels[i] is shown beside the drawable iconRes[i], so the two
 * arrays must be parallel. Dialog positions are the array positions.
 */
public class ShareAppsAdapter extends ArrayAdapter<String> {
    private final String[] labels;
    private final Integer[] iconRes;

    public ShareAppsAdapter(Context context, String[] labels, Integer[] iconRes) {
        super(context, R.layout.cls_share_app_row, labels);
        this.labels = labels;
        this.iconRes = iconRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.cls_share_app_row, parent, false);
        }
        ((TextView) rowView.findViewById(R.id.text1)).setText(labels[position]);
        ((ImageView) rowView.findViewById(R.id.logo)).setImageResource(iconRes[position]);
        return rowView;
    }
}
