/*
 * When the media player reports an error, tells the user in a localized toast that the phone could
 * not play the video.
 */
package app.order;

import android.media.MediaPlayer;

import com.cydato.app.MainActivity;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;
    public VideoErrorListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        MainActivity activity = this.activity;
                String msg = activity.localize("Bu wideo telefonda açylmady", "Телефон не смог воспроизвести это видео");
                activity.showToast(msg);
        // Returning true marks the error handled, so the completion listener is not called.
        return true;
    }
}
