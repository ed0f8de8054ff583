package com.landator.managedbuilder.scannerinfo;

import com.landator.managedbuilder.TskManagedBuilderPlugin;
import com.landator.util.TskString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.managedbuilder.scannerconfig.IManagedScannerInfoCollector;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * A scanner info collector 
 * 
 */
public class TskScannerInfoCollector implements IManagedScannerInfoCollector 
{
	/**
	 * A non-static inner class, so each instance keeps a reference to the collector that created
	 * it, including instances held in the static cache.
	 */
	public class ScannerInfo
	{
		public Map<String, String> m_definedSymbols;
		public List<String> m_includePaths;
		
		public ScannerInfo()
		{
			m_definedSymbols = new HashMap<String, String>();
			m_includePaths = new ArrayList<String>();
		}
	}
	// it can be that multiple resources trigger generating the scannerInfo for a project.
	// Reuse the collected info for resources in the same project. In principe only headers.
	protected Map<Object, ScannerInfo> m_info;

	protected IProject m_project;
	protected Map<String, Map<String, String>> m_extensionmap;
	/**
	 * Shared by all collectors and keyed by the command line; nothing in this class removes
	 * entries.
	 */
	static protected Map<String, ScannerInfo> scannerInfoCache = new HashMap<String, ScannerInfo>();
	protected String m_command;
	
	public TskScannerInfoCollector()
	{
		m_project = null;
		m_extensionmap = new HashMap<String, Map<String,String>>();
		m_info = new HashMap<Object, ScannerInfo>();
	}
	/**
	 * Returns a Map of the symbols collected for the current project.
	 * If the symbol is defined, then the name is a map key, 
	 * and value (String) can be either provided in the map (if specified) or just set to an empty String.
	 * An empty map is returned if no info was collected.
	 */
	@SuppressWarnings("unchecked")
	public Map getDefinedSymbols() 
	{
		// m_info is keyed by scope; only info contributed with the project itself as scope is
		// found here.
		ScannerInfo info = m_info.get(m_project);
		if(info != null)
			return info.m_definedSymbols;
				
		// A new empty map on each call, so changes to it are not kept.
		return new HashMap<String, String>();
	}

	/**
	 * Returns a List of {@link java.lang.String Strings} representing the include paths
	 * collected for the current project.
	 * An empty list is returned if no info was collected.
	 */
	@SuppressWarnings("unchecked")
	public List getIncludePaths() 
	{
		ScannerInfo info = m_info.get(m_project);
		if(info != null)
			return info.m_includePaths;
		
		return new ArrayList<String>();
	}

	/**
	 * Sets the project whose collected info is returned by
	 * getDefinedSymbols and getIncludePaths.
	 */
	@SuppressWarnings("unchecked")
	public void setProject(IProject project) 
	{
		m_project = project;
	}

	/**
	 * The {@link java.util.Map} should contain exactly two keys:
	 * {@link org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes#INCLUDE_PATHS} for the {@link java.util.List} of
	 * {@link java.lang.String Strings} representing the paths and
	 * {@link org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes#SYMBOL_DEFINITIONS} for the {@link java.util.Map} of
	 * {@link java.lang.String Strings} representing the symbols/macros defined by the compiler.
	 * Note it should be context-insensitive, i.e. apply as a whole for all resources associated  
	 * with the specified scope.
	 */
	@SuppressWarnings("unchecked")
	public void contributeToScannerConfig(Object scope, Map scannerInfo) 
	{
		// A new object each time, so an entry cached under an earlier command is not changed.
		ScannerInfo info = new ScannerInfo();
		m_info.put(scope, info);
		
		// Target symbols go in first and compiler symbols overwrite any with the same name. The
		// scope's earlier symbols are replaced, not merged.
		info.m_definedSymbols = getTargetExtensions();
		// The SYMBOL_DEFINITIONS entry has to be a map, since putAll does not accept null.
		info.m_definedSymbols.putAll((Map<String, String>)scannerInfo.get(ScannerInfoTypes.SYMBOL_DEFINITIONS));

		Object paths = scannerInfo.get(ScannerInfoTypes.INCLUDE_PATHS);
		info.m_includePaths = new ArrayList<String>();
		// Any Collection is accepted; the parser passes a Set, so the path order follows that set.
		if(paths instanceof Collection)
			info.m_includePaths.addAll((Collection)paths);
		
		// cache the info under the compile command
		if(m_command!=null)
			scannerInfoCache.put(m_command, info);
	}
	
	public void contributeToScannerConfig(Object scope, ScannerInfo scannerInfo) 
	{
		// Stores the given object itself, which may also be held in the cache.
		m_info.put(scope, scannerInfo);
	}
	
	/**
	 * Read the symbols from the extensionPoint definitions. only symbols belonging to
	 * the given target will be added.
	 * 
	 * @param target
	 * @param symbolTbl
	 */
	public void readTargetExtensions(String target, Map<String, String>symbolTbl)
	{
		IExtensionPoint point = Platform.getExtensionRegistry().
		getExtensionPoint("com.landator.managedbuilder","targetExtensions");
		
		IExtension definition[] = point.getExtensions();
		for(int index=0, length=definition.length; index<length; index++)
		{
			// Get the value of the extension point for that definition.
			// Some plugins may provide more than one rule.      
			IConfigurationElement[] rules = definition[index].getConfigurationElements();
			for(IConfigurationElement rule : rules)
			{
				if("symbols".equals(rule.getName()))
				{
					// get the target segment
					if(!target.equals(rule.getAttribute("target")))
						continue;
					String names = rule.getAttribute("names");
					if(names!=null)
					{
						// a name is is either only the tokenname or a token/value pair
						for(String name:TskString.EscapedSplit(names,';'))
						{
							String[] tokens = name.split("=",2);
							if(tokens.length<2 || tokens[1].trim().length()==0)
								symbolTbl.put(tokens[0], "/**/");
							else
								symbolTbl.put(tokens[0], tokens[1]);
						}
					}
				}
			}
		}
	}

	/**
	 * Get all macro symbols (target specific) read from the 
	 * extension point definitions.
	 * @return a new map with the target symbols
	 */
	public Map<String, String> getTargetExtensions()
	{
		HashMap<String, String>tbl = new HashMap<String, String>();
		
		// Extension symbols are read from the registry once per target for each collector
		// instance.
		String t = TskManagedBuilderPlugin.getTarget(m_project);
		Map<String, String> cached = m_extensionmap.get(t);
		if(cached==null)
		{
			readTargetExtensions(t, tbl);
			// A copy is cached because the returned map is later filled with compiler symbols.
			m_extensionmap.put(t, new HashMap<String, String>(tbl));
		}
		else
			tbl.putAll(cached);
		
		return tbl;
	}
	
	/**
	 * Returns previously contributed scanner info for specified scope.
	 * If no info is provided <code>null</code> is returned.
	 * 
	 *  @param scope Object the scope in which the info 
	 *  was supplied.
	 *  @param type IScannerInfoConstants the type
	 * of the info requested.
	 * @return List
	 */

	public List getCollectedScannerInfo(Object scope, ScannerInfoTypes type)
	{
		ScannerInfo info = m_info.get(scope);
		if(info!=null)
		{
			if(type==ScannerInfoTypes.SYMBOL_DEFINITIONS)
			{
				// cdt knows only 'item' or 'item=value..'
				Map <String, String> map = info.m_definedSymbols;
				List<String> result = new ArrayList<String>();
				for(Map.Entry<String, String> symbol : map.entrySet())
				{
					String value = symbol.getValue();
					// A null value (from a bare #define) or an empty one is emitted as the name
					// alone.
					if (value != null && value.length() > 0)
						result.add(symbol.getKey()+"="+value);
					else
						result.add(symbol.getKey());
				}
				return result;
				
			}
			if (type==ScannerInfoTypes.INCLUDE_PATHS)
			{
				return info.m_includePaths;
			} 
		}
		// null for an unknown scope or any other info type.
		return null;
	}


	/**
	 * Set the compile command that is currently being executed
	 * @param command
	 */
	public void setScannerInfoCommand(String command) 
	{
		this.m_command = command;
	}

}
