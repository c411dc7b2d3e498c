/*
 * Tests BBFileSystem, BBFileSystemUnity and BBResourceUtil on Robolectric's storage: copies from
 * app files into the public DCIM folder, text files in internal storage, and lookups in assets and
 * drawables. Each test writes its own files, so neither depends on the other having run.
 */
package com.zalvino.blockbox.bbcommon.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zalvino.blockbox.R;
import com.zalvino.blockbox.bbcommon.data.unity.BBFileSystemUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void filesCopiedFromUnityReachTheGallery() throws Exception {
		File audio = new File(app.getFilesDir(), "song.3gp");
		Files.write(audio.toPath(), "audio".getBytes(StandardCharsets.UTF_8));
		File video = new File(app.getFilesDir(), "clip.mp4");
		Files.write(video.toPath(), "video".getBytes(StandardCharsets.UTF_8));

		File image = new File(app.getFilesDir(), "shot.png");
		Files.write(image.toPath(), "image".getBytes(StandardCharsets.UTF_8));
		BBFileSystemUnity.copyImageFileToImageGallery(image.getAbsolutePath(), "shot copy.png");
		BBFileSystemUnity.copyAudioFileToGallery(audio.getAbsolutePath(), "song copy.3gp");
		BBFileSystemUnity.copyVideoFileToGallery(video.getAbsolutePath(), "clip copy.mp4");
		// A missing source must neither throw nor leave a file behind.
		BBFileSystemUnity.copyVideoFileToGallery("/no/such/file.mp4", "missing.mp4");

		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Copies keep the given names, spaces included, and the source bytes.
		assertEquals("image", new String(Files.readAllBytes(new File(dcim, "shot copy.png").toPath()), StandardCharsets.UTF_8));
		assertEquals("audio", new String(Files.readAllBytes(new File(dcim, "song copy.3gp").toPath()), StandardCharsets.UTF_8));
		assertEquals("video", new String(Files.readAllBytes(new File(dcim, "clip copy.mp4").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(dcim, "missing.mp4").exists());
		// The newest broadcast belongs to the video, the last copy that succeeded, so the missing
		// file sent none.
		List<Intent> scans = shadowOf(app).getBroadcastIntents();
		assertEquals(Uri.fromFile(new File(dcim, "clip copy.mp4")), scans.get(scans.size() - 1).getData());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(scans.size() - 1).getAction());
	}

	@Test
	public void textFilesAndAssetsAreReadAndWritten() throws Exception {
		File file = BBFileSystem.getFileFromInternalStorage(app, "saves/slot1.json");
		assertTrue(BBFileSystem.writeTextFile(file, new StringBuilder("{\"level\":3}"), true, false));
		assertEquals("{\"level\":3}", BBFileSystem.readTextFile(file).toString());
		assertTrue(BBFileSystem.checkFileExistanceInAssets(app, "mapping_5.json", "language/"));
		assertFalse(BBFileSystem.checkFileExistanceInAssets(app, "mapping_9.json", "language"));
		// The .png ending is dropped when looking up the drawable; an unknown name gives 0 instead
		// of an exception.
		assertEquals(R.drawable.ic_launcher, BBResourceUtil.getResourceIDFromImageResourceName("ic_launcher.png", app));
		// ic_launcher decodes 48 pixels wide under this test's screen density.
		assertEquals(48, BBResourceUtil.getBitmapFromImageResourceName("ic_launcher", app).getWidth());
		assertEquals(0, BBResourceUtil.getResourceIDFromImageResourceName("no_such_image", app));
		String copied = BBFileSystem.copyAssetsFileToInternalStorage("mapping_5.json", "language", "copies/", app);
		// The returned path is the copy's absolute path, with the folder and the asset's name
		// joined under the files dir.
		assertEquals(new File(app.getFilesDir(), "copies/mapping_5.json").getAbsolutePath(), copied);
		// The copied text matches the asset's text.
		assertEquals(BBFileSystem.readTextFileFromAssets(app, "mapping_5.json", "language").toString(),
				BBFileSystem.readTextFile(new File(copied)).toString());
		// A destination folder that cannot be made fails the copy with no path.
		assertTrue(new File(app.getFilesDir(), "blocked").createNewFile());
		// blocked is a plain file, so no copies folder can be made inside it and the call returns
		// null.
		assertNull(BBFileSystem.copyAssetsFileToInternalStorage("mapping_5.json", "language", "blocked/copies", app));
	}
}
