// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoConsoleParser;
import org.eclipse.cdt.managedbuilder.scannerconfig.IManagedScannerInfoCollector;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Runs the command of a scanner configuration discovery profile (plugin.xml: a
 * scannerInfoCollector, and a scannerInfoProvider with its run and scannerInfoConsoleParser
 * elements) and hands each line of its output to the profile's console parser.
 */
public class DefaultRunSIProvider {
	public static final String PROFILE_POINT = "org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile";
	protected IResource resource;
	protected IScannerInfoCollector collector;
	protected IPath fCompileCommand;
	protected String[] fCompileArguments;
	private IConfigurationElement providerElement;

	/** Discovers the scanner info of the resource with the profile; returns the profile's collector. */
	public static IScannerInfoCollector discover(IResource resource, String profileId) throws CoreException {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getExtension(PROFILE_POINT, profileId).getConfigurationElements();
		IScannerInfoCollector collector = null;
		for (IConfigurationElement element : elements)
			if ("scannerInfoCollector".equals(element.getName()))
				collector = (IScannerInfoCollector) element.createExecutableExtension("class");
		if (collector instanceof IManagedScannerInfoCollector)
			((IManagedScannerInfoCollector) collector).setProject(resource.getProject());
		for (IConfigurationElement element : elements)
			if ("scannerInfoProvider".equals(element.getName())) {
				DefaultRunSIProvider provider = (DefaultRunSIProvider) element.getChildren("run")[0].createExecutableExtension("class");
				provider.invokeProvider(resource, element, collector);
			}
		return collector;
	}

	public boolean invokeProvider(IResource resource, IConfigurationElement providerElement, IScannerInfoCollector collector) throws CoreException {
		this.resource = resource;
		this.collector = collector;
		this.providerElement = providerElement;
		if (!initialize())
			return false;
		IProject project = resource.getProject();
		IScannerInfoConsoleParser parser = (IScannerInfoConsoleParser) providerElement.getChildren("scannerInfoConsoleParser")[0].createExecutableExtension("class");
		parser.startup(project, project.getLocation(), collector, null);
		CommandLauncher launcher = new CommandLauncher();
		Process process = launcher.execute(fCompileCommand, fCompileArguments, setEnvironment(launcher), project.getLocation());
		try (BufferedReader output = process.inputReader()) {
			for (String line = output.readLine(); line != null; line = output.readLine())
				parser.processLine(line);
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot read the output of " + fCompileCommand, e));
		}
		parser.shutdown();
		return true;
	}

	/** Takes the command and its arguments from the profile's run element. */
	protected boolean initialize() {
		IConfigurationElement run = providerElement.getChildren("run")[0];
		fCompileCommand = new Path(run.getAttribute("command"));
		String arguments = run.getAttribute("arguments");
		fCompileArguments = arguments == null ? new String[0] : arguments.trim().split("\\s+");
		return true;
	}

	/** @return the environment of this process, as name=value */
	protected String[] setEnvironment(CommandLauncher launcher) {
		List<String> env = new ArrayList<String>();
		System.getenv().forEach((name, value) -> env.add(name + "=" + value));
		return env.toArray(new String[0]);
	}
}
