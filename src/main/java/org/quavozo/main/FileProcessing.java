package org.quavozo.main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import javax.script.ScriptException;

/**
 * Static helpers that read a delimited file into columns keyed by header, select rows, and write
 * the columns back out.
 */
public class FileProcessing {

    private final static Charset ENCODING = StandardCharsets.UTF_8; // UTF-8 kodeering

    /**
     * Turns the separator chosen in the window into the character itself: "tab" is the tab character.
     */
    public static String toSeparator(String choice) {
        return "tab".equals(choice) ? "\t" : choice;
    }

    /**
     * Writes tulemused.csv in the user's home folder, replacing any earlier file.
     */
    public static void mapToLines(Map<String,List<String>> map, String separator) throws IOException {
        String userHomeFolder = System.getProperty("user.home");     // kasutaja kodukataloogi asukoht
        File textFile = new File(userHomeFolder,"tulemused.csv");    // loo kodukataloogi vaikimisi nimega fail
        mapToLines(map, separator, textFile);
    }

    /**
     * Writes the columns to textFile, replacing any earlier file. The file is opened before the
     * empty check, so an empty map leaves an empty file.
     */
    public static void mapToLines(Map<String,List<String>> map, String separator, File textFile) throws IOException {
        separator = toSeparator(separator);
        BufferedWriter bw = new BufferedWriter(new FileWriter(textFile));
        if (map.size() < 1) {
            bw.close();
            return;
        }
        String[] headers = new String[map.keySet().size()]; // keys array, mida igas reas lugeda saab

        int i = -1;
        for (String s: map.keySet()) {
            i++;
            headers[i] = s;
        }

        for (i = 0; i < headers.length; i++) {
            // For example, headers A and B with ";" give the line "A;B".
            bw.write(i == 0 ? headers[i] : String.format(separator + "%s",headers[i]));
        }

        bw.newLine();
        // The row count comes from the first column. Every other column must be at least that
        // long, or get(i) throws.
        int dataTableSize = map.get(headers[0]).size();

        for (i = 0; i < dataTableSize; i++)
        {
            int index = -1;
            for (String key: headers)
            {
                bw.write(++index == 0 ? map.get(key).get(i) : String.format(separator + "%s", map.get(key).get(i)));
            }
            bw.newLine();
        }
        bw.close();
    }

    /**
     * @param fileLocation faili asukoht
     * @param hasHeaders kas failis on päis?
     * @param rowsToSkip mitu rida alustest eemaldada?
     * @param separator eraldaja
     * @return faili andmed veergude kaupa
     */
    public static Map<String,List<String>> readFile(String fileLocation, boolean hasHeaders, int rowsToSkip, String separator) {
        return readFile(fileLocation, hasHeaders, rowsToSkip, separator, null);
    }

    /**
     * @param naValue mis tekst N/A asemele panna; null jätab N/A alles
     */
    public static Map<String,List<String>> readFile(String fileLocation, boolean hasHeaders, int rowsToSkip, String separator, String naValue) {
        // A LinkedHashMap keeps the columns in header-line order, which mapToLines and
        // findFilteredRows then follow.
        LinkedHashMap<String,List<String>> data = new LinkedHashMap<>(); // initsialiseeri map. väärtused = liste
        try (BufferedReader br = new BufferedReader(new FileReader(fileLocation))) {
            // faili rida

            String line;

            // If the file is shorter than rowsToSkip, the extra readLine calls just return null.
            for (int i = 0; i < rowsToSkip; i++)
            {
                br.readLine();
            }

            List<String> headers = new ArrayList<>();
            // The separator is taken as it is, not as a regular expression, and the limit -1
            // keeps trailing empty fields, so "1,2," yields 3 values.
            String pattern = Pattern.quote(toSeparator(separator));
            // counter is the number of the line in the file.
            int counter = rowsToSkip;

            if (hasHeaders)
            {
                line = br.readLine();
                counter++;
                // An empty file has no header line, and then no data either.
                if (line != null) {
                    headers.addAll(Arrays.asList(line.split(pattern, -1)));
                }
            }
            for (String s : headers)
            {
                data.put(s, new ArrayList<>());
            }

            while ((line = br.readLine()) != null) {

                String[] splitLine = line.split(pattern, -1); // eralda eraldajaga
                counter++;
                if (naValue != null) {
                    splitLine = removeNaValues(splitLine, naValue);
                }
                // Without a header line the columns are named by position: A, B, C, ...
                if (headers.isEmpty()) {
                    for (int i = 0; i < splitLine.length; i++) {
                        headers.add(String.valueOf((char) ('A' + i)));
                        data.put(headers.get(i), new ArrayList<>());
                    }
                }

                // kas rea elementide arv on sama mis headeritel
                if (splitLine.length == headers.size()) {
                    // lisa rea väärtused õigetesse veergudesse
                    for (int i = 0; i < headers.size(); i++) {
                        data.get(headers.get(i)).add(splitLine[i]);
                    }
                }
                else if (!Platform.isFxApplicationThread()) {
                    // The console programs have no JavaFX window, so the line is reported here.
                    System.out.println("Vigane rida: " + counter);
                }
                else {
                    // showAndWait blocks reading until the dialog is closed, once per bad line.
                    Alert alert = new Alert(Alert.AlertType.ERROR, "Ignoreeri rida " + counter + ". ?", ButtonType.OK);
                    alert.setTitle("Information Dialog");
                    alert.setContentText("Vigane rida: " + counter);
                    alert.showAndWait();
                    if (alert.getResult() == ButtonType.OK) {
                        continue;
                    }
                }
            }
        } catch (IOException e) {
            // fail vigane...
            System.out.println("Faili ei leitud \n" + e);
        }
        return data;

    }

    public static List<String> headers(Map<String,List<String>> data) {
        List<String> headers = new ArrayList<>();
        Set<String> keys = data.keySet();
        headers.addAll(keys);

        return headers;

    }

    /**
     * headers.get(i) is paired with the i-th value of map.values(), so headers must follow the
     * map's iteration order, as headers(map) does. The result keeps that column order.
     */
    public static Map<String,List<String>> constructNewMap (Map<String,List<String>> map,
                                                            List<Integer> indexes,
                                                            List<String> headers) {
        Map<String,List<String>> result = new LinkedHashMap<>();
        List<List<String>> mapListValues = new ArrayList<>(map.values());
        for (String s: headers) {
            result.put(s,new ArrayList<>());
        }
        for (int i = 0; i < headers.size(); i++) {
            for (Integer index: indexes)
            {
                result.get(headers.get(i)).add(mapListValues.get(i).get(index));
            }
        }
        return result;
    }

    /**
     * Expects "header operator number" separated by single spaces. For example, "A > 2.5" gives
     * the indexes of rows where A exceeds 2.5. An unknown operator yields an empty list, and every
     * cell must parse as a double.
     */
    private static List<Integer> processUserInput(Map<String, List<String>> map, String input) {
        String[] splitInput = input.split(" ");
        int rowCounter = 0;
        List<Integer> result = new ArrayList<>();

        String header = splitInput[0];
        String operator = splitInput[1];
        Double value = Double.parseDouble(splitInput[2]);
        List<String> array = map.get(header); // array, mida filtreeritakse

        switch (operator) {
            case "<":
                for (String element: array) {
                    if (Double.parseDouble(element) < value)
                    {
                        result.add(rowCounter);
                    }
                    rowCounter++;
                }
                break;
            case ">":
                for (String element: array) {
                    if (Double.parseDouble(element) > value)
                    {
                        result.add(rowCounter);
                    }
                    rowCounter++;
                }
                break;
            case "=":
                for (String element: array) {
                    // value is unboxed here, so this is a numeric comparison, not a reference
                    // comparison.
                    if (Double.parseDouble(element) == value)
                    {
                        result.add(rowCounter);
                    }
                    rowCounter++;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Replaces each exact "N/A". Arrays.asList writes through, so lineArray itself is changed too.
     */
    public static String[] removeNaValues(String[] lineArray, String naValue) {
        List<String> list = Arrays.asList(lineArray);
        Collections.replaceAll(list, "N/A", naValue); // asenda iga N/A

        String[] result = new String[list.size()];
        result = list.toArray(result);

        return result;
    }

    public static void main(String[] args) throws IOException {
        new Operations();
        List<Integer> indexes = new ArrayList<>();
        String fileLocation = "C:/Users/user/Desktop/Data/demo_data2.data";
        Scanner scan = new Scanner(System.in);
        System.out.println("Sisesta toiming: ");
        String input = scan.nextLine();
        Map<String,List<String>> data = readFile(fileLocation, true, 0, ",");
        // input peaks nii: A == 5 || B != 5
        try {
            // If the query fails, indexes stays empty and the result map holds empty columns.
            indexes = Operations.findFilteredRows(data,input);
            System.out.println("Tulemuslist: " + indexes);
            System.out.println("Suurus: " + indexes.size());
        } catch (ScriptException e) {
            System.out.println("Ei õnnestunud \n" + e);
        }

        List<String> headers = headers(data);
        Map<String, List<String>> endResults = constructNewMap(data,indexes,headers);
        System.out.println(endResults);

    }
}
