/*
 * Helpers over file data kept as a map from column header to the column's cell strings.
 * intersection and union combine sets of row indexes; the min, max, mean and median methods parse
 * every cell of one column as a double. findFilteredRows binds each row's cells to their header
 * names and evaluates a JavaScript expression per row with Nashorn, returning the indexes of rows
 * where it yields true.
 */
package org.quavozo.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

public class Operations {


    /**
     * Raw Set parameters with an unchecked cast; the result is a new set of elements of setA also
     * found in setB.
     */
    public static Set<Integer> intersection(Set setA, Set setB) {
        return (Set<Integer>) setA.stream()
                .filter(setB::contains)
                .collect(Collectors.toSet());
    }

    public static Set<Integer> union(Set setA, Set setB) {
        // Copying setA leaves both inputs unchanged.
        Set<Integer> result = new HashSet<>(setA);
        result.addAll(setB);
        return result;
    }

    public Double findMinValue(List<String> column) {
        List<Double> array = new ArrayList<>();
        // Any cell that parseDouble rejects, such as "N/A", throws NumberFormatException; an empty
        // column makes get() throw NoSuchElementException.
        array.addAll(column.stream().map(Double::parseDouble).collect(Collectors.toList())); // Konverteerimine
        return array.stream().min(Comparator.comparing(i -> i)).get();
    }
    public Double findMaxValue(List<String> column) {
        List<Double> array = new ArrayList<>();
        array.addAll(column.stream().map(Double::parseDouble).collect(Collectors.toList())); // Konverteerimine
        return array.stream().max(Comparator.comparing(i -> i)).get();
    }
    public Double findMeanValue(List<String> column){

        List<Double> array = new ArrayList<>();
        array.addAll(column.stream().map(Double::parseDouble).collect(Collectors.toList()));
        // An empty column gives 0 instead of throwing.
        return array.stream().mapToDouble(i -> i).average().orElse(0);
    }
    public Double findMedianValue(List<String> column) {
        List<Double> array = new ArrayList<>();
        array.addAll(column.stream().map(Double::parseDouble).collect(Collectors.toList()));
        Collections.sort(array);
        // [1,3,5] has middle 1 and gives 3; [1,3,5,7] has middle 2 and gives (3+5)/2 = 4. An empty
        // column reaches get(-1) and throws.
        int middle = array.size() / 2;
        if (array.size() % 2 == 1) {
            return array.get(middle);
        }
        return (array.get(middle-1) + array.get(middle)) / 2;
    }

    // tagastab nende ridade indeksid, mille puhul JavaScripti päring annab true
    public static List<Integer> findFilteredRows(Map<String,List<String>> map, String query) throws ScriptException {

        List<Integer> result = new ArrayList<>();
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
        SimpleBindings variables = new SimpleBindings();
        Set<String> keys = map.keySet();
        List<String> headers = new ArrayList<>();
        headers.addAll(keys);
        // The row count comes from the first column, so all columns must be at least that long; an
        // empty map throws on headers.get(0).
        Integer numberOfElements = map.get(headers.get(0)).size();
        int counter = 0;

        for (int i = 0; i < numberOfElements; i++)
        {
            for (String header: headers)
            {
                // Cells are bound as strings and every header is rebound for each row, so no value
                // carries over. A string compared with a number is converted to a number in
                // JavaScript, so "A > 5" compares numerically.
                variables.put(header, map.get(header).get(i));
            }

            // Only a Boolean true counts; any other result skips the row. counter always equals i.
            if (engine.eval(query, variables).equals(true))
            {
                result.add(counter);
            }
            counter++;
        }
        return result;
    }
}
