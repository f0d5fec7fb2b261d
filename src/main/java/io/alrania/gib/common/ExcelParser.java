/*
 * The first row of the sheet is read as a header, and its cells are matched against plaka, kwh and
 * tl to find the column indexes. Each later row that is not blank is read from those columns as
 * text and validated, then stored with its plate normalized. Any validation error throws
 * IllegalArgumentException and aborts the whole parse, so one bad row rejects the file. Grouping
 * starts only after the stream and workbook are closed. It sums each plate's amounts in BigDecimal
 * and rounds them to two places.
 */
package io.alrania.gib.common;

import io.alrania.gib.pojo.Invoice;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the first sheet of an .xlsx or .xls workbook and returns one Invoice per plate, with its kwh and
 * tl values summed.
 */
public class ExcelParser {

    protected ExcelParser() {
        // Prevents calls from subclass
        throw new UnsupportedOperationException();
    }

    private static final int MAX_PLATE_NR_LENGTH = 12;

    public static List<Invoice> parseExcel(String filePath) throws IOException {
        List<Invoice> invoices = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(filePath)) {
            try (Workbook workbook = WorkbookFactory.create(fis)) { // For .xlsx and .xls files
                Sheet sheet = workbook.getSheetAt(0);
                Iterator<Row> rowIterator = sheet.rowIterator();

                // A sheet with no rows has no header and is rejected here; a header with no data
                // rows instead yields an empty list.
                if (!rowIterator.hasNext()) {
                    throw new IllegalArgumentException("The Excel file is empty.");
                }

                // Read header row
                Row headerRow = rowIterator.next();
                // Throws if any of the three headers is missing, before any data row is read.
                Map<String, Integer> columnIndexes = getColumnIndexes(headerRow);

                // Read data rows
                while (rowIterator.hasNext()) {
                    Row row = rowIterator.next();

                    // Skip empty rows
                    boolean isEmptyRow = true;
                    // Iterating a Row visits only cells that exist, so a row whose cells are all
                    // blank-typed is skipped instead of failing plate validation.
                    for (Cell cell : row) {
                        if (cell.getCellType() != CellType.BLANK) {
                            isEmptyRow = false;
                            break;
                        }
                    }
                    if (isEmptyRow) {
                        continue; // Skip this row
                    }

                    // Extract and validate data for non-empty rows
                    String plaka = getCellValue(row.getCell(columnIndexes.get("plaka"))).trim();
                    // A missing cell in a mapped column reads as an empty string, so an absent kwh
                    // or tl is reported by validateDouble as empty.
                    String kwhStr = getCellValue(row.getCell(columnIndexes.get("kwh"))).trim();
                    String tlStr = getCellValue(row.getCell(columnIndexes.get("tl"))).trim();

                    validatePlaka(plaka, row.getRowNum());
                    // The checks run on text: a numeric cell arrives as Double.toString output, so
                    // 12 becomes "12.0" and passes the two-decimal check.
                    double kwh = validateDouble(kwhStr, "kwh", row.getRowNum());
                    double tl = validateDouble(tlStr, "tl", row.getRowNum());

                    invoices.add(new Invoice(normalizePlaka(plaka), kwh, tl));
                }
            }
        }

        // Group data by plaka and calculate sums
        return invoices.stream()
                .collect(Collectors.groupingBy(Invoice::getPlaka)) // Group by plaka
                .entrySet().stream()
                .map(entry -> {
                    String plaka = entry.getKey();
                    // BigDecimal.valueOf uses each double's shortest decimal string, so 0.1 plus
                    // 0.2 sums to exactly 0.3 and is stored as 0.30 before conversion back; e.g.
                    // kwh 10.5 and 1.25 for "34 abc 12" and "34ABC12" become one invoice with
                    // 11.75.
                    BigDecimal totalKwh = entry.getValue().stream()
                            .map(Invoice::getKwh)
                            .map(BigDecimal::valueOf)
                            .reduce(BigDecimal.ZERO, BigDecimal::add)
                            .setScale(2, BigDecimal.ROUND_HALF_UP);
                    BigDecimal totalTl = entry.getValue().stream()
                            .map(Invoice::getTl)
                            .map(BigDecimal::valueOf)
                            .reduce(BigDecimal.ZERO, BigDecimal::add)
                            .setScale(2, BigDecimal.ROUND_HALF_UP);

                    return new Invoice(plaka,
                            totalKwh.doubleValue(),
                            totalTl.doubleValue());
                })
                .collect(Collectors.toList());
    }

    private static String normalizePlaka(String plaka) {
        // Normalize: trim spaces and convert to uppercase
        return plaka.trim().replace(" ", "").toUpperCase();
    }

    /**
     * Checked on the trimmed text before inner spaces are removed, so spaces count: "A" fails,
     * while "34 ABC 1234" (11 characters) passes the 2 to 12 bound.
     */
    private static void validatePlaka(String plaka, int lineNumber) {
        if (plaka.isEmpty() || plaka.length() < 2 || plaka.length() > MAX_PLATE_NR_LENGTH) {
            throw new IllegalArgumentException("Invalid plaka value at line " + lineNumber + ": " + plaka);
        }
    }

    private static double validateDouble(String value, String columnName, int lineNumber) {
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Empty " + columnName + " value at line " + lineNumber);
        }
        try {
            double parsedValue = Double.parseDouble(value);
            // These IllegalArgumentExceptions pass through, because the catch below takes only
            // NumberFormatException, so "0" or "-3" reach the caller with this message.
            if (parsedValue <= 0) {
                throw new IllegalArgumentException(columnName + " must be greater than zero at line " + lineNumber + ": " + value);
            }
            // Check for up to two decimal places
            if (value.contains(".") && value.substring(value.indexOf('.') + 1).length() > 2) {
                throw new IllegalArgumentException(columnName + " must have at most two decimal places at line " + lineNumber + ": " + value);
            }
            return parsedValue;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid " + columnName + " value at line " + lineNumber + ": " + value, e);
        }
    }

    /**
     * Header text is lower-cased with Locale.ROOT and trimmed, so " KWH" matches kwh; if a header
     * repeats, the later column wins because put overwrites.
     */
    private static Map<String, Integer> getColumnIndexes(Row headerRow) {
        Map<String, Integer> columnIndexes = new HashMap<>();
        for (Cell cell : headerRow) {
            String header = getCellValue(cell).toLowerCase(Locale.ROOT).trim();
            if ("plaka".equals(header) || "kwh".equals(header) || "tl".equals(header)) {
                columnIndexes.put(header, cell.getColumnIndex());
            }
        }
        if (!columnIndexes.keySet().containsAll(Arrays.asList("plaka", "kwh", "tl"))) {
            throw new IllegalArgumentException("Excel must contain 'plaka', 'kwh', and 'tl' columns.");
        }
        return columnIndexes;
    }

    /**
     * Formula, error and blank cells yield the empty string, as a null cell does; numeric cells
     * carry a trailing ".0" when whole.
     */
    private static String getCellValue(Cell cell) {
        if (cell == null) {
            return "";
        }
        switch (cell.getCellType()) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                return String.valueOf(cell.getNumericCellValue());
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            default:
                return "";
        }
    }
}
