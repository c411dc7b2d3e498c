/*
 * Checks BBLanguage, whose settings are static: the game's language list, translations for a
 * chosen language, test mode, missing files, and the server check that replaces a local file whose
 * hash differs. Setup points BBLanguage at game 5 and at the local GameServer, with both server
 * checks off, so the first test reads only the app's own language files. The second test turns the
 * checks on and serves its own files from a folder it writes. Test mode is switched off after each
 * test because static settings carry over to the next test.
 */
package com.zalvino.blockbox.bblanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvino.blockbox.bblanguage.exceptions.BBElementNotFoundException;
import com.zalvino.blockbox.bblanguage.exceptions.BBGameLanguagesFileNotFoundException;
import com.zalvino.blockbox.bblanguage.exceptions.BBTranslationFileNotFoundException;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void game() throws Exception {
		server = new GameServer();
		BBLanguage.setContext(context);
		BBLanguage.setGameId(5);
		BBLanguage.setLanguageServiceURL(server.url("/service/"));
		BBLanguage.setServerCheckGameLanguagesEnabled(false);
		// With both checks off, no request goes to the server and only the app's files are read.
		BBLanguage.setServerCheckMappingAndTranslationEnabled(false);
	}

	@After
	public void stop() {
		BBLanguage.setTestMode(false);
		server.stop();
	}

	/**
	 * Writes one JSON file into the server's folder and points the server at that folder.
	 */
	private File serverFile(String name, String json) throws Exception {
		File folder = new File(context.getCacheDir(), "server");
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
		server.setLanguageFolder(folder);
		return folder;
	}

	/**
	 * Reads the app's local copy under files/language, where server updates end up.
	 */
	private static String local(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "language/" + name);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void languagesAndTextsComeFromTheAppsLanguageFiles() throws Exception {
		Map<Integer, String> languages = new HashMap<Integer, String>();
		languages.put(1, "English");
		languages.put(2, "Nederlands");
		assertEquals(languages, BBLanguage.getGameLanguages());

		BBLanguage.initLanguage(2);
		assertEquals(2, BBLanguage.getLanguageId());
		assertEquals("Begin", BBLanguage.getTranslation("menu.start"));
		BBLanguage.setTestMode(true);
		// In test mode the element key is put before the translation with an underscore:
		// "menu.quit" gives "menu.quit_Stop".
		assertEquals("menu.quit_Stop", BBLanguage.getTranslation("menu.quit"));
		try {
			// An element with no mapping still throws, test mode or not.
			BBLanguage.getTranslation("menu.help");
			throw new AssertionError("no exception");
		} catch (BBElementNotFoundException expected) {
		}
		try {
			// Language 3 has no translation file for game 5.
			BBLanguage.initLanguage(3);
			throw new AssertionError("no exception");
		} catch (BBTranslationFileNotFoundException expected) {
		}
		// Game 6 has no languages file at all.
		BBLanguage.setGameId(6);
		try {
			BBLanguage.getGameLanguages();
			throw new AssertionError("no exception");
		} catch (BBGameLanguagesFileNotFoundException expected) {
		}
	}

	@Test
	public void aServerWithAnotherHashReplacesTheFileAndTheTexts() throws Exception {
		BBLanguage.setServerCheckGameLanguagesEnabled(true);
		BBLanguage.setServerCheckMappingAndTranslationEnabled(true);
		// The hash g2 differs from the local file's, so the server's list, now with Deutsch,
		// replaces the local file.
		serverFile("game_language_5.json", "{\"hash\":\"g2\",\"gameLanguage\":{\"1\":\"English\",\"2\":\"Nederlands\",\"3\":\"Deutsch\"}}");
		// The mapping swaps the two elements: menu.start now points at quit and menu.quit at
		// start.
		serverFile("mapping_5.json", "{\"hash\":\"m2\",\"elementsToLanguageElements\":{\"menu.start\":\"quit\",\"menu.quit\":\"start\"}}");
		// The translation's hash is the app's own, so the app keeps its texts.
		serverFile("translation_5_1.json", "{\"hash\":\"t1\",\"elementsToTranslations\":{\"start\":\"Server start\",\"quit\":\"Server quit\"}}");

		assertEquals("Deutsch", BBLanguage.getGameLanguages().get(3));
		assertTrue(local("game_language_5.json").contains("\"g2\""));

		BBLanguage.initLanguage(1);
		// menu.start maps to quit, which the app's own translation gives as "Quit", not "Server
		// quit".
		assertEquals("Quit", BBLanguage.getTranslation("menu.start"));
		assertEquals("Start", BBLanguage.getTranslation("menu.quit"));
		assertTrue(local("mapping_5.json").contains("\"m2\""));
		// The local translation file still holds the app's text "Quit".
		assertTrue(local("translation_5_1.json").contains("\"Quit\""));
	}
}
