// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;

public class Option extends BuildObject implements IOption {
	private final HoldsOptions holder;
	private final Option superClass;
	private final int valueType;
	private final String command;
	/** id, name and command of each enumerated value */
	private final List<String[]> enumValues;
	public final IManagedOptionValueHandler valueHandler;
	Object value;

	/** An option declared for the holder, with its default value (Boolean, String or String[]). */
	public Option(HoldsOptions holder, String id, String name, int valueType, String command, Object defaultValue,
			IManagedOptionValueHandler valueHandler) {
		super(id, name);
		this.holder = holder;
		this.superClass = null;
		this.valueType = valueType;
		this.command = command;
		this.enumValues = new ArrayList<String[]>();
		this.valueHandler = valueHandler;
		this.value = defaultValue;
		holder.options.add(this);
	}

	/** The holder's own copy of an option it inherits. */
	Option(HoldsOptions holder, Option superClass, String id) {
		super(id, superClass.getName());
		this.holder = holder;
		this.superClass = superClass;
		this.valueType = superClass.valueType;
		this.command = superClass.command;
		this.enumValues = superClass.enumValues;
		this.valueHandler = superClass.valueHandler;
		holder.options.add(this);
	}

	public void addEnumValue(String id, String name, String enumCommand) {
		enumValues.add(new String[] { id, name, enumCommand });
	}

	private String enumField(int key, String match, int field) {
		for (String[] enumValue : enumValues)
			if (enumValue[key].equals(match))
				return enumValue[field];
		return null;
	}

	public int getValueType() {
		return valueType;
	}

	public String getCommand() {
		return command;
	}

	public String getEnumCommand(String id) {
		return enumField(0, id, 2);
	}

	public String getEnumeratedId(String name) {
		return enumField(1, name, 0);
	}

	public String[] getApplicableValues() {
		String[] names = new String[enumValues.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = enumValues.get(i)[1];
		return names;
	}

	public boolean getBooleanValue() {
		return (Boolean) value;
	}

	/**
	 * An option made by the inheriting constructor starts with a null value, and this stub returns
	 * that null as it stands, unlike CDT, which falls back to the superclass option's value when
	 * the option has no value of its own.
	 */
	public Object getValue() {
		return value;
	}

	public String getStringValue() {
		return (String) value;
	}

	public String[] getStringListValue() {
		return (String[]) value;
	}

	public String[] getIncludePaths() {
		return (String[]) value;
	}

	public String[] getDefinedSymbols() {
		return (String[]) value;
	}

	public String[] getLibraries() {
		return (String[]) value;
	}

	public String[] getUserObjects() {
		return (String[]) value;
	}

	public IHoldsOptions getOptionHolder() {
		return holder;
	}

	public boolean isExtensionElement() {
		return superClass == null;
	}

	public IOption getSuperClass() {
		return superClass;
	}
}
