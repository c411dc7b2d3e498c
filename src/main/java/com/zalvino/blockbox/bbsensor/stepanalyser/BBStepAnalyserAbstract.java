package com.zalvino.blockbox.bbsensor.stepanalyser;

import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.util.Timer;
import java.util.TimerTask;

// Takes care of time-outs of the "abstract" movement
class BBStepAnalyserAbstract extends BBStepAnalyserBase {

    private static final String TAG = BBStepAnalyserAbstract.class.getSimpleName();
    protected long mMovingRightStartTime;
    protected long mMovingLeftStartTime;

    // Used to check the validity of a treshold switch
    protected boolean mMovingRightOngoing = false;
    protected boolean mMovingLeftOngoing = false;

    protected Timer mTimer;

    protected BBStepAnalyserAbstract() {
        mTimer = new Timer();
    }

    public static BBStepAnalyserAbstract initStepAnalyserAbstract() {
        return new BBStepAnalyserAbstract();
    }

    // When one of the threshold is exceeded, start a certain time and/or time out
    // check if this movement is valid (in boundaries of the settings) or not
    @Override
    protected void onTresholdExceeded(int event) {

        BBLog.debug(TAG, 100, "Got treshold event: " + event);

        // +T1 crossed upward starts a left move; -T1 crossed downward starts a right move.
        if (event == BB_STEP_ANALYSER_BASE_EVENT.TRESHOLD_ONE_POSITIVE) {
            mMovingLeftOngoing = true;
            mMovingLeftStartTime = System.currentTimeMillis();
        }
        else if (event == BB_STEP_ANALYSER_BASE_EVENT.TRESHOLD_ONE_NEGATIVE) {
            mMovingRightOngoing = true;
            mMovingRightStartTime = System.currentTimeMillis();
        }
        else if (event == BB_STEP_ANALYSER_BASE_EVENT.TRESHOLD_TWO_NEGATIVE) {

            // A left step is +T1 upward followed by -T2 downward while the left move is still
            // open.
            if(mMovingLeftOngoing) {

                float duration = System.currentTimeMillis() - mMovingLeftStartTime;
                // The duration is in ms and must exceed mDurationMinimum (300 by default). Shorter
                // moves are dropped, but the open flag is still cleared.
                if (duration > mDurationMinimum) {

                    // left direction
                    reportStep(0, duration);
                    // The -T1 crossing on the way down to -T2 opened a right move. It is part of
                    // this left step, so it is discarded.
                    mMovingRightOngoing = false;

                    //but perform this check with a timer on the next right step as well
                    startTimer(1, (long) duration);
                }

                mMovingLeftOngoing = false;
            }
        }
        else if (event == BB_STEP_ANALYSER_BASE_EVENT.TRESHOLD_TWO_POSITIVE) {

            if (mMovingRightOngoing) {

                float duration = System.currentTimeMillis() - mMovingRightStartTime;
                if (duration > mDurationMinimum) {

                    // right direction
                    reportStep(1, duration);
                    mMovingLeftOngoing = false;

                    // but perform this check with a timer on the next left step as well
                    startTimer(0, (long)duration);
                }
                mMovingRightOngoing = false;
            }
        }
        else {
            // onGraphEvent only passes the four known events, so reaching this branch means a new
            // event was added without handling here.
            throw new RuntimeException("Unknown treshold event");
        }
    }

    private void startTimer(final int stepDirection, long time) {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not on the sensor callback thread.
                checkTresholdOnce(stepDirection);
            }
        };
        mTimer.schedule(task, time);
    }

    // Checks one time if a treshold has been crossed (only 1 of the 2 given)
    // Mostly to be used only once when a timer has expired
    protected void checkTresholdOnce(int stepDirection) {

        // A move is only opened if none is already open in that direction.
        if(stepDirection == 1) {
            if(!mMovingRightOngoing) {
                if (mDY < -mTreshold1) {
                    mMovingRightOngoing = true;
                    mMovingRightStartTime = System.currentTimeMillis();
                }
            }
        }
        else if (stepDirection == 0) {
            if(!mMovingLeftOngoing) {
                if (mDY > mTreshold1) {
                    mMovingLeftOngoing = true;
                    mMovingLeftStartTime = System.currentTimeMillis();
                }
            }
        }
    }

    // Cancels movements that have lasted longer than the maximum duration
    @Override
    protected void checkTimeOuts() {

        if(mMovingLeftOngoing) {
            // With the default maximum of 750 ms, a move opened at T1 with no T2 crossing within
            // 750 ms is dropped. This is checked only when record() runs, that is, when samples
            // arrive.
            if (System.currentTimeMillis() - mMovingLeftStartTime > mDurationMaximum) {
                mMovingLeftOngoing = false;
            }
        }
        if(mMovingRightOngoing) {
            if (System.currentTimeMillis() - mMovingRightStartTime > mDurationMaximum) {
                mMovingRightOngoing = false;
            }
        }
    }

    @Override
    public void reset() {
        mMovingLeftOngoing = false;
        mMovingRightOngoing = false;
        // The flags are cleared before the base class resets y, dy and the graph analysers.
        super.reset();
    }
}
