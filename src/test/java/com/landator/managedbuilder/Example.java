package com.landator.managedbuilder;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;

/**
 * Does the host's part as CDT and a new-project wizard would: defines a project type, creates a
 * project of it and fills it, then prints the project's files and its C compiler's options.
 */
public class Example {

	/**
	 * Defines, as a toolset's plugin.xml would, the project type prefix.projectType: a Debug
	 * configuration whose tool-chain has the CPU option prefix.cpu, and a C compiler (cc, for .c
	 * files) with defines, include paths, optimization and debug options.
	 */
	public static ProjectType defineProjectType(String prefix) {
		ProjectType type = new ProjectType(prefix + ".projectType", "Embedded C Project");
		ToolChain toolChain = new ToolChain(new Configuration(type, prefix + ".debug", "Debug"), prefix + ".toolChain", "Embedded");
		new Option(toolChain, prefix + ".cpu", "CPU", IOption.STRING, "--cpu=${value}$tool(" + prefix + ".compiler)", "tc1",
				new TskValueHandler());
		Tool compiler = new Tool(toolChain, prefix + ".compiler", "C Compiler", "cc", "c");
		new Option(compiler, prefix + ".defines", "Defines", IOption.PREPROCESSOR_SYMBOLS, "-D${value}", new String[] { "DEBUG" }, null);
		new Option(compiler, prefix + ".includes", "Include paths", IOption.INCLUDE_PATH, "-I${value}", new String[0], null);
		Option optimize = new Option(compiler, prefix + ".optimize", "Optimization", IOption.ENUMERATED, "", prefix + ".optimize.2", null);
		optimize.addEnumValue(prefix + ".optimize.0", "None", "-O0");
		optimize.addEnumValue(prefix + ".optimize.2", "Speed", "-O2");
		new Option(compiler, prefix + ".debug", "Debug information", IOption.BOOLEAN, "$if(this,-g)", true, null);
		ManagedBuildManager.addExtensionProjectType(type);
		return type;
	}

	public static void main(String[] args) throws Exception {
		EclipseRuntime.start();
		EclipseRuntime.setProdDir(new File("stubs/product").getAbsolutePath());
		defineProjectType("com.landator.example");
		IProject project = TskProject.createNewProject("example", "com.landator.example.projectType", Platform.getLocation(), null);
		TskProject.projectInit(project, true, true, true, null);
		System.out.println("Project " + project.getName() + " in " + project.getLocation() + ":");
		for (IResource member : project.members())
			System.out.println("  " + member.getName());
		System.out.println("C compiler options: " + TskManagedBuilderPlugin.getToolOptionsForExtension(project, "c", true, null));
		System.exit(0);
	}
}
