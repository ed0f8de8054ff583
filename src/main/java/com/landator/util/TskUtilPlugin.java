/*
 * Logging and editor-saving helpers. Both log methods write an ERROR status with this id to the
 * log of the bundle that holds this class.
 */
package com.landator.util;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.ide.IDE;

public class TskUtilPlugin {
	public static final String PLUGIN_ID = "com.landator.managedbuilder";

	public static void logError(String message) {
		ILog.of(TskUtilPlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}

	public static void logException(Throwable e) {
		ILog.of(TskUtilPlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

	/**
	 * Saves the dirty editors on files of the projects, without asking.
	 */
	public static void saveEditors(List<IProject> projects) {
		// Projects are resources, so the list goes in as a resource array; false saves without
		// prompting.
		IDE.saveAllEditors(projects.toArray(new IResource[0]), false);
	}
}
