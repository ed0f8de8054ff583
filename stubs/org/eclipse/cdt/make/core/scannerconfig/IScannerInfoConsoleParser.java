// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/** Parses the output of a discovery command line by line, then hands its info to the collector. */
public interface IScannerInfoConsoleParser {
	public void startup(IProject project, IPath workingDirectory, IScannerInfoCollector collector, IMarkerGenerator markerGenerator);

	public boolean processLine(String line);

	public void shutdown();
}
