/*
 * Static helpers for the repair client UI: they format disk-space messages, locate the ini file,
 * derive a font zoom and an icon suffix from a shared scale coefficient, turn simple HTML-like
 * tags into StyledText style ranges, detect right-to-left locales and build service URLs from
 * stored preferences. The public static fields are mutable state shared with code outside this
 * class. COEFF_700_VS_600 feeds both getFontZoom and getSmallIcon600, so changing it alters zoom
 * and icon choice together. getFontZoom calls Display.getCurrent(), which needs the SWT UI thread.
 */
package com.velnenor.swup.ma.client.repair.util;

import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.swup.communication.manager.ContentDistCommunicationConfiguration;
import com.velnenor.swup.ma.client.repair.internal.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class RepairClientUtils {
    private static final int KILO_BYTE = 1024;
    private static final int HUNDRED_KILO_BYTES = 100 * KILO_BYTE;
    private static final int MEGA_BYTE = KILO_BYTE * KILO_BYTE;
    /**
     * 1024 to the third power is 1,073,741,824, which still fits in an int.
     */
    private static final int GIGA_BYTE = MEGA_BYTE * KILO_BYTE;
    /**
     * Uses the default locale's decimal separator and is limited to one fraction digit by the
     * static block below.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();
    
    public static double COEFF_700_VS_600 = 1.0;
    /**
     * Neither this flag nor SHUTTING_DOWN is read by any method in this class.
     */
    public static boolean REPAIR_ONGOING = false;
    public static boolean SHUTTING_DOWN = false;
    
    static {
        NUMBER_FORMAT.setMaximumFractionDigits(1);
    }
    
    
    /**
     * Strips the "MacOS" elements out of the path.
     * 
     * @param pPath The path containing "MacOS" elements, like .../Xperia Companion.app/Contents/MacOS/Eclipse
     * @return The path without the "MacOS" elements, like .../Xperia Companion.app/Contents/Eclipse
     */
    public static String stripMacOSFromPath(String pPath) {
        // Removes every separator-plus-MacOS segment. A null path throws NullPointerException.
        return pPath.replace(File.separator + "MacOS", "");
    }
    
    /**
     * Units are 1024-based. For example, 1,610,612,736 bytes gives "1.5" in the GB text. A value
     * of 153,600 bytes is at least 102,400, so it is shown in MB as "0.1", and 51,200 bytes gives
     * "50" in the KB text.
     */
    public static String getDiskSpaceErrorMessage(long pByteSize) {
        if (pByteSize >= GIGA_BYTE) {
            String vSize = NUMBER_FORMAT.format(((float) pByteSize) / GIGA_BYTE);
            return MessageFormat.format(Messages.Error_DiskSpaceLowGB, vSize);
        } else if (pByteSize >= HUNDRED_KILO_BYTES) {
            String vSize = NUMBER_FORMAT.format(((float) pByteSize) / MEGA_BYTE);
            return MessageFormat.format(Messages.Error_DiskSpaceLowMB, vSize);
        } else {
            String vSize = NUMBER_FORMAT.format(((float) pByteSize) / KILO_BYTE);
            return MessageFormat.format(Messages.Error_DiskSpaceLowKB, vSize);
        }
    }
    
    
    /**
     * Gets the ini file path. If the ini is not found in the working directory, the one in the Eclipse/
     * directory below the working directory without its "MacOS" elements is returned.
     * 
     * @return The path for the .ini file
     */
    public static String getIniFilePath() {
        String vIniPath = System.getProperty("user.dir") + File.separator + "Xperia Companion.ini";
        
        // When user.dir is /Apps/Xperia Companion.app/Contents/MacOS, the fallback becomes
        // /Apps/Xperia Companion.app/Contents/Eclipse/Xperia Companion.ini. That path is returned
        // whether or not the file exists.
        if (!new File(vIniPath).exists()) {
            // Locate the ini inside the app bundle
            File vUserDir = new File(stripMacOSFromPath(System.getProperty("user.dir")));
            // If the stripped directory does not exist, the working-directory path is returned
            // even though that file is also missing.
            if (vUserDir.exists()) {
                File vTestPath = new File(vUserDir.getAbsolutePath() + File.separator + "Eclipse"
                        + File.separator + "Xperia Companion.ini");
                vIniPath = vTestPath.getAbsolutePath();
            }
        }
        
        return vIniPath;
    }
    
    
    public static double getFontZoom() {
        // Scales the coefficient against 96 DPI. With a coefficient of 1.0, a 96 DPI screen gives
        // 1.0 and a 120 DPI screen gives 0.8. Display.getCurrent() returns null off the UI thread,
        // which makes this call fail.
        return (COEFF_700_VS_600 * 96) / Display.getCurrent().getDPI().x;
    }
    
    
    public static String getSmallIcon600() {
        return COEFF_700_VS_600 < 1 ? "_600" : "";
    }
    
    
    /**
     * Tags are handled in a fixed order, and for each tag only the first opening tag and the first
     * closing tag after it count. Every copy of that tag pair is then removed from the text. For
     * "a<b>bc</b>d", vStart is 1 and vEnd is 6, so the length is 6 - 1 - 3 = 2, and the cleaned
     * text is "abcd" with bold on "bc".
     */
    public static void handleStyle(final StyledText pControl, String pString) {
        boolean vFoundStyle = false;
        String[] htmlStyles = new String[] { "b", "i", "h1", "h2", "h3", "h4", "h5", "h6" };
        for (String vHtmlStyle : htmlStyles) {
            String vStartStyle = "<" + vHtmlStyle + ">";
            String vEndStyle = "</" + vHtmlStyle + ">";
            int vStart = pString.indexOf(vStartStyle);
            if (vStart >= 0) {
                int vEnd = pString.indexOf(vEndStyle, vStart);
                if (vEnd > vStart) {
                    // The first match starts from an empty array, so any ranges the control had
                    // before this call are not carried over.
                    StyleRange[] vOldStyles = vFoundStyle ? pControl.getStyleRanges() : new StyleRange[0];
                    vFoundStyle = true;
                    String vCleanString = pString.replace(vStartStyle, "");
                    vCleanString = vCleanString.replace(vEndStyle, "");
                    StyleRange vStyle = new StyleRange();
                    vStyle.start = vStart;
                    int vLen = vEnd - vStart - vStartStyle.length();
                    if (vLen >= 0) {
                        vStyle.length = vLen;
                        if (vHtmlStyle.equals("b")) {
                            vStyle.fontStyle = SWT.BOLD;
                        } else if (vHtmlStyle.equals("i")) {
                            vStyle.fontStyle = SWT.ITALIC;
                        } else if (vHtmlStyle.startsWith("h")) {
                            int vNr = 1;
                            try {
                                vNr = Integer.parseInt(vHtmlStyle.substring(1));
                            } catch (NumberFormatException e) {
                            }
                            // Levels below 3, including the parse fallback of 1, are raised to 3.
                            // So h1 and h2 render at 24 like h3, h4 at 20, h5 at 18 and h6 at 16,
                            // and table slots 0 to 2 are never read.
                            if (vNr < 3) {
                                vNr = 3;
                            }
                            // Font height per heading level, indexed by level
                            int[] hToSize = new int[] {
                                    0, 34, 30, 24, 20, 18, 16
                            };
                            Font vCurrentFont = pControl.getFont();
                            FontData[] vBiggerFontData = vCurrentFont.getFontData();
                            for (int vDataI = 0; vDataI < vBiggerFontData.length; vDataI++) {
                                vBiggerFontData[vDataI].setHeight(hToSize[vNr]);
                            }
                            // Each heading match creates one more Font, which the control owns
                            // through the dispose listener below and releases only when the
                            // control itself is disposed.
                            final Font vNewFont = new Font(Display.getDefault(), vBiggerFontData);
                            vStyle.font = vNewFont;
                            vStyle.fontStyle = SWT.BOLD;
                            pControl.addDisposeListener(new DisposeListener() {
                                @Override
                                public void widgetDisposed(DisposeEvent e) {
                                    vNewFont.dispose();
                                }
                            });
                        }
                        // Earlier ranges were measured in text that still holds this tag pair, so
                        // they are remapped. The end is computed before start is overwritten. For
                        // "<i>x</i>bc" with bold at (8,2), the end 10 maps to 3 and the start 8
                        // maps to 1, giving (1,2) over "bc" in "xbc".
                        for (StyleRange vOld : vOldStyles) {
                            int vOldEnd = cleanOffset(pString, vOld.start + vOld.length, vStartStyle, vEndStyle);
                            vOld.start = cleanOffset(pString, vOld.start, vStartStyle, vEndStyle);
                            vOld.length = vOldEnd - vOld.start;
                        }
                        // Later tags are searched in the cleaned text, so their offsets already
                        // exclude the tags removed so far.
                        pString = vCleanString;
                        // Setting the text discards the control's styles, so the remapped old
                        // ranges are applied again before the new one is added.
                        pControl.setText(vCleanString);
                        pControl.setStyleRanges(vOldStyles);
                        pControl.setStyleRange(vStyle);
                    }
                }
            }
        }
        if (!vFoundStyle) {
            pControl.setText(pString);
        }
    }
    
    
    private static int cleanOffset(String pText, int pOffset, String pStartStyle, String pEndStyle) {
        // Counts the characters before pOffset that remain once this tag pair is removed. pOffset
        // must not exceed the text length.
        return pText.substring(0, pOffset).replace(pStartStyle, "").replace(pEndStyle, "").length();
    }
    
    
    public static boolean isRtlLanguage() {
        // Java reports Hebrew as "iw" on older runtimes and as "he" on newer ones, so both are
        // checked.
        if (Locale.getDefault().getLanguage().equals("ar")
                || Locale.getDefault().getLanguage().equals("he")
                || Locale.getDefault().getLanguage().equals("iw")) {
            return true;
        }
        return false;
    }
    
    
    public static String buildUrl(final String pPath) {
        PreferenceStorage vPreferenceStore = PreferenceStorageProvider.getStorageService();
        String vScheme = vPreferenceStore.getStringValue(ContentDistCommunicationConfiguration.SCHEME);
        String vHost = vPreferenceStore.getStringValue(ContentDistCommunicationConfiguration.HOST_KEY);
        String vWebServicePath =
                vPreferenceStore.getStringValue(ContentDistCommunicationConfiguration.WEB_SERVICE_PATH);
        // Parts are joined with no separator added beyond "://", so the stored web-service path
        // and pPath must each supply their own slashes.
        return new StringBuilder(vScheme).append("://").append(vHost).append(vWebServicePath).append(pPath)
                .toString();
    }
    
    
    
}
