/*
 * Saved-state record that appends one Parcelable after the base class's data. The reading
 * constructor must consume values in the same order writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableHolder extends SavedStateBase {
    public static final Parcelable.Creator<ParcelableHolder> CREATOR = new ParcelCreator((byte) 6);
    public Parcelable parcelable;

    public ParcelableHolder(Parcel in, ClassLoader classLoader) {
        super(in, classLoader);
        // When no class loader is supplied, the loader of androidx.recyclerview.widget.i is used
        // to unmarshal the nested Parcelable.
        this.parcelable = in.readParcelable(classLoader == null ? androidx.recyclerview.widget.i.class.getClassLoader() : classLoader);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(this.parcelable, 0);
    }

    public ParcelableHolder(Parcelable parcelable) {
        super(parcelable);
    }
}
