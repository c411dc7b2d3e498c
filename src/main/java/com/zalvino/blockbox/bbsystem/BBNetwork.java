package com.zalvino.blockbox.bbsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity, carrier and traffic helpers. All listeners share one CONNECTIVITY_ACTION receiver,
 * registered when the first listener is added and unregistered when the last is removed.
 */
public class BBNetwork
{
	// log tag
	protected static final String TAG = "BBNetwork";
	
	protected static Context mContext;
	/**
	 * Boxed so it starts as null, meaning not yet known. The first broadcast therefore fires
	 * onConnectedChanged.
	 */
	protected static Boolean mCurrentIsConnected;
	/**
	 * -1 equals the "not available" result of getNetworkState and getNetworkType, so a first
	 * broadcast with no active network fires no state or type event.
	 */
	protected static int mCurrentNetworkState = -1;
	protected static int mCurrentNetworkType = -1;
	
	
	/**
	 * List of network events listeners (listeners for the Network Change event)
	 */
	protected static List<IBBNetworkListener> mNetworkListenerList;
	protected static List<IBBNetworkListener> getNetworkListenerList()
	{
		if (mNetworkListenerList == null)
		{
			mNetworkListenerList = new ArrayList<IBBNetworkListener>();
		}
		return mNetworkListenerList;
	}
	protected static void setNetworkListenerList(List<IBBNetworkListener> networkListenerList)
	{
		mNetworkListenerList = networkListenerList;
	}
	
	/**
	 * Network broadcast receiver
	 */
	protected static BroadcastReceiver mReceiver;
	
	/**
	 * @param listener The network events listener
	 * @param context The Activity or Context on which the broadcast receiver is registered
	 */
	public static void addNetworkListener(IBBNetworkListener listener, Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		synchronized(mNetworkListenerListSyncObj)
		{
			// add listener
			List<IBBNetworkListener> listenerList = getNetworkListenerList();
			listenerList.add(listener);
			
			// Only the first listener triggers registration; later listeners share the existing
			// receiver.
			if (listenerList.size() == 1)
			{
				// listen to Network Change broadcast
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				if(mReceiver == null)
				{
					// create the broadcast receiver object for the Network Change event
					mReceiver = new BroadcastReceiver() 
					{
						@Override
						public void onReceive(Context context, Intent intent)
						{
							// The previous values are captured before they are refreshed, so each
							// event fires only on a real change.
							Boolean oldIsConnected = mCurrentIsConnected;
							int oldNetworkType = mCurrentNetworkType;
							int oldNetworkState = mCurrentNetworkState;
							
							// get connectivity status
							try
							{
								// Each value is refreshed in its own try. If one read fails, that
								// value keeps its old value, fires no event, and the others are
								// still read.
								mCurrentIsConnected = isConnected(context);
							} 
							catch (BBContextNotProvidedException e)
							{
								BBLog.error(TAG, "Context was not provided by broadcast");
							}
							
							// get network type
							try
							{
								mCurrentNetworkType = getNetworkType(context);
							} 
							catch (BBContextNotProvidedException e)
							{
								BBLog.error(TAG, "Context was not provided by broadcast");
							}
							
							// get network state
							try
							{
								mCurrentNetworkState = getNetworkState(context);
							} 
							catch (BBContextNotProvidedException e)
							{
								BBLog.error(TAG, "Context was not provided by broadcast");
							}
							
						    // if connection status changed
						    if (oldIsConnected != mCurrentIsConnected)
						    {
						    	// fire NetworkConnectedChanged event
						    	synchronized(mNetworkListenerListSyncObj)
						    	{
						    		// Listeners are called while holding the list lock, which
						    		// other threads also need in order to add or remove listeners. A
						    		// copy is walked, so a listener may remove itself.
						    		for (IBBNetworkListener l : new ArrayList<IBBNetworkListener>(getNetworkListenerList()))
						    			l.onConnectedChanged(mCurrentIsConnected);
								}
							}
						    
						    // if network type changed
						    if (oldNetworkType != mCurrentNetworkType)
						    {
						    	// fire NetworkTypeChanged event
						    	synchronized(mNetworkListenerListSyncObj)
						    	{
						    		for (IBBNetworkListener l : new ArrayList<IBBNetworkListener>(getNetworkListenerList()))
						    			l.onNetworkTypeChanged(mCurrentNetworkType);
						    	}
						    }
						    
						    // if network state changed
						    if (oldNetworkState != mCurrentNetworkState)
						    {
						    	// fire NetworkStateChanged event
						    	synchronized(mNetworkListenerListSyncObj)
						    	{
						    		for (IBBNetworkListener l : new ArrayList<IBBNetworkListener>(getNetworkListenerList()))
						    			l.onNetworkStateChanged(mCurrentNetworkState);
						    	}
						    }
						}
					};
					
					// register the receiver for this broadcast on the current context, which is kept
					// so that removeNetworkListener unregisters it there
					mContext = context;
					context.registerReceiver(mReceiver, filter);
				}
			}
		}
	}
	
	/**
	 * Guards the listener list and the receiver registration across add, remove and dispatch.
	 */
	protected static final Object mNetworkListenerListSyncObj = new Object();
	/**
	 * @param listener The network events listener to remove
	 */
	public static void removeNetworkListener(IBBNetworkListener listener)
	{
		synchronized(mNetworkListenerListSyncObj)
		{
			List<IBBNetworkListener> listenerList = getNetworkListenerList(); 
			listenerList.remove(listener);
			// The receiver is unregistered only when the last listener leaves. mReceiver is then
			// nulled so the next add creates and registers a new one.
			if (listenerList.size() == 0)
			{
				if (mContext != null)
				{
					try
					{
						// unregister the receiver
						mContext.unregisterReceiver(mReceiver);
					}
					catch(Exception ex)
					{
						BBLog.error(TAG, "Unable to unregister network broadcast receiver: " + ex.getMessage(), ex);
					}
					mReceiver = null;
				}
			}
		}
	}
	
	
	/**
	 * @param context An android context to access system services
	 * @return True if network is connected, false if not
	 */
	public static boolean isConnected(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network info means there is no network, which reports false.
		if (currentNetworkInfo != null)
		{
			if (currentNetworkInfo.isConnected())
				return true;
			else
				return false;
		}
		else return false;
	}
	
	
	/**
	 * @param context An android context to access system services
	 * @return -1 = Not available, 0 = Connected, 1 = Disconnected
	 */
	public static int getNetworkState(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (currentNetworkInfo != null)
		{
			// Any state other than CONNECTED, such as CONNECTING or DISCONNECTED, reports 1.
			if (currentNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
				return 0;
			else
				return 1;
		}
		else return -1;
	}
	
	
	/**
	 * @param context An android context to access system services
	 * @return -1 = Not available, 0 = Wireless, 1 = Carrier
	 */
	public static int getNetworkType(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (currentNetworkInfo != null)
		{
			int networkType = currentNetworkInfo.getType();
			// Only mobile and Wi-Fi are mapped. Other types report -1, the same as having no
			// network.
			if (networkType == ConnectivityManager.TYPE_MOBILE) return 1;
			else if (networkType == ConnectivityManager.TYPE_WIFI) return 0;
			else return -1;
		}
		else return -1;
	}
	

	/**
	 * @param context An android context to access system services
	 * @return true if wifi is enabled, false if not
	 */
	public static boolean isWifiEnabled(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	
	/**
	 * @param context An android context to access system services
	 * @return the network operator name
	 */
	public static String getCarrier(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		TelephonyManager tmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tmanager.getNetworkOperatorName();
	}
	
	/**
	 * @param context An android context to access system services
	 * @return total number of received bytes
	 */
	public static long getDataUsageTotalReceived(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		// If the package lookup fails, uid stays 0 and the error is only logged.
		int uid = 0;
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			uid = info.uid;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			BBLog.error(TAG, "package name not found", e);
		}
		
		long received = TrafficStats.getUidRxBytes(uid);
		// Unsupported counters are reported as -1.
		if (received == TrafficStats.UNSUPPORTED) received = -1;
		return received;
	}
	
	/**
	 * @param context An android context to access system services
	 * @return total number of sent bytes
	 */
	public static long getDataUsageTotalSent(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		// If the package lookup fails, uid stays 0 and the error is only logged.
		int uid = 0;
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			uid = info.uid;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			BBLog.error(TAG, "package name not found", e);
		}
		
		long sent = TrafficStats.getUidTxBytes(uid);
		// Unsupported counters are reported as -1.
		if (sent == TrafficStats.UNSUPPORTED) sent = -1;
		return sent;
	}
	
	/**
	 * Totals captured by startDataUsageSession. Both are 0 until it is called, so before then the
	 * session values equal the totals.
	 */
	protected static long dataUsageSessionStartValueReceived;
	protected static long dataUsageSessionStartValueSent;
	
	/**
	 * Stores the current totals of received and sent bytes as the start of a data usage session
	 * @param context An android context to access system services
	 */
	public static void startDataUsageSession(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		dataUsageSessionStartValueReceived = getDataUsageTotalReceived(context);
		dataUsageSessionStartValueSent = getDataUsageTotalSent(context);
	}
	
	/**
	 * @param context An android context to access system services
	 * @return the number of received bytes since the call to startDataUsageSession() 
	 */
	public static long getDataUsageSessionReceived(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		// Plain difference from the session start. For example, a total of 15000 minus a start of
		// 12000 gives 3000 bytes.
		return getDataUsageTotalReceived(context) - dataUsageSessionStartValueReceived;
	}
	
	/**
	 * @param context An android context to access system services
	 * @return the number of sent bytes since the call to startDataUsageSession() 
	 */
	public static long getDataUsageSessionSent(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		// Plain difference from the session start, the same as for received bytes.
		return getDataUsageTotalSent(context) - dataUsageSessionStartValueSent;
	}
}
