// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;

/** The build settings of a project, kept by ManagedBuildManager. */
public class ManagedBuildInfo implements IManagedBuildInfo {
	public ManagedProject managedProject;
	public IConfiguration defaultConfiguration;
	public IConfiguration selectedConfiguration;
	public String version;
	private boolean valid;

	public IConfiguration getDefaultConfiguration() {
		return defaultConfiguration;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}
}
