/*
 * Integration tests of a CPU option change, run in the Equinox runtime that EclipseRuntime starts.
 * Setting the option through the build manager marks tools for rebuild and installs a
 * TskProjectTracker. Only saving the build info makes the contributed Listener record "project
 * configuration cpu" in heard. The project type is defined once for the class, with an extra FPU
 * option added to its tool-chain, and heard is cleared before each test.
 */
package com.landator.managedbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** CPU changes, from the value handler through the CPU listener to the contributed listeners. */
public class CpuChangeTest {
	private static final String P = "com.landator.cpuchange";
	/**
	 * Static, because the platform creates Listener from plugin.xml and the test only sees what it
	 * records.
	 */
	private static final List<String> heard = new ArrayList<String>();
	private static ProjectType type;

	/** The cpuChangeListener that the test bundle's plugin.xml contributes. */
	public static class Listener implements ICpuChangeListener {
		public void changeNotification(IProject project, String configname, String cpu) {
			heard.add(project.getName() + " " + configname + " " + cpu);
		}
	}

	@BeforeClass
	public static void defineProjectType() throws Exception {
		EclipseRuntime.start();
		type = Example.defineProjectType(P);
		// The FPU option carries a TskValueHandler but has an id that isCpuOption rejects, which
		// the second test uses.
		new Option((ToolChain) type.getConfigurations()[0].getToolChain(), P + ".fpu", "FPU", IOption.BOOLEAN, "", true, new TskValueHandler());
	}

	@Before
	public void clear() {
		heard.clear();
	}

	private static IConfiguration create(String name) throws Exception {
		// Each call creates a new workspace project from the defined type, so each test uses its
		// own project name.
		IProject project = TskProject.createNewProject(name, P + ".projectType", null, null);
		return ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
	}

	private static IOption option(IToolChain toolChain, String id) {
		return EclipseRuntime.option(toolChain, P + "." + id);
	}

	private static boolean tracked(IConfiguration config) {
		// Looks the project up in the tracker registry directly.
		return TskProjectTracker.m_installedProjects.containsKey(TskManagedBuilderPlugin.getProject(config));
	}

	@Test
	public void cpuChangeIsHeardOnceAfterTheSettingsAreSaved() throws Exception {
		IConfiguration config = create("cpu");
		IProject project = TskManagedBuilderPlugin.getProject(config);
		// The change installs a tracker and marks every tool for rebuild, but nothing is heard
		// until the settings are saved.
		ManagedBuildManager.setOption(config, config.getToolChain(), option(config.getToolChain(), "cpu"), "tc2");
		assertTrue(tracked(config));
		for (ITool tool : config.getTools())
			assertTrue(((Tool) tool).needsRebuild());
		assertEquals(List.of(), heard);
		ManagedBuildManager.saveBuildInfo(project, true);
		// The second save writes the same configuration and CPU, so heard still holds just one
		// entry.
		ManagedBuildManager.saveBuildInfo(project, true);
		assertEquals(List.of("cpu Debug tc2"), heard);
		assertEquals("tc2", TskManagedBuilderPlugin.getTarget(project));

		// While the tracker is on hold, changing to tc3 and saving adds nothing to heard, even
		// after the hold is released.
		TskProjectTracker.install(project).hold(true);
		ManagedBuildManager.setOption(config, config.getToolChain(), option(config.getToolChain(), "cpu"), "tc3");
		ManagedBuildManager.saveBuildInfo(project, true);
		TskProjectTracker.install(project).hold(false);
		assertEquals(List.of("cpu Debug tc2"), heard);
	}

	@Test
	public void otherEventsOptionsAndExtensionConfigurationsInstallNoTracker() throws Exception {
		TskValueHandler handler = new TskValueHandler();
		IConfiguration config = create("nocpu");
		IToolChain toolChain = config.getToolChain();
		// With event 1 the handler returns true but leaves the first tool without a pending
		// rebuild.
		assertTrue(handler.handleValue(config, toolChain, option(toolChain, "cpu"), null, 1));
		assertFalse(((Tool) config.getTools()[0]).needsRebuild());
		// The FPU option, and the CPU option passed with a tool instead of the tool-chain, are
		// handled too, and none of these three calls installs a tracker.
		assertTrue(handler.handleValue(config, toolChain, option(toolChain, "fpu"), null, 4));
		assertTrue(handler.handleValue(config, config.getTools()[0], option(toolChain, "cpu"), null, 4));
		assertFalse(tracked(config));

		IConfiguration extension = type.getConfigurations()[0];
		int trackers = TskProjectTracker.m_installedProjects.size();
		// An extension configuration has no project, so the handler leaves the number of trackers
		// unchanged.
		assertTrue(handler.handleValue(extension, extension.getToolChain(), option(extension.getToolChain(), "cpu"), null, 4));
		assertEquals(trackers, TskProjectTracker.m_installedProjects.size());
	}
}
