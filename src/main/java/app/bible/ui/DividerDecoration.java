/*
 * Draws the divider drawable as a horizontal line below each visible child, spanning the list
 * width inside its left and right padding.
 */
package app.bible.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	public DividerDecoration(Context context) {
		divider = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.line_divider);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

			// Example: a child ending at 200 with bottom margin 8 and a 2-pixel divider gets
			// bounds from 208 to 210. The cast above requires RecyclerView layout params.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
