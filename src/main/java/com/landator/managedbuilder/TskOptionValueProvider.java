/*
 * Collects the current values of a configuration's options into a map keyed by global option id,
 * then serves them as raw objects or string arrays. One constructor loads the toolchain and its
 * tools. For a resource configuration, the parent configuration is loaded first and then the
 * resource's own tools, whose values replace any with the same id. Include paths are stored after
 * variable expansion, quote removal and conversion to platform separators.
 */
package com.landator.managedbuilder;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;

public class TskOptionValueProvider {
	// The main data structure holding all the option values
	final Map<String, Object> m_option_value = new HashMap<String, Object>(100);

	public TskOptionValueProvider(IConfiguration configuration) {
		addConfigOptionValues(configuration);
	}

	public TskOptionValueProvider(IResourceConfiguration configuration) {
		addConfigOptionValues(configuration.getParent());
		ITool[] tools = configuration.getTools();
		for (ITool tool : tools)
			addToolOptionValues(tool);
	}

	public void addConfigOptionValues(IConfiguration configuration) {
		// Add global toolchain options for this configuration
		addToolOptionValues(configuration.getToolChain());
		// Add global tool options for this configuration
		ITool[] tools = configuration.getTools();
		for (ITool tool : tools) {
			addToolOptionValues(tool);
		}
	}

	/**
	 * Stores one value per option, in the form its kind's getter returns, with boolean options
	 * boxed as Boolean. A BuildException is swallowed and ends the loop, so options after the
	 * failing one in this holder are not stored.
	 */
	public void addToolOptionValues(IHoldsOptions h_tool) {
		try {
			for (IOption option : h_tool.getOptions()) {
				String id = TskManagedBuilderPlugin.globalId(option);
				Object value = null;
				switch (option.getValueType()) {
				case IOption.BOOLEAN: {
					value = option.getBooleanValue();
					m_option_value.put(id, value);
					break;
				}
				case IOption.ENUMERATED: {
					value = option.getValue();
					m_option_value.put(id, value);
					break;
				}
				case IOption.STRING: {
					value = option.getStringValue();
					m_option_value.put(id, value);
					break;
				}
				case IOption.STRING_LIST: {
					value = option.getStringListValue();
					m_option_value.put(id, value);
					break;
				}
				case IOption.INCLUDE_PATH: {
					value = expandFilePaths(option.getIncludePaths());
					m_option_value.put(id, value);
					break;
				}
				case IOption.PREPROCESSOR_SYMBOLS: {
					value = option.getDefinedSymbols();
					m_option_value.put(id, value);
					break;
				}
				case IOption.LIBRARIES: {
					value = option.getLibraries();
					m_option_value.put(id, value);
					break;
				}
				default: {
					value = option.getUserObjects();
					m_option_value.put(id, value);
					break;
				}
				}
			} // for (IOption option
		} catch (BuildException e) {
		}
	}

	public Object getValue(String id) {
		return m_option_value.get(id);
	}

	/**
	 * STRING gives a one-element array, list kinds give the stored array, and any other kind gives
	 * an array holding one empty string; an id with no stored value gives an array holding null,
	 * or null itself.
	 */
	public String[] getOptionValues(IOption option) throws BuildException {
		String id = TskManagedBuilderPlugin.globalId(option);
		String[] result = new String[] { "" };
		switch (option.getValueType()) {
			case IOption.STRING: {
				result = new String[] { (String) getValue(id) };
				break;
			}
			case IOption.STRING_LIST:
			case IOption.INCLUDE_PATH:
			case IOption.PREPROCESSOR_SYMBOLS:
			case IOption.LIBRARIES:
			case IOption.OBJECTS: {
				result = (String[]) getValue(id);
				break;
			}
			default:
				break;
		}
		return result;
	}

	protected String[] expandFilePaths(String[] a_paths) {
		// make a copy
		String[] l_paths = new String[a_paths.length];
		for (int i = 0; i < a_paths.length; i++) {
			l_paths[i] = expandFilePath(a_paths[i]);
		}	
		return l_paths;
	}

	/**
	 * Expands string variables without reporting undefined ones, strips one pair of enclosing
	 * double quotes and converts to platform separators. If substitution throws, the input is
	 * returned unchanged. For a quoted a/b on Windows, the result is a\b.
	 */
	protected String expandFilePath(String result) {
		{
			try {
				// expand variables
				result = VariablesPlugin.getDefault()
						.getStringVariableManager().performStringSubstitution(
								result, false);
				int length = result.length();
				// Remove double quotes around the path
				if (length >= 2 && result.charAt(0) == '\"'
						&& result.charAt( length - 1) == '\"') {
					result = result.substring(1, length - 1);
					length -= 2;
				}	
				// Change slashes to a platform specific representation
				result = new Path(result).toOSString();
			} catch (CoreException e) {
			}
		}
		return result;
	}
}
