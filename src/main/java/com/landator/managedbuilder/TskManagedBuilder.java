package com.landator.managedbuilder;

import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.GeneratedMakefileBuilder;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The project builder of the plug-in: CDT's managed-make builder, registered under its own id.
 */
public class TskManagedBuilder extends GeneratedMakefileBuilder {
	public static final String BUILDER_ID = TskManagedBuilderPlugin.PLUGIN_ID + ".tskManagedBuilder";

	/**
	 * Puts this builder in the project's build spec, in place of CDT's managed-make builder when the
	 * project has that one.
	 *
	 * @param force whether the description is written even when the project's description file is
	 * out of sync
	 */
	public static void addTskManagedBuilder(IProject project, IProgressMonitor monitor, boolean force)
			throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		int index = commands.length;
		for (int i = 0; i < commands.length; i++) {
			String name = commands[i].getBuilderName();
			if (BUILDER_ID.equals(name))
				return;
			if (ManagedCProjectNature.BUILDER_ID.equals(name))
				index = i;
		}
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		ICommand[] newCommands = new ICommand[Math.max(commands.length, index + 1)];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		newCommands[index] = command;
		description.setBuildSpec(newCommands);
		project.setDescription(description, force ? IResource.FORCE : IResource.NONE, monitor);
	}
}
