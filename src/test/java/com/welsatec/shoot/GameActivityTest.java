/*
 * Checks GameActivity's duties other than payment under Robolectric: setup at launch, surface and
 * input forwarding through GameView, lifecycle calls, the back key, analytics, links, device facts
 * and screenshots. Calls that reach g are read back from the "engine" log as text such as
 * resize(800, 480, true). FakeGl stands in for OpenGL, so frames and pixel reads run without a
 * device.
 */
package com.welsatec.shoot;

import static com.welsatec.shoot.Support.launch;
import static com.welsatec.shoot.Support.log;
import static com.welsatec.shoot.Support.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.File;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test public void launchSetsUpTheGame() {
		GameActivity game = launch("");
		String storage = Environment.getExternalStorageDirectory().getPath();
		assertTrue(new File(storage, "Welsatec").isDirectory());
		assertTrue(new File(GameActivity.GetStoragePath()).isDirectory());
		assertNotNull(view(game));
		assertEquals("welsatec", g.channel);
		assertEquals("http://localhost:8092/gateway/merchant/trade", com.welsatec.unionpay.conf.UpmpConfig.TRADE_URL);
		assertEquals("local-security-key", com.welsatec.unionpay.conf.UpmpConfig.SECURITY_KEY);
		// Launch resumes the activity, and the view's onResume already passes false to onPause.
		assertTrue(log("engine").contains("onPause(false)"));
	}

	@Test public void playReachesTheEngine() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must exist before launch, because GameView asks for the default
		// accelerometer in onResume.
		shadowOf(sensors).addSensor(accelerometer);
		GameView view = view(launch(""));
		GL10 gl = FakeGl.create();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 800, 480);
		view.onDrawFrame(gl);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		GameView.mRotation = Surface.ROTATION_0;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
		GameView.mRotation = Surface.ROTATION_90;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
		// mRotation is static, so it is put back to ROTATION_0 to leave later tests unaffected.
		GameView.mRotation = Surface.ROTATION_0;

		assertTrue(log("engine").get(1).startsWith("init("));
		assertTrue(log("engine").get(1).endsWith(", " + GameActivity.GetResourcePath() + ")"));
		// 800 by 480 is wider than tall, so resize's third argument is true. The touch at (10, 20)
		// arrives as action 0 (ACTION_DOWN) for pointer 0. ROTATION_90 turns (1, 2, 3) into (-2,
		// 1, 3).
		assertTrue(log("engine").containsAll(Arrays.asList("resize(800, 480, true)", "oneframe()",
				"onTouch(0, 0, 10, 20)", "g(1.0, 2.0, 3.0)", "g(-2.0, 1.0, 3.0)")));
	}

	@Test public void lifecycleReachesAnalyticsEngineAndVibrator() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		controller.pause();
		assertTrue(log("analytics").containsAll(Arrays.asList("onPause", "MobileAgent.onPause")));
		assertTrue(log("engine").contains("onPause(true)"));
		controller.resume();
		// onPause(false) appears twice: once from the launch's resume and once from this one.
		assertEquals(2, log("engine").stream().filter("onPause(false)"::equals).count());
		controller.pause().stop();
		Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	@Test public void backKeyFinishesWhenTheEngineDoesNotTakeIt() {
		GameActivity game = launch("");
		// A repeated back press (repeat count 1) is not handled by onKeyDown and does not finish
		// the activity.
		KeyEvent repeated = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), SystemClock.uptimeMillis(), 1);
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, repeated));
		assertFalse(game.isFinishing());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A fresh back press is offered to g first, which is logged as b(27) -> false. Only
		// because g answers false does the activity finish.
		assertTrue(log("engine").contains("b(27) -> false"));
		assertTrue(game.isFinishing());
	}

	@Test public void exitGameFinishes() {
		GameActivity game = launch("");
		game.ExitGame();
		assertTrue(game.isFinishing());
	}

	@Test public void analyticsReachTheAgent() {
		GameActivity game = launch("");
		game.OnGameAnalytics("level1");
		game.OnGameAnalytics("shop", "crystal");
		game.OnGameAnalyticsEventBegin("boss");
		game.OnGameAnalyticsEventEnd("boss");
		assertTrue(log("analytics").containsAll(Arrays.asList("onEvent level1", "onEvent shop crystal",
				"onEventBegin boss", "onEventEnd boss")));
	}

	@Test public void linksOpenTheBrowserAndTheMarket() {
		GameActivity game = launch("");
		game.OpenURL("http://www.example.com/");
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.example.com/", opened.getDataString());
		game.RateGame();
		assertEquals("market://details?id=com.welsatec.shoot", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test public void deviceFactsForTheEngine() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		GameActivity game = launch("46000");
		assertEquals("860000000000001", game.GetDeviceId());
		assertEquals("46000", game.GetImsi());
		// The storage path is the external storage directory followed by Android/data/ and the
		// package name.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.welsatec.shoot/", GameActivity.GetStoragePath());
		assertEquals(game.getPackageResourcePath(), GameActivity.GetResourcePath());
		assertEquals("com.welsatec.shoot", GameActivity.GetPackageName());
		assertSame(game, GameActivity.rtnActivity());

		// Once TelephonyManager has no device id, GetDeviceId falls back to
		// Settings.Secure.ANDROID_ID.
		shadowOf(tm).setDeviceId(null);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", game.GetDeviceId());
	}

	@Test public void checkInstalledBothWays() {
		GameActivity game = launch("");
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(game.getPackageManager()).installPackage(other);
		assertTrue(game.CheckInstalled("com.example.other"));
		assertFalse(game.CheckInstalled("com.example.missing"));
	}

	/**
	 * Replaces GameActivity's static OnScreenShot, so the Bitmap that GameView hands over is
	 * captured for the assertions.
	 */
	@Implements(GameActivity.class)
	public static class ShadowScreenShot extends ShadowActivity {
		static Bitmap taken;

		@Implementation protected static void OnScreenShot(Bitmap bmp) {
			taken = bmp;
		}
	}

	@Config(shadows = ShadowScreenShot.class)
	@Test public void snapShotHandsTheNextFrameOn() {
		GameActivity game = launch("");
		GameView view = view(game);
		GL10 gl = FakeGl.create();
		// This sets the 4 by 3 size that readFrame uses.
		view.onSurfaceChanged(gl, 4, 3);
		ShadowScreenShot.taken = null;
		view.onDrawFrame(gl);
		// Without a SnapShot call, a drawn frame hands nothing over.
		assertEquals(null, ShadowScreenShot.taken);
		game.SnapShot();
		view.onDrawFrame(gl);
		Bitmap shot = ShadowScreenShot.taken;
		assertEquals(4, shot.getWidth());
		assertEquals(3, shot.getHeight());
		// FakeGl writes GL row y, column x as RGBA (y, x, 0x40, 0xff). Bitmap (0, 0) sits on the
		// top row, which is GL row 2 of 3, so red is 2 and green is 0. Bitmap (3, 2) is GL row 0,
		// column 3, so red is 0 and green is 3.
		assertEquals(Color.argb(0xff, 2, 0, 0x40), shot.getPixel(0, 0));
		assertEquals(Color.argb(0xff, 0, 3, 0x40), shot.getPixel(3, 2));
	}
}
