/*
 * Checks a location filter that decides, fix by fix, whether to use an incoming location and
 * announces a status to its listeners. The tests show fixes turned down for poor accuracy within
 * the timeout, for being too near the last accepted fix and for coming too soon after it. Each
 * test records the announced statuses and builds its fixes with timestamps offset from one
 * captured clock reading.
 */
package com.zalvino.blockbox.bblocationfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvino.blockbox.bbcommon.position.BBPosition;
import com.zalvino.blockbox.bblocation.BBLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationFilterTest {

	private final long now = System.currentTimeMillis();
	private final List<Integer> statuses = new ArrayList<Integer>();

	/**
	 * Fixes lie on the 50° parallel, so only longitude moves them; at that latitude 0.002° of
	 * longitude is about 143 m and 0.00007° about 5 m.
	 */
	private BBLocation at(double longitude, double accuracy, long timestamp) {
		return BBLocation.initLocation(BBPosition.initPosition(longitude, 50.0), 0, 0, accuracy, accuracy, timestamp, 0);
	}

	@Test
	public void locationsAreAcceptedByAccuracyDistanceAndTime() {
		// accuracy 20 m, timeout 5 s, at least 10 m and 1 s from the last accepted location
		BBLocationFilter filter = BBLocationFilter.initLocationFilter(20, 5000, 10, 1000);
		filter.addLocationFilterListener((f, status) -> statuses.add(status));

		BBLocation first = at(4.0, 10, now - 3000);
		assertTrue(filter.useLocation(first));
		assertTrue(filter.getTimeToFirstFix() >= 0);
		// Accuracy 50 exceeds the 20 m limit, and the fix is only 1 s after the first, well inside
		// the 5 s timeout.
		assertFalse("inaccurate within the timeout", filter.useLocation(at(4.002, 50, now - 2000)));
		assertFalse("accurate but 5 m away", filter.useLocation(at(4.00007, 5, now - 1000)));
		// The timestamp is 500 ms after the first fix, the last one accepted, so it is too soon
		// although it is accurate and about 143 m away.
		assertFalse("accurate but 0.5 s later", filter.useLocation(at(4.002, 5, now - 2500)));
		BBLocation late = at(4.002, 50, now + 3000);
		// 6 s after the first accepted fix, past the 5 s timeout, so its 50 m accuracy no longer
		// blocks it.
		assertTrue("inaccurate after the timeout", filter.useLocation(late));
		assertTrue(filter.useLocation(late));
		assertEquals(late, filter.getLastAcceptedLocation());
		// Only one status, 0, is announced across all these calls.
		assertEquals(Arrays.asList(0), statuses);
	}

	@Test
	public void statusIsOneWhileTheLastAcceptedFixIsOlderThanTheTimeout() {
		BBLocationFilter filter = BBLocationFilter.initLocationFilter(20, 5000, 0, 0);
		filter.addLocationFilterListener((f, status) -> statuses.add(status));
		// A fix 10 s old is accepted but is older than the 5 s timeout, so status 1 is announced;
		// the fresh fix then brings status 0.
		assertTrue(filter.useLocation(at(4.0, 10, now - 10000)));
		assertTrue(filter.useLocation(at(4.0, 10, now)));
		assertEquals(Arrays.asList(1, 0), statuses);
		assertEquals(0, filter.getLocationFilterStatus());
	}
}
