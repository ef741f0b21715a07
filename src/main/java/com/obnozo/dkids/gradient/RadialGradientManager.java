/*
 * Exposes RadialGradientView to React Native as "BVRadialGradient", mapping colors, stops, a
 * center point and a CSS-style size keyword onto the view's setters. The center arrives as
 * fractions of the view's width and height. Border-radius props are converted from
 * density-independent units to pixels before they are applied.
 */
package com.obnozo.dkids.gradient;

import android.graphics.PointF;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;
import com.facebook.yoga.YogaConstants;

import java.util.Locale;

import javax.annotation.Nullable;

public class RadialGradientManager extends ViewGroupManager<RadialGradientView> {

  public static final String REACT_CLASS = "BVRadialGradient";

  public static final String PROP_COLORS = "colors";
  public static final String PROP_START_POS = "startPoint";
  public static final String PROP_LOCATIONS = "locations";
  public static final String PROP_CSS_SIZE = "cssSize";

  @Override
  protected RadialGradientView createViewInstance(ThemedReactContext context) {
    return new RadialGradientView(context);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @ReactProp(name = PROP_COLORS)
  public void setColors(RadialGradientView view, ReadableArray colors) {
    view.setColors(colors);
  }

  @ReactProp(name = PROP_LOCATIONS)
  public void setLocations(RadialGradientView view, ReadableArray locations) {
    // A null locations prop is ignored, so the view keeps its previous stops. Once stops are
    // given, the gradient is drawn only while stop and color counts match.
    if (locations != null) {
      view.setLocations(locations);
    }
  }

  @ReactProp(name = PROP_START_POS)
  public void setStartPosition(RadialGradientView view, @Nullable ReadableMap position) {
    // With no startPoint, the center is the top-left corner (0, 0).
    if (position == null) {
      view.setStartPosition(new PointF(0, 0));
    } else {
      double x = position.getDouble("x");
      double y = position.getDouble("y");
      view.setStartPosition(new PointF((float) x, (float) y));
    }
  }

  @ReactProp(name = PROP_CSS_SIZE)
  public void setCssSize(RadialGradientView view, @Nullable String cssSize) {
    // Null falls back to farthest-corner, which is also the view's initial size.
    if (cssSize == null) {
      view.setCssSize(RadialGradientView.CssSize.FARTHEST_CORNER);
    } else {
      // Upper-cases the string with a fixed locale and swaps hyphens for underscores, so
      // "closest-side" becomes CLOSEST_SIDE; a string that matches no constant makes Enum.valueOf
      // throw IllegalArgumentException.
      view.setCssSize(
        RadialGradientView.CssSize.valueOf(cssSize.toUpperCase(Locale.US).replace("-", "_"))
      );
    }
  }

  /**
   * Index 0 is borderRadius and reaches the view's override that rebuilds its clip path;
   * per-corner props at indexes 1 to 8 go to ReactViewGroup as index minus one and are not read by
   * the gradient path.
   */
  @ReactPropGroup(
      names = {
        "borderRadius",
        "borderTopLeftRadius",
        "borderTopRightRadius",
        "borderBottomRightRadius",
        "borderBottomLeftRadius",
        "borderTopStartRadius",
        "borderTopEndRadius",
        "borderBottomStartRadius",
        "borderBottomEndRadius"
      },
      defaultFloat = 1E21F)
  public void setBorderRadius(RadialGradientView view, int index, float borderRadius) {
    // Negative radii are swapped for the group's default value, so they behave like an absent
    // prop.
    if (!YogaConstants.isUndefined(borderRadius) && borderRadius < 0) {
      borderRadius = 1E21F;
    }

    // Defined values are scaled from dp to pixels, for example 10 dp at density 3 becomes 30
    // pixels.
    if (!YogaConstants.isUndefined(borderRadius)) {
      borderRadius = PixelUtil.toPixelFromDIP(borderRadius);
    }

    if (index == 0) {
      view.setBorderRadius(borderRadius);
    } else {
      view.setBorderRadius(borderRadius, index - 1);
    }
  }
}
