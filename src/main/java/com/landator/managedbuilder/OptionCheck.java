/*
 * Answers the managed build's questions about whether an option is visible, enabled and used on
 * the command line. Each question builds a new TskOptionHandler for the given configuration and
 * asks it about the option.
 */
package com.landator.managedbuilder;

import com.landator.util.TskAssert;

import java.util.HashMap;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;

public class OptionCheck  extends HashMap implements IOptionApplicability {

	private static final long serialVersionUID = 1L;

	public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option)
		{
			// An option reaches the command line exactly when it is enabled.
			return isOptionEnabled(configuration, holder, option);
		}

		public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option)  {
			try {
				return new TskOptionHandler(configuration).isVisible(option);
			} catch (BuildException e) {
				// If the handler cannot be built, the failure goes to TskAssert and, should that
				// return, the option counts as visible.
				TskAssert.isTrue(false,e.getMessage()); return true;
			}		
		}

		public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option)  {
			try {
				return new TskOptionHandler(configuration).isEnabled(option);
			} catch (BuildException e) {
				TskAssert.isTrue(false,e.getMessage()); return true;
			}
		}

}
