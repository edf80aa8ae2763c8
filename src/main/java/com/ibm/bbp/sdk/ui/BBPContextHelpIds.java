package com.ibm.bbp.sdk.ui;

/**
 * A list of constants pointing to the context help IDs in the html doc
 */
public class BBPContextHelpIds {
    /**
     * Each value is a context id expected in the help plugin named by BBP_HELP_PLUGIN, so changing
     * a string here without the matching id there leaves that screen without help.
     * ADD_CUSTOM_LOG_CONTEXT and SYMPTOM_MONITOR_LOG_ADD_CUSTOM_LOG, and ADD_VARIABLE_CONTEXT and
     * ADD_USER_MANAGEMENT_VARIABLE_CONTEXT, carry different values, so each pair opens different
     * help.
     */
    private static final String copyright = "(C) Copyright Example Vendor 2008, 2010.";

    /**
     * The help plugin id
     */
    public static final String BBP_HELP_PLUGIN = "com.ibm.bbp.doc";

    /** -------------------------------------------------------------------------------- */
    /** MAIN PAGE CONTEXT HELP IDs */

    /**
     * Main Page Application Basics Context
     */
    public static final String APPLICATION_BASICS_CONTEXT = "Application_Basics_context";

    /**
     * Main Page I5 Prerequisites Context
     */
    public static final String I5_PREREQUISITES_CONTEXT = "I5_Prerequisites_context";

    /**
     * Main Page Server Components context help id
     */
    public static final String SERVER_COMPONENTS_CONTEXT = "Server_Components_context";

    /**
     * Main Page Client Applications context help id
     */
    public static final String CLIENT_APPLICATIONS_CONTEXT = "Client_Applications_context";

    /**
     * Main Page External Server Application context help id
     */
    public static final String EXTERNAL_SERVER_APPLICATIONS_CONTEXT = "External_Server_Applications_context";

    /**
     * Main Page Application Installation context help id
     */
    public static final String APPLICATION_INSTALLATION_CONTEXT = "Application_Installation_context";

    /**
     * Main Page Application Management context help id
     */
    public static final String APPLICATION_MANAGEMENT_CONTEXT = "Application_Management_context";

    /**
     * Main Page Dashboards Actions context help id
     */
    public static final String DASHBOARD_ACTIONS_CONTEXT = "Dashboard_Actions_context";

    /**
     * Main Page Monitor Files Context
     */
    public static final String MONITOR_FILES_CONTEXT = "Monitor_Files_context";

    /**
     * Main Page Problem Determination Support Files context help id
     */
    public static final String PROBLEM_DETERMINATION_SUPPORT_FILES_CONTEXT = "Problem_Determination_Support_Files_context";

    /**
     * Main Page Advanced Admin context help id
     */
    public static final String ADVANCED_ADMIN_CONTEXT = "Advanced_Admin_context";

    /**
     * Main Page Application Security context help id
     */
    public static final String APPLICATION_SECURITY_CONTEXT = "Application_Security_context";

    /**
     * Main Page User Management context help id
     */
    public static final String USER_MANAGEMENT_CONTEXT = "User_Management_context";

    /**
     * Main Page Application Components context help id
     */
    public static final String DATABASE_COMPONENTS_CONTEXT = "Database_Components_context";

    /**
     * Main Page Application Components context help id
     */
    public static final String DOMINO_COMPONENTS_CONTEXT = "Domino_Components_context";

    /**
     * Main Page Application Components context help id
     */
    public static final String PHP_COMPONENTS_CONTEXT = "PHP_Components_context";

    /**
     * Main Page Application Components context help id
     */
    public static final String J2EE_COMPONENTS_CONTEXT = "J2EE_Components_context";

    /**
     * Main Page Application Components context help id
     */
    public static final String CUSTOM_COMPONENTS_CONTEXT = "Custom_Components_context";

    /**
     * Main Page Application Components context help id
     */
    public static final String NETWORK_RESOURCES_CONTEXT = "Network_Resources_context";

    /**
     * Main Page Test Deployment context help id
     */
    public static final String TEST_DEPLOYMENT_CONTEXT = "Test_Deployment_context";

    /**
     * Main Page Test Deployment Wizard Context
     */
    public static final String TEST_DEPLOYMENT_WIZARD_CONTEXT = "Test_Deployment_Wizard_context";

    /**
     * Main Page Application Translation context help id
     */
    public static final String APPLICATION_TRANSLATION_CONTEXT = "Application_Translation_context";

    /**
     * Main Page Export Application context help id
     */
    public static final String EXPORT_APPLICATION_CONTEXT = "Export_Application_context";

    /**
     * Main Page Export Application Wizard context help id
     */
    public static final String EXPORT_APPLICATION_WIZARD_CONTEXT = "Export_Application_wizard_context";

    /**
     * Main page Translation Export Wizard context help id
     */
    public static final String TRANSLATION_EXPORT_WIZARD_CONTEXT = "Translation_Export_wizard_context";

    /**
     * Add Custom Log context id.
     */
    public static final String ADD_CUSTOM_LOG_CONTEXT = "Add_Custom_Log_context";

    /**
     * Main Page Custom PD context id.
     */
    public static final String PROBLEM_DETERMINATION_MUST_GATHER_FILES_CONTEXT = "Problem_Determination_Must_Gather_Files_context";

    /**
     * Add Client Application context id
     */
    public static final String ADD_CLIENT_APPLICATION_CONTEXT = "Add_Client_Application_context";

    /**
     * Add Client Application Basics context id
     */
    public static final String ADD_CLIENT_APPLICATION_BASICS_CONTEXT = "Add_Client_Application_Basics_context";

    /**
     * Add Client Application Rich context id
     */
    public static final String ADD_CLIENT_APPLICATION_RICH_CONTEXT = "Add_Client_Application_Rich_context";

    /**
     * Add Client Application Web context id
     */
    public static final String ADD_CLIENT_APPLICATION_WEB_CONTEXT = "Add_Client_Application_Web_context";

    /**
     * Add External Server Application context id
     */
    public static final String EXTERNAL_SERVER_APPLICATION_BASICS_CONTEXT = "External_Server_Application_Basics_context";

    /**
     * Add Client Application External Server context id
     */
    public static final String ADD_EXTERNAL_SERVER_APPLICATION_CONTEXT = "Add_External_Server_Application_context";

    /**
     * Add Port Context id
     */
    public static final String ADD_PORT_CONTEXT = "Add_port_context";

    /**
     * Add Variable Context id
     */
    public static final String ADD_VARIABLE_CONTEXT = "Add_variable_context";

    /**
     * Add User Management Variable Context id
     * 
     * Note that this is a different context than Add_variable_context.
     */
    public static final String ADD_USER_MANAGEMENT_VARIABLE_CONTEXT = "Add_User_Management_Variable_context";

    /**
     * Add Hostname Context id
     */
    public static final String ADD_HOSTNAME_CONTEXT = "Add_hostname_context";

    /**
     * Add URL Context id
     */
    public static final String ADD_URL_CONTEXT = "Add_url_context";

    /** -------------------------------------------------------------------------------- */
    /** WIZARD CONTEXT HELP IDs */

    /**
     * New Project Wizard context help id
     */
    public static final String NEW_BBP_PROJECT = "New_bbp_project_context";

    /**
     * New Source Export Wizard context help id
     */
    public static final String SOURCE_EXPORT_WIZARD = "Source_Export_Wizard_context";

    /**
     * Template Import Wizard context help id
     */
    public static final String TEMPLATE_IMPORT_WIZARD = "Template_Import_Wizard_context";

    /**
     * I5 Prerequisites Add Product Wizard context help id
     */
    public static final String I5_PREREQUISITES_ADD_PRODUCT = "I5_Prerequisites_Add_Product_context";

    /**
     * I5 Prerequisites Add Fix Wizard context help id
     */
    public static final String I5_PREREQUISITES_ADD_FIX = "I5_Prerequisites_Add_Fix_context";

    /**
     * Edit Targets Wizard context help id
     */
    public static final String EDIT_TARGETS_CONTEXT = "Edit_Targets_context";

    /**
     * Add Targets wizard context help id
     */
    public static final String ADD_TARGETS_CONTEXT = "Add_Targets_context";

    /**
     * Remove Targts wizard context help id
     */
    public static final String REMOVE_TARGETS_CONTEXT = "Remove_Targets_context";

    /**
     * Add Component wizard context help id
     */
    public static final String ADD_COMPONENT_CONTEXT = "Add_Component_context";

    /**
     * Migrate Targets wizard context help id
     */
    public static final String MIGRATE_TARGETS_CONTEXT = "Migrate_Targets_context";

    /**
     * New Fix Pack wizard context help id
     */
    public static final String NEW_FIX_PROJECT_CONTEXT = "New_bbp_fix_project_context";

    /**
     * Fix Pack information wizard context help id
     */
    public static final String FIX_PACK_INFORMATION_CONTEXT = "Fix_Pack_Information_context";

    /** -------------------------------------------------------------------------------- */
    /** PROBLEM DETERMINATION (SYMPTOMS) PAGE HELP IDs */

    /**
     * Problem Determination context help id
     */
    public static final String SYMPTOM_PROBLEM_DETERMINATION = "Problem_Determination_context";

    /**
     * Checklists page context help id
     */
    public static final String SYMPTOM_CHECKLISTS = "Problem_Determination_Checklists_context";

    /**
     * Checklists page - define checklists item (title and description) wizard context help id
     */
    public static final String SYMPTOM_CHECKLISTS_TITLE_DESCRIPTION = "Problem_Determination_Define_Checklists_Item_context";

    /**
     * Checklists page - define checklists item (detailed instructions) wizard context help id
     */
    public static final String SYMPTOM_CHECKLISTS_INSTRUCTIONS = "Problem_Determination_Define_Checklists_Item_Instructions_context";

    /**
     * Automated Tests page context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST = "Problem_Determination_Automated_Tests_context";

    /**
     * Automated Tests page \ select action wizard context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_SELECT_ACTION = "Problem_Determination_Select_Test_Action_context";

    /**
     * Automated Tests page \ select action wizard \ specify variables page context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_SPECIFY_VARIABLES = "Problem_Determination_Specify_Variables_context";

    /**
     * Automated Tests page \ select action wizard \ results and recommendations page context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_RESULTS_RECOMMENDATIONS = "Problem_Determination_Results_Recommendations_context";

    /**
     * Automated Tests page \ select action wizard \ specify link to display page context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_DISPLAY_LINK = "Problem_Determination_Specify_Link_context";

    /**
     * Automated Tests page \ select action wizard \ specify link to additional UA context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_DISPLAY_HELP_LINK = "Problem_Determination_Specify_Link_to_Additional_UA_context";

    /**
     * Automated Tests page \ select action wizard \ recommendation properties wizard context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_RECOMMENDATION_PROPERTIES = "Problem_Determination_Recommendation_Properties_context";

    /**
     * Automated Tests page \ select action wizard \ specify corrective actions wizard \ specify corrective actions wizard
     * context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_SPECIFY_CORRECTIVE_ACTIONS = "Problem_Determination_Specify_Corrective_Actions_context";

    /**
     * Automated Tests page \ select action wizard \ select port context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_SELECT_PORT = "Problem_Determination_Select_Port_context";

    /**
     * Automated Tests page \ select action wizard \ select variable context help id
     */
    public static final String SYMPTOM_AUTOMATED_TEST_SELECT_VARIABLE = "Problem_Determination_Select_Variable_context";

    /**
     * Log Monitoring page context help id
     */
    public static final String SYMPTOM_MONITOR_LOG = "Problem_Determination_Automated_Problem_Monitoring_context";

    /**
     * Log Monitoring page \ monitor log wizard \ define problem properties page context help id
     */
    public static final String SYMPTOM_MONITOR_LOG_DEFINE_PROBLEM = "Problem_Determination_Define_Problem_Properties_context";

    /**
     * Log Monitoring page \ monitor log wizard \ specify log to monitor page context help id
     */
    public static final String SYMPTOM_MONITOR_LOG_SPECIFY_LOG = "Problem_Determination_Specify_Log_to_Monitor_context";

    /**
     * Log Monitoring page \ monitor log wizard \ specify log to monitor page \ add custom log wizard context help id
     */
    public static final String SYMPTOM_MONITOR_LOG_ADD_CUSTOM_LOG = "Problem_Determination_Specify_Custom_Log_to_Monitor_context";

    /**
     * Log Monitoring page \ monitor log wizard \ define problem rules page context help id
     */
    public static final String SYMPTOM_MONITOR_LOG_RULES_PAGE = "Problem_Determination_Define_Problem_Rules_context";

    /**
     * Log Monitoring page \ monitor log wizard \ define problem rules page \ define problem rule wizard context help id
     */
    public static final String SYMPTOM_MONITOR_LOG_ADD_RULE = "Problem_Determination_Define_Problem_Rule_context";
}
