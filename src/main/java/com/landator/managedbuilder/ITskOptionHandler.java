package com.landator.managedbuilder;

/* ===========================================================================
 *
 * DESCRIPTION:
 *
 * When an option is changed through the settings this handler is called
 * in order to calculate the effect of this. The structure of the test settings
 * dictates that there may be interaction between the various values of the options
 * and that everything must be calculated, rather than only the value of the currently
 * given option.
 * 
 * ABSTRACT:	definition of all commands that we want to intercept
 * 
 *  ==========================================================================*/

public interface ITskOptionHandler {
	/**
	 * @param fn the delegate handler for handling options
	 * 
	 */
	public abstract void setOptionHandler(TskOptionHandler.FnHandler fn);

	/**
	 * returns all settings correctly expanded
	 * e.g. --option=fool,"file2",$(EXPANDVARLIST1)
	 * @return the command string including the prefix
	 * the prefix is assumed to be incorporated into the command
	 */
	public String getCommandString(String prefix);

}
