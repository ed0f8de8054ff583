/*
 * Starts the Eclipse runtime once and registers the project type from Example, then checks what
 * TskProject and the plugin do for new projects. The tests cover the natures, builder,
 * configuration and settings of a created project, the files projectInit copies from the product
 * directory, the LSL name clash and its fallback, and the C++ hello world. They also cover the
 * PRODDIR, BINDIR and PROJ build macros, the build_config variable, and the preference page that
 * stores the product directory. Each test creates its own project under its own name, but the
 * product directory is one global setting that several tests change, so each test that depends on
 * it sets it first.
 */
package com.landator.managedbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

import com.landator.managedbuilder.preferences.ProddirFieldEditor;
import com.landator.managedbuilder.preferences.TskPreferencePage;

/** New projects, the product directory, the build macros and the dynamic variable. */
public class ProjectTest {
	/**
	 * Prefix given to Example; the project type id is TYPE plus ".projectType".
	 */
	private static final String TYPE = "com.landator.proj";

	@BeforeClass
	public static void defineProjectType() throws Exception {
		EclipseRuntime.start();
		Example.defineProjectType(TYPE);
	}

	private static IProject create(String name) throws Exception {
		return TskProject.createNewProject(name, TYPE + ".projectType", null, null);
	}

	/**
	 * Reads the file's whole contents and decodes them with the platform's default charset.
	 */
	static String read(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes());
	}

	@Test
	public void createNewProject() throws Exception {
		IProject project = create("created");
		// A new project has the C nature and the managed-build nature, and its build spec starts
		// with the managed builder.
		assertTrue(project.hasNature(CProjectNature.C_NATURE_ID) && project.hasNature(ManagedCProjectNature.MNG_NATURE_ID));
		assertEquals(ManagedCProjectNature.BUILDER_ID, project.getDescription().getBuildSpec()[0].getBuilderName());
		ManagedBuildInfo info = (ManagedBuildInfo) ManagedBuildManager.getBuildInfo(project);
		IConfiguration config = info.getDefaultConfiguration();
		// The default configuration is also the selected one.
		assertSame(config, info.selectedConfiguration);
		// The configuration id is its parent's id plus a numeric suffix, e.g.
		// "com.landator.proj.debug.42".
		assertTrue(config.getId().matches(TYPE + "\\.debug\\.\\d+"));
		// The parent is the first configuration of the registered project type, the Debug one
		// Example defines.
		assertSame(ManagedBuildManager.getProjectType(TYPE + ".projectType").getConfigurations()[0], config.getParent());
		// The artifact name defaults to the project name.
		assertEquals("created", ((Configuration) config).getArtifactName());
		assertTrue(info.isValid());
		// The settings file is written at creation and names the configuration.
		assertTrue(read(project.getFile(ManagedBuildManager.SETTINGS_FILE_NAME)).contains(config.getId()));
		// The scanner info provider is stored as a persistent project property under the CDT core
		// qualifier.
		assertEquals(ManagedBuildManager.INTERFACE_IDENTITY,
				project.getPersistentProperty(new QualifiedName("org.eclipse.cdt.core", "org.eclipse.cdt.core.ScannerInfoProvider")));
	}

	@Test
	public void projectInitCopiesTheProductFiles() throws Exception {
		// Set here because other tests leave a different product directory.
		EclipseRuntime.setProdDir(new File("stubs/product").getAbsolutePath());
		IProject project = create("filled");
		TskProject.projectInit(project, true, true, true, null);
		// cstart.c comes from lib/src and cstart.h from include, template.lsl is copied as project
		// name plus ".lsl", and project name plus ".c" gets the hello-world text from the resource
		// bundle.
		assertEquals(Files.readString(Path.of("stubs/product/lib/src/cstart.c")), read(project.getFile("cstart.c")));
		assertEquals(Files.readString(Path.of("stubs/product/include/cstart.h")), read(project.getFile("cstart.h")));
		assertEquals(Files.readString(Path.of("stubs/product/include.lsl/template.lsl")), read(project.getFile("filled.lsl")));
		assertEquals(TskManagedBuilderPlugin.getResourceString("TskProject.helloWorld"), read(project.getFile("filled.c")));
		assertTrue(read(project.getFile("filled.c")).contains("Hello world"));
	}

	@Test
	public void lslClashFallbackAndMissingTemplates() throws Exception {
		// A product directory with only include.lsl/clash.lsl and include.lsl/default.lsl: no
		// lib/src, no include and no template.lsl.
		Path prodDir = Files.createTempDirectory("prod");
		Files.createDirectories(prodDir.resolve("include.lsl"));
		Files.writeString(prodDir.resolve("include.lsl/clash.lsl"), "product's");
		Files.writeString(prodDir.resolve("include.lsl/default.lsl"), "default");
		EclipseRuntime.setProdDir(prodDir.toString());
		IProject project = create("clash");
		TskProject.projectInit(project, true, true, true, null);
		assertFalse(project.getFile("cstart.c").exists() || project.getFile("clash.lsl").exists());
		// The product already has clash.lsl, so the project's copy takes a leading underscore, and
		// with no template.lsl its content comes from default.lsl.
		assertEquals("default", read(project.getFile("_clash.lsl")));
		// The hello-world source is still created when the product has no sources.
		assertTrue(project.getFile("clash.c").exists());

		// With default.lsl removed, and the last flag false, no linker script is created under
		// either name.
		Files.delete(prodDir.resolve("include.lsl/default.lsl"));
		project = create("nolsl");
		TskProject.projectInit(project, true, true, false, null);
		assertFalse(project.getFile("nolsl.lsl").exists() || project.getFile("_nolsl.lsl").exists());
	}

	@Test
	public void cppProjectGetsACppHelloWorld() throws Exception {
		IProject project = create("cpp");
		IProjectDescription description = project.getDescription();
		// The C++ nature is added after creation, before projectInit runs.
		description.setNatureIds(new String[] { CProjectNature.C_NATURE_ID, CCProjectNature.CC_NATURE_ID });
		project.setDescription(description, null);
		TskProject.projectInit(project, false, false, true, null);
		// projectInit then writes a .cpp hello world instead of a .c one.
		assertTrue(project.getFile("cpp.cpp").exists());
		assertFalse(project.getFile("cpp.c").exists());
	}

	@Test
	public void buildMacros() throws Exception {
		TskProjectBuildMacroSupplier supplier = new TskProjectBuildMacroSupplier();
		IProject project = create("macros");
		ManagedBuildInfo info = (ManagedBuildInfo) ManagedBuildManager.getBuildInfo(project);
		// ${workspace_loc} is resolved, so PRODDIR is the workspace root plus "prod" in OS form.
		EclipseRuntime.setProdDir("${workspace_loc}/prod");
		String prodDir = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("prod").toOSString();
		assertEquals(prodDir, supplier.getMacro("PRODDIR", info.managedProject, null).getStringValue());
		// BINDIR is PRODDIR plus "/bin/"; PROJ is the project name, and an unknown name gives
		// null.
		assertEquals(prodDir + "/bin/", supplier.getMacro("BINDIR", info.managedProject, null).getStringValue());
		assertEquals("macros", supplier.getMacro("PROJ", info.managedProject, null).getStringValue());
		assertNull(supplier.getMacro("OTHER", info.managedProject, null));
		// With an empty product directory both macros are empty, so BINDIR is not "/bin/". Each
		// macro is read at call time, which is why the change shows at once; the empty setting
		// stays for any later test.
		EclipseRuntime.setProdDir("");
		assertEquals("", supplier.getMacro("PRODDIR", info.managedProject, null).getStringValue());
		assertEquals("", supplier.getMacro("BINDIR", info.managedProject, null).getStringValue());
	}

	@Test
	public void dynamicVariableResolvesToItsArgument() throws Exception {
		// With an argument the variable resolves to that argument, and without one to an empty
		// string, so the result is "Release-".
		assertEquals("Release-", VariablesPlugin.getDefault().getStringVariableManager()
				.performStringSubstitution("${build_config:Release}-${build_config}"));
	}

	/**
	 * Depth-first search that returns the first Text in the tree, or null if there is none.
	 */
	private static Text findText(Composite parent) {
		for (Control control : parent.getChildren()) {
			Text text = control instanceof Text ? (Text) control : control instanceof Composite ? findText((Composite) control) : null;
			if (text != null)
				return text;
		}
		return null;
	}

	@Test
	public void preferencePageStoresTheProductDirectory() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		TskPreferencePage page = new TskPreferencePage();
		page.createControl(shell);
		Text field = findText(shell);
		Composite row = field.getParent();
		// The row has no size until it is sized and laid out, and the bounds check needs real
		// geometry.
		row.setSize(row.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		row.layout();
		Rectangle bounds = field.getBounds();
		// Child 2 of the text's row must start above the text's bottom edge, i.e. on the same
		// line.
		assertTrue("the buttons stand in the text's row", row.getChildren()[2].getBounds().y < bounds.y + bounds.height);
		field.setText("${workspace_loc}/product");
		// performOk stores the path, and getProdDir returns it with ${workspace_loc} resolved;
		// this changes the global product directory.
		assertTrue(page.performOk());
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().append("product").toOSString(),
				TskManagedBuilderPlugin.getProdDir(null));

		ProddirFieldEditor editor = new ProddirFieldEditor("dir", "Directory:", shell);
		editor.setPage(page);
		// With empty strings disallowed, "" makes the editor invalid and its error message appears
		// on the page.
		editor.setEmptyStringAllowed(false);
		editor.setStringValue("/opt");
		assertTrue(editor.isValid());
		editor.setStringValue("");
		assertFalse(editor.isValid());
		assertEquals(editor.getErrorMessage(), page.getErrorMessage());
		shell.dispose();
	}
}
