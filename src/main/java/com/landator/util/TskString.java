package com.landator.util;

import java.util.ArrayList;
import java.util.List;

public class TskString {
	private static final char ESCAPE = '\\';

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Joins the items' texts with the separator; a separator or escape character inside a text is
	 * escaped, so EscapedSplit gives the texts back.
	 */
	public static String EscapedJoin(List<?> items, char separator, IStringAdapter adapter) {
		StringBuilder result = new StringBuilder();
		for (Object item : items) {
			if (result.length() > 0)
				result.append(separator);
			for (char c : adapter.toString(item).toCharArray()) {
				if (c == separator || c == ESCAPE)
					result.append(ESCAPE);
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Splits a text made by EscapedJoin; "" gives an empty list.
	 */
	public static List<String> EscapedSplit(String text, char separator) {
		List<String> result = new ArrayList<String>();
		if (isEmpty(text))
			return result;
		StringBuilder item = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ESCAPE && i + 1 < text.length())
				item.append(text.charAt(++i));
			else if (c == separator) {
				result.add(item.toString());
				item.setLength(0);
			} else
				item.append(c);
		}
		result.add(item.toString());
		return result;
	}
}
