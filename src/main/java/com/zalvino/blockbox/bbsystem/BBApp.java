package com.zalvino.blockbox.bbsystem;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;

/**
 * Static helpers that return the app version, screen orientation and locale as strings. Each one
 * throws BBContextNotProvidedException on a null context.
 */
public class BBApp
{
	// log tag
	protected static final String TAG = "BBApp";
	
	/**
	 * @param context Used to access the package manager
	 */
	public static String getVersion(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		// return app version
		String versionName = "";
		// If the package is not found, the error is logged and an empty string is returned.
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			BBLog.error(TAG, "package name not found", e);
		}
		return versionName;
	}
	
	/**
	 * @param context Used to access the window service
	 */
	public static String getOrientation(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		// return app orientation
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getOrientation();
		
		// The first three rotations get their own names. Any other value, including
		// ROTATION_270, reports reverse landscape.
		switch (rotation)
		{
		case Surface.ROTATION_0: return "portrait";
		case Surface.ROTATION_90: return "landscape";
		case Surface.ROTATION_180: return "reverse portrait";
		default: return "reverse landscape";
		}
	}
	
	/**
	 * @param context Used to access the resources configuration
	 */
	public static String getLocale(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		// return app locale
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String country = context.getResources().getConfiguration().locale.getCountry();
		// The country is appended only when it is non-empty, giving for example "en-US" or just
		// "en".
		String locale = language + ((country != null && country.length() > 0)? "-" + country : "");
		return locale;
	}
}
