/*
 * Checks that GameActivity.GetDate gives this machine's own date as yyyy-MM-dd on two calls in a
 * row, and that SntpClient.requestTime returns false for a host that never answers, but only once
 * its 500 ms timeout has run out.
 */
package com.welsatec.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Needs the NTP server that .ci/run starts on this machine.
@RunWith(RobolectricTestRunner.class)
public class SntpClientTest {
	@Test public void getDateAnswersTodayFromTheServer() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, GameActivity.GetDate());
		assertEquals(today, GameActivity.GetDate());
	}

	@Test public void noServerAnsweringFailsAfterTheTimeout() {
		long start = System.nanoTime();
		assertFalse(new SntpClient().requestTime("ntp-silent.example", 500));
		// Nanoseconds divided by 1000000 give milliseconds, so this fails if requestTime gave up
		// before the full 500 ms.
		assertTrue((System.nanoTime() - start) / 1000000 >= 500);
	}
}
