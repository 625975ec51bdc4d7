/*
 * Robolectric tests of the floating bubble. The bubble appears while QPApi.is_play_game is set and
 * goes away once the flag is cleared. A drag docks it to the nearer screen edge, and after a while
 * it shows an AnimationDrawable background. A tap with no active network toasts and starts
 * nothing; with a network, it opens BubbleMenuActivity, leaves play mode and removes the bubble.
 * touch sends synthetic events straight to the small window, and playing starts the game, then
 * sets the flag and waits for the bubble to appear.
 */
package com.caldavel.sdk.FloatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.caldavel.sdk.GameTestBase;
import com.caldavel.sdk.QPApi;
import com.caldavel.sdk.activity.BubbleMenuActivity;
import com.caldavel.sdk.floatManager.MyFloatManager;
import com.zalrilin.sstx.qipa2.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FloatBubbleViewTest extends GameTestBase {

	private static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Events are built in screen coordinates, and shifting by the window's position makes them
		// local to the view: with the window at x=0, a touch at x=10 stays at 10.
		event.offsetLocation(-FloatBubbleView.mParams.x, -FloatBubbleView.mParams.y);
		MyFloatManager.smallWindow.dispatchTouchEvent(event);
		// Recycled because MotionEvent.obtain takes events from a shared pool.
		event.recycle();
	}

	private MainActivity playing() {
		MainActivity game = startGame();
		QPApi.is_play_game = true;
		// 600 ms is the same wait the first test uses for the bubble to appear after the flag is
		// set.
		pass(600);
		return game;
	}

	@Test
	public void theWatchShowsTheBubbleOnlyWhilePlaying() {
		startGame();
		pass(600);
		assertNull(MyFloatManager.smallWindow);
		QPApi.is_play_game = true;
		pass(600);
		assertNotNull(MyFloatManager.smallWindow);
		assertEquals(0, FloatBubbleView.mParams.x);
		QPApi.is_play_game = false;
		pass(600);
		assertNull(MyFloatManager.smallWindow);
	}

	@Test
	public void aDraggedBubbleDocksToTheNearerEdgeAndFadesToItsFrames() {
		MainActivity game = playing();
		int width = ((WindowManager) game.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		touch(MotionEvent.ACTION_DOWN, 10, FloatBubbleView.mParams.y + 10);
		// Releasing near the right edge (width - 20) docks the bubble at x = width; the second
		// drag ends left of centre and docks it back at 0.
		touch(MotionEvent.ACTION_MOVE, width - 20, 100);
		touch(MotionEvent.ACTION_UP, width - 20, 100);
		assertEquals(width, FloatBubbleView.mParams.x);
		assertTrue(FloatBubbleView.mParams.y < 100);
		// After 3.5 s without touches, the docked bubble's background becomes a frame animation.
		pass(3500);
		assertTrue(MyFloatManager.smallWindow.imageView.getBackground() instanceof AnimationDrawable);

		touch(MotionEvent.ACTION_DOWN, width - 10, 100);
		touch(MotionEvent.ACTION_MOVE, width / 2 - 30, 200);
		touch(MotionEvent.ACTION_UP, width / 2 - 30, 200);
		assertEquals(0, FloatBubbleView.mParams.x);
	}

	@Test
	public void aTapOpensTheBubbleMenuAndWithoutNetworkToastsInstead() {
		MainActivity game = playing();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so the second tap can run with it restored.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		touch(MotionEvent.ACTION_DOWN, 10, 300);
		touch(MotionEvent.ACTION_UP, 10, 300);
		assertEquals("没有检测到网络或当前网络环境较差,请检查网络后在使用！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(network);
		touch(MotionEvent.ACTION_DOWN, 10, 300);
		touch(MotionEvent.ACTION_UP, 10, 300);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(BubbleMenuActivity.class.getName(), intent.getComponent().getClassName());
		// Opening the menu leaves play mode and removes the bubble window at once.
		assertFalse(QPApi.is_play_game);
		assertNull(MyFloatManager.smallWindow);
	}
}
