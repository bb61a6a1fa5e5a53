package app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1, and the README's start command: starts the app and prints what the first screen shows. */
public class StartTest extends AppTestBase {
    @Test
    public void homeShowsServicesAfterMetaAndAuth() {
        launch();
        System.out.println(String.join("\n", texts()));
        assertTrue(activity.viewModel.testConfig.optBoolean("testMode"));
        assertTrue(activity.viewModel.account.has("signedIn"));
        assertTrue(texts().toString(), texts().contains("Baş sahypa"));
    }
}
