package com.ibm.bbp.sdk.ui.widgets;

import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Composite contains a check box button and link associated with an editor page
 * that provides appropriate selection behavior based on context
 * 
 */
public class BBPPageActivationButton extends Composite {

	private static final String copyright =
		"(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	
	private NavigatorItem navigatorItem;
	
	private BBPContextEditor editor;
	
	private Button button;
	
	private Hyperlink link;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 * @param editor
	 * @param navigatorItem
	 */
	public BBPPageActivationButton(Composite parent, int style, BBPContextEditor editor, NavigatorItem navigatorItem) {

		super(parent, style);
		
		//Set instance vars
		setEditor(editor);
		setNavigatorItem(navigatorItem);
		
		//Populate UI controls
		createControl(parent);

	}

	/**
	 * Create the UI controls of the composite.
	 * 
	 * @param parent The parent UI control for the composite.
	 */
	private void createControl(Composite parent) {
		
		//Update layout
		setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		
		//Create check box button
		button = new Button(this, SWT.CHECK);
		// The link's enabled state follows the check box. Only checked pages can be navigated to.
		button.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				if (link != null && !link.isDisposed()) {
					link.setEnabled(button.getSelection());
				}
			}			
		});

		//Create hyperlink
		link = new Hyperlink(this, SWT.NONE);
		// The link starts disabled to match the initially unchecked box.
		link.setEnabled(false);
		link.addHyperlinkListener(new HyperlinkAdapter() {	
			public void linkActivated(HyperlinkEvent e) {
				// With no editor or navigator item set, clicking the link does nothing.
				if (getEditor() != null && getNavigatorItem() != null) {
					getEditor().setSelectedItem(getNavigatorItem());
				}
			}
		});
		link.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		//Create required fonts
		FontData[] data = link.getFont().getFontData();
		// Only the first FontData entry is used. Both fonts copy the link's current name and
		// height, so hovering changes only the weight and not the size.
		String fontName = data[0].getName();
		int height = data[0].getHeight();
		// These fonts are created here and owned by this composite, unlike the link's original
		// font. They are released by the link's dispose listener below.
		final Font boldFont = new Font(Display.getDefault(), fontName, height, SWT.BOLD);
		final Font normalFont = new Font(Display.getDefault(), fontName, height, SWT.NORMAL);
		
		//Add mouse tracking listener so that the link text is bold while hovered
		link.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				link.setFont(boldFont);
			}
			public void mouseExit(MouseEvent e) {
				link.setFont(normalFont);
			}			
		});
		
		//Add dispose listener to dispose of fonts
		link.addDisposeListener(new DisposeListener() {			
			public void widgetDisposed(DisposeEvent e) {
				// SWT fonts hold native resources that garbage collection does not free, so they
				// must be disposed explicitly along with the link.
				boldFont.dispose();
				normalFont.dispose();				
			}			
		});
		
	}	
	
	/**
	 * Convenience method to add selection listeners
	 * 
	 * @param listener
	 */
	public void addSelectionListener(SelectionListener listener) {
		// Listeners are attached to the check box, not to this composite. Once the box is
		// disposed, the call is silently ignored.
		if (button != null && !button.isDisposed()) {
			button.addSelectionListener(listener);
		}
	}
	
	/**
	 * Convenience method to set link text
	 * 
	 * @param text
	 */
	public void setText(String text) {
		if (link != null && !link.isDisposed()) {
			link.setText(text);	
		} 
	}
	
	/**
	 * Convenience method to set selection state of button
	 * 
	 * @param selection
	 */
	public void setSelection(boolean selection) {
		// A programmatic setSelection on an SWT button fires no selection event, so the link's
		// enabled state is synchronized here by hand.
		if (button != null && !button.isDisposed()) {
			button.setSelection(selection);
			if (link != null && !link.isDisposed()) {
				link.setEnabled(selection);
			}
		}
	}
	
	/**
	 * Convenience method to retrieve selection state of button
	 */
	public boolean getSelection() {
		// Reports false when the check box is missing or disposed.
		boolean selected = false;
		if (button != null && !button.isDisposed()) {
			selected = button.getSelection();
		}
		return selected;
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// Only the check box is enabled or disabled. The composite itself and the link keep their
		// current state.
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}

	/**
	 * @return the editor
	 */
	private BBPContextEditor getEditor() {
		return editor;
	}

	/**
	 * @param editor the editor to set
	 */
	private void setEditor(BBPContextEditor editor) {
		this.editor = editor;
	}

	/**
	 * @return the navigatorItem
	 */
	public NavigatorItem getNavigatorItem() {
		return navigatorItem;
	}

	/**
	 * @param navigatorItem the navigatorItem to set
	 */
	public void setNavigatorItem(NavigatorItem navigatorItem) {
		this.navigatorItem = navigatorItem;
	}
	
	
}
