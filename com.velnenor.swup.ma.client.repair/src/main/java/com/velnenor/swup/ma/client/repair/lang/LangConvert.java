/*
 * Regenerates localized string files from per-language JSON string tables. For each row of two
 * fixed tables it writes an NSIS .nsh include of LangString lines, or a Java .properties file with
 * non-ASCII characters escaped. For the rows that name them, it also writes Android-style XML
 * string resources, a do-not-translate XML, a filtered XML and a semicolon-separated CSV for
 * translators. main asks for confirmation, then runs every NSIS row and afterwards every
 * properties row; each row's method opens its own writers, walks the JSON groups and items once,
 * and closes the files at the end. Which ids reach the export files is shaped by optional include
 * and exclude id lists read from the JSON folder, while updateJson, readJson and unescapeXML work
 * in the other direction, merging imported strings.xml text into a JsonStructure.
 */
package com.velnenor.swup.ma.client.repair.lang;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * All members are static and no field is shared between rows; each row method reads its filter
 * files again on every call, so a filter edit takes effect on the next run without any cached
 * state.
 */
public class LangConvert {

    public static final boolean EXPORT_MODE = true;

    /**
     * Every path is built from the working directory, so this must be started from the module
     * folder that holds src; otherwise the JSON files are not found and each row only prints its
     * error message.
     */
    public static void main(String[] args) throws CloneNotSupportedException {

        // File(".").getAbsolutePath() keeps the trailing dot, e.g. "/w/mod/.", so masterPath
        // becomes "/w/mod/./src/main/java/..." which the file system resolves like
        // "/w/mod/src/main/java/...".
        String relPath = new File(".").getAbsolutePath();
        String masterPath = relPath + File.separator + "src" + File.separator + "main" + File.separator + "java"
                + File.separator + "com" + File.separator + "sonymobile" + File.separator + "swup" + File.separator
                + "ma" + File.separator + "client" + File.separator + "repair" + File.separator + "lang" + File.separator;

        String internalPath = relPath + File.separator + "src" + File.separator + "main" + File.separator + "java"
                + File.separator + "com" + File.separator + "sonymobile" + File.separator + "swup" + File.separator
                + "ma" + File.separator + "client" + File.separator + "repair" + File.separator + "internal"
                + File.separator;


        // The first getParentFile only strips the trailing "." component, so four calls climb
        // three real levels: "/a/b/c/mod/." gives "/a/b/c/mod", then "/a/b/c", "/a/b", "/a", and
        // NSIS.files is looked up as "/a/NSIS.files/lang/".
        String nsisPath = new File(relPath).getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath()
                + File.separator + "NSIS.files" + File.separator + "lang" + File.separator;

        // openConfirm returns true only when the user confirms; on cancel the method ends before
        // any file is opened or truncated.
        if (!MessageDialog.openConfirm(null, "Export", "Do you want to proceed with an export?")) {
            return;
        }

        // Each row: path, json, nsh, lang, export, exportDNT, exportCSV (null = not exported)
        String[][] workNSIS = new String[][] {
                {nsisPath, "nsis_lang_ar.json", "Arabic.nsh", "ARABIC", null, null, null},
                {nsisPath, "nsis_lang_cs.json", "Czech.nsh", "CZECH", null, null, null},
                {nsisPath, "nsis_lang_da.json", "Danish.nsh", "DANISH", null, null, null},
                {nsisPath, "nsis_lang_de.json", "German.nsh", "GERMAN", null, null, null},
                {nsisPath, "nsis_lang_el.json", "Greek.nsh", "GREEK", null, null, null},
                {nsisPath, "nsis_lang_en.json", "English.nsh", "ENGLISH", "strings.xml", "strings_dnt.xml", "nsis_strings_en.csv"},
                {nsisPath, "nsis_lang_es.json", "Spanish.nsh", "SPANISH", null, null, null},
                {nsisPath, "nsis_lang_fi.json", "Finnish.nsh", "FINNISH", null, null, null},
                {nsisPath, "nsis_lang_fr.json", "French.nsh", "FRENCH", null, null, null},
                {nsisPath, "nsis_lang_hu.json", "Hungarian.nsh", "HUNGARIAN", null, null, null},
                {nsisPath, "nsis_lang_it.json", "Italian.nsh", "ITALIAN", null, null, null},
                {nsisPath, "nsis_lang_iw.json", "Hebrew.nsh", "HEBREW", null, null, null},
                {nsisPath, "nsis_lang_ja.json", "Japanese.nsh", "JAPANESE", null, null, null},
                {nsisPath, "nsis_lang_ko.json", "Korean.nsh", "KOREAN", null, null, null},
                {nsisPath, "nsis_lang_nb.json", "Norwegian.nsh", "NORWEGIAN", null, null, null},
                {nsisPath, "nsis_lang_nl.json", "Dutch.nsh", "DUTCH", null, null, null},
                {nsisPath, "nsis_lang_pl.json", "Polish.nsh", "POLISH", null, null, null},
                {nsisPath, "nsis_lang_pt_BR.json", "PortugueseBR.nsh", "PORTUGUESEBR", null, null, null},
                {nsisPath, "nsis_lang_pt.json", "Portuguese.nsh", "PORTUGUESE", null, null, null},
                {nsisPath, "nsis_lang_ru.json", "Russian.nsh", "RUSSIAN", null, null, null},
                {nsisPath, "nsis_lang_sv.json", "Swedish.nsh", "SWEDISH", null, null, null},
                {nsisPath, "nsis_lang_th.json", "Thai.nsh", "THAI", null, null, null},
                {nsisPath, "nsis_lang_tr.json", "Turkish.nsh", "TURKISH", null, null, null},
                {nsisPath, "nsis_lang_zh.json", "SimpChinese.nsh", "SIMPCHINESE", null, null, "nsis_strings_zh.csv"},
                {nsisPath, "nsis_lang_zh_HK.json", "TradChinese.nsh", "TRADCHINESE", null, null, null},
                {nsisPath, "nsis_lang_zh_TW.json", "TradChinese.nsh", "TRADCHINESE", null, null, null},
        };

        // Each row: masterPath, internalPath, json, properties, export, exportDNT, exportCSV (null = not exported)
        String[][] workXC = new String[][] {
                {masterPath, internalPath, "lang_ar.json", "rc_messages_ar.properties", null, null, null},
                {masterPath, internalPath, "lang_cs.json", "rc_messages_cs.properties", null, null, null},
                {masterPath, internalPath, "lang_da.json", "rc_messages_da.properties", null, null, null},
                {masterPath, internalPath, "lang_de.json", "rc_messages_de.properties", null, null, null},
                {masterPath, internalPath, "lang_el.json", "rc_messages_el.properties", null, null, null},
                {masterPath, internalPath, "lang_en.json", "rc_messages.properties", "strings.xml", "strings_dnt.xml", "strings.csv"},
                {masterPath, internalPath, "lang_es.json", "rc_messages_es.properties", null, null, null},
                {masterPath, internalPath, "lang_fi.json", "rc_messages_fi.properties", null, null, null},
                {masterPath, internalPath, "lang_fr.json", "rc_messages_fr.properties", null, null, null},
                {masterPath, internalPath, "lang_hu.json", "rc_messages_hu.properties", null, null, null},
                {masterPath, internalPath, "lang_it.json", "rc_messages_it.properties", null, null, null},
                {masterPath, internalPath, "lang_iw.json", "rc_messages_iw.properties", null, null, null},
                {masterPath, internalPath, "lang_ja.json", "rc_messages_ja.properties", null, null, null},
                {masterPath, internalPath, "lang_ko.json", "rc_messages_ko.properties", null, null, null},
                {masterPath, internalPath, "lang_nb.json", "rc_messages_nb.properties", null, null, null},
                {masterPath, internalPath, "lang_nl.json", "rc_messages_nl.properties", null, null, null},
                {masterPath, internalPath, "lang_pl.json", "rc_messages_pl.properties", null, null, null},
                {masterPath, internalPath, "lang_pt_BR.json", "rc_messages_pt_BR.properties", null, null, null},
                {masterPath, internalPath, "lang_pt.json", "rc_messages_pt.properties", null, null, null},
                {masterPath, internalPath, "lang_ru.json", "rc_messages_ru.properties", null, null, null},
                {masterPath, internalPath, "lang_sv.json", "rc_messages_sv.properties", null, null, null},
                {masterPath, internalPath, "lang_th.json", "rc_messages_th.properties", null, null, null},
                {masterPath, internalPath, "lang_tr.json", "rc_messages_tr.properties", null, null, null},
                {masterPath, internalPath, "lang_zh.json", "rc_messages_zh.properties", null, null, null},
                {masterPath, internalPath, "lang_zh_HK.json", "rc_messages_zh_HK.properties", null, null, null},
                {masterPath, internalPath, "lang_zh_TW.json", "rc_messages_zh_TW.properties", null, null, null},
        };

        // All NSIS rows run before any properties row. doNSIS catches its own IOException and its
        // result is not checked, so a missing JSON for one language prints a line and the loop
        // moves on. The zh_HK and zh_TW rows both target TradChinese.nsh; FileOutputStream
        // truncates on open, so the later zh_TW row determines that file's final content.
        for (int i = 0; i < workNSIS.length; i++) {
            doNSIS(workNSIS[i][0], workNSIS[i][1], workNSIS[i][2], workNSIS[i][3], workNSIS[i][4], workNSIS[i][5], workNSIS[i][6]);
        }

        // Unlike doNSIS, doXC can end the whole JVM with System.exit(1) when an id is not declared
        // in Messages.java, so rows after that language are never processed while files from
        // earlier rows stay written.
        for (int i = 0; i < workXC.length; i++) {
            doXC(workXC[i][0], workXC[i][1], workXC[i][2], workXC[i][3], workXC[i][4], workXC[i][5], workXC[i][6]);
        }
    }

    private static String getAscii(String string) {
        String out = "";
        for (int i = 0; i < string.length(); i++) {

            int chr = string.charAt(i);

            if (chr < 128) {
                out += new String(new char[] {(char) chr});
            } else {
                // A char is at most 0xFFFF, so %04x always yields exactly four hex digits;
                // upper-casing only changes the letters a to f, e.g. 0x3b1 gives "03b1" and then
                // "03B1".
                String result = String.format("%04x", chr).toUpperCase();
                out += "\\u" + result;
            }
        }

        return out;
    }

    /**
     * Converts one language JSON into an NSIS include and, for each of export, exportDNT and
     * exportCSV that is non-null, into the matching export files in the same folder. It returns
     * false only when an IOException is thrown, after printing the JSON path, and true otherwise.
     */
    private static boolean doNSIS(String path, String json, String nsh, String lang, String export, String exportDNT, String exportCSV) {
        // Paths are plain concatenations; when an export argument is null the derived path ends in
        // "null", but such a path is opened only when its argument is non-null.
        String jsonPath = path + json;
        String outPath = path + nsh;
        String exportPath = path + export;
        // E.g. "strings.xml" becomes "strings_filtered.xml"; this file is created whenever export
        // is set, even if no id is excluded.
        String exportPathFiltered = exportPath.replace(".xml", "_filtered.xml");
        String exportDNTPath = path + exportDNT;
        String exportCSVPath = path + exportCSV;

        // Both filter files sit next to the JSON and hold one id per line, split on the platform
        // line separator.
        String excludeFilter = path + "filter_export_exclude_ids.txt";
        Path excludeFilterPath = Path.of(excludeFilter);

        String includeFilter = path + "filter_export_include_ids.txt";
        Path includeFilterPath = Path.of(includeFilter);

        ObjectMapper mapper = new ObjectMapper();

        try {

            // The JSON top level must be an array whose first element is an object of named
            // groups; each group is an object whose items carry "id", "text" and "description"
            // strings.
            JsonNode root = mapper.readTree(new File(jsonPath)).get(0);

            Set<String> excludeFilterIds = new HashSet<>();
            // Without an exclude file the set stays empty and no id is diverted to the filtered
            // export.
            if (excludeFilterPath.toFile().exists()) {
                excludeFilterIds = new HashSet<>(Arrays.asList(Files.readString(excludeFilterPath).split(System.lineSeparator())));
            }

            Set<String> includeFilterIds = new HashSet<>();
            if (includeFilterPath.toFile().exists()) {
                includeFilterIds = new HashSet<>(Arrays.asList(Files.readString(includeFilterPath).split(System.lineSeparator())));
                // Splitting an empty file yields one empty string; clearing that set makes an
                // empty include file behave like no file, so every id passes the include check.
                if (includeFilterIds.size() == 1 && includeFilterIds.iterator().next().equals("")) {
                    includeFilterIds.clear();
                }
            }

            // The .nsh is written as UTF-8 and truncated on open; it receives every item
            // regardless of the filters below.
            OutputStream os = new FileOutputStream(outPath);
            Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            BufferedWriter bw = new BufferedWriter(writer);


            OutputStream osExport = null;
            Writer writerExport = null;
            BufferedWriter bwExport = null;
            // The main and filtered XML writers both depend on export alone; each starts with the
            // XML declaration and an opening resources element declaring the android and xliff
            // namespaces, which is closed after the loop.
            if (export != null) {
                osExport = new FileOutputStream(exportPath);
                writerExport = new OutputStreamWriter(osExport, StandardCharsets.UTF_8);
                bwExport = new BufferedWriter(writerExport);

                bwExport.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                bwExport.newLine();
                bwExport.append("<resources xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:xliff=\"urn:oasis:names:tc:xliff:document:1.2\">");
                bwExport.newLine();
            }

            OutputStream osExportFiltered = null;
            Writer writerExportFiltered = null;
            BufferedWriter bwExportFiltered = null;
            if (export != null) {
                osExportFiltered = new FileOutputStream(exportPathFiltered);
                writerExportFiltered = new OutputStreamWriter(osExportFiltered, StandardCharsets.UTF_8);
                bwExportFiltered = new BufferedWriter(writerExportFiltered);

                bwExportFiltered.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                bwExportFiltered.newLine();
                bwExportFiltered.append("<resources xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:xliff=\"urn:oasis:names:tc:xliff:document:1.2\">");
                bwExportFiltered.newLine();
            }

            OutputStream osExportDNT = null;
            Writer writerExportDNT = null;
            BufferedWriter bwExportDNT = null;
            if (exportDNT != null) {
                osExportDNT = new FileOutputStream(exportDNTPath);
                writerExportDNT = new OutputStreamWriter(osExportDNT, StandardCharsets.UTF_8);
                bwExportDNT = new BufferedWriter(writerExportDNT);

                bwExportDNT.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                bwExportDNT.newLine();
                bwExportDNT.append("<resources xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:xliff=\"urn:oasis:names:tc:xliff:document:1.2\">");
                bwExportDNT.newLine();
            }

            OutputStream osExportCSV = null;
            Writer writerExportCSV = null;
            BufferedWriter bwExportCSV = null;
            // The CSV gets no header row; every line written below is a data row.
            if (exportCSV != null) {
                osExportCSV = new FileOutputStream(exportCSVPath);
                writerExportCSV = new OutputStreamWriter(osExportCSV, StandardCharsets.UTF_8);
                bwExportCSV = new BufferedWriter(writerExportCSV);

            }

            // Jackson keeps the field order of the document, so output lines follow the order of
            // groups and items in the JSON.
            for (Iterator<String> rootIterator = root.fieldNames(); rootIterator.hasNext();) {
                String entryName = rootIterator.next();
                JsonNode entryNode = root.get(entryName);

                for (Iterator<String> entryIterator = entryNode.fieldNames(); entryIterator.hasNext();) {
                    String itemName = entryIterator.next();

                    JsonNode itemNode = entryNode.get(itemName);

                    String idValue = itemNode.get("id").textValue();
                    String textValue = itemNode.get("text").textValue();
                    String descriptionValue = itemNode.get("description").textValue();

                    // Yields lines such as LangString BTN_OK ${LANG_GERMAN} "Weiter", with double
                    // quotes in the text escaped by escapeNSIS.
                    String outString = "LangString " + idValue + " ${LANG_" + lang + "} \"" + escapeNSIS(textValue) + "\"";
                    // Items of the group named "files" become LicenseLangString lines, and their
                    // text is written without escapeNSIS.
                    if (entryName.equals("files")) {
                        outString = "LicenseLangString " + idValue + " ${LANG_" + lang + "} \"" + textValue + "\"";
                    }

                    // The line is written before any filter check, so the filters affect only the
                    // export files, never the .nsh.
                    bw.append(outString);
                    bw.newLine();

                    // An excluded id is written only to the filtered XML (when export is set) and
                    // then skips the main XML, the DNT XML and the CSV.
                    if (excludeFilterIds.contains(idValue)) {
                        if (bwExportFiltered != null) {
                            String commentRow = "    <!--" + descriptionValue + "-->";
                            String valueRow = "    <string name=\"" + idValue + "\" xliff:restype=\"x-UNLIMITED\">" + escapeXML(textValue) + "</string>";
                            bwExportFiltered.append(commentRow);
                            bwExportFiltered.newLine();
                            bwExportFiltered.append(valueRow);
                            bwExportFiltered.newLine();
                        }
                        continue;
                    }

                    // Include entries ending in "*" are prefix matches and all others must match
                    // exactly; with {"BTN_*", "TITLE"}, BTN_OK and TITLE pass but TITLE_2 is
                    // skipped, and a lone "*" lets every id through.
                    if (!includeFilterIds.isEmpty()) {
                        boolean matchWildcardFilter = false;
                        for (final String filter : includeFilterIds) {
                            if (filter.endsWith("*") && idValue.startsWith(filter.substring(0, filter.length() - 1))) {
                                matchWildcardFilter = true;
                                break;
                            }
                        }
                        if (!matchWildcardFilter && !includeFilterIds.contains(idValue)) {
                            continue;
                        }
                    }

                    // The marker test ignores case, so "Do Not Translate!" in a description
                    // counts, while the same words without the exclamation mark do not.
                    boolean dnt = descriptionValue.toLowerCase().contains("do not translate!");

                    // Each item that passes the filters goes to at most one of the two XML files,
                    // main if unmarked and DNT if marked; when the matching writer is null it goes
                    // to neither. The description is placed unescaped inside an XML comment, and
                    // only the text passes through escapeXML.
                    if (bwExport != null && !dnt) {
                        String commentRow = "    <!--" + descriptionValue + "-->";
                        String valueRow = "    <string name=\"" + idValue + "\" xliff:restype=\"x-UNLIMITED\">" + escapeXML(textValue) + "</string>";
                        bwExport.append(commentRow);
                        bwExport.newLine();
                        bwExport.append(valueRow);
                        bwExport.newLine();
                    } else if (bwExportDNT != null && dnt) {
                        String commentRow = "    <!--" + descriptionValue + "-->";
                        String valueRow = "    <string name=\"" + idValue + "\" xliff:restype=\"x-UNLIMITED\">" + escapeXML(textValue) + "</string>";
                        bwExportDNT.append(commentRow);
                        bwExportDNT.newLine();
                        bwExportDNT.append(valueRow);
                        bwExportDNT.newLine();
                    }

                    // Marked items never reach the CSV; each row reads
                    // "id";x-UNLIMITED;"description";"text" with semicolons as separators.
                    if (bwExportCSV != null && !dnt) {
                        String handledDesc = descriptionValue.trim();
                        // The regex matches the literal six characters $\r$\n, the NSIS line
                        // break, and writes a literal backslash-r, e.g. "Line1$\r$\nLine2" becomes
                        // "Line1\rLine2"; the description is also trimmed while the text is not.
                        handledDesc = handledDesc.replaceAll("\\$\\\\r\\$\\\\n", "\\\\r");

                        String handledText = textValue;
                        handledText = handledText.replaceAll("\\$\\\\r\\$\\\\n", "\\\\r");
                        // Inner quotes are doubled so the quoted fields stay intact, e.g. He said
                        // "hi" becomes He said ""hi"".
                        handledDesc = handledDesc.replace("\"", "\"\"");
                        handledText = handledText.replace("\"", "\"\"");

                        bwExportCSV.append("\"" + idValue + "\"");
                        bwExportCSV.append(";");
                        bwExportCSV.append("x-UNLIMITED");
                        bwExportCSV.append(";");
                        bwExportCSV.append("\"" + handledDesc + "\"");
                        bwExportCSV.append(";");
                        bwExportCSV.append("\"" + handledText + "\"");
                        bwExportCSV.newLine();
                    }
                }
            }

            // The .nsh is closed first; each XML then gets its closing resources tag before being
            // closed, and the CSV needs no closing text.
            bw.flush();
            bw.close();

            if (bwExportFiltered != null) {
                bwExportFiltered.append("</resources>");
                bwExportFiltered.newLine();
                bwExportFiltered.flush();
                bwExportFiltered.close();
                System.out.println("NSIS EXPORT DONE: " + exportPathFiltered);
            }

            if (bwExport != null) {
                bwExport.append("</resources>");
                bwExport.newLine();
                bwExport.flush();
                bwExport.close();
                System.out.println("NSIS EXPORT DONE: " + exportPath);
            }

            if (bwExportDNT != null) {
                bwExportDNT.append("</resources>");
                bwExportDNT.newLine();
                bwExportDNT.flush();
                bwExportDNT.close();
                System.out.println("NSIS EXPORT DNT DONE: " + exportDNTPath);
            }

            if (bwExportCSV != null) {
                bwExportCSV.flush();
                bwExportCSV.close();
                System.out.println("NSIS EXPORT CSV DONE: " + exportCSVPath);
            }

            System.out.println("NSIS DONE --> " + outPath);

        } catch (IOException e) {
            // Any IOException in the try, from parsing, reading a filter or creating an output
            // file, ends here, and the printed path is the JSON path whichever file failed.
            System.out.println("Could not open file: " + jsonPath);
            return false;
        }

        return true;
    }



    /**
     * Same per-item flow as doNSIS, but the main output is a .properties file in internalPath,
     * while the JSON, filter files and exports live in masterPath. It also requires every id to be
     * declared in Messages.java in internalPath and stops the JVM otherwise.
     */
    private static boolean doXC(String masterPath, String internalPath, String json, String properties, String export, String exportDNT, String exportCSV) {
        String jsonPath = masterPath + json;
        String outPath = internalPath + properties;
        String exportPath = masterPath + export;
        String exportPathFiltered = exportPath.replace(".xml", "_filtered.xml");
        String exportDNTPath = masterPath + exportDNT;
        String exportCSVPath = masterPath + exportCSV;
        // Messages.java is read once as plain text; declarations are checked later by substring
        // search, not by parsing Java.
        String messagesPath = internalPath + "Messages.java";
        Path filePath = Path.of(messagesPath);

        String excludeFilter = masterPath + "filter_export_exclude_ids.txt";
        Path excludeFilterPath = Path.of(excludeFilter);

        String includeFilter = masterPath + "filter_export_include_ids.txt";
        Path includeFilterPath = Path.of(includeFilter);

        ObjectMapper mapper = new ObjectMapper();
        try {

            // Read before the JSON, so a missing Messages.java throws IOException and this row
            // writes nothing.
            String contentMessages = Files.readString(filePath);

            Set<String> excludeFilterIds = new HashSet<>();
            if (excludeFilterPath.toFile().exists()) {
                excludeFilterIds = new HashSet<>(Arrays.asList(Files.readString(excludeFilterPath).split(System.lineSeparator())));
            }

            Set<String> includeFilterIds = new HashSet<>();
            if (includeFilterPath.toFile().exists()) {
                includeFilterIds = new HashSet<>(Arrays.asList(Files.readString(includeFilterPath).split(System.lineSeparator())));
                if (includeFilterIds.size() == 1 && includeFilterIds.iterator().next().equals("")) {
                    includeFilterIds.clear();
                }
            }

            JsonNode root = mapper.readTree(new File(jsonPath)).get(0);

            OutputStream os = new FileOutputStream(outPath);
            // US_ASCII suffices because getAscii has already replaced every char of 128 or above
            // in the keys' values with an escape.
            Writer writer = new OutputStreamWriter(os, StandardCharsets.US_ASCII);
            BufferedWriter bw = new BufferedWriter(writer);

            OutputStream osExport = null;
            Writer writerExport = null;
            BufferedWriter bwExport = null;
            if (export != null) {
                osExport = new FileOutputStream(exportPath);
                writerExport = new OutputStreamWriter(osExport, StandardCharsets.UTF_8);
                bwExport = new BufferedWriter(writerExport);

                bwExport.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                bwExport.newLine();
                bwExport.append("<resources xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:xliff=\"urn:oasis:names:tc:xliff:document:1.2\">");
                bwExport.newLine();
            }


            OutputStream osExportFiltered = null;
            Writer writerExportFiltered = null;
            BufferedWriter bwExportFiltered = null;
            if (export != null) {
                osExportFiltered = new FileOutputStream(exportPathFiltered);
                writerExportFiltered = new OutputStreamWriter(osExportFiltered, StandardCharsets.UTF_8);
                bwExportFiltered = new BufferedWriter(writerExportFiltered);

                bwExportFiltered.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                bwExportFiltered.newLine();
                bwExportFiltered.append("<resources xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:xliff=\"urn:oasis:names:tc:xliff:document:1.2\">");
                bwExportFiltered.newLine();
            }

            OutputStream osExportDNT = null;
            Writer writerExportDNT = null;
            BufferedWriter bwExportDNT = null;
            if (exportDNT != null) {
                osExportDNT = new FileOutputStream(exportDNTPath);
                writerExportDNT = new OutputStreamWriter(osExportDNT, StandardCharsets.UTF_8);
                bwExportDNT = new BufferedWriter(writerExportDNT);

                bwExportDNT.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                bwExportDNT.newLine();
                bwExportDNT.append("<resources xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:xliff=\"urn:oasis:names:tc:xliff:document:1.2\">");
                bwExportDNT.newLine();
            }

            OutputStream osExportCSV = null;
            Writer writerExportCSV = null;
            BufferedWriter bwExportCSV = null;
            if (exportCSV != null) {
                osExportCSV = new FileOutputStream(exportCSVPath);
                writerExportCSV = new OutputStreamWriter(osExportCSV, StandardCharsets.UTF_8);
                bwExportCSV = new BufferedWriter(writerExportCSV);

            }

            for (Iterator<String> rootIterator = root.fieldNames(); rootIterator.hasNext();) {
                String entryName = rootIterator.next();
                JsonNode entryNode = root.get(entryName);

                for (Iterator<String> entryIterator = entryNode.fieldNames(); entryIterator.hasNext();) {
                    String itemName = entryIterator.next();

                    JsonNode itemNode = entryNode.get(itemName);

                    String idValue = itemNode.get("id").textValue();
                    // The escaped copies feed only the .properties line; the NA copies keep the
                    // original characters for the UTF-8 XML and CSV exports.
                    String textValue = getAscii(itemNode.get("text").textValue());
                    String descriptionValue = getAscii(itemNode.get("description").textValue());

                    String textValueNA = itemNode.get("text").textValue();
                    String descriptionValueNA = itemNode.get("description").textValue();

                    String outString = idValue + "=" + textValue;

                    bw.append(outString);
                    bw.newLine();

                    // The declaration must appear exactly as "public static String ID;" with
                    // single spaces. On a miss the id is printed, the properties file is closed
                    // with this line already in it, and the JVM exits with status 1, so no later
                    // item or row is processed.
                    if (!contentMessages.contains("public static String " + idValue + ";")) {
                        System.out.println("oh oh.. missing id in Messages.java: " + idValue);
                        bw.flush();
                        bw.close();
                        System.exit(1);
                    }

                    // Exclude, include and DNT routing follow the same rules as in doNSIS; only
                    // the values written to the exports differ, using the NA copies.
                    if (excludeFilterIds.contains(idValue)) {
                        if (bwExportFiltered != null) {
                            String commentRow = "    <!--" + descriptionValueNA + "-->";
                            String valueRow = "    <string name=\"" + idValue + "\" xliff:restype=\"x-UNLIMITED\">" + escapeXML(textValueNA) + "</string>";
                            bwExportFiltered.append(commentRow);
                            bwExportFiltered.newLine();
                            bwExportFiltered.append(valueRow);
                            bwExportFiltered.newLine();
                        }
                        continue;
                    }

                    if (!includeFilterIds.isEmpty()) {
                        boolean matchWildcardFilter = false;
                        for (final String filter : includeFilterIds) {
                            if (filter.endsWith("*") && idValue.startsWith(filter.substring(0, filter.length() - 1))) {
                                matchWildcardFilter = true;
                                break;
                            }
                        }
                        if (!matchWildcardFilter && !includeFilterIds.contains(idValue)) {
                            continue;
                        }
                    }

                    boolean dnt = descriptionValue.toLowerCase().contains("do not translate!");

                    if (bwExport != null && !dnt) {
                        String commentRow = "    <!--" + descriptionValueNA + "-->";
                        String valueRow = "    <string name=\"" + idValue + "\" xliff:restype=\"x-UNLIMITED\">" + escapeXML(textValueNA) + "</string>";
                        bwExport.append(commentRow);
                        bwExport.newLine();
                        bwExport.append(valueRow);
                        bwExport.newLine();
                    } else if (bwExportDNT != null && dnt) {
                        String commentRow = "    <!--" + descriptionValueNA + "-->";
                        String valueRow = "    <string name=\"" + idValue + "\" xliff:restype=\"x-UNLIMITED\">" + escapeXML(textValueNA) + "</string>";
                        bwExportDNT.append(commentRow);
                        bwExportDNT.newLine();
                        bwExportDNT.append(valueRow);
                        bwExportDNT.newLine();
                    }

                    if (bwExportCSV != null && !dnt) {
                        String handledDesc = descriptionValueNA.trim();
                        // Here the regex matches a literal backslash followed by n and writes
                        // backslash-r, e.g. "A\nB" becomes "A\rB", whereas doNSIS rewrites the
                        // NSIS $\r$\n sequence instead.
                        handledDesc = handledDesc.replaceAll("\\\\n", "\\\\r");

                        String handledText = textValueNA;
                        handledText = handledText.replaceAll("\\\\n", "\\\\r");
                        handledDesc = handledDesc.replace("\"", "\"\"");
                        handledText = handledText.replace("\"", "\"\"");

                        bwExportCSV.append("\"" + idValue + "\"");
                        bwExportCSV.append(";");
                        bwExportCSV.append("x-UNLIMITED");
                        bwExportCSV.append(";");
                        bwExportCSV.append("\"" + handledDesc + "\"");
                        bwExportCSV.append(";");
                        bwExportCSV.append("\"" + handledText + "\"");
                        bwExportCSV.newLine();
                    }
                }
            }

            // Closing order and closing tags match doNSIS; the properties file needs no trailer.
            bw.flush();
            bw.close();

            if (bwExportFiltered != null) {
                bwExportFiltered.append("</resources>");
                bwExportFiltered.newLine();
                bwExportFiltered.flush();
                bwExportFiltered.close();
                System.out.println("EXPORT DONE: " + exportPathFiltered);
            }

            if (bwExport != null) {
                bwExport.append("</resources>");
                bwExport.newLine();
                bwExport.flush();
                bwExport.close();
                System.out.println("EXPORT DONE: " + exportPath);
            }

            if (bwExportDNT != null) {
                bwExportDNT.append("</resources>");
                bwExportDNT.newLine();
                bwExportDNT.flush();
                bwExportDNT.close();
                System.out.println("EXPORT DNT DONE: " + exportDNTPath);
            }

            if (bwExportCSV != null) {
                bwExportCSV.flush();
                bwExportCSV.close();
                System.out.println("EXPORT CSV DONE: " + exportCSVPath);
            }

            System.out.println("RC DONE --> " + outPath);

        } catch (IOException e) {
            System.out.println("Could not open file: " + jsonPath);
            return false;
        }

        return true;
    }



    /**
     * Updates a JsonStructure with data from strings.xml.
     */
    private static boolean updateJson(JsonStructure jsonStructure, String masterPath, String subFolder, JsonStructure masterStructure) {
        // E.g. subFolder "de" reads masterPath + "import/de/strings.xml". The include list here is
        // filter_import_include_ids.txt, separate from the export filters, and there is no exclude
        // list on import.
        String xmlPath = masterPath + "import" + File.separator + subFolder + File.separator + "strings.xml";

        String includeFilter = masterPath + "filter_import_include_ids.txt";
        Path includeFilterPath = Path.of(includeFilter);

        // Only ids that pass the include filter are added here, so a second occurrence of such an
        // id stops the program, while repeated ids that the filter skips go unnoticed.
        HashSet<String> handledIds = new HashSet<>();

        try {
            Set<String> includeFilterIds = new HashSet<>();
            if (includeFilterPath.toFile().exists()) {
                includeFilterIds = new HashSet<>(Arrays.asList(Files.readString(includeFilterPath).split(System.lineSeparator())));
                if (includeFilterIds.size() == 1 && includeFilterIds.iterator().next().equals("")) {
                    includeFilterIds.clear();
                }
            }

            FileReader fr = new FileReader(xmlPath);
            BufferedReader br = new BufferedReader(fr);
            String line;
            // The scan is line-based: an entry counts only when the opening marker, the closing
            // quote-bracket and </string> all sit on one line; any other line is skipped.
            while ((line = br.readLine()) != null) {

                String searchFor1 = "<string name=\"";
                String searchFor2 = "\">";
                String searchFor3 = "</string>";

                int startId = line.indexOf(searchFor1);
                if (startId >= 0) {
                    int endId = line.indexOf(searchFor2, startId);

                    if (endId >= 0) {
                        // The id is everything between <string name=" and the first "> after it,
                        // and the text is everything up to the next </string>, e.g. <string
                        // name="BTN_OK">Weiter</string> gives BTN_OK and Weiter.
                        String id = line.substring(startId + searchFor1.length(), endId);

                        int endText = line.indexOf(searchFor3, endId);

                        if (endText >= 0) {
                            String text = line.substring(endId + searchFor2.length(), endText);

                            if (!includeFilterIds.isEmpty()) {
                                boolean matchWildcardFilter = false;
                                for (final String filter : includeFilterIds) {
                                    if (filter.endsWith("*") && id.startsWith(filter.substring(0, filter.length() - 1))) {
                                        matchWildcardFilter = true;
                                        break;
                                    }
                                }
                                if (!matchWildcardFilter && !includeFilterIds.contains(id)) {
                                    continue;
                                }
                            }

                            // A duplicate closes the reader and ends the JVM with status 1 before
                            // any later line is applied.
                            if (!handledIds.add(id)) {
                                System.out.println("Duplicate id found! See id: " + id);
                                br.close();
                                System.exit(1);
                            }

                            // The unescaped text is offered to jsonStructure first; when
                            // updateTextForId returns false, the entry with that id is cloned from
                            // masterStructure, added, and the update retried. An id missing from
                            // the master is dropped without a message, and "Strange!!!" is printed
                            // only when the retry also returns false.
                            if (!jsonStructure.updateTextForId(id, unescapeXML(text))) {
                                int masterIndex = masterStructure.findIndex(id);

                                if (masterIndex >= 0) {
                                    JsonObject obj = masterStructure.getObject(masterIndex);
                                    if (obj != null) {
                                        jsonStructure.add(obj.clone());

                                        if (!jsonStructure.updateTextForId(id, unescapeXML(text))) {
                                            System.out.println("Strange!!!");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The reader is closed here on the normal path and before exit on a duplicate.
            br.close();
        } catch (IOException e) {
            System.out.println("Could not open file: " + xmlPath);
            return false;
        }

        return true;
    }

    /**
     * Builds a JsonStructure from a JSON file of the same shape doNSIS reads, adding one entry per
     * item together with its group name. It returns null after printing the path if reading or
     * parsing throws IOException.
     */
    private static JsonStructure readJson(String masterPath, String json) {
        String jsonPath = masterPath + json;
        ObjectMapper mapper = new ObjectMapper();
        JsonStructure jsonStructure = new JsonStructure();

        // Only file names ending in "_ar.json" set the right-to-left flag, and the same flag is
        // passed to every entry of that file.
        boolean rtl = json.endsWith("_ar.json");

        try {

            JsonNode root = mapper.readTree(new File(jsonPath)).get(0);


            for (Iterator<String> rootIterator = root.fieldNames(); rootIterator.hasNext();) {
                String entryName = rootIterator.next();
                JsonNode entryNode = root.get(entryName);

                for (Iterator<String> entryIterator = entryNode.fieldNames(); entryIterator.hasNext();) {
                    String itemName = entryIterator.next();

                    JsonNode itemNode = entryNode.get(itemName);

                    String idValue = itemNode.get("id").textValue();
                    String textValue = itemNode.get("text").textValue();
                    String descriptionValue = itemNode.get("description").textValue();

                    jsonStructure.add(entryName, idValue, textValue, descriptionValue, rtl);
                }
            }

            System.out.println("JSON READ DONE --> " + jsonPath);
            return jsonStructure;
        } catch (IOException e) {
            System.out.println("Could not open file: " + jsonPath);
            return null;
        }
    }


    /**
     * Prefixes each double quote with $\ as NSIS strings expect, e.g. Click "Next" becomes Click
     * $\"Next$\"; no other character is changed.
     */
    private static String escapeNSIS(String textValue) {

        textValue = textValue.replace("\"", "$\\\"");

        return textValue;
    }

    /**
     * It's <b> becomes It\'s &lt;b&gt;. Quotes get a backslash prefix in addition to the entity
     * replacement of angle brackets.
     */
    private static String escapeXML(String textValue) {

        // Only the angle brackets become entities; an ampersand passes through unchanged, so text
        // already holding "&lt;" keeps it as written.
        textValue = textValue.replace("<", "&lt;");
        textValue = textValue.replace(">", "&gt;");

        textValue = textValue.replace("'", "\\'");
        textValue = textValue.replace("\"", "\\\"");

        return textValue;
    }

    /**
     * Undoes escapeXML for < > and \'. Entities are decoded before the <br> step, so "&lt;br&gt;"
     * also becomes the literal two characters \n.
     */
    private static String unescapeXML(String textValue) {
        // Runs before the other steps and collapses a doubled backslash in the NSIS line break,
        // e.g. "A$\\r$\nB" becomes "A$\r$\nB".
        textValue = textValue.replace("$\\\\r$\\n", "$\\r$\\n");
        textValue = textValue.replace("&lt;", "<");
        textValue = textValue.replace("&gt;", ">");

        textValue = textValue.replace("\\'", "'");
        // Reverses the backslash prefix escapeXML puts on double quotes, so "\"x\"" comes back as
        // "x" in quotes.
        textValue = textValue.replace("\\\"", "\"");

        textValue = textValue.replace("<br>", "\\n");

        return textValue;
    }
}
