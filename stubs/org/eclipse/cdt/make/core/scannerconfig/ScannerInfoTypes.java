// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.make.core.scannerconfig;

/** The kinds of scanner info a collector is given. */
public final class ScannerInfoTypes {
	public static final ScannerInfoTypes INCLUDE_PATHS = new ScannerInfoTypes();
	public static final ScannerInfoTypes SYMBOL_DEFINITIONS = new ScannerInfoTypes();

	private ScannerInfoTypes() {
	}
}
