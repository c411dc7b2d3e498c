/*
 * Turns vertical acceleration samples into step events: each sample is smoothed into a value y and
 * its smoothed change dy, and dy is checked against a positive and a negative inner threshold and
 * outer threshold. Four graph watchers report crossings into onGraphEvent, which maps them to four
 * threshold events for a subclass's onTresholdExceeded; the subclass also runs checkTimeOuts after
 * every sample and confirms steps through reportStep.
 */
package com.zalvino.blockbox.bbsensor.stepanalyser;

import com.zalvino.blockbox.bbcommon.log.BBLog;

// Analyses the different events that go on in a step
// Handles the effects on high and/or low frequency of the current movement
// The abstract layer checks for time outs
// Abstract class, mostly to be built-in in other classes
abstract class BBStepAnalyserBase
        implements  IBBGraphEventsListener {

    private static final String TAG = BBStepAnalyserBase.class.getSimpleName();

    protected IBBStepAbstractListener mListener;

    // The minimum duration a step should last (between treshold 1 and 2) in order to be valid
    // The maximum duration a step should last (after treshold 2 has been reached)
    protected float mDurationMinimum;
    protected float mDurationMaximum;

    // The two different threshold events
    protected float mTreshold1;
    protected float mTreshold2;

    // Low pass filter that converts the input of the accelerometer to the values of y and dy
    protected float mLowPassFilterY;
    protected float mLowPassFilterDY;

    // Variables to track previous values
    protected float mYPrev;
    protected float mDYPrev;

    // The values to track and check
    protected float mY;
    protected float mDY;

    protected int mMovementDirection;
    protected boolean mIsMovementStarted;
    protected long mMovementStartTimeStamp;
    protected BBGraphEvents mGraphEventAnalyserTres1Pos;
    protected BBGraphEvents mGraphEventAnalyserTres1Neg;
    protected BBGraphEvents mGraphEventAnalyserTres2Pos;
    protected BBGraphEvents mGraphEventAnalyserTres2Neg;

    /**
     * Bounds that setSensitivity maps its input onto; durations are in milliseconds, since the
     * subclass compares them with gaps from System.currentTimeMillis.
     */
    protected static final float THRESHOLD_1_MIN = 0.02f;
    protected static final float THRESHOLD_1_MAX = 0.06f;

    protected static final float THRESHOLD_2_MIN = 0.05f;
    protected static final float THRESHOLD_2_MAX = 0.13f;

    protected static final float DURATION_MINIMUM_MIN = 200;
    protected static final float DURATION_MINIMUM_MAX = 400;

    protected static final float DURATION_MAXIMUM_MIN = 600;
    protected static final float DURATION_MAXIMUM_MAX = 900;

    protected BBStepAnalyserBase() {

        // use default settings
        mDurationMinimum = 300;
        mDurationMaximum = 750;
        mTreshold1 = 0.04f;
        mTreshold2 = 0.09f;
        mLowPassFilterY = 400.0f;
        mLowPassFilterDY = 100.0f;
        mY = 0;
        mDY = 0;

        mMovementStartTimeStamp = 0;
        mIsMovementStarted = false;
        // With dy starting at 0, the positive watchers start below their value and the negative
        // ones above theirs, so the first crossing each can report is outward: up through +T1 and
        // +T2, down through -T1 and -T2.
        mGraphEventAnalyserTres1Pos = BBGraphEvents.initGraphEvents(mTreshold1);
        mGraphEventAnalyserTres1Pos.setListener(this);
        mGraphEventAnalyserTres1Neg = BBGraphEvents.initGraphEvents(-mTreshold1);
        mGraphEventAnalyserTres1Neg.setListener(this);

        mGraphEventAnalyserTres2Pos = BBGraphEvents.initGraphEvents(mTreshold2);
        mGraphEventAnalyserTres2Pos.setListener(this);
        mGraphEventAnalyserTres2Neg = BBGraphEvents.initGraphEvents(-mTreshold2);
        mGraphEventAnalyserTres2Neg.setListener(this);

        BBLog.info(TAG, 1,
                "Created a Base step analyser with settings treshold1=" + mTreshold1 + ", treshold2=" + mTreshold2
                        + ", tMin=" + mDurationMinimum + ", tMax=" + mDurationMaximum + ", filter y=" + mLowPassFilterY
                        + ", filder d(y)=" + mLowPassFilterDY);
    }

    public void setListener(IBBStepAbstractListener listener) {
        this.mListener = listener;
    }

    public void setLowPassFilterY(float lp) {
        mLowPassFilterY = lp;
    }

    public void setLowPassFilterDY(float lp) {
        mLowPassFilterDY = lp;
    }

    public void setMinDuration(float duration) {
        mDurationMinimum = duration;
    }

    public void setMaxDuration(float duration) {
        mDurationMaximum = duration;
    }

    /**
     * The watchers are re-anchored at the current dy, so moving a threshold past the signal fires
     * no event; the absolute value is kept so the negative watcher gets the negated value.
     */
    public void setThreshold1(float value) {
        mTreshold1 = Math.abs(value);
        mGraphEventAnalyserTres1Pos.setValue(mTreshold1, mDY);
        mGraphEventAnalyserTres1Neg.setValue(-mTreshold1, mDY);
    }

    public void setThreshold2(float value) {
        mTreshold2 = Math.abs(value);
        mGraphEventAnalyserTres2Pos.setValue(mTreshold2, mDY);
        mGraphEventAnalyserTres2Neg.setValue(-mTreshold2, mDY);
    }

    /**
     * Example with the default filters and a 20 ms gap: y moves 20/400 = 5% of the way to the new
     * sample, and dy moves 20/100 = 20% of the way to the change in y.
     */
    public void record(float accDeltaVertical, float diffTimeMills) {
        mYPrev = mY;
        mY = lowPassFilter(mY, accDeltaVertical, diffTimeMills, mLowPassFilterY);

        mDYPrev = mDY;
        // The change is taken on the filtered y, not on the raw sample, so dy is smoothed twice.
        float dy = mY - mYPrev;
        mDY = lowPassFilter(mDYPrev, dy, diffTimeMills, mLowPassFilterDY);

        checkTresholdEvents();
        checkTimeOuts();
    }

    protected abstract void checkTimeOuts();

    /**
     * All four watchers see the same dy, so one jump can fire several events in this fixed order;
     * with defaults, dy going from 0 to 0.1 fires the inner positive event before the outer one.
     */
    private void checkTresholdEvents() {
        mGraphEventAnalyserTres1Pos.update(mDY);
        mGraphEventAnalyserTres1Neg.update(mDY);
        mGraphEventAnalyserTres2Pos.update(mDY);
        mGraphEventAnalyserTres2Neg.update(mDY);
    }

    // Handles threshold events in certain cases
    // Based on these cases, call the onTresholdExceeded()
    // more specific handling of the crossings are done here
    // e.g: T1 is positive and T2 is negative --> left movement
    @Override
    public void onGraphEvent(int event, float value) {
        // A watcher is identified only by exact float equality of its value with the current
        // thresholds, and only outward crossings are passed on; if both thresholds were set equal,
        // the inner-threshold branches always win.
        if(value == mTreshold1) {
            if(event == BB_GRAPH_EVENT.CROSSED_HIGHER) {
                onTresholdExceeded(BB_STEP_ANALYSER_BASE_EVENT.TRESHOLD_ONE_POSITIVE);
            }
        }
        else if(value == -mTreshold1) {
            if(event == BB_GRAPH_EVENT.CROSSED_LOWER) {
                onTresholdExceeded(BB_STEP_ANALYSER_BASE_EVENT.TRESHOLD_ONE_NEGATIVE);
            }
        }
        else if(value == mTreshold2) {
            if(event == BB_GRAPH_EVENT.CROSSED_HIGHER) {
                onTresholdExceeded(BB_STEP_ANALYSER_BASE_EVENT.TRESHOLD_TWO_POSITIVE);
            }
        }
        else if(value == -mTreshold2) {
            if(event == BB_GRAPH_EVENT.CROSSED_LOWER) {
                onTresholdExceeded(BB_STEP_ANALYSER_BASE_EVENT.TRESHOLD_TWO_NEGATIVE);
            }
        }
        else {
            // Reached when a watcher still holds a value that matches no current threshold, for
            // example after the threshold fields were changed without re-anchoring the watchers.
            RuntimeException ex = new RuntimeException("Got informed about an event about a" +
                    " value which isn't one of the thresholds. Are all graph analysers up to date " +
                    "with the threshold values?");
            BBLog.error(TAG, "Error on graph event.", ex);
            throw ex;
        }
    }

    protected abstract void onTresholdExceeded(int event);

    /**
     * Direction 1 is logged as negative and 0 as positive; any direction is still forwarded, and
     * nothing happens without a listener.
     */
    protected void reportStep(int stepDirection, float duration) {

        if(stepDirection == 1) {
            BBLog.debug(TAG, 3, "Confirmed step : NEGATIVE , duration=" + duration);
        }
        else if (stepDirection == 0) {
            BBLog.debug(TAG, 3, "Confirmed step : POSITIVE , duration=" + duration);
        }

        if (mListener != null) {
            mListener.onStep(stepDirection, duration);
        }
    }

    /**
     * The weight is the sample gap over the delay, clamped to [0.01, 1]: a 0 ms gap still moves 1%
     * toward v, and a gap at or above the delay returns v itself.
     */
    private float lowPassFilter(float vPrev, float v, float intervalMillis, float delayMillis) {
        float alpha = (float)Math.max(0.01,
                Math.min(1, intervalMillis / delayMillis));
        return (1.0f - alpha) * vPrev + alpha * v;
    }

    /**
     * Only y and dy are cleared; mYPrev, mDYPrev and both durations keep their values.
     */
    public void reset() {
        mY = 0;
        mDY = 0;

        // Keep the current thresholds the same
        mGraphEventAnalyserTres1Neg.setValue(-mTreshold1);
        // Each watcher is re-anchored as if the signal were 0, matching the cleared dy.
        mGraphEventAnalyserTres1Pos.setValue(mTreshold1);
        mGraphEventAnalyserTres2Neg.setValue(-mTreshold2);
        mGraphEventAnalyserTres2Pos.setValue(mTreshold2);
    }

    /**
     * Sensitivity is clamped to [0, 1] and inverted, so 1 passes 0 and 0 passes 1 to the
     * interpolation between each MIN and MAX constant.
     */
    public void setSensitivity(float input) {
        input = Math.max(input, 0);
        input = Math.min(input, 1);

        // Make the input reversed:
        // High value needs low sensitivity
        input = 1 - input;

        float treshold1 = BBStepUtilities.interpolate(0, 1, THRESHOLD_1_MIN, THRESHOLD_1_MAX, input);
        float treshold2 = BBStepUtilities.interpolate(0, 1, THRESHOLD_2_MIN, THRESHOLD_2_MAX, input);
        float durationMin = BBStepUtilities.interpolate(0, 1, DURATION_MINIMUM_MIN, DURATION_MINIMUM_MAX, input);
        float durationMax = BBStepUtilities.interpolate(0, 1, DURATION_MAXIMUM_MIN, DURATION_MAXIMUM_MAX, input);

        // These fields are set directly rather than through setThreshold1 and setThreshold2, so
        // the reset below is what moves the watchers to the new values; without it the next
        // crossing would carry an old value, which onGraphEvent rejects by throwing unless it
        // equals a current threshold.
        mTreshold1 = treshold1;
        mTreshold2 = treshold2;
        mDurationMinimum = durationMin;
        mDurationMaximum = durationMax;

        // Adjust the thresholds
        reset();

        BBLog.info(TAG, 1,
                "Changed settings to sensitivity=" + (1 - input) + ", treshold1=" + mTreshold1 + ", treshold2=" + mTreshold2
                        + ", tMin=" + mDurationMinimum + ", tMax=" + mDurationMaximum + ", filter y=" + mLowPassFilterY
                        + ", filder d(y)=" + mLowPassFilterDY);
    }
}
