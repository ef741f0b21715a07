/*
 * Paints a radial gradient beneath the children, centered at a fractional point of the view and
 * sized by one of four CSS-style keywords, optionally clipped to a rounded rectangle. Setters
 * store a value, then set mDirty or mPathDirty and invalidate only when the new value differs.
 * dispatchDraw rebuilds the shader (through calculateRadius) and the clip path only when they are
 * dirty, paints, and then lets ReactViewGroup draw the children. A size change dirties both, since
 * center, radius and path all derive from the pixel size.
 */
package com.obnozo.dkids.gradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.Arrays;

import javax.annotation.Nullable;

public class RadialGradientView extends ReactViewGroup {
  /**
   * The four radius rules that calculateRadius supports; the manager maps prop strings such as
   * "farthest-side" onto these names.
   */
  public enum CssSize {
    FARTHEST_CORNER,
    FARTHEST_SIDE,
    CLOSEST_CORNER,
    CLOSEST_SIDE
  }

  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private CssSize mCssSize = CssSize.FARTHEST_CORNER;
  /**
   * Null until a locations prop arrives: the gradient then spaces the colors evenly.
   */
  private @Nullable float[] mLocations;
  private PointF mStartPos = new PointF(0f, 0f);
  private int[] mColors = { 0x00000000, 0x00FFFFFF };

  private boolean mDirty = true;
  /**
   * Pixel width and height from onSizeChanged, zero before the first layout.
   */
  private int[] mSize = { 0, 0 };

  private float mBorderRadius = 0f;
  private boolean mPathDirty = true;
  private @Nullable Path mPathForBorderRadius;
  private @Nullable RectF mTempRectForBorderRadius;

  public RadialGradientView(Context context) {
    super(context);
  }

  public void setStartPosition(PointF position) {
    // Coordinates are compared by value, so an unchanged center does no work.
    if (position.equals(mStartPos)) {
      return;
    }
    mStartPos = position;
    mDirty = true;
    invalidate();
  }

  public void setCssSize(CssSize cssSize) {
    // A new size keyword dirties only the shader, since the clip path does not depend on it.
    if (cssSize == mCssSize) {
      return;
    }
    mCssSize = cssSize;
    mDirty = true;
    invalidate();
  }

  public void setColors(ReadableArray colors) {
    int[] newColors = new int[colors.size()];
    for (int i = 0; i < newColors.length; i++) {
      newColors[i] = colors.getInt(i);
    }
    if (Arrays.equals(newColors, mColors)) {
      return;
    }
    mColors = newColors;
    mDirty = true;
    invalidate();
  }

  public void setLocations(ReadableArray locations) {
    float[] newLocations = new float[locations.size()];
    for (int i = 0; i < newLocations.length; i++) {
      newLocations[i] = (float) locations.getDouble(i);
    }
    // When mLocations is null the comparison is false, so the first locations array is always
    // stored.
    if (Arrays.equals(newLocations, mLocations)) {
      return;
    }
    mLocations = newLocations;
    mDirty = true;
    invalidate();
  }

  @Override
  public void setBorderRadius(float borderRadius) {
    // A new radius is also forwarded to ReactViewGroup before the path is marked for rebuild.
    if (borderRadius == mBorderRadius) {
      return;
    }

    mBorderRadius = borderRadius;
    super.setBorderRadius(borderRadius);
    mPathDirty = true;
    invalidate();
  }

  /**
   * Returns the radius in pixels by measuring from the pixel center to each of the four corners
   * and keeping the largest or smallest value, as mCssSize selects. For a 200 by 100 view centered
   * at (0.25, 0.5), the center is (50, 50) and the offsets are 50 or 150 horizontally and 50
   * vertically, so farthest-corner gives about 158.1, closest-corner about 70.7, farthest-side 150
   * and closest-side 50.
   */
  private float calculateRadius() {
    // norm: 1 keeps the largest distance, 0 the smallest;
    // corner: 1 measures to the sides, 0 to the corners
    int norm;
    int corner;

    switch (mCssSize) {
      case FARTHEST_SIDE:
        norm = 1;
        corner = 1;
        break;
      case CLOSEST_CORNER:
        norm = 0;
        corner = 0;
        break;
      case CLOSEST_SIDE:
        norm = 0;
        corner = 1;
        break;
      // The default branch covers FARTHEST_CORNER, the initial mCssSize.
      default:
        norm = 1;
        corner = 0;
        break;
    }

    PointF[] corners = {
      new PointF(0, 0),
      new PointF(mSize[0], 0),
      new PointF(mSize[0], mSize[1]),
      new PointF(0, mSize[1])
    };
    // A corner's horizontal offset equals the distance to the vertical side through that corner,
    // so the same four corners also yield every side distance.
    PointF center = new PointF(mStartPos.x * mSize[0], mStartPos.y * mSize[1]);
    // Multiplying each difference by factor lets one greater-than test act as a max search (factor
    // 1) or a min search (factor -1).
    float factor = norm == 1 ? 1f : -1f;
    // The smallest positive float seeds a max search, so any positive distance wins; the largest
    // float seeds a min search.
    float modified = norm == 1 ? Float.MIN_VALUE : Float.MAX_VALUE;

    for (int i = 0; i < 4; i++) {
      float currentX = Math.abs(corners[i].x - center.x);
      float currentY = Math.abs(corners[i].y - center.y);

      // In side mode the horizontal and vertical offsets are tested separately, so the result is
      // the nearest or farthest edge rather than a diagonal.
      if (corner == 1) {
        if ((currentX - modified) * factor > 0) {
          modified = currentX;
        }
        if ((currentY - modified) * factor > 0) {
          modified = currentY;
        }
      } else {
        // Corner mode uses the straight-line distance to the corner.
        float distance = (float) Math.sqrt(currentX * currentX + currentY * currentY);
        if ((distance - modified) * factor > 0) {
          modified = distance;
        }
      }
    }
    return modified;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    mSize = new int[] { w, h };
    mDirty = true;
    mPathDirty = true;
    invalidate();
  }

  private RadialGradient mShader;

  private void drawGradient() {
    if (mLocations != null && mColors.length != mLocations.length) {
      return;
    }
    // The radius depends on the size and the center, so it is recomputed whenever mDirty is set,
    // including on resize. RadialGradient rejects a zero radius (a closest size from an edge or
    // corner), so that becomes the smallest positive one, and the last color fills the view.
    mShader =
      new RadialGradient(
        mStartPos.x * mSize[0],
        mStartPos.y * mSize[1],
        Math.max(calculateRadius(), Float.MIN_VALUE),
        mColors,
        mLocations,
        Shader.TileMode.CLAMP
      );
    mPaint.setShader(mShader);
  }

  private void updatePath() {
    if (mBorderRadius <= 0) {
      mPathForBorderRadius = null;
      mTempRectForBorderRadius = null;
      return;
    }

    if (mPathForBorderRadius == null) {
      mPathForBorderRadius = new Path();
      mTempRectForBorderRadius = new RectF();
    }

    // Reset discards the rectangle built for the previous size before the new one is added.
    mPathForBorderRadius.reset();
    mTempRectForBorderRadius.set(0, 0, mSize[0], mSize[1]);
    mPathForBorderRadius.addRoundRect(
      mTempRectForBorderRadius,
      mBorderRadius,
      mBorderRadius,
      Path.Direction.CW
    );
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The shader is rebuilt only when dirty, and the flag is cleared even if drawGradient returned
    // early because of mismatched counts.
    if (mDirty) {
      drawGradient();
      mDirty = false;
    }

    if (mPathDirty) {
      updatePath();
      mPathDirty = false;
    }

    if (mPaint != null) {
      // Without a rounded path, the gradient fills the whole clip region; with one, only the
      // rounded rectangle is painted.
      if (mPathForBorderRadius == null) {
        canvas.drawPaint(mPaint);
      } else {
        canvas.drawPath(mPathForBorderRadius, mPaint);
      }
    }

    // Children are drawn last so they sit above the gradient.
    super.dispatchDraw(canvas);
  }
}
