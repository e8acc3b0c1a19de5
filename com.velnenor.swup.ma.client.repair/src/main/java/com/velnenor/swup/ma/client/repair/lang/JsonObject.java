/*
 * Holds one entry made of a category, an id, a text, a description and a direction flag, and
 * renders it as a JSON member keyed by its id. JsonStructure creates, clones, reorders and updates
 * these entries, and writes them out through toString.
 */
package com.velnenor.swup.ma.client.repair.lang;

class JsonObject {
    private String aCategory;
    private String aId;
    private String aText;
    private String aDescription;
    @SuppressWarnings("unused")
    private boolean aRTL = false;

    public JsonObject(String pCategory, String pId, String pText, String pDescription, boolean pRTL) {
        aCategory = pCategory;
        aId = pId;
        aText = pText;
        aDescription = pDescription;
        aRTL = pRTL;
    }

    public void setText(String pText) {
        aText = pText;
    }

    public Object getId() {
        return aId;
    }

    public String getCategory() {
        return aCategory;
    }

    @Override
    public JsonObject clone() {
        return new JsonObject(aCategory, aId, aText, aDescription, aRTL);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Substitute text
        String vText = aText;
        vText = vText.replace("DIR}\\", "DIR}\\\\");
        vText = vText.replace("\\EULA", "\\\\EULA");
        vText = vText.replace("\\n", "\\\\n");
        vText = vText.replace("\\r", "\\\\r");
        vText = vText.replace("/", "\\/");
        vText = vText.replace("\"", "\\\"");
        // Undoes one case where two rules overlap. For example, DIR}\new becomes DIR}\\new at the
        // first rule, then the \n rule turns it into DIR}\\\new, and this line collapses it back
        // to DIR}\\new.
        vText = vText.replace("DIR}\\\\\\", "DIR}\\\\");

        // Substitute description
        String vDescription = aDescription;
        // Applies the same escaping as the text, except for the EULA rule and the final DIR}
        // correction.
        vDescription = vDescription.replace("DIR}\\", "DIR}\\\\");
        vDescription = vDescription.replace("\\n", "\\\\n");
        vDescription = vDescription.replace("\\r", "\\\\r");
        vDescription = vDescription.replace("\"", "\\\"");
        vDescription = vDescription.replace("/", "\\/");

        sb.append("\t\t\"" + aId + "\": {" + System.lineSeparator());
        sb.append("\t\t\t\"id\" : \"" + aId + "\"," + System.lineSeparator());
        sb.append("\t\t\t\"text\" : \"" + vText + "\"," + System.lineSeparator());
        sb.append("\t\t\t\"description\" : \"" + vDescription + "\"" + System.lineSeparator());
        sb.append("\t\t}");

        return sb.toString();
    }
}
