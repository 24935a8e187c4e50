/*
 * Draws the game through an OpenGL surface that acts as its own renderer, and passes touches and
 * accelerometer readings on to g. Every forward waits for g.init, so events that arrive before it
 * are dropped. The GL thread calls onSurfaceCreated, onSurfaceChanged and onDrawFrame, and these
 * keep mWidth and mHeight in step with the surface. SnapShot may be called from another thread; it
 * only raises the volatile flag, which the next drawn frame consumes by reading the pixels and
 * handing a Bitmap to GameActivity.OnScreenShot. onResume registers for the accelerometer and
 * onPause unregisters it.
 */
package com.welsatec.shoot;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener {
	/**
	 * Read on every sensor event to rotate the axes. It is public and static, so one value serves
	 * every view, and it starts at the natural orientation.
	 */
	public static int mRotation = Surface.ROTATION_0;

	private final SensorManager mSensorManager;
	private int mWidth, mHeight;
	private volatile boolean mSnapShot = false;

	public GameView(Context context) {
		super(context);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		setRenderer(this);
	}

	public void SetScreenSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void SnapShot() {
		mSnapShot = true;
	}

	@Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (g.init) g.init(mWidth, mHeight, GameActivity.GetResourcePath());
	}

	@Override public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		if (g.init) g.resize(width, height, width > height);
	}

	@Override public void onDrawFrame(GL10 gl) {
		if (g.init) g.oneframe();
		if (mSnapShot) {
			// The flag is cleared before the read, so one SnapShot call yields one Bitmap, taken
			// after that frame has been drawn.
			mSnapShot = false;
			GameActivity.OnScreenShot(readFrame(gl));
		}
	}

	// GL rows run bottom-up in RGBA; a Bitmap's run top-down in ARGB.
	private Bitmap readFrame(GL10 gl) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
		gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		int[] pixels = new int[mWidth * mHeight];
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int i = (y * mWidth + x) * 4;
				int r = buffer.get(i) & 0xff, gr = buffer.get(i + 1) & 0xff, b = buffer.get(i + 2) & 0xff, a = buffer.get(i + 3) & 0xff;
				// Row y lands on row mHeight-1-y, so with a height of 3, GL row 0 becomes Bitmap
				// row 2. The R, G, B and A bytes are repacked into one ARGB int.
				pixels[(mHeight - 1 - y) * mWidth + x] = (a << 24) | (r << 16) | (gr << 8) | b;
			}
		}
		return Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		if (!g.init) return true;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++)
				g.onTouch(action, event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
		} else {
			// For a press or a release, only the pointer at getActionIndex changed, so only that
			// pointer is reported. A move reports every pointer, because any of them may have
			// moved.
			int i = event.getActionIndex();
			g.onTouch(action, event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
		}
		return true;
	}

	// The accelerometer's axes are the device's; turn them to the screen's.
	@Override public void onSensorChanged(SensorEvent event) {
		if (!g.init) return;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		switch (mRotation) {
		// The readings (1, 2, 3) reach g as (-2, 1, 3) under ROTATION_90.
		case Surface.ROTATION_90: g.g(-y, x, z); break;
		case Surface.ROTATION_180: g.g(-x, -y, z); break;
		case Surface.ROTATION_270: g.g(y, -x, z); break;
		default: g.g(x, y, z); break;
		}
	}

	@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		// Pause passes true and resume passes false to the same call on g.
		if (g.init) g.onPause(true);
	}

	@Override public void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		if (g.init) g.onPause(false);
	}
}
