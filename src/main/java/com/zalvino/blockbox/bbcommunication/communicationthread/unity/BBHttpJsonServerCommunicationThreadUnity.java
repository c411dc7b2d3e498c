/*
 * Wraps the HTTP JSON thread's static post helpers so callers get one string instead of
 * exceptions. Each method runs the request, maps each failure type to a status code and returns
 * "code;text". The text is the server reply on success and an error description otherwise. Codes
 * used are 0 for success, -9 for timeout or unreachable host, -2 for other socket errors, -3 for
 * I/O or unexpected errors, -4 for JSON errors and -5 for a wrong HTTP status.
 */
package com.zalvino.blockbox.bbcommunication.communicationthread.unity;

import com.zalvino.blockbox.bbcommunication.communicationthread.BBHttpJsonServerCommunicationThread;
import com.zalvino.blockbox.bbcommunication.exceptions.BBConnectionIncorrectStatusCodeException;

import org.json.JSONException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BBHttpJsonServerCommunicationThreadUnity {

    protected static final String TAG = "BBHttpJsonServerCommunicationThreadUnity";

    public static String doHttpPost(String url, String jsonSend, int maxTimeout) {
        try {
            //initialize
            String statusString = "Timeout";
            String statusCode = "0";
            try {
                //post data and get server reply
                statusString = BBHttpJsonServerCommunicationThread.doHttpPost(url, jsonSend, maxTimeout);
            } catch (SocketTimeoutException e) {
                statusCode = "-9"; // timeout
            } catch (SocketException e) {
                // These error names in the socket message count as timeouts, and any other
                // SocketException keeps its message with -2. A null message makes contains()
                // throw, and the outer catch turns that into the -3 form.
                if ((e.getMessage().contains("ETIMEDOUT")) || (e.getMessage().contains("EHOSTUNREACH")) || (e.getMessage().contains("ECONNRESET"))) {
                    statusCode = "-9"; // timeout
                } else {
                    statusString = "SocketException: " + e.getMessage();
                    statusCode = "-2";
                }
            } catch (UnknownHostException e) {
                // UnknownHostException is counted as a timeout here. It is an IOException, so its
                // branch must come before the general IOException one.
                statusCode = "-9"; // timeout
            } catch (IOException e) {
                statusCode = "-3";
                statusString = "IOException: " + e.getMessage();
            } catch (JSONException e) {
                statusCode = "-4";
                statusString = "JSONException: " + e.getMessage();
            } catch (BBConnectionIncorrectStatusCodeException e) {
                statusCode = "-5";
                statusString = "Incorrect HTML status: " + e.getMessage();
            } catch (Exception e) {
                // Any other exception is reported with the same -3 code and IOException prefix as
                // a real I/O error.
                statusCode = "-3";
                statusString = "IOException: " + e.getMessage();
            }
            return statusCode + ";" + statusString;
        } catch (Exception e) {
            // all other exception packed as IOException
            return "-3;IOException: " + e.getMessage();
        }
    }

    public static String doHttpFileUploadPost(String url, String fileId, String encodedFileData, int maxTimeout, int serviceTimeout) {
        try {
            //initialize
            String statusString = "Timeout";
            String statusCode = "0";
            try {
                //post data and get server reply
                statusString = BBHttpJsonServerCommunicationThread.doHttpFileUploadPost(url, fileId, encodedFileData, maxTimeout, serviceTimeout);
            } catch (SocketTimeoutException e) {
                statusCode = "-9"; // timeout
            } catch (SocketException e) {
                if ((e.getMessage().contains("ETIMEDOUT")) || (e.getMessage().contains("EHOSTUNREACH")) || (e.getMessage().contains("ECONNRESET"))) {
                    statusCode = "-9"; // timeout
                } else {
                    statusString = "SocketException: " + e.getMessage();
                    statusCode = "-2";
                }
            } catch (IOException e) {
                // This method has no UnknownHostException branch, so an unknown host lands here as
                // -3, not -9 as in doHttpPost.
                statusCode = "-3";
                statusString = "IOException: " + e.getMessage();
            } catch (JSONException e) {
                statusCode = "-4";
                statusString = "JSONException: " + e.getMessage();
            } catch (BBConnectionIncorrectStatusCodeException e) {
                statusCode = "-5";
                statusString = "Incorrect HTML status: " + e.getMessage();
            }
            // Exceptions outside the caught types skip to the outer catch, which also returns
            // "-3;IOException: " plus the message.
            statusString = statusCode + ";" + statusString;
            return statusString;

        } catch (Exception e) {
            return "-3;IOException: " + e.getMessage();
        }
    }

}
