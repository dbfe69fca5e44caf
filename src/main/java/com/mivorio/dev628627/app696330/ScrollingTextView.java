package com.mivorio.dev628627.app696330;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
  public ScrollingTextView(Context paramContext) {
    super(paramContext);
  }
  
  public ScrollingTextView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }
  
  public ScrollingTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  /**
   * Always reporting focus lets a marquee ellipsize keep scrolling without real focus.
   */
  @Override
  public boolean isFocused() {
    return true;
  }
  
  @Override
  protected void onFocusChanged(boolean paramBoolean, int paramInt, Rect paramRect) {
    // Focus loss never reaches TextView, so the marquee is not stopped.
    if (paramBoolean)
      super.onFocusChanged(paramBoolean, paramInt, paramRect); 
  }
  
  @Override
  public void onWindowFocusChanged(boolean paramBoolean) {
    // Window focus loss is dropped for the same reason.
    if (paramBoolean)
      super.onWindowFocusChanged(paramBoolean); 
  }
}
