// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.managedbuilder.internal.core.HoldsOptions;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The project types (registered by the host, as plugin.xml files declare them) and the build
 * settings of the projects; saveBuildInfo writes a project's settings to its settings file.
 */
public class ManagedBuildManager {
	public static final String INTERFACE_IDENTITY = "org.eclipse.cdt.managedbuilder.core.ManagedBuildManager";
	public static final String SETTINGS_FILE_NAME = ".cdtbuild";
	public static final String BUILD_INFO_VERSION = "3.0";
	private static final Map<String, IProjectType> projectTypes = new HashMap<String, IProjectType>();
	private static final Map<IProject, ManagedBuildInfo> buildInfos = new HashMap<IProject, ManagedBuildInfo>();
	private static final Random random = new Random();

	public static void addExtensionProjectType(IProjectType projectType) {
		projectTypes.put(projectType.getId(), projectType);
	}

	public static IProjectType getProjectType(String id) {
		return projectTypes.get(id);
	}

	public static int getRandomNumber() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	public static ManagedBuildInfo createBuildInfo(IResource owner) {
		ManagedBuildInfo info = new ManagedBuildInfo();
		buildInfos.put(owner.getProject(), info);
		return info;
	}

	public static IManagedBuildInfo getBuildInfo(IResource owner) {
		return buildInfos.get(owner.getProject());
	}

	public static IManagedProject createManagedProject(IResource owner, IProjectType projectType) throws BuildException {
		ManagedBuildInfo info = buildInfos.get(owner.getProject());
		if (info == null || projectType == null)
			throw new BuildException("No build info or project type for " + owner.getName());
		return info.managedProject = new ManagedProject(owner, projectType);
	}

	public static void setDefaultConfiguration(IProject project, IConfiguration config) {
		buildInfos.get(project).defaultConfiguration = config;
	}

	public static void setSelectedConfiguration(IProject project, IConfiguration config) {
		buildInfos.get(project).selectedConfiguration = config;
	}

	public static void setNewProjectVersion(IProject project) {
		buildInfos.get(project).version = BUILD_INFO_VERSION;
	}

	/**
	 * Sets the value (Boolean, String or String[]) of the option in the holder of a configuration
	 * or resource configuration, and applies it: the option's value handler gets EVENT_APPLY.
	 * @return the holder's own option with the value
	 */
	public static IOption setOption(IBuildObject config, IHoldsOptions holder, IOption option, Object value) {
		Option own = ((HoldsOptions) holder).setOption(option, value);
		if (own.valueHandler != null)
			own.valueHandler.handleValue(config, holder, own, null, IManagedOptionValueHandler.EVENT_APPLY);
		return own;
	}

	/** Writes the version, the default configuration and each configuration's option values. */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		ManagedBuildInfo info = buildInfos.get(project);
		if (info == null || info.managedProject == null)
			return false;
		StringBuilder text = new StringBuilder("version=" + info.version + "\ndefault=" + info.defaultConfiguration.getId() + "\n");
		for (IConfiguration config : info.managedProject.getConfigurations()) {
			text.append("configuration=" + config.getId() + "\n");
			appendOptions(text, config.getToolChain());
			for (ITool tool : config.getTools())
				appendOptions(text, tool);
		}
		IFile file = project.getFile(SETTINGS_FILE_NAME);
		ByteArrayInputStream contents = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
		try {
			if (file.exists())
				file.setContents(contents, force, false, null);
			else
				file.create(contents, force, null);
			return true;
		} catch (CoreException e) {
			return false;
		}
	}

	private static void appendOptions(StringBuilder text, IHoldsOptions holder) {
		for (IOption option : holder.getOptions()) {
			Object value = option.getValue();
			text.append(option.getId() + "=" + (value instanceof String[] ? Arrays.toString((String[]) value) : value) + "\n");
		}
	}
}
