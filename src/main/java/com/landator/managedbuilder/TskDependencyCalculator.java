package com.landator.managedbuilder;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGenerator;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import com.landator.util.TskUtilPlugin;

/**
 * Base of the dependency calculators: a command calculator, whose command is the tool of the
 * resource with the tool's options.
 */
public class TskDependencyCalculator implements IManagedDependencyGenerator {

	public int getCalculatorType() {
		return TYPE_COMMAND;
	}

	public String getDependencyCommand(IResource resource, IManagedBuildInfo buildinfo) {
		return getDependencyCommand(resource, buildinfo, getCalculatorType());
	}

	/**
	 * @param type the calculator type the command is asked for; only a command calculator has one
	 * @return the command of the resource's tool with its options and the resource, or null
	 */
	public String getDependencyCommand(IResource resource, IManagedBuildInfo buildinfo, int type) {
		IConfiguration config = buildinfo.getDefaultConfiguration();
		String ext = resource.getFileExtension();
		ITool tool = config == null ? null : config.getToolFromInputExtension(ext);
		if (type != TYPE_COMMAND || tool == null)
			return null;
		try {
			String options = TskManagedBuilderPlugin.getToolOptionsForExtension(resource, ext, true, config);
			return tool.getToolCommand() + " " + options + " " + resource.getLocation().toOSString();
		} catch (CoreException e) {
			TskUtilPlugin.logException(e);
			return null;
		}
	}
}
