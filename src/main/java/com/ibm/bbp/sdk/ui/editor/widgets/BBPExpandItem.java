/*
 * Builds one section of the expand bar: a four-column header above a control composite. Clicking
 * the twistie, image or title calls setExpanded. setExpanded shows or hides the control composite
 * by changing both its visibility and its grid exclude flag, then calls the bar's itemChanged to
 * redo the layout and scrolling. setItemEnabled keeps the check box, the controls' enabled state
 * and the expansion in step, and fires the property change.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import java.beans.PropertyChangeSupport;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * One section of a BBPExpandBar: a header (twistie, optional check box, image and bold title)
 * over a control composite that shows only while the section is expanded. With a check box, the
 * section can be enabled or disabled; each change of that state fires the property
 * "enabledProperty", and a disabled section cannot be expanded.
 */
public class BBPExpandItem extends Composite {

	/**
	 * Listeners get this event by registering through getPropertyChangeSupport.
	 */
	private static final String ENABLED_PROPERTY = "enabledProperty"; //$NON-NLS-1$

	private final BBPExpandBar bar;
	private final TwistieCanvas twistie;
	/**
	 * Null when the item was built without a check box; every use checks for that.
	 */
	private final Button enableButton;
	private final Label imageLabel;
	private final Label titleLabel;
	private final Composite controlComposite;
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	/**
	 * Starts false, which matches the control composite being hidden and excluded at construction.
	 */
	private boolean expanded;
	/**
	 * Starts true, so the check box starts checked and setExpanded is not blocked at first.
	 */
	private boolean itemEnabled = true;
	private Image image;

	public BBPExpandItem(BBPExpandBar bar, int style) {
		this(bar, style, false);
	}

	/**
	 * canEnable: whether the header has a check box that enables or disables the section.
	 */
	public BBPExpandItem(BBPExpandBar bar, int style, boolean canEnable) {
		super(bar, style);
		this.bar = bar;
		setLayout(GridLayoutFactory.fillDefaults().spacing(0, 2).create());
		Composite header = new Composite(this, SWT.NONE);
		// One column each for the twistie, the check box, the image label and the title.
		header.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).spacing(4, 0).create());
		header.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		twistie = new TwistieCanvas(header, SWT.NONE);
		twistie.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		if (canEnable) {
			enableButton = new Button(header, SWT.CHECK);
			enableButton.setSelection(itemEnabled);
			enableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The box already shows the new selection, so setItemEnabled skips setting it
					// again.
					setItemEnabled(enableButton.getSelection());
				}
			});
		} else {
			enableButton = null;
		}
		imageLabel = new Label(header, SWT.NONE);
		// Excluded as well as hidden, so the image takes no header space until setImage gets a
		// non-null image.
		imageLabel.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		imageLabel.setVisible(false);
		titleLabel = new Label(header, SWT.NONE);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		// Shared by three header parts; the check box is left out, so clicking it changes only the
		// enabled state.
		MouseAdapter toggle = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				setExpanded(!isExpanded());
			}
		};
		twistie.addMouseListener(toggle);
		titleLabel.addMouseListener(toggle);
		imageLabel.addMouseListener(toggle);
		controlComposite = new Composite(this, SWT.NONE);
		// Indents the section's controls 20 pixels under the header and leaves 4 pixels below
		// them.
		controlComposite.setLayout(GridLayoutFactory.fillDefaults().extendedMargins(20, 0, 0, 4).create());
		controlComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).exclude(true).create());
		controlComposite.setVisible(false);
		if (enableButton != null) {
			enableButton.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					// Tab from the check box of a collapsed section: SWT's own traversal is
					// cancelled and the bar focuses the next item, or the forward tab control.
					// When the section is expanded, Tab goes on normally.
					if (e.detail == SWT.TRAVERSE_TAB_NEXT && !isExpanded()) {
						e.doit = false;
						BBPExpandItem.this.bar.traverseForward(BBPExpandItem.this);
					}
				}
			});
		}
	}

	/** The composite the section's controls go into. */
	public Composite getControlComposite() {
		return controlComposite;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Shows or hides the section's controls (a disabled section stays collapsed). */
	public void setExpanded(boolean expanded) {
		// A disabled section is forced to false; for example, setExpanded(true) while disabled and
		// collapsed returns at the next check.
		expanded &= itemEnabled;
		if (this.expanded == expanded) {
			return;
		}
		this.expanded = expanded;
		twistie.setExpanded(expanded);
		controlComposite.setVisible(expanded);
		((GridData) controlComposite.getLayoutData()).exclude = !expanded;
		// Runs after the state change, because itemChanged reads isExpanded to decide whether to
		// scroll.
		bar.itemChanged(this);
	}

	public boolean isItemEnabled() {
		return itemEnabled;
	}

	/** Enables or disables the section; a change fires "enabledProperty". */
	public void setItemEnabled(boolean enabled) {
		// PropertyChangeSupport fires only when old and new differ, so setting the same value
		// again notifies no one.
		boolean old = itemEnabled;
		itemEnabled = enabled;
		if (enableButton != null && enableButton.getSelection() != enabled) {
			enableButton.setSelection(enabled);
		}
		controlComposite.setEnabled(enabled);
		if (!enabled) {
			// Disabling collapses the section, but enabling it again does not re-expand it.
			setExpanded(false);
		}
		propertyChangeSupport.firePropertyChange(ENABLED_PROPERTY, old, enabled);
	}

	public PropertyChangeSupport getPropertyChangeSupport() {
		return propertyChangeSupport;
	}

	public void setText(String text) {
		titleLabel.setText(text == null ? "" : text); //$NON-NLS-1$
		// Lays the header out again so the title label is resized to the new text.
		titleLabel.getParent().layout(true);
	}

	public String getText() {
		return titleLabel.getText();
	}

	public void setImage(Image image) {
		this.image = image;
		imageLabel.setImage(image);
		imageLabel.setVisible(image != null);
		((GridData) imageLabel.getLayoutData()).exclude = image == null;
		imageLabel.getParent().layout(true);
	}

	public Image getImage() {
		return image;
	}

	/** The colour of the section's title. */
	public void setHeaderColor(Color color) {
		titleLabel.setForeground(color);
	}

	@Override
	public boolean setFocus() {
		// traverseForward relies on this: focus lands on the item's check box when it has one.
		return enableButton != null ? enableButton.setFocus() : super.setFocus();
	}
}
