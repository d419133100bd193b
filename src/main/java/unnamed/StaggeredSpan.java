/*
 * Serves two unrelated roles, chosen by the constructor. Built with a StaggeredGridLayoutManager,
 * it keeps one span's child views in order and caches the span's start and end lines, filling each
 * cache lazily from the first or last view. Built with no arguments, the same fields become a
 * capped weighted-sample store: appendItem adds and trims samples, and getMedian reads a weighted
 * median. The two modes must not be mixed on one instance, because each casts layoutManager and
 * the list items to its own types.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;

// Either a span of a StaggeredGridLayoutManager or, when built with the no-arg
// constructor, a weighted sliding window of float samples.
public final class StaggeredSpan 
{
    /**
     * Either the StaggeredGridLayoutManager or, in sample mode, a WeightedSample[5] pool of
     * recycled samples.
     */
    public final Object layoutManager;
    /**
     * Holds View children in span mode and WeightedSample items in sample mode.
     */
    public final ArrayList views;
    /**
     * In span mode, the cached start line, with Integer.MIN_VALUE meaning not cached. In sample
     * mode, it records the current sort order: 1 by index, 0 by value, -1 unsorted.
     */
    public int cachedStartLine;
    /**
     * In span mode, the cached end line. In sample mode, the index given to the next sample,
     * starting at 0.
     */
    public int cachedEndLine;
    /**
     * In sample mode, the sum of all sample weights, kept at 2000 or below after each appendItem.
     */
    public int totalSize;
    /**
     * The span index in span mode, or the number of samples waiting in the recycle pool in sample
     * mode.
     */
    public int index;
    
    public StaggeredSpan(final StaggeredGridLayoutManager layoutManager, final int index) {
        this.layoutManager = layoutManager;
        this.views = new ArrayList();
        this.cachedStartLine = Integer.MIN_VALUE;
        this.cachedEndLine = Integer.MIN_VALUE;
        this.totalSize = 0;
        this.index = index;
    }
    
    public void cacheEndLine() {
        // The cast throws if the child's layout params are of another type, and getClass throws on
        // null params. Both checks hold for getStartLine too.
        final View view = (View) LevelTextSetter.getFromEnd(1, this.views);
        final SpanLayoutParams layoutParams = (SpanLayoutParams)view.getLayoutParams();
        this.cachedEndLine = ((StaggeredGridLayoutManager)this.layoutManager).r.b(view);
        layoutParams.getClass();
    }
    
    /**
     * Only the views and caches are reset; index is left unchanged.
     */
    public void clear() {
        this.views.clear();
        this.cachedStartLine = Integer.MIN_VALUE;
        this.cachedEndLine = Integer.MIN_VALUE;
        this.totalSize = 0;
    }
    
    public int findFirstVisiblePosition() {
        // When the manager's w flag is set, the span's views are scanned from last to first
        // instead, so first and last swap their scan order.
        if (((StaggeredGridLayoutManager)this.layoutManager).w) {
            return this.findVisiblePositionInRange(this.views.size() - 1, -1);
        }
        return this.findVisiblePositionInRange(0, this.views.size());
    }
    
    public int findLastVisiblePosition() {
        if (((StaggeredGridLayoutManager)this.layoutManager).w) {
            return this.findVisiblePositionInRange(0, this.views.size());
        }
        return this.findVisiblePositionInRange(this.views.size() - 1, -1);
    }
    
    // Returns the position of the first view in the range that is visible but not completely.
    public int findVisiblePositionInRange(int index, final int stop) {
        // The scan direction comes from comparing stop with index; stop is exclusive. The result
        // is the S value of the first view that overlaps [start, end] and also sticks out past one
        // edge. For example, with start 0 and end 100, a view at 90..150 matches, while a view at
        // 10..50 lies fully inside and is skipped. Returns -1 when no view matches, including when
        // the range is empty.
        final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)this.layoutManager;
        final int start = staggeredGridLayoutManager.r.j();
        final int end = staggeredGridLayoutManager.r.g();
        int step;
        if (stop > index) {
            step = 1;
        }
        else {
            step = -1;
        }
        while (index != stop) {
            final View view = (View)this.views.get(index);
            final int viewStart = staggeredGridLayoutManager.r.e(view);
            final int viewEnd = staggeredGridLayoutManager.r.b(view);
            final boolean startsBeforeEnd = viewStart <= end;
            final boolean endsAfterStart = viewEnd >= start;
            if (startsBeforeEnd && endsAfterStart && (viewStart < start || viewEnd > end)) {
                return androidx.recyclerview.widget.i.S(view);
            }
            index += step;
        }
        return -1;
    }
    
    /**
     * Computes the end line lazily and caches it. An empty span returns defaultValue without
     * caching it, so a later call after views are added still computes the real line.
     */
    public int getEndLine(final int defaultValue) {
        final int cachedEndLine = this.cachedEndLine;
        if (cachedEndLine != Integer.MIN_VALUE) {
            return cachedEndLine;
        }
        if (this.views.size() == 0) {
            return defaultValue;
        }
        this.cacheEndLine();
        return this.cachedEndLine;
    }
    
    /**
     * With direction -1, it walks from the first view forward; otherwise it walks from the last
     * view backward. It keeps the furthest view that is focusable and has not yet reached
     * referencePosition by S, with the comparison flipped by w. The walk stops at the first view
     * that fails either test. It returns null when the very first view examined fails, or when the
     * span is empty.
     */
    public View findOneVisibleChild(final int referencePosition, final int direction) {
        final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)this.layoutManager;
        Object candidate = null;
        View view = null;
        if (direction == -1) {
            for (int size = this.views.size(), i = 0; i < size; ++i) {
                final View child = (View)this.views.get(i);
                if ((staggeredGridLayoutManager.w && androidx.recyclerview.widget.i.S(child) <= referencePosition) || (!staggeredGridLayoutManager.w && androidx.recyclerview.widget.i.S(child) >= referencePosition)) {
                    break;
                }
                if (!child.hasFocusable()) {
                    break;
                }
                view = child;
            }
            return view;
        }
        // The backward walk lags one step: candidate holds the last view that passed, and result
        // is taken from it whenever the loop exits.
        int position = -1 + this.views.size();
        View result;
        while (true) {
            result = (View)candidate;
            if (position < 0) {
                break;
            }
            final View child = (View)this.views.get(position);
            if ((staggeredGridLayoutManager.w && androidx.recyclerview.widget.i.S(child) >= referencePosition) || (!staggeredGridLayoutManager.w && androidx.recyclerview.widget.i.S(child) <= referencePosition)) {
                result = (View)candidate;
                break;
            }
            if (!child.hasFocusable()) {
                result = (View)candidate;
                break;
            }
            --position;
            candidate = child;
        }
        return result;
    }
    
    /**
     * Mirrors getEndLine, using the first view's start and the same rule of leaving an empty span
     * uncached.
     */
    public int getStartLine(final int defaultValue) {
        final int cachedStartLine = this.cachedStartLine;
        if (cachedStartLine != Integer.MIN_VALUE) {
            return cachedStartLine;
        }
        if (this.views.size() == 0) {
            return defaultValue;
        }
        final View view = (View)this.views.get(0);
        final SpanLayoutParams layoutParams = (SpanLayoutParams)view.getLayoutParams();
        this.cachedStartLine = ((StaggeredGridLayoutManager)this.layoutManager).r.e(view);
        layoutParams.getClass();
        return this.cachedStartLine;
    }
    
    // Adds a weighted sample and drops the oldest weight while the total exceeds 2000;
    // up to 5 removed samples are kept for reuse.
    public void appendItem(final float value, final int magnitude) {
        // The pool is the array set up by the no-arg constructor; calling this on a layout-mode
        // instance fails the cast.
        final WeightedSample[] recycled = (WeightedSample[])this.layoutManager;
        // New samples are appended by index order, so the list is re-sorted by index only when
        // getMedian has left it sorted by value.
        if (this.cachedStartLine != 1) {
            Collections.sort(this.views, SampleComparators.BY_INDEX);
            this.cachedStartLine = 1;
        }
        WeightedSample sample;
        if (this.index > 0) {
            // Reuses a pooled sample when one exists, and allocates a new one otherwise.
            sample = recycled[--this.index];
        }
        else {
            sample = new WeightedSample();
        }
        sample.index = this.cachedEndLine++;
        sample.weight = magnitude;
        sample.value = value;
        this.views.add(sample);
        this.totalSize += magnitude;
        // Trims the oldest weight until the total is back to 2000. For example, with a total of
        // 1990 and an added weight of 30, the total becomes 2020 and excess is 20. If the oldest
        // sample weighs 50, it is cut to 30 and the total returns to 2000. If it weighs 15
        // instead, it is removed and the loop continues with an excess of 5.
        while (true) {
            final int excess = this.totalSize - 2000;
            if (excess <= 0) {
                break;
            }
            final WeightedSample oldest = (WeightedSample)this.views.get(0);
            final int weight = oldest.weight;
            if (weight <= excess) {
                this.totalSize -= weight;
                this.views.remove(0);
                // A removed sample is dropped rather than pooled once 5 samples are already
                // waiting.
                if (this.index >= 5) {
                    continue;
                }
                ++this.index;
                recycled[this.index - 1] = oldest;
            }
            else {
                oldest.weight = weight - excess;
                this.totalSize -= excess;
            }
        }
    }
    
    // Returns the value at which the accumulated weight reaches half of the total.
    public float getMedian() {
        // Sorting by value switches the flag to 0, so the next appendItem has to re-sort by index.
        if (this.cachedStartLine != 0) {
            Collections.sort(this.views, SampleComparators.BY_VALUE);
            this.cachedStartLine = 0;
        }
        // Example: samples with value 1 and weight 1, value 2 and weight 1, and value 3 and weight
        // 2 give a total of 4 and a half of 2. The cumulative weight reaches 2 at value 2, so 2 is
        // returned.
        final float half = 0.5f * this.totalSize;
        int cumulative = 0;
        for (int i = 0; i < this.views.size(); ++i) {
            final WeightedSample sample = (WeightedSample)this.views.get(i);
            cumulative += sample.weight;
            if (cumulative >= half) {
                return sample.value;
            }
        }
        float result;
        // Reached mainly when there are no samples, and then it returns NaN.
        if (this.views.isEmpty()) {
            result = Float.NaN;
        }
        else {
            result = ((WeightedSample)this.views.get(-1 + this.views.size())).value;
        }
        return result;
    }
    
    public StaggeredSpan() {
        // A fixed pool of 5 recycled samples. A start flag of -1 matches neither sort order, so
        // the first call to either appendItem or getMedian forces a sort.
        this.layoutManager = new WeightedSample[5];
        this.views = new ArrayList();
        this.cachedStartLine = -1;
    }

}
