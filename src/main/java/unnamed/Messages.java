package unnamed;

import android.widget.TextView;

import java.util.List;

/**
 * A "life/max" label and a plain list lookup.
 */
public final class Messages {
    private Messages() {
    }

    public static void setHpText(StringBuilder sb, Object value, TextView tv) {
        tv.setText(sb.append(value).toString());
    }

    public static Object getCard(int index, List<?> list) {
        return list.get(index);
    }
}
