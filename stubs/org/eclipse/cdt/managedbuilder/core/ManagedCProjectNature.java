// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** The managed-build nature; a project with it is built by the managed-make builder. */
public class ManagedCProjectNature extends CProjectNature {
	public static final String MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature";
	public static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder";

	public static void addManagedNature(IProject project, IProgressMonitor monitor) throws CoreException {
		addNature(project, MNG_NATURE_ID, monitor);
	}

	/** Appends the managed-make builder to the build spec when it is not there yet. */
	public static void addManagedBuilder(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		for (ICommand command : commands)
			if (BUILDER_ID.equals(command.getBuilderName()))
				return;
		ICommand command = description.newCommand();
		command.setBuilderName(BUILDER_ID);
		ICommand[] newCommands = java.util.Arrays.copyOf(commands, commands.length + 1);
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		project.setDescription(description, monitor);
	}
}
