package com.landator.managedbuilder;

/**
 * Dependency calculator for assembler files
 */

public class TskAsmDependencyCalculator extends TskDependencyCalculator {

	/* calculator type of the assembler dependency calculator */
	public int getCalculatorType() {
		// Fixed calculator type reported for assembler sources.
		return 4;
	}
}
