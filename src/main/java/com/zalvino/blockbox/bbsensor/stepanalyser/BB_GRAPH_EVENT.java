/*
 * Two static int event codes, 0 and 1, package-visible.
 */
package com.zalvino.blockbox.bbsensor.stepanalyser;

class BB_GRAPH_EVENT
{
	public static int CROSSED_HIGHER = 0;
	public static int CROSSED_LOWER = 1;
}
