// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IResource;

/** Computes a source file's dependencies; a command calculator gives a command that does it. */
public interface IManagedDependencyGenerator {
	public static final int TYPE_COMMAND = 1;

	public int getCalculatorType();

	public String getDependencyCommand(IResource resource, IManagedBuildInfo info);
}
