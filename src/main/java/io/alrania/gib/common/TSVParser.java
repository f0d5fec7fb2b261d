package io.alrania.gib.common;

import com.univocity.parsers.common.processor.BeanListProcessor;
import com.univocity.parsers.tsv.TsvParser;
import com.univocity.parsers.tsv.TsvParserSettings;

import io.alrania.gib.pojo.Invoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TSVParser {

    protected TSVParser() {
        // Prevents calls from subclass
        throw new UnsupportedOperationException();
    }

    private static Logger logger = Logger.getLogger(TSVParser.class.getName());

    /**
     * Rows are mapped onto Invoice beans as read, with none of the Excel path's validation, plate
     * normalization or per-plate grouping. An IOException is logged and rethrown.
     */
    public static List<Invoice> parseTSV(String filePath) throws IOException {
        // The encoding is fixed to UTF-8 regardless of the platform default.
        try (Reader inputReader = new InputStreamReader(new FileInputStream(new File(filePath)), "UTF-8")) {
            final BeanListProcessor<Invoice> rowProcessor = new BeanListProcessor<>(Invoice.class);

            final TsvParserSettings settings = new TsvParserSettings();
            // The first line is taken as the header and is not returned as a bean.
            settings.setHeaderExtractionEnabled(true);
            settings.setProcessor(rowProcessor);

            final TsvParser parser = new TsvParser(settings);
            parser.parse(inputReader);
            return rowProcessor.getBeans();
        } catch (IOException e) {
            logger.log(Level.SEVERE,"TSV Parse Exception", e);
            throw e;
        }
    }
}
