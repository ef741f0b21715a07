/*
 * Renders BVLinearGradient and BVRadialGradient views made through the host's view managers into
 * bitmaps, then reads colour channels at chosen pixels with a small tolerance. Props go in as
 * ReactHost map and array values, and updateProperties changes only the props it names on an
 * existing view. The pixel positions fit a 200 by 100 bitmap.
 */
package com.obnozo.dkids.gradient;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.obnozo.dkids.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.obnozo.dkids.example.ReactHost.array;
import static com.obnozo.dkids.example.ReactHost.draw;
import static com.obnozo.dkids.example.ReactHost.map;
import static org.junit.Assert.assertEquals;

/**
 * NATIVE mode makes Canvas really rasterise, so getPixel returns the drawn gradient.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradientTest {
  private final ReactHost host = new ReactHost();

  @Test
  public void linearGradientRunsFromStartToEndInsideTheRoundedClip() {
    View view = host.createView("BVLinearGradient", map("colors", array(0xFFFF0000, 0xFF0000FF),
        "locations", array(0, 1), "startPoint", map("x", 0, "y", 0), "endPoint", map("x", 1, "y", 0), "borderRadius", 20));
    Bitmap bitmap = draw(view);
    assertEquals(0xFF, Color.red(bitmap.getPixel(2, 50)), 4);
    assertEquals(0xFF, Color.blue(bitmap.getPixel(197, 50)), 4);
    // Pixel 100 of 200 is halfway from red to blue, so blue is about 0x80 (128), within 4.
    assertEquals(0x80, Color.blue(bitmap.getPixel(100, 50)), 4);
    // The corner is outside the rounded rect.
    assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
  }

  @Test
  public void colorsAndLocationsOfDifferentCountsPaintNothingNew() {
    // Without a locations prop, the colors are spaced evenly.
    View even = host.createView("BVLinearGradient", map("colors", array(0xFFFF0000, 0xFF00FF00, 0xFF0000FF),
        "endPoint", map("x", 1, "y", 0)));
    // Three evenly spaced colours sit at 0, 0.5 and 1, so the middle pixel is pure green.
    assertEquals(0xFF, Color.green(draw(even).getPixel(100, 50)), 4);
    View view = host.createView("BVLinearGradient", map("colors", array(0xFFFF0000, 0xFF0000FF),
        "locations", array(0, 1), "endPoint", map("x", 1, "y", 0)));
    assertEquals(0x80, Color.blue(draw(view).getPixel(100, 50)), 4);
    // Three colours against the two stored locations do not match in count. Nothing new is painted
    // until the locations below bring the count to three.
    host.manager("BVLinearGradient").updateProperties(view, map("colors", array(0xFFFF0000, 0xFF00FF00, 0xFF0000FF)));
    // The previous gradient stays.
    assertEquals(0x80, Color.blue(draw(view).getPixel(100, 50)), 4);
    host.manager("BVLinearGradient").updateProperties(view, map("locations", array(0, 0.5, 1)));
    assertEquals(0xFF, Color.green(draw(view).getPixel(100, 50)), 4);
  }

  @Test
  public void radialGradientRadiusFollowsCssSize() {
    // From the centre the sides are 100 and 50 px away, so closest-side is 50. The check compares
    // the whole ARGB value, so the pixel must be opaque black with no tolerance.
    View view = host.createView("BVRadialGradient", map("colors", array(0xFFFFFFFF, 0xFF000000),
        "locations", array(0, 1), "startPoint", map("x", 0.5, "y", 0.5), "cssSize", "closest-side"));
    // closest-side: a 50 px radius, so 50 px right of the centre is already black.
    assertEquals(0xFF000000, draw(view).getPixel(150, 50));
    // The radius is √(100² + 50²) ≈ 111.8. At 50 px out t ≈ 0.447, so red ≈ 255 × 0.553 ≈ 141,
    // within 20.
    host.manager("BVRadialGradient").updateProperties(view, map("cssSize", "farthest-corner"));
    // farthest-corner: about 112 px, so the same pixel is still grey.
    assertEquals(141, Color.red(draw(view).getPixel(150, 50)), 20);
    // closest-side from the left edge: a zero radius, so the last color fills the view.
    host.manager("BVRadialGradient").updateProperties(view, map("startPoint", map("x", 0, "y", 0.5), "cssSize", "closest-side"));
    assertEquals(0xFF000000, draw(view).getPixel(150, 50));
  }
}
