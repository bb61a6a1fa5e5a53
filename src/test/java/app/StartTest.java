package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The README's start command: starts the app and prints what the first screen shows. */
public class StartTest extends AppTestBase {
    @Test
    public void homeShowsServicesAfterMetaAndAuth() {
        launch();
        System.out.println(String.join("\n", texts()));
        // The "Synag" tag shows exactly when the stand-in runs in test mode (off unless set).
        assertEquals(server.testMode, activity.viewModel.testConfig.optBoolean("testMode"));
        assertEquals(server.testMode, texts().contains("Synag"));
        assertTrue(activity.viewModel.account.has("signedIn"));
        assertTrue(texts().toString(), texts().contains("Baş sahypa"));
    }
}
