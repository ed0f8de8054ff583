/*
 * Starts one Equinox framework per JVM for the tests. It installs each OSGi bundle jar on the
 * class path, plus the plug-in, stub and test-bundle directories, as reference installs, then
 * resolves them and starts four bundles together with the bundles they are wired to. Boot
 * delegation of every package means classes load from the class path, and the framework supplies
 * bundle lifecycle, registries and services. ClassBundles maps a class back to a bundle by its
 * code-source location. A shutdown hook saves the workspace and stops the framework. bundle,
 * option and setProdDir need start to have run.
 */
package com.landator.managedbuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarFile;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The real Eclipse runtime (Equinox) in this JVM: the platform bundles of the class path, this
 * plug-in (target/classes), the CDT stand-in (stubs/) and the test bundle. All classes come from
 * the class path (boot delegation), so bundles are only resolved and started here.
 */
public class EclipseRuntime {
	private static Framework framework;

	public static synchronized void start() throws Exception {
		// Later calls return at once, so each test class can call start.
		if (framework != null)
			return;
		// A new temporary directory holds the instance, configuration and user areas, and with
		// osgi.clean no state carries over from earlier runs.
		Path area = Files.createTempDirectory("eclipse");
		Map<String, String> properties = new HashMap<String, String>();
		// Every package is delegated to the parent loader, which is set to the application loader,
		// so bundles see the same classes the tests link against.
		properties.put("org.osgi.framework.bootdelegation", "*");
		properties.put("osgi.parentClassloader", "app");
		properties.put("osgi.clean", "true");
		for (String name : new String[] { "instance", "configuration", "user" })
			properties.put("osgi." + name + ".area", area.resolve(name).toUri().toString());
		// The first FrameworkFactory that ServiceLoader finds is used; if there is none, next()
		// throws.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
		framework.start();
		BundleContext context = framework.getBundleContext();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.endsWith(".jar")) {
				try (JarFile jar = new JarFile(entry)) {
					String name = jar.getManifest() == null ? null : jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
					// Only jars with a Bundle-SymbolicName are installed. The part before ';'
					// drops directives such as singleton, and the framework's own jar is skipped
					// because it is already running.
					if (name != null && !name.split(";")[0].equals("org.eclipse.osgi")) // the framework itself
						install(context, entry);
				}
			}
		}
		// These paths resolve against the working directory, so the tests must run from the
		// project root.
		install(context, "target/classes");
		install(context, "stubs");
		install(context, "target/test-classes/testbundle");
		// null asks the framework to resolve every installed bundle; a bundle that fails stays
		// unresolved, and start skips it because it has no wiring.
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		Set<Bundle> started = new HashSet<Bundle>();
		// Starting these four also starts every bundle they are wired to, providers first.
		for (String name : new String[] { "org.apache.felix.scr", "org.eclipse.debug.core", TskManagedBuilderPlugin.PLUGIN_ID, "com.landator.managedbuilder.tests" })
			start(bundle(name), started);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				ResourcesPlugin.getWorkspace().save(true, null);
				framework.stop();
				// Waits up to ten seconds for the framework to stop.
				framework.waitForStop(10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
	}

	private static void install(BundleContext context, String path) throws Exception {
		// The reference: location makes the framework use the file or directory in place;
		// ClassBundles looks bundles up by locations of this form.
		context.installBundle("reference:" + new File(path).getAbsoluteFile().toURI());
	}

	/** Starts the bundle after the bundles it is wired to. */
	private static void start(Bundle bundle, Set<Bundle> started) throws Exception {
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		// Unresolved bundles have no wiring and are skipped. The started set ends cycles and
		// repeats, and fragments are not started because they run inside their host.
		if (wiring == null || !started.add(bundle) || (bundle.getHeaders().get("Fragment-Host") != null))
			return;
		// null returns wires of every namespace, so bundles from both required bundles and
		// imported packages start first.
		for (BundleWire wire : wiring.getRequiredWires(null))
			start(wire.getProvider().getBundle(), started);
		bundle.start();
	}

	public static void setProdDir(String dir) {
		TskManagedBuilderPlugin.getDefault().getPreferenceStore().setValue(TskManagedBuilderPlugin.PRODDIR_PREFERENCE, dir);
	}

	/** @return the holder's option whose global id is the id */
	public static IOption option(IHoldsOptions holder, String globalId) {
		// Compares global ids, so an option copied into a project's configuration still matches
		// the id declared in plugin.xml; null when none matches.
		for (IOption option : holder.getOptions())
			if (TskManagedBuilderPlugin.globalId(option).equals(globalId))
				return option;
		return null;
	}

	public static Bundle bundle(String symbolicName) {
		// When several bundles share the symbolic name, the first one listed is returned.
		for (Bundle bundle : framework.getBundleContext().getBundles())
			if (symbolicName.equals(bundle.getSymbolicName()))
				return bundle;
		return null;
	}

	/** FrameworkUtil's helper: the bundle installed from the class's code source. */
	public static class ClassBundles implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
			// Before start, or for a class without a code source, no bundle is given.
			if (framework == null || source == null)
				return Optional.empty();
			return Optional.ofNullable(framework.getBundleContext().getBundle("reference:" + source.getLocation()));
		}
	}
}
