package unnamed;

import android.content.Context;
import android.widget.TextView;

/**
 * Keyword tests and level titles of the info dialogs.
 */
public final class TextTagHelper {
    private TextTagHelper() {
    }

    /**
     * Whether text holds the keyword {@code id} between the builder's opening tag and close, e.g.
     * "&lt;font color=yellow&gt;Poison&lt;/font&gt;".
     */
    public static boolean hasTaggedText(Context ctx, int id, StringBuilder open, String close, String text) {
        return text.contains(open.append(ctx.getString(id)).append(close).toString());
    }

    public static void setLevelText(StringBuilder sb, Object level, String close, TextView tv) {
        tv.setText(sb.append(level).append(close).toString());
    }
}
