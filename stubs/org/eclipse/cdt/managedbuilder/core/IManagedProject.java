// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedProject extends IBuildObject {
	/** @return a copy of the parent configuration with the id */
	public IConfiguration createConfiguration(IConfiguration parent, String id);

	public String getDefaultArtifactName();

	public IConfiguration[] getConfigurations();

	public IResource getOwner();
}
