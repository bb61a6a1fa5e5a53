/*
 * Starts the VideoView playing as soon as its media player reports the video prepared, with no
 * user action needed.
 */
package app.order;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;
    public VideoPreparedListener(VideoView view) {
        this.videoView = view;
    }
    @Override
    public final void onPrepared(MediaPlayer player) {
        this.videoView.start();
    }
}
