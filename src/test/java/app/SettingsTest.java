/*
 * Robolectric tests that drive the settings tab through the AppTestBase helpers. The first test
 * checks that a language picked in the dialog relabels both the screen and the bottom navigation,
 * and that the choice survives destroying and relaunching the activity. The second follows the
 * privacy, FAQ and About entries, checking each through the intent Robolectric records or the view
 * model's current screen. The third posts a support message straight to the test server, then lets
 * home's timed poll pick up the unread count.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.cydato.app.R;

import java.time.Duration;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The language, the FAQ, About and privacy link, and the home unread summary. */
public class SettingsTest extends AppTestBase {
    /**
     * The tab's view id comes from NavigationTest, so both test classes tap the same
     * bottom-navigation item.
     */
    private void settings() {
        tap(activity.bottomNav.findViewById(NavigationTest.SETTINGS));
    }

    /**
     * Clicks row `index` in the language dialog's list; in the test below, 1 gives Russian labels
     * and 0 gives Turkmen ones. idle() lets the work posted by the click run before the caller
     * asserts.
     */
    private void chooseLanguage(int index) {
        tap(activity.findViewById(R.id.languageButton));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    /**
     * Robolectric pops the intent it hands back, so each call returns the next activity start in
     * order.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void languageChoiceIsShownAndKeptAfterARestart() {
        launch();
        settings();
        chooseLanguage(1);
        assertTrue(texts().toString(), texts().contains("Настройки") && texts().contains("Русский"));
        assertEquals("Заказы", activity.bottomNav.getMenu().findItem(NavigationTest.ORDERS).getTitle().toString());
        // A full destroy and relaunch shows the language is restored on the new activity, not just
        // kept in the old activity's views.
        controller.pause().stop().destroy();
        launch();
        assertTrue(texts().toString(), texts().contains("Услуги"));
        settings();
        chooseLanguage(0);
        assertTrue(texts().toString(), texts().contains("Sazlamalar") && texts().contains("Türkmençe"));
    }

    @Test
    public void faqAnswersAboutMailAndChatAndThePrivacyLink() {
        launch();
        signIn("help@example.com");
        settings();
        tapText("Maglumatlar barada");
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://app.example/?view=privacy", privacy.getDataString());
        tapText("FAQ");
        String answer = "Hyzmaty saýlaň, alyjynyň maglumatlaryny we möçberi giriziň. Barlag ekranynda maglumatlary tassyklap, sargyt dörediň.";
        // The answer is hidden until its question is tapped, so the text check must fail first.
        assertFalse(texts().contains(answer));
        tapText("Nädip sargyt bermeli?");
        assertTrue(texts().contains(answer));
        // Going back to settings is needed so the About entry can be tapped.
        activity.getOnBackPressedDispatcher().onBackPressed();
        tapText("Biz barada");
        assertEquals(11, activity.viewModel.screen.type);
        tapText("support@company.example");
        Intent mail = nextStarted();
        assertEquals("mailto", mail.getData().getScheme());
        // Either action is accepted, as long as the intent carries a mailto address.
        assertTrue(Intent.ACTION_VIEW.equals(mail.getAction()) || Intent.ACTION_SENDTO.equals(mail.getAction()));
        tapText("Bize ýazmak");
        idle();
        assertEquals("CHAT:support", activity.viewModel.screen.describe());
    }

    @Test
    public void homeShowsTheUnreadSummaryAfterSignIn() throws Exception {
        launch();
        signIn("summary@example.com");
        // The stand-in answers each support message automatically; the answer stays unread.
        activity.viewModel.sessionConfig.requestJson("POST", "/api/chat/support",
                new JSONObject().put("body", "hello").put("requestId", UUID.randomUUID().toString()));
        // Home's poll, 8 s after the start, asks for the summary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Waiting for nothing to be in flight as well keeps the screen and text checks from racing
        // the summary request.
        await(() -> activity.viewModel.unreadCount == 1 && activity.viewModel.inFlight.isEmpty());
        assertEquals(1, activity.viewModel.screen.type);
        assertTrue(texts().toString(), texts().contains("1 täze habar"));
    }
}
