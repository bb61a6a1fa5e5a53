/*
 * Base for the app's Robolectric tests: each test gets a fresh stub server on port 8787 and can
 * launch MainActivity, then drive it through its view model and its views. The app's requests run
 * on their own threads, so await polls a condition while idling the main looper. Several helpers
 * end by waiting until the view model's in-flight set is empty. Views are found by walking the
 * visible view tree from the window's decor view and matching shown text. Teardown winds down the
 * activity before stopping the server.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydato.app.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Starts the stand-in server on the port that api_base_url names and MainActivity in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set per test by startServer; a test that starts a new server must store it here so
     * stopServer stops that one.
     */
    protected StubServer server;
    /**
     * Null until launch or a test builds the activity itself; stopServer uses the null to skip
     * tearing down an activity that never started.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() {
        server = StubServer.start(8787);
    }

    @After
    public void stopServer() {
        // The activity lifecycle is wound down first, then the server is stopped.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup only drives the lifecycle; launch returns once the account has loaded and no
        // request is still in flight.
        await(() -> activity.viewModel.account != null && activity.viewModel.inFlight.isEmpty());
        return activity;
    }

    /** Runs the main looper until the condition holds; requests run on the app's own threads. */
    protected void await(BooleanSupplier condition) {
        // A 10 s deadline; on timeout the error lists the visible texts, showing where the app
        // stopped.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever has been posted to the main thread so far, before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen shows " + texts());
            try {
                // The sleep gives the request threads time to finish between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void idle() {
        await(() -> activity.viewModel.inFlight.isEmpty());
    }

    /** The texts of the shown views, in layout order. */
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views are skipped together with all their children, so both searches
        // see only what is shown.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    protected View withText(String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts());
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly; a view whose text only contains the string is not found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The search is depth first, so when several views show the same text, the first
                // in layout order wins.
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view or the nearest clickable parent, as a tap would. */
    protected void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // performClick runs the click listener, and idling then runs whatever that listener posted
        // to the main looper.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tapText(String text) {
        tap(withText(text));
    }

    /** Signs in through the app's own e-mail code flow, on the login screen the app opened or a new one. */
    protected void signIn(String email) {
        activity.viewModel.email = email;
        // Requires login only when the current screen type is not 4, the type this helper takes as
        // the login screen already open.
        if (activity.viewModel.screen.type != 4) activity.viewModel.requireLogin(null);
        activity.viewModel.sendCode();
        // verifyCode needs the challenge from sendCode, and pendingCodeId becomes non-empty only
        // once the send has returned.
        await(() -> !activity.viewModel.pendingCodeId.isEmpty());
        // The stub server keeps the last code it issued for each address, so no inbox is needed.
        activity.viewModel.verifyCode(server.lastCode(email));
        await(() -> activity.viewModel.isSignedIn() && activity.viewModel.inFlight.isEmpty());
    }

    /** A touch event with one pointer per x, y pair, for pinch and double-tap gestures. */
    protected static MotionEvent touch(long t, int action, float... xy) {
        // An odd trailing coordinate is ignored; two pairs make a two-pointer event with pointer
        // ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time 0, no meta or button state, precision 1, device 0, and edge flags and flags
        // both 0; only the time, action and pointers vary between events.
        return MotionEvent.obtain(0, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
