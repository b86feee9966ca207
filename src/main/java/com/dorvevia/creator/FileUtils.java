/*
 * Reads and writes plain-text files for the editor, turning any failure into a null or false
 * result instead of an exception. Both calls record the file they were given in shared static
 * state before any I/O, so getLastFile() returns the last file attempted, whether or not the read
 * or write worked.
 */
package com.dorvevia.creator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JOptionPane;

public class FileUtils {

    private static File lastFile;

    private FileUtils() {
    }
    
    public static File getLastFile() {
        return lastFile;
    }

    public static String load(File file) {
        lastFile = file;

        try (FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr)) {

            // The file length only sizes the buffer as a hint. Each line read gets '\n' appended,
            // so a file without a final newline comes back with one.
            StringBuilder builder = new StringBuilder((int) file.length());
            String line;

            while ((line = br.readLine()) != null) {
                builder
                        .append(line)
                        .append('\n');
            }

            return builder.toString();

        } catch (Exception ex) {
            // Unreadable file: report it as null
        }

        return null;
    }

    public static boolean save(File file, String data) {
        lastFile = file;

        if (file.exists()) {
            int opt = JOptionPane.showConfirmDialog(null,
                    String.format("File '%s' already exists", file),
                    "Overwrite file?",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            // Choosing No or closing the dialog returns false and leaves the existing file
            // untouched.
            if (opt != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        try (FileWriter fw = new FileWriter(file)) {
            fw.append(data);

            return true;
        } catch (Exception ex) {
            // Write failed: report it as false
        }

        return false;
    }
}
