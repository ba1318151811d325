/*
 * Receives a result as an integer code plus a text payload.
 */
package com.meldelix.core;

public interface MeldelixCallBacker {
	public void finish(int code, String data);
}
