// Stand-in for the Facebook SDK's com.facebook.LoggingBehavior.
package com.facebook;

public enum LoggingBehavior {
	REQUESTS, DEVELOPER_ERRORS
}
