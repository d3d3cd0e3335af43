/*
 * Console check run from main: readfile opens one fixed file path and prints only its first line,
 * printing the stack trace on an IOException. replaceNaValues splits a line on commas, replaces
 * one N/A cell with 0.0 when replace is true, and prints the cells.
 */
package org.quavozo.main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileCheck {

    public static void main(String[] args) {
        readfile();
    }

    public static void readfile() {
        String fileLocation = "C:/Users/user/Desktop/Data/test_2.data"; // faili asukoht
        boolean replace = true; // kas N/A asendada

        int counter = 0;
        List<String> list = new ArrayList<>(); // ajutine list rea kontrollimiseks

        // try-with-resources closes the reader even when readLine throws.
        try (BufferedReader br = new BufferedReader(new FileReader(fileLocation))) {
            System.out.println(br.readLine());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public List<Integer> findBrokenLines() {
        List<Integer> results = new ArrayList<>(); // list kahjustatud ridade numbritest

        return results;
    }

    public void fileStructure() {
    }

    public static void replaceNaValues(String line, boolean replace)  {
            // split(",") drops trailing empty fields, so "1,2," gives two cells.
            String[] split = line.split(",");
            // vaatame igat rida mis tuleb, kas sisaldab N/A
            if (Arrays.asList(split).contains("N/A") || Arrays.asList(split).contains("n/a")) {
                // Only the first match is replaced, and "N/A" is searched before "n/a":
                // "1,N/A,n/a" prints [1, 0.0, n/a].
                int indeks = Arrays.asList(split).indexOf("N/A");
                if (indeks < 0) {
                    indeks = Arrays.asList(split).indexOf("n/a");
                }

                // kui väärtus on true, asenda see väärtusega 0.0
                if (replace)
                {
                    split[indeks] = "0.0";
                }
            }
        // The cells are printed whether or not anything was replaced; the changed array is not
        // returned.
        System.out.println(Arrays.asList(split));
    }
}
