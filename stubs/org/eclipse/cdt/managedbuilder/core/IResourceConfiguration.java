// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/** The option values of one file, differing from those of its configuration. */
public interface IResourceConfiguration extends IBuildObject {
	public IConfiguration getParent();

	public ITool[] getTools();

	public IResource getOwner();
}
