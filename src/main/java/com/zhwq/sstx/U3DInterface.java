/*
 * Sends a method name and a string argument to Unity. Call takes any method name, and SendMessage
 * takes it from a MessageType's enum name.
 */
package com.zhwq.sstx;

import com.unity3d.player.UnityPlayer;

/**
 * Java 到 Unity 的消息通道，所有消息发给同一个游戏对象
 */
public class U3DInterface {
	public static final String GAME_OBJECT = "SDKManager";

	public static void Call(String method, String arg) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, arg);
	}

	public static void SendMessage(MessageType type, String msg) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, type.name(), msg);
	}
}
