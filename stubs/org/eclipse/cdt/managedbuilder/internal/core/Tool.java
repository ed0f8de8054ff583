// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class Tool extends HoldsOptions implements ITool {
	private final IBuildObject parent;
	private final String command;
	private final List<String> inputExtensions;
	private boolean rebuild;

	/** A tool declared in the tool-chain, running the command on files with the extensions. */
	public Tool(ToolChain parent, String id, String name, String command, String... inputExtensions) {
		super(id, name, null);
		this.parent = parent;
		this.command = command;
		this.inputExtensions = Arrays.asList(inputExtensions);
		parent.tools.add(this);
	}

	/** A copy of the tool for a project's tool-chain or resource configuration. */
	Tool(IBuildObject parent, Tool superClass, String id) {
		super(id, superClass.getName(), superClass);
		this.parent = parent;
		this.command = superClass.command;
		this.inputExtensions = superClass.inputExtensions;
	}

	public IBuildObject getParent() {
		return parent;
	}

	public ITool getSuperClass() {
		return (ITool) superClass;
	}

	public void setRebuildState(boolean rebuild) {
		this.rebuild = rebuild;
	}

	public boolean needsRebuild() {
		return rebuild;
	}

	public String getToolCommand() {
		return command;
	}

	public boolean buildsFileType(String extension) {
		return inputExtensions.contains(extension);
	}
}
