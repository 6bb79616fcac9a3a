/*
 * Puts the same pixel gap on every side of every item, so two neighbours sit twice the gap apart
 * and outer edges get it once.
 */
package app.cards;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int space) {
        this.spacing = space;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites the superclass offsets; for example, spacing 8 gives 8 px on all four sides.
        outRect.set(spacing, spacing, spacing, spacing);
    }

    /**
     * getDimensionPixelSize converts the resource to whole pixels for the screen density.
     */
    public SpacingItemDecoration(Context context, @DimenRes int spacingResId) {
        this(context.getResources().getDimensionPixelSize(spacingResId));
    }
}
