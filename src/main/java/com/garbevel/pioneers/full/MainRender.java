/*
 * Renderer for MainWindow that hands the GL thread's surface creation, size changes and each frame
 * to native engine functions, passing on only the width and height.
 */
package com.garbevel.pioneers.full;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of MainWindow: hands the GL thread's surface and frame callbacks to the engine.
 */
class MainRender implements GLSurfaceView.Renderer {

	private static native void nativeSurfaceCreated();
	private static native void nativeSurfaceChanged(int width, int height);
	private static native void nativeDrawFrame();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeDrawFrame();
	}
}
