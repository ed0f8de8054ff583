// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

/** Asked whether an option is shown, can be edited and goes on the command line. */
public interface IOptionApplicability {
	public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option);

	public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option);

	public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option);
}
