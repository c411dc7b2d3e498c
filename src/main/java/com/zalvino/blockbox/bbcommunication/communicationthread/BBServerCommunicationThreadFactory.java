/*
 * Static factory that turns a numeric protocol code into a concrete communication thread. Both
 * overloads end in the full one, which checks the context first and then switches on the protocol.
 * Only 0 (http_json) is built, by delegating to the HTTP JSON thread's init method with the URLs,
 * provider, timeout and context. Any other code is logged and rejected with
 * BBUnknownServiceProtocolException.
 */
package com.zalvino.blockbox.bbcommunication.communicationthread;

import android.content.Context;
import android.util.Log;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommunication.IBBServerMessageGroupProvider;
import com.zalvino.blockbox.bbcommunication.exceptions.BBUnknownServiceProtocolException;

public class BBServerCommunicationThreadFactory {

    /**
     * The tag comes from the base thread class, so factory log lines appear under that class's
     * name.
     */
    protected static final String TAG = BBServerCommunicationThread.class.getSimpleName();

    public static BBServerCommunicationThread createServerCommunicationThread(String newServiceURL, int newServiceProtocol, IBBServerMessageGroupProvider newServerMessageGroupProvider, long newMaxTimeout, Context context)
            throws BBUnknownServiceProtocolException {
        // Overload without a file-upload URL, which passes null for it.
        return createServerCommunicationThread(newServiceURL, null, newServiceProtocol, newServerMessageGroupProvider, newMaxTimeout, context);
    }

    public static BBServerCommunicationThread createServerCommunicationThread(String newServiceURL, String newFileUploadServiceURL, int newServiceProtocol, IBBServerMessageGroupProvider newServerMessageGroupProvider, long newMaxTimeout, Context context)
            throws BBUnknownServiceProtocolException {

        // BBContextNotProvidedException is thrown without being declared, so it is unchecked and
        // reaches callers before any protocol check.
        if (context == null) {
            throw new BBContextNotProvidedException();
        }

        switch (newServiceProtocol) {
            case 0: // http_json
                BBLog.info(TAG, Log.DEBUG, "creating http_json communication thread");
                return BBHttpJsonServerCommunicationThread.initHttpJsonServerCommunicationThread(newServiceURL, newFileUploadServiceURL, newServerMessageGroupProvider, newMaxTimeout, context);
            default:
                BBLog.error(TAG, "Unknown service (or not implemented) protocol: " + newServiceProtocol);
                throw new BBUnknownServiceProtocolException("Unknown service (or not implemented) protocol: " + newServiceProtocol);
        }

    }

}
