package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's own UnityPlayer class (the host engine, not served by any registry): it
 * holds the activity Unity runs in and prints each message the library sends to a game object,
 * one line per message, instead of handing it to a C# script.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
	}
}
