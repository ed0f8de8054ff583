/*
 * Resolves a dynamic variable by handing back the argument it was given, unchanged.
 */
package com.landator.managedbuilder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

public class BuildConfigResolver implements IDynamicVariableResolver
{
  public BuildConfigResolver()
  {
    super();
  }

  public String resolveValue(IDynamicVariable variable, String argument) throws CoreException
  {
    // A variable used without an argument resolves to an empty string rather than null.
    return (argument == null) ? "" : argument; //$NON-NLS-1$
  }
}
