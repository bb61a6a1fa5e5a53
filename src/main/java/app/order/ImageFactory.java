/*
 * Makes the app's images: the logo, a service icon and a product picture. No art is shipped, so
 * each is a plain placeholder: one solid shape, in a colour of its own for each service and for
 * each product group.
 */
package app.order;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.cydato.app.MainActivity;

import org.json.JSONObject;

public final class ImageFactory {
    public final MainActivity activity;

    public ImageFactory(MainActivity activity) {
        this.activity = activity;
    }

    public final ImageView logoView() {
        return createShape(ViewFactory.colorAccent, GradientDrawable.RECTANGLE, 0);
    }

    public final ImageView serviceIcon(String kind) {
        int color;
        switch (kind) {
            case "phone": color = Color.rgb(0, 150, 214); break;
            case "telecom": color = Color.rgb(240, 140, 30); break;
            case "astu": color = Color.rgb(60, 170, 90); break;
            case "gb": color = Color.rgb(130, 80, 200); break;
            case "alem": color = Color.rgb(220, 60, 80); break;
            case "film": color = Color.rgb(230, 190, 40); break;
            case "landline": color = Color.rgb(90, 120, 150); break;
            case "pubg": color = Color.rgb(190, 110, 40); break;
            default: color = ViewFactory.colorTextSecondary; break;
        }
        // gb is a square, so it still differs from telecom when callers tint both in the accent.
        return createShape(color, "gb".equals(kind) ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL, 10);
    }

    /** A product's placeholder: one solid shape in the colour of its group, clear on the dark card. */
    public final ImageView createProductImage(JSONObject product) {
        int color;
        switch (ErrorMessages.getStringOrEmpty(product, "group")) {
            case "uc": color = Color.rgb(240, 190, 50); break;
            case "prime": color = Color.rgb(170, 120, 240); break;
            case "passes": color = Color.rgb(60, 190, 230); break;
            case "crates": color = Color.rgb(240, 120, 60); break;
            default: color = Color.rgb(160, 175, 185); break;
        }
        return createShape(color, GradientDrawable.RECTANGLE, 0);
    }

    /** An image of one solid shape that fills the view inside paddingDp. */
    public final ImageView createShape(int color, int shape, int paddingDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        drawable.setCornerRadius(activity.uiFactory.dp(8));
        ImageView image = new ImageView(activity);
        image.setImageDrawable(drawable);
        int padding = activity.uiFactory.dp(paddingDp);
        image.setPadding(padding, padding, padding, padding);
        return image;
    }

    // The callers' other names for the members above; each hands on to the one definition.
    public final ImageView createLogo() { return logoView(); }
    public final ImageView createServiceIcon(String kind) { return serviceIcon(kind); }
}
