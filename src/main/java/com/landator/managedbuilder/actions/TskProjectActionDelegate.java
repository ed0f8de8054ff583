/*
 * Drives a workbench pull-down button that acts on a most-recently-used list of C/C++ projects;
 * the kind of action (properties, build or rebuild) comes from the extension's initialization
 * data. The list is loaded from a preference in init, grown through insert by selection changes
 * and editor activation, pruned of deleted projects, and written back in dispose as an escaped
 * ';'-joined string of names. run acts on the first open project in the list, while getMenu offers
 * one entry per open project; getAction turns a project into the action matching m_type.
 * setInitializationData must run before run, getMenu or selectionChanged, since they switch on
 * m_type and a switch on a null enum throws NullPointerException.
 */
package com.landator.managedbuilder.actions;

import com.landator.managedbuilder.TskManagedBuilder;
import com.landator.managedbuilder.TskManagedBuilderPlugin;
import com.landator.util.IStringAdapter;
import com.landator.util.TskString;
import com.landator.util.TskUtilPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.cdt.internal.ui.CPluginImages;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

/**
 * This is a delegate from the plugin.xml installed between build actions and
 * the project property items. The idea of this delegate is to allow several
 * project actions are available in the MenuDropDown item.
 */
public class TskProjectActionDelegate implements IWorkbenchWindowPulldownDelegate, 
									   		     IExecutableExtension,
												 IPartListener2 {
	
	/**
	 * insert drops the last entry when moving a project to the front leaves more than this many.
	 */
	protected static final int MAX_ENTRIES = 5;
	/**
	 * Property page that ProjectPropertiesAction opens first.
	 */
	protected static final String initialPageId =
		"org.eclipse.cdt.managedbuilder.ui.properties.BuildProperties";
	protected Menu m_menu = null;
	/**
	 * Recently used projects, most recent first; null before init and again after dispose.
	 */
	protected List<IProject> m_selection = null;
	protected IWorkbenchWindow m_window;	
	public enum Type { PROPERTIES, BUILD, REBUILD };
	/**
	 * Chooses which action getAction builds; set from the extension data by setInitializationData.
	 */
	Type m_type = null;
	
	/**
	 * This class is purely there to get a ProjectProperties action 
	 */
	class ProjectPropertiesAction extends Action {
		IProject m_project;
		public ProjectPropertiesAction(IProject project) {
			m_project = project;
			this.setText(project.getName());
		}
		@Override
		public void run() {
	        // Create the dialog.
	    	PropertyDialog dialog = 
	    		PropertyDialog.createDialogOn(m_window.getShell(), initialPageId, m_project);
	        // If we were successful, open it.
	        if (null != dialog)
	        	dialog.open();
		}
	};

		
	class TskBuildAction extends org.eclipse.ui.actions.BuildAction {
		int buildType;
		IProject m_project;
		List<IProject> m_projectlist;
		
		public TskBuildAction(IProject project, Shell shell, int kind) {
			super(shell, kind);
			buildType = kind;
			m_project = project;
			// A one-element list, so saveEditors and getActionResources see only this project.
			m_projectlist = new Vector<IProject>(1);
			m_projectlist.add(m_project);
		}
			
		@Override
		public boolean isEnabled() {
			// Reports enabled without consulting the base class's selection state, since the
			// action carries its own project.
			return true;
		}
		
		@Override
		protected void invokeOperation(IResource resource, IProgressMonitor monitor)
		throws CoreException {
	    	// Builds the stored project with the stored kind and ignores the resource handed in by
	    	// the base class.
	    	m_project.build(buildType, monitor);
	    }

		@Override
	    /**
	     * Performs the action's operation.
	     */
	    public void run() {
			TskUtilPlugin.saveEditors(m_projectlist);
			// Make sure the TASKING managed builder is installed in the
			// project before building it.
			try {
				TskManagedBuilder.addTskManagedBuilder(m_project, null, false);
			} catch (CoreException e) {
				TskUtilPlugin.logException(e);
			}
	        // The job is scheduled under the workspace build scheduling rule and tagged with the
	        // manual build job family.
	        runInBackground(
	                ResourcesPlugin.getWorkspace().getRuleFactory().buildRule(),
	                org.eclipse.core.resources.ResourcesPlugin.FAMILY_MANUAL_BUILD);
	    }
		
		@Override
	    /**
	     * The resources of this action are only the project to build.
	     *
	     * @see org.eclipse.ui.actions.BuildAction#getActionResources()
	     */
	    protected List getActionResources() {
	        return m_projectlist;
	    }
	};
    
	class ProjectNameStringAdapter implements IStringAdapter {
		@Override
		public String toString(Object item) {
			return ((IProject)item).getName();
		}
	}
	
	public void dispose() {
		if (null != m_menu) {
			m_menu.dispose();
		}
		if (null != m_window) {
			m_window.getPartService().removePartListener(this);
		}
		if(m_selection != null) {
			// Names are joined with ';' through TskString.EscapedJoin, the counterpart of the
			// EscapedSplit in init, so the list is restored in the next session.
			String projectNames = TskString.EscapedJoin(m_selection, ';', new ProjectNameStringAdapter());
			TskManagedBuilderPlugin.getDefault()
								   .getPreferenceStore()
								   .setValue("com.landator.managedbuilder.projectList", projectNames);
			// Clearing the list lets a later init reload it from the preference.
			m_selection = null;
		}
	}

	@Override
	public void init(IWorkbenchWindow window) {
		m_window = window;
		m_window.getPartService().addPartListener(this);
		// Loading happens only while the list is null, so a second init keeps the current list.
		// Names of projects that no longer exist are skipped, and a repeated name is added once,
		// in stored order.
		if(m_selection == null) {
			m_selection = new ArrayList<IProject>();
			List<String> projectNames = TskString.EscapedSplit(
					TskManagedBuilderPlugin.getDefault()
										   .getPreferenceStore()
										   .getString("com.landator.managedbuilder.projectList"),
										    ';');
			for(String name : projectNames) {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
				if(project != null && project.exists()) {
					prodDirCheck(project);
					if(!m_selection.contains(project))
						m_selection.add(project);
				}
			}
		}
	}
	
	/**
	 * Empty hook called for each project loaded in init or picked up in selectionChanged.
	 */
	protected void prodDirCheck(IProject project) {
	}

	public IAction getAction(IProject project) {
		// The default branch is reached by no enum constant; a null m_type throws before any case
		// is taken.
		switch(m_type) {
		case PROPERTIES:
			return new ProjectPropertiesAction(project);
		case BUILD:
			return new TskBuildAction(project, m_window.getShell(),
					IncrementalProjectBuilder.INCREMENTAL_BUILD);
		case REBUILD:
			return new TskBuildAction(project, m_window.getShell(),
					IncrementalProjectBuilder.FULL_BUILD);
		default:
			return null;
		}
	}
	
	public IProject getSelectedProject() {
		// Gives the most recently used open project, passing over closed ones; null means none in
		// the list is open.
		for(IProject project : m_selection) {
			if(project.isOpen())
				return project;
		}
		return null;
	}
	
	public void run(IAction action) {
		IProject project = getSelectedProject();
		if(project != null) {
			IAction delegate = getAction(project);
			delegate.run();
		}
	}
	
	public void insert(IProject project) {
		// sort selections starting with last used iProject
		if(m_selection != null && TskManagedBuilderPlugin.hasCOrCppNature(project)) {
			m_selection.remove(project);
			m_selection.add(0, project);
			int nrItems = m_selection.size();
			if(nrItems > MAX_ENTRIES) {
				m_selection.remove(nrItems-1);
			}
		}
	}
	
	public void refreshProjectList() {
		// The iterator's own remove lets deleted projects be dropped while the list is being
		// walked.
		ListIterator<IProject> li = m_selection.listIterator();
		while(li.hasNext()) {
			IProject project = li.next();
			if(!project.exists()) {
				li.remove();
			}
		}
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection)selection;
			List<Object> selections = ss.toList();
			// Each selected element that adapts to a resource contributes its project, so files
			// and folders count for their project; since each insert moves to the front, the last
			// element handled ends up first.
			for(Object obj : selections) {
				if(obj instanceof IAdaptable) {
					IAdaptable adap = (IAdaptable) obj;
					Object res = adap.getAdapter(IResource.class);
					if(res instanceof IResource) {
						IProject project = ((IResource)res).getProject();
						insert(project);
						prodDirCheck(project);
					}
				}
			}
		}
		// Pruning before picking keeps deleted projects out of the enablement and the tooltip.
		refreshProjectList();
		IProject project = getSelectedProject();
		String name = "";
		// With no open project the action is disabled and the tooltip ends in an empty name.
		if(project == null)
			action.setEnabled(false);
		else {
			action.setEnabled(true);
			name = project.getName();
		}
		switch(m_type) {
		case PROPERTIES:
			action.setToolTipText("Properties for Project " + name);
			break;
		case BUILD:
			action.setToolTipText("Build Project " + name);
			break;
		case REBUILD:
			action.setToolTipText("Rebuild Project " + name);
			break;
		}
	}
	
    @Override
	public Menu getMenu(Control parent) {
    	// The menu is rebuilt on every call, after disposing the previous one.
    	if(m_menu != null) {
	        // dispose of an old menu we made
    		m_menu.dispose();
    	}        
        m_menu = new Menu(parent);
        
		for(IProject project : m_selection) {
        	if(project.isOpen()) {
        		// Only open projects get an entry; each is labelled with the project name and the
        		// same project icon.
        		IAction action = getAction(project);
        		action.setText(project.getName());
        		action.setImageDescriptor(CPluginImages.DESC_OBJS_SEARCHHIERPROJECT);
        		// An index of -1 appends, so menu order follows the list, most recent first.
        		new ActionContributionItem(action).fill(m_menu, -1);
        	}
        }            
        return m_menu;
	}
    
	public void setInitializationData(IConfigurationElement config,
		                              String propertyName,
		                              Object data) throws CoreException {
		// The data is an enum constant name such as "BUILD"; valueOf throws
		// IllegalArgumentException for any other string.
		m_type = Type.valueOf((String) data);
	}	

	/********************************************************************
	 * IPartListener2 override methods.
	 ********************************************************************/
	
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// Activating an editor on a workspace file moves that file's project to the front of the
		// list, as selecting it would.
		if(partRef instanceof IEditorReference) {
			IEditorReference editorRef = (IEditorReference) partRef;
			try {
				IEditorInput input = editorRef.getEditorInput();
				if(input instanceof IFileEditorInput) {
					IFileEditorInput fileInput = (IFileEditorInput) input;
					IFile file = fileInput.getFile();
					if(file != null) {
						IProject project = file.getProject();
						insert(project);
					}
				}
			} catch (PartInitException e) {
				// ignore this exception
			}
		}
	}

	/**
	 * The other part events leave the list unchanged.
	 */
	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
}
