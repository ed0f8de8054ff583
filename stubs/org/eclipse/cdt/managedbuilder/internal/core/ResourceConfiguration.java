// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class ResourceConfiguration extends BuildObject implements IResourceConfiguration {
	private final Configuration parent;
	private final IFile file;
	private final List<Tool> tools = new ArrayList<Tool>();

	ResourceConfiguration(Configuration parent, IFile file) {
		super(parent.getId() + "." + ManagedBuildManager.getRandomNumber(), file.getName());
		this.parent = parent;
		this.file = file;
		for (Tool tool : parent.toolChain.tools)
			if (tool.buildsFileType(file.getFileExtension()))
				tools.add(new Tool(this, tool, tool.getId() + "." + ManagedBuildManager.getRandomNumber()));
	}

	public IConfiguration getParent() {
		return parent;
	}

	public ITool[] getTools() {
		return tools.toArray(new ITool[0]);
	}

	public IResource getOwner() {
		return file.getProject();
	}
}
