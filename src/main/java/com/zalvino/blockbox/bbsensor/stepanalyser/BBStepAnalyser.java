/*
 * Feeds the vertical axis of the default accelerometer into a step analyser and passes the left or
 * right steps it reports on to one listener. Between start and stop each sample goes to the
 * analyser together with the milliseconds since the previous sample, and confirmed steps come back
 * through onStep.
 */
package com.zalvino.blockbox.bbsensor.stepanalyser;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zalvino.blockbox.bbcommon.log.BBLog;

public class BBStepAnalyser
        implements SensorEventListener, IBBStepAbstractListener
{
    private static final String TAG = BBStepAnalyser.class.getSimpleName();

    protected final SensorManager mSensorManager;
    protected final Sensor mAccelerometer;
    protected long mPreviousEvent; // timestamp of the last accelerometer event

    protected int mSensorSpeed;

    protected BBStepAnalyserAbstract mStepAnalyserAbstract;
    protected IBBStepListener mListener;

    protected BBStepAnalyser(Context context) {

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Read only by start and never changed afterwards, so every registration uses game speed.
        mSensorSpeed = SensorManager.SENSOR_DELAY_GAME;
        mStepAnalyserAbstract = BBStepAnalyserAbstract.initStepAnalyserAbstract();
        // Steps confirmed by the analyser are routed back into onStep of this object.
        mStepAnalyserAbstract.setListener(this);
    }

    public static BBStepAnalyser initStepAnalyser(Context context) {
        return new BBStepAnalyser(context);
    }

    public void setSensitivity(float value) {
        mStepAnalyserAbstract.setSensitivity(value);
    }

    // listener should be IBBStepListener with function onStep(int step)
    // step = 0: left
    // step = 1: right
    public void setListener(IBBStepListener listener) {
        mListener = listener;
    }


    public void start() {
        BBLog.debug(TAG, 1, "Step Analyser started");
        mSensorManager.registerListener(this, mAccelerometer, mSensorSpeed);
    }

    public void stop() {
        BBLog.debug(TAG, 1, "Step Analyser stopped");
        mSensorManager.unregisterListener(this);
    }

    public void onSensorChanged(SensorEvent event) {
        // Sensor timestamps are in nanoseconds, so dividing by 1,000,000 gives milliseconds; on
        // the first event mPreviousEvent is still 0, so the gap is the whole timestamp and the
        // analyser's filter weight clamps to 1.
        long diffTimeMillis = (event.timestamp - mPreviousEvent) / 1000000;
        // Only the second axis of the event is used.
        float y = event.values[1];
        mStepAnalyserAbstract.record(y, diffTimeMillis);
        mPreviousEvent = event.timestamp;
    }

    @Override
    public synchronized void onStep(int stepDirection, float duration) {
        if (stepDirection == 0) {
            BBLog.debug(TAG, 3, "Step to the left");
            if (mListener != null) {
                mListener.onStep(0);
            }
        }
        else if (stepDirection == 1) {
            BBLog.debug(TAG, 3, "Step to the right");
            if (mListener != null) {
               mListener.onStep(1);
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }
}
