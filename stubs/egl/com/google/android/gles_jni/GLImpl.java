/*
 * Stand-in for the device's GL binding (com.google.android.gles_jni.GLImpl, native on a device):
 * EGL10's constants build a context that holds one. Nothing in the project calls GL through it.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Implements only the GL marker interface, unlike the platform class, which also implements GL10,
 * GL11 and their extension interfaces.
 */
public class GLImpl implements GL {
	public GLImpl() {
	}
}
