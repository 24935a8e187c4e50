/*
 * Declares the game's static native entry points, which are bound to the openal and shoot
 * libraries loaded when the class initializes.
 */
package com.welsatec.shoot;

public class g {
	public static native void init(int width, int height, String path);

	public static native void oneframe();

	public static native void resize(int width, int height, boolean isLandSpace);

	public static native boolean a(int id);

	public static native boolean b(int id);

	public static native String h(int id);

	public static native void f(int id, String p);

	public static native void k(int id, int v);

	public static native void onPause(boolean isPause);

	public static native void onTouch(int action, int id, int x, int y);

	public static native String i(int id);

	public static native String j(int id);
	
	public static native void g(float x,float y,float z);

	public static boolean init = false;
	public static String channel = "Welsatec";
	static {

		// If either load throws, the stack trace is printed and init stays false. Any native
		// method called after that throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("openal");
			System.loadLibrary("shoot");
			init = true;
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
}
