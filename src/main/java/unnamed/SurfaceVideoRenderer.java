/*
 * Accepts decoded video frames and schedules their release onto an output Surface.
 * handleInputFrame queues each frame handler and appends its timestamp to the FrameRenderQueue's
 * ring buffer, then posts a SinkTask on the current executor. render delegates release timing to
 * that queue, while FrameReleaseController and its FrameRateHelper own first-frame, timing and
 * surface frame-rate state, which flush, onStarted and onStopped reset. Format and stream-offset
 * changes arriving while frames are pending are queued under the timestamp just past the last
 * queued frame, so each change applies only to later frames. The timestamp -9223372036854775807
 * marks unset values throughout.
 */
package unnamed;

import android.view.Surface;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Executor;

public final class SurfaceVideoRenderer implements FrameSink
{
    public final FrameReleaseController sinkHolder;
    public final SinkInput sinkInput;
    public final FrameRenderQueue frameRenderer;
    public final FrameTimingHelper timingHelper;
    public final ArrayDeque pendingFrames;
    public Surface surface;
    public VideoFormat format;
    public long streamOffset;
    public SinkListener renderMode;
    public Executor executor;
    public FrameMetadataListener listener;
    
    public SurfaceVideoRenderer(final FrameReleaseController sinkHolder, final SinkInput sinkInput, final TimeSource timeSource) {
        this.sinkHolder = sinkHolder;
        this.sinkInput = sinkInput;
        // The time source is injected into the shared controller here, before the timing helper
        // and render queue that use that controller are built.
        sinkHolder.timeSource = timeSource;
        this.timingHelper = new FrameTimingHelper(new ControllerTask(sinkHolder, (byte) 21));
        this.frameRenderer = new FrameRenderQueue(new RenderCallback(this), sinkHolder, sinkInput, this.timingHelper);
        this.pendingFrames = new ArrayDeque();
        this.format = new VideoFormat(new VideoFormatBuilder());
        // The stream offset starts unset, so the first onInputStreamChanged always applies its
        // offset.
        this.streamOffset = -9223372036854775807L;
        this.renderMode = SinkListener.DEFAULT;
        this.executor = ExecutorHolder.DEFAULT;
        this.listener = FrameMetadataListeners.DEFAULT;
    }
    
    @Override
    public final boolean initialize(final VideoFormat videoFormat) {
        return true;
    }
    
    @Override
    public final boolean handleInputFrame(final long timestampUs, final FrameHandler frameHandler) {
        this.pendingFrames.add(frameHandler);
        final FrameRenderQueue frameRenderer = this.frameRenderer;
        final LongRingBuffer timestamps = frameRenderer.timestamps;
        final int size = timestamps.size;
        final long[] values = (long[])timestamps.values;
        final int length = values.length;
        // Doubles the ring buffer when it is full.
        if (size == length) {
            // Doubling keeps the capacity a power of two, which the mask-based wrap needs,
            // provided the starting capacity was one. If doubling overflows to a negative size,
            // the frame is reported as not accepted.
            final int newCapacity = length + length;
            if (newCapacity < 0) {
                Failures.raise();
                return false;
            }
            final long[] grown = new long[newCapacity];
            final int head = timestamps.head;
            final int headLength = length - head;
            // Unrolls the buffer so the oldest entry lands at index 0. For example, a capacity of
            // 4 with head 2 copies slots 2, 3, 0 and 1 into slots 0 to 3, then sets head to 0 and
            // tail to 3.
            System.arraycopy(values, head, grown, 0, headLength);
            System.arraycopy(timestamps.values, 0, grown, headLength, head);
            timestamps.head = 0;
            timestamps.tail = timestamps.size - 1;
            timestamps.values = grown;
            timestamps.mask = newCapacity - 1;
        }
        final long[] buffer = (long[])timestamps.values;
        // Advances tail with wrap-around: with a capacity of 8, a tail of 7 becomes 0.
        final int tail = timestamps.tail + 1 & timestamps.mask;
        timestamps.tail = tail;
        buffer[tail] = timestampUs;
        ++timestamps.size;
        frameRenderer.lastQueuedTimestampUs = timestampUs;
        // Queuing a new frame cancels any earlier end-of-input mark, so isEnded is false again.
        frameRenderer.finalTimestampUs = -9223372036854775807L;
        this.executor.execute(new SinkTask(this, (byte)3));
        return true;
    }
    
    @Override
    public final void onInputStreamChanged(final VideoFormat format, final long streamOffset, final int mode, final List effects) {
        // Effects are not supported here, so a non-empty list fails the argument check.
        Guards.checkArgument(effects.isEmpty());
        final int width = format.width;
        final int height = format.height;
        final VideoFormat previousFormat = this.format;
        if (width != previousFormat.width || height != previousFormat.height) {
            final FrameRenderQueue frameRenderer = this.frameRenderer;
            final long lastQueued = frameRenderer.lastQueuedTimestampUs;
            long changeTimestampUs;
            // A size change is keyed just after the last queued frame, or at 0 when nothing has
            // been queued yet, so frames already queued keep the old size.
            if (lastQueued == -9223372036854775807L) {
                changeTimestampUs = 0L;
            }
            else {
                changeTimestampUs = 1L + lastQueued;
            }
            frameRenderer.sizeChanges.add(changeTimestampUs, new VideoDimensions(1.0f, width, height));
        }
        final float frameRate = format.frameRate;
        // A new frame rate discards all timing estimates gathered for the old rate before the rate
        // is recomputed.
        if (frameRate != this.format.frameRate) {
            final FrameTimingHelper timingHelper = this.timingHelper;
            timingHelper.formatFrameRate = frameRate;
            timingHelper.primaryEstimator.reset();
            timingHelper.candidateEstimator.reset();
            timingHelper.switchPending = false;
            timingHelper.lastTimeNs = -9223372036854775807L;
            timingHelper.sampleCount = 0;
            timingHelper.updateFrameRate();
        }
        this.format = format;
        if (streamOffset != this.streamOffset) {
            final FrameRenderQueue frameRenderer2 = this.frameRenderer;
            // With no frames pending, the new offset takes effect at once. Otherwise it is queued
            // to apply after the last queued frame, using a fixed key when no timestamp has been
            // queued yet.
            if (frameRenderer2.timestamps.size == 0) {
                frameRenderer2.releaseController.onStreamChanged(mode);
                frameRenderer2.streamOffsetUs = streamOffset;
            }
            else {
                final TimestampedQueue streamOffsets = frameRenderer2.streamOffsets;
                final long lastQueued = frameRenderer2.lastQueuedTimestampUs;
                long changeTimestampUs;
                if (lastQueued == -9223372036854775807L) {
                    changeTimestampUs = -4611686018427387904L;
                }
                else {
                    changeTimestampUs = lastQueued + 1L;
                }
                streamOffsets.add(changeTimestampUs, streamOffset);
            }
            this.streamOffset = streamOffset;
        }
    }
    
    @Override
    public final void setFrameRateStrategy(final int strategy) {
        final FrameRateHelper frameRateHelper = this.sinkHolder.frameRateHelper;
        // Repeating the current strategy does nothing, which avoids a needless surface frame-rate
        // update.
        if (frameRateHelper.frameRateStrategy == strategy) {
            return;
        }
        frameRateHelper.frameRateStrategy = strategy;
        frameRateHelper.updateSurfaceFrameRate(true);
    }
    
    @Override
    public final boolean isReady(final boolean rendererReady) {
        return this.sinkHolder.isReady(rendererReady);
    }
    
    @Override
    public final void setPlaybackSpeed(final float speed) {
        this.sinkHolder.setPlaybackSpeed(speed);
    }
    
    @Override
    public final void setListener(final RendererSinkListener renderMode) {
        this.renderMode = renderMode;
        // After a listener is set, later handleInputFrame calls post their SinkTask to
        // InlineExecutor.INSTANCE instead of the default executor.
        this.executor = InlineExecutor.INSTANCE;
    }
    
    @Override
    public final void render(final long positionUs, final long elapsedRealtimeUs) throws FrameSinkException {
        try {
            if (false) {
                throw (PlaybackFailure) null;
            }
            this.frameRenderer.render(positionUs, elapsedRealtimeUs);
        }
        catch (final PlaybackFailure failure) {
            // Render failures are rethrown wrapped together with the current input format.
            throw new FrameSinkException(failure, this.format);
        }
    }
    
    @Override
    public final void clearOutputSurface() {
        this.surface = null;
        this.sinkHolder.setOutputSurface(null);
    }
    
    @Override
    public final void setOutputSurface(final Surface surface, final SurfaceSize surfaceSize) {
        this.surface = surface;
        this.sinkHolder.setOutputSurface(surface);
    }
    
    @Override
    public final void setFrameMetadataListener(final FrameMetadataListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onEnabled(final boolean enabled) {
        this.sinkHolder.getClass();
    }
    
    @Override
    public final boolean isEnded() {
        final FrameRenderQueue frameRenderer = this.frameRenderer;
        // True only after signalEndOfInput, and only once the last rendered timestamp equals the
        // final timestamp it recorded.
        return frameRenderer.finalTimestampUs != -9223372036854775807L && frameRenderer.lastRenderedTimestampUs == frameRenderer.finalTimestampUs;
    }
    
    @Override
    public final Surface getInputSurface() {
        final Surface surface = this.surface;
        // Throws NullPointerException when no surface is set, for example after
        // clearOutputSurface.
        surface.getClass();
        return surface;
    }
    
    @Override
    public final void allowFirstFrameRelease() {
        final FrameReleaseController sinkHolder = this.sinkHolder;
        // Only the initial state 0 moves to 1; any later state is left as it is.
        if (sinkHolder.firstFrameState == 0) {
            sinkHolder.firstFrameState = 1;
        }
    }
    
    @Override
    public final void flush(final boolean resetPosition) {
        if (resetPosition) {
            final FrameReleaseController sinkHolder = this.sinkHolder;
            sinkHolder.frameRateHelper.onPositionReset();
            sinkHolder.initialTimestampUs = -9223372036854775807L;
            // Caps the first-frame state at 1, so a frame already released must be released again
            // after the reset.
            sinkHolder.firstFrameState = Math.min(sinkHolder.firstFrameState, 1);
            sinkHolder.firstFrameReleased = false;
            sinkHolder.lastReleaseTimeUs = -9223372036854775807L;
            sinkHolder.lastFrameTimeUs = -9223372036854775807L;
            sinkHolder.pendingFrameTimeUs = -9223372036854775807L;
            sinkHolder.joiningDeadlineUs = -9223372036854775807L;
        }
        this.sinkInput.reset();
        final FrameRenderQueue frameRenderer = this.frameRenderer;
        final LongRingBuffer timestamps = frameRenderer.timestamps;
        // Empties the ring buffer logically; the array keeps its grown capacity.
        timestamps.head = 0;
        timestamps.tail = -1;
        timestamps.size = 0;
        frameRenderer.lastQueuedTimestampUs = -9223372036854775807L;
        frameRenderer.lastRenderedTimestampUs = -9223372036854775807L;
        frameRenderer.finalTimestampUs = -9223372036854775807L;
        // Only the latest pending entry of each queue is kept.
        final TimestampedQueue streamOffsets = frameRenderer.streamOffsets;
        if (streamOffsets.size() > 0) {
            Guards.checkState(streamOffsets.size() > 0);
            // Pending offset changes collapse to the newest one, which is applied directly because
            // no frames remain to wait for.
            while (streamOffsets.size() > 1) {
                streamOffsets.poll();
            }
            final Object latestOffset = streamOffsets.poll();
            latestOffset.getClass();
            frameRenderer.streamOffsetUs = (long)(Long)latestOffset;
        }
        final TimestampedQueue sizeChanges = frameRenderer.sizeChanges;
        if (sizeChanges.size() > 0) {
            Guards.checkState(sizeChanges.size() > 0);
            while (sizeChanges.size() > 1) {
                sizeChanges.poll();
            }
            final Object latestSize = sizeChanges.poll();
            latestSize.getClass();
            // The newest size change is queued again at key 0 so that it applies to the next frame
            // queued.
            sizeChanges.add(0L, (VideoDimensions)latestSize);
        }
        this.pendingFrames.clear();
    }
    
    @Override
    public final void prepare() {
    }
    
    @Override
    public final void clearEffects() {
        // Effects and timestamp offsets are unsupported; clearEffects, setEffects and
        // setTimestampOffset always throw.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final void setEffects(final List effects) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final void setTimestampOffset(final long offsetUs) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final boolean isInitialized() {
        return true;
    }
    
    @Override
    public final void onStopped() {
        // Unlike flush, stopping leaves the first-frame state and the queued frames intact. It
        // stops the display monitor only when one exists and clears the surface frame rate.
        this.sinkInput.reset();
        final FrameReleaseController sinkHolder = this.sinkHolder;
        sinkHolder.started = false;
        final FrameRateHelper frameRateHelper = sinkHolder.frameRateHelper;
        frameRateHelper.started = false;
        final DisplayMonitor displayMonitor = frameRateHelper.displayMonitor;
        if (displayMonitor != null) {
            displayMonitor.stop();
        }
        frameRateHelper.clearSurfaceFrameRate();
        sinkHolder.lastReleaseTimeUs = -9223372036854775807L;
        sinkHolder.lastFrameTimeUs = -9223372036854775807L;
        sinkHolder.pendingFrameTimeUs = -9223372036854775807L;
        sinkHolder.joiningDeadlineUs = -9223372036854775807L;
    }
    
    @Override
    public final void onStarted() {
        this.sinkInput.reset();
        this.sinkHolder.onStarted();
    }
    
    @Override
    public final void signalEndOfInput() {
        final FrameRenderQueue frameRenderer = this.frameRenderer;
        long lastQueued;
        // With nothing queued, both timestamps are set to Long.MIN_VALUE so that isEnded becomes
        // true at once. Otherwise, the stream ends once the last queued frame has been rendered.
        if ((lastQueued = frameRenderer.lastQueuedTimestampUs) == -9223372036854775807L) {
            frameRenderer.lastQueuedTimestampUs = Long.MIN_VALUE;
            frameRenderer.lastRenderedTimestampUs = Long.MIN_VALUE;
            lastQueued = Long.MIN_VALUE;
        }
        frameRenderer.finalTimestampUs = lastQueued;
    }

}
