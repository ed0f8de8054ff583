/*
 * Defines a workbench perspective for C work. The constructor hides the external tools action set.
 * createInitialLayout then places folders around the editor area, and registers action sets,
 * show-view shortcuts, show-in parts and new-wizard shortcuts. addCWizardShortcuts fills the
 * new-wizard shortcuts from two wizard registries.
 */
package com.landator.managedbuilder;

import org.eclipse.cdt.internal.ui.wizards.CWizardRegistry;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;

public class TskCPerspectiveFactory implements IPerspectiveFactory {

	public TskCPerspectiveFactory() {
		super();
		// The lookup yields null when no such action set is registered, hence the check before
		// changing its visibility.
		IActionSetDescriptor externalToolsSet = WorkbenchPlugin.getDefault().getActionSetRegistry().findActionSet("org.eclipse.ui.externaltools.ExternalToolsSet"); //$NON-NLS-1$
		if (externalToolsSet != null)
			externalToolsSet.setInitiallyVisible(false);
	}
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
	
		// For a left split the left part gets the ratio, so this folder takes 0.25 of the editor
		// area's width and the editor keeps 0.75.
		IFolderLayout topLeftFolder = 
			layout.createFolder(
				"topLeft" //$NON-NLS-1$
				, IPageLayout.LEFT
				, (float) 0.25
				, editorArea);
		topLeftFolder.addView("org.eclipse.cdt.ui.CView"); //$NON-NLS-1$
		topLeftFolder.addView(IPageLayout.ID_PROJECT_EXPLORER);
		// A placeholder opens nothing now; it only reserves this folder as the spot where the
		// bookmarks view appears when shown.
		topLeftFolder.addPlaceholder(IPageLayout.ID_BOOKMARKS);
	
		// This folder splits the area the editor still holds after the left folder. The top part
		// gets 0.75, so the folder takes the lower quarter and sits under the editor only.
		IFolderLayout bottom =
			layout.createFolder(
				"bottom" //$NON-NLS-1$
				, IPageLayout.BOTTOM
				, (float) 0.75
				, editorArea);
		bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		bottom.addView(IPageLayout.ID_PROP_SHEET);
	
		// With the right split the editor keeps 0.75 of its remaining width, leaving a quarter for
		// the outline folder. Because it comes after the bottom split, the folder only spans the
		// editor's height.
		IFolderLayout rightFolder = 
			layout.createFolder(
				"topRight",IPageLayout.RIGHT, 0.75f, editorArea); //$NON-NLS-1$
		rightFolder.addView(IPageLayout.ID_OUTLINE);

		// New action sets   
		layout.addActionSet("com.landator.managedbuilder.buildActionSet");
		layout.addActionSet("com.landator.cdt.launch.launchActionSet");
		layout.addActionSet("org.eclipse.cdt.ui.SearchActionSet");
		layout.addActionSet("com.landator.managedbuilder.CElementCreationActionSet");
		layout.addActionSet("org.eclipse.cdt.managedbuilder.ui.buildConfigActionSet");
		
		// Append the Navigation action set to the perspective
		layout.addActionSet("org.eclipse.ui.NavigateActionSet");
		
		// These entries become direct shortcuts in the workbench's show-view menu for this
		// perspective.
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView"); //$NON-NLS-1$
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut("org.eclipse.cdt.ui.CView"); //$NON-NLS-1$
		layout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER);
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);

		// views - CDT
		layout.addShowInPart("org.eclipse.cdt.ui.CView"); //$NON-NLS-1$
		// The project explorer and the C view are offered as targets of show-in from editors in
		// this perspective.
		layout.addShowInPart(IPageLayout.ID_PROJECT_EXPLORER);

		addCWizardShortcuts(layout);
	}
	/**
	 * add the project wizards of the TASKING registry and the folder, file and
	 * type wizards of the CDT registry as new wizard shortcuts
	 * @param layout the page layout to add the shortcuts to
	 */
	private void addCWizardShortcuts(IPageLayout layout) {
		// wizards - CDT
		String[] newCProjectWizards =
			TskCWizardRegistry.getProjectWizardIDs();
		// Each registry hands back an array of wizard ids, and each id becomes a shortcut in array
		// order.
		for (int i = 0; i <newCProjectWizards.length; i++) {
			layout.addNewWizardShortcut(newCProjectWizards[i]);
		}

		String[] newCFolderWizards =
			CWizardRegistry.getFolderWizardIDs(); 
		for (int i = 0; i < newCFolderWizards.length; i++) {
			layout.addNewWizardShortcut(newCFolderWizards[i]);
		}

		String[] newCFileWizards =
			CWizardRegistry.getFileWizardIDs();
		for (int i = 0; i < newCFileWizards.length; i++) {
			layout.addNewWizardShortcut(newCFileWizards[i]);
		}
		String[] newCTypeWizards =
			CWizardRegistry.getTypeWizardIDs();
		for (int i = 0; i < newCTypeWizards.length; i++) {
			layout.addNewWizardShortcut(newCTypeWizards[i]);
		}
	}

}
