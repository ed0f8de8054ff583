// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IResource;

/** The managed-build settings of a project: its copies of the project type's configurations. */
public class ManagedProject extends BuildObject implements IManagedProject {
	private final IResource owner;
	private final List<Configuration> configurations = new ArrayList<Configuration>();

	public ManagedProject(IResource owner, IProjectType projectType) {
		super(owner.getName(), projectType.getName());
		this.owner = owner;
	}

	public IConfiguration createConfiguration(IConfiguration parent, String id) {
		Configuration config = new Configuration(this, (Configuration) parent, id);
		configurations.add(config);
		return config;
	}

	public String getDefaultArtifactName() {
		return owner.getName();
	}

	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[0]);
	}

	public IResource getOwner() {
		return owner;
	}
}
