package com.zalrilin.sstx.qipa2;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void initTellsUnityBothFlags() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.Init();
		assertTrue(UnityPlayer.messages.contains("SDKManager.CheckLoginOut(true)"));
		assertTrue(UnityPlayer.messages.contains("SDKManager.CheckShowCenter(true)"));
	}
}
