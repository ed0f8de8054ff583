// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.scannerconfig;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.core.resources.IProject;

public interface IManagedScannerInfoCollector extends IScannerInfoCollector {
	public Map getDefinedSymbols();

	public List getIncludePaths();

	public void setProject(IProject project);
}
