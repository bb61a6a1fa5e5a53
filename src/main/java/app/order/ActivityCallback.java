/*
 * Serves MainActivity as several callback types: a value observer that re-renders, an insets
 * listener that pads the root view, and a result handler. By kind, the handler either uploads a
 * captured file or requests a picked media item for the pending order.
 */
package app.order;

import N.B0_2;
import N.z0_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cydato.app.MainActivity;

import java.io.File;

public final class ActivityCallback implements L0.o_2, N.t_2, androidx.lifecycle.A_2, c.b_2 {
    public final int kind;
    public final MainActivity activity;
    public ActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    /**
     * The received Long is not used; any change simply triggers a full render.
     */
    @Override
    public void y(Object value) {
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
    public B0_2 o(View view, B0_2 rawInsets) {
        int initTab = MainActivity.INITIAL_TAB;
        MainActivity activity = this.activity;
                z0_2 insets = rawInsets.a;
                F.c_2 systemBars = insets.f(135);
                F.c_2 ime = insets.f(8);
        activity.isRefreshing = insets.o(8);
                View root = activity.rootLayout;
                int left = systemBars.a;
                int top = systemBars.b;
                int right = systemBars.c;
                int bottom = Math.max(systemBars.d, ime.d);
                root.setPadding(left, top, right, bottom);
        return B0_2.b;
    }
    @Override
    public void a(Object result) {
        switch (this.kind) {
        case 3: {
            c.a_2 captured = (c.a_2) result;
                    MainActivity activity = this.activity;
                    File file = activity.cacheFile;
            // cacheFile is cleared before the checks, so each capture file is consumed once
            // whatever the outcome.
            activity.cacheFile = null;
            Intent intent = captured.b;
                    Uri uri = intent == null ? null : intent.getData();
                    // Requires an OK result, a returned URI and an existing capture file. The
                    // upload then runs on the view model's executor as FileTask mode 2.
                    if (captured.a == Activity.RESULT_OK && uri != null && file != null && file.isFile()) {
                        AppState viewModel = activity.viewModel;
                if (viewModel == null || !viewModel.isSignedIn()) {
                    return;
                }
                Context context = activity.getApplicationContext();
                        activity.viewModel.executor.execute(new FileTask(activity, file, context, uri, 2));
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
                        && viewModel.session.state == 8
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
