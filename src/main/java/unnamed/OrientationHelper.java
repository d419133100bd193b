package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.i;

/**
 * <p>Helper class that can be used to switch between horizontal and vertical orientations
 * in a layout manager.</p>
 */
public final class OrientationHelper
{
	
	/**
	 * Marks offset as not yet recorded; getRemainingSpace returns 0 while offset holds this value.
	 */
	private static final int INVALID_SIZE = Integer.MIN_VALUE;
	
	public final i layoutManager;
	
	public int offset;
	public final Rect tmpRect;
	/**
	 * 0 uses left/right padding. Every other value falls to the top/bottom branches.
	 */
	public final byte orientation;
	
	public OrientationHelper(i layoutManager, byte orientation)
	{
		this.orientation = orientation;
		offset = INVALID_SIZE;
		tmpRect = new Rect();
		this.layoutManager = layoutManager;
	}
	
	public static OrientationHelper create(i layoutManager, int orientation)
	{
		switch (orientation)
		{
			case 0:
				return new OrientationHelper(layoutManager, (byte)0);
			case 1:
				return new OrientationHelper(layoutManager, (byte)1);
			default:
				LogCompat.reportInvalidArgument("invalid orientation");
				// null is reached only if reportInvalidArgument returns normally, so callers must
				// allow for it.
				return null;
		}
	}
	
	/**
	 * Returns the layout end after applying padding.
	 */
	public final int getEndAfterPadding()
	{
		switch (orientation)
		{
			case 0:
				return layoutManager.n - layoutManager.getPaddingRight();
			default:
				return layoutManager.o - layoutManager.getPaddingBottom();
		}
	}
	
	/**
	 * Returns the padding at the end of the layout.
	 */
	public final int getEndPadding()
	{
		switch (orientation)
		{
			case 0:
				return layoutManager.getPaddingRight();
			default:
				return layoutManager.getPaddingBottom();
		}
	}
	
	/**
	 * Returns the layout manager's horizontal or vertical bound value, depending on the orientation.
	 */
	public final int getStartBound()
	{
		switch (orientation)
		{
			case 0:
				return layoutManager.l;
			default:
				return layoutManager.m;
		}
	}
	
	/**
	 * Returns the layout start after applying padding.
	 */
	public final int getStartPadding()
	{
		switch (orientation)
		{
			case 0:
				return layoutManager.getPaddingLeft();
			default:
				return layoutManager.getPaddingTop();
		}
	}
	
	/** Returns the full width or height of the layout. */
	public final int getTotalSpace()
	{
		switch (orientation)
		{
			case 0:
				return layoutManager.n;
			default:
				return layoutManager.o;
		}
	}
	
	/**
	 * Offsets all children's positions by the given amount.
	 */
	public final void offsetChildren(int amount)
	{
		switch (orientation)
		{
			case 0:
				layoutManager.Z(amount);
				return;
			default:
				layoutManager.a0(amount);
				
		}
	}
	
	/**
	 * Returns the width or height of the layout minus the padding on both sides.
	 */
	
	public final int getTotalSpaceWithoutPadding()
	{
		switch (orientation)
		{
			case 0:
				return layoutManager.n
				- layoutManager.getPaddingLeft()
				- layoutManager.getPaddingRight();
			default:
				return layoutManager.o
				- layoutManager.getPaddingTop()
				- layoutManager.getPaddingBottom();
		}
	}
	
	/**
	 * Returns how much the total space changed since offset was recorded, or 0 if it never was.
	 */
	public final int getRemainingSpace()
	{
		if (INVALID_SIZE == offset)
		{
			return 0;
		}
		// Example: total 1000 minus 40 and 40 padding gives 920; with offset 900 the result is 20.
		return getTotalSpaceWithoutPadding() - offset;
	}
	
	/**
	 * Returns the right or bottom edge of the view's bounds as computed by the layout manager.
	 */
	public final int getDecoratedEnd(View view)
	{
		switch (orientation)
		{
			case 0:
				// tmpRect is shared by all calls, so its edge must be read before the next call
				// overwrites it. Concurrent use would mix results.
				layoutManager.V(view, tmpRect);
				return tmpRect.right;
			default:
				layoutManager.V(view, tmpRect);
				return tmpRect.bottom;
		}
	}
	
	
	/**
	 * Returns the left or top edge of the view's bounds as computed by the layout manager.
	 */
	public final int getDecoratedStart(View view)
	{
		switch (orientation)
		{
			case 0:
				layoutManager.V(view, tmpRect);
				return tmpRect.left;
			default:
				layoutManager.V(view, tmpRect);
				return tmpRect.top;
		}
	}
	
	
	public final int getDecoratedEndWithMargin(View view)
	{
		switch (orientation)
		{
			case 0:
				// The end margin is added here and the start margin is subtracted below, so both
				// edges move outward.
				return i.O(view)
				+ ((MarginParams) view.getLayoutParams()).rightMargin;
			default:
				return i.J(view)
				+ ((MarginParams) view.getLayoutParams()).bottomMargin;
		}
	}
	
	public final int getDecoratedStartAfterMargin(View view)
	{
		switch (orientation)
		{
			case 0:
				return i.L(view)
				- ((MarginParams) view.getLayoutParams()).leftMargin;
			default:
				return i.P(view)
				- ((MarginParams) view.getLayoutParams()).topMargin;
		}
	}
	
	public final int getStartWithMargin(View view)
	{
		switch (orientation)
		{
			case 0:
				MarginParams layoutParams = (MarginParams) view.getLayoutParams();
				// Example: left margin 4 plus i.N 100 plus right margin 6 gives 110.
				return layoutParams.leftMargin
				      + i.N(view)
				      + layoutParams.rightMargin;
			default:
				layoutParams = (MarginParams) view.getLayoutParams();
				return layoutParams.topMargin
				      + i.M(view)
				      + layoutParams.bottomMargin;
		}
	}
	
	/**
	 * For orientation 0 this uses i.M with the top and bottom margins, which is the pair
	 * getStartWithMargin uses for the other orientation.
	 */
	public final int getDecoratedMeasurement(View view) {
		switch (orientation)
		{
			case 0:
				MarginParams layoutParams = (MarginParams) view.getLayoutParams();
				return i.M(view)
				+ layoutParams.topMargin
				+ layoutParams.bottomMargin;
			default:
				layoutParams = (MarginParams) view.getLayoutParams();
				return i.N(view)
				+ layoutParams.leftMargin
				+ layoutParams.rightMargin;
		}
	}
	
}
