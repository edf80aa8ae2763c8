/*
 * Lets the user edit a symptom definition's recommendation effects as an indented list in a
 * StyledText. Each line's indent level lives only in the width of its line bullet, in steps of
 * TAB_WIDTH, and not in the text. Lines load from each effect's text, with leading tabs turned
 * into bullet widths. The key listeners change those widths as the user types. performFinish turns
 * the lines back into tab-prefixed recommendation strings and syncs them with the definition's
 * effects: it reuses matching effects, reorders or inserts the others, and removes any left over.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Effect;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.pages.TroubleShootingSupportPage;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Represents the checklist instructions page of the written checklist wizard
 */
public class SymptomWrittenChecklistInstructionsPage extends EasyWizardPage
{
	private static final String copyright = "(C) Copyright Example Corporation 2009."; //$NON-NLS-1$
	
	/**
	 * Width in pixels of one indent step in a bullet's glyph metrics; a top-level line has width
	 * TAB_WIDTH and each deeper level adds one more.
	 */
	private static final int TAB_WIDTH = 40;
	
	private BBPModel bbpModel;
	
	private Definition definition;
	
	/**
	 * Holds the editable checklist text; performFinish reads its lines and bullets, so it must
	 * exist before finish is called.
	 */
	private StyledText styledText;
	
	/**
	 * Creates an instance
	 */
	public SymptomWrittenChecklistInstructionsPage(String pageName, BBPModel bbpModel, Definition def, TroubleShootingSupportPage.WizardType type)
	{
		super(pageName, "Problem_Determination_Define_Checklists_Item_Instructions_context"); //$NON-NLS-1$
		
		setBbpModel(bbpModel);
	
		definition = def;
	}
	
    @Override
    public void doCreateControl(Composite parent)
    {
    	createComposite(parent);
    	
		setTitle(BBPUiPlugin.getResourceString("symptomChecklistWizardDescriptionTitle")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("symptomChecklistWizardChecklistInstructionsTitle")); //$NON-NLS-1$
	}
	
	private void createComposite(Composite parent)
	{
		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		Label label = new Label(parent, SWT.WRAP);
		label.setText(BBPUiPlugin.getResourceString("symptomChecklistWizardChecklistInstructionsSecondaryTitle")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		label.setFont(JFaceResources.getBannerFont());

		label = new Label(parent, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("symptomChecklistWizardChecklistInstructionsHelp")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

		styledText = new StyledText(parent, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		styledText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).hint(400, 100).create());
		// Tab stops are zeroed because indentation is drawn by the bullet glyph width, not by tab
		// characters in the text.
		styledText.setTabs(0);
		StyleRange style = new StyleRange();
		style.metrics = new GlyphMetrics(0, 0, TAB_WIDTH);
		// Gives the empty first line a top-level bullet so a user starting from an empty list
		// types at depth zero.
		styledText.setLineBullet(0, 1, new Bullet (style));
		
		// Loading runs before the key listeners are added, so the programmatic appends do not
		// trigger indent handling.
		populateDescriptionContent();
		
		styledText.addVerifyKeyListener(new VerifyKeyListener() {

			public void verifyKey(VerifyEvent event) 
			{
				// Backspace at the start of an indented line reduces its indent level
				if (event.character == '\b')
				{
					int caretOffset = styledText.getCaretOffset();
					int lineNumber = styledText.getLineAtOffset(caretOffset);
					int lineOffset = styledText.getOffsetAtLine(lineNumber);
					
					if (lineOffset == caretOffset)
					{
						int tabCount = getTabCountForLine(lineNumber);
						
						// At depth zero the backspace goes through and joins this line with the
						// one above.
						if (tabCount == 0)
							return;
						else if (tabCount >= 1)
						{
							// Cancelling the backspace keeps the lines intact and only shortens
							// the bullet by one step: a width of 120 gives tabCount 2, so the new
							// width is 2 * 40 = 80.
							event.doit = false;
							styledText.setLineBullet(lineNumber, 1, null);
							StyleRange style = new StyleRange();
							style.metrics = new GlyphMetrics(0, 0, tabCount * TAB_WIDTH);
							styledText.setLineBullet(lineNumber, 1, new Bullet(style));
							styledText.redraw();
						}
					}
				}
			}
			
		});
		
		styledText.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e)
			{
				// Blocking traversal on Shift+Tab keeps focus in the text, so the key listener
				// below can outdent the line instead.
				if (e.keyCode == SWT.TAB && (e.stateMask & SWT.SHIFT) != 0)
					e.doit = false;
			}
			
		});
		
		styledText.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent event)
			{
				if (event.keyCode == SWT.TAB)
					processTab(event);
				else if (event.character == '\n' || event.character == '\r')
					processNewLine(event);
			}
			
		});
	}
	
	private void populateDescriptionContent()
	{
		ArrayList<Effect> effectsList = definition.getEffects();
		
		for (Effect effect : effectsList)
		{
			// Each recommendation may span several lines; leading tabs on a line give its depth
			// below the recommendation's first line.
			String formattedText = definition.getRecommendationText(effect);
			String[] lists = formattedText.split("\n"); //$NON-NLS-1$
			
			for (String lineText : lists)
			{
				int tabCount = 0;
				String trimmedText = lineText;
				
				while (trimmedText.startsWith("\t")) //$NON-NLS-1$
				{
					tabCount++;
					trimmedText = trimmedText.substring(1);
				}
				
				// One is added because getTabCountForLine subtracts one: "\t\tfoo" counts 2 tabs,
				// becomes 3, gets width 120, and reads back as 2.
				tabCount++;
				addLine(trimmedText, tabCount);
			}
		}
	}
	
	private void addLine(String newText, int tabDepth)
	{
		String textContent = styledText.getText();
		
		if (textContent.trim().length() != 0)
			styledText.append("\n"); //$NON-NLS-1$
		
		styledText.append(newText);
		// The appended text always ends up on the last line, so its bullet is set there.
		int lineNumber = styledText.getLineCount() - 1;
		
		if (tabDepth > 0)
		{
			StyleRange style = new StyleRange();
			style.metrics = new GlyphMetrics(0, 0, tabDepth * TAB_WIDTH);
			styledText.setLineBullet(lineNumber, 1, new Bullet(style));
		}
	}
	
	/**
	 * Whatever depth the caret's line had, Enter sets it to the top-level bullet width.
	 */
	private void processNewLine(KeyEvent event)
	{
		int caretOffset = styledText.getCaretOffset();
		int lineNumber = styledText.getLineAtOffset(caretOffset);
		
		StyleRange style = new StyleRange();
		style.metrics = new GlyphMetrics(0, 0, TAB_WIDTH);
		styledText.setLineBullet(lineNumber, 1, new Bullet(style));
		styledText.redraw();
	}
	
	private void processTab(KeyEvent event)
	{
		int caretOffset = styledText.getCaretOffset();
		int lineNumber = styledText.getLineAtOffset(caretOffset);
		int tabCount = 0;
		Bullet bullet = styledText.getLineBullet(lineNumber);
		
		if (bullet != null)
		{
			int glyphWidth = bullet.style.metrics.width;
			// Unlike getTabCountForLine, this count is not reduced by one, so a top-level line
			// reads as 1.
			tabCount = glyphWidth / TAB_WIDTH;
		}
		
		if ((event.stateMask & SWT.SHIFT) != 0)
		{
			// Shift+Tab never goes below 1, which keeps every line at least at top-level width: 80
			// becomes 40, and 40 stays 40.
			if (tabCount > 1)
				tabCount--;
		}
		else
			tabCount++;
		
		String textContents = styledText.getText();
		// Indentation is held only in the bullet width, so the tab character just typed before
		// the caret is taken out of the text.
		int tabLocation = (caretOffset > 0 && textContents.charAt(caretOffset - 1) == '\t') ? caretOffset - 1 : -1;
		
		if (tabLocation != -1)
		{
			styledText.replaceTextRange(tabLocation, 1, ""); //$NON-NLS-1$
		}
		
		// The old bullet is cleared before the new one is set, the same order the backspace
		// handler uses.
		styledText.setLineBullet(lineNumber, 1, null);
		
		if (tabCount > 0)
		{
			StyleRange style = new StyleRange();
			style.metrics = new GlyphMetrics(0, 0, tabCount * TAB_WIDTH);
			styledText.setLineBullet(lineNumber, 1, new Bullet(style));
		}
		
		styledText.redraw();
	}
	
	@Override
	public IStatus setModelValues()
	{
		return Status.OK_STATUS;
	}
	
    @Override
    public boolean doIsPageComplete()
    {    	
	    return true;
    }

	/**
	 * @return the bbpModel
	 */
	public BBPModel getBbpModel()
	{
		return bbpModel;
	}

	/**
	 * @param bbpModel the bbpModel to set
	 */
	public void setBbpModel(BBPModel bbpModel)
	{
		this.bbpModel = bbpModel;
	}

    /**
     * Top-level lines, with tab count 0, each start a recommendation; indented lines after one are
     * joined to it with "\n" and one tab per level. Blank lines are skipped. For example, "A"(0),
     * "B"(1), "C"(0) gives "A\n\tB" and "C".
     */
    @Override
    public boolean performFinish()
    {
    	int tabCount = 0;
    	StringBuffer finishedLine = new StringBuffer();
    	ArrayList<String> recommendations = new ArrayList<String>();
    	
    	for (int lineNumber = 0; lineNumber < styledText.getLineCount(); lineNumber++)
    	{
    		String lineText = styledText.getLine(lineNumber);
    		
    		if (lineText == null || lineText.trim().length() == 0)
    			continue;
    		
    		tabCount = getTabCountForLine(lineNumber);
    			
    		for (int i = 0; i < tabCount; i++)
    			finishedLine.append("\t"); //$NON-NLS-1$
    		
    		finishedLine.append(lineText.trim());
    		boolean closeOutLine = false;
    		int nextLine = (lineNumber + 1);
    		
    		if (nextLine < styledText.getLineCount())
    		{
    			// Skips blank lines to find the next line that has content; if none remains, the
    			// current recommendation is closed.
    			while (styledText.getLine(nextLine).trim().length() == 0)
    			{
    				nextLine++;
    				
    				if (nextLine >= styledText.getLineCount())
    				{
    					closeOutLine = true;
    					break;
    				}
    			}
    			
    			// The next line with content is top level, so it starts a new recommendation and
    			// this one ends here.
    			if (!closeOutLine && getTabCountForLine(nextLine) == 0)
    				closeOutLine = true;
    		}
    		else
    			closeOutLine = true;
    		
    		if (closeOutLine)
    		{
    			String finishedLineText = finishedLine.toString().trim();
    			
    			if (finishedLineText.length() > 0)
    			{
    				recommendations.add(finishedLineText);
    				// The buffer is cleared only after a non-empty recommendation is stored, so
    				// the next line starts a fresh entry.
    				finishedLine.setLength(0);
    			}
    		}
    		else
    			finishedLine.append("\n"); //$NON-NLS-1$
    	}
    	
    	ArrayList<Effect> currentEffects = definition.getEffects();
    	
    	// An empty editor clears every existing effect.
    	if (recommendations.isEmpty() && currentEffects.size() > 0)
    	{
    		while (!currentEffects.isEmpty())
    			definition.removeEffect(currentEffects.get(0));
    		
    		return true;
    	}
    	
    	if (currentEffects.isEmpty())
    	{
    		for (String recommendation : recommendations)
    			definition.createNewRecommendationEffect(recommendation);
    		
    		return true;
    	}
    	
    	for (int i = 0; i < recommendations.size(); i++)
    	{
    		String recommendation = recommendations.get(i);
    		Effect effect = null;
    		String currentText = ""; //$NON-NLS-1$
    		
    		if (currentEffects != null && currentEffects.size() > i)
    		{
    			effect = currentEffects.get(i);
    			currentText = definition.getRecommendationText(effect);
    			
    			// Stored text may end in a newline that the editor text lacks; stripping it stops
    			// an unchanged recommendation from counting as edited.
    			if (currentText.endsWith("\n")) //$NON-NLS-1$
    				currentText = currentText.substring(0, currentText.length() - 1);
    		}
    		
    		if (effect == null)
    			definition.createNewRecommendationEffect(recommendation);
    		else if (!recommendation.equals(currentText))
    		{
    			// Look for the match further down
    			boolean foundIt = false;
    			
    			for (int j = i + 1; j < currentEffects.size(); j++)
    			{
    				currentText = definition.getRecommendationText(currentEffects.get(j));
    				
        			if (currentText.endsWith("\n")) //$NON-NLS-1$
        				currentText = currentText.substring(0, currentText.length() - 1);
        			
        			if (recommendation.equals(currentText))
        			{
        				// Found it
        				definition.moveRecommendationEffect(j, i);
        				foundIt = true;
        				break;
        			}
    			}
    			
    			if (!foundIt)
    			{
    				// Create a new one
    				definition.createNewRecommendationEffect(recommendation, true, i);
    			}
    		}
    	}
    	
    	// Removing an effect shrinks currentEffects, so the index stays fixed
    	int i = recommendations.size();
    	while (i < currentEffects.size())
    		definition.removeEffect(currentEffects.get(i));
    	
	    return true;
    }

    /**
     * Returns 0 for a top-level line, for a line without a bullet, and for a line number past the
     * end; otherwise it is width / TAB_WIDTH - 1.
     */
    private int getTabCountForLine(int lineNumber)
    {
    	if (lineNumber >= styledText.getLineCount())
    		return 0;
    	
		Bullet bullet = styledText.getLineBullet(lineNumber);
		
		if (bullet != null)
		{
			int glyphWidth = bullet.style.metrics.width;
			return (glyphWidth / TAB_WIDTH) - 1;
		}
		else
			return 0;
    }
}
