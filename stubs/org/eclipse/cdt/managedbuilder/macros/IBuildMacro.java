// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.macros;

public interface IBuildMacro {
	public String getStringValue();
}
