/*
 * Stand-in for de.blox.graphview.GraphView of the GraphView library (de.blox:graphview 0.6.0),
 * which is not served here. Written from the game's callers: it shows one view per node of the
 * adapter's graph where the adapter's layout puts it, draws the edges, reports a tap on a node to
 * the item click listener with the node's position, and zooms: zoom 1 fits the whole graph in the
 * view, zoomTo(z) scales that by z; pinch and pan work only when switched on.
 */
package de.blox.graphview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class GraphView extends FrameLayout {
    private final NodeContainer container;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float zoom = 1f, baseScale = 1f, panX, panY;
    private boolean zoomEnabled, horizontalPanEnabled, verticalPanEnabled;
    private float downX, downY, lastX, lastY;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new NodeContainer(context);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(zoom * detector.getScaleFactor(), false);
                return true;
            }
        });
    }

    public void setAdapter(GraphAdapter adapter) {
        container.setAdapter(adapter);
    }

    public GraphAdapter getAdapter() {
        return container.getAdapter();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        container.setOnItemClickListener(listener);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setHorizontalPanEnabled(boolean enabled) {
        horizontalPanEnabled = enabled;
    }

    public void setVerticalPanEnabled(boolean enabled) {
        verticalPanEnabled = enabled;
    }

    /** Zoom relative to the scale that fits the graph into the view; the animation is not drawn. */
    public void zoomTo(float zoom, boolean animate) {
        this.zoom = Math.max(1f, Math.min(zoom, 4f));
        applyTransform();
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int cw = container.getMeasuredWidth(), ch = container.getMeasuredHeight();
        int w = right - left, h = bottom - top;
        baseScale = (cw == 0 || ch == 0 || w == 0 || h == 0) ? 1f : Math.min((float) w / cw, (float) h / ch);
        applyTransform();
    }

    private void applyTransform() {
        float scale = baseScale * zoom;
        float cw = container.getMeasuredWidth() * scale, ch = container.getMeasuredHeight() * scale;
        // centred while smaller than the view, otherwise kept inside it
        panX = cw <= getWidth() ? 0 : Math.max(getWidth() - cw - (getWidth() - cw) / 2f, Math.min(-(getWidth() - cw) / 2f, panX));
        panY = ch <= getHeight() ? 0 : Math.max(getHeight() - ch - (getHeight() - ch) / 2f, Math.min(-(getHeight() - ch) / 2f, panY));
        container.setPivotX(0);
        container.setPivotY(0);
        container.setScaleX(scale);
        container.setScaleY(scale);
        container.setTranslationX((getWidth() - cw) / 2f + panX - container.getLeft());
        container.setTranslationY((getHeight() - ch) / 2f + panY - container.getTop());
    }

    private boolean movable() {
        return zoomEnabled || horizontalPanEnabled || verticalPanEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!movable())
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                scaleDetector.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                return zoomEnabled;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!movable())
            return super.onTouchEvent(ev);
        if (zoomEnabled)
            scaleDetector.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
            if (horizontalPanEnabled)
                panX += ev.getX() - lastX;
            if (verticalPanEnabled)
                panY += ev.getY() - lastY;
            applyTransform();
        }
        lastX = ev.getX();
        lastY = ev.getY();
        return true;
    }

    /** Holds the node views at the positions the adapter's layout gives them. */
    private static class NodeContainer extends AdapterView<Adapter> {
        private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private GraphAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                refill();
            }
        };

        NodeContainer(Context context) {
            super(context);
            setWillNotDraw(false);
            edgePaint.setColor(Color.BLACK);
            edgePaint.setStrokeWidth(5f);
            edgePaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public GraphAdapter getAdapter() {
            return adapter;
        }

        @Override
        public void setAdapter(Adapter adapter) {
            if (this.adapter != null)
                this.adapter.unregisterDataSetObserver(observer);
            this.adapter = (GraphAdapter) adapter;
            if (adapter != null)
                adapter.registerDataSetObserver(observer);
            refill();
        }

        private void refill() {
            removeAllViewsInLayout();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    final int position = i;
                    final View child = adapter.getView(i, null, this);
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    if (lp == null)
                        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    addViewInLayout(child, -1, lp, true);
                    child.setOnClickListener(v -> performItemClick(child, position, adapter.getItemId(position)));
                }
            }
            requestLayout();
            invalidate();
        }

        @Override
        public View getSelectedView() {
            return null;
        }

        @Override
        public void setSelection(int position) {
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (adapter == null) {
                setMeasuredDimension(0, 0);
                return;
            }
            Graph graph = adapter.getGraph();
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(unspecified, unspecified);
                graph.getNode(i).setSize(child.getMeasuredWidth(), child.getMeasuredHeight());
            }
            Algorithm algorithm = adapter.getAlgorithm();
            algorithm.run(graph);
            Size size = algorithm.getGraphSize();
            setMeasuredDimension(size.getWidth() + getPaddingLeft() + getPaddingRight(),
                    size.getHeight() + getPaddingTop() + getPaddingBottom());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (adapter == null)
                return;
            Graph graph = adapter.getGraph();
            for (int i = 0; i < getChildCount(); i++) {
                Node node = graph.getNode(i);
                int x = Math.round(node.getX()) + getPaddingLeft(), y = Math.round(node.getY()) + getPaddingTop();
                getChildAt(i).layout(x, y, x + node.getWidth(), y + node.getHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (adapter == null)
                return;
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            adapter.getAlgorithm().drawEdges(canvas, adapter.getGraph(), edgePaint);
            canvas.restore();
        }
    }
}
