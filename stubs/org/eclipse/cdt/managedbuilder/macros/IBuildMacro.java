// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.macros;

public interface IBuildMacro {
	public static final int VALUE_TEXT = 1;
	public static final int VALUE_PATH_DIR = 5;

	public String getStringValue();
}
