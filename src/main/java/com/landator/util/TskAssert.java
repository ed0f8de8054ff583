package com.landator.util;

/**
 * Assertions that report a failure in the error log and let the caller go on.
 */
public class TskAssert {

	public static void isTrue(boolean condition) {
		isTrue(condition, "assertion failed");
	}

	public static void isTrue(boolean condition, String message) {
		if (!condition)
			TskUtilPlugin.logError(message);
	}
}
