// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;

public interface IProjectBuildMacroSupplier {
	public IBuildMacro getMacro(String macroName, IManagedProject project, IBuildMacroProvider provider);

	public IBuildMacro[] getMacros(IManagedProject project, IBuildMacroProvider provider);
}
