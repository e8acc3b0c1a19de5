package com.velnenor.cs.ma3.serviceclient.core.inifile;

/**
 * One option of the program's .ini file: a line starting with "-" and, if the next line does not
 * start with "-", that line as its value (e.g. "-nl" and "en").
 */
public class Option {

    private final String aName;
    private String aValue;

    /**
     * @param pName the option line, e.g. "-nl"
     * @param pValue the value line, or null for an option without value
     */
    public Option(String pName, String pValue) {
        aName = pName;
        aValue = pValue;
    }

    /**
     * @return the option line, e.g. "-nl"
     */
    public String getName() {
        return aName;
    }

    /**
     * @return the value line, or null if the option has none
     */
    public String getValue() {
        return aValue;
    }

    /**
     * @param pValue the new value line, or null for none
     */
    public void setValue(String pValue) {
        aValue = pValue;
    }
}
