/*
 * Puts a reward label into a waiting state while a rewarded ad is pending, then restores it
 * exactly. showWaiting saves the label's text, relative drawables, visibility, text size and
 * autosize settings, then disables the label and every control and shows the waiting string;
 * restore writes the saved state back. The waiting flag means a repeated showWaiting keeps the
 * first saved state, and restore does nothing without a prior showWaiting. Autosize goes through
 * the platform on API 27 and later, through AutoSizeableTextView before that, and is otherwise
 * skipped.
 */
package it.talnovio.heroesadventurecard.Ads;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import it.talnovio.heroesadventurecard.R;

import java.util.IdentityHashMap;
import java.util.Map;

import androidx.core.widget.AutoSizeableTextView;

import unnamed.LogCompat;

/** View state swapped in while a rewarded ad is pending. */
public final class RewardedUi {

    /**
     * Identity-keyed, holding each disabled view's {enabled, clickable}. A view already present is
     * not saved again, so a duplicate in controls keeps its true original flags.
     */
    private final Map<View, boolean[]> originalControls = new IdentityHashMap<>();

    private final TextView label;
    private final View[] controls;
    private boolean waiting;
    private boolean fittedText;
    private CharSequence originalText;
    private Drawable[] originalDrawables;
    private int originalVisibility;
    private float originalTextSize;
    private int originalAutoSizeType;
    private int[] originalAutoSizePresets;

    /**
     * A null label is logged, then rejected with a NullPointerException via throw null. The
     * controls array is copied, so later edits to the caller's array do not change which views get
     * disabled.
     */
    private RewardedUi(TextView label, View... controls) {
        if (label == null) {
            LogCompat.fail("A visible reward label is required");
            throw null;
        }
        this.label = label;
        this.controls = controls.clone();
    }

    public static RewardedUi bind(TextView label, View... controls) {
        return new RewardedUi(label, controls);
    }

    private void disable(View view) {
        if (view == null || originalControls.containsKey(view)) return;
        originalControls.put(view, new boolean[]{view.isEnabled(), view.isClickable()});
        view.setEnabled(false);
        view.setClickable(false);
    }

    public void restore() {
        if (!waiting) return;
        waiting = false;
        // Only autosize that showWaiting enabled is undone. It is switched off first because a
        // platform TextView ignores setTextSize while autosizing; a label that was uniform before
        // gets its saved preset sizes back.
        if (fittedText) {
            fittedText = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                label.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            else if (label instanceof AutoSizeableTextView)
                ((AutoSizeableTextView) label).setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            if (originalAutoSizeType == TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                    label.setAutoSizeTextTypeUniformWithPresetSizes(originalAutoSizePresets, TypedValue.COMPLEX_UNIT_PX);
                else if (label instanceof AutoSizeableTextView)
                    ((AutoSizeableTextView) label).setAutoSizeTextTypeUniformWithPresetSizes(
                            originalAutoSizePresets, TypedValue.COMPLEX_UNIT_PX);
            }
        }
        label.setText(originalText);
        label.setCompoundDrawablesRelative(originalDrawables[0], originalDrawables[1],
                originalDrawables[2], originalDrawables[3]);
        label.setVisibility(originalVisibility);
        // This also covers the label, which was disabled with the controls; clearing the map lets
        // the next showWaiting save afresh.
        for (Map.Entry<View, boolean[]> entry : originalControls.entrySet()) {
            entry.getKey().setEnabled(entry.getValue()[0]);
            entry.getKey().setClickable(entry.getValue()[1]);
        }
        originalControls.clear();
        originalText = null;
        originalDrawables = null;
        originalAutoSizePresets = null;
    }

    public void showWaiting() {
        if (waiting) return;
        waiting = true;
        originalText = label.getText();
        originalDrawables = label.getCompoundDrawablesRelative();
        originalVisibility = label.getVisibility();
        originalTextSize = label.getTextSize();
        originalAutoSizeType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ?
                label.getAutoSizeTextType() :
                label instanceof AutoSizeableTextView ?
                        ((AutoSizeableTextView) label).getAutoSizeTextType() :
                        TextView.AUTO_SIZE_TEXT_TYPE_NONE;
        originalAutoSizePresets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ?
                label.getAutoSizeTextAvailableSizes() :
                label instanceof AutoSizeableTextView ? ((AutoSizeableTextView) label).getAutoSizeTextAvailableSizes() : new int[0];
        disable(label);
        for (View view : controls) disable(view);
        label.setCompoundDrawablesRelative(null, null, null, null);
        label.setText(R.string.ads_reward_waiting);
        label.setVisibility(View.VISIBLE);
        // Shrink-to-fit applies only to a label with a fixed positive height, since WRAP_CONTENT
        // and MATCH_PARENT are negative. Example: a 48px label at scaled density 3 has a 30px
        // (10sp) minimum, so autosize runs from 30 to 48 px in 1px steps; at or below the minimum,
        // fittedText stays false.
        if (label.getLayoutParams() != null && label.getLayoutParams().height > 0) {
            int maximum = Math.round(originalTextSize);
            int minimum = Math.max(1, Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 10, label.getResources().getDisplayMetrics())));
            if (maximum > minimum) {
                fittedText = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                    label.setAutoSizeTextTypeUniformWithConfiguration(minimum, maximum, 1, TypedValue.COMPLEX_UNIT_PX);
                else if (label instanceof AutoSizeableTextView)
                    ((AutoSizeableTextView) label).setAutoSizeTextTypeUniformWithConfiguration(
                            minimum, maximum, 1, TypedValue.COMPLEX_UNIT_PX);
            }
        }
    }

}
