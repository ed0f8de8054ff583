package com.landator.managedbuilder;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IResource;

/**
 * Dependency calculator for C files
 */

public class TskCDependencyCalculator extends TskDependencyCalculator {
	
	public String getDependencyCommand( IResource resource, IManagedBuildInfo buildinfo ) {
		// Delegates to the base overload as a command calculator.
		return getDependencyCommand(resource,buildinfo,TYPE_COMMAND);
	}
}
