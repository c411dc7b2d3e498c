/*
 * Four static int event codes, 0 through 3, visible only within this package.
 */
package com.zalvino.blockbox.bbsensor.stepanalyser;

class BB_STEP_ANALYSER_BASE_EVENT
{
	public static int TRESHOLD_ONE_POSITIVE = 0;
	public static int TRESHOLD_ONE_NEGATIVE = 1;
	public static int TRESHOLD_TWO_POSITIVE = 2;
	public static int TRESHOLD_TWO_NEGATIVE = 3;
}
