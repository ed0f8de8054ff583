/*
 * Starts the Eclipse runtime and checks that the plugin's bundle is ACTIVE and is the same bundle
 * the plugin instance reports. It then checks that the plugin's contributions are in the registry:
 * the targetExtensions extension point, the builder, the scanner discovery profile and the
 * build_config dynamic variable.
 */
package com.landator.managedbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class StartTest {
	@BeforeClass
	public static void startEclipse() throws Exception {
		EclipseRuntime.start();
	}

	@Test
	public void pluginIsActiveWithItsExtensions() {
		Bundle bundle = EclipseRuntime.bundle(TskManagedBuilderPlugin.PLUGIN_ID);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertSame(bundle, TskManagedBuilderPlugin.getDefault().getBundle());
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		assertNotNull(registry.getExtensionPoint("com.landator.managedbuilder.targetExtensions"));
		assertNotNull(registry.getExtension("org.eclipse.core.resources.builders", TskManagedBuilder.BUILDER_ID));
		assertNotNull(registry.getExtension("org.eclipse.cdt.make.core.ScannerConfigurationDiscoveryProfile",
				"com.landator.managedbuilder.tskScannerInfoProfile"));
		assertNotNull(VariablesPlugin.getDefault().getStringVariableManager().getDynamicVariable("build_config"));
	}
}
