/*
 * A WebView that takes part in nested scrolling as a child view. Each NestedScrollingChild method
 * hands off to one NestedScrollingChildHelper, always with the touch scroll type. onTouchEvent
 * turns vertical finger movement into a pre-scroll offered to the parent, then a scroll report of
 * what the page used. It shifts a copy of each event by how far the parent has moved the view, so
 * WebView sees steady coordinates. lastTouchY and nestedOffsetY carry state from one event of a
 * gesture to the next and are reset on ACTION_DOWN.
 */
package com.mivorio.dev628627.app696330;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
  public static final String TAG = NestedScrollWebView.class.getSimpleName();

  /**
   * Created in both constructors before setNestedScrollingEnabled, which needs it.
   */
  private NestedScrollingChildHelper childHelper;

  /**
   * Y of the previous event, corrected for any movement of the view that the parent caused during
   * this event.
   */
  private int lastTouchY;
  /**
   * Total vertical shift of the view in the window during the current gesture; it is added to
   * every copied event.
   */
  private int nestedOffsetY;
  /**
   * Reused for each dispatch; index 1 holds the vertical value.
   */
  private final int[] scrollOffset = new int[2];
  private final int[] scrollConsumed = new int[2];

  public NestedScrollWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initNestedHelper();
  }

  public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initNestedHelper();
  }

  private void initNestedHelper() {
    childHelper = new NestedScrollingChildHelper(this);
    setNestedScrollingEnabled(true);
  }

  @Override
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
  }

  @Override
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    return childHelper.dispatchNestedPreFling(velocityX, velocityY);
  }

  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
    return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
  }

  @Override
  public boolean hasNestedScrollingParent() {
    // Only parents of the touch scroll type count, which matches the type used by start and stop.
    return childHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
  }

  @Override
  public boolean isNestedScrollingEnabled() {
    return childHelper.isNestedScrollingEnabled();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean returnValue = false;

    // The copy gets the accumulated offset and the parent's new offsets and goes to WebView on MOVE
    // and UP; ev stays as it came.
    MotionEvent event = MotionEvent.obtain(ev);
    int action = ev.getActionMasked();
    // A new gesture starts with no shift, because offsets from the last gesture no longer apply.
    if (action == MotionEvent.ACTION_DOWN) {
      nestedOffsetY = 0;
    }

    int eventY = (int) ev.getY();
    event.offsetLocation(0, nestedOffsetY);

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        lastTouchY = eventY;
        startNestedScroll(SCROLL_AXIS_VERTICAL);
        // DOWN passes the original event; at this point the copy differs from it only by a zero
        // offset.
        returnValue = super.onTouchEvent(ev);
        break;

      case MotionEvent.ACTION_MOVE:
        // Positive when the finger moves up: lastTouchY 500 and eventY 470 give deltaY 30.
        int deltaY = lastTouchY - eventY;

        // Let the nested scrolling parent consume part of the scroll first
        if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
          // Scrolled something. We need to take that into account
          deltaY -= scrollConsumed[1];
          // If the parent used 10 of 30 and moved the view up by 10, deltaY drops to 20 and the
          // copy moves by -10 to match.
          event.offsetLocation(0, scrollOffset[1]);
          nestedOffsetY += scrollOffset[1];
        }

        // Now we see what, if anything, is left after the nested scrolling
        int oldY = getScrollY();
        // Removing the view's movement keeps the next delta to what the finger did, not what the
        // parent did.
        lastTouchY = eventY - scrollOffset[1];

        // Calculate the accumulated scroll after deltaY
        int newScrollY = Math.max(0, oldY + deltaY);

        // Determine how much scroll is left over
        int dyConsumed = newScrollY - oldY;
        // Scrolling stops at the top: oldY 5 with deltaY -20 gives newScrollY 0, dyConsumed -5 and
        // dyUnconsumed -15, and that remainder goes to the parent.
        int dyUnconsumed = deltaY - dyConsumed;

        if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
          lastTouchY -= scrollOffset[1];
          event.offsetLocation(0, scrollOffset[1]);
          nestedOffsetY += scrollOffset[1];
        }

        // WebView scrolls itself from the shifted copy; only this branch recycles the copy.
        returnValue = super.onTouchEvent(event);
        event.recycle();
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_POINTER_DOWN:
        // Lifting a finger, cancelling, or adding or removing a pointer all end the nested scroll.
        stopNestedScroll();
        returnValue = super.onTouchEvent(event);
        break;
    }
    // Actions not listed above return false and never reach WebView.
    return returnValue;
  }

  @Override
  public void setNestedScrollingEnabled(boolean enabled) {
    childHelper.setNestedScrollingEnabled(enabled);
  }

  @Override
  public boolean startNestedScroll(int axes) {
    return childHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
  }

  @Override
  public void stopNestedScroll() {
    childHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
  }
}
