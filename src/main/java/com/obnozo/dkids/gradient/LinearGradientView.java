/*
 * Draws a two-point linear gradient behind the view's children, optionally clipped to a rounded
 * rectangle. Setters called by the manager store a value, set a dirty flag and invalidate only
 * when the value actually changed; mDirty covers the shader and mPathDirty the clip path.
 * dispatchDraw rebuilds whatever is dirty, paints the gradient, and then lets ReactViewGroup draw
 * the children on top. onSizeChanged marks both flags because the shader endpoints and the path
 * are both pixel values derived from the size.
 */
package com.obnozo.dkids.gradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.Arrays;

import javax.annotation.Nullable;

public class LinearGradientView extends ReactViewGroup {
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Null until a locations prop arrives: the gradient then spaces the colors evenly.
   */
  private @Nullable float[] mLocations;
  private PointF mStartPos = new PointF(0f, 0f);
  private PointF mEndPos = new PointF(0f, 0f);
  /**
   * Two transparent colors, spaced evenly until locations are given.
   */
  private int[] mColors = { 0x00000000, 0x00FFFFFF };
  /**
   * Width and height in pixels from the latest onSizeChanged; both are zero before the first
   * layout, which collapses every gradient point onto the origin.
   */
  private int[] mSize = { 0, 0 };

  /**
   * Starts true so the first dispatchDraw builds a shader even if no prop ever changes.
   */
  private boolean mDirty = true;

  private float mBorderRadius = 0f;
  private boolean mPathDirty = true;
  private @Nullable Path mPathForBorderRadius;
  private @Nullable RectF mTempRectForBorderRadius;

  public LinearGradientView(Context context) {
    super(context);
  }

  public void setStartPosition(PointF position) {
    // PointF.equals compares coordinates, so re-sending the same point skips the redraw.
    if (position.equals(mStartPos)) {
      return;
    }
    mStartPos = position;
    mDirty = true;
    invalidate();
  }

  public void setEndPosition(PointF position) {
    if (position.equals(mEndPos)) {
      return;
    }
    mEndPos = position;
    mDirty = true;
    invalidate();
  }

  public void setColors(ReadableArray colors) {
    int[] newColors = new int[colors.size()];
    for (int i = 0; i < newColors.length; i++) {
      newColors[i] = colors.getInt(i);
    }
    // Arrays.equals compares contents, so an identical array sent again by React does not rebuild
    // the shader.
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
    // While mLocations is still null, Arrays.equals returns false, so the first locations prop
    // always takes effect, even an empty one.
    if (Arrays.equals(newLocations, mLocations)) {
      return;
    }
    mLocations = newLocations;
    mDirty = true;
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    mSize = new int[] { w, h };
    mDirty = true;
    mPathDirty = true;
    invalidate();
  }

  @Override
  public void setBorderRadius(float borderRadius) {
    // An unchanged radius does nothing; a new one is also passed to ReactViewGroup before the clip
    // path is marked for rebuild.
    if (borderRadius == mBorderRadius) {
      return;
    }

    mBorderRadius = borderRadius;
    super.setBorderRadius(borderRadius);
    mPathDirty = true;
    invalidate();
  }

  private LinearGradient mShader;

  /**
   * Converts the fractional start and end points into pixels and installs a new clamped shader:
   * with start (0, 0) and end (1, 0) on a 300 by 50 view, the gradient runs from x = 0 to x = 300.
   * If the stop and color counts differ, it returns early and any earlier shader stays on the
   * paint; dispatchDraw still clears mDirty, so the next rebuild waits for another change.
   */
  private void drawGradient() {
    if (mLocations != null && mColors.length != mLocations.length) {
      return;
    }
    float x0 = mStartPos.x * mSize[0];
    float y0 = mStartPos.y * mSize[1];
    float x1 = mEndPos.x * mSize[0];
    float y1 = mEndPos.y * mSize[1];
    mShader = new LinearGradient(x0, y0, x1, y1, mColors, mLocations, Shader.TileMode.CLAMP);
    mPaint.setShader(mShader);
  }

  private void updatePath() {
    // A zero or negative radius drops the path, so dispatchDraw fills the whole canvas instead.
    if (mBorderRadius <= 0) {
      mPathForBorderRadius = null;
      mTempRectForBorderRadius = null;
      return;
    }

    // The Path and RectF are created once and reused across later size and radius changes.
    if (mPathForBorderRadius == null) {
      mPathForBorderRadius = new Path();
      mTempRectForBorderRadius = new RectF();
    }
    mPathForBorderRadius.reset();
    mTempRectForBorderRadius.set(0, 0, mSize[0], mSize[1]);
    // The same radius is used for x and y on all four corners.
    mPathForBorderRadius.addRoundRect(
      mTempRectForBorderRadius,
      mBorderRadius,
      mBorderRadius,
      Path.Direction.CW
    );
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Each flag is cleared after its rebuild, so repeated draws reuse the cached shader and path.
    if (mDirty) {
      drawGradient();
      mDirty = false;
    }

    if (mPathDirty) {
      updatePath();
      mPathDirty = false;
    }

    if (mPaint != null) {
      // Without a path, drawPaint fills the entire clip region; with one, only the rounded
      // rectangle is painted.
      if (mPathForBorderRadius == null) {
        canvas.drawPaint(mPaint);
      } else {
        canvas.drawPath(mPathForBorderRadius, mPaint);
      }
    }

    // Children are drawn after the gradient so they appear above it.
    super.dispatchDraw(canvas);
  }
}
