package com.landator.managedbuilder.scannerinfo;

import com.landator.managedbuilder.TskManagedBuilderPlugin;
import com.landator.util.TskArray;
import com.landator.util.TskUtilPlugin;

import java.util.Vector;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.make.internal.core.scannerconfig2.DefaultRunSIProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * 
 * Customized DefaultRunSIProvider.
 * Runs the compiler to collect the scanner info; the output is
 * parsed by the TskScannerInfoConsoleParser.
 * 
 */
public class TskExternalScannerInfoProvider extends  DefaultRunSIProvider 
{

	public static final String PREPROCESS_AND_COMPILE = "--no-preprocessing-only";
	/**
	 * Inits the environment for executing the compiler tool. A command is created based on 
	 * the type ("cc" or "c") to be preprocessed.
	 * @return <code>true</code> if the compiler executable is ready to be executed,
	 * <code>false</code> otherwise (also when cached info has been contributed).
	 */
	@Override 
	protected boolean initialize() 
	{
		// super.initialize sets resource, collector and fCompileCommand used below; if it fails
		// nothing runs.
		if (!super.initialize())
			return false;

		IProject project = resource.getProject();
		String binDirectory = TskManagedBuilderPlugin.getBinDir(project);			

		// The compiler is looked up in the project's bin directory rather than on the path.
		fCompileCommand = new Path(binDirectory).append(fCompileCommand);
		// Scanner info command the default compiler
		String args;
		try
		{
			if (project.hasNature(CCProjectNature.CC_NATURE_ID))
			{
				args = TskManagedBuilderPlugin.getToolOptionsForExtension(resource,"cc", true, null);
				// Without tool options there is no command to run, so the scanner info run is
				// skipped.
				if(args==null)
				{
					return false;
				}
				else
					args += " args.cc -Ed";
				
			}
			else
			{
				args = TskManagedBuilderPlugin.getToolOptionsForExtension(resource, "c", true, null);
				if(args==null)
				{
					return false;
				}
				else
					args += " args.c -Ed";
			}
		}
		catch(CoreException e)
		{
			TskUtilPlugin.logException(e);
			return false;
		}

		// we may already have a cached result
		if(collector instanceof TskScannerInfoCollector)
		{
			// The key is the full command line. When another resource yields the same command,
			// cached info is contributed and no process is started.
			String key = fCompileCommand + " " + args;
			TskScannerInfoCollector.ScannerInfo ci =
				TskScannerInfoCollector.scannerInfoCache.get(key);
			if(ci!=null)
			{
				((TskScannerInfoCollector)collector).contributeToScannerConfig(resource, ci);
				// this is all we need to do
				return false;
			}
			else
			{
				((TskScannerInfoCollector)collector).setScannerInfoCommand(key);
			}
				
		}
		
		fCompileArguments = splitArguments(args);
		return true;
	}


	/**
	 * Adds COPYRIGHT=TASKING to the environment.
	 * @param launcher
	 */
	@Override 
	protected String[] setEnvironment(CommandLauncher launcher) 
	{
		// always switch on the copyright.
		String[] env = super.setEnvironment(launcher);
		return TskArray.extendArray(env, "COPYRIGHT=TASKING");
	}

	public TskExternalScannerInfoProvider()
	{
		super();
	}
	
	/**
	 * Splits on spaces outside double quotes. Quotes are dropped, repeated spaces give no empty
	 * arguments, and an unbalanced quote keeps the rest as one argument, e.g. -I"a b" -Ed gives
	 * -Ia b and -Ed. Only a last argument equal to PREPROCESS_AND_COMPILE is dropped; the same
	 * text earlier stays.
	 */
	protected String[] splitArguments(String args)
	{
		Vector<String> strs = new Vector<String>();
		boolean quoted=false;
		
		StringBuffer buffer = new StringBuffer();
		for(char c:args.toCharArray())
		{
			// quotes toggle the state of the 'quoted' boolean
			if(c==' ' && !quoted)
			{
				if(buffer.length()>0)
				{
					strs.add(buffer.toString());
					buffer.setLength(0);
				}
				continue;
			}

			if(c=='"')
			{
				quoted = !quoted;
				continue;
			}
			
			buffer.append(c);
		}
		
		// final part
		if(buffer.length()>0 && !PREPROCESS_AND_COMPILE.equals(buffer.toString()))
			strs.add(buffer.toString());
			
		return strs.toArray(new String[0]);
	}
}
