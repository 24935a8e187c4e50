/*
 * Runs one short session end to end. It starts the game and trade servers, launches the activity
 * and drives the renderer through creation, a resize and three frames. It then sends a tap, a tilt
 * and an analytics event, waits for the server to log the MoreGame2 request, and takes the
 * activity to destroy. The servers stop in finally even when a step fails.
 */
package com.welsatec.shoot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import server.GameServer;
import server.TradeGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the game: GameActivity launched under Robolectric with every stand-in, frames drawn through
 * GameView's renderer as the GL thread would, and the log printed to the console.
 * Run: mvn -q test -Dtest=GameStart (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test public void play() throws Exception {
		ShadowLog.stream = System.out;
		GameServer server = GameServer.start(MoreGameTest.moreGames(1), "GIFT-2026");
		TradeGateway gateway = TradeGateway.start(g.i(21), g.i(26));
		try {
			SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			// The accelerometer is added before setup so GameView finds one to register in
			// onResume.
			shadowOf(sensors).addSensor(accelerometer);
			ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
			GameView view = Support.view(controller.get());
			GL10 gl = FakeGl.create();
			view.onSurfaceCreated(gl, null);
			view.onSurfaceChanged(gl, 800, 480);
			for (int frame = 0; frame < 3; frame++) view.onDrawFrame(gl);
			// A press, then a release 10 ms later, at the centre of the 800 by 480 surface.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 240, 0));
			// 9.8 on y alone is gravity along the device's y axis, as when the device is held
			// upright.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
			controller.get().OnGameAnalytics("start");
			// The request arrives asynchronously, so the run waits for the server's log line
			// before tearing down.
			Support.awaitLog("server", "/GameServer/MoreGame2 {game=com.welsatec.shoot, version=0}");
			controller.pause().stop().destroy();
		} finally {
			gateway.stop();
			server.stop();
		}
	}
}
