/*
 * Preference page with one field editor for the product directory, kept in the managed-builder
 * plug-in's store under PRODDIR_PREFERENCE.
 */
package com.landator.managedbuilder.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import com.landator.managedbuilder.TskManagedBuilderPlugin;

/**
 * The preference page of the product directory.
 */
public class TskPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public TskPreferencePage() {
		super(GRID);
		// The field editor reads and writes this store, which is the store getProdDir reads.
		setPreferenceStore(TskManagedBuilderPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new ProddirFieldEditor(TskManagedBuilderPlugin.PRODDIR_PREFERENCE, "Product directory:",
				getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
