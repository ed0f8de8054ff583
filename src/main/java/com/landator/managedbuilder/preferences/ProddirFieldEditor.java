package com.landator.managedbuilder.preferences;

import java.io.File;

import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 
 * Field editor for a directory, with a browse button and a variables button.
 */
public class ProddirFieldEditor extends FieldEditor 
{

	/**
	 * Validation strategy constant (value 0) indicating that 
	 * the editor should perform validation after every 
	 * key stroke.
	 *
	 * @see #setValidateStrategy
	 */
	public final static int VALIDATE_ON_KEY_STROKE = 0;

	/**
	 * Validation strategy constant (value 1) indicating that 
	 * the editor should perform validation only when the text
	 * widget loses focus.
	 *
	 * @see #setValidateStrategy
	 */
	public final static int VALIDATE_ON_FOCUS_LOST = VALIDATE_ON_KEY_STROKE + 1;

	/**
	 * Text limit constant (value -1) indicating unlimited 
	 * text limit and width
	 */
	public static int UNLIMITED = -1;

	Text textField;
 
	private Button variablesButton;		/* Button that launches variables dialog */
	private Button browseButton;		/* Button that launches file dialog */
	private Composite buttonBox;		/* Composite for all buttons */
	private int validateStrategy = VALIDATE_ON_KEY_STROKE;

	/**
	 * Cached valid state
	 */
	private boolean isValid;

	/**
	 * Old text value.
	 */
	private String oldValue;

	/**
	 * Width of text field in characters; initially unlimited.
	 */
	private int widthInChars = UNLIMITED;

	/**
	 * Text limit of text field in characters; initially unlimited.
	 */
	private int textLimit = UNLIMITED;

	/**
	 * Error message used to replace the standard one. 
	 */
	private String errorMessage;

	/**
	 * Indicates whether the empty string is legal; <code>true</code> by default.
	 */
	private boolean emptyStringAllowed = true;

	/**
	 * Listener for the push buttons, or <code>null</code> if not created yet.
	 */
	private SelectionListener selectionListener;


	/**
	 * Creates a new field editor.
	 */
	protected ProddirFieldEditor() 
	{
	}

	/**
	 * Creates a directory field editor.
	 *
	 * @param name the name of the preference this field editor works on
	 * @param labelText the label text of the field editor
	 * @param parent the parent of the field editor's control
	 */
	public ProddirFieldEditor(String name, String labelText,
			Composite parent) 
	{
		// init must run before createControl, which builds the label from the label text set here.
		// isValid stays false until the first validation.
		init(name, labelText);

		isValid = false;
		errorMessage = JFaceResources.getString("StringFieldEditor.errorMessage");//$NON-NLS-1$
		
		// createControl builds the text field, so validateStrategy and textLimit are read here
		// with their defaults; setValidateStrategy called after construction no longer changes the
		// listeners.
		createControl(parent);
		
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	protected void adjustForNumColumns(int numColumns) 
	{
		Control control = getTextControl();
		GridData gd = (GridData) control.getLayoutData();
		gd.horizontalSpan = numColumns - 3;	// the label and the two-column button box
	}

	/* (non-Javadoc)
	 * Method declared on StringFieldEditor (and FieldEditor).
	 */
	protected boolean checkState() 
	{
		boolean result = false;
		boolean emptyTextOk = emptyStringAllowed;
		if(textField == null)
			result = false;

		String txt = textField.getText();
		// Whitespace-only text counts as empty, so "   " passes only when emptyStringAllowed is
		// true.
		result = (txt.trim().length() > 0) || emptyTextOk;

		// call hook for subclasses
		result = result && doCheckState();

		// Every validation either shows or clears the page message, so a stale error never
		// outlives a valid value.
		if (result) 
		{
			clearErrorMessage();
		}
		else
		{
			showErrorMessage(errorMessage);
		}
		return result;
	}


	/**
	 * Hook for subclasses to do specific state checks.
	 * <p>
	 * The default implementation of this framework method does nothing 
	 * and returns <code>true</code>. Subclasses should override this method 
	 * to specific state checks.
	 * </p>
	 *
	 * @return <code>true</code> if the field value is valid,
	 *   and <code>false</code> if invalid
	 */
	protected boolean doCheckState() 
	{
		return true;
	}

	/* (non-Javadoc)
	 * Method declared on StringFieldEditor (and FieldEditor).
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) 
	{
		getLabelControl(parent);

		textField = getTextControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		// The width hint is widthInChars times the width of "X" in the field's font, e.g. 40 chars
		// at 7 pixels gives 280 pixels. Unlimited width fills the row instead.
		if (widthInChars != UNLIMITED) 
		{
			GC gc = new GC(textField);
			try 
			{
				Point extent = gc.textExtent("X"); //$NON-NLS-1$
				gd.widthHint = widthInChars * extent.x;
			} 
			finally 
			{
				// GC holds a native resource; disposing in finally frees it even if textExtent
				// throws.
				gc.dispose();
			}
		}
		else 
		{
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
		}
		textField.setLayoutData(gd);
		// The button box is added after the text so it sits to its right in the grid.
		buttonBox = getButtonBoxControl(parent);
	}

	/**
	 * Create the buttons box
	 * 
	 * @param parent
	 */
	public Composite getButtonBoxControl(Composite parent) 
	{
		// The box is created once; a later call must pass the same parent, which checkParent
		// asserts.
		if (buttonBox == null) 
		{
			buttonBox = new Composite(parent, SWT.NULL);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			buttonBox.setLayout(layout);
			createButtons(buttonBox);
			// Clearing the references makes getShell return null after disposal and lets a later
			// call build a new box.
			buttonBox.addDisposeListener(new DisposeListener() 
			{

				public void widgetDisposed(DisposeEvent event) 
				{
					browseButton = null;
					variablesButton = null;
					buttonBox = null;
				}
			});

			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			gd.horizontalAlignment = SWT.END;
			buttonBox.setLayoutData(gd);
		}
		else 
		{
			checkParent(buttonBox, parent);
		}

		return buttonBox;
	}

	/**
	 * Opens the directory dialog and sets the chosen directory as value.
	 */
	protected void browsePressed() 
	{
 		// A path that does not exist opens the dialog with no starting directory. A relative path
 		// resolves against the process working directory.
 		File file = new File(getTextControl().getText());
 		if(!file.exists())
 			file =null;
 		
 		File dir = getDirectory(file);
		if (dir != null) 
		{
			// setStringValue fires events only if the chosen path differs from the current text.
			setStringValue(dir.getAbsolutePath());
		}
	}

	/**
	 * Opens the variable selection dialog and inserts the chosen variable.
	 */

	protected void variablesPressed() 
	{
		StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
		dialog.open();
		String variable = dialog.getVariableExpression();
		// A null expression leaves the text unchanged.
		if (variable != null) 
		{
			appendStringValue(variable);
		}
	}

	/* (non-Javadoc)
	 * Method declared on StringFieldEditor (and FieldEditor).
	 */
	protected void doLoad() 
	{
		// oldValue is set without firing events, so the first edit after loading reports the
		// loaded value as the old one.
		if (textField != null) 
		{
			String value = getPreferenceStore().getString(getPreferenceName());
			textField.setText(value);
			oldValue = value;
		}
	}

	/* (non-Javadoc)
	 * Method declared on StringFieldEditor (and FieldEditor).
	 */
	protected void doLoadDefault() 
	{
		if (textField != null) 
		{
			String defaultValue = getPreferenceStore().
			getDefaultString(getPreferenceName());
			textField.setText(defaultValue);
		}
		// Unlike doLoad, loading the default runs validation and fires change events.
		valueChanged();
	}

	/* (non-Javadoc)
	 * Method declared on StringFieldEditor (and FieldEditor).
	 */
	protected void doStore() 
	{
		getPreferenceStore().setValue(getPreferenceName(),
				textField.getText());
	}

	/**
	 * @see org.eclipse.jface.preference.FieldEditor#getErrorMessage()
	 */
	public String getErrorMessage() 
	{
		return errorMessage;
	}

	/*
	 * @see FieldEditor.getNumberOfControls
	 */
	public int getNumberOfControls() 
	{
		return 4;
	}

	/**
	 * Returns the field editor's value.
	 *
	 * @return the current value
	 */
	public String getStringValue() 
	{
		// Before the text field exists, or after it is disposed, the stored preference value is
		// returned.
		if (textField != null)
			return textField.getText();

		return getPreferenceStore().getString(getPreferenceName());
	}

	/**
	 * Returns this field editor's text control.
	 *
	 * @return the text control, or <code>null</code> if no
	 *   text field is created yet
	 */
	protected Text getTextControl() 
	{
		return textField;
	}

	/**
	 * Returns the field editor's text control, creating it if necessary.
	 * 
	 * @param parent the parent composite
	 * @return the text control
	 */
	public Text getTextControl(Composite parent) 
	{
		if (textField == null) 
		{
			textField = new Text(parent, SWT.SINGLE | SWT.BORDER);
			textField.setFont(parent.getFont());
			// The strategy is read only here, when the field is first created.
			switch (validateStrategy) 
			{
			case VALIDATE_ON_KEY_STROKE :
				textField.addKeyListener(new KeyAdapter() 
				{
					// keyReleased runs after the keystroke is in the text, so validation sees the
					// new value.
					public void keyReleased(KeyEvent e) 
					{
						valueChanged();
					}
				});

				break;
			case VALIDATE_ON_FOCUS_LOST :
				// In focus-lost mode typing only clears the message; validation waits until focus
				// leaves.
				textField.addKeyListener(new KeyAdapter() 
				{
					public void keyPressed(KeyEvent e) 
					{
						clearErrorMessage();
					}
				});
				textField.addFocusListener(new FocusAdapter() 
				{
					public void focusGained(FocusEvent e) 
					{
						refreshValidState();
					}

					public void focusLost(FocusEvent e) 
					{
						valueChanged();
						clearErrorMessage();
					}
				});
				break;
			default :
				Assert.isTrue(false,"Unknown validate strategy"); //$NON-NLS-1$
			}
			textField.addDisposeListener(new DisposeListener() 
			{
				public void widgetDisposed(DisposeEvent event) 
				{
					// Clearing the field makes getStringValue fall back to the store and the
					// setters do nothing after disposal.
					textField = null;
				}
			});
			// Only limits above 0 apply at creation, so UNLIMITED (-1) leaves the default limit.
			if (textLimit > 0) 
			{ // Only set limits above 0
				textField.setTextLimit(textLimit);
			}
		}
		else 
		{
			checkParent(textField, parent);
		}
		return textField;
	}

	/**
	 * Returns whether an empty string is a valid value.
	 *
	 * @return <code>true</code> if an empty string is a valid value, and
	 *   <code>false</code> if an empty string is invalid
	 * @see #setEmptyStringAllowed
	 */
	public boolean isEmptyStringAllowed() 
	{
		return emptyStringAllowed;
	}

	/**
	 * Returns whether this field editor contains a valid value,
	 * as determined by the last validation.
	 *
	 * @return <code>true</code> if the value is valid, and <code>false</code>
	 *  if invalid
	 */
	public boolean isValid() 
	{
		return isValid;
	}

	/**
	 * Refreshes this field editor's cached valid state.
	 *
	 * @see #isValid
	 */
	protected void refreshValidState() 
	{
		isValid = checkState();
	}

	/**
	 * Sets whether an empty string is valid value.
	 *
	 * @param b <code>true</code> if the empty string is allowed,
	 * and <code>false</code> if it is considered invalid
	 */
	public void setEmptyStringAllowed(boolean b) 
	{
		emptyStringAllowed = b;
	}

	/**
	 * Sets the error message that will be used when the field editor
	 * performs validation.
	 * 
	 * @param message the error message
	 */
	public void setErrorMessage(String message) 
	{
		errorMessage = message;
	}

	/*
	 * @see FieldEditor.setFocus
	 */
	public void setFocus() 
	{
		if (textField != null) 
			textField.setFocus();
	}

	/**
	 * Sets this field editor's value.
	 *
	 * @param value the new value, or <code>null</code> meaning the empty string
	 */
	public void setStringValue(String value) 
	{
		if (textField != null) 
		{
			if (value == null)
				value = "";//$NON-NLS-1$
			// oldValue is the text being replaced, so valueChanged reports it; an equal value
			// fires nothing.
			oldValue = textField.getText();
			if (!oldValue.equals(value)) 
			{
				textField.setText(value);
				valueChanged();
			}
		}
	}

	/**
	 * Inserts the specified value at the cursor of this field editor's text.
	 *
	 * @param value the value to insert; <code>null</code> is ignored
	 */
	public void appendStringValue(String value) 
	{
		if (textField != null) 
		{
			if (value != null) 
			{
				// Text.insert puts the value at the caret, replacing any selection.
				textField.insert(value);
				valueChanged();
			}

		}
	}

	/**
	 * Sets this text field's text limit.
	 * 
	 * @param limit the limit on the number of character in the text
	 * input field, or <code>UNLIMITED</code> for no limit
	 */
	public void setTextLimit(int limit) 
	{
		this.textLimit = limit;
		// An existing field receives the limit as given, while creation skips values of 0 or
		// below.
		if (textField != null)
			textField.setTextLimit(limit);
	}

	/**
	 * Sets the strategy for validating the text.
	 * <p>
	 * Calling this method has no effect after the text control
	 * has been created.
	 * </p> 
	 *
	 * @param value either <code>VALIDATE_ON_KEY_STROKE</code> (the default)
	 *   to perform on the fly checking, or <code>VALIDATE_ON_FOCUS_LOST</code>
	 *   to perform validation only after the text has been typed in
	 */
	public void setValidateStrategy(int value) 
	{
		// Any other value fails the assertion and leaves the strategy unchanged.
		Assert.isTrue(value == VALIDATE_ON_FOCUS_LOST
				|| value == VALIDATE_ON_KEY_STROKE);
		validateStrategy = value;
	}

	/*
	 * @see FieldEditor.showErrorMessage
	 */
	public void showErrorMessage() 
	{
		showErrorMessage(errorMessage);
	}

	/**
	 * Informs this field editor's listener, if it has one, about a change 
	 * to one of this field editor's properties.
	 */
	protected void valueChanged() 
	{
		// The validity event fires before the value event, each only on a real change. oldValue is
		// updated after firing so listeners still get the previous value.
		setPresentsDefaultValue(false);
		boolean oldState = isValid;
		refreshValidState();

		if (isValid != oldState)
			fireStateChanged(IS_VALID, oldState, isValid);

		String newValue = textField.getText();
		if (!newValue.equals(oldValue))
		{
			fireValueChanged(VALUE, oldValue, newValue);
			oldValue = newValue;
		}
	}

	/*
	 * Gets the shell to work in.
	 * @return the shell
	 */
	protected Shell getShell() 
	{
		// null before the buttons exist or after the button box is disposed.
		if (browseButton == null) 
		{
			return null;
		}
		return browseButton.getShell();
	}

	/**
	 * Helper that opens the directory chooser dialog.
	 * @param startingDirectory The directory the dialog will open in.
	 * @return File The File the user selected or <code>null</code> if they
	 * do not.
	 */
	private File getDirectory(File startingDirectory) 
	{
		DirectoryDialog fileDialog = 
			new DirectoryDialog(getShell(), SWT.OPEN);
		if (startingDirectory != null)
			fileDialog.setFilterPath(startingDirectory.getPath());
		String dir = fileDialog.open();
		if (dir != null) 
		{
			// A blank directory name is treated like a cancel and yields null.
			dir = dir.trim();
			if (dir.length() > 0) 
			{
				return new File(dir);
			}
		}

		return null;
	}

	/**
	 * Create the browse and variables buttons.
	 * 
	 * @param parent the parent composite
	 */
	private void createButtons(Composite parent)
	{
		browseButton = createPushButton(parent, "Browse...");	//$NON-NLS-1$
		variablesButton = createPushButton(parent, "Variables..."); //$NON-NLS-1$
	}

	/**
	 * Helper method to create a push button.
	 * 
	 * @param parent the parent control
	 * @param label the button's label text
	 * @return Button
	 */
	private Button createPushButton(Composite parent, String label) 
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(parent.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		int widthHint = convertHorizontalDLUsToPixels(button,IDialogConstants.BUTTON_WIDTH);
		// Buttons are at least the standard dialog button width, wider if the label needs it.
		data.widthHint = Math.max(widthHint,button.computeSize(SWT.DEFAULT,SWT.DEFAULT, true).x);
		button.setLayoutData(data);
		button.addSelectionListener(getSelectionListener());
		return button;
	}

	/**
	 * Returns this field editor's selection listener.
	 * The listener is created if necessary.
	 * 
	 * @return the selection listener
	 */
	private SelectionListener getSelectionListener() 
	{
		if (selectionListener == null)
			createSelectionListener();
		return selectionListener;
	}

	/**
	 * Creates a selection listener.
	 */
	public void createSelectionListener() 
	{
		selectionListener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				// One listener serves both buttons, so the source widget selects the action.
				Widget widget = event.widget;
				if (widget == browseButton) 
				{
					browsePressed();
				}
				else if (widget == variablesButton) 
				{
					variablesPressed();
				}
			}
		};
	}
}
