package rux.misc;

/**
 * This file contains any constants that change based on what app we are making.
 */
public class GlobalSpecific
{
	/**
	 * CB_USER is built from this value once, when the class is initialised; changing it later does
	 * not update CB_USER.
	 */
	public static String ACTIVE_CLIENT = "21";
	public static String ACTIVE_SALESFORCE_TRACKER = "";

	// Couchbase variables
	public static boolean USE_CB = true;
	public static String CB_USER = "org_" + ACTIVE_CLIENT;
	public static String CB_PASS = "CB_PASSWORD_PLACEHOLDER";
}
