package com.landator.util;

import java.util.Arrays;

public class TskArray {

	/**
	 * @return a copy of the array, one longer, with the element last
	 */
	public static <T> T[] extendArray(T[] array, T element) {
		T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}
}
