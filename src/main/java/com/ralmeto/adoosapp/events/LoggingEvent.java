package com.ralmeto.adoosapp.events;

import android.support.annotation.NonNull;

/**
 * This event is used to relay logging actions (log in, log out).
 */
public class LoggingEvent {

	public LoggingAction loggingAction;

	public LoggingEvent(@NonNull LoggingAction loggingAction) {
		this.loggingAction = loggingAction;
	}

	/**
	 * Only these two actions exist; toString returns the description text, so concatenation shows
	 * it instead of the constant name.
	 */
	public enum LoggingAction {

		LOG_IN("Logged in"),
		LOG_OUT("Logged out");

		private final String desc;

		LoggingAction(String desc) {
			this.desc = desc;
		}

		@Override
		public String toString() {
			return desc;
		}
	}

}
