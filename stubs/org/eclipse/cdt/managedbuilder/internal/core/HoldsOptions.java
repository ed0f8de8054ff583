// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * A tool or tool-chain. A copy has the holder it was copied from as superclass and inherits its
 * options; setting a value on an inherited option gives the copy its own option.
 */
public abstract class HoldsOptions extends BuildObject implements IHoldsOptions {
	protected final HoldsOptions superClass;
	final List<Option> options = new ArrayList<Option>();

	protected HoldsOptions(String id, String name, HoldsOptions superClass) {
		super(id, name);
		this.superClass = superClass;
	}

	public boolean isExtensionElement() {
		return superClass == null;
	}

	public IOption[] getOptions() {
		List<IOption> result = new ArrayList<IOption>(superClass == null ? List.of() : Arrays.asList(superClass.getOptions()));
		for (Option own : options) {
			int index = result.indexOf(own.getSuperClass());
			if (index < 0)
				result.add(own);
			else
				result.set(index, own);
		}
		return result.toArray(new IOption[0]);
	}

	/** @return the option of this holder that now has the value */
	public Option setOption(IOption option, Object value) {
		Option own = (Option) option;
		if (own.getOptionHolder() != this)
			own = new Option(this, own, option.getId() + "." + ManagedBuildManager.getRandomNumber());
		own.value = value;
		return own;
	}
}
