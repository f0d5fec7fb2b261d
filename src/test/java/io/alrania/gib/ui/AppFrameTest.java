/*
 * Drives the Swing frame and its Controller end to end, with alert overridden so that each message
 * is added to the alerts list instead of opening a dialog. One test checks the frame's two
 * top-level buttons and its default field values, then presses the second button with no file
 * chosen. The other test gives the controller a missing file and then a small tab-separated
 * report. It expects one alert for each failed attempt, and the last record logged by the
 * Controller to carry an XMLSignatureException.
 */
package io.alrania.gib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.alrania.gib.controllers.Controller;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tr.gov.tubitak.uekae.esya.api.xmlsignature.XMLSignatureException;

/** Needs a display: .ci/run runs it under Xvfb. */
class AppFrameTest {

    /**
     * JUnit makes a new test instance for each test method by default, so this list starts empty
     * in every test.
     */
    final List<String> alerts = new ArrayList<>();

    AppFrame frame() {
        return new AppFrame() {
            @Override
            public void alert(String message, String title, int messageType) {
                alerts.add(message);
            }
        };
    }

    @Test
    void opensWithFieldsAndButtons() {
        AppFrame frame = frame();
        frame.setVisible(true);
        assertTrue(frame.isShowing());
        List<JButton> buttons = new ArrayList<>();
        // Only direct children of the content pane are counted, so a button nested inside a panel
        // would not be found here.
        for (Component component : frame.getContentPane().getComponents()) {
            if (component instanceof JButton) {
                buttons.add((JButton) component);
            }
        }
        assertEquals(2, buttons.size());
        assertEquals(1, frame.getMonthsBefore());
        assertFalse(frame.isProdService());
        // The second button, in content-pane order, is pressed before any file is set; the only
        // alert must be the prompt to choose a file first.
        buttons.get(1).doClick();
        assertEquals(List.of("Lütfen önce bir dosya seçin."), alerts);
        frame.dispose();
    }

    @Test
    void submissionAlertsABadFileAndStopsAtTheLicence(@TempDir Path dir) throws Exception {
        List<LogRecord> logged = new ArrayList<>();
        // Catches records logged under the Controller class's name, so the exception behind an
        // alert can be checked.
        Logger.getLogger(Controller.class.getName()).addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Controller controller = new Controller(frame());
        controller.setFile(dir.resolve("missing.xlsx").toFile());
        // A file that does not exist makes sign throw IllegalArgumentException, and it must also
        // raise exactly one alert.
        assertThrows(IllegalArgumentException.class, () -> controller.sign("1234"));
        assertEquals(1, alerts.size());
        // A header row and one data row, separated by tabs. This input gets past the file check
        // and reaches signing, where the failure is reported by an alert instead of being thrown
        // out of sign.
        controller.setFile(Files.writeString(dir.resolve("ok.tsv"), "plaka\tkwh\ttl\n34ABC123\t10\t50\n").toFile());
        controller.sign("1234");
        assertEquals(2, alerts.size());
        assertTrue(alerts.get(1).startsWith(XMLSignatureException.class.getName()));
        assertInstanceOf(XMLSignatureException.class, logged.get(logged.size() - 1).getThrown());
    }
}
