package com.zalvino.blockbox.bbsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Battery helpers. All listeners share one broadcast receiver, registered when the first listener
 * is added and unregistered when the last is removed. The get methods instead read the current
 * battery broadcast on each call.
 */
public class BBBattery
{
	// log tag
	protected static final String TAG = "BBBattery";
	
	protected static Context mContext;
	/**
	 * Both are -1 until the first broadcast, so that broadcast always fires a state event and
	 * normally a level event too.
	 */
	protected static int mCurrentBatteryLevel = -1;
	protected static int mCurrentBatteryState = -1;
	
	/**
	 * List of battery events listeners (listeners for the Battery Change event)
	 */
	protected static List<IBBBatteryListener> mBatteryListenerList;
	protected static List<IBBBatteryListener> getBatteryListenerList()
	{
		if (mBatteryListenerList == null)
		{
			mBatteryListenerList = new ArrayList<IBBBatteryListener>();
		}
		return mBatteryListenerList;
	}
	protected static void setBatteryListenerList(List<IBBBatteryListener> batteryListenerList)
	{
		mBatteryListenerList = batteryListenerList;
	}
	
	/**
	 * Battery broadcast receiver
	 */
	protected static BroadcastReceiver mReceiver;
	
	/**
	 * @param listener The battery events listener
	 * @param context The Activity or Context on which the broadcast receiver is registered
	 */
	public static void addBatteryListener(IBBBatteryListener listener, Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		synchronized(mBatteryListenerListSyncObj)
		{
			// add listener
			List<IBBBatteryListener> listenerList = getBatteryListenerList();
			listenerList.add(listener);
			
			// Only the first listener triggers registration; later listeners share the existing
			// receiver.
			if (listenerList.size() == 1)
			{
				// listen to Battery Change broadcast
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_BATTERY_CHANGED);
				if(mReceiver == null)
				{
					// create the broadcast receiver object for the Battery Change event
					mReceiver = new BroadcastReceiver() 
					{
						@Override
						public void onReceive(Context context, Intent intent)
						{
							// The previous values are captured before they are overwritten, so
							// each event fires only on a real change.
							int oldBatteryState = mCurrentBatteryState;
							int oldBatteryLevel = mCurrentBatteryLevel;
							
							// get battery status
							int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
							boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
												 status == BatteryManager.BATTERY_STATUS_FULL;
							// 1 for charging or full, 0 for any other status, including a missing
							// one.
							mCurrentBatteryState = isCharging? 1 : 0;
							
							// get battery level
							int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
						    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
						    // The level is scaled to a percentage and truncated. For example,
						    // level 45 of scale 50 gives 90.
						    mCurrentBatteryLevel = (int)(((float)level / (float)scale) * 100.0f);
						    
						    // if battery state changed
						    if (oldBatteryState != mCurrentBatteryState)
						    {
						    	// fire BatteryStateChanged event
						    	synchronized(mBatteryListenerListSyncObj)
						    	{
						    		// Listeners are called while holding the list lock, which
						    		// other threads also need in order to add or remove listeners. A
						    		// copy is walked, so a listener may remove itself.
						    		for (IBBBatteryListener l : new ArrayList<IBBBatteryListener>(getBatteryListenerList()))
						    			l.onBatteryStateChanged(mCurrentBatteryState);
								}
							}
						    
						    // if battery level changed
						    if (oldBatteryLevel != mCurrentBatteryLevel)
						    {
						    	// fire BatteryLevelChanged event
						    	synchronized(mBatteryListenerListSyncObj)
						    	{
						    		for (IBBBatteryListener l : new ArrayList<IBBBatteryListener>(getBatteryListenerList()))
						    			l.onBatteryLevelChanged(mCurrentBatteryLevel);
						    	}
						    }
						}
					};
					
					// register the receiver for this broadcast on the current context, which is kept
					// so that removeBatteryListener unregisters it there
					mContext = context;
					context.registerReceiver(mReceiver, filter);
				}
			}
		}
	}
	
	/**
	 * Guards the listener list and the receiver registration across add, remove and dispatch.
	 */
	protected static final Object mBatteryListenerListSyncObj = new Object();
	/**
	 * @param listener The battery events listener to remove
	 */
	public static void removeBatteryListener(IBBBatteryListener listener)
	{
		synchronized(mBatteryListenerListSyncObj)
		{
			List<IBBBatteryListener> listenerList = getBatteryListenerList(); 
			listenerList.remove(listener);
			// The receiver is unregistered only when the last listener leaves. mReceiver is then
			// nulled so the next add creates and registers a new one.
			if (listenerList.size() == 0)
			{
				if (mContext != null)
				{
					// Unregister failures are logged, not thrown.
					try
					{
						// unregister the receiver
						mContext.unregisterReceiver(mReceiver);
					}
					catch(Exception ex)
					{
						BBLog.error(TAG, "Unable to unregister battery broadcast receiver: " + ex.getMessage(), ex);
					}
					mReceiver = null;
				}
			}
		}
	}
	
	/**
	 * @param context The Context to use to access system services
	 * @return 0 if the battery is discharging, 1 if it's charging or full
	 */
	public static int getBatteryState(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		int result = -1;
		
		// create a new filter for the Battery Change event
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// register the receiver for the Battery Change event
		Intent intent = context.registerReceiver(null, iFilter);
		
		// The intent comes from passing a null receiver, which returns the sticky
		// ACTION_BATTERY_CHANGED broadcast without keeping a registration.
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
		                     status == BatteryManager.BATTERY_STATUS_FULL;
		// Same mapping as the receiver: charging or full gives 1, any other status gives 0.
		if (isCharging) result = 1;
		else result = 0;
		
		// return the result
		return result;
	}
	
	/**
	 * @param context The Context to use to access system services
	 * @return The current battery level as a percentage value between 0-100 
	 */
	public static int getBatteryLevel(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		int result = -1;
		
		// create a new filter for the Battery Change event
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// register the receiver for the Battery Change event
		Intent intent = context.registerReceiver(null, iFilter);
		
	    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    
	    // Truncated percentage. For example, 37 of 40 gives 92.
	    result = (int)(((float)level / (float)scale) * 100.0f);
		
		// return the result
		return result;
	}

	/**
	 * @param context The Context to use to access system services
	 * @return BATTERY_HEALTH_DEAD = 0, BATTERY_HEALTH_GOOD = 2, BATTERY_HEALTH_OVERHEAT = 3, BATTERY_HEALTH_OVER_VOLTAGE = 4, BATTERY_HEALTH_UNSPECIFIED_FAILURE = 5, otherwise -1
	 */
	public static int getBatteryHealth(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		int result = -1;
		
		// create a new filter for the Battery Change event
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// register the receiver for the Battery Change event
		Intent intent = context.registerReceiver(null, iFilter);
		
		int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		
		// These result codes belong to this class. 1 is never returned, and any health value not
		// listed gives -1.
		if (health == BatteryManager.BATTERY_HEALTH_DEAD) result = 0; 
		else if (health == BatteryManager.BATTERY_HEALTH_GOOD) result = 2;
		else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) result = 4;
		else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) result = 3;
		else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) result = 5;
		
		// return the result
		return result;
	}
	
	/**
	 * @param context The Context to use to access system services
	 * @return battery temperature in tenths of a degree Centigrade
	 */
	public static int getBatteryTemperature(Context context)
	{
		// check if context is not null
		if (context == null) throw new BBContextNotProvidedException();
		
		// create a new filter for the Battery Change event
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// register the receiver for the Battery Change event
		Intent intent = context.registerReceiver(null, iFilter);
		
		// Returned unchanged in tenths of a degree, so 312 means 31.2 °C. Returns -1 if the extra
		// is absent.
		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		
		// return the result
		return temperature;
	}
}
