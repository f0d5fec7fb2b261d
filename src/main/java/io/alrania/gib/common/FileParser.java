/*
 * Checks that the path exists, then routes it by extension to the TSV or the Excel reader and
 * returns that reader's list as it is.
 */
package io.alrania.gib.common;

import io.alrania.gib.pojo.Invoice;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileParser {

    protected FileParser() {
        // Prevents calls from subclass
        throw new UnsupportedOperationException();
    }

    public static List<Invoice> parseFile(final String filePath) throws IOException {
        final File file = new File(filePath);
        if (!(file.exists())) {
            throw new IllegalArgumentException("File does not exist: " + filePath);
        }

        // The extension is the text after the last dot, compared ignoring case, so "data.XLSX"
        // goes to the Excel reader and "archive.tar.tsv" to the TSV one; a name with no dot gives
        // "" and is rejected as unsupported.
        final String extension = getFileExtension(file);
        if ("tsv".equalsIgnoreCase(extension)) {
            return TSVParser.parseTSV(filePath);
        } else if ("xlsx".equalsIgnoreCase(extension) || "xls".equalsIgnoreCase(extension)) {
            return ExcelParser.parseExcel(filePath);
        } else {
            throw new IllegalArgumentException("Unsupported file type: " + extension);
        }
    }

    private static String getFileExtension(final File file) {
        final String name = file.getName();
        final int lastDot = name.lastIndexOf('.');
        if (lastDot == -1) {
            return ""; // No extension
        }
        return name.substring(lastDot + 1);
    }
}
