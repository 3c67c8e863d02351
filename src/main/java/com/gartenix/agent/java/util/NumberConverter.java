package com.gartenix.agent.java.util;

/**
 * Simple converter class to take in string values from configuration sources and
 * make them numeric values. Returns a default value if values could not be converted.
 *
 */
public class NumberConverter {

	public static int convertToInt(String numberAsString) {
		return convertToInt(numberAsString, 0);
	}

	public static int convertToInt(String numberAsString, int defaultValue) {
	
		int result = defaultValue;
		try {
			result = Integer.parseInt(numberAsString);
		} catch (NumberFormatException e) {
			// swallow it
		}
		return result;
	}

	public static long convertToLong(String numberAsString) {
		return convertToLong(numberAsString, 0);
	}

	public static long convertToLong(String numberAsString, long defaultValue) {
	
		long result = defaultValue;
		try {
			result = Long.parseLong(numberAsString);
		} catch (NumberFormatException e) {
			// swallow it
		}
		return result;
	}
	
	public static String convertToString(int number) {
		return Integer.toString(number);				
	}
		
	public static String convertToString(long longNumber) {
		return Long.toString(longNumber);				
	}
	
	public static String convertToLongString(Double doubleNumber) {
		return Long.toString(doubleNumber.longValue());				
	}

	
}
