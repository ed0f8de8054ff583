/*
 * Registers the project type from Example once, then checks the dependency commands for .c and
 * .asm files, adding TskManagedBuilder and running a build, the wizard registry, and
 * TskProjectActionDelegate. The delegate keeps a list of recently used C projects, saves it to the
 * plugin's preference store on dispose and reads it back when a new delegate starts. Each delegate
 * gets a workbench window and a part service built as dynamic proxies, so it runs with no real
 * workbench. The recent-project test leaves entries in the stored list, which
 * selectionGivesTooltipAndEnabledState clears from its own delegate first.
 */
package com.landator.managedbuilder.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.BeforeClass;
import org.junit.Test;

import com.landator.managedbuilder.EclipseRuntime;
import com.landator.managedbuilder.Example;
import com.landator.managedbuilder.TskAsmDependencyCalculator;
import com.landator.managedbuilder.TskCDependencyCalculator;
import com.landator.managedbuilder.TskCWizardRegistry;
import com.landator.managedbuilder.TskManagedBuilder;
import com.landator.managedbuilder.TskManagedBuilderPlugin;
import com.landator.managedbuilder.TskProject;

/** The dependency calculators, the builder, the wizard registry and the project pull-downs. */
public class BuildPartsTest {
	private static final String P = "com.landator.parts";

	@BeforeClass
	public static void defineProjectType() throws Exception {
		EclipseRuntime.start();
		Example.defineProjectType(P);
	}

	@Test
	public void dependencyCommands() throws Exception {
		IProject project = TskProject.createNewProject("deps", P + ".projectType", null, null);
		TskCDependencyCalculator c = new TskCDependencyCalculator();
		TskAsmDependencyCalculator asm = new TskAsmDependencyCalculator();
		// The command is the tool's command cc, the compiler's option values (the empty include
		// list adds nothing), the tool-chain's --cpu=tc1 carried to the compiler by $tool, and
		// then the absolute path of the file.
		assertEquals("cc -DDEBUG -O2 -g --cpu=tc1 " + project.getLocation().append("main.c").toOSString(),
				c.getDependencyCommand(project.getFile("main.c"), ManagedBuildManager.getBuildInfo(project)));
		// Each calculator answers only for its own file type and gives null for the other.
		assertNull(asm.getDependencyCommand(project.getFile("main.c"), ManagedBuildManager.getBuildInfo(project)));
		assertNull(c.getDependencyCommand(project.getFile("start.asm"), ManagedBuildManager.getBuildInfo(project)));
	}

	@Test
	public void builderReplacesTheManagedMakeBuilderOnceAndRuns() throws Exception {
		IProject project = TskProject.createNewProject("built", P + ".projectType", null, null);
		// Called twice with different last flags, yet the build spec still holds a single command:
		// the managed make builder is replaced and no duplicate is added.
		TskManagedBuilder.addTskManagedBuilder(project, null, false);
		TskManagedBuilder.addTskManagedBuilder(project, null, true);
		ICommand[] commands = project.getDescription().getBuildSpec();
		assertEquals(1, commands.length);
		assertEquals(TskManagedBuilder.BUILDER_ID, commands[0].getBuilderName());
		// A full build creates the output folder named after the Debug configuration.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(project.getFolder("Debug").exists());
	}

	@Test
	public void projectWizards() {
		// The only wizard registered is the test plugin's, and its action takes the wizard's name
		// as text.
		assertArrayEquals(new String[] { "com.landator.tests.projectWizard" }, TskCWizardRegistry.getProjectWizardIDs());
		assertEquals("Embedded Project", TskCWizardRegistry.getProjectWizardActions()[0].getText());
	}

	/**
	 * A plain project with only the C nature and no managed build; the delegate accepts it as a C
	 * project.
	 */
	private static IProject cProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		CProjectNature.addNature(project, CProjectNature.C_NATURE_ID, null);
		return project;
	}

	private static TskProjectActionDelegate delegate(String type) throws Exception {
		TskProjectActionDelegate delegate = new TskProjectActionDelegate();
		// The initialization data string picks the action, e.g. BUILD, REBUILD or PROPERTIES.
		delegate.setInitializationData(null, null, type);
		// Every method of the window proxy returns this part service, and every call on the part
		// service returns null.
		IPartService parts = (IPartService) Proxy.newProxyInstance(BuildPartsTest.class.getClassLoader(),
				new Class<?>[] { IPartService.class }, (proxy, method, args) -> null);
		delegate.init((IWorkbenchWindow) Proxy.newProxyInstance(BuildPartsTest.class.getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> parts));
		return delegate;
	}

	@Test
	public void recentlyUsedProjects() throws Exception {
		List<IProject> projects = new ArrayList<IProject>();
		// The names contain ";" so that escaping in the stored list is checked.
		for (int i = 0; i < 6; i++)
			projects.add(cProject("recent;" + i));
		TskProjectActionDelegate delegate = delegate("BUILD");
		for (IProject project : projects)
			delegate.insert(project);
		// After six inserts the list holds only the newest five, [5,4,3,2,1]; inserting 3 again
		// moves it to the front, giving [3,5,4,2,1]. notC is not a C project and is ignored.
		delegate.insert(projects.get(3));
		delegate.insert(ResourcesPlugin.getWorkspace().getRoot().getProject("notC"));
		assertEquals(List.of(projects.get(3), projects.get(5), projects.get(4), projects.get(2), projects.get(1)), delegate.m_selection);
		// After project 4 is deleted, refreshProjectList removes it from the list.
		projects.get(4).delete(true, null);
		delegate.refreshProjectList();
		assertEquals(List.of(projects.get(3), projects.get(5), projects.get(2), projects.get(1)), delegate.m_selection);
		delegate.dispose();
		// dispose saves the names joined by ";" and escapes each ";" inside a name with a
		// backslash; the Java literal "recent\\;3" is recent\;3.
		assertEquals("recent\\;3;recent\\;5;recent\\;2;recent\\;1", TskManagedBuilderPlugin.getDefault().getPreferenceStore()
				.getString("com.landator.managedbuilder.projectList"));
		// A new delegate, even of another action type, reads the same stored list.
		assertEquals(List.of(projects.get(3), projects.get(5), projects.get(2), projects.get(1)), delegate("REBUILD").m_selection);
	}

	@Test
	public void selectionGivesTooltipAndEnabledState() throws Exception {
		IProject project = cProject("selected");
		// Action is abstract, so an empty anonymous subclass gives a plain action.
		IAction action = new Action() {
		};
		TskProjectActionDelegate delegate = delegate("PROPERTIES");
		// Cleared so entries left by other tests cannot supply a project.
		delegate.m_selection.clear();
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		assertFalse(action.isEnabled());
		// With nothing selected and an empty list the action is disabled and the tooltip ends with
		// an empty name.
		assertEquals("Properties for Project ", action.getToolTipText());
		delegate.selectionChanged(action, new StructuredSelection(project));
		assertTrue(action.isEnabled());
		assertEquals("Properties for Project selected", action.getToolTipText());
		// Once the project is closed, an empty selection leaves the action disabled, though the
		// project stays in the list.
		project.close(null);
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		assertFalse(action.isEnabled());
		assertEquals(List.of(project), delegate.m_selection);
	}
}
