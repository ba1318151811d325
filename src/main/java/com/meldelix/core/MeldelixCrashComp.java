/*
 * Base of crash components; each one sets its type to Meldelix.CRASH.
 */
package com.meldelix.core;

public abstract class MeldelixCrashComp extends MeldelixComponent {
	public MeldelixCrashComp() {
		compType = Meldelix.CRASH;
	}
}
