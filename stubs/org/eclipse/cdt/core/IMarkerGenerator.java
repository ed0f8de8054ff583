// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.core;

/** Makes problem markers of a tool's output; the stand-in hands none. */
public interface IMarkerGenerator {
}
