/*
 * Stops the video when the view it is attached to leaves the window, so playback ends with its
 * screen.
 */
package listeners;

import android.view.View;
import android.widget.VideoView;

public final class AttachListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final VideoView videoView;

    public AttachListener(int kind, VideoView videoView) {
        this.kind = kind;
        this.videoView = videoView;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        videoView.stopPlayback();
    }
}
