/*
 * Tests FileParser.parseFile on TSV, XLSX and XLS files written into a JUnit temporary folder. The
 * tests check the parsed invoice values, the grouping of rows by plate, and that bad input throws
 * IllegalArgumentException. The workbook helper turns arrays of cell values into a saved sheet,
 * with the first array as the header. Each test gets its own folder through the TempDir field.
 */
package io.alrania.gib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.alrania.gib.pojo.Invoice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileParserTest {

    @TempDir
    Path dir;

    /** Writes rows (the first is the header) to a workbook; numbers stay numeric cells. */
    File workbook(Workbook workbook, String name, Object[]... rows) throws Exception {
        Sheet sheet = workbook.createSheet();
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] instanceof Number) {
                    row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                } else {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
        File file = dir.resolve(name).toFile();
        // Both resources close after writing, the workbook first and then the stream.
        try (FileOutputStream out = new FileOutputStream(file); workbook) {
            workbook.write(out);
        }
        return file;
    }

    @Test
    void readsTsv() throws Exception {
        // A lowercase header with tab separators. "3" and "15" in the second row must come back as
        // the doubles 3.0 and 15.0.
        Path tsv = Files.writeString(dir.resolve("sessions.tsv"), "plaka\tkwh\ttl\n34ABC123\t10.5\t52.25\n06XY77\t3\t15\n");
        List<Invoice> invoices = FileParser.parseFile(tsv.toString());
        assertEquals(2, invoices.size());
        assertEquals("34ABC123", invoices.get(0).getPlaka());
        assertEquals(10.5, invoices.get(0).getKwh());
        assertEquals(15.0, invoices.get(1).getTl());
    }

    @Test
    void groupsXlsxRowsByNormalisedPlate() throws Exception {
        // "34 abc 123" and "34ABC123" must merge into one invoice under "34ABC123", and the empty
        // row in between must be skipped. The header is in mixed case.
        File file = workbook(new XSSFWorkbook(), "sessions.xlsx", new Object[]{"Plaka", "KWH", "TL"},
                new Object[]{"34 abc 123", 0.1, 1.15}, new Object[]{}, new Object[]{"34ABC123", 0.2, 2.1},
                new Object[]{"06XY77", 3, 15});
        List<Invoice> invoices = FileParser.parseFile(file.getPath());
        assertEquals(2, invoices.size());
        // Found by plate rather than by position, since the test does not fix the order of the
        // groups.
        Invoice grouped = invoices.stream().filter(i -> i.getPlaka().equals("34ABC123")).findFirst().get();
        // Sums of the two merged rows: 0.1 + 0.2 kwh and 1.15 + 2.1 = 3.25 tl.
        assertEquals(0.3, grouped.getKwh());
        assertEquals(3.25, grouped.getTl());
    }

    @Test
    void readsXls() throws Exception {
        File file = workbook(new HSSFWorkbook(), "sessions.xls", new Object[]{"plaka", "kwh", "tl"}, new Object[]{"35AB12", 7, 30.5});
        List<Invoice> invoices = FileParser.parseFile(file.getPath());
        assertEquals("35AB12", invoices.get(0).getPlaka());
        assertEquals(30.5, invoices.get(0).getTl());
    }

    @Test
    void rejectsBadFiles() throws Exception {
        Object[] header = {"plaka", "kwh", "tl"};
        // Each file breaks one rule: a sheet with no rows, a missing tl column, a too-short plate
        // "3", a non-numeric kwh, a tl given as text with three decimals, a .csv file, and a path
        // that does not exist.
        File[] bad = {
            workbook(new XSSFWorkbook(), "empty.xlsx"),
            workbook(new XSSFWorkbook(), "nocolumn.xlsx", new Object[]{"plaka", "kwh"}, new Object[]{"34AB1", 1}),
            workbook(new XSSFWorkbook(), "plate.xlsx", header, new Object[]{"3", 1, 1}),
            workbook(new XSSFWorkbook(), "number.xlsx", header, new Object[]{"34AB1", "x", 1}),
            workbook(new XSSFWorkbook(), "decimals.xlsx", header, new Object[]{"34AB1", 1, "1.234"}),
            Files.writeString(dir.resolve("a.csv"), "plaka,kwh,tl\n").toFile(),
            dir.resolve("missing.tsv").toFile()};
        for (File file : bad) {
            // The file name is the assertion message, so a failure names the file that was
            // accepted.
            assertThrows(IllegalArgumentException.class, () -> FileParser.parseFile(file.getPath()), file.getName());
        }
    }
}
