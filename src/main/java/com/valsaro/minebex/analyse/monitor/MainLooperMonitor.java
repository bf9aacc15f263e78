/*
 * Installs a printer on the main looper that calls AnrMonitor start when a message's dispatch
 * begins and stop when it finishes, so a report fires only for messages that run past the timeout.
 */
package com.valsaro.minebex.analyse.monitor;

import android.os.Looper;
import android.util.Printer;

public class MainLooperMonitor {

	private MainLooperMonitor() {
	}

	public static void install() {
		Looper.getMainLooper().setMessageLogging(new Printer() {
			private static final String START = ">>>>> Dispatching";
			private static final String END = "<<<<< Finished";

			@Override
			public void println(String line) {
				if (line.startsWith(START)) {
					AnrMonitor.getInstance().start();
				}
				if (line.startsWith(END)) {
					AnrMonitor.getInstance().stop();
				}
			}
		});
	}

}
