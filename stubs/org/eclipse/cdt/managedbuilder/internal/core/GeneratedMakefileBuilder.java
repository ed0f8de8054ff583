// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The managed-make builder. CDT generates makefiles into the default configuration's build folder
 * and runs make there; the stand-in only makes that folder.
 */
public class GeneratedMakefileBuilder extends IncrementalProjectBuilder {
	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(getProject());
		if (info != null && info.getDefaultConfiguration() != null) {
			IFolder folder = getProject().getFolder(info.getDefaultConfiguration().getName());
			if (!folder.exists())
				folder.create(true, true, monitor);
		}
		return null;
	}
}
