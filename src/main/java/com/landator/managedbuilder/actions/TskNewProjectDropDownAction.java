/*
 * Toolbar drop-down whose entries are the project wizard actions fetched from TskCWizardRegistry
 * each time the base class asks, with the CDT project wizard help context attached when it is
 * built.
 */
package com.landator.managedbuilder.actions;

import com.landator.managedbuilder.TskCWizardRegistry;

import org.eclipse.cdt.internal.ui.wizards.AbstractWizardDropDownAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

/**
 * Drop down action offering the project wizards of the
 * TskCWizardRegistry.
 */
public class TskNewProjectDropDownAction extends AbstractWizardDropDownAction {
	public TskNewProjectDropDownAction() {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				this, "org.eclipse.cdt.ui.open_project_wizard_action");
	}
	
	@Override
	protected IAction[] getWizardActions() {
		return TskCWizardRegistry.getProjectWizardActions();
	}
}
