/*
 * Lists the message kinds sent to Unity; U3DInterface.SendMessage passes name() unchanged.
 */
package com.zhwq.sstx;

/**
 * 发给Unity的消息类型，类型名即Unity端的方法名
 */
public enum MessageType {
	ON_LOGIN, ON_LOGOUT
}
