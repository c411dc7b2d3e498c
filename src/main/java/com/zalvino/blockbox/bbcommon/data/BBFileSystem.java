package com.zalvino.blockbox.bbcommon.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Contains a set of tools and methods to manage files and folders
 */
public class BBFileSystem {

	/**	Used for logger purposes. */
	protected static final String TAG = "BBFileSystem";

	/**
	 * Return the path of the app specific Files folder.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @return absolute path of the app specific Files folder in the internal storage.
	 */
	public static String getFilePathFiles(Context context) {
		// Returns the absolute path so callers can join relative paths onto it with a slash.
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Return the path of the app specific Files folder in the External Storage.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @return absolute path of the app specific Files folder in the External Storage.
	 */
	public static String getFilePathExternalFiles(Context context) {
		// Passing null asks for the root of the app's external files directory rather than a typed
		// subfolder such as DIRECTORY_PICTURES.
		return context.getExternalFilesDir(null).getAbsolutePath();
	}

	/**
	 * Return the absolute path of the external storage directory. It typically
	 * corresponds to the device "SD Card", or a similar file system that can be physically
	 * removed from the device and read/write using a computer.
	 *
	 * @return absolute path of the external storage directory.
	 */
	public static String getFilePathExternalStorage() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Return the absolute path of the data directory.
	 *
	 * @return absolute path of the data directory.
	 */
	public static String getFilePathData() {
		return Environment.getDataDirectory().getAbsolutePath();
	}

	/**
	 * Return a File object for the name you provide.
	 *
	 * This method does not check the existence of the file in the system and it does not
	 * create any folder or file corresponding to the File returned.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the internal
	 *                 storage).
	 * @return the File object for the name. It does not imply that the file or folder
	 * 		really exists on the filesystem, it just provide an object to perform IO
	 * 		operations on the file.
	 */
	public static File getFileFromInternalStorage(Context context, String filePath) {
		return getFileFromInternalStorage(context, filePath, false);
	}

	/**
	 * Return a File object for the name you provide. If <code>checkFileExistence</code> is
	 * <code>true</code>, this method checks the existence of the file in the
	 * system. It does not create any folder or file corresponding to the File
	 * returned.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the internal
	 *                 storage).
	 * @param checkFileExistence if the flag is <code>true</code> then check the file
	 *                           existence in the filesystem.
	 * @return if <code>checkFileExistence</code> is <code>true</code> and no file was found
	 * 		then it returns <code>null</code>.
	 * 		If <code>checkFileExistence</code> is <code>false</code>, it provides the File
	 *      	object for the path given. In this case it does not imply that the file or
	 *      	folder really exists on the filesystem, it just provide an object to perform
	 *      	IO operations on the file.
	 *      Otherwise, it returns the File object corresponding to the path given.
	 */
	public static File getFileFromInternalStorage(Context context, String filePath,
														boolean checkFileExistence) {
		// The relative path is joined with a single slash. For example, the files directory plus
		// "/" plus "logs/a.txt" gives files/logs/a.txt. File collapses a doubled slash if filePath
		// already starts with one.
		File file =
				new File(context.getFilesDir().getAbsolutePath() + "/" + filePath);
		// Existence is checked only when requested. The default overloads therefore return a File
		// even for a path that is not there yet, and the write methods rely on this to create new
		// files.
		if (checkFileExistence && !file.exists()) {
			return null;
		} else {
			return file;
		}
	}

	/**
	 * Return a File object for the name you provide.
	 *
	 * This method does not check the existence of the file in the system and it does not
	 * create any folder or file corresponding to the File returned.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the cache
	 *                 	storage).
	 * @return the File object for the name. It does not imply that the file or folder
	 * 		really exists on the filesystem, it just provide an object to perform IO
	 * 		operations on the file.
	 */
	public static File getFileFromCacheStorage(Context context, String filePath) {
		return getFileFromCacheStorage(context, filePath, false);
	}

	/**
	 * Return a File object for the name you provide. If <code>checkFileExistence</code> is
	 * <code>true</code>, this method checks the existence of the file in the
	 * system. It does not create any folder or file corresponding to the File
	 * returned.
	 *
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the cache
	 *                 	storage).
	 * @param checkFileExistence if the flag is <code>true</code> then check the file
	 *                           existence in the filesystem.
	 * @return if <code>checkFileExistence</code> is <code>true</code> and no file was found
	 * 		then it returns <code>null</code>.
	 * 		If <code>checkFileExistence</code> is <code>false</code>, it provides the File
	 *      	object for the path given. In this case it does not imply that the file or
	 *      	folder really exists on the filesystem, it just provide an object to perform
	 *      	IO operations on the file.
	 *      Otherwise, it returns the File object corresponding to the path given.
	 */
	public static File getFileFromCacheStorage(Context context, String filePath,
													boolean checkFileExistence) {
		// Built the same way as the internal variant, but rooted at the cache directory, which the
		// system may clear when space runs low.
		File file =
				new File(context.getCacheDir().getAbsolutePath() + "/" + filePath);
		if (checkFileExistence && !file.exists()) {
			return null;
		} else {
			return file;
		}
	}

	/**
	 * Return a File object for the name you provide.
	 *
	 * This method does not check the existence of the file in the file system and it does
	 * not creates any folder or file corresponding to the File returned.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @return the File object for the name, or null if the external storage is not
	 * 		available. It does not imply that the file or folder really exists on the file
	 * 		system, it just provide an object to perform IO operations on the file.
	 */
	public static File getFileFromExternalStorage(Context context, String filePath) {
		return getFileFromExternalStorage(context, filePath, null, false);
	}

	/**
	 * Return a File object for the name you provide.
	 *
	 * This method does not check the existence of the file in the file system and it does
	 * not creates any folder or file corresponding to the File returned.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the app
	 *                 	specific external storage).
	 * @param type the type of storage directory to return.
	 * @return the File object for the name, or null if the external storage is not
	 * 		available. It does not imply that the file or folder really exists on the
	 * 		filesystem, it just provide an object to perform IO operations on the file.
	 */
	public static File getFileFromExternalStorage(Context context, String filePath,
													String type) {
		return getFileFromExternalStorage(context, filePath, type, false);
	}

	/**
	 * Return a File object for the name you provide. If <code>checkFileExistence</code> is
	 * <code>true</code>, this method checks the existence of the file in the
	 * system. It does not create any folder or file corresponding to the File
	 * returned.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @param checkFileExistence if the flag is <code>true</code> then check the file
	 *                           existence in the filesystem.
	 * @return if the external storage is not available, or <code>checkFileExistence</code>
	 * 		is <code>true</code> and no file was found, then it returns <code>null</code>.
	 * 		If <code>checkFileExistence</code> is <code>false</code>, it provides the File
	 *      	object for the path given. In this case it does not imply that the file or
	 *      	folder really exists on the filesystem, it just provide an object to perform
	 *      	IO operations on the file.
	 *      Otherwise, it returns the File object corresponding to the path given.
	 */
	public static File getFileFromExternalStorage(Context context, String filePath,
													boolean checkFileExistence) {
		return getFileFromExternalStorage(context, filePath, null, checkFileExistence);
	}

	/**
	 * Return a File object for the name you provide. If <code>checkFileExistence</code> is
	 * <code>true</code>, this method checks the existence of the file in the
	 * system. It does not create any folder or file corresponding to the File
	 * returned.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @param type the type of storage directory to return. Should be one of DIRECTORY_MUSIC,
	 * 			DIRECTORY_PODCASTS, DIRECTORY_RINGTONES, DIRECTORY_ALARMS,
	 * 			DIRECTORY_NOTIFICATIONS, DIRECTORY_PICTURES, or DIRECTORY_MOVIES.
	 * @param checkFileExistence if the flag is <code>true</code> then check the file
	 *                           existence in the filesystem.
	 * @return if the external storage is not available, or <code>checkFileExistence</code>
	 * 		is <code>true</code> and no file was found, then it returns <code>null</code>.
	 * 		If <code>checkFileExistence</code> is <code>false</code>, it provides the File
	 *      	object for the path given. In this case it does not imply that the file or
	 *      	folder really exists on the filesystem, it just provide an object to perform
	 *      	IO operations on the file.
	 *      Otherwise, it returns the File object corresponding to the path given.
	 */
	public static File getFileFromExternalStorage(Context context, String filePath,
														String type,
														boolean checkFileExistence) {
		// A read-only mount still counts as available here, so writers must also check
		// isExternalStorageWritable, as writeFileToExternalStorage does.
		if(isExternalStorageAvailable())
		{
			// A null type selects the root of the app's external files directory. A DIRECTORY_*
			// value selects that named subfolder inside it.
			File file =
					new File(context.getExternalFilesDir(type).getAbsolutePath()
									+ "/" + filePath);
			if (checkFileExistence && !file.exists()) {
				return null;
			} else {
				return file;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Checks if external storage is available at least for reading.
	 */
	public static boolean isExternalStorageAvailable() {
		// Read-only mounts count as available so that read paths still work on storage that cannot
		// be written.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
	}

	/**
	 * Checks if external storage is available for read and write.
	 */
	public static boolean isExternalStorageWritable() {
		// Only a full read-write mount qualifies. MEDIA_MOUNTED_READ_ONLY returns false here.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Return the Inputstream associated with the file provided if it already exists in the system.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the internal
	 *                 storage).
	 *@return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the InputStream corresponding to the file in the path given
	 */
	public static InputStream readFileFromInternalStorage(Context context, String filePath)
			throws FileNotFoundException {
		// Passing true makes a missing file come back as null, so the caller gets null rather than
		// an exception.
		File file = getFileFromInternalStorage(context, filePath, true);
		if (file != null) {
			return readFileFromStorage(file);
		} else {
			return null;
		}
	}

	/**
	 * Return the Inputstream associated with the file provided if it already exists in the system.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the cache
	 *                 	storage).
	 *@return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the InputStream corresponding to the file in the path given
	 */
	public static InputStream readFileFromCacheStorage(Context context, String filePath)
			throws FileNotFoundException {
		// Same rule as the internal variant: a missing cache file yields null.
		File file = getFileFromCacheStorage(context, filePath, true);
		if (file != null) {
			return readFileFromStorage(file);
		} else {
			return null;
		}
	}

	/**
	 * Return the Inputstream associated with the file provided if it already exists in the system.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the InputStream corresponding to the file in the path given
	 */
	public static InputStream readFileFromExternalStorage(Context context, String filePath)
			throws FileNotFoundException {
		// Resolves against the root external files directory. Null also comes back when external
		// storage is not mounted at all.
		File file = getFileFromExternalStorage(context, filePath, true);
		if (file != null) {
			return readFileFromStorage(file);
		} else {
			return null;
		}
	}

	/**
	 * Return the Inputstream associated with the file provided if it already exists in the system.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @param type the type of storage directory to return. Should be one of DIRECTORY_MUSIC,
	 * 			DIRECTORY_PODCASTS, DIRECTORY_RINGTONES, DIRECTORY_ALARMS,
	 * 			DIRECTORY_NOTIFICATIONS, DIRECTORY_PICTURES, or DIRECTORY_MOVIES.
	 *
	 *@return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the InputStream corresponding to the file in the path given
	 */
	public static InputStream readFileFromExternalStorage(Context context, String filePath,
															String type)
			throws FileNotFoundException {
		// The type picks the subfolder to look in. Null is returned both for a missing file and
		// for unmounted storage.
		File file = getFileFromExternalStorage(context, filePath, type, true);
		if (file != null) {
			return readFileFromStorage(file);
		} else {
			return null;
		}
	}

	/**
	 * Return the Inputstream associated with the file provided if it already exists in the system.
	 *
	 * @param file file to be read.
	 * @return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the Inputstream corresponding to the file given
	 *
	 */
	public static InputStream readFileFromStorage(File file) {
		// A missing file yields null rather than an exception. A FileNotFoundException from
		// opening, for example when the path is a directory, is logged and also turned into null.
		if (file.exists()) {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				BBLog.error(TAG, "File not found", e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Return the OutputStream associated with the file provided.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the internal
	 *                 storage).
	 * @param checkFileExistence if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return OutputStream corresponding to the file in the path given.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static OutputStream writeFileToInternalStorage(Context context, String filePath,
															boolean checkFileExistence,
															boolean append)
		throws IOException {
		// Existence is not checked here because the file may be about to be created. Folder
		// creation is left to writeFileToStorage.
		File file = getFileFromInternalStorage(context, filePath, false);
		if (file != null) {
			return writeFileToStorage(file, checkFileExistence, append);
		} else {
			return null;
		}
	}

	/**
	 * Return the OutputStream associated with the file provided.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the cache
	 *                 	storage).
	 * @param checkFileExistence if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return OutputStream corresponding to the file in the path given.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static OutputStream writeFileToCacheStorage(Context context, String filePath,
														boolean checkFileExistence,
														boolean append)
			throws IOException {
		// As for internal storage, the cache file may not exist yet; writeFileToStorage decides
		// whether parent folders are made.
		File file = getFileFromCacheStorage(context, filePath, false);
		if (file != null) {
			return writeFileToStorage(file, checkFileExistence, append);
		} else {
			return null;
		}
	}

	/**
	 * Return the OutputStream associated with the file provided.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @param checkFileExistence if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return OutputStream corresponding to the file in the path given, or null if the
	 * 		external storage is not writable.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static OutputStream writeFileToExternalStorage(Context context,
															String filePath,
															boolean checkFileExistence,
															boolean append)
			throws IOException {
		// Writing needs a read-write mount. On a read-only mount null is returned even though a
		// File object could be built.
		File file = getFileFromExternalStorage(context, filePath, false);
		if ((file != null) && isExternalStorageWritable()) {
			return writeFileToStorage(file, checkFileExistence, append);
		} else {
			return null;
		}
	}

	/**
	 * Return the OutputStream associated with the file provided.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @param type the type of storage directory to return. Should be one of DIRECTORY_MUSIC,
	 * 			DIRECTORY_PODCASTS, DIRECTORY_RINGTONES, DIRECTORY_ALARMS,
	 * 			DIRECTORY_NOTIFICATIONS, DIRECTORY_PICTURES, or DIRECTORY_MOVIES.
	 * @param checkFileExistence if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return OutputStream corresponding to the file in the path given, or null if the
	 * 		external storage is not writable.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static OutputStream writeFileToExternalStorage(Context context,
															String filePath, String type,
															boolean checkFileExistence,
															boolean append)
			throws IOException {
		// Same rule as the untyped overload, applied inside the subfolder chosen by type.
		File file = getFileFromExternalStorage(context, filePath, type, false);
		if ((file != null) && isExternalStorageWritable()) {
			return writeFileToStorage(file, checkFileExistence, append);
		} else {
			return null;
		}
	}

	/**
	 * Return the OutputStream associated with the file provided.
	 *
	 * @param file file to be written.
	 * @param checkFileExistence if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append. It has effect only
	 *               if <code>file</code> already exists.
	 * @return OutputStream corresponding to the file given.
	 */
	public static OutputStream writeFileToStorage(File file, boolean checkFileExistence,
													boolean append)
		throws IOException {
		// Parent folders are created only when requested, and only if the file itself is missing.
		// An existing file is opened as it is.
		if (checkFileExistence && !file.exists()) {
			// getParentFile is null for a bare name with no folder part, and in that case there is
			// nothing to create.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				// mkdirs creates every missing level, e.g. a/b/c for a/b/c/x.txt. It returns false
				// if any level could not be made, and the failure is reported as a null stream.
				if (!file.getParentFile().mkdirs()) {
					BBLog.error(TAG, "unable to create parent directory");
					return null;
				}
			}
		}
		try {
			// With append false an existing file is truncated to zero length. With append true,
			// writes go to its end. A missing file is created in either case.
			return new FileOutputStream(file, append);
		} catch (FileNotFoundException e) {
			// Raised when the file cannot be created or opened, e.g. its parent folder is missing
			// and checkFileExistence was false. The caller receives null.
			BBLog.error(TAG, "File not found", e);
			return null;
		}
	}

	/**
	 * Checks if the resource corresponding to the <code>filename</code> string provided
	 * is present in the folder assets of the caller.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filename filenames of the file to be checked for existence in assests.
	 * @param folder Name of the assests folder to be list.
	 *
	 * @return <code>true</code> if the filename corresponding to the string is contained
	 * 			in the folder assets.
	 *
	 *@throws IOException if any error occurs while processing the assets folder.
	 */
	public static boolean checkFileExistanceInAssets(Context context, String filename,
														String folder)
			throws IOException {
		// A trailing slash is dropped so that "fonts/" and "fonts" list the same folder.
		if (folder != null && folder.endsWith("/")) {
			folder = folder.substring(0, folder.length() - 1);
		}
		List<String> fileList;
		if (folder != null && folder != "") {
			// AssetManager.list takes the folder without a trailing slash. It returns only the
			// names of its direct entries, not full paths.
			fileList = Arrays.asList(context.getAssets().list(folder));
		} else {
			// The empty string lists the top level of the assets folder.
			fileList = Arrays.asList(context.getAssets().list(""));
		}
		// The match is on the bare file name and is case-sensitive, so filename must not include
		// the folder part.
		return fileList.contains(filename);
	}

	/**
	 * Return the Inputstream associated with the file provided if it exists in the
	 * folder assets of the caller.
	 *
	 * The method uses the AssetManager to find the requested file, so it is important to
	 * remember that the file should be placed in the assets/ directory at the root of the
	 * project.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filename filenames of the file to be checked for existence in assests.
	 * @param folder name of the assests folder to be list.
	 *
	 *@return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the InputStream corresponding to the file in the path given
	 *
	 *@throws IOException if any error occurs
	 *			while processing the assets folder.
	 */
	public static InputStream readFileFromAssets(Context context, String filename,
														String folder)
			throws IOException {
		// Trimmed here too because the folder is joined with "/" below, e.g. "data/" and "a.json"
		// become "data/a.json" rather than "data//a.json".
		if (folder != null && folder.endsWith("/")) {
			folder = folder.substring(0, folder.length() - 1);
		}
		// Checking the listing first turns a missing asset into null. AssetManager.open on its own
		// would throw FileNotFoundException instead.
		if (checkFileExistanceInAssets(context, filename, folder)) {
			if (folder != null && !folder.equals("")) {
				return context.getAssets().open(folder + "/" + filename);
			} else {
				return context.getAssets().open(filename);
			}
		} else {
			return null;
		}
	}

	/**
	 * Return the StringBuilder with all content in the file provided if it exists in the
	 * folder assets of the caller.
	 *
	 * The method uses the AssetManager to find the requested file, so it is important to
	 * remember that the file should be placed in the assets/ directory at the root of the
	 * project.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filename filenames of the file to be checked for existence in assests.
	 * @param folder name of the assests folder to be list.
	 *
	 *@return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the StringBuilder corresponding to the file in the path
	 * 			given
	 *
	 *@throws IOException if any error occurs
	 *			while processing the assets folder.
	 */
	public static StringBuilder readTextFileFromAssets(Context context, String filename,
														String folder)
			throws IOException {
		// A missing asset makes readFileFromAssets return null, and readTextInputStream passes
		// that null through instead of returning an empty builder.
		return readTextInputStream(readFileFromAssets(context, filename, folder));
	}

	/**
	 * Return the StringBuilder with all content in the file provided if it already exists in the
	 * system.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the internal
	 *                 storage).
	 *@return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the StringBuilder corresponding to the file in the path
	 * 			given
	 *
	 *@throws IOException if any IO exception occurs
	 */
	public static StringBuilder readTextFileFromInternalStorage(Context context,
																String filePath)
			throws IOException {
		// A missing file gives null here, not an empty StringBuilder, so callers can tell "absent"
		// from "empty".
		return readTextInputStream(readFileFromInternalStorage(context, filePath));
	}

	/**
	 * Write the content contained in the StringBuilder to the file provided. If
	 * <code>createDirectories</code> is set to <code>true</code> then the parent path
	 * is created recursively if not already present.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the internal
	 *                 	storage).
	 * @param content content to be written into the file.
	 * @param createDirectories if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return if no file was written an error occurs and return <code>false</code>.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static boolean writeTextFileToInternalStorage(Context context, String filePath,
															StringBuilder content,
														boolean createDirectories,
														boolean append)
			throws IOException {
		// createDirectories is passed as checkFileExistence, so parent folders are made only when
		// the target file does not exist yet.
		return writeTextOutputStream(writeFileToInternalStorage(context, filePath,
				createDirectories, append), content);
	}

	/**
	 * Return the StringBuilder with all content in the file provided if it already exists in the
	 * system.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the cache
	 *                 	storage).
	 *@return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the StringBuilder corresponding to the file in the path
	 * 			given
	 *
	 *@throws IOException if any IO exception occurs
	 */
	public static StringBuilder readTextFileFromCacheStorage(Context context,
																String filePath)
			throws IOException {
		// Null for a missing cache file. An empty file gives an empty builder.
		return readTextInputStream(readFileFromCacheStorage(context, filePath));
	}

	/**
	 * Write the content contained in the StringBuilder to the file provided. If
	 * <code>createDirectories</code> is set to <code>true</code> then the parent path
	 * is created recursively if not already present.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the cache
	 *                 	storage).
	 * @param content content to be written into the file.
	 * @param createDirectories if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return if no file was written an error occurs and return <code>false</code>.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static boolean writeTextFileToCacheStorage(Context context, String filePath,
														StringBuilder content,
														boolean createDirectories,
														boolean append)
			throws IOException {
		// Returns false when the stream could not be opened, e.g. when the parent folders could
		// not be created.
		return writeTextOutputStream(writeFileToCacheStorage(context, filePath,
				createDirectories, append), content);
	}

	/**
	 * Read the content contained in the file provided and return it as a StringBuilder
	 * object.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the StringBuilder corresponding to the file in the path
	 * 			given
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static StringBuilder readTextFileFromExternalStorage(Context context,
																String filePath)
			throws IOException {
		// A null type means the root of the app's external files directory.
		return readTextFileFromExternalStorage(context, filePath, null);
	}
	/**
	 * Write the content contained in the StringBuilder to the file provided. If
	 * <code>checkFileExistence</code> is set to <code>true</code> then the path
	 * may be created recursively if not already present.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @param content content to be written into the file.
	 * @param checkFileExistence if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return if no file was written an error occurs and returns <code>false</code>.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static boolean writeTextFileToExternalStorage(Context context, String filePath,
												StringBuilder content,
												boolean checkFileExistence, boolean append)
			throws IOException {
		// Returns false when external storage is not mounted read-write or when the stream could
		// not be opened.
		return writeTextOutputStream(writeFileToExternalStorage(context, filePath,
				checkFileExistence, append), content);
	}

	/**
	 * Read the content contained in the file provided and return it as a StringBuilder
	 * object.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @param type the type of storage directory to return. Should be one of DIRECTORY_MUSIC,
	 * 			DIRECTORY_PODCASTS, DIRECTORY_RINGTONES, DIRECTORY_ALARMS,
	 * 			DIRECTORY_NOTIFICATIONS, DIRECTORY_PICTURES, or DIRECTORY_MOVIES.
	 *
	 * @return if no file was found
	 * 		then it returns <code>null</code>.
	 * 		Otherwise, it returns the StringBuilder corresponding to the file in the path
	 * 			given
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static StringBuilder readTextFileFromExternalStorage(Context context,
																String filePath, String type)
			throws IOException {
		// Null covers both a missing file and unmounted external storage.
		return readTextInputStream(readFileFromExternalStorage(context, filePath, type));
	}

	/**
	 * Write the content contained in the StringBuilder to the file provided. If
	 * <code>checkFileExistence</code> is set to <code>true</code> then the path
	 * may be created recursively if not already present.
	 *
	 * @param context current running context (e.g. Activity context).
	 * @param filePath relative path of the file (relative to the base path of the external
	 *                 	storage).
	 * @param type the type of storage directory to use.
	 * @param content content to be written into the file.
	 * @param checkFileExistence if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return if no file was written an error occurs and return <code>false</code>.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static boolean writeTextFileToExternalStorage(Context context, String filePath,
															String type, StringBuilder content,
															boolean checkFileExistence,
															boolean append)
			throws IOException {
		// The type selects the subfolder. Storage that is not writable gives false rather than an
		// exception.
		return writeTextOutputStream(writeFileToExternalStorage(context, filePath, type,
				checkFileExistence, append), content);
	}

	/**
	 * Read the content contained in the file provided and return it as a StringBuilder
	 * object.
	 *
	 * @param file file to be read.
	 *
	 * @return the StringBuilder corresponding to the content of the file given, or null
	 * 		if the file does not exist
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static StringBuilder readTextFile(File file) throws IOException {
		// A missing file yields null, not an empty builder.
		if (file.exists()) {
			return readTextInputStream(readFileFromStorage(file));
		} else {
			return null;
		}
	}

	/**
	 * Write the content contained in the StringBuilder to the file provided. If
	 * <code>checkFileExistence</code> is set to <code>true</code> then the path
	 * may be created recursively if not already present.
	 *
	 * @param file file to be written.
	 * @param content content to be written into the file.
	 * @param checkFileExistence if the flag is <code>true</code> then check the folder
	 *                           existence in the filesystem and creates the entire path
	 *                           recursively if not already present.
	 * @param append if set to true, the file will be opened for append.
	 * @return if no file was written an error occurs and returns <code>false</code>.
	 *
	 * @throws IOException if any IO exception occurs
	 */
	public static boolean writeTextFile(File file, StringBuilder content,
											boolean checkFileExistence, boolean append)
			throws IOException {
		// Returns false when the stream could not be opened, including when parent folders could
		// not be created.
		return writeTextOutputStream(writeFileToStorage(file, checkFileExistence, append),
						content);
	}

	/**
	 * Read the entire content of the InputStream provided into a StringBuilder object.
	 * Line separators are not kept.
	 * @param inputStream InputStream to be read.
	 * @return the StringBuilder corresponding to the content of the InputStream given
	 * @throws IOException if any IO exception occurs
	 */
	public static StringBuilder readTextInputStream(InputStream inputStream)
			throws IOException {
		if (inputStream != null) {
			// InputStreamReader without a charset decodes with the platform default, which is
			// UTF-8 on Android.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine strips "\n", "\r\n" and "\r", and nothing is added back, so "a\nb" becomes
			// "ab". Content that depends on line breaks cannot be recovered from the result.
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				// The caller's stream is closed here, also when reading fails, so it must not be
				// reused after this call.
				inputStream.close();
			}
			return sb;
		} else {
			return null;
		}
	}

	/**
	 * Write the content contained in the StringBuilder to the OutputStream provided and
	 * close it.
	 * @param outputStream OutputStream to be written.
	 * @param content content to be written into the stream.
	 * @return <code>false</code> if the stream is null, otherwise <code>true</code>.
	 * @throws IOException if any IO exception occurs
	 */
	public static boolean writeTextOutputStream(OutputStream outputStream,
												StringBuilder content)
			throws IOException {
		if (outputStream != null) {
			// OutputStreamWriter without a charset encodes with the platform default, which is
			// UTF-8 on Android, matching readTextInputStream.
			BufferedWriter bw =
					new BufferedWriter(new OutputStreamWriter(outputStream));
			bw.append(content);
			bw.flush();
			// Closing the writer also closes the underlying stream, so the caller's stream is
			// finished after this call.
			bw.close();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copy the file contained in the folder assets with the filename given to the
	 * folder provided in the internal storage.
	 *
	 * The method uses the AssetManager to find the requested file, so it is important to
	 * remember that the file should be placed in the assets/ directory at the root of the
	 * project.
	 *
	 * @param fileName filename to be copied to the specified folder
	 * @param folderSource name of the folder source of the file in the assest folder
	 * @param folderDest name of the folder destination of the file in the internal storage
	 * @param context current running context
	 *
	 * @return file path to the new file copied if no errors occur, otherwise null is returned.
	 */
	public static String copyAssetsFileToInternalStorage(String fileName, String folderSource,
															String folderDest,
															Context context) {
		// Trailing slashes are dropped from both folders because they are joined with "/" below.
		if (folderSource != null && folderSource.endsWith("/")) {
			folderSource = folderSource.substring(0, folderSource.length() - 1);
		}
		if (folderDest != null && folderDest.endsWith("/")) {
			folderDest = folderDest.substring(0, folderDest.length() - 1);
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			// The same listing check runs again inside readFileFromAssets. A missing asset is
			// logged, and null is returned.
			if (checkFileExistanceInAssets(context, fileName, folderSource)) {
				is = readFileFromAssets(context, fileName, folderSource);
				File dstFile;
				if (folderDest != null && !folderDest.equals("")) {
					// The destination is resolved under internal storage, e.g. folderDest "db" and
					// fileName "a.sqlite" give the files directory followed by db/a.sqlite.
					dstFile = getFileFromInternalStorage(context, folderDest + "/" + fileName);
				} else {
					dstFile = getFileFromInternalStorage(context, fileName);
				}
				// Any earlier copy is removed first so that the write starts from an empty file.
				// The false result from deleting a file that does not exist is ignored.
				dstFile.delete();
				// true creates missing parent folders, and false overwrites instead of appending.
				os = writeFileToStorage(dstFile, true, false);
				if (os == null) {
					throw new IOException("unable to open " + dstFile.getAbsolutePath());
				}
				// Copies in 1024-byte chunks. byteWritten totals the bytes actually read, e.g. a
				// 2500-byte asset might arrive as 1024, 1024 and 452.
				byte[] buff = new byte[1024];
				int count;
				int byteWritten = 0;
				// read returns -1 only at end of stream. A read may return fewer bytes than the
				// buffer holds, so only count bytes are written each time.
				while ((count = is.read(buff)) != -1) {
					byteWritten += count;
					os.write(buff, 0, count);
				}
				os.flush();
				os.close();
				is.close();
				BBLog.debug(TAG, 10, "Written " + byteWritten + " bytes");
				BBLog.debug(TAG, Log.DEBUG,
								"file copied to " + dstFile.getAbsolutePath());
				// The absolute path is returned so callers can open the copy without rebuilding
				// its location.
				return dstFile.getAbsolutePath();
			} else {
				BBLog.error(TAG, "file " + fileName + " does not exists in folder "
								+ folderSource + " in assets");
			}
		} catch (IOException ioe) {
			// Any IO failure during listing, opening or copying ends here, and the method returns
			// null.
			BBLog.error(TAG, "IO exception while copying file", ioe);
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
		// Reached when the asset is missing or an IO error occurred.
		return null;
	}


	/**
	 * Copy the image file corresponding to the filepath provided to the Gallery.
	 *
	 * The method uses the filesystem to find the requested file.
	 *
	 * @param srcPath filepath to the source file to copy to gallery
	 * @param fileName filename to be for the destination file in the gallery
	 * @param context Current running activity context
	 */
	public static void copyImageFileToImageGallery(String srcPath, String fileName,
													Context context) {
		// Any failure is logged and swallowed. The method gives the caller no success signal.
		InputStream is = null;
		OutputStream os = null;
		try {
			File srcFile = new File(srcPath);
			if (srcFile.exists()) {
				is = readFileFromStorage(srcFile);
				// The image goes into the shared DCIM folder rather than app-specific storage, so
				// it stays after the app is removed.
				File file =
						Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM);
				// fileName is used as given. An existing DCIM file with that name is overwritten,
				// because append is false.
				String dstPath =
						file.getAbsolutePath() + "/" + fileName;
				File dstFile = new File(dstPath);
				// true creates the DCIM folder if it does not exist yet.
				os = writeFileToStorage(dstFile, true, false);
				byte[] buff = new byte[1024];
				int count;
				int byteWritten = 0;
				// Same chunked copy as the asset copy: only count bytes of each read are written.
				while ((count = is.read(buff)) != -1) {
					byteWritten += count;
					os.write(buff, 0, count);
				}
				os.flush();
				os.close();
				is.close();
				BBLog.debug(TAG, 10, "Written " + byteWritten + " bytes");
				BBLog.debug(TAG, Log.DEBUG,
								"file copied to " + dstFile.getAbsolutePath());
				// Insert the new image into the media store.
				MediaStore.Images.Media.insertImage(context.getContentResolver(),
								dstFile.getAbsolutePath(), dstFile.getName(), dstFile.getName());
				// Tell the media scanner about the new file so that it is
				// immediately available to the user.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan broadcast carries a file URI built from the copied file's absolute
				// path.
				Uri dstUri = Uri.fromFile(dstFile);
				intent.setData(dstUri);
				context.sendBroadcast(intent);
			} else {
				BBLog.error(TAG, "file " + srcPath + " does not exists");
			}
		} catch (Exception e) {
			BBLog.error(TAG, "Exception while copying image file to gallery", e);
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}

	/**
	 * Copy the audio file corresponding to the filepath provided to the Gallery.
	 *
	 * The method uses the filesystem to find the requested file.
	 *
	 * @param srcPath filepath to the source file to copy to gallery
	 * @param fileName filename to be for the destination file in the gallery
	 * @param context Current running activity context
	 */
	public static void copyAudioFileToGallery(String srcPath, String fileName,
												Context context) {
		InputStream is = null;
		OutputStream os = null;
		try {
			File srcFile = new File(srcPath);
			if (srcFile.exists()) {
				is = readFileFromStorage(srcFile);
				// Audio files are placed in the same DCIM folder as images and videos.
				File file = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM);
				// fileName is used as given, so a file with the same name in DCIM is replaced.
				String dstPath = file.getAbsolutePath() + "/" + fileName;
				File dstFile = new File(dstPath);
				os = writeFileToStorage(dstFile, true, false);
				byte[] buff = new byte[1024];
				int count;
				int byteWritten = 0;
				while ((count = is.read(buff)) != -1) {
					byteWritten += count;
					os.write(buff, 0, count);
				}
				os.flush();
				os.close();
				is.close();
				BBLog.debug(TAG, 10, "Written " + byteWritten + " bytes");
				BBLog.debug(TAG, Log.DEBUG,
							"file copied to " + dstFile.getAbsolutePath());
				// Tell the media scanner about the new file so that it is
				// immediately available to the user.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// Only the scanner broadcast is sent here. Unlike the image copy, nothing is
				// inserted into MediaStore directly.
				Uri dstUri = Uri.fromFile(dstFile);
				intent.setData(dstUri);
				context.sendBroadcast(intent);
			} else {
				BBLog.error(TAG, "file " + srcPath + " does not exists");
			}
		} catch (Exception e) {
			BBLog.error(TAG, "Exception while copying video file to gallery", e);
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}


	/**
	 * Copy the video file corresponding to the filepath provided to the Gallery.
	 *
	 * The method uses the filesystem to find the requested file.
	 *
	 * @param srcPath filepath to the source file to copy to gallery
	 * @param fileName filename to be for the destination file in the gallery
	 * @param context Current running activity context
	 */
	public static void copyVideoFileToGallery(String srcPath, String fileName,
												Context context) {
		InputStream is = null;
		OutputStream os = null;
		try {
			File srcFile = new File(srcPath);
			if (srcFile.exists()) {
				is = readFileFromStorage(srcFile);
				// Videos also go into the shared DCIM folder, which outlives the app.
				File file =
						Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM);
				String dstPath =
						file.getAbsolutePath() + "/" + fileName;
				File dstFile = new File(dstPath);
				// Missing parent folders are created, and an existing file of the same name is
				// overwritten.
				os = writeFileToStorage(dstFile, true, false);
				byte[] buff = new byte[1024];
				int count;
				int byteWritten = 0;
				while ((count = is.read(buff)) != -1) {
					byteWritten += count;
					os.write(buff, 0, count);
				}
				os.flush();
				os.close();
				is.close();
				BBLog.debug(TAG, 10, "Written " + byteWritten + " bytes");
				BBLog.debug(TAG, Log.DEBUG,
								"file copied to " + dstFile.getAbsolutePath());
				// Tell the media scanner about the new file so that it is
				// immediately available to the user.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// As with audio, the media scanner broadcast alone registers the copy.
				Uri dstUri = Uri.fromFile(dstFile);
				intent.setData(dstUri);
				context.sendBroadcast(intent);
			} else {
				BBLog.error(TAG, "file " + srcPath + " does not exists");
			}
		} catch (Exception e) {
			BBLog.error(TAG, "Exception while copying video file to gallery", e);
		} finally {
			closeQuietly(is);
			closeQuietly(os);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
