// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;

/** Starts a command with the given environment; its error output is merged into its output. */
public class CommandLauncher {
	public Process execute(IPath command, String[] args, String[] env, IPath workingDirectory) throws CoreException {
		List<String> commandLine = new ArrayList<String>();
		commandLine.add(command.toOSString());
		commandLine.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(commandLine).directory(workingDirectory.toFile()).redirectErrorStream(true);
		Map<String, String> environment = builder.environment();
		environment.clear();
		for (String variable : env) {
			int index = variable.indexOf('=');
			environment.put(variable.substring(0, index), variable.substring(index + 1));
		}
		try {
			return builder.start();
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot run " + command, e));
		}
	}
}
