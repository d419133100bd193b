/*
 * Records each ProgressBar's progress under one key in both the start and end captures. When the
 * two values differ, it returns an ObjectAnimator on the bar's "progress" property. Other views
 * record nothing and get no animator.
 */
package it.talnovio.heroesadventurecard.Classes;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Animates a ProgressBar from its old progress to the new one. Used with
 * TransitionManager.beginDelayedTransition(parent, new ProgressTransition()) right before
 * setProgress.
 */
public class ProgressTransition extends Transition {

    /**
     * Keys in TransitionValues.values are shared with every other transition, so this one carries
     * an app and class prefix to avoid clashing.
     */
    private static final String PROGRESS = "heroesadventurecard:progressTransition:progress";
    private static final String[] PROPERTIES = {PROGRESS};

    @Override
    public String[] getTransitionProperties() {
        return PROPERTIES;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionValues transitionValues) {
        if (transitionValues.view instanceof ProgressBar) {
            transitionValues.values.put(PROGRESS, ((ProgressBar) transitionValues.view).getProgress());
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A view that appears or disappears has only one side captured, so there is nothing to
        // animate between.
        if (startValues == null || endValues == null || !(endValues.view instanceof ProgressBar)) {
            return null;
        }
        Integer start = (Integer) startValues.values.get(PROGRESS);
        Integer end = (Integer) endValues.values.get(PROGRESS);
        // When the values are equal, returning null lets the framework skip this bar.
        if (start == null || end == null || start.equals(end)) {
            return null;
        }
        ProgressBar progressBar = (ProgressBar) endValues.view;
        // At this point the bar already shows the end value. Setting it back to start keeps it
        // from flashing the end before the animator runs.
        progressBar.setProgress(start);
        return ObjectAnimator.ofInt(progressBar, "progress", start, end);
    }
}
