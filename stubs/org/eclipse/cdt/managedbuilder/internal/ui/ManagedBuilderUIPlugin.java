// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public class ManagedBuilderUIPlugin {
	/** Logs the error in the platform log. */
	public static void log(Throwable e) {
		ILog.of(ManagedBuilderUIPlugin.class).log(Status.error(String.valueOf(e.getMessage()), e));
	}
}
