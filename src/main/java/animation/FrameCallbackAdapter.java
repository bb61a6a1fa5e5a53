/*
 * Adapts an ImageRefresh task to Choreographer; frameTimeNanos is ignored, and since a frame
 * callback fires once per post, the task runs once for each posting.
 */
package animation;

import tasks.ImageRefresh;

import android.view.Choreographer;

/** Runs the given task on every frame it is posted for. */
public final class FrameCallbackAdapter implements Choreographer.FrameCallback {

    public final ImageRefresh task;

    public FrameCallbackAdapter(ImageRefresh imageRefresh) {
        this.task = imageRefresh;
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        this.task.run();
    }
}
