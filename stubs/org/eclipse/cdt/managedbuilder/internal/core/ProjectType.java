// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;

/** A project type with its configurations, as a plugin.xml declares one. */
public class ProjectType extends BuildObject implements IProjectType {
	final List<Configuration> configurations = new ArrayList<Configuration>();

	public ProjectType(String id, String name) {
		super(id, name);
	}

	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[0]);
	}
}
