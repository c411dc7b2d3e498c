/*
 * Checks three things: points that tell their listeners of changes to position, heading and
 * per-player-type flags; a player collection that finds players by type and keeps one current
 * player; and a proximity helper that tells when a player comes near triggerable points. A shared
 * recorder turns every point callback into a "kind id" string in one list, so both the order and
 * the count of events can be asserted. The proximity test moves one player around a fixed origin
 * with polar offsets. It counts notifications to show the radius, the leave margin and the repeat
 * interval at work.
 */
package com.zalvino.blockbox.bbpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalvino.blockbox.bbcommon.position.BBPosition;
import com.zalvino.blockbox.bbcommon.position.BBPositionUtil;
import com.zalvino.blockbox.bbpoint.proximity.BBPointProximityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PointTest {

	private final List<String> heard = new ArrayList<String>();

	/**
	 * Each callback appends the event kind and point id, and for proximity also the player id, to
	 * heard.
	 */
	private final IBBPointListener recorder = new IBBPointListener() {
		public void onPositionChanged(BBPoint point) {
			heard.add("position " + point.getId());
		}

		public void onHeadingChanged(BBPoint point) {
			heard.add("heading " + point.getId());
		}

		public void onTriggerableForChanged(BBPoint point) {
			heard.add("triggerable " + point.getId());
		}

		public void onTriggeredForChanged(BBPoint point) {
			heard.add("triggered " + point.getId());
		}

		public void onActivatedForChanged(BBPoint point) {
			heard.add("activated " + point.getId());
		}

		public void onProximity(BBPoint point, BBPlayer player) {
			heard.add("proximity " + point.getId() + " " + player.getId());
		}
	};

	/**
	 * Collects the given player types into a set for createPlayer and getPlayersOfType.
	 */
	private static Set<Integer> types(Integer... types) {
		return new HashSet<Integer>(Arrays.asList(types));
	}

	@Test
	public void pointChangesAndFlagsPerPlayerTypeAreTold() {
		BBPoint point = BBPoint.initPoint(3, "p1");
		point.addPointListener(recorder);
		point.setPosition(BBPosition.initPosition(4.0, 50.0));
		point.setHeading(180);
		point.setTriggerableFor(0, true);
		point.setTriggerableFor(2, false);
		Map<Integer, Boolean> triggered = new HashMap<Integer, Boolean>();
		triggered.put(0, true);
		triggered.put(1, false);
		point.setTriggeredFor(triggered);
		point.setActivatedFor(2, true);

		// Each setter call gives one event, even when it sets a flag to false, and the map passed
		// to setTriggeredFor gives a single event for its two entries.
		assertEquals(Arrays.asList("position p1", "heading p1", "triggerable p1", "triggerable p1", "triggered p1", "activated p1"), heard);
		assertTrue(point.isTriggerableForCurrentPlayer());
		assertFalse(point.isTriggerableFor(2));
		// A player type that was never set gives null rather than false.
		assertNull(point.isTriggerableFor(5));
		assertTrue(point.isTriggeredForCurrentPlayer());
		assertFalse(point.isTriggeredFor(1));
		// The current-player checks agree with type 0's entries, whose triggerable and triggered
		// flags are true, while the activated flag was set only for type 2.
		assertFalse("type 2 is not the current player", point.isActivatedForCurrentPlayer());
		assertTrue(point.isActivatedFor(2));

		point.removePointListener(recorder);
		point.setHeading(90);
		// With the recorder removed, the heading change adds nothing to the six events.
		assertEquals(6, heard.size());
	}

	@Test
	public void playersAreFoundByTypeAndOneIsCurrent() {
		BBPlayerCollection players = BBPlayerCollection.initPlayerCollection();
		BBPlayer me = players.createPlayer(true, "me", types(3));
		BBPlayer other = players.createPlayer(false, "other", types(3, 4));
		assertSame(me, players.getCurrentPlayer());
		assertSame(me, BBPlayerCollection.getCurrentPlayerStatic());
		assertEquals(new HashSet<BBPlayer>(Arrays.asList(me, other)), players.getPlayersOfType(3));
		// Asking with a set of types returns only the players that have all of them, so me, of
		// type 3 alone, is left out.
		assertEquals(new HashSet<BBPlayer>(Arrays.asList(other)), players.getPlayersOfType(types(3, 4)));

		players.removePlayer(me);
		// Removing the current player leaves no current player.
		assertNull(players.getCurrentPlayer());
		assertEquals(1, players.getPlayerCollection().size());
	}

	@Test
	public void pointsWithinTheRadiusAreToldOnceUntilLeftOrTheTimePassed() throws InterruptedException {
		BBPosition here = BBPosition.initPosition(4.0, 50.0);
		BBPlayer player = BBPlayer.initPlayer(true, "me", null);
		player.setPosition(here);
		BBPoint near = BBPoint.initPoint(3, "near");
		near.setPosition(BBPositionUtil.getPolarPositionFromPosition(here, 30, 0));
		near.setTriggerableFor(0, true);
		near.setActivatedFor(0, true);
		near.addPointListener(recorder);
		BBPoint notTriggerable = BBPoint.initPoint(3, "off");
		notTriggerable.setPosition(here);
		BBPoint far = BBPoint.initPoint(3, "far");
		far.setPosition(BBPositionUtil.getPolarPositionFromPosition(here, 200, 0));
		far.setTriggerableFor(0, true);
		// The player itself and a point with no flags at the player's own spot are in the set, yet
		// only near is returned below.
		Set<BBPoint> points = new HashSet<BBPoint>(Arrays.asList(near, notTriggerable, far, player));
		// Clears heard so the next assertions see only proximity callbacks.
		heard.clear();

		// radius 50 m, 20 m more to leave, told again after 300 ms
		BBPointProximityUtil proximity = BBPointProximityUtil.initPointProximityUtil(50, 20, 300);
		List<String> told = new ArrayList<String>();
		// Records the id, the activated flag and the triggered flag for each point the helper
		// tells about.
		proximity.addPointProximityListener((p, point, activated, triggered) -> told.add(point.getId() + " " + activated + " " + triggered));

		// near, 30 m north, is inside the 50 m radius and triggerable for type 0; far, 200 m
		// north, is outside it; the point's own listener also hears proximity with the player's
		// id.
		assertEquals(new HashSet<BBPoint>(Arrays.asList(near)), proximity.checkPointProximity(player, points, null));
		assertEquals(Arrays.asList("near true false"), told);
		assertEquals(Arrays.asList("proximity near me"), heard);
		// A second check right away tells nothing new, as near is already remembered.
		proximity.checkPointProximity(player, points, null);
		assertEquals(1, told.size());

		// 65 m from the point: outside the radius, inside the margin, so not forgotten.
		player.setPosition(BBPositionUtil.getPolarPositionFromPosition(here, 35, 180));
		// Here the distance is 30 + 35 = 65 m, and the margin reaches 50 + 20 = 70 m.
		assertTrue(proximity.checkPointProximity(player, points, null).isEmpty());
		player.setPosition(here);
		proximity.checkPointProximity(player, points, null);
		// Back at the origin near is still remembered, so nothing is told.
		assertEquals(1, told.size());

		// Leaving past the margin forgets the point, so coming back tells it at once.
		player.setPosition(BBPositionUtil.getPolarPositionFromPosition(here, 100, 180));
		// 100 m south puts the player 130 m from near, past the 70 m limit.
		proximity.checkPointProximity(player, points, null);
		player.setPosition(here);
		proximity.checkPointProximity(player, points, null);
		assertEquals(2, told.size());

		// Waiting past the 300 ms repeat interval makes the next check tell near once more,
		// although the player never left.
		Thread.sleep(350);
		proximity.checkPointProximity(player, points, null);
		assertEquals(3, told.size());
	}
}
