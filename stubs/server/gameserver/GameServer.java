/*
 * Runs an HTTP server on a loopback port the system picks, and url() builds addresses from the
 * port it was given. Tests set it up through the setters, putFile and queuePollMessage. The
 * server's handler threads record what arrives in collections guarded by the instance lock, and
 * the list accessors return copies of them. Each service message is routed by its method name
 * through answer(). A poll records its lastSQN and returns that group's queued messages whose
 * sequence number is higher, keyed by that number. A status other than 200, once set, replaces
 * each service reply with an empty body carrying that status.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the game's server, which is not here: an HTTP server on a loopback port that
 * speaks what the library sends. POST /service/ takes a JSON array of {id, method, arguments,
 * timestamp} and answers one {id, method, errorCode, errorMessage, arguments} per message; POST
 * /upload/ keeps a raw body under its "filename" header; GET /files/NAME serves a file.
 */
public class GameServer {

	private final HttpServer mServer;
	private final List<JSONArray> mRequests = new ArrayList<JSONArray>();
	private final List<JSONObject> mBreadcrumbs = new ArrayList<JSONObject>();
	private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private final Map<Integer, List<JSONObject>> mPollMessages = new HashMap<Integer, List<JSONObject>>();
	private final List<Long> mPolledSqns = new ArrayList<Long>();
	private static final String POLLING_METHOD = "poll";
	private File mLanguageFolder;
	private long mClockOffset;
	private int mStatusCode = 200;
	private long mNextSqn = 1;

	public GameServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/service/", this::handleMessages);
		mServer.createContext("/upload/", this::handleUpload);
		mServer.createContext("/files/", this::handleDownload);
		mServer.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Every later request is answered with this HTTP status (200 answers normally). */
	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	/** The server's clock runs this many ms ahead of the machine's. */
	public void setClockOffset(long clockOffset) {
		mClockOffset = clockOffset;
	}

	/** Folder with game_language_GAME.json, mapping_GAME.json and translation_GAME_LANGUAGE.json. */
	public void setLanguageFolder(File languageFolder) {
		mLanguageFolder = languageFolder;
	}

	public synchronized void putFile(String name, byte[] content) {
		mFiles.put(name, content);
	}

	/** Queues a message for a polling group; it gets the next sequence number. */
	public synchronized long queuePollMessage(int groupId, String method, JSONObject arguments) throws JSONException {
		long sqn = mNextSqn++;
		mPollMessages.computeIfAbsent(groupId, g -> new ArrayList<JSONObject>())
				.add(new JSONObject().put("sqn", sqn).put("method", method).put("arguments", arguments));
		return sqn;
	}

	public synchronized List<JSONArray> requests() {
		return new ArrayList<JSONArray>(mRequests);
	}

	public synchronized List<JSONObject> breadcrumbs() {
		return new ArrayList<JSONObject>(mBreadcrumbs);
	}

	public synchronized byte[] upload(String fileName) {
		return mUploads.get(fileName);
	}

	/** The lastSQN of each poll received, in order. */
	public synchronized List<Long> polledSqns() {
		return new ArrayList<Long>(mPolledSqns);
	}

	public static String format(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+00:00'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void handleMessages(HttpExchange exchange) throws IOException {
		byte[] body = read(exchange.getRequestBody());
		if (mStatusCode != 200) {
			send(exchange, mStatusCode, new byte[0]);
			return;
		}
		try {
			JSONArray request = new JSONArray(new String(body, StandardCharsets.UTF_8));
			synchronized (this) {
				mRequests.add(request);
			}
			JSONArray reply = new JSONArray();
			for (int i = 0; i < request.length(); i++) {
				JSONObject message = request.getJSONObject(i);
				String method = message.getString("method");
				JSONObject arguments = message.optJSONObject("arguments");
				JSONObject answer = new JSONObject().put("id", message.getInt("id")).put("method", method)
						.put("errorCode", 0).put("errorMessage", "OK");
				JSONObject result = answer(method, arguments == null ? new JSONObject() : arguments);
				if (result == null) {
					answer.put("errorCode", 1).put("errorMessage", "Unknown method: " + method).put("arguments", new JSONObject());
				} else {
					answer.put("arguments", result);
				}
				reply.put(answer);
			}
			send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(exchange, 400, e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The reply's arguments, or null for a method this server does not know. */
	private synchronized JSONObject answer(String method, JSONObject arguments) throws JSONException, IOException {
		if (method.equals("echo")) {
			return arguments;
		} else if (method.equals("getServerTimestamp")) {
			return new JSONObject().put("timestamp", format(new Date(System.currentTimeMillis() + mClockOffset)));
		} else if (method.equals("pushBreadCrumb")) {
			mBreadcrumbs.add(arguments);
			return new JSONObject();
		} else if (method.equals(POLLING_METHOD)) {
			long lastSqn = arguments.getLong("lastSQN");
			mPolledSqns.add(lastSqn);
			JSONObject waiting = new JSONObject();
			List<JSONObject> messages = mPollMessages.get(arguments.getInt("groupId"));
			for (JSONObject message : messages == null ? new ArrayList<JSONObject>() : messages) {
				if (message.getLong("sqn") > lastSqn) {
					waiting.put(String.valueOf(message.getLong("sqn")),
							new JSONObject().put(message.getString("method"), message.getJSONObject("arguments")));
				}
			}
			return waiting;
		} else if (method.equals("checkGameLanguageHash")) {
			return language("game_language_" + arguments.getInt("gameID"));
		} else if (method.equals("checkTranslationHashes")) {
			return new JSONObject()
					.put("mapping", language("mapping_" + arguments.getInt("gameID")))
					.put("translation", language("translation_" + arguments.getInt("gameID") + "_" + arguments.getInt("languageID")));
		}
		return null;
	}

	private JSONObject language(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(mLanguageFolder, name + ".json").toPath()), StandardCharsets.UTF_8));
	}

	private void handleUpload(HttpExchange exchange) throws IOException {
		byte[] body = read(exchange.getRequestBody());
		synchronized (this) {
			mUploads.put(exchange.getRequestHeaders().getFirst("filename"), body);
		}
		send(exchange, mStatusCode, new byte[0]);
	}

	private void handleDownload(HttpExchange exchange) throws IOException {
		byte[] content;
		synchronized (this) {
			content = mFiles.get(exchange.getRequestURI().getPath().substring("/files/".length()));
		}
		if (content == null) {
			send(exchange, 404, new byte[0]);
		} else {
			send(exchange, 200, content);
		}
	}
}
