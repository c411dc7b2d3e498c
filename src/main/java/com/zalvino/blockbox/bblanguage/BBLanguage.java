/*
 * Loads a game's language data from JSON files and resolves element keys to translated strings.
 * The files are bundled in assets and copied into internal storage. All state is static: each
 * configuration getter fills in its default on first read. The URL, protocol and timeout setters
 * stop and drop the shared server handler. getGameLanguages and initLanguage both copy, read and
 * parse their files and, when enabled and online, send the stored hashes to the language service.
 * They then block, polling a callback until a reply or the timeout, and replace and rewrite a
 * local file whose hash differs. setContext must run before them, and initLanguage must fill the
 * map that getTranslation reads.
 */
package com.zalvino.blockbox.bblanguage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvino.blockbox.bbcommon.communication.BBServerMessage;
import com.zalvino.blockbox.bbcommon.communication.exceptions.BBServerMessageIncorrectArgumentTypeException;
import com.zalvino.blockbox.bbcommon.data.BBFileSystem;
import com.zalvino.blockbox.bbcommon.data.BBJsonUtil;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommunication.BBServerCommunicationHandler;
import com.zalvino.blockbox.bbcommunication.exceptions.BBUnknownServiceProtocolException;
import com.zalvino.blockbox.bblanguage.exceptions.BBElementNotFoundException;
import com.zalvino.blockbox.bblanguage.exceptions.BBGameLanguagesFileNotFoundException;
import com.zalvino.blockbox.bblanguage.exceptions.BBLanguageNotInitializedException;
import com.zalvino.blockbox.bblanguage.exceptions.BBMappingFileNotFoundException;
import com.zalvino.blockbox.bblanguage.exceptions.BBTranslationFileNotFoundException;
import com.zalvino.blockbox.bbsystem.BBApp;
import com.zalvino.blockbox.bbsystem.BBNetwork;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBLanguage {
	protected static final String TAG = "BBLanguage";
	
	protected static final String GAME_LANGUAGE_FILE_PREFIX = "game_language_";
	protected static final String MAPPING_FILE_PREFIX = "mapping_";
	protected static final String TRANSLATION_FILE_PREFIX = "translation_";
	protected static final String FILE_SUFFIX = ".json";
	
	protected static final String PREFS_NAME = "LanguagePrefsFile";
	protected static final String PREFS_LANGUAGE_APP_VERSION = "languageAppVersion";
	
	/**
	 * Every file path, preference lookup and network check goes through this context. Without it,
	 * getGameLanguages and initLanguage throw BBContextNotProvidedException.
	 */
	protected static Context mContext;
	/**
	 * A null configuration field means not set; each getter below replaces null with its default
	 * on first read and stores it.
	 */
	protected static Integer mGameId;
	protected static Integer mLanguageId;
	protected static Integer mDefaultLanguageId;
	/**
	 * Combined map from element key to translated text, rebuilt by initLanguage and read by
	 * getTranslation.
	 */
	protected static Map<String, String> mTranslationMapping;
	protected static String mFolderURI;
	protected static Boolean mTestMode;
	protected static Boolean mServerCheckGameLanguagesEnabled;
	protected static Boolean mServerCheckMappingAndTranslationEnabled;
	protected static Boolean mForceCopyJsonFiles;
	protected static String mLanguageServiceURL;
	protected static Integer mLanguageServiceProtocol;
	protected static Long mLanguageServiceMaxTimeout;
	protected static String mLanguageServiceMethodCheckGameLanguages;
	protected static String mLanguageServiceMethodCheckMappingAndTranslation;
	
	/**
	 * One handler shared by both server checks; the URL, protocol and timeout setters reset it to
	 * null so it is rebuilt.
	 */
	protected static BBServerCommunicationHandler mServerCommunicationHandler;
	
	public static Context getContext() {
		return mContext;
	}
	
	public static void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * An unset game id becomes -1 and then appears in file names, for example mapping_-1.json.
	 */
	public static int getGameId() {
		if (mGameId == null) {
			mGameId = -1;
		}
		return mGameId;
	}
	
	public static void setGameId(int gameId) {
		mGameId = gameId;
	}
	
	/**
	 * Before initLanguage has succeeded, this reports the default language id, which itself
	 * defaults to 1.
	 */
	public static int getLanguageId() {
		if (mLanguageId == null) {
			mLanguageId = getDefaultLanguageId();
		}
		return mLanguageId;
	}
	
	protected static void setLanguageId(int languageId) {
		mLanguageId = languageId;
	}
	
	public static int getDefaultLanguageId() {
		if (mDefaultLanguageId == null) {
			mDefaultLanguageId = 1;
		}
		return mDefaultLanguageId;
	}
	
	public static void setDefaultLanguageId(int defaultLanguageId) {
		mDefaultLanguageId = defaultLanguageId;
	}
	
	/**
	 * Never returns null; an empty map is what getTranslation treats as "not initialized".
	 */
	public static Map<String, String> getTranslationMapping() {
		if (mTranslationMapping == null) {
			mTranslationMapping = new HashMap<String, String>();
		}
		return mTranslationMapping;
	}
	
	public static void setTranslationMapping(Map<String, String> translationMapping) {
		mTranslationMapping = translationMapping;
	}
	
	/**
	 * When true, getTranslation prefixes each result with its key.
	 */
	public static boolean isTestMode() {
		if (mTestMode == null) {
			mTestMode = false;
		}
		return mTestMode;
	}

	public static void setTestMode(boolean testMode) {
		mTestMode = testMode;
	}
	
	/**
	 * Used both as the assets subfolder to copy from and as the subfolder under the app's files
	 * directory to copy into and read.
	 */
	public static String getFolderURI() {
		if (mFolderURI == null) {
			mFolderURI = "language";
		}
		return mFolderURI;
	}

	public static void setFolderURI(String folderURI) {
		mFolderURI = folderURI;
	}
	
	public static boolean isServerCheckGameLanguagesEnabled() {
		if (mServerCheckGameLanguagesEnabled == null) {
			mServerCheckGameLanguagesEnabled = true;
		}
		return mServerCheckGameLanguagesEnabled;
	}

	public static void setServerCheckGameLanguagesEnabled(boolean serverCheckGameLanguagesEnabled) {
		mServerCheckGameLanguagesEnabled = serverCheckGameLanguagesEnabled;
	}
	
	public static boolean isServerCheckMappingAndTranslationEnabled() {
		if (mServerCheckMappingAndTranslationEnabled == null) {
			mServerCheckMappingAndTranslationEnabled = true;
		}
		return mServerCheckMappingAndTranslationEnabled;
	}

	public static void setServerCheckMappingAndTranslationEnabled(boolean serverCheckMappingAndTranslationEnabled) {
		mServerCheckMappingAndTranslationEnabled = serverCheckMappingAndTranslationEnabled;
	}
	
	/**
	 * When true, copyLanguageFile copies from assets on every call, whatever app version is
	 * stored.
	 */
	public static Boolean isForceCopyJsonFiles() {
		if (mForceCopyJsonFiles == null) {
			mForceCopyJsonFiles = false;
		}
		return mForceCopyJsonFiles;
	}

	public static void setForceCopyJsonFiles(Boolean forceCopyJsonFiles) {
		mForceCopyJsonFiles = forceCopyJsonFiles;
	}

	public static String getLanguageServiceURL() {
		if (mLanguageServiceURL == null) {
			mLanguageServiceURL = "http://203.0.113.10/BBLanguageService/BBLanguage.svc/handleMessages/";
		}
		return mLanguageServiceURL;
	}

	/**
	 * Drops the current handler so the next getServerCommunicationHandler call builds one with the
	 * new URL.
	 */
	public static void setLanguageServiceURL(String languageServiceURL) {
		mLanguageServiceURL = languageServiceURL;
		setServerCommunicationHandler(null);
	}

	public static int getLanguageServiceProtocol() {
		if (mLanguageServiceProtocol == null) {
			mLanguageServiceProtocol = 0;
		}
		return mLanguageServiceProtocol;
	}

	/**
	 * Drops the current handler so it is rebuilt with the new protocol.
	 */
	public static void setLanguageServiceProtocol(int languageServiceProtocol) {
		mLanguageServiceProtocol = languageServiceProtocol;
		setServerCommunicationHandler(null);
	}

	/**
	 * Milliseconds, compared against Date differences in the polling loops; the default 120000
	 * allows up to 120 seconds of waiting.
	 */
	public static long getLanguageServiceMaxTimeout() {
		if (mLanguageServiceMaxTimeout == null) {
			mLanguageServiceMaxTimeout = 120000L;
		}
		return mLanguageServiceMaxTimeout;
	}

	/**
	 * The handler also receives this timeout when built, so it is rebuilt too.
	 */
	public static void setLanguageServiceMaxTimeout(long languageServiceMaxTimeout) {
		mLanguageServiceMaxTimeout = languageServiceMaxTimeout;
		setServerCommunicationHandler(null);
	}

	public static String getLanguageServiceMethodCheckMappingAndTranslation() {
		if (mLanguageServiceMethodCheckMappingAndTranslation == null) {
			mLanguageServiceMethodCheckMappingAndTranslation = "checkTranslationHashes";
		}
		return mLanguageServiceMethodCheckMappingAndTranslation;
	}

	public static void setLanguageServiceMethodCheckMappingAndTranslation(
			String languageServiceMethodCheckMappingAndTranslation) {
		mLanguageServiceMethodCheckMappingAndTranslation = languageServiceMethodCheckMappingAndTranslation;
	}

	public static String getLanguageServiceMethodCheckGameLanguages() {
		if (mLanguageServiceMethodCheckGameLanguages == null) {
			mLanguageServiceMethodCheckGameLanguages = "checkGameLanguageHash";
		}
		return mLanguageServiceMethodCheckGameLanguages;
	}

	public static void setLanguageServiceMethodCheckGameLanguages(
			String languageServiceMethodCheckGameLanguages) {
		mLanguageServiceMethodCheckGameLanguages = languageServiceMethodCheckGameLanguages;
	}

	/**
	 * Builds the handler lazily from the current URL, protocol, timeout and context. It stays null
	 * while no context is set or when creation throws.
	 */
	public static BBServerCommunicationHandler getServerCommunicationHandler() {
		if (mServerCommunicationHandler == null && getContext() != null) {
			// init
			try {
				mServerCommunicationHandler = BBServerCommunicationHandler.initServerCommunicationHandler(getLanguageServiceURL(), getLanguageServiceProtocol(), getLanguageServiceMaxTimeout(), 1, 1, getContext());
			}
			catch (BBContextNotProvidedException e) {
				BBLog.error(TAG, "Context not provided when initializing server communication handler", e);
			}
		}
		return mServerCommunicationHandler;
	}

	/**
	 * Stops the old handler before replacing it, so a discarded handler does not keep running.
	 */
	protected static void setServerCommunicationHandler(
			BBServerCommunicationHandler languageServerCommunicationHandler) {
		if (mServerCommunicationHandler != null) {
			mServerCommunicationHandler.stop();
		}
		mServerCommunicationHandler = languageServerCommunicationHandler;
	}

	/**
	 * Returns the current game's languages as id to name. The local file is expected as {"hash":
	 * ..., "gameLanguage": {id: name}}, and the server copy replaces it when the hashes differ.
	 * Returns null when the file reads as no text.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, String> getGameLanguages() throws BBGameLanguagesFileNotFoundException, JSONException {
		if (getContext() == null) {
			throw new BBContextNotProvidedException();
		}
		
		// Copy language file (if necessary and possible)
		String filename = GAME_LANGUAGE_FILE_PREFIX + getGameId() + FILE_SUFFIX;
		// Refreshes the internal-storage copy from assets when the app version changed; the result
		// is ignored because the existence check below decides.
		copyLanguageFile(filename);

		// get path and check if file exists
		String langFilePath = getContext().getFilesDir().getAbsolutePath() + "/" + getFolderURI() + "/" +filename;
		File langFile = new File(langFilePath);
		// Still missing after the copy attempt, for example when assets hold no file for this game
		// id.
		if (!langFile.exists()) {
			throw new BBGameLanguagesFileNotFoundException();
		}
		
		// read string content of file
		String langJsonString = BBJsonUtil.readJsonFile(langFile);
		
		// parse string content
		if (langJsonString != null) {
			JSONObject jsonObj = new JSONObject (langJsonString);
			// getString and getJSONObject throw JSONException when "hash" or "gameLanguage" is
			// absent, and that propagates to the caller.
			String hash = jsonObj.getString("hash");
			Map<String, String> languages = BBJsonUtil.toStringMap(jsonObj.getJSONObject("gameLanguage"));
			
			// Without this check, for example when offline, the local file's languages are
			// returned as read.
			if (isServerCheckGameLanguagesEnabled() && BBNetwork.isConnected(getContext())) {
				// Check on server
				Map<String, Object> responseMap = null;

				BBLanguageServerMessageCallback callback = new BBLanguageServerMessageCallback();
				try {
					Map<String, Object> requestArguments = new HashMap<String, Object>();
					requestArguments.put("gameID", getGameId());
					requestArguments.put("hash", hash);
					
					// The request carries the game id and the local hash, so the server can tell
					// whether the client copy is current.
					BBServerMessage serverMessage = BBServerMessage.initServerMessage(getLanguageServiceMethodCheckGameLanguages(), requestArguments, callback);
					
					mServerCommunicationHandler = getServerCommunicationHandler();
					// Started per request and stopped after the wait below, so no handler runs
					// between calls.
					mServerCommunicationHandler.start();
					
					long requestStartTime = new Date().getTime();
					
					mServerCommunicationHandler.pushServerMessage(serverMessage);
					
					// wait for the callback or until the timeout has passed
					while (callback.getSuccessful() == null && (new Date().getTime()-requestStartTime < getLanguageServiceMaxTimeout())) {
						// Polls every 250 ms until a callback sets the success flag (true or
						// false) or the timeout passes; with the default 120000 ms that is at most
						// about 480 sleeps on the calling thread.
						try {
							Thread.sleep(250);
						}
						catch (InterruptedException e) {
							BBLog.debug(TAG, 5, "thread interupted");
							// Restores the interrupt flag for the caller, then stops waiting and
							// proceeds with whatever reply exists.
							Thread.currentThread().interrupt();
							break;
						}
					}
					
					mServerCommunicationHandler.stop();
					
					// A reply exists only after onSuccessCallback; on failure, timeout or
					// interruption it is null and the local data stands.
					if (callback.getServerReply() != null) {
						responseMap = callback.getServerReply();

						String responseHash = (String) responseMap.get("hash");
						// A different hash means the server holds newer data. Its map replaces the
						// local one, and the whole reply, hash included, is written back. The next
						// call then sends the new hash.
						if (!hash.equals(responseHash)) {
							// write response from server to local file, and use it
							Map<String, String> serverLanguageMap = (Map<String, String>) responseMap.get("gameLanguage");
							languages = new HashMap<String, String>();
							for (String key : serverLanguageMap.keySet()) {
								languages.put(key, serverLanguageMap.get(key));
							}
							
							// keep the file layout with hash and gameLanguage
							String jsonStringFromServerMappingMap = BBJsonUtil.toJSON(responseMap).toString();
							BBJsonUtil.writeJsonFile(langFile, jsonStringFromServerMappingMap);
	
						}
						else {
							BBLog.debug(TAG, 5, "hash of game languages on serverside is equal to clientside, so no need to write back");
						}
					}
					else {
						BBLog.debug(TAG, 5, "no response from server (either error or timeout)");
					}
					
				} catch (BBServerMessageIncorrectArgumentTypeException e) {
					BBLog.error(TAG, "Incorrect argument type while creating language server message", e);
				} catch (BBUnknownServiceProtocolException e) {
					BBLog.error(TAG, "Unknown service protocol", e);
				}
			}
			else {
				BBLog.debug(TAG, 10, "Not checking game languages on server: isServerCheckGameLanguagesEnabled = " + isServerCheckGameLanguagesEnabled() + ", isConnected = " + BBNetwork.isConnected(getContext()));
			}
			
			// convert to Integer map
			Map<Integer, String> intLanguages = new HashMap<Integer, String>();
			for (String key : languages.keySet()) {
				// Keys must be numeric strings, for example "2" becomes 2; a non-numeric key makes
				// parseInt throw NumberFormatException.
				intLanguages.put(Integer.parseInt(key), languages.get(key));
			}
			
			return intLanguages;
		}
		else {
			BBLog.error(TAG, "No json string could be retrieved from game language file");
			return null;
		}
	}
	
	/**
	 * Loads one language. The mapping file maps element keys to language elements, and the
	 * per-language translation file maps language elements to text. Both may be refreshed from the
	 * server, then combined into mTranslationMapping, and the language id is stored.
	 */
	@SuppressLint("UseSparseArrays")
	public static void initLanguage (int languageId) throws BBMappingFileNotFoundException, BBTranslationFileNotFoundException, JSONException {
		if (getContext() == null) {
			throw new BBContextNotProvidedException();
		}
		
		String mappingFilename = MAPPING_FILE_PREFIX + getGameId() + FILE_SUFFIX;
		// For game 7 and language 2 this gives translation_7_2.json, while the mapping file
		// mapping_7.json is shared by all languages of the game.
		String translationFilename = TRANSLATION_FILE_PREFIX + getGameId() + "_" + languageId + FILE_SUFFIX;
		
		// Copy language files (if necessary and possible)
		copyLanguageFile(mappingFilename);
		copyLanguageFile(translationFilename);
		
		// get paths and check if files exist
		String langFileMappingPath = getContext().getFilesDir().getAbsolutePath() + "/" + getFolderURI() + "/" + mappingFilename;
		File langFileMapping = new File(langFileMappingPath);
		
		String langFileTranslationPath = getContext().getFilesDir().getAbsolutePath() + "/" + getFolderURI() + "/" + translationFilename;
		File langFileTranslation = new File(langFileTranslationPath);
		
		// The mapping file is checked and read before the translation file, so a missing mapping
		// throws even when the translation is also missing.
		if (!langFileMapping.exists()) {
			throw new BBMappingFileNotFoundException();
		}
		
		// read string content of files
		String langJsonMappingString = BBJsonUtil.readJsonFile(langFileMapping);
		
		if (langJsonMappingString == null) {
			BBLog.error(TAG, "No json string could be retrieved from mapping file");
			// Returning here leaves the previous translation map and language id untouched.
			return;
		}
		
		if (!langFileTranslation.exists()) {
			throw new BBTranslationFileNotFoundException();
		}
		String langJsonTranslationString = BBJsonUtil.readJsonFile(langFileTranslation);
		
		if (langJsonTranslationString == null) {
			BBLog.error(TAG, "No json string could be retrieved from translation file");
			return;
		}
		
		// parse string content of files
		
		// Mapping
		JSONObject jsonMappingObj = new JSONObject (langJsonMappingString);
		String mappingHash = jsonMappingObj.getString("hash");
		
		Map<String, String> mapping = BBJsonUtil.toStringMap(jsonMappingObj.getJSONObject("elementsToLanguageElements"));
		
		// Translation
		JSONObject jsonTranslationObj = new JSONObject (langJsonTranslationString);
		String translationHash = jsonTranslationObj.getString("hash");
		
		Map<String, String> translations = BBJsonUtil.toStringMap(jsonTranslationObj.getJSONObject("elementsToTranslations"));
		
		// A single request checks both hashes at once.
		if (isServerCheckMappingAndTranslationEnabled() && BBNetwork.isConnected(getContext())) {
			// Check on server
			Map<String, Object> responseMap = null;

			BBLanguageServerMessageCallback callback = new BBLanguageServerMessageCallback();
			try {
				Map<String, Object> requestArguments = new HashMap<String, Object>();
				requestArguments.put("gameID", getGameId());
				requestArguments.put("languageID", languageId);
				requestArguments.put("mappingHash", mappingHash);
				requestArguments.put("translationHash", translationHash);
				
				BBServerMessage serverMessage = BBServerMessage.initServerMessage(getLanguageServiceMethodCheckMappingAndTranslation(), requestArguments, callback);
				
				mServerCommunicationHandler = getServerCommunicationHandler();
				mServerCommunicationHandler.start();
				
				long requestStartTime = new Date().getTime();
				
				mServerCommunicationHandler.pushServerMessage(serverMessage);
				
				// wait for the callback or until the timeout has passed
				while (callback.getSuccessful() == null && (new Date().getTime()-requestStartTime < getLanguageServiceMaxTimeout())) {
					try {
						Thread.sleep(250);
					}
					catch (InterruptedException e) {
						BBLog.debug(TAG, 5, "thread interupted");
						Thread.currentThread().interrupt();
						break;
					}
				}
				
				mServerCommunicationHandler.stop();
				
				if (callback.getServerReply() != null) {
					responseMap = callback.getServerReply();
					
					// The reply holds "mapping" and "translation" objects, each with its own hash
					// and element map; each is compared and replaced independently.
					String responseHash = (String) ((Map<String,Object>) responseMap.get("mapping")).get("hash");
					if (!mappingHash.equals(responseHash)) {
						// write response from server to local file, and use it
						Map<String, String> serverMappingMap = (Map<String, String>) ((Map<String,Object>) responseMap.get("mapping")).get("elementsToLanguageElements");
						mapping = new HashMap<String, String>();
						for (String key : serverMappingMap.keySet()) {
							mapping.put(key, serverMappingMap.get(key));
						}
						
						// Only the mapping sub-object is written, so the file keeps the hash plus
						// elementsToLanguageElements layout that this method parses.
						String jsonStringFromServerMappingMap = BBJsonUtil.toJSON(((Map<String, String>) responseMap.get("mapping"))).toString();
						BBJsonUtil.writeJsonFile(langFileMapping, jsonStringFromServerMappingMap);
	
					}
					else {
						BBLog.debug(TAG, 5, "hash of mapping on serverside is equal to clientside, so no need to write back");
					}
					
					// Same comparison for the translation, against the hash read from the local
					// translation file.
					String responseHashTranslation = (String) ((Map<String,Object>) responseMap.get("translation")).get("hash");
					if (!translationHash.equals(responseHashTranslation)) {
						// write response from server to local file, and use it
						Map<String, String> serverTranslationMap = (Map<String, String>) ((Map<String,Object>) responseMap.get("translation")).get("elementsToTranslations");
						translations = new HashMap<String, String>();
						for (String key : serverTranslationMap.keySet()) {
							translations.put(key, serverTranslationMap.get(key));
						}
						
						// Only the translation sub-object is written, so the file keeps the hash
						// plus elementsToTranslations layout.
						String jsonStringFromServerTranslationMap = BBJsonUtil.toJSON(((Map<String, String>) responseMap.get("translation"))).toString();
						BBJsonUtil.writeJsonFile(langFileTranslation, jsonStringFromServerTranslationMap);
					}
					else {
						BBLog.debug(TAG, 5, "hash of mapping on serverside is equal to clientside, so no need to write back");
					}
				}
				else {
					BBLog.debug(TAG, 5, "no response from server (either error or timeout)");
				}
				
			} catch (BBServerMessageIncorrectArgumentTypeException e) {
				BBLog.error(TAG, "Incorrect argument type while creating language server message", e);
			} catch (BBUnknownServiceProtocolException e) {
				BBLog.error(TAG, "Unknown service protocol", e);
			}
		}
		else {
			BBLog.debug(TAG, 10, "Not checking mapping and translation on server: isServerCheckMappingAndTranslationEnabled = " + isServerCheckMappingAndTranslationEnabled() + ", isConnected = " + BBNetwork.isConnected(getContext()));
		}
		
		// Combine mapping and translation
		mTranslationMapping = new HashMap<String, String>(); // clear mapping
		for (String key : mapping.keySet()) {
			String langElementInList = mapping.get(key);
			String translationInList = translations.get(langElementInList);
			if (translationInList != null) {
				mTranslationMapping.put(key, translationInList);
			}
		}
		
		// Set only after the map is built, so getLanguageId reports the language that is actually
		// loaded.
		setLanguageId(languageId);
	}
	
	/**
	 * Also throws "not initialized" when initLanguage ran but produced no entries. In test mode,
	 * key "title" with text "Start" returns "title_Start".
	 */
	public static String getTranslation(String elementKey) throws BBLanguageNotInitializedException, BBElementNotFoundException {
		if (getTranslationMapping().size() == 0) {
			throw new BBLanguageNotInitializedException();
		}

		if (!getTranslationMapping().containsKey(elementKey)) {
			throw new BBElementNotFoundException();
		}
		else {
			if (isTestMode()) {
				return elementKey + "_" + getTranslationMapping().get(elementKey);
			}
			else {
				return getTranslationMapping().get(elementKey);
			}
		}
	}
	
	/**
	 * Copies a file from the assets folder into the same-named folder in internal storage at most
	 * once per app version per file. The version is tracked in shared preferences under the prefix
	 * plus the file name. Returns true only when a copy was attempted and succeeded.
	 */
	protected static boolean copyLanguageFile (String filename) {
		if (getContext() != null) {
			boolean copied = false;
			String appVersion = "";
			try {
				appVersion = BBApp.getVersion(getContext());
			} catch (BBContextNotProvidedException e) {
				BBLog.error(TAG, "Context not provided", e);
			}
			
			SharedPreferences prefs = getContext().getSharedPreferences(PREFS_NAME, 0);
			String prefsAppVersion = prefs.getString(PREFS_LANGUAGE_APP_VERSION+filename, "");
			// Copies on first run, when no version is stored, after an app update, or when forced.
			if (!appVersion.equals(prefsAppVersion) || isForceCopyJsonFiles()) {
				// Copy language file
				String langFilePathSource = getFolderURI();
				String langFilePathDestination = getFolderURI();
				String copiedFilePath = BBFileSystem.copyAssetsFileToInternalStorage(filename, langFilePathSource, langFilePathDestination, getContext());
				if (copiedFilePath != null) {
					copied = true;
				}
				else {
					copied = false;
				}
				
				// Set current app version in prefs
				SharedPreferences.Editor editor = prefs.edit();
				// The version is recorded whether or not the copy succeeded, so a failed copy is
				// retried only after a version change or with force copy.
				editor.putString(PREFS_LANGUAGE_APP_VERSION+filename, appVersion);
				// commit writes synchronously, so the record is stored before the method returns.
				editor.commit();
			}
			else {
				BBLog.debug(TAG, 3, "not copying language files from assets folder because versions are the same");
			}
			
			return copied;
		}
		else {
			BBLog.error(TAG, "Context not provided");
			return false;
		}
	}
	
}
