/*
 * Helpers for Robolectric tests of the game. launch opens GameActivity with a chosen SIM operator,
 * and view finds its GameView. log reads the messages logged under a tag, and await runs the main
 * looper until a condition holds, since work from other threads only shows after the looper runs.
 * answer plays out a page that the game opened for a result. Tests call launch first, then await
 * or answer as the game posts work and opens pages.
 */
package com.welsatec.shoot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Launches the game as the launcher does and reads what the stand-ins logged. */
final class Support {
	static GameActivity launch(String simOperator) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The operator is set before setup() runs the activity's lifecycle, so code that reads it
		// during creation sees the test's value.
		shadowOf(tm).setSimOperator(simOperator);
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	static GameView view(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Assumes the content view's first child is a ViewGroup whose first child is the GameView;
		// any other layout throws a ClassCastException here.
		return (GameView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** Runs the main looper until done, as the app's other threads post to it. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for at most 10 s of wall-clock time. Each pass runs the queued
		// main-looper tasks before testing done, so a posted task that makes done true is seen on
		// that same pass.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
		}
		fail("timed out");
	}

	static void awaitLog(String tag, String message) throws InterruptedException {
		await(() -> log(tag).contains(message));
	}

	/** Runs the page that the game started for a result, and hands its result back to the game. */
	static void answer(Activity game, Class<? extends Activity> page) {
		// Null if the game started no page for a result, and the next line then throws.
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		Activity shown = Robolectric.buildActivity(page, request.intent).setup().get();
		Intent result = shadowOf(shown).getResultIntent();
		// Passing the original intent lets the shadow match it to the pending request and call the
		// game's onActivityResult with that request's code.
		shadowOf(game).receiveResult(request.intent, shadowOf(shown).getResultCode(), result);
	}
}
