// Stand-in for CDT, written from the callers in this project (not CDT's code); not shipped.
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.List;
import java.util.Map;

public interface IScannerInfoCollector {
	/** @param scannerInfo the info by ScannerInfoTypes */
	public void contributeToScannerConfig(Object scope, Map scannerInfo);

	public List getCollectedScannerInfo(Object scope, ScannerInfoTypes type);
}
