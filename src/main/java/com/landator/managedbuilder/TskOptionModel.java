/*
 * Parses the command string of every option in a managed-build configuration into lists of
 * function objects, and caches one model per toolchain id. getOptionModel looks up or builds a
 * model. The constructor walks the toolchain and its superclass chain, then the filtered tools,
 * registering each holder and its options. It parses each option's command, and each enumerated
 * value's command, once through parseFnList into m_parsed_options. Parsing $sub, $tool and
 * $toolref calls also fills the reverse indexes read by getSubOptions, getToolOptions and
 * getToolRefs. getFnList never parses, so it only finds ids that were parsed during construction.
 */
package com.landator.managedbuilder;

import com.landator.util.TskAssert;
import com.landator.util.TskUtilPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;

public class TskOptionModel {
	/**
	 * Shared instance returned by getSubOptions for keys with no entry, so callers get an empty
	 * set instead of null.
	 */
	protected static final Set<String> EMPTY_SET = new HashSet<String>();
	/**
	 * Shared list returned by getFnList for unknown or unparsed ids.
	 */
	protected static final List<BaseFunction> EMPTY_FNLIST = new Vector<BaseFunction>();
	/**
	 * Cache of built models keyed by toolchain id and shared by all instances; an entry is built
	 * once and returned for every later call with the same toolchain id.
	 */
	protected static final Map<String, TskOptionModel> m_configs = new HashMap<String, TskOptionModel>();
	/**
	 * Parsed function lists keyed by option global id or by enumerated-value id, filled by
	 * parseFnList.
	 */
	protected final Map<String, List<BaseFunction>> m_parsed_options = new HashMap<String, List<BaseFunction>>();
	/**
	 * Reverse index from the id named first in a $sub call to the ids of the options whose
	 * commands contain that call, kept sorted by TreeSet.
	 */
	protected final Map<String, Set<String>> m_sub_options = new HashMap<String, Set<String>>();
	/**
	 * Reverse index from a tool id named in a $tool call to the ids of the options whose commands
	 * name it.
	 */
	protected final Map<String, Set<String>> m_tool_options = new HashMap<String, Set<String>>();
	/**
	 * Maps the global id of the Tool holding an option with a $toolref call to the tool ids listed
	 * in that call.
	 */
	protected final Map<String, Set<String>> m_tool_refs = new HashMap<String, Set<String>>();
	/**
	 * Maps both an option's global id and each of its enumerated value ids to the same IOption, so
	 * lookups by either kind of id resolve.
	 */
	protected final Map<String, IOption> m_options = new HashMap<String, IOption>();
	/**
	 * Every toolchain in the superclass chain and every filtered tool, keyed by id.
	 */
	protected final Map<String, IHoldsOptions> m_tools = new HashMap<String, IHoldsOptions>();

	public static TskOptionModel getOptionModel(IConfiguration configuration)
			throws BuildException {
		// The configuration is first mapped through getExtensionElement, so the cache key is the
		// toolchain id of that result.
		configuration = TskManagedBuilderPlugin.getExtensionElement(configuration);
		String toolchainId = configuration.getToolChain().getId();
		TskOptionModel result = TskOptionModel.m_configs.get(toolchainId);
		if (result == null) {
			result = createOptionModel(configuration);
			TskOptionModel.m_configs.put(toolchainId, result);
		}
		return result;
	}

	protected static TskOptionModel createOptionModel(IConfiguration configuration)
			throws BuildException {
		return new TskOptionModel(configuration);
	}

	protected TskOptionModel(IConfiguration configuration) throws BuildException {
		getAllOptions(configuration);
	}

	public boolean containsKey(String id) {
		return m_options.containsKey(id);
	}

	public Set<String> getToolOptions(String toolId) {
		// Returns null for a tool id that no $tool call named, unlike getSubOptions.
		return m_tool_options.get(toolId);
	}

	public Set<String> getToolRefs(String toolId) {
		// Returns null when no $toolref was recorded for this tool id.
		return m_tool_refs.get(toolId);
	}

	public IHoldsOptions getTool(String id) {
		return m_tools.get(id);
	}

	public Set<String> getSubOptions(String key) {
		Set<String> result = m_sub_options.get(key);
		if (result == null) {
			result = EMPTY_SET;
		}
		return result;
	}

	protected void getAllOptions(IConfiguration configuration)
			throws BuildException {
		IToolChain toolchain = configuration.getToolChain();
		// Walks up the superclass chain until getSuperClass returns null, so options of ancestor
		// toolchains are registered too.
		while (toolchain != null) {
			String id = toolchain.getId();
			m_tools.put(id, toolchain);
			addToolOptions(toolchain);
			toolchain = toolchain.getSuperClass();
		}
		// Tools come after the toolchains; when an option id appears twice, m_options keeps the
		// IOption registered last, but the parsed list stays the one cached first.
		ITool[] tools = configuration.getFilteredTools();
		for (ITool tool : tools) {
			String id = tool.getId();
			m_tools.put(id, tool);
			addToolOptions(tool);
		}
	}

	protected void addToolOptions(IHoldsOptions tool) throws BuildException {
		for (IOption option : tool.getOptions()) {
			// Every enum id of the option is registered in m_options before its command is parsed,
			// and each enumerated value's command is parsed under its own id.
			String id = TskManagedBuilderPlugin.globalId(option);
			m_options.put(id, option);
			if (option.getValueType() == IOption.ENUMERATED) {
				String[] values = option.getApplicableValues();
				for (String value : values) {
					String enumid = option.getEnumeratedId(value);
					m_options.put(enumid, option);
					parseFnList(enumid,true);
				}
			}
			// The option's own command is parsed last; parseFnList caches by id, so a repeated id
			// is not parsed again.
			parseFnList(id,true);
		}
	}

	/**
	 * Mutable holder for passing a boolean by reference.
	 */
	public class BoolRef {
		boolean value;
	}

	/**
	 * Mutable cursor shared by the parser methods; each advances value in place, so the caller
	 * sees how far the input was consumed.
	 */
	public class IntRef {
		int value;
	}

	public IOption getOption(String id) {
		return m_options.get(id);
	}

	/**
	 * Reads from opos until it reaches a character in endtoken at bracket depth zero, and leaves
	 * opos on that character without consuming it. A backslash makes the next character literal:
	 * the backslash is dropped, and the escaped character neither ends the string nor changes the
	 * depth. For 'a(b,c),d)' with endtoken ',' from index 0, it returns 'a(b,c)' and leaves opos
	 * at 6. Each step asserts that the index stays in range, so the input must contain an end
	 * token.
	 */
	protected String getBalancedString(String fncommand, IntRef opos,
			String endtoken) {
		// getBalancedString returns balaced string, opos points to the end token
		// a balanced string has balanced brackets
		int balanced = 0;
		localAssert(opos.value < fncommand.length(), fncommand, opos,
				"invalid command");
		char thischar = fncommand.charAt(opos.value);
		boolean isQuote = thischar == '\\';
		StringBuffer value = new StringBuffer(); 
		while (isQuote || endtoken.indexOf(thischar) == -1 || balanced > 0) {
			if (isQuote) {
				opos.value++;
				localAssert(opos.value < fncommand.length(),
						fncommand, opos, "invalid command");
				value.append(fncommand.charAt(opos.value));
				isQuote = false;
			} else {
				value.append(thischar);
				// Parentheses nest, so end tokens inside them are kept; a ')' at depth zero that
				// is not an end token is reported as unbalanced.
				if (thischar == '(') balanced++;
				if (thischar == ')') {
					localAssert(balanced > 0, fncommand, opos,
						"unbalanced string");
				balanced--;
			}
		}
		opos.value++;
		localAssert(opos.value < fncommand.length(), fncommand, opos,
				"invalid command");
		thischar = fncommand.charAt(opos.value);
		isQuote = thischar == '\\';
		}
		return value.toString();
	}

	/**
	 * Reports a failed condition through TskAssert, with the message, the current index and the
	 * whole command text.
	 */
	protected void localAssert(boolean condition, String fncommand, IntRef opos,
			String message) {
		if (!condition)
			TskAssert.isTrue(false,
					message + " at index " + opos.value
							+ " in '" + fncommand + "'");
	}

	/**
	 * Returns the cached list for id, parsing and caching it on the first call; an id not in
	 * m_options is logged and yields null.
	 */
	protected List<BaseFunction> parseFnList(String id, boolean reverse)
			throws BuildException {
		IOption lp_option = m_options.get(id);
		if (lp_option == null) {
			TskUtilPlugin.logError("reference to unknown id: " + id);
			return null;
		}
		List<BaseFunction> lp_list = m_parsed_options.get(id);
		if (lp_list == null) {
			{
				String fncommand = getOptionCommand(id);
				lp_list = ParseCommandString(fncommand, id);
				m_parsed_options.put(id, lp_list);
			}
		}
		return lp_list;
	}

	/**
	 * Lookup only: it never parses, and for unknown or unparsed ids it logs and returns the shared
	 * empty list.
	 */
	public List<BaseFunction> getFnList(String id, boolean reverse)
			throws BuildException {
		IOption lp_option = m_options.get(id);
		if (lp_option == null) {
			TskUtilPlugin.logError("reference to unknown id: " + id);
			return EMPTY_FNLIST;
		}
		List<BaseFunction> lp_list = m_parsed_options.get(id);
		if (lp_list == null) {
			TskUtilPlugin.logError("unparsed option id: " + id);
			return EMPTY_FNLIST;
		}
		return lp_list;
	}

	/**
	 * For an enumerated option, the option's own global id selects its general command, and any
	 * other id is treated as an enumerated value id and selects that value's command. Unknown ids
	 * give an empty command, which parses to an empty list.
	 */
	protected String getOptionCommand(String id) throws BuildException {
		IOption lp_option = getOption(id);
		if (lp_option == null)
			return "";
		String command = "";
		if (lp_option.getValueType() == IOption.ENUMERATED) {
			String globalId = TskManagedBuilderPlugin.globalId(lp_option);
			if (globalId.equals(id))
				command = lp_option.getCommand();
			else {
				command = lp_option.getEnumCommand(id);
			}
		} else {
			command = lp_option.getCommand();
		}
		return command;
	}

	/**
	 * Stops at the first non-whitespace character or at the end of the string.
	 */
	protected void SkipWhitespace(String fncommand, IntRef opos) {
		while (opos.value < fncommand.length()
				&& Character.isWhitespace(fncommand.charAt(opos.value))) {
			opos.value++;
		}
	}

	/**
	 * Skips leading whitespace, then reads a Java identifier that may also contain dots, leaving
	 * opos just past it. A character must remain after the whitespace, because charAt is called
	 * before any bounds check. For 'x ab.c)' from index 1, it returns 'ab.c' and leaves opos on
	 * ')'.
	 */
	protected String getId(String fncommand, IntRef opos) {
		SkipWhitespace(fncommand, opos);
		int ipos = opos.value;
		char ch = fncommand.charAt(ipos);
		TskAssert.isTrue(Character.isJavaIdentifierStart(ch),
				"Expected identifier: " + fncommand + " on position "
						+ ipos);
		StringBuffer result = new StringBuffer().append(ch);
		ipos++;
		while (ipos < fncommand.length()
				&& (Character.isJavaIdentifierPart(ch = fncommand.charAt(ipos)) || ch == '.')) {
			result.append(ch);
			ipos++;
		}
		opos.value = ipos;
		return result.toString();
	}

	/**
	 * Consumes one character even when it does not match, so the index in a failure message points
	 * just past the offending character.
	 */
	protected void Expect(char ch, String fncommand, IntRef opos) {
		char charAt = fncommand.charAt(opos.value);
		opos.value++;
		localAssert(charAt == ch, fncommand, opos,
				"Expected " + ch);
	}

	/**
	 * Splits a command into runs of plain text, each an FnLiteral, and $-functions parsed by
	 * ParseFunction, keeping their order. For '-O${value} -g' it yields FnLiteral '-O', FnValue
	 * for id, then FnLiteral ' -g'. It is also called recursively on the argument strings of $if,
	 * $sub, $tool and $setflag.
	 */
	public List<BaseFunction> ParseCommandString(String fncommand, String id) {
		boolean lastisliteral = false;
		FnLiteral lp_fnliteral;
		List<BaseFunction> fnlist = new ArrayList<BaseFunction>();
		lp_fnliteral = null;
		IntRef opos = new IntRef();
		opos.value = 0;
		// Parse the option character by character
		while (opos.value < fncommand.length()) {
			char lc_char = fncommand.charAt(opos.value);
			if (lc_char == '$') {
				lastisliteral = false;
				// The pending literal is stored before the function, so the output order matches
				// the input.
				if (lp_fnliteral != null)
					fnlist.add(lp_fnliteral);
				opos.value++;
				ParseFunction(fncommand, opos, fnlist, id);
				// Clearing the literal stops the final add below from storing it a second time.
				lp_fnliteral = null;
			} else {
				// If this is not a literal yet we create a new one
				if (lastisliteral == false) {
					lp_fnliteral = new FnLiteral();
					lastisliteral = true;
				}
				// Append the current char
				lp_fnliteral.append(lc_char);
				opos.value++;
			}
		}
		// Store the last function
		if (lp_fnliteral != null)
			fnlist.add(lp_fnliteral);
		return fnlist;
	}

	/**
	 * Called with opos just past a '$'; consumes one function, appends zero or more nodes to
	 * fnlist, and records reverse indexes for $sub, $tool and $toolref. A name it does not match
	 * adds nothing, and the caller then reads the text after the name as literal.
	 */
	public void ParseFunction(String fncommand, IntRef opos,
			List<BaseFunction> fnlist, String id) {
		String value;
		// parse function $xxxx
		char ch = fncommand.charAt(opos.value);
		if (ch == '$') {
			// "$$" handled as literal "$"
			FnLiteral fn = new FnLiteral();
			fn.append('$');
			fnlist.add(fn);
			opos.value++;
		}
		else {
			if (ch == '{') {
				opos.value++;
				value = getId(fncommand, opos);
				Expect('}', fncommand, opos);
				// In ${name}, 'value' becomes FnValue for this option, 'PROJ' stays as the literal
				// text '${PROJ}', 'this' becomes FnGetCommand for this option's id, and any other
				// name becomes FnGetCommand for that name.
				if (value.equals("value")) {
					fnlist.add(new FnValue(id));
				} else if (value.equals("PROJ") ) {
					fnlist.add(new FnLiteral("${PROJ}"));
				} else if (value.equals("this")) {
					fnlist.add(new FnGetCommand(id));
				} else {
					fnlist.add(new FnGetCommand(value));
				}
			} else if (ch == '(') {
				opos.value++;
				value = getBalancedString(fncommand, opos, ")");
				opos.value++;
				fnlist.add(new FnLiteral("$(" + value + ")"));
			} else {
				value = getId(fncommand, opos);
				if (value.equals("enabled")) {
					Expect('(', fncommand, opos);
					value = getBalancedString(fncommand, opos, ")");
					Expect(')', fncommand, opos);
					// The expression is parsed from index 0 of the bracketed text; unlike $if,
					// 'this' is not replaced here.
					BoolExpr expr = new BoolExpr();
					expr.parse(value, 0);
					fnlist.add(new FnEnabled(expr));
				} else if (value.equals("split")) {
					// $split(split,glue,prefix): each argument may contain bracketed commas, and
					// the last one ends at ')'.
					Expect('(', fncommand, opos);
					String split = getBalancedString(fncommand, opos, ",");
					Expect(',', fncommand, opos);
					String glue = getBalancedString(fncommand, opos, ",");
					Expect(',', fncommand, opos);
					String prefix = getBalancedString(fncommand, opos, ")");
					Expect(')', fncommand, opos);
					fnlist.add(new FnSplit(split, glue, prefix));
				} else if (value.equals("if")) {
					Expect('(', fncommand, opos);
					// The condition ends at the first ',', '#' or ';' outside brackets, and
					// whichever one ends it also separates the two branches, so the branches may
					// contain the other two characters. For '$if(this;-a;-b)' the delimiter is
					// ';', the true branch is '-a' and the false branch is '-b'.
					String cond = getBalancedString(fncommand, opos, ",#;");
					char delimiter = fncommand.charAt(opos.value);
					opos.value++;
					String arg1 = getBalancedString(fncommand, opos, Character
							.valueOf(delimiter).toString()
							+ ")");
					String arg2 = "";
					// The false branch is optional; without it, arg2 stays empty and parses to an
					// empty list.
					if (fncommand.charAt(opos.value) == delimiter) {
						opos.value++;
						arg2 = getBalancedString(fncommand, opos, ")");
					}
					Expect(')', fncommand, opos);
					BoolExpr expr = new BoolExpr();
					expr.parse(cond, 0);
					// The operand 'this' in the condition is replaced by the option id, so a
					// condition can test the option it belongs to.
					replaceThisWithId(expr, id);
					List<BaseFunction> l_truecmds = ParseCommandString(arg1, id);
					List<BaseFunction> l_falsecmds = ParseCommandString(arg2, id);
					FnIf fn_if = new FnIf(expr, l_truecmds, l_falsecmds);
					fnlist.add(fn_if);
				} else if (value.equals("sub")) {
					// $sub(subId,true[,false[,cat]]): the last argument ends only at ')', so cat
					// may contain commas.
					String cat = "";
					Expect('(', fncommand, opos);
					String subId = getId(fncommand, opos);
					Expect(',', fncommand, opos);
					String arg1 = getBalancedString(fncommand, opos, ",)");
					String arg2 = "";
					if (fncommand.charAt(opos.value) == ',') {
						opos.value++;
						arg2 = getBalancedString(fncommand, opos, ",)");
					}
					if (fncommand.charAt(opos.value) == ',') {
						opos.value++;
						cat = getBalancedString(fncommand, opos, ")");
					}
					Expect(')', fncommand, opos);
					List<BaseFunction> l_truecmd = ParseCommandString(arg1, id);
					List<BaseFunction> l_falsecmd = ParseCommandString(arg2, id);
					FnSub fn_sub = new FnSub(subId, l_truecmd, l_falsecmd, cat);
					fnlist.add(fn_sub);
					// Records that this option refers to subId, so getSubOptions(subId) lists it.
					Set<String> set = m_sub_options.get(subId);
					if (set == null) {
						set = new TreeSet<String>();
						set.add(id);
						m_sub_options.put(subId, set);
					} else {
						set.add(id);
					}
				} else if (value.equals("tool")) {
					// $tool(ids[,true[,false]]): the loop skips one separator character other than
					// ',' or ')' before reading the next id, so '$tool(a|b)' names a and b; the
					// separator must not be whitespace. With no branch arguments, the true branch
					// defaults to '${this}'.
					List<String> l_tools = new ArrayList<String>();
					Expect('(', fncommand, opos);
					// tool ids may contain dots, getId accepts them
					value = getId(fncommand, opos);
					l_tools.add(value);
					SkipWhitespace(fncommand, opos);
					while (fncommand.charAt(opos.value) != ','
							&& fncommand.charAt(opos.value) != ')') {
						opos.value++;
						value = getId(fncommand, opos);
						l_tools.add(value);
						SkipWhitespace(fncommand, opos);
					}
					String arg1 = "${this}";
					String arg2 = "";
					if (fncommand.charAt(opos.value) == ',') {
						opos.value++;
						arg1 = getBalancedString(fncommand, opos, ",)");
						if (fncommand.charAt(opos.value) == ',') {
							opos.value++;
							arg2 = getBalancedString(fncommand, opos, ",)");
						}
					}
					Expect(')', fncommand, opos);
					List<BaseFunction> l_truecmd = ParseCommandString(arg1, id);
					List<BaseFunction> l_falsecmd = ParseCommandString(arg2, id);
					FnTool fn_tool = new FnTool(l_tools, l_truecmd, l_falsecmd);
					fnlist.add(fn_tool);
					// Each named tool id gets this option in m_tool_options, which getToolOptions
					// reads back.
					for (String tool_id : l_tools) {
						Set<String> set = m_tool_options.get(tool_id);
						if (set == null) {
							set = new TreeSet<String>();
							set.add(id);
							m_tool_options.put(tool_id, set);
						} else {
							set.add(id);
						}
					}
				} else if (value.equals("toolref")) {
					// $toolref(ids): ids are separated as in $tool, and the call adds no node to
					// fnlist; it only records the ids.
					List<String> l_tools = new ArrayList<String>();
					Expect('(', fncommand, opos);
					// tool ids may contain dots, getId accepts them
					value = getId(fncommand, opos);
					l_tools.add(value);
					SkipWhitespace(fncommand, opos);
					while (fncommand.charAt(opos.value) != ')') {
						opos.value++;
						value = getId(fncommand, opos);
						l_tools.add(value);
						SkipWhitespace(fncommand, opos);
					}
					Expect(')', fncommand, opos);
					IOption this_option = m_options.get(id);
					IHoldsOptions tool = this_option.getOptionHolder();
					// An option records something only when a Tool holds it, keyed by the global
					// id of that Tool; id is reused for that key and is not read again in this
					// branch.
					if (tool instanceof Tool) {
						Tool tool_ref = (Tool) tool;
						id = TskManagedBuilderPlugin.globalId(tool_ref);
						for (String tool_id : l_tools) {
							Set<String> set = m_tool_refs.get(id);
							if (set == null) {
								set = new TreeSet<String>();
								set.add(tool_id);
								m_tool_refs.put(id, set);
							} else {
								set.add(tool_id);
							}
						}
					}
				} else if (value.equals("setflag")) {
					// $setflag(true[,false]) parses both branches as command strings.
					Expect('(', fncommand, opos);
					String arg1 = getBalancedString(fncommand, opos, ",)");
					String arg2 = "";
					if (fncommand.charAt(opos.value) == ',') {
						opos.value++;
						arg2 = getBalancedString(fncommand, opos, ",)");
					}
					Expect(')', fncommand, opos);
					List<BaseFunction> l_truecmd = ParseCommandString(arg1, id);
					List<BaseFunction> l_falsecmd = ParseCommandString(arg2, id);
					FnSetFlag fn_setflag = new FnSetFlag(l_truecmd, l_falsecmd);
					fnlist.add(fn_setflag);
				} else if (value.equals("getflag")) {
					// $getflag(ids) adds one FnGetFlag per id, with ids separated by one
					// non-whitespace character as in $tool.
					Expect('(', fncommand, opos);
					value = getId(fncommand, opos);
					SkipWhitespace(fncommand, opos);
					fnlist.add(new FnGetFlag(value));
					while (fncommand.charAt(opos.value) != ')') {
						opos.value++;
						value = getId(fncommand, opos);
						SkipWhitespace(fncommand, opos);
						fnlist.add(new FnGetFlag(value));
					}
					Expect(')', fncommand, opos);
				} else if (value.equals("invisible")) {
					// $invisible() and $hasccnature() take no arguments; any character between the
					// brackets, whitespace included, fails Expect.
					Expect('(', fncommand, opos);
					Expect(')', fncommand, opos);
					fnlist.add(new FnInvisible());
				} else if (value.equals("hasccnature")) {
					Expect('(', fncommand, opos);
					Expect(')', fncommand, opos);
					fnlist.add(new FnHasCCNature());
				} else if (value.equals("exist")) {
					Expect('(', fncommand, opos);
					value = getBalancedString(fncommand, opos, ")");
					Expect(')', fncommand, opos);
					FnExist fn_setExist = new FnExist(value);
					fnlist.add(fn_setExist);
				} else if (value.equals("class")) {
					// $class(args): args end at ',' or ')', and the following Expect requires ')',
					// so a top-level comma is rejected.
					Expect('(', fncommand, opos);
					String args = getBalancedString(fncommand, opos, ",)");
					Expect(')', fncommand, opos);
					FnClass fn_Class = new FnClass(args, id);
					fnlist.add(fn_Class);
				}
			}
		}
	}

	/**
	 * Walks the parsed expression's RPN tokens and rewrites every operand equal to 'this' to the
	 * option id.
	 */
	protected void replaceThisWithId(BoolExpr expr, String id) {
		for (BoolExpr.Token tok : expr.m_rpn) {
			if (tok.m_operand != null && tok.m_operand.equals("this"))
				tok.m_operand = id;
		}
	}

	/**
	 * Appends a trimmed option, preceded by a single space when buf already holds text; an option
	 * that is empty after trimming adds nothing. With buf '-a' and option ' -b ', buf becomes '-a
	 * -b'.
	 */
	public void appendOptionString(StringBuffer buf, String option) {
		// Trim the option
		option = option.trim();
		// Make sure the option is not empty
		if (option.length() > 0) {
			// Append a separator if we already have a string
			if (buf.length() > 0)
				buf.append(" ");
			// Append the option
			buf.append(option);
		}
	}

	/**
	 * Root of the nodes built by ParseCommandString; the nodes carry parsed arguments and no
	 * behaviour, and as inner classes each instance is tied to its enclosing model.
	 */
	public abstract class BaseFunction {
	}

	/**
	 * Plain text copied into the command; parsing appends to it one character at a time.
	 */
	class FnLiteral extends BaseFunction {
		public final StringBuffer m_literal;

		public FnLiteral() {
			m_literal = new StringBuffer();
		};

		public FnLiteral(String literal) {
			m_literal = new StringBuffer();
			m_literal.append(literal);
		}

		public void append(char c) {
			m_literal.append(c);
		}
	}

	class FnValue extends BaseFunction {
		public final String m_id;// Option id to get the value from

		public FnValue(String id) {
			m_id = id;
		}
	}

	class FnGetFlag extends BaseFunction {
		public final String m_remoteid;// Option id to get the value from

		public FnGetFlag(String remoteid) {
			m_remoteid = remoteid;
		}

	}

	class FnSetFlag extends BaseFunction {
		final List<BaseFunction> m_trueflags;// the flags to add if true
		final List<BaseFunction> m_falseflags;// the flags to add if false

		public FnSetFlag(List<BaseFunction> trueflags,
				List<BaseFunction> falseflags) {
			m_trueflags = trueflags;
			m_falseflags = falseflags;
		}
	}

	/**
	 * Refers to the command of the option with id m_id, from ${this} or ${name}.
	 */
	class FnGetCommand extends BaseFunction {
		public final String m_id;

		public FnGetCommand(String id) {
			m_id = id;
		}
	}

	/**
	 * Holds the condition from $enabled(...), with 'this' left unreplaced.
	 */
	class FnEnabled extends BaseFunction {
		final BoolExpr m_expr;

		public FnEnabled(BoolExpr expr) {
			m_expr = expr;
		}
	}

	/**
	 * From $sub: m_parentid is the id named first, and m_catStr is the optional last argument,
	 * empty when absent.
	 */
	class FnSub extends BaseFunction {
		final String m_parentid;
		final List<BaseFunction> m_subtruecmds;
		final List<BaseFunction> m_subfalsecmds;
		final String m_catStr;

		public FnSub(String parentid, List<BaseFunction> truecmds,
				List<BaseFunction> falsecmds, String catStr) {
			m_parentid = parentid;
			m_subtruecmds = truecmds;
			m_subfalsecmds = falsecmds;
			m_catStr = catStr;
		}
	}

	/**
	 * From $if: the condition with 'this' replaced, plus the parsed branches; the false list is
	 * empty when no false branch was given.
	 */
	class FnIf extends BaseFunction {
		final BoolExpr m_expr;
		final List<BaseFunction> m_truecmds;
		final List<BaseFunction> m_falsecmds;

		public FnIf(BoolExpr expr, List<BaseFunction> truecmds,
				List<BaseFunction> falsecmds) {
			m_expr = expr;
			m_truecmds = truecmds;
			m_falsecmds = falsecmds;
		}
	}

	/**
	 * The three raw, unparsed arguments of $split.
	 */
	class FnSplit extends BaseFunction {
		final String m_splitchars;
		final String m_gluechars;
		final String m_prefix;

		public FnSplit(String splitchars, String gluechars, String prefix) {
			m_splitchars = splitchars;
			m_gluechars = gluechars;
			m_prefix = prefix;
		}
	}

	/**
	 * From $tool: the listed tool ids and the parsed branches; the true branch is the option's own
	 * command when none was given.
	 */
	class FnTool extends BaseFunction {
		final List<String> m_toolids;
		final List<BaseFunction> m_truecmds;
		final List<BaseFunction> m_falsecmds;

		public FnTool(List<String> toolids, List<BaseFunction> truecmds,
				List<BaseFunction> falsecmds) {
			m_toolids = toolids;
			m_truecmds = truecmds;
			m_falsecmds = falsecmds;
		}
	}

	class FnInvisible extends BaseFunction {
	}

	/**
	 * From $class: the raw argument text plus the id of the option whose command held it.
	 */
	class FnClass extends BaseFunction {
		final String m_clazz;
		final String m_id;

		public FnClass(String clz, String id) {
			m_clazz = clz;
			m_id = id;
		}
	}

	class FnHasCCNature extends BaseFunction {
	}

	/**
	 * From $exist: the raw bracketed text, with backslash escapes resolved.
	 */
	class FnExist extends BaseFunction {
		public final String m_filename;

		public FnExist(String filename) {
			m_filename = filename;
		}

	}
}
