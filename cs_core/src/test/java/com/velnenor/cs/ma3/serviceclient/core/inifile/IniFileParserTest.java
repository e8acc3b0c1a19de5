/*
 * Writes an ini file, reads its options, changes one and adds another, then checks that writing
 * gives back the same lines in order.
 */
package com.velnenor.cs.ma3.serviceclient.core.inifile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileParserTest {

    @TempDir
    Path aFolder;

    @Test
    void optionsAreReadChangedAndWrittenBackLineForLine() throws Exception {
        Path vIni = aFolder.resolve("client.ini");
        Files.write(vIni, List.of("-startup", "plugins/launcher.jar", "", "-nl", "de", "-vmargs", "-Xmx1g"));
        IniFileParser vParser = new IniFileParser(vIni.toString());

        List<Option> vOptions = vParser.readFile();
        // The blank line is dropped, and "-Xmx1g" starts with "-", so it becomes its own option
        // with no value instead of the value of "-vmargs".
        assertEquals(4, vOptions.size());
        assertEquals("de", vOptions.get(1).getValue());
        assertNull(vOptions.get(3).getValue());

        vOptions.get(1).setValue("sv");
        vOptions.add(0, new Option("-clean", null));
        vParser.writeFile(vOptions, List.of());
        assertEquals(List.of("-clean", "-startup", "plugins/launcher.jar", "-nl", "sv", "-vmargs", "-Xmx1g"),
            Files.readAllLines(vIni));

        // These options lack "-vmargs", so the writer adds it before the VM arguments; above, with
        // no VM arguments, none was added.
        vParser.writeFile(List.of(new Option("-nl", "en")), List.of(new Option("-Xms64m", null)));
        assertEquals(List.of("-nl", "en", "-vmargs", "-Xms64m"), Files.readAllLines(vIni));
    }
}
