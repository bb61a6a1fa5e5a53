/*
 * Drives the chat's media attachments end to end. A file written to a temporary folder is handed
 * back as the document picker result, then checked and sent with a message. It is then opened on
 * the media screen as a zoomable image or a playing video. openSupportChat launches the app, signs
 * in and opens the support chat; pick and sendWith build on it, and both wait for the view model's
 * in-flight set to empty. Refusals are read from the view model's error code rather than from
 * shown text.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import app.order.AppState;
import app.order.ZoomImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

/** Sending a photo or video in the chat, and opening it; then the media rules. */
public class AttachmentTest extends AppTestBase {
    /**
     * Each test gets its own folder, deleted afterwards, so file names can repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A real 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** An MP4 header: an ftyp box with the isom and mp42 brands, then an empty mdat box. */
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2',
            0, 0, 0, 8, 'm', 'd', 'a', 't'};

    private AppState openSupportChat() {
        launch();
        signIn("media@example.com");
        // Taps the text that opens the support chat, then waits for its first load.
        tapText("Bize ýazmak");
        idle();
        return activity.viewModel;
    }

    /** Taps "+ photo / video" and answers the document picker with the file. */
    private void pick(String name, byte[] data) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), data);
        // topButton starts the picker; the shadow records the started intent so that a result can
        // be injected for it.
        tap(activity.topButton);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        // The result is a file URI, so the app reads the bytes straight from the temporary folder.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private JSONObject sendWith(String name, byte[] data, String text) throws Exception {
        AppState s = activity.viewModel;
        // Counted before sending: a send adds two messages, the user's and the reply, so the sent
        // one lands at index before.
        int before = s.messages.size();
        pick(name, data);
        assertNotNull(s.mediaFile);
        activity.searchField.setText(text);
        tap(activity.leftButton);
        await(() -> s.messages.size() == before + 2 && s.inFlight.isEmpty());
        return s.messages.get(before);
    }

    @Test
    public void sendsPhotoAndRemovesAPickedVideo() throws Exception {
        AppState s = openSupportChat();
        pick("clip.mp4", MP4);
        File picked = s.mediaFile;
        // The label shows the picked kind and its size in MB to one decimal, so the 32-byte MP4
        // reads 0.0 MB.
        assertEquals("Saýlandy: wideo · 0.0 MB", activity.subtitleView.getText().toString());
        assertTrue(activity.leftButton.isEnabled());
        // Removing the pick deletes the file the app held, disables send again and hides
        // bottomButton.
        tapText("Aýyrmak");
        assertNull(s.mediaFile);
        assertFalse(picked.exists());
        assertFalse(activity.leftButton.isEnabled());
        assertEquals(View.GONE, activity.bottomButton.getVisibility());

        JSONObject sent = sendWith("photo.png", PNG, "Photo");
        assertEquals("Photo", sent.optString("body"));
        assertEquals("image", sent.getJSONObject("attachment").optString("type"));
        // The automatic reply echoes the body length, 5 for the text sent, and the attachment kind
        // and size.
        assertTrue(s.messages.get(s.messages.size() - 1).optString("body").endsWith("(5 characters and a image of 1 KB). An operator will answer here."));
        assertNull(s.mediaFile);
        assertEquals("", activity.subtitleView.getText().toString());
    }

    @Test
    public void pickRefusesUnsupportedOversizedAndStaleMedia() throws Exception {
        AppState s = openSupportChat();
        // The .png name alone does not pass the check; text bytes under that name are refused as
        // unsupported.
        pick("note.png", "not an image at all, just text".getBytes());
        assertEquals("MEDIA_TYPE_UNSUPPORTED", s.errorFor());
        assertEquals(View.VISIBLE, activity.titleView.getVisibility());
        // A photo over 8 MiB, and anything over 20 MiB, is refused before any upload.
        byte[] photo = Arrays.copyOf(PNG, 8 * 1024 * 1024 + 1);
        pick("big.png", photo);
        assertEquals("MEDIA_TOO_LARGE", s.errorFor());
        // A header-valid MP4 of 20 MiB plus one byte tests the overall limit.
        pick("long.mp4", Arrays.copyOf(MP4, 20 * 1024 * 1024 + 1));
        assertEquals("MEDIA_TOO_LARGE", s.errorFor());
        // No refused pick is kept as the pending attachment.
        assertNull(s.mediaFile);
        // A pick that comes back after the chat was left is dropped.
        tap(activity.topButton);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        s.goBack();
        File file = tmp.newFile("late.png");
        Files.write(file.toPath(), PNG);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Checked before idling, so a pick-media request that had already finished could not hide
        // one that was started.
        assertFalse(s.inFlight.contains("pick-media"));
        idle();
        assertNull(s.mediaFile);
    }


    /**
     * Depth first over the whole tree, hidden views included, unlike the base class's text search;
     * returns the first view of the given type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void opensPhotoZoomedAndPlaysVideo() throws Exception {
        AppState s = openSupportChat();
        sendWith("photo.png", PNG, "");
        // The sent photo's message offers an open link with the size; tapping it fetches the file
        // and moves to screen type 13.
        tapText("▧ Suraty açmak · 0.0 MB");
        await(() -> s.screen.type == 13 && s.inFlight.isEmpty());
        assertTrue(s.attachmentFile.getName().endsWith(".png"));
        // The opened file keeps the .png extension and holds exactly the bytes that were sent.
        assertTrue(Arrays.equals(PNG, Files.readAllBytes(s.attachmentFile.toPath())));
        ZoomImageView zoom = find(activity.getWindow().getDecorView(), ZoomImageView.class);
        // The bitmap may arrive after the screen switch, and the view needs a laid-out width
        // before touches can scale it.
        await(() -> zoom.bitmap != null && zoom.getWidth() > 0);

        // Pinch apart, then double tap back to the fitted size.
        int a = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // One finger goes down at 100,100, then a second at 120,120 through pointer-down with
        // index 1 shifted into the action.
        zoom.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 100));
        zoom.dispatchTouchEvent(touch(10, a, 100, 100, 120, 120));
        // The fingers spread from about 28 px apart to about 396 px; the check only needs the
        // scale past 1.3.
        zoom.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 50, 50, 250, 250));
        zoom.dispatchTouchEvent(touch(30, MotionEvent.ACTION_MOVE, 20, 20, 300, 300));
        assertTrue("scale " + zoom.scale, zoom.scale > 1.3f);
        // Both fingers lift before the double tap, so the taps start a fresh gesture.
        zoom.dispatchTouchEvent(touch(40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 20, 300, 300));
        zoom.dispatchTouchEvent(touch(50, MotionEvent.ACTION_UP, 20, 20));
        // Taps at 1000 and 1150 ms, 150 ms apart at the same point, form a double tap that must
        // reset the scale to exactly 1.
        for (long t : new long[] {1000, 1150}) {
            zoom.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 150, 150));
            zoom.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, 150, 150));
        }
        assertEquals(1f, zoom.scale, 0f);

        s.goBack();
        idle();
        // Back in the chat, a video goes through the same send path as the photo.
        sendWith("clip.mp4", MP4, "");
        tapText("▶ Wideony açmak · 0.0 MB");
        await(() -> s.screen.type == 13 && s.inFlight.isEmpty());
        assertTrue(s.attachmentFile.getName().endsWith(".mp4"));
        // The shadow records the URI the player was given, which must be the fetched file.
        ShadowVideoView video = shadowOf(find(activity.getWindow().getDecorView(), VideoView.class));
        assertEquals(Uri.fromFile(s.attachmentFile).toString(), video.getVideoURIString());
        // The shadow player loads nothing, so prepared is fired by hand; the app then starts
        // playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Leaving the media screen detaches the player, which stops it.
        s.goBack();
        idle();
        // Back on screen type 8, the chat the media screen was opened from.
        assertEquals(8, s.screen.type);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }
}
