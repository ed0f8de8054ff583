// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.ui;

public class CUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.ui";
}
