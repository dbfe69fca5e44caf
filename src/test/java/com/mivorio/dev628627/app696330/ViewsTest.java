/*
 * Checks the small custom views with native graphics. The scrim inset layouts draw only once
 * fitSystemWindows gives them insets. NestedScrollWebView passes vertical drags to a nested
 * scrolling parent and corrects event coordinates when that parent moves it. A few other views and
 * the Glide module keep simple promises. paintedTopLeft lays a view out at 100 by 100 and reads
 * one pixel, which tells whether the inset is painted.
 */
package com.mivorio.dev628627.app696330;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.NestedScrollingParent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * The insetForeground attribute is set to opaque green, which the layouts paint into their
	 * insets and which equals Color.GREEN.
	 */
	private final AttributeSet scrim = Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "#ff00ff00").build();

	private static int paintedTopLeft(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Pixel (50, 5) lies inside the 10-pixel top inset used below, so it reads 0, fully
		// transparent, until insets are fitted.
		return bitmap.getPixel(50, 5);
	}

	@Test
	public void scrimLayoutsPaintTheirInsetsOnceFitted() {
		View[] layouts = {new ScrimInsetsFrameLayout(activity, scrim), new ScrimInsetsLinearLayout(activity, scrim),
				new ScrimInsetsRelativeLayout(activity, scrim)};
		for (View layout : layouts) {
			assertTrue(layout.willNotDraw());
			assertEquals(0, paintedTopLeft(layout));
			// fitSystemWindows is reached by reflection with a top and bottom of 10. After it the
			// layout draws, and the top band turns green.
			ReflectionHelpers.callInstanceMethod(layout, "fitSystemWindows",
					ReflectionHelpers.ClassParameter.from(Rect.class, new Rect(0, 10, 0, 10)));
			assertFalse(layout.willNotDraw());
			assertEquals(Color.GREEN, paintedTopLeft(layout));
		}
	}

	/** Records the y of each event that reaches WebView's own onTouchEvent. */
	@Implements(WebView.class)
	public static final class TouchShadow extends ShadowWebView {
		/**
		 * The list is static, so it is cleared before the part of the test that reads it.
		 */
		static final List<Float> ys = new ArrayList<>();

		@Implementation(methodName = "onTouchEvent")
		public boolean recordTouch(MotionEvent event) {
			ys.add(event.getY());
			// Returns true so each recorded event counts as handled.
			return true;
		}
	}

	/**
	 * A parent that accepts only vertical nested scrolls and adds up the dy it is offered before
	 * the child scrolls and the dy the child consumed.
	 */
	static final class Parent extends FrameLayout implements NestedScrollingParent {
		int preScrolled;
		int scrolled;
		boolean takeNext;

		Parent(Context context) {
			super(context);
		}

		@Override
		public boolean onStartNestedScroll(View child, View target, int axes) {
			// Accepting the vertical axis is what makes hasNestedScrollingParent true after the
			// DOWN.
			return (axes & SCROLL_AXIS_VERTICAL) != 0;
		}

		@Override
		public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
			preScrolled += dy;
			if (takeNext) {
				// Takes the whole drag and moves the view with it, as a collapsing header does.
				consumed[1] = dy;
				target.offsetTopAndBottom(-dy);
				takeNext = false;
			}
		}

		@Override
		public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
			scrolled += dyConsumed;
		}
	}

	@Test
	@Config(shadows = TouchShadow.class)
	public void webViewHandsVerticalDragsToItsNestedScrollingParent() {
		Parent parent = new Parent(activity);
		NestedScrollWebView webView = new NestedScrollWebView(activity, null);
		parent.addView(webView);
		activity.setContentView(parent);
		webView.scrollTo(0, 100);
		long now = SystemClock.uptimeMillis();
		webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
		assertTrue(webView.hasNestedScrollingParent());
		webView.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 480, 0));
		// The drag from 500 to 480 gives a dy of 20. It is offered to the parent first
		// (preScrolled) and then reported as consumed by the child (scrolled).
		assertEquals(20, parent.preScrolled);
		assertEquals(20, parent.scrolled);
		webView.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 480, 0));
		// The UP ends the nested scroll, so the parent link is dropped.
		assertFalse(webView.hasNestedScrollingParent());

		// Once the parent has moved the view up 20, later moves keep that offset: the finger at
		// 490 in the moved view reaches WebView at 470, as does the UP.
		parent.takeNext = true;
		TouchShadow.ys.clear();
		webView.onTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_DOWN, 10, 500, 0));
		webView.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 10, 480, 0));
		webView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 490, 0));
		webView.onTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, 490, 0));
		// The DOWN arrives unchanged at 500. The first MOVE is already shifted from 480 to 460,
		// because the parent moves the view 20 while handling that same event.
		assertEquals(Arrays.asList(500f, 460f, 470f, 470f), TouchShadow.ys);
	}

	@Test
	public void smallViewsKeepTheirPromises() {
		// A ScrollingTextView counts as focused from construction, without any focus request.
		assertTrue(new ScrollingTextView(activity).isFocused());

		View visible = new View(activity), gone = new View(activity);
		gone.setVisibility(View.GONE);
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		// AnimationStarter sets the animation only on a visible view, so the GONE view is left
		// with none.
		new AnimationStarter(visible, animation).run();
		new AnimationStarter(gone, animation).run();
		assertSame(animation, visible.getAnimation());
		assertNull(gone.getAnimation());

		// The layout starts out drawing and turns willNotDraw on once it has been drawn a single
		// time by paintedTopLeft.
		MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(activity, null);
		assertFalse(layout.willNotDraw());
		paintedTopLeft(layout);
		assertTrue(layout.willNotDraw());
	}

	@Test
	public void glideFindsTheModuleInTheManifestAndPrefersArgb8888() {
		// ManifestParser reads the Glide modules declared in the manifest, and exactly one is
		// expected. Its applyOptions sets the builder's private decodeFormat field, read here by
		// reflection.
		List<GlideModule> modules = new ManifestParser(activity).parse();
		assertEquals(1, modules.size());
		GlideBuilder builder = new GlideBuilder(activity);
		modules.get(0).applyOptions(activity, builder);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(builder, "decodeFormat"));
	}
}
