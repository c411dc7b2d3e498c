package com.zalvino.blockbox.bbsensor;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the concrete sensors. The subclass sets mSensorManager and mSensor before start() is
 * called, because the sensor thread uses both directly. getSensorType() is passed to every
 * listener with each update.
 */
public abstract class BBSensor implements SensorEventListener
{
    protected static final String TAG = BBSensor.class.getSimpleName();
    protected Context mContext;
    protected SensorManager mSensorManager;
    protected Sensor mSensor;

    /**
     * Kept as a Boolean, so null means never set. isStarted() treats null as false.
     */
    protected Boolean mStarted;
    /**
     * The handler of the thread that the running registration delivers to; stop quits its looper.
     */
    protected Handler mSensorHandler;
    /**
     * Guards mSensorListenerList. add, remove and the main-thread dispatch in onSensorChanged all
     * hold this lock.
     */
    protected final Object mSensorListenerListSyncObj = new Object();
    protected List<IBBSensorListener> mSensorListenerList;

    // Sensor Speed
    // (see Android Sensor documentation constants)
    protected Integer mSensorSpeed;
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    public static final int REVERSE_PORTRAIT = 2;
    public static final int REVERSE_LANDSCAPE = 3;

    //rotation
    protected Display mDefaultDisplay;
    protected Point mDisplaySize;

    //low pass filter
    protected Float mLowPassFilter;
    protected float[] mValues;

    /**
     * gets the set sensor speed
     * for allowed values the Android Sensor Manager constants must be used (like: SENSOR_DELAY_GAME for example)
     * there are 4 allowed values which can be used:
     *     SENSOR_DELAY_NORMAL
     *     SENSOR_DELAY_UI
     *     SENSOR_DELAY_GAME
     *     SENSOR_DELAY_FASTEST
     * the default value is SENSOR_DELAY_NORMAL
     * @return the set sensor speed
     */
    public int getSensorSpeed()
    {
        if(mSensorSpeed == null)
        {
            mSensorSpeed = SensorManager.SENSOR_DELAY_NORMAL;
        }
        return mSensorSpeed;
    }

    /**
     * sets the sensor speed
     * There are 4 allowed values which can be used (which resemble the following Android Sensor Manager constants)
     *     SENSOR_DELAY_NORMAL
     *     SENSOR_DELAY_UI
     *     SENSOR_DELAY_GAME
     *     SENSOR_DELAY_FASTEST
     * the default value is SENSOR_DELAY_NORMAL
     * @param sensorSpeed the sensor speed
     */
    public void setSensorSpeed(int sensorSpeed)
    {
        // Compares against getSensorSpeed(), so an unset speed counts as SENSOR_DELAY_NORMAL.
        // Setting NORMAL on a fresh sensor is therefore no change.
        boolean changed = getSensorSpeed() != sensorSpeed;
        mSensorSpeed = sensorSpeed;

        // if changes were made and sensor has already started, stop and restart the sensor
        if(changed && isStarted())
        {
            // The rate is fixed when registerListener is called, so a running sensor has to be
            // registered again to pick up the new speed.
            stop();
            start();
        }
    }

    /**
     * gets the set low pass filter
     * @return the set low pass filter
     */
    public float getLowPassFilter()
    {
        if(mLowPassFilter == null)
        {
            // The default of 1 makes lowPass copy each new reading unchanged, so there is no
            // smoothing.
            mLowPassFilter = 1F;
        }
        return mLowPassFilter;
    }

    /**
     * Sets the low pass filter
     * Value should be between 0 and 1
     * @param filter the filter value
     */
    public void setLowPassFilter(float filter)
    {
        mLowPassFilter = filter;
    }

    /**
     * gets the sensor output values.
     * The size of the value array depends on the type of sensor.
     * see sensor documentation on Android webpage for details
     * @return the sensor output values
     */
    public float[] getValues()
    {
        return mValues;
    }

    /**
     * sets the sensor output values.
     * The size of the value array depends on the type of sensor.
     * see sensor documentation on Android webpage for details
     * @param values the sensor output values
     */
    protected void setValues(float[] values)
    {
        this.mValues = values;
    }

    /**
     * gets whether the sensor has already been started
     * @return whether the sensor has already been started
     */
    public boolean isStarted()
    {
        if(mStarted == null)
        {
            mStarted = false;
        }
        return mStarted;
    }

    /**
     * sets whether the sensor has already been started
     * @param started whether the sensor has already been started
     */
    protected void setStarted(boolean started)
    {
        this.mStarted = started;
    }

    /**
     * get the Android Context object
     * @return the Android Context object
     */
    protected Context getContext()
    {
        return mContext;
    }

    /**
     * sets the Android Context object
     * @param context the Android Context object
     */
    protected void setContext(Context context)
    {
        this.mContext = context;
    }

    /**
     * Gets the Android SensorManager object
     * @return the Android SensorManager object
     */
    protected SensorManager getSensorManager()
    {
        return mSensorManager;
    }

    /**
     * Sets the Android SensorManager object
     * @param sensorManager the Android SensorManager object
     */
    protected void setSensorManager(SensorManager sensorManager)
    {
        this.mSensorManager = sensorManager;
    }

    /**
     * gets the sensor object
     * @return the sensor object
     */
    protected Sensor getSensor()
    {
        return mSensor;
    }

    /**
     * sets the sensor object
     * @param sensor the sensor object
     */
    protected void setSensor(Sensor sensor)
    {
        this.mSensor = sensor;
    }

    /**
     * gets list of all the attached IBBSensorListener's
     * @return the list of all the attached IBBSensorListener's
     */
    protected List<IBBSensorListener> getSensorListenerList()
    {
        if(mSensorListenerList == null)
        {
            BBLog.debug(TAG, 5, "instantiating sensorListenerList");
            mSensorListenerList = new ArrayList<IBBSensorListener>();
        }
        return mSensorListenerList;
    }

    /**
     * sets the list of IBBSensorListener's which was attached
     * @param sensorListenerList the list of IBBSensorListener's which was attached
     */
    protected void setSensorListenerList(List<IBBSensorListener> sensorListenerList)
    {
        this.mSensorListenerList = sensorListenerList;
    }

    /**
     * starts the sensor
     * should not be called anymore when sensor is already been started
     */
    public void start()
    {
        if(!isStarted())
        {
            // The flag is set before the thread is spawned, so a second start() on the same thread
            // returns without spawning another.
            setStarted(true);

            // Each start creates its own thread and Looper. Sensor callbacks run on this thread,
            // not on the main thread.
            new Thread("sensorThread")
            {
                public void run()
                {
                    // Looper.prepare() must run before the no-argument Handler constructor, which
                    // binds the handler to the current thread's Looper.
                    Looper.prepare();
                    Handler sensorHandler = new Handler();

                    BBSensor bbSensor = BBSensor.this;

                    // unknown speed values fall back to SENSOR_DELAY_NORMAL
                    int speed;
                    if(getSensorSpeed() == SensorManager.SENSOR_DELAY_FASTEST)
                    {
                        speed = SensorManager.SENSOR_DELAY_FASTEST;
                    }
                    else if(getSensorSpeed() == SensorManager.SENSOR_DELAY_GAME)
                    {
                        speed = SensorManager.SENSOR_DELAY_GAME;
                    }
                    else if(getSensorSpeed() == SensorManager.SENSOR_DELAY_UI)
                    {
                        speed = SensorManager.SENSOR_DELAY_UI;
                    }
                    else
                    {
                        speed = SensorManager.SENSOR_DELAY_NORMAL;
                    }

                    // A stop that came first leaves nothing to register, and this looper then ends
                    // at once.
                    synchronized (bbSensor)
                    {
                        if(isStarted())
                        {
                            mSensorHandler = sensorHandler;
                            bbSensor.mSensorManager.registerListener(bbSensor, bbSensor.mSensor, speed, sensorHandler);
                        }
                        else
                        {
                            Looper.myLooper().quit();
                        }
                    }
                    // Blocks this thread, processing the handler's queue, so the thread stays
                    // alive to receive events.
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * stops the sensor
     * should not be called anymore when sensor hasn't already been started
     */
    public synchronized void stop()
    {
        if(mSensorManager != null)
        {
            // unregisterListener(this) removes this listener from every sensor it was registered
            // for.
            mSensorManager.unregisterListener(this);
        }
        // The thread of that registration ends with its looper.
        if(mSensorHandler != null)
        {
            mSensorHandler.getLooper().quit();
            mSensorHandler = null;
        }
        setStarted(false);
    }

    /**
     * attaches a IBBSensorListener to this Sensor
     * (multiple can be attached)
     * @param sensorListener the IBBSensorListener to attach
     */
    public void addSensorListener(IBBSensorListener sensorListener)
    {
        BBLog.debug(TAG, 10, "addSensorListener called");
        synchronized (mSensorListenerListSyncObj)
        {
            BBLog.debug(TAG, 3, "adding Sensor listener");
            getSensorListenerList().add(sensorListener);
        }
    }

    /**
     * removes an attached IBBSensorListener from this Sensor
     * @param sensorListener the IBBSensorListener to detach
     */
    public void removeSensorListener(IBBSensorListener sensorListener)
    {
        BBLog.debug(TAG, 10, "removeSensorListener called");
        synchronized (mSensorListenerListSyncObj)
        {
            BBLog.debug(TAG, 3, "removing Sensor listener");
            getSensorListenerList().remove(sensorListener);
        }
    }

    /**
     * Applies a low-pass filter on the sensor output
     * @param input the new sensor output
     * @param output the already filtered sensor output
     * @return the further filtered sensor output
     */
    protected float[] lowPass(float[] input, float[] output)
    {
        // On the first reading mValues is null, so the input array itself becomes the filter state
        // and is then updated in place.
        if (output == null)
        {
            return input;
        }

        for (int i=0; i<input.length; i++)
        {
            // Example with a filter of 0.25: old output 8, new input 12 gives 8 + 0.25 * (12 - 8)
            // = 9.
            output[i] = output[i] + getLowPassFilter() * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Called when there is a new sensor values
     * @param event the new sensor values as a SensorEvent (not yet filtered)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that are still queued after stop() are dropped here.
        if(!isStarted())
        {
            return;
        }

        // Copied so that the stored filter state is never the event's own values array.
        float values[] = event.values.clone();

        // apply low-pass filter
        mValues = lowPass(values, mValues);

        // Listeners run on the main thread and get the live mValues array. The sensor thread keeps
        // updating that array in place, so it can already hold later readings when a listener
        // reads it.
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    public void run() {
                        // Holding the lock stops add or remove on other threads from changing the
                        // list while it is being iterated; a copy is walked, so a listener may
                        // remove itself.
                        synchronized (mSensorListenerListSyncObj)
                        {
                            for(IBBSensorListener sensorListener : new ArrayList<IBBSensorListener>(getSensorListenerList()))
                            {
                                sensorListener.onSensorChanged(getSensorType(), mValues);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Called when the accuracy of the sensor changes
     * @param sensor The sensor which has changed
     * @param accuracy the new accuracy (see Android doc for details)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }

    public abstract int getSensorType();
}
