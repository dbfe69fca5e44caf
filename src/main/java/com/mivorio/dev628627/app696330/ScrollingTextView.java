/*
 * TextView that always reports itself focused and ignores focus-loss events, so TextView behaviour
 * that depends on focus, such as a marquee, keeps running without real focus.
 */
package com.mivorio.dev628627.app696330;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
  public ScrollingTextView(Context context) {
    super(context);
  }
  
  public ScrollingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public ScrollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  
  @Override
  public boolean isFocused() {
    return true;
  }
  
  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    // A loss of focus is not passed on, so TextView never handles losing focus.
    if (focused)
      super.onFocusChanged(focused, direction, previouslyFocusedRect); 
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    if (hasWindowFocus)
      super.onWindowFocusChanged(hasWindowFocus); 
  }
}
