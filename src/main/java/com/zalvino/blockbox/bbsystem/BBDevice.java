package com.zalvino.blockbox.bbsystem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;

import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers that read the device's model, OS, screen, cameras, id and volume. Each one that
 * takes a context throws BBContextNotProvidedException on a null context.
 */
public class BBDevice
{
	// log tag
	protected static final String TAG = "BBDevice";

	public static String getModel()
	{
		return Build.MODEL;
	}

	public static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDefaultLocale()
	{
		return Locale.getDefault().toString();
	}

	protected static DisplayMetrics getDisplayMetrics(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context)
	{
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context)
	{
		return getDisplayMetrics(context).heightPixels;
	}

	/**
	 * @return the screen size class: "small", "normal", "large", "xlarge" or "undefined"
	 */
	public static String getScreenSize(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
		case Configuration.SCREENLAYOUT_SIZE_SMALL: return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL: return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE: return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE: return "xlarge";
		default: return "undefined";
		}
	}

	/**
	 * @return the scale factor from dp to pixels (1 on a 160 dpi screen)
	 */
	public static float getScreenDensity(Context context)
	{
		return getDisplayMetrics(context).density;
	}

	public static boolean hasCamera(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public static int getNumberOfCameras()
	{
		return Camera.getNumberOfCameras();
	}

	public static boolean hasBackFacingCamera()
	{
		return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static boolean hasFrontFacingCamera()
	{
		return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	protected static boolean hasCameraFacing(int facing)
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++)
		{
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == facing) return true;
		}
		return false;
	}

	/**
	 * @return a UUID made from the device's ANDROID_ID; fails where the device has none
	 */
	public static String getDeviceUUID(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}

	/**
	 * @return the music stream's volume, from 0 (silent) to 1 (maximum)
	 */
	public static float getAudioVolume(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return maxVolume > 0 ? (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume : 0f;
	}
}
