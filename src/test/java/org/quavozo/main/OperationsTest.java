/*
 * Exercises Operations on small in-memory columns: the row filter that returns the indices of rows
 * matching an expression written with && and ==, numeric statistics over string values, set union
 * and intersection, and the JSKatse demo's printout captured through FileProcessingTest.console.
 */
package org.quavozo.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class OperationsTest {

    private final Operations operations = new Operations();

    @Test
    void findFilteredRowsKeepsRowsMatchingNumberAndQuotedText() throws Exception {
        Map<String, List<String>> data = new LinkedHashMap<>();
        data.put("A", List.of("1", "3", "5", "10"));
        data.put("name", List.of("x", "x", "y", "x"));
        // Rows 1 (3, x) and 3 (10, x) pass, while row 2 fails on name y.
        assertEquals(List.of(1, 3), Operations.findFilteredRows(data, "A > 2 && name == 'x'"));
    }

    @Test
    void statisticsOfAColumn() {
        List<String> column = List.of("3", "1.5", "10");
        assertEquals(1.5, operations.findMinValue(column));
        assertEquals(10.0, operations.findMaxValue(column));
        assertEquals(14.5 / 3, operations.findMeanValue(column));
        // The median sorts by number, since text order would put 10 in the middle: 1.5, 3, 10
        // gives 3, and with an even count the middle two are averaged, (2 + 3) / 2 = 2.5.
        assertEquals(3.0, operations.findMedianValue(column));
        assertEquals(2.5, operations.findMedianValue(List.of("4", "1", "3", "2")));
    }

    @Test
    void unionAndIntersection() {
        assertEquals(Set.of(1, 2, 3), Operations.union(Set.of(1, 2), Set.of(2, 3)));
        assertEquals(Set.of(2), Operations.intersection(Set.of(1, 2), Set.of(2, 3)));
    }

    @Test
    void jsKatseQuotesTheWordAndPrintsTrue() {
        String printed = FileProcessingTest.console("", () -> {
            try {
                JSKatse.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(printed.contains("a == 'kollane'"), printed);
        assertTrue(printed.strip().endsWith("true"), printed);
    }
}
