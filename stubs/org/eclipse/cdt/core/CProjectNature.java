// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** The C nature; the other natures of the stand-in extend it. */
public class CProjectNature implements IProjectNature {
	public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature";
	private IProject project;

	/** Adds the nature to the project's description when it is not there yet. */
	public static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		if (project.hasNature(natureId))
			return;
		String[] ids = description.getNatureIds();
		String[] newIds = java.util.Arrays.copyOf(ids, ids.length + 1);
		newIds[ids.length] = natureId;
		description.setNatureIds(newIds);
		project.setDescription(description, monitor);
	}

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
