/*
 * Wraps a Context in a ContextThemeWrapper built from a theme resource that a view's default style
 * supplies, then layers more styles onto the wrapper's theme. Both entry points read the base
 * resource through getThemeResId. They return the given Context unchanged when there is nothing to
 * apply. On the wrapped theme, the resources named by the caller's style attributes are applied
 * first. The theme set directly in the layout attributes is applied last, so its values win.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;
import com.google.android.material.R;

/**
 * Utility class that wraps a Context with the theme overlay declared on a View.
 *
 * <p>The overlay is picked from the {@link android.R.attr#theme android:theme} attribute or, when
 * that is not set, from the app's own theme attribute.
 */
public abstract class ThemeOverlay {

  /** Overlays a style resource on a given Context. */
  public static Context createThemedContext(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // An empty attribute array skips the copied-style step, so only the base theme and the
    // layout's theme attribute are applied.
    return createThemedContextWithStyles(context, attrs, defStyleAttr, defStyleRes, new int[0]);
  }

  /** Overlays the given style resources on a given Context. */
  public static Context createThemedContextWithStyles(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      int[] styleAttributeIds) {

    int themeRes = getThemeResId(context, attrs, defStyleAttr, defStyleRes);
    // A Context that is already a ContextThemeWrapper for the same resource id comes back as is, so
    // nested calls do not add a second identical wrapper.
    boolean hasOverlay =
        (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == themeRes;
    if (themeRes == 0 || hasOverlay) {
      // Don't overlay if there is no theme overlay defined, or if there is already an overlay on
      // the Context.
      return context;
    }

    ContextThemeWrapper wrappedContext = new ContextThemeWrapper(context, themeRes);

    // Each slot holds the style resource found for the matching attribute, or 0 when it is unset.
    // The values are read through the original Context, not the wrapper, and the TypedArray is
    // recycled once read.
    int[] copiedStyleAttributes = new int[styleAttributeIds.length];
    if (styleAttributeIds.length > 0) {
      TypedArray copiedAttributes =
          context.obtainStyledAttributes(attrs, styleAttributeIds, defStyleAttr, defStyleRes);
      for (int attrIndex = 0; attrIndex < styleAttributeIds.length; attrIndex++) {
        copiedStyleAttributes[attrIndex] = copiedAttributes.getResourceId(attrIndex, 0);
      }
      copiedAttributes.recycle();
    }

    for (int i = 0; i < copiedStyleAttributes.length; i++) {
      if (copiedStyleAttributes[i] != 0) {
        // With force set to true, each later style overwrites values set by earlier ones.
        wrappedContext.getTheme().applyStyle(copiedStyleAttributes[i], true);
      }
    }

    // Reads the layout attributes only, with no default style. Index 0 is android:theme, and index
    // 1 is used only when index 0 is 0.
    TypedArray theme = context.obtainStyledAttributes(attrs, styleAttrs);
    int frameworkTheme = theme.getResourceId(0, 0);
    int materialTheme = theme.getResourceId(1, 0);
    theme.recycle();

    int theTheme = frameworkTheme != 0 ? frameworkTheme : materialTheme;
    if (theTheme != 0) {
      wrappedContext.getTheme().applyStyle(theTheme, true);
    }
    return wrappedContext;
  }

  // android:theme first; the second attribute is used only when android:theme is not set.
  public static final int[] styleAttrs = {android.R.attr.theme, R.attr.theme};

  public static final int[] styleRefAttrs = {R.attr.materialThemeOverlay};
  /**
   * Return the style resource ID of the theme overlay attribute.
   *
   * @param context The Context that is used to access resources.
   * @param attrs AttributeSet from the View's constructor containing attribute data.
   * @param defStyleAttr Default style attribute that contains a reference to a styleRes that
   *     provides custom attribute values when no value has been set in the layout.
   * @param defStyleRes Resource ID containing default styles to be used when attributes are not
   *     specified in the layout, style, or theme.
   * @return the resource ID for the theme overlay.
   */
  private static int getThemeResId(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // Passing defStyleAttr and defStyleRes lets the default style supply the resource when the
    // layout does not; 0 means none was found.
    TypedArray a = context.obtainStyledAttributes(attrs, styleRefAttrs, defStyleAttr, defStyleRes);
    int themeResId = a.getResourceId(0, 0);

    a.recycle();
    return themeResId;
  }
}
