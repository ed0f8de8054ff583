package com.landator.util;

/**
 * Gives the text under which an item of a list is stored, e.g. by TskString.EscapedJoin.
 */
public interface IStringAdapter {
	public String toString(Object item);
}
