/*
 * Checks the CSV helpers in FileProcessing and the console demos without a window. readFile takes
 * a path, a header flag, a count of lines to skip and a separator word, and returns a map from
 * column name to values whose column order headers reports. console swaps standard input and
 * output around a call so the demos can be fed a line and their printout read back.
 */
package org.quavozo.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileProcessingTest {

    @TempDir
    Path dir;

    private String write(String text) throws Exception {
        Path file = Files.createTempFile(dir, "data", ".csv");
        Files.writeString(file, text);
        return file.toString();
    }

    @Test
    void readFileSkipsRowsAndNamesColumnsByTheHeader() throws Exception {
        String file = write("kommentaar\nid,name\n1,x\n2,y\n");
        Map<String, List<String>> data = FileProcessing.readFile(file, true, 1, ",");
        assertEquals(Map.of("id", List.of("1", "2"), "name", List.of("x", "y")), data);
        assertEquals(List.of("id", "name"), FileProcessing.headers(data));
        // A file that does not exist gives an empty map rather than an exception.
        assertTrue(FileProcessing.readFile(dir.resolve("puudub.csv").toString(), true, 0, ",").isEmpty());
    }

    @Test
    void readFileWithoutHeadersNamesColumnsByPosition() throws Exception {
        Map<String, List<String>> data = FileProcessing.readFile(write("1,5\n3,7\n"), false, 0, ",");
        // Without headers, columns are named A, B by position, so A is 1, 3 and only row 1 passes
        // A > 2.
        assertEquals(List.of("A", "B"), FileProcessing.headers(data));
        assertEquals(List.of(1), Operations.findFilteredRows(data, "A > 2"));
    }

    @Test
    void readFileSplitsOnTabAndOnRegexCharactersAsTheyAre() throws Exception {
        assertEquals(Map.of("A", List.of("1"), "B", List.of("2")), FileProcessing.readFile(write("A\tB\n1\t2\n"), true, 0, "tab"));
        // The word tab selects a tab character, and | splits as a literal bar; read as a regex it
        // would match the empty string and split between every character.
        assertEquals(Map.of("A", List.of("1"), "B", List.of("2")), FileProcessing.readFile(write("A|B\n1|2\n"), true, 0, "|"));
    }

    @Test
    void readFileKeepsAnEmptyLastField() throws Exception {
        // The trailing comma gives C an empty value rather than a row one field short.
        assertEquals(List.of(""), FileProcessing.readFile(write("A,B,C\n1,2,\n"), true, 0, ",").get("C"));
    }

    @Test
    void readFileOffTheJavaFxThreadReportsABrokenLineOnTheConsoleAndLeavesItOut() throws Exception {
        String file = write("A,B\n1,x\n2\n3,z\n");
        String printed = console("", () -> assertEquals(List.of("1", "3"), FileProcessing.readFile(file, true, 0, ",").get("A")));
        assertEquals("Vigane rida: 3", printed.strip());
    }

    @Test
    void constructNewMapKeepsTheChosenRowsInColumnOrder() {
        Map<String, List<String>> data = new LinkedHashMap<>();
        data.put("id", List.of("1", "2", "3"));
        data.put("name", List.of("x", "y", "z"));
        data.put("city", List.of("a", "b", "c"));
        data.put("age", List.of("5", "6", "7"));
        Map<String, List<String>> result = FileProcessing.constructNewMap(data, List.of(0, 2), FileProcessing.headers(data));
        assertEquals(List.of("id", "name", "city", "age"), FileProcessing.headers(result));
        assertEquals(List.of("x", "z"), result.get("name"));
    }

    @Test
    void mapToLinesWritesHeaderAndRowsToTheChosenFileOrTheHomeFolder() throws Exception {
        Map<String, List<String>> data = new LinkedHashMap<>();
        data.put("A", List.of("1", "2"));
        data.put("B", List.of("x", "y"));
        File chosen = dir.resolve("valitud.csv").toFile();
        FileProcessing.mapToLines(data, "tab", chosen);
        assertEquals(List.of("A\tB", "1\tx", "2\ty"), Files.readAllLines(chosen.toPath()));

        String home = System.getProperty("user.home");
        // user.home is pointed at the temporary folder so the two-argument form writes
        // tulemused.csv there; finally restores it for the other tests.
        System.setProperty("user.home", dir.toString());
        try {
            FileProcessing.mapToLines(data, ";");
        } finally {
            System.setProperty("user.home", home);
        }
        assertEquals(List.of("A;B", "1;x", "2;y"), Files.readAllLines(dir.resolve("tulemused.csv")));
    }

    static String console(String input, Runnable program) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Both streams are restored in finally even if the program throws; the input bytes and the
        // captured text both use the platform charset.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            program.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void fileProcessingMainFiltersTheDemoData() {
        // The filter expression is fed to the demo on standard input as one line.
        String printed = console("A == 5 || B != 5\n", () -> {
            try {
                FileProcessing.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(printed.contains("Tulemuslist: [0, 1, 2]"), printed);
        assertTrue(printed.contains("Suurus: 3"), printed);
        assertTrue(printed.contains("{A=[5, 3, 5], B=[5, 7, 2], C=[punane, kollane, sinine]}"), printed);
    }

    @Test
    void fileCheckPrintsTheFirstLine() {
        assertEquals("A,B,C", console("", () -> FileCheck.main(new String[0])).strip());
    }
}
