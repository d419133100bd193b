/*
 * Adds space below every item except the last and paints a divider drawable under the children,
 * using either the theme's listDivider or a given drawable resource.
 */
package it.talnovio.heroesadventurecard.Helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single-attribute array, so index 0 of the styled attributes is listDivider.
     */
    private static final int[] ATTRS = new int[] {android.R.attr.listDivider};

    private Drawable divider;

    /**
     * The drawable's intrinsic height, used as the bottom gap for each item.
     */
    private int height;

    /**
     * Default divider will be used
     */
    public MyDividerItemDecoration(Context context) {
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        height = divider.getIntrinsicHeight();
        // The TypedArray is recycled once the drawable and its height have been read.
        styledAttributes.recycle();
    }

    /**
     * Custom divider will be used
     */
    public MyDividerItemDecoration(Context context, int resId) {

        divider = context.getDrawable(resId);
        height = divider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // The check uses adapter positions; with 5 items, positions 0 to 3 get the gap and
        // position 4 gets none.
        if (position != parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the width inside the horizontal padding.
        int left  = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each strip starts at the child's bottom plus its bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top    = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
