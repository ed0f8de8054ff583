// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.internal.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The C folder, file and type wizards: the org.eclipse.ui.newWizards wizards whose class element
 * has the parameter cfolder, cfile or ctype set to true.
 */
public class CWizardRegistry {
	public static String[] getFolderWizardIDs() {
		return getWizardIDs("cfolder");
	}

	public static String[] getFileWizardIDs() {
		return getWizardIDs("cfile");
	}

	public static String[] getTypeWizardIDs() {
		return getWizardIDs("ctype");
	}

	private static String[] getWizardIDs(String parameter) {
		List<String> ids = new ArrayList<String>();
		for (IConfigurationElement wizard : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.newWizards"))
			for (IConfigurationElement classElement : wizard.getChildren("class"))
				for (IConfigurationElement param : classElement.getChildren("parameter"))
					if (parameter.equals(param.getAttribute("name")) && "true".equals(param.getAttribute("value")))
						ids.add(wizard.getAttribute("id"));
		return ids.toArray(new String[0]);
	}
}
