/*
 * Wraps an SWT Tree in the decorated-field framework by handing the superclass a shared creator
 * that builds a Tree with the given parent and style. The text, listener and tooltip methods the
 * base field expects do nothing, and getText always returns an empty string.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

public class DecoratedTreeField extends DecoratedAbstractField {

	private static final String copyright                         = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	/**
	 * Stateless and static, so one creator serves every field, and each call builds a new Tree in
	 * the parent it is given.
	 */
	private static IControlCreator	creator	=	new IControlCreator()	{
		
		public Control createControl(Composite parent, int style) {
			Tree	tree	=	new Tree(parent,style);
			return tree;
		}
		
	};
	
	/**
	 *Create a default styled Tree. 
	 * @param parent containing parent for this object
	 * @param style tree's style
	 */
	public DecoratedTreeField(Composite parent, int style) {
		super(parent, style, creator);
	}

	/**
	 * Modify listeners are never registered, and the text and tooltip passed in are discarded.
	 */
	public void addModifyListener(ModifyListener listener)	{;}
	public String getText()	{	return("");	}	//$NON-NLS-1$
	public void setText(String name)	{;}
	public void setToolTipText(String toolTipText)	{;}
}
