package unnamed;

import android.content.res.Resources;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * String building shared by the level, class and ladder screens: each member appends its values to
 * the given builder in order.
 */
public final class LevelTextSetter {
    private LevelTextSetter() {
    }

    /** Appends the string resource {@code id} and returns the whole text. */
    public static String appendString(Resources res, int id, StringBuilder sb) {
        return sb.append(res.getString(id)).toString();
    }

    public static String appendToString(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    /** Same as {@link #appendToString}: used to add an id and its "|" to a saved list. */
    public static String appendAndBuild(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static void appendAndSetText(StringBuilder sb, Object value, TextView tv) {
        tv.setText(sb.append(value).toString());
    }

    public static void setText(StringBuilder sb, Object value, TextView tv) {
        tv.setText(sb.append(value).toString());
    }

    /** Loads the resource named "type/name" (or name with defType) of the app through Picasso. */
    public static RequestCreator loadByName(Fragment fragment, Resources res, String name, String defType, Picasso picasso) {
        return picasso.load(res.getIdentifier(name, defType, fragment.requireContext().getPackageName()));
    }

    public static RequestCreator loadDrawable(Fragment fragment, Resources res, String name, String defType, Picasso picasso) {
        return loadByName(fragment, res, name, defType, picasso);
    }

    public static StringBuilder startLine(String first, Object value, String next) {
        return new StringBuilder(first).append(value).append(next);
    }

    public static String finishLine(StringBuilder sb, Object value, String end) {
        return sb.append(value).append(end).toString();
    }
}
