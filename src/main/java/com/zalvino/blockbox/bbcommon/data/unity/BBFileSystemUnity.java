/*
 * Static entry points that fetch the Android context held by BBUnityReference and hand it to the
 * inherited three-argument gallery-copy methods for images, audio and video. When no context is
 * available, nothing is copied and an error is logged instead.
 */
package com.zalvino.blockbox.bbcommon.data.unity;

import android.content.Context;

import com.zalvino.blockbox.bbcommon.data.BBFileSystem;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;

public class BBFileSystemUnity extends BBFileSystem {

	/** TAG to use when logging. */
	protected static final String TAG2 = BBFileSystem.class.getSimpleName();

	public static void copyImageFileToImageGallery(String filePath, String fileName) {

        Context activity = BBUnityReference.getContext();
    	
    	// The context is read again on every call, so these methods start working once
    	// BBUnityReference has a context. Errors are logged under BBFileSystem's simple name, not
    	// this subclass's.
    	if (activity != null) {
    		copyImageFileToImageGallery(filePath,fileName,activity);
    	} else {
    		BBLog.error(TAG2,"Context not set");
    	}
	}

	public static void copyAudioFileToGallery(String filePath, String fileName) {

        Context activity = BBUnityReference.getContext();
    	
    	if (activity != null) {
    		copyAudioFileToGallery(filePath,fileName,activity);
    	} else {
    		BBLog.error(TAG2,"Context not set");
    	}
	}

	public static void copyVideoFileToGallery(String filePath, String fileName) {

        Context activity = BBUnityReference.getContext();
    	
    	if (activity != null) {
    		copyVideoFileToGallery(filePath,fileName,activity);
    	} else {
    		BBLog.error(TAG2,"Context not set");
    	}
	}

	
}
