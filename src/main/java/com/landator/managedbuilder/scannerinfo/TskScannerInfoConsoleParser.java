package com.landator.managedbuilder.scannerinfo;

import com.landator.managedbuilder.TskManagedBuilderPlugin;
import com.landator.util.TskUtilPlugin;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoConsoleParser;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * 
 * A scanner info console parser that parses the
 * console output of the compiler tool. It tries
 * to collect all symbols and include paths.
 * 
 * See TskExternalScannerInfoProvider for executing the command 
 * 
 */
public class TskScannerInfoConsoleParser implements IScannerInfoConsoleParser 
{

	// symbols and include path parse indicators
	private final String DEFINE = "#define";
	private final String UNDEF = "#undef";
	private boolean expectingIncludes;
	private Set<String> includes;
	private Map<String, String> symbols;

	// reference to the collector and project
	private IScannerInfoCollector _collector;
	private IProject _project;
    protected boolean m_hasErrors = false;

	public void startup(IProject project, IPath workingDirectory, IScannerInfoCollector collector, IMarkerGenerator markerGenerator) 
	{
		_project = project;
		_collector = collector;
		expectingIncludes = false;
		includes = new LinkedHashSet<String>();
		symbols = new HashMap<String, String>();
	}

	
	/**
	 * Matches a lowercase word, whitespace, then E, S or F with digits and a colon at line start,
	 * e.g. "abc E100:".
	 */
	static final Pattern errorline = Pattern.compile("^[a-z]\\w+\\s[ESF]\\d+:");
	protected boolean isErrorLine(String line)
	{
		if(errorline.matcher(line).find()) 
		{
			TskUtilPlugin.logError("ScannerInfo: error in command line: \""+line+"\"");
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.make.core.scannerconfig.IScannerInfoConsoleParser#processLine(java.lang.String)
	 */
	public boolean processLine(String line) 
	{

		// After the first error line the rest of the output is ignored; only the predefined
		// include directory is contributed.
		if(m_hasErrors)
			return true;

        // if we have a faulty command line we take the predefined
        // Include directories and that's it.
        if(isErrorLine(line))
        {
        	addIncludeDir(TskManagedBuilderPlugin.getIncludeDir(_project));
        	m_hasErrors = true;
        	return true;
        }
        

		// see if we have a define line and put it in the hash
		if(line.startsWith(DEFINE)) 
		{
			//#define CONSTANT = some value
			String symbol = null;
			String value = null;
			// At most three parts, so the value keeps inner spaces: "#define A 1 + 2" gives A and
			// "1 + 2". The tokens[0] check rejects lines like "#defineX".
			String[] tokens = line.split("\\s+", 3);
			if(tokens[0].equals(DEFINE)) 
			{
				switch(tokens.length) 
				{
				case 2:
					symbol = tokens[1];
				break;
				case 3:
					symbol = tokens[1];
					value = tokens[2];
				break;
				}
				symbols.put(symbol, value);
			}
		}
		else if(line.startsWith(UNDEF)) 
		{
			String[] tokens = line.split("\\s+", 3);
			if(tokens[0].equals(UNDEF))
				symbols.remove(tokens[1]);
		}
		
		// ignore output until the include file search list is displayed
		if (line.equals("Include file search list:"))
		{
			expectingIncludes = true;
		} 
		else if (line.equals("Predefinitions:")) 
		{
			expectingIncludes = false;
		} 
		else if(expectingIncludes) 
		{
			addIncludeDir(line);
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.make.core.scannerconfig.IScannerInfoConsoleParser#shutdown()
	 */
	public void shutdown() 
	{
		//add discovered info to the collector
		Map map = new HashMap();
		// The set has already dropped duplicate paths and keeps their output order.
		map.put(ScannerInfoTypes.INCLUDE_PATHS, includes);
		map.put(ScannerInfoTypes.SYMBOL_DEFINITIONS, symbols);
		_collector.contributeToScannerConfig(_project, map);
	}


	protected void addIncludeDir(String s)
	{
		// strip a trailing separator and convert the separators to
		// the local flavour
		if(!s.equals(""))
		{
			// Stripping the trailing separator makes "dir/" and "dir" the same entry in the set.
			IPath path = new Path(s).removeTrailingSeparator();
			includes.add(path.toOSString());
		}
	}

}
