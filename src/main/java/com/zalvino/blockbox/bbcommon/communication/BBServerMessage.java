/*
 * Holds one request to the server (method name, argument map, callback, priority, grouping flag)
 * together with the response state filled in later: status, response arguments, error code and
 * message, and send and reply timestamps. The constructor, setMethodArguments and
 * setResponseArguments all pass their maps through checkArgumentTypes, which throws before
 * anything is stored if a value has an unsupported type. Several getters replace a null field with
 * a default on first read and keep it (priority 0, forceUngrouped false, status -1, parseResponse
 * true, empty maps for arguments). toString turns the status and error codes into readable text
 * for logging.
 */
package com.zalvino.blockbox.bbcommon.communication;

import com.zalvino.blockbox.bbcommon.BBUniqueId;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to store a message object to send to the server, contains
 * all the info about the request (method, args, callback)
 *
 */
public class BBServerMessage {

    protected static final String TAG = "BBServerMessage";

    /**
     * Set at construction from BBUniqueId.generateUniqueInt, so every instance starts with a
     * random non-negative id; setId is protected, so public callers cannot replace it.
     */
    protected Integer mId = BBUniqueId.generateUniqueInt();

    /**
     * Captured when the instance is constructed.
     */
    protected Date mCreatedDate = new Date();

    protected Date mSendDate;

    protected Date mResponseReceivedDate;

    protected String mMethod;

    protected Map<String, Object> mMethodArguments;

    protected IBBServerMessageCallback mCallback;

    protected Integer mPriority;

    protected Boolean mForceUngrouped;

    /**
     * Stays null until setStatus or getStatus is called; getStatus then stores -1, which toString
     * prints as "Unknown". Codes 0 to 5 are given names in toString.
     */
    protected Integer mStatus;

    protected String mResponseArgumentsString;

    protected Map<String, Object> mResponseArguments;

    /**
     * toString names 0 and -1 to -8; any other code is printed with empty text in the parentheses.
     */
    protected Integer mResponseErrorCode;

    protected String mResponseErrorMessage;

    /**
     * Null means "not set"; isParseResponse stores true in that case.
     */
    protected Boolean mParseResponse;

    /**
     * Constructor with attributes and callback
     */
    protected BBServerMessage(String method, Map<String, Object> args, IBBServerMessageCallback callback, Integer priority, Boolean forceUngrouped)
            throws BBServerMessageIncorrectArgumentTypeException {
        // The argument check runs before mMethodArguments is assigned, so a rejected map is never
        // stored and the exception means no instance is returned.
        mMethod = method;
        checkArgumentTypes(args);
        mMethodArguments = args;
        mCallback = callback;
        mPriority = priority;
        mForceUngrouped = forceUngrouped;
    }

    /**
     * Static method to initialize a generic server message object
     *
     * @return A generic BBServerMessage object
     *
     * @throws BBServerMessageIncorrectArgumentTypeException
     */
    public static BBServerMessage initServerMessage() throws BBServerMessageIncorrectArgumentTypeException {
        // Everything is null here; the getters later turn these into an empty argument map,
        // priority 0 and forceUngrouped false, while the method name stays null.
        return initServerMessage(null, null, null, null, null);
    }

    /**
     * Static method to initialize a generic server message object
     *
     * @param method The name of the method on the server side
     * @param args A Map containing all the arguments related to the chosen method
     * @param callback The object to be notified when the process is completed
     * @return A generic BBServerMessage object
     *
     * @throws BBServerMessageIncorrectArgumentTypeException
     */
    public static BBServerMessage initServerMessage(String method, Map<String, Object> args, IBBServerMessageCallback callback)
            throws BBServerMessageIncorrectArgumentTypeException {
        return initServerMessage(method, args, callback, null, null);
    }

    /**
     * Static method to initialize a generic server message object
     *
     * @param method The name of the method on the server side
     * @param args A Map containing all the arguments related to the chosen method
     * @param callback A callback that is called when the server call has been processed
     * @param priority The priority with which the server call has to be handled
     * @param forceUngrouped Whether the message must be sent on its own
     * @return A generic BBServerMessage object
     *
     * @throws BBServerMessageIncorrectArgumentTypeException
     */
    public static BBServerMessage initServerMessage(String method, Map<String, Object> args, IBBServerMessageCallback callback, Integer priority, Boolean forceUngrouped)
            throws BBServerMessageIncorrectArgumentTypeException {
        return new BBServerMessage(method, args, callback, priority, forceUngrouped);
    }

    public Integer getId() {
        return mId;
    }

    protected void setId(Integer id) {
        this.mId = id;
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    protected void setCreatedDate(Date createdDate) {
        this.mCreatedDate = createdDate;
    }

    public Date getSendDate() {
        return mSendDate;
    }

    public void setSendDate(Date sendDate) {
        this.mSendDate = sendDate;
    }

    public Date getResponseReceivedDate() {
        return mResponseReceivedDate;
    }

    public void setResponseReceivedDate(Date responseReceivedDate) {
        this.mResponseReceivedDate = responseReceivedDate;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public Map<String, Object> getMethodArguments() {
        // The created map is stored in the field, so entries a caller puts into the returned map
        // are kept in the message.
        if (mMethodArguments == null) {
            mMethodArguments = new HashMap<>();
        }
        return mMethodArguments;
    }

    public void setMethodArguments(Map<String, Object> args) throws BBServerMessageIncorrectArgumentTypeException {
        // If the check throws, the previous map stays in place.
        checkArgumentTypes(args);
        this.mMethodArguments = args;
    }

    public IBBServerMessageCallback getCallback() {
        return mCallback;
    }

    public void setCallback(IBBServerMessageCallback callback) {
        this.mCallback = callback;
    }

    public int getPriority() {
        // A null priority becomes 0 and is stored, so after the first read the field is no longer
        // null even without a setPriority call.
        if (mPriority == null) {
            mPriority = 0;
        }
        return mPriority;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public boolean isForceUngrouped() {
        // Subclasses may override this and ignore the field.
        if (mForceUngrouped == null) {
            mForceUngrouped = false;
        }
        return mForceUngrouped;
    }

    public void setForceUngrouped(boolean avoid) {
        this.mForceUngrouped = avoid;
    }

    public boolean isFileUpload() {
        return false;
    }

    public int getStatus() {
        // Stored as -1 so later reads and toString see the same value.
        if (mStatus == null) {
            mStatus = -1;
        }
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getResponseArgumentsString() {
        return mResponseArgumentsString;
    }

    public void setResponseArgumentsString(String responseArgumentsString) {
        mResponseArgumentsString = responseArgumentsString;
    }

    public Map<String, Object> getResponseArguments() {
        if (mResponseArguments == null) {
            mResponseArguments = new HashMap<>();
        }
        return mResponseArguments;
    }

    public void setResponseArguments(Map<String, Object> args) throws BBServerMessageIncorrectArgumentTypeException {
        checkArgumentTypes(args);
        mResponseArguments = args;
    }

    public Integer getResponseErrorCode() {
        return mResponseErrorCode;
    }

    public void setResponseErrorCode(Integer responseErrorCode) {
        this.mResponseErrorCode = responseErrorCode;
    }

    public String getResponseErrorMessage() {
        return mResponseErrorMessage;
    }

    public void setResponseErrorMessage(String responseErrorMessage) {
        this.mResponseErrorMessage = responseErrorMessage;
    }

    public boolean isParseResponse() {
        // Defaults to true when never set; the value is kept in the field after the first read.
        if (mParseResponse == null) {
            mParseResponse = true;
        }
        return mParseResponse;
    }

    public void setParseResponse(boolean parseResponse) {
        this.mParseResponse = parseResponse;
    }

    /**
     * A null map passes, and so does a null value inside it. Only top-level values are checked:
     * the contents of a nested Map, Collection, JSONObject or JSONArray are not inspected. For
     * example, a Float value throws with "Argument of type 'Float' is not supported".
     */
    private static void checkArgumentTypes(Map<String, Object> args) throws BBServerMessageIncorrectArgumentTypeException {
        if( args != null) {
            for( Object arg : args.values() ) {
                if( !(arg instanceof String) &&
                    !(arg instanceof Boolean) &&
                    !(arg instanceof Integer) &&
                    !(arg instanceof Long) &&
                    !(arg instanceof Double) &&
                    !(arg instanceof Map) &&
                    !(arg instanceof Collection) &&
                    !(arg instanceof JSONObject) &&
                    !(arg instanceof JSONArray) &&
                    !(arg == null) ) {
                    throw new BBServerMessageIncorrectArgumentTypeException("Argument of type '" + arg.getClass().getSimpleName() + "' is not supported");
                }
            }
        }
    }

    @Override
    public String toString() {
        // Calling getMethodArguments and getStatus here has side effects: a null argument map
        // becomes a stored empty HashMap and a null status becomes a stored -1. So logging a
        // message changes these fields.
        String argumentsText = "(";
        for( String key : getMethodArguments().keySet() ) {
            // null argument values are allowed, so print them as "null"
            String value = String.valueOf(getMethodArguments().get(key));
            argumentsText += key + ":" + value + ";";
        }
        argumentsText += ")";
        // Any status outside -1 to 5 falls through the chain below and keeps this "Unknown" text.
        String statusText = "Unknown";
        if (getStatus() == -1) {
            statusText = "Unknown";
        } else if (getStatus() == 0) {
            statusText = "Queued";
        } else if (getStatus() == 1) {
            statusText = "In progress";
        } else if (getStatus() == 2) {
            statusText = "Reply received";
        } else if (getStatus() == 3) {
            statusText = "Processed";
        } else if (getStatus() == 4) {
            statusText = "Failed";
        } else if (getStatus() == 5) {
            statusText = "Timeout";
        }
        String errorText = "";
        // With no error code, errorText stays empty and the code part of the message is left out
        // below.
        if(mResponseErrorCode != null) {
            if (mResponseErrorCode == 0) {
                errorText = "OK";
            } else if (mResponseErrorCode == -1) {
                errorText = "Unknown";
            } else if (mResponseErrorCode == -2) {
                errorText = "Socket exception";
            } else if (mResponseErrorCode == -3) {
                errorText = "IO exception";
            } else if (mResponseErrorCode == -4) {
                errorText = "JSON exception";
            } else if (mResponseErrorCode == -5) {
                errorText = "Incorrect html status";
            } else if (mResponseErrorCode == -6) {
                errorText = "Null json";
            } else if (mResponseErrorCode == -7) {
                errorText = "Null json reply";
            } else if (mResponseErrorCode == -8) {
                errorText = "Incorrect parameter type";
            }
        }
        // Priority and forceUngrouped are read from the raw fields, not through the getters, so
        // unset values print as "null". For example, a message from initServerMessage() with no
        // setters called prints "priority null, forceUngrouped null" and status "Unknown".
        String message =
            mId + " - " +
            mMethod + ", " +
            "args: " + argumentsText + ", " +
            "priority " + mPriority + ", " +
            "forceUngrouped " + mForceUngrouped + ", " +
            " status = " + statusText + ": " +
            "response code " +
            (mResponseErrorCode == null ? "" : mResponseErrorCode + "(" + errorText + ")") + ", " +
            (mResponseErrorMessage == null ? "" : mResponseErrorMessage) +
            (mResponseArgumentsString == null ? "" : ", response args " + mResponseArgumentsString);
        return message;
    }

}
