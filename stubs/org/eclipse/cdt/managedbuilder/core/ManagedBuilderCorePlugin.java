// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

public class ManagedBuilderCorePlugin {
	public static final String MANAGED_MAKE_PROJECT_ID = "org.eclipse.cdt.managedbuilder.core.managedMake";
}
