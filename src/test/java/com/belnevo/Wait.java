package com.belnevo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds, for work that background threads hand back. */
public class Wait {

	/**
	 * Polls for up to 15 s, idling the main looper each round so results posted by background
	 * threads run. If the condition is still false at the deadline, the test fails. Exceptions
	 * from the condition propagate.
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// This pause gives background threads time between rounds.
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Gives background work a moment, running the main looper meanwhile. */
	public static void settle(long millis) throws Exception {
		// Always runs for the full time and never fails, even when nothing is pending.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
