/*
 * Checks the geodesy helpers in BBPositionUtil and the path walker built on them. Both tests start
 * from one fixed position and work out the other points from it with the polar-destination helper,
 * so every expected distance follows from the legs given here. The first test checks distance,
 * bearing, destination, a point on a line and a within-range test. The second walks a two-leg path
 * at set speeds and checks where the walker stands, once the path ends, in its wrap, loop and stop
 * modes.
 */
package com.zalvino.blockbox.bbcommon.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {

	private final BBPosition start = BBPosition.initPosition(4.0, 50.0);

	@Test
	public void distanceBearingAndDestination() {
		// On the WGS84 ellipsoid, a degree of latitude at the equator.
		assertEquals(110574, BBPositionUtil.getDistanceBetweenPositions(BBPosition.initPosition(0, 0), BBPosition.initPosition(0, 1)), 1);
		// Due east gives 90 and the way back gives 270, within a hundredth of a degree.
		assertEquals(90, BBPositionUtil.getBearingFromPositionToPosition(BBPosition.initPosition(0, 0), BBPosition.initPosition(1, 0)), 0.01);
		assertEquals(270, BBPositionUtil.getBearingFromPositionToPosition(BBPosition.initPosition(1, 0), BBPosition.initPosition(0, 0)), 0.01);

		// The destination is worked out on a sphere, the distance on the ellipsoid.
		BBPosition east = BBPositionUtil.getPolarPositionFromPosition(start, 1000, 90);
		assertEquals(1000, BBPositionUtil.getDistanceBetweenPositions(start, east), 5);
		assertEquals(90, BBPositionUtil.getBearingFromPositionToPosition(start, east), 0.1);

		BBPosition result = BBPosition.initPosition();
		// The result object passed in is filled and returned as it is; no new position is made.
		assertSame(result, BBPositionUtil.getPositionOnLine(start, east, 250, result));
		assertEquals(250, BBPositionUtil.getDistanceBetweenPositions(start, result), 2);
		// Together with the next line, this pins the point to between 249 and 251 m from start,
		// tighter than the 2 m tolerance above.
		assertTrue(BBPositionUtil.isPositionWithinXXmOfPosition(251, start, result));
		assertFalse(BBPositionUtil.isPositionWithinXXmOfPosition(249, start, result));
	}

	@Test
	public void walkerMovesAlongThePathAndRepeatsOrStops() {
		BBPosition east = BBPositionUtil.getPolarPositionFromPosition(start, 100, 90);
		BBPosition north = BBPositionUtil.getPolarPositionFromPosition(east, 100, 0);
		// Two 100 m legs, east and then north, 200 m in all.
		BBPosition[] path = {start, east, north};

		BBPositionWalker walker = BBPositionWalker.initBBPositionWalker(path, false);
		walker.setSpeedMeterPerSecond(10);
		// 10 m/s for 5 s is 50 m, halfway along the first leg; 15 s is 150 m, 50 m past east on
		// the second leg.
		assertEquals(50, BBPositionUtil.getDistanceBetweenPositions(start, walker.calcPosition(5, null)), 0.5);
		assertEquals(50, BBPositionUtil.getDistanceBetweenPositions(east, walker.calcPosition(15, null)), 0.5);
		// Without repeat or stop, a walk past the end starts again from the beginning.
		assertEquals(50, BBPositionUtil.getDistanceBetweenPositions(start, walker.calcPosition(25, null)), 0.5);

		// With true, the walk goes on from the last point toward the first. At 36 km/h (10 m/s),
		// 25 s is 250 m, 50 m past north on the leg back to start, which lies south-west of north,
		// bearing about 225.
		BBPositionWalker loop = BBPositionWalker.initBBPositionWalker(path, true);
		loop.setSpeedKilometerPerHour(36);
		BBPosition back = loop.calcPosition(25, null);
		assertEquals(50, BBPositionUtil.getDistanceBetweenPositions(north, back), 1);
		assertEquals(225, BBPositionUtil.getBearingFromPositionToPosition(north, back), 1);

		// The third argument stops the walk at the end, and the same north instance is returned.
		BBPositionWalker stop = BBPositionWalker.initBBPositionWalker(path, true, true);
		stop.setSpeedMeterPerSecond(10);
		assertSame(north, stop.calcPosition(25, null));
	}
}
