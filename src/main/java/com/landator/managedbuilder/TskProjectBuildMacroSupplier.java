/*
 * Resolves build macros one name at a time from the project that owns the managed build project.
 * PRODDIR and BINDIR come from TskManagedBuilderPlugin lookups on that project, and PROJ is the
 * project's name. getMacros supplies no list, so a value is only produced when getMacro is asked
 * for one of these names.
 */
package com.landator.managedbuilder;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IProjectBuildMacroSupplier;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Implements  a class for resolving macros 'PRODDIR', 'BINDIR' and 'PROJ'.
 * The 'PROJ' macro resolves to the project name, 'PRODDIR' to the product
 * directory and 'BINDIR' to the binary directory of the project.
 */
public class TskProjectBuildMacroSupplier implements IProjectBuildMacroSupplier {

	public TskProjectBuildMacroSupplier() {
	}

	@Override
	public IBuildMacro[] getMacros(IManagedProject owner,
			IBuildMacroProvider provider) {
		return null;
	}

	@Override
	public IBuildMacro getMacro(String macroName, 
			IManagedProject owner, IBuildMacroProvider provider) {

		IResource rc = owner.getOwner();
		// An owner that is not a project yields no macro for any name.
		if(!(rc instanceof IProject))
			return null;

		if(macroName.equals("PRODDIR")) {
			String proddir = TskManagedBuilderPlugin.getProdDir((IProject)rc);
			return new BuildMacro(macroName, IBuildMacro.VALUE_PATH_DIR, proddir);
		}	
		else if(macroName.equals("BINDIR")) {
			IPath binDir = new Path(TskManagedBuilderPlugin.getBinDir((IProject)rc));
			// An empty bin directory gives an empty value instead of a lone separator; otherwise a
			// trailing separator is added, so "/opt/bin" becomes "/opt/bin/" and a file name can
			// follow it directly.
			if(binDir.isEmpty())
				return new BuildMacro(macroName, IBuildMacro.VALUE_PATH_DIR, "");
			else
				return new BuildMacro(macroName, IBuildMacro.VALUE_PATH_DIR, 
						binDir.addTrailingSeparator().toString());
		}
		else if(macroName.equals("PROJ")) {
			return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, rc.getName());
		}
		// Any other name returns null, meaning this supplier defines no such macro.
		return null;
	}
}
