// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.core;

/** The C++ nature. */
public class CCProjectNature extends CProjectNature {
	public static final String CC_NATURE_ID = "org.eclipse.cdt.core.ccnature";
}
