/*
 * Bridges the React Native view name "BVLinearGradient" to LinearGradientView, turning JavaScript
 * props into setter calls on that view. Color and stop arrays pass through unchanged. Start and
 * end points become PointF values that stay fractions of the view size. Each border-radius prop is
 * converted from density-independent units to pixels before it reaches the view.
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

import javax.annotation.Nullable;

/**
 * React Native creates one LinearGradientView per mounted component through this manager and then
 * routes each changed prop to the matching annotated setter below.
 */
public class LinearGradientManager extends ViewGroupManager<LinearGradientView> {

  public static final String REACT_CLASS = "BVLinearGradient";

  public static final String PROP_COLORS = "colors";
  public static final String PROP_START_POS = "startPoint";
  public static final String PROP_END_POS = "endPoint";
  public static final String PROP_LOCATIONS = "locations";

  @Override
  protected LinearGradientView createViewInstance(ThemedReactContext context) {
    return new LinearGradientView(context);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @ReactProp(name = PROP_COLORS)
  public void setColors(LinearGradientView view, ReadableArray colors) {
    view.setColors(colors);
  }

  @ReactProp(name = PROP_LOCATIONS)
  public void setLocations(LinearGradientView view, ReadableArray locations) {
    // A null locations prop is ignored, so the view keeps its previous stops. Once stops are
    // given, the gradient is drawn only while stop and color counts match.
    if (locations != null) {
      view.setLocations(locations);
    }
  }

  @ReactProp(name = PROP_START_POS)
  public void setStartPosition(LinearGradientView view, @Nullable ReadableMap position) {
    // A missing point maps to the top-left corner (0, 0); if both points are missing, start and
    // end coincide.
    if (position == null) {
      view.setStartPosition(new PointF(0, 0));
    } else {
      // x and y are fractions of the view's width and height, not pixels: {x: 0.5, y: 1} on a 200
      // by 100 view is placed by LinearGradientView at (100, 100).
      double x = position.getDouble("x");
      double y = position.getDouble("y");
      view.setStartPosition(new PointF((float) x, (float) y));
    }
  }

  @ReactProp(name = PROP_END_POS)
  public void setEndPosition(LinearGradientView view, @Nullable ReadableMap position) {
    if (position == null) {
      view.setEndPosition(new PointF(0, 0));
    } else {
      double x = position.getDouble("x");
      double y = position.getDouble("y");
      view.setEndPosition(new PointF((float) x, (float) y));
    }
  }

  /**
   * Index 0 is the plain borderRadius prop and goes to the single-radius setter, which
   * LinearGradientView overrides to rebuild its clip path; indexes 1 to 8 shift down by one into
   * ReactViewGroup's per-corner setter, which the gradient's own path does not read.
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
  public void setBorderRadius(LinearGradientView view, int index, float borderRadius) {
    // A negative radius is replaced by the same value the group uses as its default, so it is
    // handled like an absent prop.
    if (!YogaConstants.isUndefined(borderRadius) && borderRadius < 0) {
      borderRadius = 1E21F;
    }

    // Only a defined value is scaled by screen density, for example 8 dp on a density-2 screen
    // becomes 16 pixels.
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
