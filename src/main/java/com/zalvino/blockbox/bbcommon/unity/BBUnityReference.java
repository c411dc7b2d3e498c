/*
 * Holds process-wide static references to a parent view for the map, an Android Context and a
 * dummy position provider, so other code can fetch them without passing them around. They are
 * plain unsynchronized statics and read as null until set.
 */
package com.zalvino.blockbox.bbcommon.unity;

import android.content.Context;
import android.view.ViewGroup;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.position.IBBDummyPositionProvider;

public class BBUnityReference {
	
	public static ViewGroup getMapParentView() {
		return mMapParentView;
	}
	
	public static void setMapParentView(ViewGroup parentView) {
		mMapParentView = parentView;
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	public static void setContext(Context context) {
		mContext = context;
		BBLog.setContext(context);
	}
	
	public static void setMapDummyPositionProvider(IBBDummyPositionProvider dummyPositionProvider) {
		mMapDummyPositionProvider = dummyPositionProvider;
	}
	
	public static IBBDummyPositionProvider getMapDummyPositionProvider() {
		return mMapDummyPositionProvider;
	}
	
	protected static ViewGroup mMapParentView;
	private static Context mContext;
	protected static IBBDummyPositionProvider mMapDummyPositionProvider;
}
