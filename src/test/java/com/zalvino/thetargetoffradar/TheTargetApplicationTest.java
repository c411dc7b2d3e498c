/*
 * Checks that Robolectric starts the app as TheTargetApplication and that startup hands that same
 * instance to BBUnityReference and BBLog as their context.
 */
package com.zalvino.thetargetoffradar;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbcommon.unity.BBUnityReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TheTargetApplicationTest {

	@Test
	public void startHandsTheApplicationContextToTheHelpers() {
		// Robolectric creates the application class the manifest names.
		Application application = RuntimeEnvironment.getApplication();

		assertTrue(application instanceof TheTargetApplication);
		assertSame(application, BBUnityReference.getContext());
		assertSame(application, BBLog.getContext());
	}
}
