package com.landator.managedbuilder;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;

/**
 * The TskValueHandler installs a CpuChangeListener for an IProject whenever
 * the 'cpu' option is changed on an IConfiguration. This should ensure a
 * listener is registered.
 * 
 * @see org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler#handleValue(org.eclipse.cdt.managedbuilder.core.IBuildObject, org.eclipse.cdt.managedbuilder.core.IHoldsOptions, org.eclipse.cdt.managedbuilder.core.IOption, java.lang.String, int)
 */
public class TskValueHandler implements IManagedOptionValueHandler {

	@Override
	public boolean handleValue(IBuildObject buildObj,
			IHoldsOptions holder, IOption option,
			String extraArg, int event) {
		
		// Only EVENT_APPLY is acted on; every other event returns true without doing anything.
		if(event == EVENT_APPLY
				&& holder instanceof IToolChain
				&& buildObj instanceof IConfiguration) {
			
			String optfqn = TskManagedBuilderPlugin.globalId(option);
			if(TskManagedBuilderPlugin.isCpuOption(optfqn)) {
				// check if the configuration has associated project, and
				// if so, install a listener if not installed already
				IProject project = TskManagedBuilderPlugin.getProject(buildObj);
				if(project != null)
					TskProjectTracker.install(project);
			}
			
			// mark all tools for rebuild
			for(ITool tool : ((IConfiguration)buildObj).getTools()) {
				tool.setRebuildState(true);
			}
		}
		return true;
	}

	@Override
	public boolean isDefaultValue(IBuildObject buildObj,
								  IHoldsOptions holder, 
								  IOption option,
								  String extraArg) {
		// Never reports an option value as default.
		return false;
	}

	@Override
	public boolean isEnumValueAppropriate(IBuildObject buildObj,
			IHoldsOptions holder, IOption option,
			String extraArg1, String extraArg2) {
		return true;
	}
}
