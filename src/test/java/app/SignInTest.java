/*
 * Robolectric tests of sign-in by e-mail code and of sign-out. The first test walks the whole
 * login UI: a rejected address, a disabled resend that only opens after the wait, a change of
 * address, a wrong code and a pasted code. The second signs out through the settings dialog, then
 * asks the test server whether the session still exists. The third calls AppState and
 * OtpInputFilter directly to pin down the address and code rules. The server object supplies the
 * last code mailed to each address and can advance its own clock.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.order.AppState;
import app.order.OtpInputFilter;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in by e-mail code through the login screen, sign-out, and the code rules. */
public class SignInTest extends AppTestBase {
    /**
     * findViewById is given these integer ids as they stand, so each must equal the id of the
     * matching view in the built layout.
     */
    static final int EMAIL = 2131230909, SEND = 2131231159, CODE = 2131230850, VERIFY = 2131231270;
    static final String RESEND = "Kody täzeden ibermek";

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search that returns the first TextView whose text starts with the prefix, or
     * null. The resend button is found this way while it is disabled, and by its exact text only
     * after the wait.
     */
    private View startingWith(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = startingWith(((ViewGroup) view).getChildAt(i), prefix);
            if (found != null) return found;
        }
        return null;
    }

    private void showsError(String message) {
        assertTrue(texts().toString(), texts().contains(message));
    }

    /** The resend wait passes: the app's retry time (checked against the real clock) and the server's clock. */
    private void waitForResend() {
        // Idling the main looper for one second runs any work that falls due in that second, so
        // the resend button can be re-enabled before it is looked up.
        activity.viewModel.emailRetryAt = System.currentTimeMillis() - 1;
        server.advanceClock(61_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void signInByCodeThroughTheLoginScreenOpensTheScreenThatAsked() {
        launch();
        tap(activity.bottomNav.findViewById(NavigationTest.ORDERS));
        tapText("Girmek");
        assertEquals(4, activity.viewModel.screen.type);
        // An address with nothing after the @ is refused with a message before any code is sent.
        type(EMAIL, "someone@");
        tap(activity.findViewById(SEND));
        showsError("Dogry elektron poçta salgysyny giriziň.");
        type(EMAIL, "first@example.com");
        tap(activity.findViewById(SEND));
        await(() -> activity.findViewById(CODE) != null && activity.viewModel.inFlight.isEmpty());
        assertTrue(texts().contains("Kody şu salga iberdik: first@example.com"));
        // The first challenge id is kept so the resend can be shown to produce a new one.
        String firstChallenge = activity.viewModel.pendingCodeId;
        View resend = startingWith(activity.getWindow().getDecorView(), RESEND);
        // Tapping the disabled button anyway must still produce the too-many-attempts message.
        assertFalse(resend.isEnabled());
        tap(resend);
        showsError("Synanyşyk köp boldy. Biraz garaşyp täzeden synanyşyň.");
        waitForResend();
        resend = withText(RESEND);
        assertTrue(resend.isEnabled());
        tap(resend);
        await(() -> !activity.viewModel.pendingCodeId.equals(firstChallenge) && activity.viewModel.inFlight.isEmpty());
        // Changing the address makes the e-mail field editable again and removes the code field.
        tapText("Poçtany üýtgetmek");
        assertTrue(activity.findViewById(EMAIL).isEnabled());
        assertNull(activity.findViewById(CODE));
        type(EMAIL, "second@example.com");
        waitForResend();
        tap(activity.findViewById(SEND));
        await(() -> activity.findViewById(CODE) != null && activity.viewModel.inFlight.isEmpty());
        String code = server.lastCode("second@example.com");
        // This builds a code that is always wrong but still six digits: 123456 becomes 123457, and
        // 999999 wraps through 1000000 % 1000000 to 0, which formats as 000000.
        type(CODE, String.format(Locale.ROOT, "%06d", (Integer.parseInt(code) + 1) % 1_000_000));
        tap(activity.findViewById(VERIFY));
        idle();
        showsError("Kod nädogry ýa-da wagty gutardy. Poçta gelen 6 sanly kody giriziň.");
        // A pasted e-mail line keeps only its six-digit code.
        type(CODE, "Your code: " + code + ".");
        // The code field's input filter strips every character except the digits.
        assertEquals(code, ((EditText) activity.findViewById(CODE)).getText().toString());
        tap(activity.findViewById(VERIFY));
        // Once signed in, the orders tab that opened the login is shown again.
        await(() -> activity.viewModel.isSignedIn() && activity.viewModel.inFlight.isEmpty());
        assertEquals("second@example.com", activity.viewModel.account.optString("email"));
        assertEquals(6, activity.viewModel.screen.type);
        assertTrue(texts().contains("Sargytlarym"));
    }

    @Test
    public void signOutFromSettingsAfterConfirming() throws Exception {
        launch();
        signIn("out@example.com");
        tap(activity.bottomNav.findViewById(NavigationTest.SETTINGS));
        assertTrue(texts().contains("out@example.com"));
        // Only the positive button of the confirmation dialog signs the user out.
        tap(activity.findViewById(2131230983));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !activity.viewModel.isSignedIn() && activity.viewModel.inFlight.isEmpty());
        assertEquals(1, activity.viewModel.screen.type);
        // Asking the server shows the session ended there too, not only in the app's state.
        assertFalse(activity.viewModel.sessionConfig.requestJson("GET", "/api/auth/status", null).optBoolean("signedIn"));
    }

    @Test
    public void addressAndCodeRules() {
        launch();
        AppState state = activity.viewModel;
        state.requireLogin(null);
        // The bad addresses are a domain with no dot, a space in the local part, an empty local
        // part, two @ signs, and a 255-character address (250 x's plus "@c.de").
        for (String bad : new String[] {"a@b", "a b@c.de", "@c.de", "a@b.c@d", "x".repeat(250) + "@c.de"}) {
            state.email = bad;
            state.sendCode();
            assertEquals(bad, "INVALID_EMAIL", state.errorFor());
        }
        state.email = "  ok@c.de ";
        state.sendCode();
        // errorFor gives an empty string when the last action set no error.
        assertEquals("", state.errorFor());
        await(() -> !state.pendingCodeId.isEmpty() && state.inFlight.isEmpty());
        // Five digits, seven digits and letters are each refused as INVALID_CODE.
        for (String bad : new String[] {"12345", "1234567", "abcdef"}) {
            state.verifyCode(bad);
            assertEquals(bad, "INVALID_CODE", state.errorFor());
        }
        // An expired code and a missing challenge are refused before any request.
        long expires = state.codeExpiresAt;
        // The expiry is moved into the past, then restored, so that the check of the missing
        // challenge that follows starts from a valid time.
        state.codeExpiresAt = System.currentTimeMillis() - 1;
        state.verifyCode("123456");
        assertEquals("INVALID_CODE", state.errorFor());
        state.codeExpiresAt = expires;
        String challenge = state.pendingCodeId;
        state.pendingCodeId = "";
        state.verifyCode("123456");
        assertEquals("INVALID_CODE", state.errorFor());
        // An empty in-flight set proves none of the refused attempts sent a request.
        assertTrue(state.inFlight.isEmpty());
        // Separators are dropped before the six digits are checked.
        state.pendingCodeId = challenge;
        String code = server.lastCode("ok@c.de");
        // For code 123456 this sends "123 - 456". The separators are dropped, so the verify-code
        // request starts.
        state.verifyCode(code.substring(0, 3) + " - " + code.substring(3));
        assertTrue(state.inFlight.contains("verify-code"));
        await(() -> state.isSignedIn() && state.inFlight.isEmpty());

        OtpInputFilter filter = new OtpInputFilter();
        assertEquals("123456", filter.filter("Code 123456.", 0, 12, null, 0, 0));
        assertEquals("123456654321", filter.filter("123456 or 654321", 0, 16, null, 0, 0).toString());
        assertEquals("12", filter.filter("a1b2", 0, 4, null, 0, 0).toString());
        // The filter returns null when the input is already all digits, which, under the
        // InputFilter convention, keeps the typed text unchanged.
        assertNull(filter.filter("12", 0, 2, null, 0, 0));
        // The filter only drops non-digits and does not cut the length: seven digits stay seven,
        // and two codes join into twelve digits.
        assertEquals("1234567", filter.filter("1234567 x", 0, 9, null, 0, 0).toString());
    }
}
