// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.core;

import org.eclipse.core.runtime.CoreException;

/** The CDT settings of a project: which extension serves each of CDT's extension points. */
public interface ICDescriptor {
	/** Registers the extension with the id for the extension point. */
	void create(String extensionPoint, String id) throws CoreException;
}
