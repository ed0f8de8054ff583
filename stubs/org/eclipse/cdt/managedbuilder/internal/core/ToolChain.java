// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public class ToolChain extends HoldsOptions implements IToolChain {
	private final Configuration parent;
	final List<Tool> tools = new ArrayList<Tool>();

	/** The tool-chain declared for the configuration. */
	public ToolChain(Configuration parent, String id, String name) {
		super(id, name, null);
		this.parent = parent;
		parent.toolChain = this;
	}

	/** A copy of the tool-chain and its tools for a project's configuration. */
	ToolChain(Configuration parent, ToolChain superClass) {
		super(superClass.getId() + "." + ManagedBuildManager.getRandomNumber(), superClass.getName(), superClass);
		this.parent = parent;
		for (Tool tool : superClass.tools)
			tools.add(new Tool(this, tool, tool.getId() + "." + ManagedBuildManager.getRandomNumber()));
	}

	public IConfiguration getParent() {
		return parent;
	}

	public IToolChain getSuperClass() {
		return (IToolChain) superClass;
	}
}
