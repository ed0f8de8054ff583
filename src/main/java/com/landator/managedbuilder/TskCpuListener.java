/*
 * Keeps a list of CPU-change listeners per project and, after each workspace change, checks
 * whether a project's managed-build settings file is in the delta. For each such project it reads
 * the default configuration's name and the CPU from getTarget. It calls the listeners only when
 * that pair differs from the pair last told, so saving again without a change stays silent. The
 * single instance registers itself for POST_CHANGE events when getDefault first creates it.
 */
package com.landator.managedbuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Watches the saved build settings of the projects it has listeners for, and tells those
 * listeners when the project's default configuration or its CPU changed.
 */
public class TskCpuListener implements IResourceChangeListener {
	private static TskCpuListener s_default;
	private final Map<IProject, List<ICpuChangeListener>> m_listeners = new HashMap<IProject, List<ICpuChangeListener>>();
	/** The configuration name and CPU last told, per project. */
	private final Map<IProject, List<String>> m_notified = new HashMap<IProject, List<String>>();

	public static synchronized TskCpuListener getDefault() {
		if (s_default == null) {
			s_default = new TskCpuListener();
			// Registering only at creation means the workspace holds this listener once, so each
			// event is handled once.
			ResourcesPlugin.getWorkspace().addResourceChangeListener(s_default, IResourceChangeEvent.POST_CHANGE);
		}
		return s_default;
	}

	public synchronized void installCpuChangeListener(IProject project, ICpuChangeListener listener) {
		List<ICpuChangeListener> listeners = m_listeners.get(project);
		if (listeners == null) {
			listeners = new ArrayList<ICpuChangeListener>();
			m_listeners.put(project, listeners);
		}
		// The list allows duplicates, so a listener installed twice is called twice per change.
		listeners.add(listener);
	}

	@Override
	public synchronized void resourceChanged(IResourceChangeEvent event) {
		for (Map.Entry<IProject, List<ICpuChangeListener>> entry : m_listeners.entrySet()) {
			IProject project = entry.getKey();
			if (event.getDelta().findMember(project.getFile(ManagedBuildManager.SETTINGS_FILE_NAME).getFullPath()) == null)
				continue;
			IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
			IConfiguration config = info == null ? null : info.getDefaultConfiguration();
			// Without build info or a default configuration the project is skipped, and its last
			// told pair stays as it was.
			if (config == null)
				continue;
			List<String> state = new ArrayList<String>();
			state.add(config.getName());
			state.add(TskManagedBuilderPlugin.getTarget(project));
			// put stores the new pair and returns the old one, null the first time, so the first
			// pair always notifies; for example ["Debug","tc2"] after ["Debug","tc1"] notifies,
			// and the same pair again does not.
			if (!state.equals(m_notified.put(project, state)))
				for (ICpuChangeListener listener : entry.getValue())
					listener.changeNotification(project, state.get(0), state.get(1));
		}
	}
}
