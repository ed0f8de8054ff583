package com.landator.managedbuilder;

import com.landator.util.TskUtilPlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * The TskProjectTracker is responsible of propagating configuration changes 
 * to the appropriate change listeners.
 * 
 * For the configuration changes, the TskProjectTracker adds itself as a CPU
 * listener to the TskCpuListener. When a change is noted, the
 * changeNotification is called on the TskProjectTracker. This will forward
 * the change notification to the change listeners installed in the
 * extension point.
 * 
 * Forwarding of change notifications can be suppressed by setting the onHold
 * member to true.
 */
public class TskProjectTracker implements ICpuChangeListener {
	
	/**
	 * The collection of change listeners.
	 */
	protected final static Collection<ICpuChangeListener> m_listeners = 
		new Vector<ICpuChangeListener>();
	
	/**
	 * Prevents forwarding change notifications while other data is being
	 * changed.
	 */
	boolean m_onHold = false;
	
	/**
	 * A map of installed projects.
	 */
	protected final static Map<IProject, TskProjectTracker> 
		m_installedProjects = new HashMap<IProject, TskProjectTracker>();
	
	/**
	 * Constructor is private. TskProjectTracker install objects are retrieved
	 * using the install method, and the same object is returned for the same 
	 * project.
	 */
	private TskProjectTracker(IProject project) {
	}
	
	/**
	 * Installs a project tracker in the project. If the project tracker already
	 * is installed, the previous object is returned. Otherwise a new tracker
	 * is constructed, registered as CPU change listener and returned.
	 * 
	 * @param project The project.
	 * @return The installed listener.
	 */
	public static TskProjectTracker install(IProject project) {
		// Repeated calls for the same project return the same tracker and do not register a second
		// CPU listener.
		TskProjectTracker listener = m_installedProjects.get(project);
		if(listener == null) {
			listener = new TskProjectTracker(project);
			m_installedProjects.put(project, listener);
			// install a new cpuListener on top of the regular cpuListener
			TskCpuListener cpuListener = TskCpuListener.getDefault();
			cpuListener.installCpuChangeListener(project, listener);
		}
		return listener;
	}
	
	/***************************************************************
	 * 
	 * ICpuChangeListener
	 * 
	 ***************************************************************/

	/**
	 * Convenience function used to temporarily disable propagation of change 
	 * notification.
	 *   
	 * @param hold		true to suppress change notifications
	 */
	public void hold(boolean hold) {
		// The hold flag is per tracker, so per project, while the listener collection is shared by
		// all trackers.
		m_onHold = hold;
	}
		
	/**
	 * Forwards the change notification to all registered change listeners,
	 * unless the tracker is on hold.
	 * 
	 * @param project		The project for which the change is reported.
	 * @param selectedConf	The new selected configuration.
	 * @param newTarget		The new selected CPU model.
	 */
	@Override
	public void changeNotification(
			IProject project,
			String selectedConf, String newTarget) {
		// Notifications arriving while on hold are dropped, not queued for later.
		if(!m_onHold) {
			for(ICpuChangeListener listener : m_listeners) {
				// Listeners are called in the order they were read from the extension registry.
				listener.changeNotification(project, selectedConf, newTarget);
			}
		}
	}

	/************************************************************************
	 * 
	 * Static Class Methods and Members
	 * 
	 *************************************************************************/
	
	static {
        // Fill members from extension points.
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.landator.managedbuilder", "targetExtensions");
        // This block runs once, when the class is first loaded, so listeners contributed
        // afterwards are never picked up.
        IExtension[] extensions = extensionPoint.getExtensions();
        
        for(IExtension ex : extensions) {
        
        	IConfigurationElement[] elements = ex.getConfigurationElements();
        
        	for(IConfigurationElement ele : elements) {
        	
        		// Only "cpuChangeListener" elements count. A class that fails to instantiate (logged)
        		// or does not implement ICpuChangeListener is left out.
        		if("cpuChangeListener".equals(ele.getName())) {
        			try {
        				Object listener = ele.createExecutableExtension("class");
        				if(listener instanceof ICpuChangeListener)
        					m_listeners.add((ICpuChangeListener) listener);
        				
        			} catch (CoreException e) {
        				TskUtilPlugin.logException(e);
        			}
        		}
        	}
        }
   }
}
