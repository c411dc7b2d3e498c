package com.zalvino.blockbox.unity;

import org.junit.rules.ExternalResource;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test rule: collects what the UnityPlayer stand-in prints for each UnitySendMessage, as
 * "object.method: message", while still echoing standard output.
 */
public class UnityMessages extends ExternalResource {

	private static final String PREFIX = "UnitySendMessage ";
	private final List<String> mMessages = new ArrayList<String>();
	private PrintStream mOriginal;

	@Override
	protected void before() {
		mOriginal = System.out;
		final PrintStream original = mOriginal;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				original.write(b);
			}
		}, true) {
			@Override
			public void println(String line) {
				if (line != null && line.startsWith(PREFIX)) {
					synchronized (mMessages) {
						mMessages.add(line.substring(PREFIX.length()));
					}
				}
				super.println(line);
			}
		});
	}

	@Override
	protected void after() {
		System.setOut(mOriginal);
	}

	public List<String> get() {
		synchronized (mMessages) {
			return new ArrayList<String>(mMessages);
		}
	}

	/** Waits up to five seconds for a message to arrive from another thread. */
	public boolean await(String message) throws InterruptedException {
		for (int i = 0; i < 500 && !get().contains(message); i++) {
			Thread.sleep(10);
		}
		return get().contains(message);
	}
}
