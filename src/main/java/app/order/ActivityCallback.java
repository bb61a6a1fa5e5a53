/*
 * Serves MainActivity as several callback types: a value observer that re-renders, an insets
 * listener that pads the root view, and a result handler. By kind, the handler either uploads a
 * captured file or requests a picked media item for the pending order.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.cydato.app.MainActivity;
import com.google.android.material.navigation.NavigationBarView;

import java.io.File;

public final class ActivityCallback implements NavigationBarView.OnItemSelectedListener, OnApplyWindowInsetsListener, Observer, ActivityResultCallback {
    public final int kind;
    public final MainActivity activity;
    public ActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    /**
     * Home, Orders and Settings open screens 1, 6 and 9, the types render selects them for. A
     * selection that render makes itself (isNavUpdating) does nothing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        MainActivity activity = this.activity;
        if (activity.isNavUpdating) {
            return true;
        }
        switch (item.getItemId()) {
        case 2131231043:
            activity.viewModel.resetTo(1);
            break;
        case 2131231044:
            activity.viewModel.resetTo(6);
            break;
        case 2131231045:
            activity.viewModel.resetTo(9);
            break;
        }
        return true;
    }
    /**
     * The received Long is not used; any change simply triggers a full render.
     */
    @Override
    public void onChanged(Object value) {
        Long totalCents = (Long) value;
        int initTab = MainActivity.INITIAL_TAB;
        MainActivity activity = this.activity;
        activity.render();
    }
    /**
     * Left, top and right padding come from the mask-135 insets. Bottom takes the larger of their
     * bottom and the mask-8 bottom, so with a 48 px bar and 300 px from mask 8 the root gets 300.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat rawInsets) {
        int initTab = MainActivity.INITIAL_TAB;
        MainActivity activity = this.activity;
                Insets systemBars = rawInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                Insets ime = rawInsets.getInsets(WindowInsetsCompat.Type.ime());
        activity.isRefreshing = rawInsets.isVisible(WindowInsetsCompat.Type.ime());
                View root = activity.rootLayout;
                int left = systemBars.left;
                int top = systemBars.top;
                int right = systemBars.right;
                int bottom = Math.max(systemBars.bottom, ime.bottom);
                root.setPadding(left, top, right, bottom);
        return WindowInsetsCompat.CONSUMED;
    }
    @Override
    public void onActivityResult(Object result) {
        switch (this.kind) {
        case 3: {
            ActivityResult captured = (ActivityResult) result;
                    MainActivity activity = this.activity;
                    File file = activity.cacheFile;
            // cacheFile is cleared before the checks, so each capture file is consumed once
            // whatever the outcome.
            activity.cacheFile = null;
            Intent intent = captured.getData();
                    Uri uri = intent == null ? null : intent.getData();
                    // Requires an OK result, a returned URI and an existing capture file. The
                    // upload then runs on the view model's executor as RegionPickerTask mode 2.
                    if (captured.getResultCode() == Activity.RESULT_OK && uri != null && file != null && file.isFile()) {
                        AppState viewModel = activity.viewModel;
                if (viewModel == null || !viewModel.isSignedIn()) {
                    return;
                }
                Context context = activity.getApplicationContext();
                        activity.viewModel.executor.execute(new RegionPickerTask(activity, file, context, uri, 2));
            }
            break;
        }
        default: {
            MainActivity activity = this.activity;
                    Uri uri = (Uri) result;
                    AppState viewModel = activity.viewModel;
            if (viewModel != null) {
                        String orderId     = activity.pendingOrder;
                int generation = activity.pendingRequestCode;
                        // The pick is used only if requestGeneration still equals
                        // pendingRequestCode, the chat is still on pendingOrder, the session is in
                        // state 8 and sending is allowed. Otherwise it is dropped silently.
                        if (uri != null
                        && generation == viewModel.requestGeneration
                        && viewModel.isSignedIn()
                        && viewModel.chatTarget.equals(orderId)
                        && viewModel.screen.type == 8
                        && viewModel.canSend()) {
                    viewModel.request("pick-media", true, false, new UriMediaLoader(viewModel, uri, generation,
                        orderId), new MediaDownloader(generation, viewModel, orderId));
                }
            }
            break;
        }
        }
    }
}
