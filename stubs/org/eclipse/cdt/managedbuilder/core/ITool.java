// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IHoldsOptions {
	/** @return the tool-chain or resource configuration of the tool */
	public IBuildObject getParent();

	public ITool getSuperClass();

	public boolean isExtensionElement();

	public void setRebuildState(boolean rebuild);

	public String getToolCommand();
}
