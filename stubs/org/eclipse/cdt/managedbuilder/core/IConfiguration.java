// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/** A configuration of a project type (an extension element) or a project's copy of one. */
public interface IConfiguration extends IBuildObject {
	public IToolChain getToolChain();

	public ITool[] getTools();

	/** @return the tools that apply to the project */
	public ITool[] getFilteredTools();

	/** @return the project of a project's configuration; null for an extension element */
	public IResource getOwner();

	/** @return the configuration this one was copied from; null for an extension element */
	public IConfiguration getParent();

	public boolean isExtensionElement();

	public boolean isSupported();

	public void setArtifactName(String name);

	/** @param path the full path of the resource */
	public IResourceConfiguration getResourceConfiguration(String path);

	public ITool getToolFromInputExtension(String extension);
}
