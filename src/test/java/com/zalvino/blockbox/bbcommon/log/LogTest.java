/*
 * Tests BBLog, whose settings are static: each test switches on the outputs it needs, and defaults
 * puts every setting back afterwards. Lines are checked in the in-memory list, in a log file on
 * external storage, as NSLogger and Unity messages, and as breadcrumbs posted to a local
 * GameServer.
 */
package com.zalvino.blockbox.bbcommon.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalvino.blockbox.bbcommunication.BBServerCommunicationHandler;
import com.zalvino.blockbox.unity.IBBLogListenerBridge;
import com.zalvino.blockbox.unity.UnityMessages;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

	@Rule
	public UnityMessages unity = new UnityMessages();

	/**
	 * A second UnityMessages rule, built with the prefix "NSLogger ", which collects the NSLogger
	 * output checked in the file test.
	 */
	@Rule
	public UnityMessages nsLogger = new UnityMessages("NSLogger ");

	@After
	public void defaults() {
		BBLog.setLogToList(false);
		BBLog.setLogList(null);
		BBLog.setLogListMaxSize(500);
		BBLog.setLogToFile(false);
		BBLog.setNsLoggerEnabled(false);
		BBLog.setFilterMaxLevelToLog(10);
		BBLog.setFilterLogType(null);
		BBLog.setFilterLogTag(null);
		BBLog.setFilterAfterTimestamp(null);
		BBLog.setServerCommunicationHandler(null);
		BBLog.getLogListenerList().clear();
	}

	private static String[] lines() {
		String[] lines = BBLog.getLogStringArray();
		for (int i = 0; i < lines.length; i++) {
			// Cuts each entry up to and including its first " - ", so the checks ignore the
			// leading part.
			lines[i] = lines[i].substring(lines[i].indexOf(" - ") + 3);
		}
		return lines;
	}

	@Test
	public void linesAreKeptByLevelTypeTagAndTime() {
		BBLog.setLogToList(true);
		// Lines above level 5 are dropped: the info at 6 goes, while the warning at 5 and the
		// debug at 2 stay; error takes no level, is listed as 1 and gets ":boom" appended.
		BBLog.setFilterMaxLevelToLog(5);
		BBLog.error("Game", "failed", new IllegalStateException("boom"));
		BBLog.warning("Game", 5, "slow");
		BBLog.info("Game", 6, "too detailed");
		BBLog.debug("Map", 2, "tile");
		// Type 2 lets only infos through, so the warning is dropped and "an info" kept.
		BBLog.setFilterLogType(2);
		BBLog.warning("Game", 1, "not an info");
		BBLog.info("Game", 1, "an info");
		BBLog.setFilterLogType(null);
		// Only tag Map passes, so the Game info is dropped.
		BBLog.setFilterLogTag("Map");
		BBLog.info("Game", 1, "other tag");
		BBLog.setFilterLogTag(null);
		// A cut-off one minute ahead drops lines stamped before it.
		BBLog.setFilterAfterTimestamp(System.currentTimeMillis() + 60000);
		BBLog.info("Game", 1, "too early");

		assertEquals(String.join("|", "e (1) - Game - failed:boom", "w (5) - Game - slow", "d (2) - Map - tile", "i (1) - Game - an info"),
				String.join("|", lines()));
	}

	@Test
	public void theListDropsItsOldestTenthPastItsMaximum() {
		BBLog.setLogToList(true);
		BBLog.setLogListMaxSize(20);
		for (int i = 0; i < 21; i++) {
			BBLog.info("Game", 1, "line " + i);
		}
		String[] lines = lines();
		assertEquals(19, lines.length);
		assertEquals("i (1) - Game - line 2", lines[0]);
	}

	@Test
	public void linesGoToTheFileNsLoggerAndUnity() throws Exception {
		BBLog.setLogToFile(true);
		// The space is not kept: the file is read back as gamelog.txt in the log folder on
		// external storage.
		BBLog.setLogFileName("game log.txt");
		BBLog.setAppendDateToLogFileName(false);
		BBLog.setNsLoggerEnabled(true);
		IBBLogListenerBridge bridge = new IBBLogListenerBridge();
		bridge.setUnityObject("Console");
		bridge.setUnityMethodOnLogLineAdded("OnLine");
		BBLog.addLogListener(bridge);

		BBLog.warning("Game", 2, "low memory");

		File file = new File(Environment.getExternalStorageDirectory(), BBLog.getLogFilePath() + "/gamelog.txt");
		// The file line has no bracketed level, unlike the list and Unity forms below.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().endsWith(" - w - Game - low memory"));
		assertEquals("[2] Game: w: low memory", nsLogger.get().get(0));
		assertTrue(unity.get().get(0).startsWith("Console.OnLine: "));
		assertTrue(unity.get().get(0).endsWith(" - w (2) - Game - low memory"));
	}

	@Test
	public void breadcrumbsAreLoggedAndReachTheServer() throws Exception {
		GameServer server = new GameServer();
		// The handler posts to the local GameServer at its /service path.
		BBServerCommunicationHandler handler = BBServerCommunicationHandler.initServerCommunicationHandler(
				server.url("/service"), 0, RuntimeEnvironment.getApplication());
		handler.start();
		BBLog.setServerCommunicationHandler(handler);
		BBLog.setLogToList(true);

		// Metadata comes as alternating keys and values and arrives as the metaData object, with
		// level 3 and score 120.
		BBLog.breadcrumbWithMetaDataArray("Game", 2, "level done", new String[] {"level", "3", "score", "120"});
		// Waits up to 500 times 10 ms for the background send; the handler and the server are
		// stopped before the checks.
		for (int i = 0; i < 500 && server.breadcrumbs().isEmpty(); i++) {
			Thread.sleep(10);
		}
		handler.stop();
		server.stop();

		JSONObject breadcrumb = server.breadcrumbs().get(0);
		assertEquals("Game", breadcrumb.getString("logTag"));
		assertEquals(2, breadcrumb.getInt("logLevel"));
		assertEquals("level done", breadcrumb.getString("breadcrumb"));
		assertEquals("3", breadcrumb.getJSONObject("metaData").getString("level"));
		assertEquals("120", breadcrumb.getJSONObject("metaData").getString("score"));
		assertEquals("b (2) - Game - level done", lines()[0]);
	}
}
