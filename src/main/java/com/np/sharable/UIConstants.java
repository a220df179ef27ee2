/*
 * Shared constants for the Swing UI: look-and-feel class names, relative TrueType paths for Lato
 * weights and styles, and three integer status codes.
 */
package com.np.sharable;

/**
 * Fields declared in an interface are implicitly public static final, so the entries without
 * static are still constants reachable as UIConstants.NIMBUS.
 */
public interface UIConstants {

	/**
	 * Fully qualified look-and-feel class names, given as strings so a look and feel can be set by
	 * name.
	 */
	public final String  NIMBUS = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";
	public final String  METAL  = "javax.swing.plaf.metal.MetalLookAndFeel";
	public final String  MOTIF   = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	public final String  WINDOWS   = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	public static final String CUSTOM_FONT_PATH_Lato_Regular = "fonts/Lato-Regular.ttf";
	public static final String CUSTOM_FONT_PATH_Lato_Light = "fonts/Lato-Light.ttf";  
	public static final String CUSTOM_FONT_PATH_Lato_Bold = "fonts/Lato-Bold.ttf";
	public static final String CUSTOM_FONT_PATH_Lato_Black = "fonts/Lato-Black.ttf";
	public static final String CUSTOM_FONT_PATH_Lato_Italic = "fonts/Lato-Italic.ttf";
	public static final String CUSTOM_FONT_PATH_Lato_LightItalic = "fonts/Lato-LightItalic.ttf";
	public static final String CUSTOM_FONT_PATH_Lato_BoldItalic = "fonts/Lato-BoldItalic.ttf";
	public static final String CUSTOM_FONT_PATH_Lato_BlackItalic = "fonts/Lato-BlackItalic.ttf";
	public static final String CUSTOM_FONT_PATH_Lato_Hairline = "fonts/Lato-Hairline.ttf";
	public static final String CUSTOM_FONT_PATH_Lato_HairlineItalic = "fonts/Lato-HairlineItalic.ttf";
	/**
	 * Distinct codes 1 to 3; none is 0, so an int field still at its default matches none of them.
	 */
	public static final int    REQUEST_SENT         = 1;
	public static final int    RESPONSE_RECEIVED    = 2;
	public static final int    UPDATED_TO_DB        = 3;
	
	
	

}
