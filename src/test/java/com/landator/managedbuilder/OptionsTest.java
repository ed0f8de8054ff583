/*
 * Builds a project type in code whose tool-chain, C compiler and assembler carry one option for
 * each function of the option command language. It creates one project from that type for the
 * whole class, then compares the command line that getToolOptionsForExtension gives for .c files
 * with a fixed expected string. The other tests change option values on the project and on a
 * single file, and ask OptionCheck about visibility, enabling and use in the command line. project
 * and config are static and shared, so a test that changes an option sets it back before it ends.
 */
package com.landator.managedbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.BeforeClass;
import org.junit.Test;

/** Command lines from option definitions, using each function of the option language. */
public class OptionsTest {
	/**
	 * Every option id is P plus "." plus a short name, and option commands refer to each other by
	 * that full id.
	 */
	private static final String P = "com.landator.opt";
	/**
	 * Set once in createProject and read by every test.
	 */
	private static IProject project;
	private static IConfiguration config;

	/** A $class handler: tells whether the debug option is on. */
	public static class Handler implements ITskOptionHandler {
		/**
		 * Set through setOptionHandler; any exception while using it is caught in
		 * getCommandString.
		 */
		private TskOptionHandler.FnHandler fn;

		public void setOptionHandler(TskOptionHandler.FnHandler fn) {
			this.fn = fn;
		}

		/**
		 * Gives "--class-debug" only when the prefix ends in ".cls" and the debug option is
		 * enabled; debug defaults to true, so the expected line contains it. An exception is
		 * returned as text, so it shows up in the compared line and does not fail the call.
		 */
		public String getCommandString(String prefix) {
			try {
				return prefix.endsWith(".cls") && fn.isEnabled(P + ".debug") ? "--class-debug" : "";
			} catch (Exception e) {
				return e.toString();
			}
		}
	}

	/**
	 * The holder's runtime class picks the Option constructor, Tool or ToolChain, and any other
	 * holder throws ClassCastException. The short id doubles as the option's name, and no value
	 * handler is passed.
	 */
	private static Option option(Object holder, String id, int type, String command, Object value) {
		return new Option(holder instanceof Tool ? (Tool) holder : (ToolChain) holder, P + "." + id, id, type, command, value, null);
	}

	@BeforeClass
	public static void createProject() throws Exception {
		EclipseRuntime.start();
		EclipseRuntime.setProdDir(new File("stubs/product").getAbsolutePath());
		ProjectType type = new ProjectType(P + ".projectType", "Options");
		ToolChain tc = new ToolChain(new Configuration(type, P + ".debugConfig", "Debug"), P + ".toolChain", "Options");
		// fpu sits on the tool-chain, but $tool ties it to the C compiler; with true it gives
		// --fpu, which follows the compiler's own options in the expected line.
		option(tc, "fpu", IOption.BOOLEAN, "$tool(" + P + ".cc," + "--fpu,--no-fpu)", true);
		option(tc, "model", IOption.STRING, "--model=${value}$tool(" + P + ".cc)", "small");
		Tool cc = new Tool(tc, P + ".cc", "C Compiler", "cc", "c");
		Tool asm = new Tool(tc, P + ".asm", "Assembler", "as", "asm");
		option(cc, "debug", IOption.BOOLEAN, "$if(this,-g)", true);
		// The ;-separated $if picks its else text when the value is false, and the comma stays in
		// the output: "--no-warnings,all".
		option(cc, "warn", IOption.BOOLEAN, "$if(this;-w;--no-warnings,all)", false);
		// The default is opt.2, whose "-O2$if(debug,g)" gives -O2g while debug is on and -O2 once
		// debug is off.
		Option opt = option(cc, "opt", IOption.ENUMERATED, "", P + ".opt.2");
		opt.addEnumValue(P + ".opt.0", "None", "-O0");
		opt.addEnumValue(P + ".opt.2", "Speed", "-O2$if(" + P + ".debug,g)");
		option(cc, "define", IOption.STRING, "-D${value}", "X=1");
		// "a;b" is split at ";", each piece gets -I and the pieces are joined with a space: "-Ia
		// -Ib".
		option(cc, "split", IOption.STRING, "$split(;, ,-I)", "a;b");
		// A list option gives one --list= entry for each element: "--list=x --list=y".
		option(cc, "list", IOption.STRING_LIST, "--list=${value}", new String[] { "x", "y" });
		// ${workspace_loc} resolves to the workspace root and the quotes are dropped, giving "-I"
		// plus ws plus "/inc" in eachFunction.
		option(cc, "inc", IOption.INCLUDE_PATH, "-I${value}", new String[] { "\"${workspace_loc}/inc\"" });
		option(cc, "syms", IOption.PREPROCESSOR_SYMBOLS, "-D${value}", new String[] { "A", "B=2" });
		option(cc, "libs", IOption.LIBRARIES, "-l${value}", new String[] { "m" });
		// The three $sub options append to this one's "--warnings=": w1 (true) adds 1, w2 (false)
		// has empty off-text and adds nothing, w3 (false) adds no3, all joined by "+", so the
		// result is "--warnings=1+no3".
		option(cc, "warnings", IOption.BOOLEAN, "--warnings=", true);
		option(cc, "w1", IOption.BOOLEAN, "$sub(" + P + ".warnings,1,,+)", true);
		option(cc, "w2", IOption.BOOLEAN, "$sub(" + P + ".warnings,2,,+)", false);
		option(cc, "w3", IOption.BOOLEAN, "$sub(" + P + ".warnings,3,no3,+)", false);
		// flagsrc and flaguse together give a single --on in the expected line.
		option(cc, "flagsrc", IOption.BOOLEAN, "$setflag(--on,--off)", true);
		option(cc, "flaguse", IOption.STRING, "$getflag(" + P + ".flagsrc)", "x");
		option(cc, "hidden", IOption.BOOLEAN, "$invisible()", false);
		// The project has no C++ nature, so --cpp is absent from the expected line.
		option(cc, "cpp", IOption.BOOLEAN, "$hasccnature()--cpp", true);
		// The path is checked against the product directory set above: bin/cc exists there, so
		// --startup is kept, while bin/none does not, so --missing is dropped.
		option(cc, "startup", IOption.BOOLEAN, "$exist(bin/cc)--startup", true);
		option(cc, "missing", IOption.BOOLEAN, "$exist(bin/none)--missing", true);
		// The binary name with $ names the nested Handler class, whose getCommandString supplies
		// "--class-debug".
		option(cc, "cls", IOption.STRING, "$class(com.landator.managedbuilder.OptionsTest$Handler)", "v");
		option(cc, "self", IOption.STRING, "--self=${value}", "s");
		// ${full id} expands to the referenced option's command, "[--self=s]"; this option's own
		// value "r" is not used.
		option(cc, "ref", IOption.STRING, "[${" + P + ".self}]", "r");
		// $(PRODDIR) is left untouched and $$ collapses to a single $, so the line holds
		// "-L$(PRODDIR)/lib$".
		option(cc, "vars", IOption.STRING, "-L$(PRODDIR)/lib$$", "v");
		// debug is true and warn is false, so "debug & !warn" holds and --gated is emitted.
		option(cc, "gated", IOption.BOOLEAN, "$enabled(" + P + ".debug & !" + P + ".warn)--gated", true);
		// The unknown function $nosuch is dropped and "--tail" stays.
		option(cc, "tail", IOption.BOOLEAN, "--tail$nosuch", true);
		// warn is false, so child emits nothing; OptionCheck reports it visible but disabled and
		// not used.
		option(cc, "child", IOption.BOOLEAN, "$enabled(" + P + ".warn)--child", true);
		// An $enabled reference to an option that does not exist drops "--unknown".
		option(cc, "unknown", IOption.BOOLEAN, "$enabled(" + P + ".nosuch)--unknown", true);
		// Adds the assembler's options, which end the line with "--asm"; the assembler's $toolref
		// back to cc does not add the compiler's options a second time.
		option(cc, "toolref", IOption.BOOLEAN, "$toolref(" + P + ".asm)", true);
		option(asm, "asmopt", IOption.BOOLEAN, "$if(this,--asm)", true);
		option(asm, "asmref", IOption.BOOLEAN, "$toolref(" + P + ".cc)", true);
		// The type must be registered before createNewProject can look it up by id.
		ManagedBuildManager.addExtensionProjectType(type);
		project = TskProject.createNewProject("options", P + ".projectType", Platform.getLocation(), null);
		config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
	}

	/**
	 * Asks for the options of the tool that takes .c input; the true flag lets a resource's own
	 * configuration count.
	 */
	private static String options(IProject resource) throws Exception {
		return TskManagedBuilderPlugin.getToolOptionsForExtension(resource, "c", true, null);
	}

	@Test
	public void eachFunction() throws Exception {
		// The -I${workspace_loc} path resolves against this OS-form root.
		String ws = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		assertEquals("-g --no-warnings,all -O2g -DX=1 -Ia -Ib --list=x --list=y -I" + ws + "/inc -DA -DB=2 -lm --warnings=1+no3"
				+ " --on --startup --class-debug --self=s [--self=s] -L$(PRODDIR)/lib$ --gated --tail --fpu --model=small --asm",
				options(project));
	}

	private static IOption find(ITool tool, String id) {
		return EclipseRuntime.option(tool, P + "." + id);
	}

	@Test
	public void valueChangesAndTheFileSettingWinsForItsFile() throws Exception {
		// The tool that takes .c input is the C compiler.
		ITool cc = config.getToolFromInputExtension("c");
		// Kept so the line can be compared after debug is switched back on.
		String before = options(project);
		// With debug off, -g vanishes and opt.2 drops its g suffix; the first 27 characters are
		// then "--no-warnings,all -O2 -DX=1".
		ManagedBuildManager.setOption(config, cc, find(cc, "debug"), false);
		assertEquals("--no-warnings,all -O2 -DX=1", options(project).substring(0, 27));
		// --gated and --class-debug both depend on debug, so they vanish with it.
		assertFalse(options(project).contains("--gated"));
		assertFalse(options(project).contains("--class-debug"));
		// Restores the shared project's default, which eachFunction expects.
		ManagedBuildManager.setOption(config, cc, find(cc, "debug"), true);
		assertEquals(before, options(project));

		IFile file = project.getFile("main.c");
		// A resource configuration for main.c; setting opt.0 on its tool changes only that file's
		// command line.
		IResourceConfiguration rc = ((Configuration) config).createResourceConfiguration(file);
		ITool fileTool = rc.getTools()[0];
		ManagedBuildManager.setOption(rc, fileTool, find(fileTool, "opt"), P + ".opt.0");
		// With true the file's setting wins: -O0, with no g suffix because opt.0's command is a
		// plain "-O0".
		assertTrue(TskManagedBuilderPlugin.getToolOptionsForExtension(file, "c", true, null).startsWith("-g --no-warnings,all -O0 -DX=1"));
		// With false the file's own settings are ignored and the project line comes back.
		assertEquals(before, TskManagedBuilderPlugin.getToolOptionsForExtension(file, "c", false, null));
		assertEquals(before, options(project));
	}

	@Test
	public void optionCheckAnswers() {
		ITool cc = config.getToolFromInputExtension("c");
		// hidden is invisible through $invisible(); child is visible but disabled because warn is
		// false, and gated is enabled because debug is on and warn is off. Use in the command line
		// follows the enabled state.
		OptionCheck check = new OptionCheck();
		assertFalse(check.isOptionVisible(config, cc, find(cc, "hidden")));
		assertTrue(check.isOptionVisible(config, cc, find(cc, "child")));
		assertFalse(check.isOptionEnabled(config, cc, find(cc, "child")));
		assertTrue(check.isOptionEnabled(config, cc, find(cc, "gated")));
		assertFalse(check.isOptionUsedInCommandLine(cc, cc, find(cc, "child")));
		assertTrue(check.isOptionUsedInCommandLine(cc, cc, find(cc, "gated")));
	}
}
