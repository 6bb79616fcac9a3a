/*
 * Fills each row of a list with the application label and icon of the ResolveInfo at that
 * position, looked up through the activity's PackageManager. Items are kept as plain Objects and
 * cast on every call, so each element must be a ResolveInfo.
 */
package app.bible.ui;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_ko.R;

public class AppChooserAdapter extends ArrayAdapter {
	Activity activity;
	Object[] items;
	int layoutId;

	public AppChooserAdapter(Activity activity, int layoutId,
			Object[] array) {
		super(activity, layoutId, array);
		this.activity = activity;
		this.items = array;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and the row is inflated without a parent, so every call builds a
		// new view; the layout must contain text1 and logo.
		View rowView = (View)activity.getLayoutInflater().inflate(layoutId, null);
		// show the label and icon of the resolved app
		((TextView)rowView.findViewById(R.id.text1)).setText(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());
		((ImageView)rowView.findViewById(R.id.logo)).setImageDrawable(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));

		return rowView;
	}
}
