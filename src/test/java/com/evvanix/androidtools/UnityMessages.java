/*
 * Collects what the plug-in sent to Unity from Robolectric's captured log under the tag "Unity",
 * in send order.
 */
package com.evvanix.androidtools;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Reads what the plug-in sent to Unity back from the stand-in's log. */
final class UnityMessages {

	static List<String> all() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Waits up to 10 s for the first message, which HttpGet's worker thread sends. */
	static String await() throws InterruptedException {
		// 200 rounds of 50 ms make up the 10 s limit. A null result means nothing arrived in that
		// time.
		for (int i = 0; i < 200 && all().isEmpty(); i++) {
			Thread.sleep(50);
		}
		return all().isEmpty() ? null : all().get(0);
	}
}
