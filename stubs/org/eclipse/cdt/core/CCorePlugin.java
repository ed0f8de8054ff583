// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

/** Creates C projects; a project's descriptor keeps its settings as persistent properties. */
public class CCorePlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.core";
	private static final CCorePlugin plugin = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return plugin;
	}

	/** Creates and opens the project with the C nature, owned by the project id. */
	public IProject createCProject(IProjectDescription description, IProject project, IProgressMonitor monitor,
			String projectId) throws CoreException {
		project.create(description, monitor);
		project.open(monitor);
		CProjectNature.addNature(project, CProjectNature.C_NATURE_ID, monitor);
		getCProjectDescription(project, true).create(PLUGIN_ID + ".owner", projectId);
		return project;
	}

	public ICDescriptor getCProjectDescription(IProject project, boolean create) {
		return (extensionPoint, id) -> project.setPersistentProperty(new QualifiedName(PLUGIN_ID, extensionPoint), id);
	}
}
