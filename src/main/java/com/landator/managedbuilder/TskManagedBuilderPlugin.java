package com.landator.managedbuilder;

import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.landator.util.TskString;
import com.landator.util.TskUtilPlugin;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in and the helpers the other classes share.
 */
public class TskManagedBuilderPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.landator.managedbuilder";
	/** The preference that holds the product directory. */
	public static final String PRODDIR_PREFERENCE = PLUGIN_ID + ".prodDir";

	private static TskManagedBuilderPlugin plugin;
	private static final ResourceBundle resourceBundle =
		ResourceBundle.getBundle("com.landator.managedbuilder.TskManagedBuilderPluginResources");

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static TskManagedBuilderPlugin getDefault() {
		return plugin;
	}

	public static String getResourceString(String key) {
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * @return the id of the option, tool or tool-chain as declared in a plugin.xml: the first
	 * extension element on its superclass chain
	 */
	public static String globalId(IBuildObject element) {
		while (!isExtensionElement(element) && getSuperClass(element) != null)
			element = getSuperClass(element);
		return element.getId();
	}

	private static boolean isExtensionElement(IBuildObject element) {
		if (element instanceof IOption)
			return ((IOption) element).isExtensionElement();
		if (element instanceof ITool)
			return ((ITool) element).isExtensionElement();
		return !(element instanceof IToolChain) || ((IToolChain) element).isExtensionElement();
	}

	private static IBuildObject getSuperClass(IBuildObject element) {
		if (element instanceof IOption)
			return ((IOption) element).getSuperClass();
		return element instanceof IHoldsOptions ? getSuperClass((IHoldsOptions) element) : null;
	}

	public static IHoldsOptions getSuperClass(IHoldsOptions holder) {
		if (holder instanceof ITool)
			return ((ITool) holder).getSuperClass();
		if (holder instanceof IToolChain)
			return ((IToolChain) holder).getSuperClass();
		return null;
	}

	/**
	 * @return the configuration declared in a plugin.xml that the configuration was copied from
	 */
	public static IConfiguration getExtensionElement(IConfiguration configuration) {
		while (!configuration.isExtensionElement() && configuration.getParent() != null)
			configuration = configuration.getParent();
		return configuration;
	}

	/**
	 * @return a new instance of the class, or null when it can't be made
	 */
	public static Object loadOptionHandlerClass(String className) {
		try {
			return getDefault().getBundle().loadClass(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			TskUtilPlugin.logError("Cannot load option handler class " + className + ": " + e);
			return null;
		}
	}

	/**
	 * @return the product directory of the preferences, variables expanded; "" when unset
	 */
	public static String getProdDir(IProject project) {
		String dir = getDefault().getPreferenceStore().getString(PRODDIR_PREFERENCE);
		try {
			return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(dir, false);
		} catch (CoreException e) {
			return dir;
		}
	}

	/**
	 * @return the folder of the product directory; "" when the product directory is unset
	 */
	public static String getSubProdDir(IProject project, String folder) {
		String dir = getProdDir(project);
		return TskString.isEmpty(dir) ? "" : new Path(dir).append(folder).toOSString();
	}

	public static String getBinDir(IProject project) {
		return getSubProdDir(project, "bin");
	}

	public static String getIncludeDir(IProject project) {
		return getSubProdDir(project, "include");
	}

	public static boolean hasCOrCppNature(IProject project) {
		try {
			return project.hasNature(CProjectNature.C_NATURE_ID) || project.hasNature(CCProjectNature.CC_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	/**
	 * @return the project of a project's configuration; null for an extension element
	 */
	public static IProject getProject(IBuildObject buildObject) {
		if (!(buildObject instanceof IConfiguration) || ((IConfiguration) buildObject).isExtensionElement())
			return null;
		IResource owner = ((IConfiguration) buildObject).getOwner();
		return owner == null ? null : owner.getProject();
	}

	/**
	 * @return whether the option of the global id is a toolset's CPU option, e.g. "com.landator.x.cpu"
	 */
	public static boolean isCpuOption(String globalId) {
		return globalId.startsWith("com.landator.") && globalId.endsWith(".cpu");
	}

	/**
	 * @return the CPU chosen in the project's default configuration; "" when there is none
	 */
	public static String getTarget(IProject project) {
		IManagedBuildInfo info = project == null ? null : ManagedBuildManager.getBuildInfo(project);
		if (info == null || info.getDefaultConfiguration() == null)
			return "";
		try {
			for (IOption option : info.getDefaultConfiguration().getToolChain().getOptions()) {
				if (isCpuOption(globalId(option)))
					return option.getStringValue();
			}
		} catch (BuildException e) {
			TskUtilPlugin.logException(e);
		}
		return "";
	}

	/**
	 * @param resource the resource whose project's configuration is used
	 * @param ext the input extension of the tool
	 * @param useResourceConfiguration whether the resource's own resource configuration, when it
	 * has one, gives the option values
	 * @param configuration the configuration, or null for the project's default configuration
	 * @return the command-line options of the tool that takes the extension as input; null when
	 * there is no such tool
	 */
	public static String getToolOptionsForExtension(IResource resource, String ext,
			boolean useResourceConfiguration, IConfiguration configuration) throws CoreException {
		if (configuration == null) {
			IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(resource.getProject());
			configuration = info == null ? null : info.getDefaultConfiguration();
		}
		// the tool as the option model holds it (the extension element), so that a tool reference
		// back to it ends the recursion
		ITool tool = configuration == null ? null : getExtensionElement(configuration).getToolFromInputExtension(ext);
		if (tool == null)
			return null;
		IResourceConfiguration rc = useResourceConfiguration
				? configuration.getResourceConfiguration(resource.getFullPath().toString()) : null;
		try {
			return new TskOptionHandler(rc != null ? rc : configuration).getToolOptions(tool, new HashSet<IHoldsOptions>());
		} catch (BuildException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}
}
