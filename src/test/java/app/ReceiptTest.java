/*
 * Tests the receipt screen's image handling and the download checks MediaDownloader makes.
 * openReceipt creates an order in test mode and advances the stub server's clock past its
 * processing time. It then refreshes, opens the receipt and waits until the ZoomImageView has its
 * bitmap; the zoom, share, save and PDF-page tests all start from there. The download test calls
 * MediaDownloader.process directly: against StubServer for the id, status and session checks, and
 * against a local HttpServer that returns chosen bodies and content types.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.order.ApiClient;
import app.order.ApiException;
import app.order.AppState;
import app.order.FileNamePair;
import app.order.HttpHelper;
import app.order.MediaDownloader;
import app.order.PreviewUpdateTask;
import app.order.ZoomImageView;

import com.cydato.app.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The receipt, and MediaDownloader's receipt checks. */
public class ReceiptTest extends AppTestBase {
    private AppState state() {
        return activity.viewModel;
    }


    private static void gesture(View view, MotionEvent... events) {
        // Sends the events to the view in order, as one continuous touch stream.
        for (MotionEvent e : events) view.dispatchTouchEvent(e);
    }

    private static float translateX(ZoomImageView image) {
        float[] values = new float[9];
        // The horizontal pan is read from the view's transform matrix.
        image.matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private ZoomImageView openReceipt() throws Exception {
        // testMode is set before launch, and the first screen then shows the label asserted next.
        server.testMode = true;
        launch();
        assertTrue(texts().contains("Synag"));
        signIn("receipt@example.com");
        String id = OrderFlowTest.createOrder(state().sessionConfig);
        state().openOrder(id);
        idle();
        assertTrue(texts().containsAll(java.util.List.of("Bu synag sargydy. Hakyky pul geçirilmedi.", "Çek garaşylýar")));
        // Advancing past PROCESSING_MS lets the order complete, and the refresh tap then shows it
        // done with a receipt.
        server.advanceClock(StubServer.PROCESSING_MS);
        tapText("Täzelemek");
        idle();
        assertTrue(texts().containsAll(java.util.List.of("Tamamlandy", "Çek goşuldy", "Çeki açmak")));
        tap(activity.findViewById(R.id.receiptButton));
        idle();
        assertEquals("RECEIPT:" + id, state().screen.describe());
        assertEquals("image/png", state().exportMimeType);
        ZoomImageView image = find(activity.contentFrame);
        await(() -> image.bitmap != null);
        // Lets main-looper work posted within the next 100 ms run before the test touches the
        // image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return image;
    }

    /**
     * Depth-first search that returns the first ZoomImageView, or null if the tree has none.
     */
    private static ZoomImageView find(View view) {
        if (view instanceof ZoomImageView) return (ZoomImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ZoomImageView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void receiptZoomsSharesOpensElsewhereAndSaves() throws Exception {
        ZoomImageView image = openReceipt();
        assertTrue(image.getWidth() > 0);
        // Pointer-up and pointer-down actions for pointer index 1, built by shifting the index
        // into the action.
        int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The two pointers spread from 100,100/200,200 to 0,0/300,300, and the scale must end
        // above 1.4.
        gesture(image, touch(0, MotionEvent.ACTION_DOWN, 100, 100), touch(10, down, 100, 100, 200, 200),
                touch(20, MotionEvent.ACTION_MOVE, 50, 50, 250, 250), touch(30, MotionEvent.ACTION_MOVE, 0, 0, 300, 300));
        assertTrue("zoomed: " + image.scale, image.scale > 1.4f);
        float x = translateX(image);
        // The finger left down after the pinch pans from where it is, not from where it went down.
        gesture(image, touch(40, up, 0, 0, 300, 300), touch(45, MotionEvent.ACTION_MOVE, 30, 0), touch(50, MotionEvent.ACTION_UP, 30, 0));
        assertEquals(x + 30, translateX(image), 0.01f);
        x = translateX(image);
        // A fresh one-finger drag of 30 pans by 30 again.
        gesture(image, touch(100, MotionEvent.ACTION_DOWN, 100, 100), touch(110, MotionEvent.ACTION_MOVE, 130, 100),
                touch(120, MotionEvent.ACTION_UP, 130, 100));
        assertEquals(x + 30, translateX(image), 0.01f);
        // Two taps 150 ms apart at the same point reset the scale to 1.
        gesture(image, touch(200, MotionEvent.ACTION_DOWN, 150, 150), touch(250, MotionEvent.ACTION_UP, 150, 150),
                touch(350, MotionEvent.ACTION_DOWN, 150, 150), touch(400, MotionEvent.ACTION_UP, 150, 150));
        assertEquals(1f, image.scale, 0f);

        ShadowActivity shadow = shadowOf(activity);
        tapText("Paýlaşmak");
        // Sharing goes through a chooser, and the real intent is its EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI from the receipts authority.
        assertEquals("com.cydato.app.receipts", shared.getAuthority());
        tapText("Başga programmada açmak");
        Intent view = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opening in another app uses the same URI and grants read permission.
        assertEquals(shared, view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        tapText("Çeki telefonda saklamak");
        ShadowActivity.IntentForResult save = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        // The save picker proposes the export file's name.
        assertEquals(state().exportFile.getName(), save.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri target = Uri.parse("content://documents/receipt.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is registered for the picked URI so the copy lands in out; once the toast
        // appears, out must match the export file byte for byte.
        shadowOf(activity.getContentResolver()).registerOutputStream(target, out);
        shadow.receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(target));
        await(() -> "Çek saklandy".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(state().exportFile.toPath()), out.toByteArray());
    }

    /** Runs what BitmapLoaderTask posts for page `index` of a three-page PDF on the panel now shown. */
    private void pdfPage(int index) {
        ZoomImageView image = find(activity.contentFrame);
        await(() -> image.bitmap != null);
        ViewGroup frame = (ViewGroup) image.getParent();
        ViewGroup content = (ViewGroup) frame.getParent();
        // Builds the task by hand on the views now shown: the frame's second child is the page
        // label, and the view after the frame in its parent is the row passed last. The page count
        // is fixed at 3.
        new PreviewUpdateTask(activity, activity.renderToken, null, image.bitmap, (TextView) frame.getChildAt(1), state(), image, 3,
                activity.uiFactory, index, (LinearLayout) content.getChildAt(content.indexOfChild(frame) + 1)).run();
        assertTrue(texts().contains((index + 1) + " / 3"));
    }

    @Test
    public void pdfPagesGoForwardAndBack() throws Exception {
        openReceipt();
        pdfPage(0);
        // On the first page the back arrow is disabled.
        assertFalse(withText("\u2039").isEnabled());
        tapText("\u203a");
        // Forward asks for page 1 through pendingScroll, and pdfPage then renders that page.
        assertEquals(1, activity.pendingScroll);
        pdfPage(1);
        tapText("\u203a");
        assertEquals(2, activity.pendingScroll);
        pdfPage(2);
        // On the last page forward is disabled, and back asks for page 1.
        assertFalse(withText("\u203a").isEnabled());
        tapText("\u2039");
        assertEquals(1, activity.pendingScroll);
    }

    @Test
    public void receiptDownloadChecksIdStatusTypeAndSession() throws Exception {
        launch();
        signIn("checks@example.com");
        int generation = state().requestGeneration;
        // An order made before test mode is on, with no clock advance, has no receipt, giving
        // RECEIPT_NOT_FOUND 404.
        assertEquals("RECEIPT_NOT_FOUND 404", failure(state().sessionConfig, OrderFlowTest.createOrder(state().sessionConfig), generation));
        server.testMode = true;
        String id = OrderFlowTest.createOrder(state().sessionConfig);
        server.advanceClock(StubServer.PROCESSING_MS);
        // A non-UUID id and an unknown UUID both give ORDER_NOT_FOUND 404.
        assertEquals("ORDER_NOT_FOUND 404", failure(state().sessionConfig, "42", generation));
        assertEquals("ORDER_NOT_FOUND 404", failure(state().sessionConfig, UUID.randomUUID().toString(), generation));
        // A generation other than the captured one gives SIGN_IN_REQUIRED 401.
        assertEquals("SIGN_IN_REQUIRED 401", failure(state().sessionConfig, id, generation + 1));

        // A real download supplies the PNG bytes that the local server below reuses.
        byte[] png = Files.readAllBytes(((FileNamePair) new MediaDownloader(state(), id, generation, 1).process(state().sessionConfig)).file.toPath());
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            // The first letter of the path's element at index 3 picks the case; index 0 is the
            // empty text before the leading slash.
            String kind = ex.getRequestURI().getPath().split("/")[3].substring(0, 1);
            // a sends PNG bytes labelled image/jpeg, b a PDF under a mixed-case type with a
            // parameter, c three bytes labelled image/png, and d status 500.
            byte[] body = kind.equals("a") ? png : kind.equals("b") ? pdf : kind.equals("c") ? new byte[] {(byte) 0x89, 'P', 'N'} : "oops".getBytes();
            ex.getResponseHeaders().set("Content-Type", kind.equals("a") ? "image/jpeg" : kind.equals("b") ? "Application/PDF; charset=x" : "image/png");
            ex.sendResponseHeaders(kind.equals("d") ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            ApiClient client = new ApiClient("http://127.0.0.1:" + other.getAddress().getPort(), new HttpHelper(), true, new CookieManager());
            // Dropping one character of the UUID and prefixing the case letter keeps each key at
            // 36 characters.
            String base = UUID.randomUUID().toString().substring(1);
            // The bytes do not match the declared JPEG type, giving INVALID_RECEIPT 415.
            assertEquals("INVALID_RECEIPT 415", failure(client, "a" + base, generation));
            FileNamePair saved = (FileNamePair) new MediaDownloader(state(), "b" + base, generation, 1).process(client);
            // The PDF is accepted: its type is normalised to application/pdf and the file is named
            // receipt-<key>.pdf.
            assertEquals("application/pdf", saved.name);
            assertEquals("receipt-b" + base + ".pdf", saved.file.getName());
            assertArrayEquals(pdf, Files.readAllBytes(saved.file.toPath()));
            // Three bytes under image/png are refused as well.
            assertEquals("INVALID_RECEIPT 415", failure(client, "c" + base, generation));
            // A server error maps to RECEIPT_NOT_FOUND, keeping the status 500.
            assertEquals("RECEIPT_NOT_FOUND 500", failure(client, "d" + base, generation));
        } finally {
            // Stopping with no delay frees the port however the asserts ended.
            other.stop(0);
        }
    }

    /**
     * Returns "saved" on success, otherwise the error code and HTTP status joined by a space.
     */
    private String failure(ApiClient client, String key, int generation) throws Exception {
        try {
            new MediaDownloader(state(), key, generation, 1).process(client);
            return "saved";
        } catch (ApiException e) {
            return e.errorCode + " " + e.httpStatus;
        }
    }
}
