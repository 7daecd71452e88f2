// Stand-in for the Facebook SDK's com.facebook.FacebookSdk.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
	private static final Set<LoggingBehavior> LOGGING = EnumSet.noneOf(LoggingBehavior.class);

	private FacebookSdk() {
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		// Only records the behavior in a set that nothing here reads, while the SDK consults its
		// set when deciding what to log.
		LOGGING.add(behavior);
	}
}
