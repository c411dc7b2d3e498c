package com.zalvino.blockbox.unity;

import org.junit.rules.ExternalResource;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test rule: collects what the UnityPlayer stand-in prints for each UnitySendMessage, as
 * "object.method: message" (or the lines of another stand-in, by their prefix), while still
 * echoing standard output.
 */
public class UnityMessages extends ExternalResource {

	private final String mPrefix;
	private final List<String> mMessages = new ArrayList<String>();
	private PrintStream mOriginal;

	public UnityMessages() {
		this("UnitySendMessage ");
	}

	public UnityMessages(String prefix) {
		mPrefix = prefix;
	}

	@Override
	protected void before() {
		mOriginal = System.out;
		final PrintStream original = mOriginal;
		System.setOut(new PrintStream(original, true) {
			@Override
			public void println(String line) {
				if (line != null && line.startsWith(mPrefix)) {
					synchronized (mMessages) {
						mMessages.add(line.substring(mPrefix.length()));
					}
				}
				original.println(line);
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
