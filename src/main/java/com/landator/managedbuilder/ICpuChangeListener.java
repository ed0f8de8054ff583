/*
 * Callback that receives a project configuration's newly chosen CPU.
 */
package com.landator.managedbuilder;

import org.eclipse.core.resources.IProject;

public interface ICpuChangeListener {
	public abstract void changeNotification(IProject project,String configname, String cpu);
}
