/*
 * Stand-in for Unity's UnityPlayerActivity (the engine's host activity): an Activity whose onCreate
 * sets UnityPlayer.currentActivity, as the engine's own does. No engine runs inside it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
