package com.zalvino.blockbox.bbaudio;

import android.media.MediaRecorder;

import com.zalvino.blockbox.bbaudio.exceptions.BBAudioException;
import com.zalvino.blockbox.bbcommon.log.BBLog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BBSoundLevelMeter {

	static protected final String TAG = "BBSoundLevelMeter";

	static public BBSoundLevelMeter initSoundLevelMeter() {
		return new BBSoundLevelMeter();
	}

	protected BBSoundLevelMeter() {
	}

	/**
	 * Returns the mediaRecorder
	 * 
	 * @return
	 */
	protected MediaRecorder getMediaRecorder() {
		return mMediaRecorder;
	}

	/**
	 * Sets the mediaRecorder to the provided value
	 * 
	 * @param mediaRecorder
	 */
	protected void setMediaRecorder(MediaRecorder mediaRecorder) {
		this.mMediaRecorder = mediaRecorder;
	}

	/**
	 * Returns the currentSoundLevel
	 * 
	 * @return
	 */

	public double getCurrentSoundLevel() {
		// Stays -1 until the first sample, because stored levels are never negative.
		if (this.mCurrentSoundLevel == null) {
			this.mCurrentSoundLevel = -1.;
		}
		return this.mCurrentSoundLevel;
	}

	/**
	 * Sets the currentSoundLevel to the provided value; values not above 0
	 * are stored as 0
	 * 
	 * @param currentSoundLevel
	 *            the sound level in dB
	 */
	protected void setCurrentSoundLevel(double currentSoundLevel) {
		// Readings at or below 0 dB are stored as 0 and never raise the maximum.
		if (currentSoundLevel > 0.0) {
			this.mCurrentSoundLevel = currentSoundLevel;
			if (this.mCurrentSoundLevel > this.getMaxSoundLevel()) {
				this.setMaxSoundLevel(this.mCurrentSoundLevel);
			}
		} else {
			this.mCurrentSoundLevel = 0.0;
		}
	}

	/**
	 * Returns the maxSoundLevel
	 * 
	 * @return
	 */
	public double getMaxSoundLevel() {
		// Stays -1 until a positive level arrives, so the first positive level always becomes the
		// maximum.
		if (this.mMaxSoundLevel == null) {
			this.mMaxSoundLevel = -1.;
		}
		return this.mMaxSoundLevel;
	}

	/**
	 * Sets the maxSoundLevel to the provided value
	 * 
	 * @param maxSoundLevel
	 */
	protected void setMaxSoundLevel(double maxSoundLevel) {
		this.mMaxSoundLevel = maxSoundLevel;
	}

	/**
	 * Returns the soundLevelTimerPeriod
	 * 
	 * @return
	 */
	public int getSoundLevelTimerPeriod() {
		// Period in milliseconds, read only when start() schedules the timer, so a change takes
		// effect on the next start.
		if (this.mSoundLevelTimerPeriod == null) {
			this.mSoundLevelTimerPeriod = 100;
		}
		return this.mSoundLevelTimerPeriod;
	}

	/**
	 * Sets the soundLevelTimerPeriod to the provided value
	 * 
	 * @param soundLevelTimerPeriod
	 */
	public void setSoundLevelTimerPeriod(int soundLevelTimerPeriod) {
		this.mSoundLevelTimerPeriod = soundLevelTimerPeriod;
	}

	/**
	 * Returns the soundLevelTimer
	 * 
	 * @return
	 */
	protected Timer getSoundLevelTimer() {
		return mSoundLevelTimer;
	}

	/**
	 * Sets the soundLevelTimer to the provided value
	 * 
	 * @param soundLevelTimer
	 */
	protected void setSoundLevelTimer(Timer soundLevelTimer) {
		this.mSoundLevelTimer = soundLevelTimer;
	}

	/**
	 * Returns the started
	 * 
	 * @return
	 */
	public boolean isStarted() {
		if (this.mStarted == null) {
			this.mStarted = false;
		}
		return this.mStarted;
	}

	/**
	 * Sets the started to the provided value
	 * 
	 * @param started
	 */
	protected void setStarted(boolean started) {
		this.mStarted = started;
	}

	/**
	 * Returns the low pass filter value [0,1]
	 * 
	 * @return
	 */
	public float getLowPassFilter() {
		if (this.mLowPassFilter == null) {
			this.mLowPassFilter = 0.7f;
		}
		return this.mLowPassFilter;
	}

	/**
	 * Sets the low pass filter to the provided value. The value must be between
	 * 0 and 1
	 * 
	 * @param lowPassFilter
	 */
	public void setLowPassFilter(float lowPassFilter) {
		this.mLowPassFilter = lowPassFilter;
	}

	/**
	 * Start the sound meter
	 * 
	 * @throws BBAudioException
	 */
	public void start() throws BBAudioException {

		// The flag is set before the recorder is built, so repeat calls are ignored. Every failure
		// path calls stop(), which clears the flag again.
		if (!isStarted()) {
			this.setStarted(true);

			synchronized (this.mMediaRecorderSyncObj) {

				if (this.mMediaRecorder == null) {
					this.mMediaRecorder = new MediaRecorder();
					this.mMediaRecorder.reset();

					this.mMediaRecorder
							.setOnErrorListener(new MediaRecorder.OnErrorListener() {

								@Override
								public void onError(MediaRecorder mr, int what,
										int extra) {
									String whatStr = "Unknown";
									switch (what) {
									case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
										whatStr = "Unspecified media recorder error";
										break;
									}
									BBLog.error(TAG,
											"MediaRecorder onError: what =  "
													+ what + " (" + whatStr
													+ "), extra = " + extra);
								}
							});

					// MediaRecorder needs the source, then the format, then the encoder and the
					// output file before prepare() and start(). Another order raises
					// IllegalStateException.
					// Without the microphone permission the source is refused with a
					// RuntimeException.
					try {
						this.mMediaRecorder
								.setAudioSource(MediaRecorder.AudioSource.MIC);
					} catch (RuntimeException e) {
						BBLog.error(TAG,
								"Runtime exception while calling mediaRecorder.setAudioSource",
								e);
						BBAudioException ex = new BBAudioException(
								"Runtime exception while calling mediaRecorder.setAudioSource");
						ex.initCause(e);
						this.stop();
						throw ex;
					}
					this.mMediaRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					this.mMediaRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

					// Only the amplitude is needed, so the recording is discarded
					this.mMediaRecorder.setOutputFile("/dev/null");

					try {
						this.mMediaRecorder.prepare();
					} catch (IllegalStateException e) {
						BBLog.error(TAG,
								"Illegal state exception while calling mediaRecorder.prepare",
								e);
						BBAudioException ex = new BBAudioException(
								"Illegal state exception while calling mediaRecorder.prepare");
						ex.initCause(e);
						// stop() re-enters the monitor this thread already holds, and releases the
						// recorder before the exception leaves.
						this.stop();
						throw ex;
					} catch (IOException e) {
						BBLog.error(TAG,
								"IO exception while calling mediaRecorder.prepare",
								e);
						BBAudioException ex = new BBAudioException(
								"IO exception while calling mediaRecorder.prepare");
						ex.initCause(e);
						this.stop();
						throw ex;
					}

					try {
						this.mMediaRecorder.start();
					} catch (IllegalStateException e) {
						BBLog.error(TAG,
								"Illegal state exception while calling mediaRecorder.start",
								e);
						BBAudioException ex = new BBAudioException(
								"Illegal state exception while calling mediaRecorder.start");
						ex.initCause(e);
						this.stop();
						throw ex;
					}
				}
			}

			// Cancels any leftover timer so only one sampling task runs.
			if (this.mSoundLevelTimer != null) {
				this.mSoundLevelTimer.cancel();
				this.mSoundLevelTimer = null;
			}
			this.mSoundLevelTimer = new Timer();

			final TimerTask levelTimerTask = new TimerTask() {
				@Override
				public void run() {
					getSoundLevelFromMediaRecorder();
				}
			};

			// A delay of 0 takes the first sample at once, then one every period (100 ms by
			// default).
			this.mSoundLevelTimer.scheduleAtFixedRate(levelTimerTask, 0,
					this.getSoundLevelTimerPeriod());
		}

	}

	/**
	 * Stop the sound meter
	 */
	public void stop() {
		// The timer is cancelled first so no new ticks start.
		if (this.mSoundLevelTimer != null) {
			this.mSoundLevelTimer.cancel();
			this.mSoundLevelTimer = null;
		}

		synchronized (this.mMediaRecorderSyncObj) {
			if (this.mMediaRecorder != null) {
				// The recorder's stop() throws if it never started, for example after prepare
				// failed, or if it has received no audio yet. The error is logged and release
				// still runs.
				try {
					this.mMediaRecorder.stop();
				} catch (RuntimeException e) {
					BBLog.error(TAG,
							"Runtime exception while calling mediaRecorder.stop",
							e);
				}
				this.mMediaRecorder.reset();
				this.mMediaRecorder.release();
				// Cleared so the next start() builds a fresh recorder.
				this.mMediaRecorder = null;
			}
		}
		this.setStarted(false);
	}

	protected void getSoundLevelFromMediaRecorder() {
		// Runs on the Timer thread. The lock keeps stop() from releasing the recorder during a
		// read, and a tick after stop() finds null and does nothing.
		synchronized (this.mMediaRecorderSyncObj) {
			if (this.mMediaRecorder != null) {
				try {
					// Converts the peak amplitude to dB, then smooths it as new = old + f * (dB -
					// old). With old 40, dB 60 and f 0.7 the new level is 54; f 1 takes each
					// reading as it is.
					double soundLevel = 20. * Math
							.log10((double) this.mMediaRecorder
									.getMaxAmplitude() / 1.036110672);
					// An amplitude of 0 gives log10(0) = -Infinity, so that sample is skipped and
					// the level keeps its last value.
					if (!Double.isInfinite(soundLevel)) {
						setCurrentSoundLevel(getCurrentSoundLevel()
								+ this.getLowPassFilter()
								* (soundLevel - getCurrentSoundLevel()));
					}
				} catch (IllegalStateException e) {
					BBLog.error(
							TAG,
							"Illegal state exception while calling mediaRecorder.getMaxAmplitude",
							e);
				}
			}
		}
	}

	protected MediaRecorder mMediaRecorder = null;

	protected final Object mMediaRecorderSyncObj = new Object();

	protected Double mCurrentSoundLevel;

	protected Double mMaxSoundLevel;

	protected Integer mSoundLevelTimerPeriod;

	protected Timer mSoundLevelTimer;

	protected Boolean mStarted;

	protected Float mLowPassFilter;

}
