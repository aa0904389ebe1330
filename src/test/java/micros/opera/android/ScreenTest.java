/*
 * Checks that the floating settings button snaps to an edge after a drag and returns home on
 * rotation, and that closing the soft keyboard zooms the WebView out. drag sends raw touch events
 * and then steps the button's animation to its end by hand. The keyboard test swaps the WebView's
 * provider for a proxy that records zoom in an array.
 */
package micros.opera.android;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebViewProvider;

import java.lang.reflect.Proxy;

import micros.opera.android.swipe.DummyNoOpSwiper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The settings button and the soft keyboard. */
public class ScreenTest extends AppTestBase {

	/** Drags the button by dx, dy and lets go, then runs the snap to its end. */
	private static void drag(View button, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
		// Asking for the transformation at the animation's start and again one second later takes
		// it past its end. The relayout then applies the final position.
		long start = AnimationUtils.currentAnimationTimeMillis();
		button.getAnimation().getTransformation(start, new Transformation());
		button.getAnimation().getTransformation(start + 1000, new Transformation());
		button.getParent().requestLayout();
		idle();
	}

	@Test
	public void settingsButtonSnapsToTheNearestEdgeAndGoesHomeOnRotation() {
		start(DummyNoOpSwiper.class);
		View button = activity.findViewById(R.id.settingsButton);
		int parentWidth = ((View) button.getParent()).getWidth();

		// Released at x 50 the button is nearer the left edge, so it snaps to x 0 and keeps the
		// vertical move of 80.
		drag(button, 50, 80);
		assertEquals(0, button.getX(), 0);
		assertEquals(80, button.getY(), 0);

		// Released 20 pixels short of the right edge it snaps to that edge, and y adds up to 80 +
		// 100 = 180.
		drag(button, parentWidth - button.getWidth() - 20, 100);
		assertEquals(parentWidth - button.getWidth(), button.getX(), 0);
		assertEquals(180, button.getY(), 0);

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertEquals(0, button.getX(), 0);
		assertEquals(0, button.getY(), 0);
	}

	@Test
	public void closingTheKeyboardZoomsTheWebViewOut() {
		start(DummyNoOpSwiper.class);
		// The web engine is not run here: this one keeps its zoom, and passes on the rest.
		final Object engine = ReflectionHelpers.getField(activity.getWebView(), "mProvider");
		final float[] scale = {2f};
		ReflectionHelpers.setField(activity.getWebView(), "mProvider", Proxy.newProxyInstance(
				WebViewProvider.class.getClassLoader(), new Class<?>[] {WebViewProvider.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getScale":
						return scale[0];
					case "zoomOut":
						// Each call shrinks the scale by a fifth but never below 1, and returns
						// whether more is possible. Going from 2 to 1 takes four calls: 1.6, 1.28,
						// 1.024, then 0.8192 clamped to 1.
						scale[0] = Math.max(1f, scale[0] * 0.8f);
						return scale[0] > 1f;
					default:
						return method.invoke(engine, args);
					}
				}));
		View root = activity.getWindow().getDecorView();
		int height = root.getHeight();

		// A layout 400 pixels taller than the start height must leave the zoom at 2. Returning to
		// the start height must zoom fully out to 1.
		root.layout(0, 0, root.getWidth(), height + 400);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals("keyboard open", 2f, scale[0], 0);

		root.layout(0, 0, root.getWidth(), height);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals("keyboard closed", 1f, scale[0], 0);
	}
}
