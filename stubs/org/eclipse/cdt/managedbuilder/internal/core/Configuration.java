// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class Configuration extends BuildObject implements IConfiguration {
	private final ManagedProject managedProject;
	private final Configuration parent;
	ToolChain toolChain;
	private String artifactName;
	private final Map<String, ResourceConfiguration> resourceConfigurations = new HashMap<String, ResourceConfiguration>();

	/** A configuration declared for the project type. */
	public Configuration(ProjectType projectType, String id, String name) {
		super(id, name);
		this.managedProject = null;
		this.parent = null;
		projectType.configurations.add(this);
	}

	/** A project's copy of a configuration, with a copy of its tool-chain. */
	Configuration(ManagedProject managedProject, Configuration parent, String id) {
		super(id, parent.getName());
		this.managedProject = managedProject;
		this.parent = parent;
		this.toolChain = new ToolChain(this, parent.toolChain);
	}

	public IToolChain getToolChain() {
		return toolChain;
	}

	public ITool[] getTools() {
		return toolChain.tools.toArray(new ITool[0]);
	}

	public ITool[] getFilteredTools() {
		return getTools();
	}

	public IResource getOwner() {
		return managedProject == null ? null : managedProject.getOwner();
	}

	public IConfiguration getParent() {
		return parent;
	}

	public boolean isExtensionElement() {
		return parent == null;
	}

	/** A configuration without a tool-chain can't build. */
	public boolean isSupported() {
		return toolChain != null;
	}

	public void setArtifactName(String name) {
		artifactName = name;
	}

	public String getArtifactName() {
		return artifactName;
	}

	/** @return the file's own option values, with a copy of each tool that takes the file as input */
	public IResourceConfiguration createResourceConfiguration(IFile file) {
		ResourceConfiguration rc = new ResourceConfiguration(this, file);
		resourceConfigurations.put(file.getFullPath().toString(), rc);
		return rc;
	}

	public IResourceConfiguration getResourceConfiguration(String path) {
		return resourceConfigurations.get(path);
	}

	public ITool getToolFromInputExtension(String extension) {
		for (Tool tool : toolChain.tools)
			if (tool.buildsFileType(extension))
				return tool;
		return null;
	}
}
