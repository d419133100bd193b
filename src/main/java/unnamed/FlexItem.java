/*
 * Layout attributes that a flex container reads from each child: size bounds, grow and shrink
 * factors, basis percentage, alignment, order and wrapping, with settable minimum sizes. Being
 * Parcelable, an item can be written to a Parcel.
 */
package unnamed;

import android.os.Parcelable;

/**
 *  layout item attributes
 */
public interface FlexItem extends Parcelable
{
	
	int getFlexDirection();
	
	int getJustifyContent();
	
	int getAlignSelf();
	
	int getWidth();
	
	int getHeight();
	
	int getMinWidth();
	
	int getMinHeight();
	
	int getMaxWidth();
	
	int getOrder();
	
	int getMaxHeight();
	
	boolean isWrapBefore();
	
	float getFlexGrow();
	
	float getFlexShrink();
	
	void setMinWidth(int minWidth);
	
	void setMinHeight(int minHeight);
	
	int getOrderIndex();
	
	float getFlexBasisPercent();
	
	int getLineIndex();
	
}
