/*
 * Shared string constants for building HTML pages and for reading catalog XML: literal characters,
 * tag fragments, fill-in templates, CSS class names, and element and attribute names. A class that
 * implements the interface can use every constant without qualification. Templates hold numbered
 * {n} placeholders to be filled by argument index. Longer fragments are built from shorter ones by
 * concatenation. All values are compile-time constants, so classes that use them hold copies of
 * the values and must be recompiled after a change here.
 */
package com.ibm.bbp.sdk.models.symptomBuilder;

public interface CommonMarkupConstants {
	  
	/**
	 * Characters, strings
	 */
	public static final String HASH = "#";
	public static final String EMPTY_STRING = "";
	public static final String SPACE = " ";
	public static final String TAB = "\t";
	public static final String NEW_LINE = "\n";
	public static final String OPEN_TAG_LT = "<";
	public static final String CLOSE_TAG_LT = "</";
	public static final String END_TAG_GT = ">";
	/**
	 * Two constants joined, giving ">\n", so a tag ends and the next output starts on a new line.
	 */
	public static final String END_TAG_GT_NL = END_TAG_GT + NEW_LINE;
	/**
	 * Three tabs before "<" indent a nested opening tag. CLOSE_TAG_3TABS_LT does the same for
	 * "</".
	 */
	public static final String OPEN_TAG_3TABS_LT = TAB + TAB + TAB + OPEN_TAG_LT;
	public static final String CLOSE_TAG_3TABS_LT = TAB + TAB + TAB + CLOSE_TAG_LT;
	/**
	 * Opens an attribute value. Writing a name, this, the value and then QUOTE produces for
	 * example type="x".
	 */
	public static final String EQUALS_QUOTE = "=\"";
	public static final String QUOTE = "\"";
	public static final String SINGLE_QUOTE = "'";
	/**
	 * The four list fragments here have the same text as the literals Recommendation uses when it
	 * sets list tags to lower case. Keep both in step so built and normalized recommendation
	 * markup agree.
	 */
	public static final String NEW_UL = "<ul class='li-style'>";
	public static final String END_UL = "</ul>";
	public static final String NEW_LI = "<li class='li-style'>";
	public static final String END_LI = "</li>";
	
	/**
	 * HTML structure, headers
	 */
	public static final String HTML_TAG = "<!-- saved from url=(0013)about:internet -->\n<html>";
	/**
	 * {0} takes further head content, placed after the meta element that declares UTF-8.
	 */
	public static final String HEAD_SECTION = "<head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"Content-Type\" />{0}</head>";
	public static final String BODY_TAG = "<body>";
	public static final String END_BODY_TAG = "</body>";
	public static final String END_HTML_TAG = "</html>";
	public static final String H3_HEADER = "<h3>{0}</h3>"; // 0: Simple message
	public static final String H4_HEADER = "<h4>{0}</h4>"; // 0: Simple message
	
	/**
	 * Blocks of text and Divs
	 */
	public static final String P_TAG = "<p>";
	public static final String P_NO_FONT_BBPTABBED_TAG = "<p class=\"pNoFontClass bbptabbed\">";
	public static final String END_P_TAG = "</p>";
	public static final String BBP_TABBED_DIV_TAG = "<div class=\"bbptabbed\">";
	/**
	 * Closes any of the div openers in this group.
	 */
	public static final String END_DIV_TAG = "</div>";
	public static final String PAGELAYOUT_DIV_TAG = "<div id=\"divPageLayout\">";
	/**
	 * This value and CLEAR_BOX_DIV_TAG already end in a line break, so no separator is needed
	 * after them.
	 */
	public static final String OPAQUE_PAGE_DIV = "<div class=\"divAbsolute\">&nbsp;</div>\n";
	public static final String CLEAR_BOX_DIV_TAG = "<div class=\"transbox\">\n";
	
	/**
	 * Tables
	 */
	public static final String GRAYBAR_TABLE_WRAPPER_START = "<table class=\"graybar\"><tr><td><button>{0}</button></td></tr><tr>"; // 0: button name
	/**
	 * Closes the row left open by GRAYBAR_TABLE_WRAPPER_START and then its table, so the two are
	 * always used as a pair.
	 */
	public static final String TABLE_WRAPPER_END = "</tr></table>";
	/**
	 * Opens a table with a two-title header row and an open tbody. Rows come from
	 * TWO_COL_TABLE_ROW or WHITE_TWO_COL_TABLE_ROW, and END_TABLE closes both tbody and table.
	 */
	public static final String TWO_COL_TABLE = "<table cellpadding=\"5\"><thead><tr><th align=\"left\">{0}</th><th align=\"left\">{1}</th></tr></thead><tbody>"; // 0: column 1 description; 1: column 2 description
	public static final String TWO_COL_TABLE_ROW = "<tr><td>{0}</td><td>{1}</td></tr>"; // 0: column 1 text; 1: column 2 text
	public static final String WHITE_TWO_COL_TABLE_ROW = "<tr class=\"row\"><td>{0}</td><td>{1}</td></tr>"; // 0: column 1 text; 1: column 2 text
	public static final String END_TABLE = "</tbody></table>";
	/**
	 * Two radio inputs with a line break between them. {0} labels the first and {1} the second.
	 */
	public static final String MANUAL_STEP_RADIOS_CELL = "<input type=\"radio\">&nbsp;{0}</input><br><input type=\"radio\">&nbsp;{1}</input>"; // 0: OK text; 1: Failed text
	public static final String AUTO_STEP_BUTTON_CELL = "<button>{0}</button>";
	
	/**
	 * The facts table
	 */
	public static final String THE_FACTS_TABLE = "<table class=\"{0}\" cellpadding='5'><tbody><tr><td class=\"{0}Image\"><td><table><tr><td>{2}</td></tr><tr><td><table><tbody><tr><td>{3}</td><td>{4}</td></tr><tr><td>{5}</td><td>{6}</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td></tr></tbody></table></td></tr></table></td></tr></tbody></table>"; // 0: class (problem category); 2: text description;  3: Time field; 4: Time field value; 5: Location field; 6: Location field value
	
	/**
	 * Inline styles
	 */
	public static final String ANCHOR = "<a href=\"{0}\">{1}</a>"; // 0: link; 1: link text
	/**
	 * Same as ANCHOR plus a class attribute: {0} is the href and {1} the visible text.
	 */
	public static final String HOW_DO_I_ANCHOR = "<a class=\"howDoIAnchorClass\" href=\"{0}\">{1}</a>"; // 0: link; 1: link text
	public static final String BUTTON = "<button>{0}</button>"; // 0: btn text
	public static final String NBSP = "&nbsp;";
	public static final String STRONG_TAG = "<strong>";
	public static final String END_STRONG_TAG = "</strong>";
	
	/**
	 * Facts table image
	 */
	public static final String INFO_CLASS = "info";
	/**
	 * These values and INFO_CLASS fill {0} of THE_FACTS_TABLE, which uses it twice. With
	 * "warning", the outer table gets class warning and the image cell gets warningImage.
	 */
	public static final String WARNING_CLASS = "warning";
	public static final String ERROR_CLASS = "error";
	
	/**
	 * Element name tags
	 */
	public static final String ACTION_LIBRARY_TAG = "actionLibrary";
	public static final String DEFAULT_VERIFICATION_STEP = "defaultVerificationStep";
	public static final String DESCRIPTION_TAG = "description";
	
	/**
	 * Instruction attribute names
	 */
	public static final String DIAGNOSTIC_ATTRIB = "diagnosticTest";
	public static final String DYNAMIC_LINK_ATTRIB = "dynamicLink";
	public static final String FAILED_RESULT_UUID_TAG = "failedResultUuid";
	public static final String FILENAME_ATTRIB = "filename";
	public static final String HELPURI_ATTRIB = "helpURI";
	public static final String HIDDEN_ATTRIB = "hidden";
	public static final String HINT_TAG = "hint";
	public static final String INDICATES_SUCCESS_ATTRIB = "indicatesSuccess";
	public static final String KEY_ATTRIB = "key";
	public static final String LINK_TEMPLATE_TAG = "linkTemplate";
	public static final String LOCALIZED_MSG_TAG = "localizedMessage";
	public static final String MANUAL_STEP_TEMPLATE_TAG = "manualStepTemplate";
	public static final String MSGBUNDLE_TAG = "messageBundle";
	public static final String NAME_ATTRIB = "name";
	public static final String NAME_TAG = "name";
	public static final String PARAMETER_TAG = "parameter";
	public static final String PLATFORM_TAG = "platform";
	public static final String PRIORITY_ATTRIB = "priority";
	public static final String PROBLEM_DEFINITION_TAG = "problemDefinition";
	public static final String REFERENCE_ATTRIB = "reference";
	public static final String REQUIRED_ATTRIB = "required";
	public static final String RESOURCE_ATTRIB = "resource";
	public static final String RESULT_TAG = "result";
	public static final String RULE_FRAGMENT_TAG = "ruleFragment";
	public static final String SCRIPT_STEP_TEMPLATE_TAG = "scriptStepTemplate";
	public static final String STATUS_MESSAGE_TAG = "statusMessage";
	public static final String STEP_UUID_ATTRIB = "stepUuid";
	public static final String SUCCESSFUL_RESULT_UUID_TAG = "successfulResultUuid";
	public static final String TARGET_ATTRIB = "target";
	public static final String TASK_PAGE_ID_ATTRIB = "taskPageID";
	public static final String TOKEN_ATTRIB = "token";
	public static final String TOKENS_ATTRIB = "tokens";
	public static final String TYPE_ATTRIB = "type";
	/**
	 * XML names are case-sensitive, so "URI" here must match the documents exactly, as must the
	 * mixed case in values such as helpURI and taskPageID.
	 */
	public static final String URI_ATTRIB = "URI";
	public static final String UUID_ATTRIB = "uuid";
	public static final String VALUE_ATTRIB = "value";
}
