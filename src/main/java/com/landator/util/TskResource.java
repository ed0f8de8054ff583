package com.landator.util;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class TskResource {

	/**
	 * Creates the file with the contents, or replaces the contents when the file exists.
	 */
	public static void setContents(IFile file, InputStream contents, boolean force, IProgressMonitor monitor)
			throws CoreException {
		if (file.exists())
			file.setContents(contents, force, true, monitor);
		else
			file.create(contents, force, monitor);
	}
}
