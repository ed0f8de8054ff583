/*
 * Turns CDT managed-build option settings into command-line text, using the per-option function
 * lists from TskOptionModel and the current values from TskOptionValueProvider. The constructor
 * climbs from a tool or tool chain to its configuration or resource configuration to pick the
 * model, value provider and project. Public entry points create a fresh FnHandler for each
 * evaluation. FnHandler walks an option's function list and resolves enablement expressions
 * through Resolve, which calls back into isEnabled for other option ids. Tool strings join each
 * option's expanded command, then tool-specific fragments and referenced tools, with a
 * caller-supplied set so that no tool is visited twice.
 */
package com.landator.managedbuilder;

import com.landator.managedbuilder.BoolExpr.IResolver;
import com.landator.managedbuilder.TskOptionModel.BaseFunction;
import com.landator.managedbuilder.TskOptionModel.FnClass;
import com.landator.managedbuilder.TskOptionModel.FnEnabled;
import com.landator.managedbuilder.TskOptionModel.FnExist;
import com.landator.managedbuilder.TskOptionModel.FnGetCommand;
import com.landator.managedbuilder.TskOptionModel.FnGetFlag;
import com.landator.managedbuilder.TskOptionModel.FnHasCCNature;
import com.landator.managedbuilder.TskOptionModel.FnIf;
import com.landator.managedbuilder.TskOptionModel.FnInvisible;
import com.landator.managedbuilder.TskOptionModel.FnLiteral;
import com.landator.managedbuilder.TskOptionModel.FnSetFlag;
import com.landator.managedbuilder.TskOptionModel.FnSplit;
import com.landator.managedbuilder.TskOptionModel.FnSub;
import com.landator.managedbuilder.TskOptionModel.FnTool;
import com.landator.managedbuilder.TskOptionModel.FnValue;
import com.landator.util.TskString;
import com.landator.util.TskUtilPlugin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TskOptionHandler {

	/**
	 * For a build object that is neither kind of configuration, model, valueProvider and m_project
	 * are all null. A CoreException during the project lookup is swallowed, so m_hasccnature stays
	 * false and m_project may already be set.
	 */
	public TskOptionHandler(IBuildObject bo) throws BuildException {
		
		// Each check reassigns bo, so a tool whose parent is a tool chain is lifted twice in one
		// pass and reaches the tool chain's parent.
		if (bo instanceof ITool)
			bo = ((ITool)bo).getParent();

		if (bo instanceof IToolChain)
			bo = ((IToolChain)bo).getParent();
		
		if (bo instanceof IConfiguration) {
			IConfiguration config = (IConfiguration)bo;
			model = TskOptionModel.getOptionModel(config);
			
			valueProvider = new TskOptionValueProvider(config);
			
			try {
				m_project = config.getOwner().getProject();
				m_hasccnature = m_project.hasNature("org.eclipse.cdt.core.ccnature");
			} 
			catch (CoreException ex) {}
		}
		else if (bo instanceof IResourceConfiguration) {
			IResourceConfiguration config = (IResourceConfiguration)bo;
			// A resource configuration reads the model of its parent configuration, but its values
			// come from the resource configuration itself.
			model = TskOptionModel.getOptionModel(config.getParent());
			
			valueProvider = new TskOptionValueProvider(config);
			
			try {
				m_project = config.getOwner().getProject();
				m_hasccnature = m_project.hasNature("org.eclipse.cdt.core.ccnature");
			} 
			catch (CoreException ex) {}
		}
		else {
			m_project = null;
			model = null;
			valueProvider = null;
		}
	}
	
	public class BoolRef {
		boolean value;
	}
		
	public class IntRef {
		int value;
	}
	
	/**
	 * This checks only the option's enablement conditions (FnEnabled, FnExist, FnHasCCNature), not
	 * its value, unlike FnHandler.isEnabled.
	 */
	public boolean isEnabled(IOption option) throws BuildException {
		String id = TskManagedBuilderPlugin.globalId(option);
		return new FnHandler().isParentEnabled(id);
	}
	
	public boolean isVisible(IOption option) throws BuildException {
		String id = TskManagedBuilderPlugin.globalId(option);
		return new FnHandler().isVisible(id);
	}
	
	public String getOptionCommandString(IOption option) throws BuildException {
		return new FnHandler().getExpandedCommandString(option).trim();
	}
	
	/**
	 * The tools set is mutated to record visited tools, and an already-seen tool yields "". This
	 * ends reference cycles between tools and keeps any tool's options from appearing twice.
	 */
	public String getToolOptions(IHoldsOptions tool, Set<IHoldsOptions> tools) throws BuildException {
		if (tools.contains(tool)) return "";
		tools.add(tool);
		
		StringBuffer string = new StringBuffer();
		for (IOption option : tool.getOptions())
			appendOptionString(string, getOptionCommandString(option));
		
		appendOptionString(string, getAdditionalToolOptions(tool, tools));
		return string.toString();
	}

	/**
	 * Walks tool and then each superclass. For each id it appends the FnTool fragments of the
	 * options that the model ties to that id, then recurses through getToolOptions into referenced
	 * tools. For example, if B extends A, B's fragments come before A's.
	 */
	public String getAdditionalToolOptions(IHoldsOptions tool, Set<IHoldsOptions> tools) throws BuildException {
		StringBuffer string = new StringBuffer();

		for (IHoldsOptions tl = tool; tl != null; tl = TskManagedBuilderPlugin.getSuperClass(tl)) {

			String toolid = tl.getId();
			Set<String> options = model.getToolOptions(toolid);
			if (options != null) {
				for (String option : options) {
					String value = new FnHandler().getToolOption(toolid, option).trim();
					if (value.length() > 0) {
						if (string.length() > 0)
							string.append(" ");
						string.append(value);
					}
				}
			}

			Set<String> toolids = model.getToolRefs(toolid);
			if (toolids != null) {
				for (String subtoolid: toolids) {
					IHoldsOptions subtool = model.getTool(subtoolid);
					if (subtool != null) {
						String cmd = getToolOptions(subtool, tools);
						if (cmd.length() > 0)
							string.append(" " + cmd);
					}
				}
			}
		}
		return string.toString();
	}

	/**
	 * For an enumerated option, id is either the option's global id, which gives the option's own
	 * command, or an enum value id, which gives that value's command.
	 */
	protected String getOptionCommand(String id) throws BuildException {
		IOption option = model.getOption(id);
		if (option == null) return "";
		
		if (option.getValueType() == IOption.ENUMERATED) {
			if (TskManagedBuilderPlugin.globalId(option).equals(id))
				return option.getCommand();
			
			return option.getEnumCommand(id);
		}
		
		return option.getCommand();
	}
	
	/**
	 * Truth rules: a Boolean is taken as is, a non-enumerated String is true when non-empty, and a
	 * List or array is true when non-empty. For an enum with "v2" selected, querying the option's
	 * global id gives true, "v2" gives true and "v1" gives false. An unknown option or any other
	 * value type counts as true.
	 */
	public boolean ValueIsTrue(String optionId) throws BuildException {
		IOption option = model.getOption(optionId);
		if (option != null) {
			Object value = valueProvider.getValue(option.getId());
			
			if (value instanceof Boolean) { 
				return ((Boolean) value).booleanValue();
			}

			if (value instanceof String) { 			
				if (option.getValueType() != IOption.ENUMERATED)
					return !"".equals(value);

				if (TskManagedBuilderPlugin.globalId(option).equals(optionId))
					return true;

				return optionId.equals(value);
			}
			
			if (value instanceof List<?>) {
				return ((List<?>)value).size() > 0;
			}
			
			if (value instanceof String[]) {
				return ((String[])value).length > 0;
			}
		}
		
		return true;
	}
	
	public class FnHandler implements IResolver {
		/**
		 * Holds the ids whose enablement has been checked by this handler; isParentEnabled treats
		 * a revisited id as enabled, which breaks mutual references. Because the set is per
		 * handler, independent checks use a new FnHandler.
		 */
		Set<String> m_circular = new HashSet<String>();

		public String getExpandedCommandString(IOption option) throws BuildException {
			String optionId = TskManagedBuilderPlugin.globalId(option);
			
			if (!isParentEnabled(optionId))
				return "";
				
			boolean enabled = ValueIsTrue(optionId);
		
			boolean have_suboption = false;
			boolean first_suboption = true;
			StringBuffer suboptions = new StringBuffer();
			// Sub-options are built once and shared by every value. Each non-empty sub-option
			// except the first is preceded by its FnSub separator, so outputs "a", "" and "b" with
			// separator "," give "a,b".
			if (enabled) {
				for (String subid : model.getSubOptions(optionId)) {
					have_suboption = true;
					StringBuilder catStr = new StringBuilder();
					String string = new FnHandler().getSubOption(subid, enabled, catStr);
					if (!first_suboption && string.length() > 0)
						suboptions.append(catStr);

					if (string.length() > 0) {
						first_suboption = false;
						suboptions.append(string);
					}
				}
			}
			
			StringBuffer result = new StringBuffer();
			// One fragment is produced per value, and m_circular is reset and seeded with the
			// option's own id before each one.
			for (String value :valueProvider.getOptionValues(option)) {
				StringBuffer s = new StringBuffer();
				m_circular = new HashSet<String>();
				m_circular.add(optionId);
				
				// The selected enum value id replaces the option id, so that value's own function
				// list supplies the command.
				if (option.getValueType() == IOption.ENUMERATED) // Evaluate command of selected enumerate value.
					optionId = (String)valueProvider.getValue(optionId);
					
				s.append(getValue(model.getFnList(optionId, true), value, enabled));
	
				// When sub-options exist but all of them came out empty, the whole value is
				// dropped rather than emitted bare.
				if (have_suboption && suboptions.length() == 0)
					continue;
				
				s.append(suboptions);
	
				if (result.length() > 0 && s.length() > 0)
					result.append(' ');
				
				result.append(s);
			}
			
			return result.toString();
		}

		/**
		 * Only FnSub entries contribute, choosing the true or false branch by the sub-option's own
		 * value; catStr collects the separator that the caller places before this text.
		 */
		public String getSubOption(String subId, boolean enabled, StringBuilder catStr) throws BuildException {
			List<BaseFunction> list = model.getFnList(subId, true);
			
			if (new FnHandler().isParentEnabled(subId)) {
				StringBuffer cmd = new StringBuffer();
				for (BaseFunction fn: list) {
					if (fn instanceof FnSub) {
						FnSub sub = (FnSub)fn;
						if (ValueIsTrue(subId))
							cmd.append(getValue(sub.m_subtruecmds, "", enabled));
						else
							cmd.append(getValue(sub.m_subfalsecmds, "", enabled));
						
						catStr.append(sub.m_catStr);
					}
				}
				return cmd.toString();
			}
			return "";
		}

		/**
		 * FnTool entries count only when toolId is among their listed tools, and their commands
		 * are evaluated as enabled.
		 */
		public String getToolOption(String toolId, String optionId) throws BuildException {
			List<BaseFunction> list = model.getFnList(optionId, true);

			if (new FnHandler().isParentEnabled(optionId)) {				
				StringBuffer cmd = new StringBuffer();
				for (BaseFunction fn: list) {
					if (fn instanceof FnTool) {
						FnTool tool = (FnTool)fn;
						if (tool.m_toolids.contains(toolId)) {
							if (ValueIsTrue(optionId))
								cmd.append(getValue(tool.m_truecmds, "", true));
							else
								cmd.append(getValue(tool.m_falsecmds, "", true));
						}
					}
				}
				
				return cmd.toString();
			}
			return "";
		}

		/**
		 * Visibility ignores enablement: any FnInvisible in the list hides the option.
		 */
		public boolean isVisible(String optionId) throws BuildException {
			for (BaseFunction fn : model.getFnList(optionId, false)) {
				if (fn instanceof FnInvisible) return false;
			}
			return true;
		}

		/**
		 * An unknown id is logged and treated as disabled. The first FnEnabled, FnExist or
		 * FnHasCCNature in the list decides the result, and other function kinds are skipped. An
		 * id with none of these, or one already visited, counts as enabled.
		 */
		public boolean isParentEnabled(String parentId) throws BuildException {
			if (!model.containsKey(parentId)) {
				TskUtilPlugin.logError("Unknown parent id: "+ parentId);
				return false;
			}
			if (!m_circular.contains(parentId)) {
				m_circular.add(parentId);
				for (BaseFunction fn : model.getFnList(parentId, false)) {
					
					if (fn instanceof FnEnabled)
						return ((FnEnabled)fn).m_expr.solve(this);
					
					if (fn instanceof FnExist) {
						String filename = ((FnExist)fn).m_filename;
						
						return FileExist(filename);
					}
					
					if (fn instanceof FnHasCCNature)
						return m_hasccnature;
					
					continue;
				}
			}
			return true;
		}

		public boolean isEnabled(String optionId) throws BuildException {
			if (!isParentEnabled(optionId)) return false;

			return ValueIsTrue(optionId);
		}
		
		/**
		 * Maps BoolExpr names to booleans. "this", "hasccnature", "true" and "false" are fixed;
		 * any other name is an option id that must be both enabled and true. A BuildException
		 * yields false.
		 */
		public boolean Resolve(String name) {
			try {
				if ("this".equals(name)) {
					TskUtilPlugin.logError("Unexpected 'this' reference in option");
					return true;
				}
				else if ("hasccnature".equals(name)) {
					return m_hasccnature;
				}
				else if ("false".equals(name))
					return false;
				else if ("true".equals(name))
					return true;

				return isEnabled(name);
			}
			catch (BuildException e)
			{
			}
			
			return false;
		}
		
		/**
		 * The first FnSetFlag decides, picking its true or false flags by the option's value.
		 */
		public String getFlag(String optionId) throws BuildException {
			if (!isParentEnabled(optionId)) return "";

			for (BaseFunction fn: model.getFnList(optionId, true)) {
				if (fn instanceof FnSetFlag) {
					FnSetFlag flag = (FnSetFlag)fn;
					if (ValueIsTrue(optionId))
						return getValue(flag.m_trueflags, "", true);
					else
						return getValue(flag.m_falseflags, "", true);
				}
			}

			return "";
		}

		/**
		 * FnLiteral and FnSplit produce nothing when disabled, while FnIf evaluates its chosen
		 * branch as enabled. FnGetCommand expands another option's full command. FnClass hands
		 * this resolver to a loaded ITskOptionHandler. Any unmatched case gives "".
		 */
		public String getValue(BaseFunction fn, String value, boolean enabled) throws BuildException {			
			if (fn instanceof FnLiteral)
				return enabled ? ((FnLiteral)fn).m_literal.toString() : "";
			
			if (fn instanceof FnSplit) {
				if (!enabled) return "";

				FnSplit split = (FnSplit)fn;
				StringBuffer cmd = new StringBuffer();
				// String.split treats m_splitchars as a regular expression. With value "a;b",
				// split ";", prefix "-I" and glue " ", the result is "-Ia -Ib".
				String[] values = value.split(split.m_splitchars);
				String glue = new String();
				for (String val : values) {
					cmd.append(glue + split.m_prefix + val);
					glue = split.m_gluechars;
				}
				
				return cmd.toString();
			}
			
			if (fn instanceof FnIf) {
				FnIf fni = (FnIf)fn;
				if (fni.m_expr.solve(this))
					return getValue(fni.m_truecmds, value, true);
				else
					return getValue(fni.m_falsecmds, value, true);
				}

			if (fn instanceof FnValue)
				return value;
							
			if (fn instanceof FnGetFlag)
				return getFlag(((FnGetFlag)fn).m_remoteid);

			if (fn instanceof FnGetCommand) {
				String id = ((FnGetCommand)fn).m_id;
				IOption option = model.getOption(id);
				if (option != null)
					return getExpandedCommandString(option);
			}

			if (fn instanceof FnClass) {
				String clazz = ((FnClass)fn).m_clazz;
				String propertyId = ((FnClass)fn).m_id;
				Object obj = TskManagedBuilderPlugin.loadOptionHandlerClass(clazz);
				
				if (obj instanceof ITskOptionHandler) {
					ITskOptionHandler handler = (ITskOptionHandler)obj;
					handler.setOptionHandler(this);
					return handler.getCommandString(propertyId);
				}
			}
			
			return "";
		}
		
		public String getValue(List<BaseFunction> fnlist, String val, boolean enabled) throws BuildException {
			StringBuffer cmd = new StringBuffer();
			for (BaseFunction fn : fnlist) {
				cmd.append(getValue(fn, val, enabled));
			}
			return cmd.toString();
		}
	}

	/**
	 * The text is trimmed, and empty text is skipped so that no doubled spaces appear.
	 */
	public void appendOptionString(StringBuffer string, String option) {
		option = option.trim(); 
		if (option.length() > 0) {
			if (string.length() > 0)
				string.append(" ");
			string.append(option);
		}
	}
	
	/**
	 * A relative name is resolved against the product directory when getProdDir returns a
	 * non-empty value; otherwise java.io.File resolves it against the working directory. A missing
	 * name without an extension is retried with ".exe", so "bin/cc" also matches "bin/cc.exe".
	 */
	public boolean FileExist(String filename) {
		IPath path = new Path(filename);
		
		if (!path.isAbsolute()) {
			String dir = TskManagedBuilderPlugin.getProdDir(m_project);
			if (!TskString.isEmpty(dir))
				path = (new Path(dir)).append(filename);
		}
		
		if (path.toFile().exists())
			return true;

		if (path.getFileExtension() == null)
			return path.addFileExtension("exe").toFile().exists();

		return false;
	}

	public IProject getProject() {
		return m_project;
	}
	
	protected final TskOptionModel model;
	protected TskOptionValueProvider valueProvider;
	protected IProject m_project;
	protected boolean m_hasccnature;
}
