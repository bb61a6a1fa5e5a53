/*
 * The ViewModel factory MainActivity hands to ViewModelProvider: it creates the AppState with a
 * client for the server named by the api_base_url setting and a small thread pool, which
 * AppState.onCleared shuts down.
 */
package app.order;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.cydato.app.MainActivity;
import com.cydato.app.R;

import java.net.CookieManager;
import java.util.concurrent.Executors;

public final class AppStateFactory implements ViewModelProvider.Factory {
    public final MainActivity activity;

    public AppStateFactory(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        ApiClient client = new ApiClient(activity.getString(R.string.api_base_url), new HttpHelper(), false, new CookieManager());
        return (T) new AppState(activity, client, Executors.newFixedThreadPool(3));
    }
}
