package com.velnenor.cs.ma3.serviceclient.core.inifile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and rewrites the program's .ini file (the launcher's arguments, one per line, with the
 * VM arguments after "-vmargs").
 */
public class IniFileParser {

    private static final String OPTION_PREFIX = "-";
    private static final String VM_ARGS = "-vmargs";

    private final Path aFile;

    /**
     * @param pFilePath the path of the .ini file
     */
    public IniFileParser(String pFilePath) {
        aFile = Paths.get(pFilePath);
    }

    /**
     * Reads every option of the file in file order. A line that does not start with "-" is the
     * value of the option before it; if that option has a value already, the line becomes an
     * option of its own, so that writing the list back gives the same lines. Blank lines are
     * dropped.
     *
     * @return the options, a list that may be changed
     * @throws IOException if the file cannot be read
     */
    public List<Option> readFile() throws IOException {
        List<Option> vOptions = new ArrayList<>();
        Option vLast = null;
        for (String vLine : Files.readAllLines(aFile, StandardCharsets.UTF_8)) {
            String vTrimmed = vLine.trim();
            if (vTrimmed.isEmpty()) {
                continue;
            }
            if (vLast != null && vLast.getValue() == null && !vTrimmed.startsWith(OPTION_PREFIX)) {
                vLast.setValue(vTrimmed);
            } else {
                vLast = new Option(vTrimmed, null);
                vOptions.add(vLast);
            }
        }
        return vOptions;
    }

    /**
     * Rewrites the file: the options in list order, each value on the line after its option,
     * then the given VM arguments after "-vmargs" (which is written only if the options do not
     * hold it already).
     *
     * @param pOptions the options to write
     * @param pVmArguments VM arguments to add at the end, may be empty
     * @throws IOException if the file cannot be written
     */
    public void writeFile(List<Option> pOptions, List<Option> pVmArguments) throws IOException {
        List<String> vLines = new ArrayList<>();
        boolean vHasVmArgs = false;
        for (Option vOption : pOptions) {
            addLines(vLines, vOption);
            vHasVmArgs |= VM_ARGS.equals(vOption.getName());
        }
        if (!pVmArguments.isEmpty() && !vHasVmArgs) {
            vLines.add(VM_ARGS);
        }
        for (Option vOption : pVmArguments) {
            addLines(vLines, vOption);
        }
        Files.write(aFile, vLines, StandardCharsets.UTF_8);
    }

    private static void addLines(List<String> pLines, Option pOption) {
        pLines.add(pOption.getName());
        if (pOption.getValue() != null) {
            pLines.add(pOption.getValue());
        }
    }
}
