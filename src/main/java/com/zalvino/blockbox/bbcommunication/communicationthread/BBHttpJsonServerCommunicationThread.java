package com.zalvino.blockbox.bbcommunication.communicationthread;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.communication.BBFileUploadServerMessage;
import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;
import com.zalvino.blockbox.bbcommon.data.BBFileSystem;
import com.zalvino.blockbox.bbcommon.data.BBJsonUtil;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommunication.IBBServerMessageGroupProvider;
import com.zalvino.blockbox.bbcommunication.exceptions.BBConnectionIncorrectStatusCodeException;
import com.zalvino.blockbox.bbcommunication.exceptions.BBUnknownReplyIdException;
import com.zalvino.blockbox.bbsystem.BBNetwork;
import com.zalvino.blockbox.bbtime.BBTime;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread that sends and receives http JSON messages via POST calls to a specified server.
 */

public class BBHttpJsonServerCommunicationThread extends BBServerCommunicationThread {

	protected static final String TAG = BBHttpJsonServerCommunicationThread.class.getSimpleName();

	protected static final int SLEEP_TIME_PAUSED = 3000;

	protected static final int SLEEP_TIME_NO_MORE_MESSAGES = 1000;
	
	protected static final int SLEEP_TIME_PROVIDER_CALLED = 250;
	
	/**
	 * Every field must be assigned before the thread starts, because run() reads them on the new
	 * thread at once. A null context is rejected before the thread exists.
	 */
	protected BBHttpJsonServerCommunicationThread(String serviceURL, String mFileUploadServiceURL, IBBServerMessageGroupProvider serverMessageGroupProvider, long maxTimeout, Context mContext) {
		
		if (mContext == null)
			throw new BBContextNotProvidedException();

		this.mServiceURL = serviceURL;
		this.mFileUploadServiceURL = mFileUploadServiceURL;
		this.mServerMessageGroupProvider = serverMessageGroupProvider;
		this.mMaxTimeout = maxTimeout;
		this.mContext = mContext;
		
		mMyThread = new Thread(this);
		mMyThread.start();

	}
	
	/* creates a new server communication thread, which starts running immediately
	 */
	public static BBHttpJsonServerCommunicationThread initHttpJsonServerCommunicationThread(
			String serviceURL, String mFileUploadServiceURL, IBBServerMessageGroupProvider serverMessageGroupProvider, long maxTimeout, Context mContext) {
		return new BBHttpJsonServerCommunicationThread(serviceURL, mFileUploadServiceURL, serverMessageGroupProvider, maxTimeout, mContext);
	}
		
	@Override
	public int getServiceProtocol() {
		return 0;
	}

	/**
	 * Handles one message group per pass. The loop ends only when it sees status 3 at the top of a
	 * pass.
	 */
	@Override
	public void run() {

		// keep fetching and sending message groups until the thread is shut down
		
		while (true) {
			
			if (getCommunicationThreadStatus() == 3) {
				// thread has ended -- exit
				BBLog.info(TAG, 3, "thread stopped");
				return;
			}

			// Starts as true, so a missing context only logs and does not block sending.
			boolean connected = true;
			try {
				connected = BBNetwork.isConnected(getContext());
			}
			catch (BBContextNotProvidedException ex) {
				BBLog.error(TAG, "Context not provided", ex, true);
			}

			// first of all check if thread was paused or no inet connection exists
			while (!(getCommunicationThreadStatus() == 1 || getCommunicationThreadStatus() == 3) ||
					!(connected || getCommunicationThreadStatus() == 3)) {
				BBLog.info(TAG, 3, "thread paused: status = " + getCommunicationThreadStatus() + ", connected? " + connected);

				try {
					Thread.sleep(SLEEP_TIME_PAUSED);
				} catch (InterruptedException ie) {
				}

				try {
					connected = BBNetwork.isConnected(getContext());
				}
				catch (BBContextNotProvidedException ex) {
					BBLog.error(TAG, "Context not provided", ex, true);
				}
			}

			boolean proceed = true;

			if (getCommunicationThreadStatus() == 3) {
				proceed = false;
			}
			
			// fetch next group of messages from server message provider
			List<BBServerMessage> messageGroup = null;
			if (proceed) {
				// The provider must return a list, never null, because size() is called on it. An
				// empty list means a 1 s sleep and another pass.
				messageGroup = getServerMessageGroupProvider().getNextMessageGroup();
				
				if (messageGroup.size() == 0) {
					BBLog.info(TAG, 20, "no messages received from getNextMessageGroup");
					// no messages to send -- let's sleep for a while
					try {
						Thread.sleep(SLEEP_TIME_NO_MORE_MESSAGES);
					} catch (InterruptedException ie) {
					}

					proceed = false;
				}
			}
			
			// check if messagegroup is file upload request, so we need to do file upload
			boolean isFileUpload = checkIsFileUpload(messageGroup);

			JSONArray jsonMessage = null;

			if (proceed) {
				
				if (!isFileUpload) {
					// parse message group into a JSON message
					jsonMessage = parseMessageGroupToJSON(messageGroup);
					
					BBLog.info(TAG, 15, "sending JSON request: " + jsonMessage);
					
					if (jsonMessage == null) {
						// JSON message could not be created
						for (BBServerMessage message : messageGroup) {
							message.setStatus(4);
							message.setResponseErrorCode(-6);
							message.setResponseErrorMessage("Created JSON message was null");
						}
						
						sendErrorMessageToGroupProvider(messageGroup, "Created JSON message was null", null);

						proceed = false;
					}
				}
				else {
					// is file upload
					BBLog.debug(TAG, 15, "is file upload, so no json is parsed");
				}
			}

			JSONArray jsonReply = null;
			if (proceed) {
				// send JSON message via http post and get reply (or exception / failure)
				
				BBLog.debug(TAG, 15, "doing http post");
				
				// Taken before the request, so the send date includes the time spent connecting.
				Date sendDate = new Date();

				try {

					// Mode 0 is real network traffic; any other value produces canned replies or
					// simulated failures.
					if (TEST_MODE == 0) {

						if (!isFileUpload) {
							String reply = doHttpPost(getServiceURL(),
									jsonMessage.toString(), (int) getMaxTimeout());
	
							jsonReply = new JSONArray(reply);
						}
						else {
							//is file upload
							
							File file = ((BBFileUploadServerMessage)messageGroup.get(0)).getFile();
							String uploadedFileName = ((BBFileUploadServerMessage)messageGroup.get(0)).getFileName();
							
							if (file == null) {
								BBLog.error(TAG, "File not set in BBServerMessage");
								// error - should be set
								throw new IOException("File not set in BBServerMessage");
							}
							
							// An empty or missing upload name falls back to the file's own name.
							if (uploadedFileName == null || uploadedFileName.equals("")) {
								uploadedFileName = file.getName();
							}

							String reply = doHttpFileUploadPost(getFileUploadServiceURL(),
									file.getAbsolutePath(), uploadedFileName, messageGroup.get(0).getId(), (int)getMaxTimeout());
							jsonReply = new JSONArray(reply);
						}
					}
					else {
						// test mode:
						
						if (TEST_MODE == 1) {
							// just send back a reply
							
							// prepend the following to every message:
							String prependString = "{\"errorCode\":\"0\",\"errorMessage\":\"OK\",\"id\":";
							
							String toReply = jsonMessage.toString();
							// Each request object `{"id":` becomes
							// `{"errorCode":"0","errorMessage":"OK","id":`, so every request is
							// echoed back as a successful reply with its own id. This works only
							// while `{"id":` appears literally in the serialized text.
							toReply = toReply.replace("{\"id\":", prependString);
							
							jsonReply = new JSONArray(toReply);
						}
						
						// This is a plain if, not an else-if, so a reply built under mode 1 is
						// kept. A test mode other than 1, 2, 3 or 5 leaves jsonReply null, and the
						// group then fails with code -7 below.
						if (TEST_MODE == 5) {
							// just send back a poll reply
							
							String toReply = "";
							
							// Takes the id of the first request only, as the text between `id":`
							// and the next comma. For `[{"id":7,"method":"poll",...}]`
							// indexOf("id")+4 lands on `7` and the result is 7; the canned reply
							// then answers that single id.
							int messageId = Integer.parseInt(jsonMessage.toString().substring(jsonMessage.toString().indexOf("id")+4,jsonMessage.toString().indexOf(",", jsonMessage.toString().indexOf("id"))));
							
							toReply = "[{\"id\":" + messageId + ",\"method\":\"poll\",\"arguments\":{" +
									"\"1\":{\"test1\":{\"arg1\":\"arg1Value\",\"arg2\":5,\"arg3\":false,\"arg4\":\"arg4Value\"}}," +
									"\"12\":{\"test2\":{\"arg1\":\"arg1Value\",\"arg2\":5,\"arg3\":false,\"arg4\":\"arg4Value\"}}," +
									"\"13\": {\"test3\":{\"arg1\":\"arg1Value\",\"arg2\":5,\"arg3\":false,\"arg4\":\"arg4Value\"}}" +
									"},\"errorCode\":0,\"errorMessage\":\"OK\"}]";
							
							jsonReply = new JSONArray(toReply);
						}
						else if (TEST_MODE == 2) {
							// simulate a Socket timeout exception
							throw new SocketTimeoutException();
						}
						else if (TEST_MODE == 3) {
							// simulate an incorrect http status code
							throw new BBConnectionIncorrectStatusCodeException("connection response code = 500");
						}
					}
					
					// Both dates are stamped only when a reply was obtained; each failure path
					// sets the send date on its own.
					Date replyDate = new Date();
					
					for (BBServerMessage message : messageGroup) {
						//now save when request was sent to server
						message.setSendDate(sendDate);
						//now save when reply was received from server
						message.setResponseReceivedDate(replyDate);
					}

				} catch (SocketTimeoutException ste) {
					// timeout exception
					for (BBServerMessage message : messageGroup) {
						message.setStatus(5);
						message.setSendDate(sendDate);
					}
					
					// status could change during wait in this method!
					if (getCommunicationThreadStatus() == 3) {
						proceed = false;
					}
									
					if (proceed) {
						//notify message provider
						//provider is called to report that communication thread has timed out
						getServerMessageGroupProvider().onMessageGroupTimeOutOccured(messageGroup);
						
						proceed = false;
						
						// short pause after calling the message provider
						try {
							Thread.sleep(SLEEP_TIME_PROVIDER_CALLED);
						} catch (InterruptedException ie) {
							//ignore this exception
						}
					}
				}
				catch (UnknownHostException uhe) {
					
					//host could not be resolved -- handled like a timeout
					
					for (BBServerMessage message : messageGroup) {
						message.setStatus(5);
						message.setSendDate(sendDate);
					}
					
					if (getCommunicationThreadStatus() == 3) {
						proceed = false;
					}
				
					if (proceed) {
						//notify message provider
						//provider is called to report that communication thread has timed out
						getServerMessageGroupProvider().onMessageGroupTimeOutOccured(messageGroup);
						
						proceed = false;
						
						// short pause after calling the message provider
						try {
							Thread.sleep(SLEEP_TIME_PROVIDER_CALLED);
						} catch (InterruptedException ie) {
							//ignore this exception
						}
					}
				}
				catch (SocketException se) {
					// Only these socket errors are treated like a timeout (status 5 and a timeout
					// callback). Every other SocketException fails the group with code -2.
					if (se.getMessage().contains("ETIMEDOUT") ||
							se.getMessage().contains("EHOSTUNREACH") ||
							se.getMessage().contains("ECONNRESET")) {

						//manipulate messages and state for the timeout
						for (BBServerMessage message : messageGroup) {
							message.setStatus(5);
							message.setSendDate(sendDate);
						}
						
						// status could change during wait in this method!
						if (getCommunicationThreadStatus() == 3) {
							proceed = false;
						}
										
						if (proceed) {
							//notify message provider
							//provider is called to report that communication thread has timed out
							getServerMessageGroupProvider().onMessageGroupTimeOutOccured(messageGroup);
							
							proceed = false;
							
							// short pause after calling the message provider
							try {
								Thread.sleep(SLEEP_TIME_PROVIDER_CALLED);
							} catch (InterruptedException ie) {
								//ignore this exception
							}
						}
					}
					else {
						// other kind of SocketException
						for (BBServerMessage message : messageGroup) {
							message.setStatus(4);
							message.setResponseErrorCode(-2);
							message.setResponseErrorMessage("SocketException: " + se.getMessage());
							message.setSendDate(sendDate);
						}
						
						sendErrorMessageToGroupProvider(messageGroup, "SocketException: " + se.getMessage(), se);

						proceed = false;
					}
				} catch (IOException ioe) {
					// communication errors (other than SocketTimeoutException; see above)

					for (BBServerMessage message : messageGroup) {
						message.setStatus(4);
						message.setResponseErrorCode(-3);
						message.setResponseErrorMessage("IOException: " + ioe.getMessage());
						message.setSendDate(sendDate);
					}

					sendErrorMessageToGroupProvider(messageGroup, "IOException: " + ioe.getMessage(), ioe);

					proceed = false;
				} catch (JSONException jsone) {
					// failed to create JSON array from string

					for (BBServerMessage message : messageGroup) {
						message.setStatus(4);
						message.setResponseErrorCode(-4);
						message.setResponseErrorMessage("JSONException: " + jsone.getMessage());
						message.setSendDate(sendDate);
					}

					sendErrorMessageToGroupProvider(messageGroup, "JSONException: " + jsone.getMessage(), jsone);

					proceed = false;
				}
				catch (BBConnectionIncorrectStatusCodeException bbe) {
					// http status code was not 200 -- error

					for (BBServerMessage message : messageGroup) {
						message.setStatus(4);
						message.setResponseErrorCode(-5);
						message.setResponseErrorMessage("BBConnectionIncorrectStatusCodeException: " + bbe.getMessage());
						message.setSendDate(sendDate);
					}

					sendErrorMessageToGroupProvider(messageGroup, "BBConnectionIncorrectStatusCodeException: " + bbe.getMessage(), bbe);

					proceed = false;
				}
			}

			if (proceed) {
				BBLog.info(TAG, 15, "received JSON reply = " + jsonReply);
				
				// Every failure from here on sets status 4 with its own code: -2 socket, -3 IO, -4
				// JSON, -5 HTTP status, -6 null request, -7 null reply, -8 argument type.
				if (jsonReply == null) {
					// no JSON reply was received
					for (BBServerMessage message : messageGroup) {
						message.setStatus(4);
						message.setResponseErrorCode(-7);
						message.setResponseErrorMessage("replied JSON message was null");
					}
					
					sendErrorMessageToGroupProvider(messageGroup, "replied JSON message was null", null);

					proceed = false;
				}
			}
		
			if (proceed) {
				// parse JSON reply and split up into a complete message group
				try {
					// Replies with unknown ids are counted only after every known reply has been
					// applied. The exception then reports the error with a null group and skips
					// onMessageGroupResponseReceived, even though some messages were already
					// updated.
					unParseMessageReply(jsonReply, messageGroup);
				}
				catch (BBUnknownReplyIdException ex) {
					sendErrorMessageToGroupProvider(null, "BBUnknownReplyIdException: " + ex.getMessage(), ex);
					
					proceed = false;
				}
			}

			// notify provider that messages have been received
			if (proceed && (!(getCommunicationThreadStatus() == 3))) {
				getServerMessageGroupProvider().onMessageGroupResponseReceived(messageGroup);
				
				// short pause after calling the message provider
				try {
					Thread.sleep(SLEEP_TIME_PROVIDER_CALLED);
				} catch (InterruptedException ie) {
					//ignore this exception
				}
			}
		}
	}
	
	/**
	 * Once the thread is stopped, the provider gets no more errors. After every callback there is
	 * a 250 ms pause.
	 */
	private void sendErrorMessageToGroupProvider(List<BBServerMessage> messageGroup, String errorMessage, Exception ex) {
		if (getCommunicationThreadStatus() != 3) {
			getServerMessageGroupProvider().onMessageGroupError(messageGroup, errorMessage, ex);
			
			// short pause after calling the message provider
			try {
				Thread.sleep(SLEEP_TIME_PROVIDER_CALLED);
			} catch (InterruptedException ie) {
				//ignore this exception
			}
		}
	}

	/**
	 * Converts a message group into a JSON array of request messages.
	 * Messages that cannot be converted are marked as failed.
	 */
	private JSONArray parseMessageGroupToJSON(List<BBServerMessage> messageGroup) {

		// create JSON array
		JSONArray jsonArray = new JSONArray();

		// create each JSON message and add to JSON array
		for (BBServerMessage message : messageGroup) {

			// A message that fails to convert is marked 4 / -4 and left out of the array, while
			// the others are still sent. Because it has no reply, its status stays 4. If every
			// message fails, an empty array is posted.
			try {

				Integer id = message.getId();
				String method = message.getMethod();
				Map<String, Object> methodArguments = message.getMethodArguments();

				// JSON expects an Object here, not HashMap
				// so create it from HashMap
				JSONObject jsonMethodArguments = new JSONObject(methodArguments);

				// create JSON message
				JSONObject jsonMessage = new JSONObject();
				jsonMessage.put("id", id);
				jsonMessage.put("method", method);
				jsonMessage.put("arguments", jsonMethodArguments);
				//add timestamp
				jsonMessage.put("timestamp", BBTime.parseDateToServerTimeString(BBTime.getSyncedTime()));

				// add all to JSON array
				jsonArray.put(jsonMessage);

			} catch (JSONException jsone) {

				BBLog.error(TAG, "JSON exception while parsing server message");

				message.setStatus(4);
				message.setResponseErrorCode(-4);
				message.setResponseErrorMessage("JSONException: " + jsone.getMessage());
			}
		}

		return jsonArray;
	}

	private void unParseMessageReply(JSONArray jsonArray, List<BBServerMessage> messageGroup) throws BBUnknownReplyIdException {
		// iterate through JSON reply messages and match them to the message group
		
		boolean unknownRepliesPresent = false;
		String unknownRepliesIds = "";
		
		for (int i=0; i<jsonArray.length(); i++) {
			JSONObject jsonReply;
			Integer id = null;
			String method = null; //needed for error message debugging
			try {
				
				jsonReply = jsonArray.getJSONObject(i);
				
				id = jsonReply.getInt("id");

				// find server message that belongs to id
				BBServerMessage matchingMessage = null;
				boolean matchFound = false;
				for (BBServerMessage message : messageGroup) {
					// Compared with equals, not ==. Boxed Integers outside the small cached range
					// are separate objects, so == would miss matching ids.
					if (message.getId().equals(id)) {
						method = jsonReply.getString("method"); //needed for error message debugging
						matchFound = true;
						matchingMessage = message;
						break;
					}						
				}
				
				if (matchFound) {
					// complete processing of this reply!

					// parse arguments
					Integer errorCode = jsonReply.getInt("errorCode");
					String errorMessage = jsonReply.getString("errorMessage");
					JSONObject jsonArguments = null;
					// Arguments are read only when errorCode is 0. A zero code with no "arguments"
					// object throws, and the message ends with -4.
					if (errorCode == 0) {
						// arguments only if no errors
						jsonArguments = jsonReply.getJSONObject("arguments");
					}
					
					Map<String, Object> replyArguments = null;
					
					// The map is built only for messages that parse their response. The string
					// form of the arguments is stored for every matched message.
					if (matchingMessage.isParseResponse() && jsonArguments != null) {
						// create the map from
						// JSON only if values must be parsed
						replyArguments = BBJsonUtil.toMap(jsonArguments);
					}
					
					try {
						// set arguments
						if (jsonArguments != null) {
							//set as string to Server Message
							matchingMessage.setResponseArgumentsString(jsonArguments.toString());
							if (matchingMessage.isParseResponse()) {
								matchingMessage.setResponseArguments(replyArguments);
							}
						}
						
						// Status 2 is set even when the server returned a non-zero errorCode; that
						// error travels in the response error fields.
						matchingMessage.setStatus(2);
						// set read-only reply values
						matchingMessage.setResponseErrorCode(errorCode);
						matchingMessage.setResponseErrorMessage(errorMessage);
					}
					catch (BBServerMessageIncorrectArgumentTypeException bbe) {
						
						matchingMessage.setStatus(4);
						matchingMessage.setResponseErrorCode(-8);
						matchingMessage.setResponseErrorMessage("BBServerMessageIncorrectArgumentTypeException: " + bbe.getMessage());
					}
				}
				else {
					unknownRepliesPresent = true;
					unknownRepliesIds += id + "(" + method + "), ";
				}

				
			} catch (JSONException jsone) {

				// A reply whose id could not be read is dropped: no message is marked and it does
				// not count as unknown.
				if (id != null) {
					
					// find server message that belongs to id and set error for it
					BBServerMessage matchingMessage = null;
					boolean matchFound = false;
					for (BBServerMessage message : messageGroup) {
						if (message.getId().equals(id)) {
							matchFound = true;
							matchingMessage = message;
							break;
						}						
					}
					
					if (matchFound) {
						// set status to error
						
						matchingMessage.setStatus(4);
						matchingMessage.setResponseErrorCode(-4);
						matchingMessage.setResponseErrorMessage("JSONException: " + jsone.getMessage());
					}
					else {
						unknownRepliesPresent = true;
						unknownRepliesIds += id + "(" + method + "), ";
					}

				}
			}
		}
		
		if (unknownRepliesPresent) {
			//some replies with unknown id received
			throw new BBUnknownReplyIdException("Unknown id(s) in JSON server reply: " + unknownRepliesIds);
		}
	}
	
	
	/**
	 * This method does the HTTP POST containing the data and return the answer from the SERVER.
	 * 
	 * @param url
	 *            the url of the server
	 * @param data
	 *            parameters to be sent
	 * @param timeout
	 *            set a timeout to define the highest waiting time in sending a request.
	 * @return the buffer containing the server answer
	 * @throws SocketTimeoutException
	 * @throws IOException
	 */
	public static String doHttpPost(String url, String data, int timeout)
			throws IOException, JSONException, SocketTimeoutException, SocketException, BBConnectionIncorrectStatusCodeException { 
		URL urlAux = new URL(url);
		HttpURLConnection urlcon = null;
		// disable keep alive
		System.setProperty("http.keepAlive", "false"); 
		// limit to a single connection
		System.setProperty("http.maxConnections", "1");
		InputStream fromServer = null; // Read the reply received
		OutputStream toServer = null; // Send the string data
		BufferedReader reader = null;
		try {
			urlcon = (HttpURLConnection) urlAux.openConnection();
	
			// Both timeouts are in milliseconds. The caller casts a long maxTimeout to int, so it
			// must fit; a value that wraps negative makes these setters throw
			// IllegalArgumentException.
			urlcon.setReadTimeout(timeout);
			urlcon.setConnectTimeout(timeout);
			// connection properties setting
			urlcon.setRequestMethod("POST");
			urlcon.setDoInput(true);
			urlcon.setDoOutput(true);
	
			urlcon.setUseCaches(false);		
			
			// The declared length and the bytes written both come from data.getBytes(), so they
			// always agree. On Android the default charset is UTF-8, which matches the
			// Content-Type.
			urlcon.setFixedLengthStreamingMode(data.getBytes().length);
			urlcon.setRequestProperty("Content-Type", "application/raw;charset=utf-8");
			urlcon.setRequestProperty("X-Requested-With", "XMLHttpRequest");
			urlcon.setRequestProperty("connection", "close");
			urlcon.setRequestProperty("Accept-Encoding", "");

			// set connection
			urlcon.connect();

			// Write data to buffer
			toServer = new BufferedOutputStream(urlcon.getOutputStream());
			toServer.write(data.getBytes());
			toServer.flush();

			// A response code of 0 is reported to the caller as a timeout.
			if (urlcon.getResponseCode() == 0)
				throw new SocketTimeoutException();

			if (urlcon.getResponseCode() != 200)
				throw new BBConnectionIncorrectStatusCodeException("connection response code = " + urlcon.getResponseCode());

			fromServer = urlcon.getInputStream();
			reader = new BufferedReader(new InputStreamReader(fromServer));

			StringBuilder response = new StringBuilder();
			String line = null;
			// readLine drops line breaks, so a multi-line reply is joined into one string. JSON
			// tolerates this because raw newlines can only be whitespace between tokens.
			while ((line = reader.readLine()) != null) {
				// Get the answer sent from the server

				response.append(line);
			}

			return response.toString();

		} finally {
	
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
					BBLog.error(TAG, "Error while closing reader");
				}
			}
			if (fromServer != null) {
				try {
					fromServer.close();
				} catch (Exception ex) {
					BBLog.error(TAG, "Error while closing inputstream");
				}
			}
			if (toServer != null) {
				try {
					toServer.close();
				} catch (Exception ex) {
					BBLog.error(TAG, "Error while closing outputstream");
				}
			}
			if (urlcon != null) {
				try {
					urlcon.setConnectTimeout(1);
					urlcon.setReadTimeout(1);
				} catch (Throwable ex) {
					//ignore
				}
				try {
					urlcon.disconnect();
				} catch (Exception ex) {
					BBLog.error(TAG, "Error while disconnecting url connection ");
				}
			}
		}
	
	}
	
	public boolean checkIsFileUpload(List<BBServerMessage> messageGroup) {
		if (messageGroup != null && messageGroup.size() > 0) {
			return messageGroup.get(0).isFileUpload();
		}
		else return false;
	}

	public static String doHttpFileUploadPost(String url, String filePath, String fileName, int messageId, int timeout)
			throws IOException, JSONException, SocketTimeoutException, SocketException, BBConnectionIncorrectStatusCodeException { 

		File uploadedFile = new File(filePath);
		
		if (uploadedFile == null || !uploadedFile.exists()) {
			BBLog.error(TAG, "File does not exist: " + filePath + "(" + fileName + ")");
			throw new IOException("File does not exist: " + filePath + "(" + fileName + ")");
		}
		
		InputStream fileInput = BBFileSystem.readFileFromStorage(uploadedFile);
	
		if (fileInput == null) {
			// error - file not found!
			BBLog.error(TAG, "File not found (file path = '" + uploadedFile.getAbsolutePath() + "')");
			throw new IOException("File not found (file path = '" + uploadedFile.getAbsolutePath() + "')");
		}
		
		OutputStream toServer = null;
		HttpURLConnection urlcon = null;
		
		try {
	
			URL urlAux = new URL(url);
	
			//added to avoid keep alive retries
			System.setProperty("http.keepAlive", "false"); 
			System.setProperty("http.maxConnections", "1"); // max 1 connection
			
			urlcon = (HttpURLConnection) urlAux.openConnection();
			urlcon.setReadTimeout(timeout);
			urlcon.setConnectTimeout(timeout);
	
			urlcon.setDefaultUseCaches(false);
			urlcon.setUseCaches(false);
			
			// connection properties setting
			urlcon.setRequestMethod("POST");
			urlcon.setDoInput(true);
			urlcon.setDoOutput(true);
			
			// set the content length and the file name
			urlcon.setFixedLengthStreamingMode((int) uploadedFile.length());
			urlcon.addRequestProperty("filename", fileName);
			urlcon.setRequestProperty("Content-Type", "application/binary");
			urlcon.setRequestProperty("Content-Length", "" + uploadedFile.length());

			urlcon.setRequestProperty("connection", "close");
			urlcon.setRequestProperty("Accept-Encoding", "");
	
			// set connection
			urlcon.connect();
	
			// Write data to buffer
			toServer = new DataOutputStream(urlcon.getOutputStream());
			
			final int CHUNK = 1024;
			
			int bytesToWrite;
			byte bytearr[];
			
			bytesToWrite = CHUNK;
			bytearr = new byte[bytesToWrite];
			int c = fileInput.read(bytearr, 0, bytesToWrite);
			
			// The loop ends at the end of the file, where read returns -1. Only the c bytes that
			// each read returns are written, so a 2500-byte file may go in chunks of 1024, 1024
			// and 452.
			while (c > 0) {
				toServer.write(bytearr, 0, c);
	
				c = fileInput.read(bytearr, 0, bytesToWrite);
			}
	
			toServer.flush();
	
			if (urlcon.getResponseCode() == 0)
				throw new SocketTimeoutException();
	
			if (urlcon.getResponseCode() != 200)
				throw new BBConnectionIncorrectStatusCodeException("connection response code = " + urlcon.getResponseCode());
			
			// synthetic reply for the uploaded file
			return "[{\"id\":" + messageId + ",\"method\":\"\",\"arguments\":{},\"errorCode\":0,\"errorMessage\":\"OK\"}]";
		}
		finally {
			if (urlcon != null) {
				try {
					urlcon.disconnect();
				} catch (Exception ex) {
					BBLog.error(TAG, "Error while disconnecting url connection ");
				}
				
				try {
					urlcon.getInputStream().close();
				} catch (IOException ioe) {
					// do nothing
				}
				
				try {
					urlcon.getOutputStream().close();
				} catch (IOException ioe) {
					// do nothing
				}
			}
		
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (Exception ex) {
					BBLog.error(TAG, "Error while closing file inputstream");
				}
			}

			if (toServer != null) {
				try {
					toServer.close();
				} catch (Exception ex) {
					BBLog.error(TAG, "Error while closing outputstream");
				}
			}
		}
	}
}
