/*
 * Runs the communication layer against a local GameServer and against a socket that never answers.
 * The tests cover queued message groups, pausing, error codes, timeouts, file uploads, polling,
 * server checks, the static HTTP helpers used from Unity, and file download. One callback writes
 * each outcome into heard as a short string such as "success echo 0 {n=3}". Listeners add status
 * codes to statuses, and await polls these lists until the expected entries appear. A new server
 * and silent socket are made before each test and closed after it.
 */
package com.zalvino.blockbox.bbcommunication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.communication.BBFileUploadServerMessage;
import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.IBBServerMessageCallback;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;
import com.zalvino.blockbox.bbcommunication.communicationthread.unity.BBHttpJsonServerCommunicationThreadUnity;
import com.zalvino.blockbox.bbcommunication.exceptions.BBUnknownServiceProtocolException;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private GameServer server;
	/** A server that takes connections and never answers. */
	private ServerSocket silent;
	/**
	 * Synchronized because callbacks and listeners may run on handler threads while await reads
	 * the lists on the test thread.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());

	private final IBBServerMessageCallback callback = new IBBServerMessageCallback() {
		public void onSuccessCallback(BBServerMessage message) {
			heard.add("success " + message.getMethod() + " " + message.getResponseErrorCode() + " " + message.getResponseArguments());
		}

		public void onFailureCallback(BBServerMessage message) {
			heard.add("failure " + message.getMethod() + " " + message.getResponseErrorCode());
		}

		public void onTimeoutCallback(BBServerMessage message) {
			heard.add("timeout " + message.getMethod());
		}
	};

	@Before
	public void startServers() throws IOException {
		server = new GameServer();
		// Port 0 lets the system choose a free port; silentUrl reads it back.
		silent = new ServerSocket(0);
	}

	@After
	public void stopServers() throws IOException {
		server.stop();
		silent.close();
	}

	private String silentUrl() {
		return "http://127.0.0.1:" + silent.getLocalPort() + "/service/";
	}

	/**
	 * Polls up to 1000 times, 10 ms apart (about 10 s), then checks once more so that a condition
	 * that never holds fails the test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/**
	 * Takes alternating keys and values; keys must be Strings, and an odd count throws on the
	 * missing value.
	 */
	private static Map<String, Object> args(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private BBServerMessage echo(int n, Integer priority) throws BBServerMessageIncorrectArgumentTypeException {
		// The priority may be null, which the tests use for messages with no set priority.
		return BBServerMessage.initServerMessage("echo", args("n", n), callback, priority, false);
	}

	@Test
	public void queuedCallsGoOutInGroupsHighestPriorityFirst() throws Exception {
		BBServerCommunicationHandler handler = BBServerCommunicationHandler.initServerCommunicationHandler(
				server.url("/service"), 0, 5000L, 1, 2, context);
		handler.addServerCommunicationListener(statuses::add);
		for (int i = 0; i < 5; i++) {
			// Equal priorities go out in the order the messages were made.
			Thread.sleep(5);
			// Message 3 gets priority 9, message 1 gets 5 and the rest 0. The sleep keeps their
			// creation times apart.
			handler.pushServerMessage(echo(i, i == 3 ? 9 : i == 1 ? 5 : 0));
		}
		handler.start();
		await(() -> heard.size() == 5);
		handler.stop();

		List<JSONArray> requests = server.requests();
		assertEquals(3, requests.size());
		int[] order = new int[5];
		int k = 0;
		for (JSONArray group : requests) {
			assertTrue(group.length() <= 2);
			for (int i = 0; i < group.length(); i++) {
				order[k++] = group.getJSONObject(i).getJSONObject("arguments").getInt("n");
			}
		}
		// 3 (priority 9) and 1 (priority 5) form the first group, then the priority-0 messages in
		// creation order: 0 and 2, then 4 alone.
		assertArrayEquals(new int[] {3, 1, 0, 2, 4}, order);
		assertTrue(heard.contains("success echo 0 {n=3}"));
		// Three requests, yet the listener heard one status, 0.
		assertEquals(Arrays.asList(0), statuses);
	}

	@Test
	public void aPausedHandlerSendsNothingUntilStartedAgain() throws Exception {
		BBServerCommunicationHandler handler = BBServerCommunicationHandler.initServerCommunicationHandler(
				server.url("/service/"), 0, 5000L, 1, 3, context);
		handler.start();
		handler.pause();
		handler.pushServerMessage(echo(1, null));
		// 1.5 s with a paused handler and a pushed message, and still no request at the server.
		Thread.sleep(1500);
		assertTrue(server.requests().isEmpty());
		handler.start();
		await(() -> heard.size() == 1);
		handler.stop();
	}

	@Test
	public void serverErrorCodesAndBadStatusesReachTheCallbacks() throws Exception {
		BBServerCommunicationHandler handler = BBServerCommunicationHandler.initServerCommunicationHandler(
				server.url("/service"), 0, 5000L, 1, 3, context);
		handler.pushServerMessage(BBServerMessage.initServerMessage("noSuchMethod", args(), callback));
		handler.start();
		await(() -> heard.size() == 1);
		// An unknown method still reaches onSuccessCallback; the server's error code, 1, travels
		// in the response code.
		assertEquals("success noSuchMethod 1 {}", heard.get(0));

		server.setStatusCode(500);
		handler.pushServerMessage(echo(1, null));
		await(() -> heard.size() == 2);
		// An HTTP 500 goes to onFailureCallback with code -5.
		assertEquals("failure echo -5", heard.get(1));
		handler.stop();

		try {
			// A float argument is refused when the message is made, before anything is sent.
			BBServerMessage.initServerMessage("echo", args("f", 1.5f), callback);
			throw new AssertionError("no exception");
		} catch (BBServerMessageIncorrectArgumentTypeException expected) {
		}
	}

	@Test
	public void aServerThatDoesNotAnswerTimesOutAndTheMessageIsKept() throws Exception {
		BBServerCommunicationHandler handler = BBServerCommunicationHandler.initServerCommunicationHandler(
				silentUrl(), 0, 300L, 1, 3, context);
		handler.addServerCommunicationListener(statuses::add);
		BBServerMessage message = echo(1, null);
		handler.pushServerMessage(message);
		handler.start();
		await(() -> heard.contains("timeout echo"));
		assertEquals(1, (int) statuses.get(0));
		handler.stop();
		// After the timeout the message reports status 0, which this test takes as the message
		// being kept.
		assertEquals(0, message.getStatus());
	}

	@Test
	public void aFileUploadTravelsAloneUnderItsName() throws Exception {
		File file = new File(context.getFilesDir(), "photo.jpg");
		Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});
		BBServerCommunicationHandler handler = BBServerCommunicationHandler.initServerCommunicationHandler(
				server.url("/service"), server.url("/upload"), 0, 5000L, 1, 3, context);
		handler.pushServerMessage(echo(1, null));
		// The file is stored under the name given here, upload.jpg, not under its own name
		// photo.jpg.
		handler.pushServerMessage(BBFileUploadServerMessage.initFileUploadServerMessage(file, "upload.jpg", callback));
		handler.pushServerMessage(echo(2, null));
		handler.start();
		await(() -> heard.size() == 3);
		handler.stop();
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, server.upload("upload.jpg"));
		int echoed = 0;
		for (JSONArray group : server.requests()) {
			echoed += group.length();
		}
		// Only the two echoes arrive in service requests, so the upload between them went on its
		// own.
		assertEquals(2, echoed);
	}

	@Test
	public void pollingHandsEachServerMethodToItsCallbackAndSendsTheLastSequence() throws Exception {
		// 7 and 8 are group numbers: the handler below polls for group 7, so only the two group-7
		// messages reach callbacks.
		server.queuePollMessage(7, "chat", new JSONObject().put("text", "hello"));
		server.queuePollMessage(8, "chat", new JSONObject().put("text", "other group"));
		server.queuePollMessage(7, "score", new JSONObject().put("points", 12));
		Map<String, IBBServerMessageCallback> callbacks = new HashMap<String, IBBServerMessageCallback>();
		callbacks.put("chat", callback);
		callbacks.put("score", callback);
		BBServerPollingHandler handler = BBServerPollingHandler.initServerPollingHandler(
				server.url("/service"), 0, "poll", 7, 1, callbacks, 5000L, false, 1000, 50, context);
		handler.start();
		await(() -> server.polledSqns().size() >= 2);
		handler.stop();
		assertTrue(heard.containsAll(Arrays.asList("success chat 0 {text=hello}", "success score 0 {points=12}")));
		assertEquals(2, heard.size());
		// The first poll sends -1 because no sequence is known yet; the next sends 3, the last
		// sequence it was handed.
		assertEquals(Arrays.asList(-1L, 3L), server.polledSqns().subList(0, 2));

		// A method that no callback takes does not hold back the next one in its sequence entry.
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("news", args());
		entry.put("chat", args("text", "after news"));
		BBServerMessage polled = BBServerMessage.initServerMessage("poll", args(), callback);
		polled.setResponseArguments(args("9", entry));
		// The response is fed straight into the handler, with no network round trip.
		handler.onMessageGroupResponseReceived(Collections.singletonList(polled));
		assertTrue(heard.contains("success chat 0 {text=after news}"));
	}

	@Test
	public void aPollThatTimesOutTellsTheListeners() throws Exception {
		BBServerPollingHandler handler = BBServerPollingHandler.initServerPollingHandler(
				silentUrl(), 0, "poll", 7, 1, new HashMap<String, IBBServerMessageCallback>(), 300L, false, 1000, 50, context);
		handler.addServerCommunicationListener(statuses::add);
		handler.start();
		await(() -> statuses.contains(1));
		handler.stop();
	}

	@Test
	public void serverChecksTellAccessibilityAndSpeed() throws Exception {
		// The arguments are URL, protocol, timeout in ms and context; a reachable server passes
		// and gives a speed of 0 or more.
		assertTrue(BBServerStatusHandler.checkServerAccessibility(server.url("/service"), 0, 2000, context));
		assertTrue(BBServerStatusHandler.checkServerSpeed(server.url("/service"), 0, 2000, context) >= 0);
		assertFalse(BBServerStatusHandler.checkServerAccessibility(silentUrl(), 0, 300, context));
		// The silent socket fails the access check and gives -1 as its speed.
		assertEquals(-1, BBServerStatusHandler.checkServerSpeed(silentUrl(), 0, 300, context));
		try {
			// Protocol 7 is unknown and throws instead of returning.
			BBServerStatusHandler.checkServerSpeed(server.url("/service"), 7, 300, context);
			throw new AssertionError("no exception");
		} catch (BBUnknownServiceProtocolException expected) {
		}
	}

	@Test
	public void directCallsFromUnityAnswerCodeAndReply() throws Exception {
		// One call in a JSON array with id 4; the reply must echo the id and arguments.
		String request = "[{\"id\":4,\"method\":\"echo\",\"arguments\":{\"a\":\"b\"}}]";
		String reply = BBHttpJsonServerCommunicationThreadUnity.doHttpPost(server.url("/service/"), request, 2000);
		// Replies are "code;body": the code is 0 on success, so substring(2) leaves the JSON.
		assertTrue(reply.startsWith("0;"));
		JSONObject answer = new JSONArray(reply.substring(2)).getJSONObject(0);
		assertEquals(4, answer.getInt("id"));
		assertEquals("b", answer.getJSONObject("arguments").getString("a"));
		// A timeout comes back as code -9 with the text Timeout.
		assertEquals("-9;Timeout", BBHttpJsonServerCommunicationThreadUnity.doHttpPost(silentUrl(), request, 300));

		File file = new File(context.getFilesDir(), "clip.bin");
		Files.write(file.toPath(), "clip".getBytes(StandardCharsets.UTF_8));
		// The arguments are URL, local path, upload name, id 12 and timeout; the reply carries the
		// id back.
		reply = BBHttpJsonServerCommunicationThreadUnity.doHttpFileUploadPost(server.url("/upload/"), file.getAbsolutePath(), "clip.bin", 12, 2000);
		assertTrue(reply, reply.startsWith("0;[{\"id\":12,"));
		assertEquals("clip", new String(server.upload("clip.bin"), StandardCharsets.UTF_8));
		// A missing local file gives code -3.
		assertTrue(BBHttpJsonServerCommunicationThreadUnity.doHttpFileUploadPost(server.url("/upload/"), "/no/such/file", "x", 1, 2000).startsWith("-3;"));

		server.setStatusCode(404);
		// A 404 gives -5, the same code the handler reports for a 500.
		assertTrue(BBHttpJsonServerCommunicationThreadUnity.doHttpPost(server.url("/service/"), request, 2000).startsWith("-5;"));
	}

	@Test
	public void downloadWritesTheServedBytes() throws Exception {
		server.putFile("level.txt", "level one".getBytes(StandardCharsets.UTF_8));
		File file = new File(context.getFilesDir(), "level.txt");
		// This overload takes a timeout in ms and returns true once the bytes are written.
		assertTrue(BBFileDownload.download(server.url("/files/level.txt"), file, 2000L));
		assertEquals("level one", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		try {
			// The overload without a timeout throws FileNotFoundException for a file the server
			// lacks.
			BBFileDownload.download(server.url("/files/missing.txt"), file);
			throw new AssertionError("no exception");
		} catch (FileNotFoundException expected) {
		}
		try {
			// Nothing is expected to listen on loopback port 1, so the connection fails with an
			// IOException.
			BBFileDownload.download("http://127.0.0.1:1/files/level.txt", file, 1000L);
			throw new AssertionError("no exception");
		} catch (IOException expected) {
		}
	}
}
