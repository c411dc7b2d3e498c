/*
 * Watches one threshold value and tells a listener each time a stream of samples crosses it,
 * upward or downward. The two flags remember which side the last sample was on, so a crossing is
 * reported once and not again until the signal has crossed back.
 */
package com.zalvino.blockbox.bbsensor.stepanalyser;

// Analyses a graph to determine when it crosses it certain values,
// and when these events happen, it calls the listener of this class.
class BBGraphEvents {

    private IBBGraphEventsListener mListener;
    private boolean mWasHigher;
    private boolean mWasLower;
    private float mValueToWatch;

    /**
     * A start value equal to the threshold counts as higher, so the first event from it can only
     * be a downward crossing.
     */
    protected BBGraphEvents(float value, float currentValue) {

        mValueToWatch = value;
        mWasHigher = currentValue >= value;
        mWasLower = currentValue < value;
    }

    public static BBGraphEvents initGraphEvents(float value, float currentValue) {
        return new BBGraphEvents(value, currentValue);
    }

    public static BBGraphEvents initGraphEvents(float value) {
        return new BBGraphEvents(value, 0.0f);
    }

    public void setListener(IBBGraphEventsListener listener) {
        mListener = listener;
    }

    /**
     * Crossings are strict: watching 0.04 after a sample of 0, a sample of 0.05 fires
     * CROSSED_HIGHER, a later 0.04 fires nothing, and 0.03 then fires CROSSED_LOWER.
     */
    public void update(float currentValue) {

        if (currentValue > mValueToWatch && mWasLower) {

            if(mListener != null) {
                mListener.onGraphEvent(BB_GRAPH_EVENT.CROSSED_HIGHER, mValueToWatch);
            }

            mWasHigher = true;
            mWasLower = false;
        }
        else if (currentValue < mValueToWatch && mWasHigher) {

            if(mListener != null) {
                mListener.onGraphEvent(BB_GRAPH_EVENT.CROSSED_LOWER, mValueToWatch);
            }

            mWasHigher = false;
            mWasLower = true;
        }
    }

    public void setValue(float value)
    {
        setValue(value, 0.0f);
    }

    /**
     * Moves the threshold without firing an event, judging the side anew from currentValue.
     */
    public void setValue(float value, float currentValue)
    {
        mValueToWatch = value;
        mWasHigher = currentValue >= value;
        mWasLower = currentValue < value;
    }
}
