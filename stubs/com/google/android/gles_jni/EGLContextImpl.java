// Device stand-in: Android's EGL context, which has no native part on this host. Compiled ahead
// of android-all, whose class fails to load its native methods outside a device.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		// Null, unlike Android, which gives the context's GL object.
		return null;
	}
}
