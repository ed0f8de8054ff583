// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

public interface IProjectType extends IBuildObject {
	public IConfiguration[] getConfigurations();
}
