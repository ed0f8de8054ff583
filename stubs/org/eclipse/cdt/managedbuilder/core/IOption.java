// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.managedbuilder.core;

/**
 * An option of a tool or tool-chain. A project's copy of an option has the option it was copied
 * from as superclass; the option declared in a plugin.xml is the extension element.
 */
public interface IOption extends IBuildObject {
	public static final int BOOLEAN = 0;
	public static final int ENUMERATED = 1;
	public static final int STRING = 2;
	public static final int STRING_LIST = 3;
	public static final int INCLUDE_PATH = 4;
	public static final int PREPROCESSOR_SYMBOLS = 5;
	public static final int LIBRARIES = 6;
	public static final int OBJECTS = 7;

	public int getValueType();

	/** @return the option's command: for this project, in the option language */
	public String getCommand();

	public String getEnumCommand(String id);

	public String getEnumeratedId(String name);

	/** @return the names of the enumerated values */
	public String[] getApplicableValues();

	public boolean getBooleanValue() throws BuildException;

	/** @return the value: for an enumerated option, the id of the selected value */
	public Object getValue();

	public String getStringValue() throws BuildException;

	public String[] getStringListValue() throws BuildException;

	public String[] getIncludePaths() throws BuildException;

	public String[] getDefinedSymbols() throws BuildException;

	public String[] getLibraries() throws BuildException;

	public String[] getUserObjects() throws BuildException;

	public IHoldsOptions getOptionHolder();

	public boolean isExtensionElement();

	public IOption getSuperClass();
}
