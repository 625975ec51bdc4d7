/*
 * Stand-in for Unity's UnityPlayer (the engine that hosts the game): not the engine, only the
 * members the game's Java side calls. A message sent to the game's scripts is printed and kept, so
 * the host's part (a runner or a test) can read what the game received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Every message sent to Unity, as "gameObject.method(message)". */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(" + message + ")";
		System.out.println("[unity] " + line);
		messages.add(line);
	}
}
