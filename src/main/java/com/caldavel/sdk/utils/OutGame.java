/*
 * Callback interface with confirm and cancel methods, both taking nothing and returning nothing.
 */
package com.caldavel.sdk.utils;

public interface OutGame {
	public abstract void confirm();

	public abstract void cancel();
}
