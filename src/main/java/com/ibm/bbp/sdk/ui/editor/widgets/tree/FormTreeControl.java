package com.ibm.bbp.sdk.ui.editor.widgets.tree;

import com.ibm.bbp.sdk.ui.editor.widgets.ImageCanvas;
import com.ibm.bbp.sdk.ui.editor.widgets.TwistieCanvas;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Row widget for one FormTreeItem: a line with the twistie, the icon and a wrapping label,
 * followed by a container for the child items. The container is left out of the layout until the
 * item is expanded. This control listens to its own child controls for hover, click and paint
 * events.
 */
class FormTreeControl extends Composite implements MouseTrackListener, PaintListener, MouseListener, MouseMoveListener {
    private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$
    private final static int DEFAULT_SIZE = 16;

    private final static int H_SPACE = 2;
    private final static int CURVE = 4;
    
    private FormTreeItem item = null;

    /* Composite used to show icon, twistie, and label. */
    Composite itemComposite = null;
    TwistieCanvas itemTwistie = null;
    private ImageCanvas itemIcon = null;
    private Label itemText = null;

    /* Composite to hold children tree items. */
    FormTreeItemsContainer childrenContainerComposite = null;
    GridData childrenLayoutData = null;

    /**
     * Constructor for the FormTreeControl Class.
     * 
     * @param item The FormTreeItem this control represents.
     * @param parent The composite to create the control in.
     * @param style The SWT style to apply.
     */
    FormTreeControl(FormTreeItem item, Composite parent, int style) {
        // NO_FOCUS keeps a click on the row from taking focus itself. mouseDown hands focus to the
        // tree instead.
        super(parent, style | SWT.NO_FOCUS);
        this.item = item;
        
        setupComposite();
        setupItemComposite();
        setupChildComposite();
    }
    
    /**
     * Set up the tree item widget composite.
     */
    private void setupComposite() {
        // Apply the same colors as the tree.
        setBackground(item.getParent().getBackground());
        setForeground(item.getParent().getForeground());
        
        // Set the layout.
    	// Setup our layout to always fill the parent and not have any extra margins/spacing.
    	setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	
    	// Setup the layout to fill our allocated space with no spacing.
    	setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).create());
    }
    
    /**
     * Setup th item composite.
     */
    private void setupItemComposite() {
        // Setup the layout for the tree item composite.
        TableWrapLayout itemLayout = new TableWrapLayout();
        itemLayout.numColumns = 3;
        itemLayout.topMargin = 0;
        itemLayout.bottomMargin = 0;
        itemLayout.leftMargin = 0;
        // The right margin leaves room for the rounded corners of the highlight that paintControl
        // draws behind the label.
        itemLayout.rightMargin = CURVE;
        itemLayout.horizontalSpacing = H_SPACE;
        itemLayout.verticalSpacing = 0;
        itemLayout.makeColumnsEqualWidth = false;

        // Create the tree item composite.
        itemComposite = new Composite(this, SWT.NO_FOCUS);
        itemComposite.setBackground(item.getParent().getBackground());
        itemComposite.setForeground(item.getParent().getForeground());
        itemComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        itemComposite.setLayout(itemLayout);
        
        // Create the twistie.
        TableWrapData twistieData = new TableWrapData();
        twistieData.align = TableWrapData.CENTER;
        twistieData.valign = TableWrapData.TOP;
        itemTwistie = new TwistieCanvas(itemComposite, SWT.NONE);
        itemTwistie.setBackground(getBackground());
        itemTwistie.setForeground(getForeground());
        itemTwistie.setLayoutData(twistieData);
        // The twistie stays hidden until a child item is added. The FormTreeItem constructor shows
        // it, and disposing the last child hides it again.
        itemTwistie.setVisible(false);
        
        TableWrapData iconData = new TableWrapData();
        iconData.align = TableWrapData.CENTER;
        iconData.valign = TableWrapData.TOP;
        itemIcon = new ImageCanvas(itemComposite, SWT.NONE);
        itemIcon.setBackground(getBackground());
        itemIcon.setLayoutData(iconData);

        // Create the tree item text.
        TableWrapData labelLayout = new TableWrapData();
        labelLayout.grabHorizontal = true;
        labelLayout.align = 128;
        labelLayout.valign = TableWrapData.TOP;
        labelLayout.indent = CURVE;
        itemText = new Label(itemComposite, SWT.WRAP);
        itemText.setLayoutData(labelLayout);
        itemText.setFont(JFaceResources.getHeaderFont());
        itemText.setBackground(getBackground());
        itemText.setForeground(getForeground());

        // Set the hover listener.
        itemComposite.addMouseMoveListener(this);
        itemTwistie.addMouseMoveListener(this);
        itemIcon.addMouseMoveListener(this);
        itemText.addMouseMoveListener(this);
        
        itemComposite.addMouseTrackListener(this);
        itemTwistie.addMouseTrackListener(this);
        itemIcon.addMouseTrackListener(this);
        itemText.addMouseTrackListener(this);
        
        // Mouse events go to the innermost control under the pointer, so every part of the row
        // needs the listeners, not just the composite.
        itemComposite.addMouseListener(this);
        itemTwistie.addMouseListener(this);
        itemIcon.addMouseListener(this);
        itemText.addMouseListener(this);

        // Setup custom drawing.
        itemComposite.addPaintListener(this);
    }
    
    /**
     * Set up the children composite.
     */
    private void setupChildComposite() {
        // Create the layout data excluded, since this is not shown by default.
        childrenLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        // This starting indent is 16 + 2 + 4 = 22 pixels. setImage recomputes it from the icon
        // width.
        childrenLayoutData.horizontalIndent = DEFAULT_SIZE + H_SPACE + CURVE;
        // A height hint of 0 together with exclude means collapsed children take no space.
        // setExpanded flips both values.
        childrenLayoutData.heightHint = 0;
        childrenLayoutData.exclude = true;

        // Set up the GridLayout
        final GridLayout gridLayout = GridLayoutFactory.fillDefaults().spacing(0, 5).create();
        gridLayout.marginTop = 5;

        // Set the composite layout.
        childrenContainerComposite = new FormTreeItemsContainer(item.getParent(), this, SWT.NO_FOCUS);
        childrenContainerComposite.setLayoutData(childrenLayoutData);
        childrenContainerComposite.setLayout(gridLayout);
        childrenContainerComposite.setVisible(false);
        childrenContainerComposite.setEnabled(false);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Control#setFont(org.eclipse.swt.graphics.Font)
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        itemText.setFont(font);
        
        // Laying out with the changed label lets the tree resize the row when the font changes how
        // the text wraps.
        item.getParent().layout(new Control[] { itemText });
    }

    /**
     * Set the label text.
     * 
     * @param text The label text.
     */
    public void setText(final String text) {
        // Set the item label text.
    	itemText.setText(text);
    	item.getParent().layout(new Control[] {itemText});
    }
    
    /**
     * Set the item icon.
     * 
     * @param image The icon to display for the item.
     */
    public void setImage(final Image image) {
        // A child uses its parent item's icon width, so all items under one parent indent alike. A
        // value of -1 means there is no parent icon to follow.
        int defaultWidth = -1;
        if((item.getParentItem() != null) && (item.getParentItem().getImage() != null)) {
            defaultWidth = item.getParentItem().getImage().getBounds().width;
        }

        // Set the icon.
        itemIcon.setImage(image);
        
        // When there is no image, a 16x16 box is assumed. For example, a 20x20 icon under a parent
        // with a 16-wide icon gives a width of 16, a child indent of 22 and a twistie of 14x18.
        Rectangle bounds = (image == null) ? new Rectangle(0, 0, DEFAULT_SIZE, DEFAULT_SIZE) : image.getBounds();
        if(defaultWidth != -1) {
            bounds.width = defaultWidth;
        }
        
        // Make sure the tree item child area indents the appropriate amount.
        childrenLayoutData.horizontalIndent = bounds.width + H_SPACE + CURVE;

        // Set the twistie size.
        itemTwistie.setPreferredSize(new Point(bounds.width - H_SPACE, bounds.height - H_SPACE));
        
        // Make sure the item updates accordingly.
        item.getParent().layout(new Control[] { itemIcon, childrenContainerComposite, itemTwistie });
    }

    @Override
	public void mouseEnter(MouseEvent e) {
        // An item is being hovered over change the hover tree item.
        item.getParent().setHoverItem(item);
	}
    
    @Override
	public void mouseExit(MouseEvent e) {
        // An item was hovered over exit if appropriate.
        if(item.getParent().getHoverItem() == item) {
            item.getParent().setHoverItem(null);
        }
        updateColors();
	}
    
	@Override
	public void mouseHover(MouseEvent e) {
	}
	
    /**
     * Make sure the colors of the items are correct.
     */
    public void updateColors() {
        // Selection colors take precedence over hover colors, and hover colors over the plain tree
        // colors.
        if(item.getParent().getSelectedItem() == item) {
            itemText.setBackground(item.getParent().getFocusBackground());
            itemText.setForeground(item.getParent().getFocusForeground());
        } else if(item.getParent().getHoverItem() == item) {
            itemText.setBackground(item.getParent().getHoverBackground());
            itemText.setForeground(item.getParent().getHoverForeground());
        } else {
            itemText.setBackground(item.getParent().getBackground());
            itemText.setForeground(item.getParent().getForeground());
        }

        itemComposite.redraw();
    }
    
	@Override
	public void paintControl(PaintEvent event) {
        Rectangle bounds = itemComposite.getBounds();
        // The highlight is made at least as tall as the label, so a label wrapped onto several
        // lines is fully covered.
        bounds.height = Math.max(bounds.height, itemText.getSize().y);
        
        Point twistieSize = itemTwistie.getSize();        
        Point iconSize = itemIcon.getSize();
        // The highlight starts past the twistie, the icon and the CURVE indent, so it sits behind
        // the label only. For example, a 14-wide twistie and a 16-wide icon shift it 34 pixels.
        bounds.x += (twistieSize.x + iconSize.x + CURVE);
        bounds.width -= (twistieSize.x + iconSize.x + CURVE);
        
        // Draw a rounded highlight behind the item label.
        event.gc.setBackground(itemText.getBackground());
        event.gc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, CURVE, CURVE);
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {
	    // setExpanded ignores requests to expand when there are no children, so double-clicking a
	    // leaf only selects it.
	    item.setExpanded(!item.getExpanded());
	}

	@Override
	public void mouseDown(MouseEvent e) {
        // Set the focus.
        item.getParent().setFocus();
        item.getParent().setSelection(item);
        
        // Only a click on the twistie toggles expansion. A click on the icon or the label just
        // selects the item.
        if(e.widget == itemTwistie) {
            item.setExpanded(!item.getExpanded());
        }
	}

	@Override
	public void mouseUp(MouseEvent e) {

	}

	@Override
	public void mouseMove(MouseEvent e) {
        // This keeps the item under the pointer as the hover item while the pointer moves over any
        // part of its row.
        item.getParent().setHoverItem(item);
	}
	
	/**
	 * Return the item label control.
	 * 
	 * @return The item Label control.
	 */
	public Label getItemLabel() {
	    return itemText;
	}
}
