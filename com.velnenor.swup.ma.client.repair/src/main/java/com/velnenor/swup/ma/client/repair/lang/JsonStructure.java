/*
 * Keeps an ordered list of JsonObject entries. The list can be looked up by id, have its text
 * updated, be reordered to follow another structure, and be written to a UTF-8 file. On write, the
 * entries are grouped by category in a single object wrapped in an array. Each entry renders
 * itself through JsonObject.toString.
 */
package com.velnenor.swup.ma.client.repair.lang;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class JsonStructure {
    private List<JsonObject> aList = new ArrayList<JsonObject>();

    public JsonStructure() {}

    public JsonStructure(List<JsonObject> pList) {
        aList = pList;
    }

    public int getSize() {
        return aList.size();
    }

    /**
     * Rebuilds the list in the order of the master's ids and keeps only entries whose id appears
     * in the master. Each kept entry is replaced by a clone, and the master is not changed. An id
     * listed twice in the master, or held twice here, produces duplicate entries. The work grows
     * with the product of both list sizes.
     */
    public void sort(JsonStructure masterStructure) {
        List<JsonObject> newList = new ArrayList<JsonObject>();

        for (int mi = 0; mi < masterStructure.aList.size(); mi++) {
            JsonObject mobj = masterStructure.getObject(mi);

            for (int i = 0; i < aList.size(); i++) {
                JsonObject obj = getObject(i);

                if (obj.getId().equals(mobj.getId())) {
                    newList.add(obj.clone());
                }
            }
        }

        aList.clear();
        aList.addAll(newList);
    }

    @Override
    protected JsonStructure clone() throws CloneNotSupportedException {
        List<JsonObject> newList = new ArrayList<JsonObject>();
        newList.addAll(aList);
        return new JsonStructure(newList);
    }

    /**
     * Returns the index of the first entry whose id equals the given id, or -1 if there is none.
     */
    public int findIndex(String id) {
        for (int i = 0; i < aList.size(); i++) {
            JsonObject obj = aList.get(i);

            if (obj.getId().equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Changes only the first entry with the given id, and reports false when no entry has it.
     */
    public boolean updateTextForId(String id, String text) {
        int i = findIndex(id);

        if (i >= 0) {
            JsonObject obj = aList.get(i);
            obj.setText(text);
            return true;
        } else {
            return false;
        }
    }

    public JsonObject getObject(int index) {
        if (index < 0 || index >= aList.size()) {
            return null;
        }

        return aList.get(index);
    }

    public void add(String pCategory, String pId, String pText, String pDescription, boolean pRTL) {
        aList.add(new JsonObject(pCategory, pId, pText, pDescription, pRTL));
    }

    public void add(JsonObject obj) {
        aList.add(obj);
    }

    /**
     * The file path is masterPath and json joined directly, so masterPath must already end with a
     * separator. An empty list writes only the opening [{ and closing }] lines.
     */
    public boolean writeJsonStructureToFile(String masterPath, String json) {
        String jsonPath = masterPath + json;
        String currentCategory = "";
        BufferedWriter bwExport = null;

        try {
            FileOutputStream osExport = new FileOutputStream(jsonPath);
            OutputStreamWriter writerExport = new OutputStreamWriter(osExport, StandardCharsets.UTF_8);
            bwExport = new BufferedWriter(writerExport);

            bwExport.write("[{" + System.lineSeparator());

            for (int i = 0; i < aList.size(); i++) {
                JsonObject obj = aList.get(i);

                // Categories are grouped only while equal categories are adjacent. For example,
                // categories A, B, A produce three blocks, and the second A block repeats the key.
                // Before a new block opens, any previous block is closed with a trailing comma.
                if (!obj.getCategory().equals(currentCategory)) {
                    if (!currentCategory.isEmpty()) {
                        bwExport.write("\t}," + System.lineSeparator());
                    }
                    currentCategory = obj.getCategory();
                    bwExport.write("\t\"" + currentCategory + "\": {" + System.lineSeparator());
                }

                bwExport.write(obj.toString());

                // A comma follows an entry only when the next entry is in the same category.
                // Between blocks, the closing brace line carries the separator.
                if (i != (aList.size() - 1)) {
                    if (aList.get(i + 1).getCategory().equals(currentCategory)) {
                        bwExport.write("," + System.lineSeparator());
                    } else {
                        bwExport.write("" + System.lineSeparator());
                    }

                } else {
                    bwExport.write("" + System.lineSeparator());
                }
            }

            if (!currentCategory.isEmpty()) {
                bwExport.write("\t}" + System.lineSeparator());
            }
            bwExport.write("}]" + System.lineSeparator());
            bwExport.flush();
            // If an IOException occurs, the path is printed and false is returned. The finally
            // block closes the writer again when it was created, and that second close is harmless
            // after a successful write.
            bwExport.close();

            return true;
        } catch (IOException e) {
            System.out.println("Could not write to file: " + jsonPath);
            return false;
        } finally {
            if (bwExport != null) {
                try {
                    bwExport.close();
                } catch (IOException e) {
                    // already reported or nothing more to do
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (JsonObject obj : aList) {
            sb.append(obj.toString());
        }

        return sb.toString();
    }
}
