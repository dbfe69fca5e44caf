/*
 * LinearLayout version of the inset scrim. It stores the system window insets passed to
 * fitSystemWindows and, once they are known, paints the insetForeground drawable over the top,
 * bottom, left and right inset bands after the children have drawn. It reads the same
 * ScrimInsetsFrameLayout styleable as the frame variant.
 */
package com.mivorio.dev628627.app696330;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrimInsetsLinearLayout extends LinearLayout {
  private Drawable scrimDrawable;
  
  /**
   * Stays null until the first fitSystemWindows call, so no scrim is painted before then.
   */
  private Rect insets;
  
  /**
   * A single rect is reused for all four bands to avoid allocating during draw.
   */
  private Rect tempRect = new Rect();
  
  private OnInsetsCallback insetsCallback;
  
  public ScrimInsetsLinearLayout(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    initAttributes(paramContext, paramAttributeSet, 0);
  }
  
  public ScrimInsetsLinearLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    initAttributes(paramContext, paramAttributeSet, paramInt);
  }
  
  private void initAttributes(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    TypedArray typedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.ScrimInsetsFrameLayout, paramInt, 0);
    if (typedArray != null) {
      this.scrimDrawable = typedArray.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
      typedArray.recycle();
      // Starts with drawing disabled; fitSystemWindows enables it only if a drawable was supplied.
      setWillNotDraw(true);
    } 
  }
  
  @Override
  public void draw(Canvas canvas) {
    // The scrim is painted after the children so it covers them.
    super.draw(canvas);
    int width = getWidth();
    int height = getHeight();
    if (this.insets != null && this.scrimDrawable != null) {
      int saveCount = canvas.save();
      // Translating by the scroll offset keeps the bands fixed to the visible edges.
      canvas.translate(getScrollX(), getScrollY());
      this.tempRect.set(0, 0, width, this.insets.top);
      this.scrimDrawable.setBounds(this.tempRect);
      this.scrimDrawable.draw(canvas);
      this.tempRect.set(0, height - this.insets.bottom, width, height);
      this.scrimDrawable.setBounds(this.tempRect);
      this.scrimDrawable.draw(canvas);
      // The left and right bands cover only the span between the top and bottom insets. For
      // example, a 720x1280 view with insets top 50, bottom 100 and right 0 gives a left band of
      // (0,50,0,1180), which is empty.
      this.tempRect.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
      this.scrimDrawable.setBounds(this.tempRect);
      this.scrimDrawable.draw(canvas);
      this.tempRect.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
      this.scrimDrawable.setBounds(this.tempRect);
      this.scrimDrawable.draw(canvas);
      canvas.restoreToCount(saveCount);
    } 
  }
  
  @Override
  protected boolean fitSystemWindows(Rect paramRect) {
    // Copies the incoming rect and returns true, consuming the insets so child views do not apply
    // them again.
    this.insets = new Rect(paramRect);
    setWillNotDraw((this.scrimDrawable == null));
    android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
    return true;
  }
  
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Attaching the callback lets the drawable request redraws of this view; detaching clears it.
    if (this.scrimDrawable != null)
      this.scrimDrawable.setCallback(this); 
  }
  
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (this.scrimDrawable != null)
      this.scrimDrawable.setCallback(null); 
  }
  
  public void setOnInsetsCallback(OnInsetsCallback paramOnInsetsCallback) {
    this.insetsCallback = paramOnInsetsCallback;
  }
  
  public static interface OnInsetsCallback {}
}
