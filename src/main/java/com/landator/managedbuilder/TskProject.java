package com.landator.managedbuilder;

import com.landator.util.TskResource;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.ui.ManagedBuilderUIPlugin;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class TskProject {
	
	/**
	 * Default contents for projects of various types.
	 * 
	 * @param project			The project for which the contents will be set
	 * @param defaultStartup	Whether cstart.c and cstart.h will be copied to the project
	 * @param defaultLsl		Whether the lsl file will be copied
	 * @param helloWorld		Whether a <project>.c/<project>.cpp file will be created in the project
	 * @param monitor			Any progress monitor
	 */
	public static void projectInit(IProject project,
								   boolean defaultStartup,
								   boolean defaultLsl,
								   boolean helloWorld,
								   IProgressMonitor monitor) {
		// Every template below is read relative to the product directory of this project, e.g.
		// <prodDir>/lib/src/cstart.c.
		IPath prodDir = new Path(TskManagedBuilderPlugin.getProdDir(project));
		try {
			// Decided once up front; it only picks the .cpp or .c extension of the hello-world
			// file.
			boolean cpp = project.hasNature(CCProjectNature.CC_NATURE_ID);
			if(defaultStartup) {
				final IFile file = project.getFile("cstart.c");
				try {
					// cstart.h is only copied after cstart.c succeeds. If cstart.c is missing,
					// neither file is copied. If only cstart.h is missing, cstart.c stays in the
					// project.
					TskResource.setContents(
							file, 
							new FileInputStream(prodDir.append("/lib/src/cstart.c").toOSString()),
							true, 
							monitor);
					final IFile hFile = project.getFile("cstart.h");
					// Any CoreException here, such as an existing cstart.h, goes to the outer
					// catch and ends the whole method. The lsl and hello-world steps are then
					// skipped too.
					hFile.create(new FileInputStream(prodDir.append("/include/cstart.h").toOSString()),
							false, null);
				} 
				catch (FileNotFoundException e) {
					// just don't copy the file
				}
			}
			if(defaultLsl) {
				String lslName = project.getName() + ".lsl";
				final IPath inclPath = new Path(TskManagedBuilderPlugin.getSubProdDir(project, "include.lsl"));
				// For a project "demo", the file becomes _demo.lsl when the product's include.lsl
				// directory already holds a demo.lsl.
				if(inclPath.append(lslName).toFile().exists())
					lslName = "_" + lslName;	// avoid a clash with an lsl file of the product
				final IFile file = project.getFile(lslName);
				try {
					TskResource.setContents(
							file,
							new FileInputStream(prodDir.append("/include.lsl/template.lsl").toOSString()),
							true, 
							monitor);
				} 
				catch (FileNotFoundException e) {
					try {
						// template.lsl is preferred and default.lsl is the fallback. When both are
						// absent, no lsl file is created.
						TskResource.setContents(
								file,
								new FileInputStream(prodDir.append("/include.lsl/default.lsl").toOSString()),
								true, 
								monitor);
					}
					catch(FileNotFoundException ee) {
						// just don't copy the file
					}
				}
			}
			if(helloWorld) {
				final IFile file = project.getFile(project.getName() + (cpp ? ".cpp" : ".c"));
	    		String contents = 
		    		TskManagedBuilderPlugin.getResourceString("TskProject.helloWorld");
	    		TskResource.setContents(
	    				file, 
	    				new ByteArrayInputStream(contents.getBytes()),
	    				true, 
	    				monitor);
			}
		} 
		catch (CoreException e) {
			// nothing to do here
		}
	}
	
	/**
	 * Creates a new managed build C project and adds the managed project
	 * information of the given project type to it.
	 * 
	 * @param elementName		The project name
	 * @param projectTypeId		The CDT projectType ID string in the plugin.xml
	 * @param location			The project location
	 * @param monitor			The progress Monitor
	 * @return					The created project
	 * @throws CoreException
	 * @throws InterruptedException
	 */
	public static IProject createNewProject(String elementName, 
	                                        String projectTypeId,
	                                        IPath location, 
	                                        IProgressMonitor monitor)
			                                throws CoreException, InterruptedException {
		// The monitor is optional here; a null monitor is also passed on to the calls below.
		if (monitor != null) 
			monitor.setTaskName("Creating C project");
		IProject newProject = null;

		try {
			// This only yields a handle; nothing exists on disk until createCProject below.
			newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(elementName);
		} catch (UnsupportedOperationException exception) {
			IStatus status = new Status(IStatus.ERROR, 
					CUIPlugin.PLUGIN_ID, 0, exception.getMessage(), null);
			throw new CoreException(status);
		}

		// The default workspace location is given as null
		if (Platform.getLocation().equals(location)) {
			// A null location means the default workspace location. An explicit path equal to it
			// is mapped to null so the project is treated as a default-located one.
			location = null;
		}
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(newProject.getName());
		description.setLocation(location);
		// Create the CDT project to hold our managed build project
		newProject = CCorePlugin.getDefault().createCProject(description, 
				newProject, monitor, ManagedBuilderCorePlugin.MANAGED_MAKE_PROJECT_ID);
		// Runs only after the C project exists, because the natures and build info are attached to
		// that project.
		addManagedProject(newProject, projectTypeId, monitor);
		return newProject;
	}
	
	/**
	 * Adds ManagedBuild project information, with the right nature, to the 
	 * project.
	 * 
	 * @param newProject		The new project for which the artifacts are to be added to
	 * @param projectTypeId		The CDT projectType ID string in the plugin.xml
	 * @param monitor			A progress monitor
	 * @throws InterruptedException
	 */
	protected static void addManagedProject(IProject newProject, 
	                                        String projectTypeId,
	                                        IProgressMonitor monitor) 
	                                        throws InterruptedException {
		IProjectType projType = ManagedBuildManager.getProjectType(projectTypeId);
		
		// Add the managed build nature and builder
		try {
			// A failure to add the nature or builder is only logged; the configurations are still
			// created.
			ManagedCProjectNature.addManagedNature(newProject, monitor);
			ManagedCProjectNature.addManagedBuilder(newProject, monitor);
		} catch (CoreException e) {
			ManagedBuilderUIPlugin.log(e);
		}

		// Create and set the default configurations
		try {
			ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(newProject);
			IManagedProject m_proj = ManagedBuildManager.createManagedProject(newProject,
					projType);
			if (m_proj != null) {
				IConfiguration[] configs = projType.getConfigurations();
				for (int i = 0; i < configs.length; i++) {
					IConfiguration config = configs[i];
					// Each copy gets the source id plus a random suffix, e.g. "a.b" with ordinal
					// 123 becomes "a.b.123", so copies differ from the project-type ids.
					int ordinal = ManagedBuildManager.getRandomNumber();
					m_proj.createConfiguration(config, config.getId() + "."
							+ ordinal).setArtifactName(
							m_proj.getDefaultArtifactName());
				}
				// Reads back the project's own copies, not the project type's originals, so the
				// default points at a project configuration.
				IConfiguration[] m_configs = m_proj.getConfigurations();
				IConfiguration firstSupportedCfg = null;
				// Search for the first supported configuration as the default
				for (int i = 0; i < m_configs.length; i++) {
					if (m_configs[i].isSupported()) {
						// Found it
						firstSupportedCfg = m_configs[i];
						break;
					}
				}
				// All else fails pick the first
				if (firstSupportedCfg == null && m_configs.length > 0) {
					// Reached when no configuration reports itself supported. With zero
					// configurations, no default or selection is set.
					firstSupportedCfg = m_configs[0];
				}

				if (firstSupportedCfg != null) {
					ManagedBuildManager.setDefaultConfiguration(newProject,
							firstSupportedCfg);
					ManagedBuildManager.setSelectedConfiguration(newProject,
							firstSupportedCfg);
				}

				// Record the current managed build project version
				ManagedBuildManager.setNewProjectVersion(newProject);

				// Register the managed build scanner info provider
				try {
					CCorePlugin.getDefault()
							.getCProjectDescription(newProject, true)
							.create("org.eclipse.cdt.core.ScannerInfoProvider",
									ManagedBuildManager.INTERFACE_IDENTITY);
				} catch (CoreException e) {
					ManagedBuilderUIPlugin.log(e);
				}

				// Mark the build info valid and save it
				if (info != null) {
					// Marked valid only after configurations and scanner provider are in place,
					// then saved.
					info.setValid(true);
					ManagedBuildManager.saveBuildInfo(newProject, true);
				}
			}
		} catch (BuildException e) {
			// A BuildException is only logged; createNewProject still returns the project.
			ManagedBuilderUIPlugin.log(e);
		}
	}
}
