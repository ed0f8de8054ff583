// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.internal.ui.wizards;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/** A tool-bar drop-down whose menu lists the wizard actions; pressing it runs the first one. */
public abstract class AbstractWizardDropDownAction extends Action implements IMenuCreator, IWorkbenchWindowPulldownDelegate2 {
	private Menu menu;

	public AbstractWizardDropDownAction() {
		setMenuCreator(this);
	}

	protected abstract IAction[] getWizardActions();

	public Menu getMenu(Control parent) {
		dispose();
		return fill(menu = new Menu(parent));
	}

	public Menu getMenu(Menu parent) {
		dispose();
		return fill(menu = new Menu(parent));
	}

	private Menu fill(Menu newMenu) {
		for (IAction action : getWizardActions())
			new ActionContributionItem(action).fill(newMenu, -1);
		return newMenu;
	}

	public void dispose() {
		if (menu != null)
			menu.dispose();
		menu = null;
	}

	public void run() {
		IAction[] actions = getWizardActions();
		if (actions.length > 0)
			actions[0].run();
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
