/*
 * Finds the new-wizard contributions that are project wizards of this plug-in's category and
 * offers them either as ids or as actions. Both public methods go through
 * getProjectWizardElements, which queries the extension registry again on each call.
 */
package com.landator.managedbuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import com.landator.util.TskUtilPlugin;

/**
 * The toolset's project wizards: the org.eclipse.ui.newWizards project wizards of the category
 * that plugin.xml declares.
 */
public class TskCWizardRegistry {
	/**
	 * Only wizard elements whose category attribute equals this value are kept.
	 */
	public static final String PROJECT_WIZARD_CATEGORY = TskManagedBuilderPlugin.PLUGIN_ID + ".projectWizards";

	private static List<IConfigurationElement> getProjectWizardElements() {
		List<IConfigurationElement> result = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.newWizards")) {
			// An element is kept only when it is a wizard element, its project attribute is
			// exactly "true" and its category is this one; a missing attribute gives null, which
			// matches neither string, so that element is dropped.
			if ("wizard".equals(element.getName()) && "true".equals(element.getAttribute("project"))
					&& PROJECT_WIZARD_CATEGORY.equals(element.getAttribute("category")))
				result.add(element);
		}
		return result;
	}

	public static String[] getProjectWizardIDs() {
		List<String> ids = new ArrayList<String>();
		for (IConfigurationElement element : getProjectWizardElements())
			ids.add(element.getAttribute("id"));
		return ids.toArray(new String[0]);
	}

	/**
	 * @return an action per project wizard, opening that wizard
	 */
	public static IAction[] getProjectWizardActions() {
		List<IAction> actions = new ArrayList<IAction>();
		for (final IConfigurationElement element : getProjectWizardElements()) {
			// The name attribute becomes the action text; the captured element lets the wizard
			// class be instantiated only when the action runs.
			actions.add(new Action(element.getAttribute("name")) {
				@Override
				public void run() {
					try {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						// Each run makes a new wizard instance; a CoreException while creating or
						// initialising it is logged and no dialog opens.
						INewWizard wizard = (INewWizard) element.createExecutableExtension("class");
						// The wizard starts with an empty selection, whatever is selected in the
						// workbench.
						wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
						new WizardDialog(window.getShell(), wizard).open();
					} catch (CoreException e) {
						TskUtilPlugin.logException(e);
					}
				}
			});
		}
		return actions.toArray(new IAction[0]);
	}
}
