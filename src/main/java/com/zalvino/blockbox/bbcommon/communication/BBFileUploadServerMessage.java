package com.zalvino.blockbox.bbcommon.communication;

import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;

import java.io.File;
import java.util.Map;

/**
 * Used to store a message object to send to the server, contains
 * all the info about the file to upload (file, name, callback)
 *
 */
public class BBFileUploadServerMessage extends BBServerMessage {

    /**
     * The file to upload
     */
    protected File mFile;

    /**
     * It contains the file name, which may differ from the original filename
     */
    protected String mFileName;

    /**
     * Constructor with attributes, method arguments and callback
     */
    protected BBFileUploadServerMessage(String method, Map<String, Object> args, IBBServerMessageCallback callback, Integer priority, Boolean forceUngrouped)
            throws BBServerMessageIncorrectArgumentTypeException {
        // This form leaves mFile and mFileName null, yet isFileUpload still reports true.
        super(method, args, callback, priority, forceUngrouped);
    }

    /*
     * Constructor with file to upload and callback
     */
    protected BBFileUploadServerMessage(File file,  IBBServerMessageCallback callback, Integer priority)
            throws BBServerMessageIncorrectArgumentTypeException {
        // With an empty method and a null map, the argument type check has nothing to reject. The
        // upload is always forced to be sent on its own.
        super("", null, callback, priority, true);
        mFile = file;
        // The upload name defaults to the file's own name. file must not be null, or getName
        // throws a NullPointerException.
        mFileName = file.getName();
    }

    /*
     * Constructor with file to upload, filename and callback
     */
    protected BBFileUploadServerMessage(File file, String filename, IBBServerMessageCallback callback, Integer priority)
            throws BBServerMessageIncorrectArgumentTypeException {
        // The given name is kept as is, so the file may be sent under a name other than its own.
        super("", null, callback, priority, true);
        mFile = file;
        mFileName = filename;
    }

    /**
     * Static method to initialize a file upload server object
     *
     * @param file The file to upload
     * @param callback The object to be notified when the process is completed
     * @return A BBFileUploadServerMessage object
     * @throws BBServerMessageIncorrectArgumentTypeException
     */
    public static BBFileUploadServerMessage initFileUploadServerMessage(File file, IBBServerMessageCallback callback)
            throws BBServerMessageIncorrectArgumentTypeException {
        // Priority stays null here, so getPriority later reports 0.
        return initFileUploadServerMessage(file, callback, null);
    }

    /**
     * Static method to initialize a file upload server object
     *
     * @param file The file to upload
     * @param fileName The name of the file
     * @param callback The object to be notified when the process is completed
     * @return A BBFileUploadServerMessage object
     * @throws BBServerMessageIncorrectArgumentTypeException
     */
    public static BBFileUploadServerMessage initFileUploadServerMessage(File file, String fileName, IBBServerMessageCallback callback)
            throws BBServerMessageIncorrectArgumentTypeException {
        return initFileUploadServerMessage(file, fileName, callback, null);
    }

    /**
     * Static method to initialize a file upload server object
     *
     * @param file The file to upload
     * @param callback A callback that is called when the file upload has been processed
     * @param priority The priority with which the file upload message has to be handled
     * @return A BBFileUploadServerMessage object
     * @throws BBServerMessageIncorrectArgumentTypeException
     */
    public static BBFileUploadServerMessage initFileUploadServerMessage(File file, IBBServerMessageCallback callback, Integer priority)
            throws BBServerMessageIncorrectArgumentTypeException {
        return new BBFileUploadServerMessage(file, callback, priority);
    }

    /**
     * Static method to initialize a file upload server object
     *
     * @param file The file to upload
     * @param fileName The name of the file
     * @param callback The object to be notified when the process is completed
     * @param priority The priority with which the file upload message has to be handled
     * @return A BBFileUploadServerMessage object
     * @throws BBServerMessageIncorrectArgumentTypeException
     */
    public static BBFileUploadServerMessage initFileUploadServerMessage(File file, String fileName, IBBServerMessageCallback callback, Integer priority)
            throws BBServerMessageIncorrectArgumentTypeException {
        return new BBFileUploadServerMessage(file, fileName, callback, priority);
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    @Override
    public boolean isFileUpload() {
        return true;
    }

    @Override
    public boolean isForceUngrouped() {
        return true;
    }

    @Override
    public boolean isParseResponse() {
        return false;
    }

}
