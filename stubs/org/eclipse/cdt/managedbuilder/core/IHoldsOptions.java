// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

/** A tool or tool-chain. */
public interface IHoldsOptions extends IBuildObject {
	/** @return the options, each inherited one replaced by this holder's own copy when it has one */
	public IOption[] getOptions();
}
