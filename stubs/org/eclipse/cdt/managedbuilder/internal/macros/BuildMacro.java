// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

public class BuildMacro implements IBuildMacro {
	private final String value;

	/** @param type the value type, e.g. VALUE_TEXT or VALUE_PATH_DIR */
	public BuildMacro(String name, int type, String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
