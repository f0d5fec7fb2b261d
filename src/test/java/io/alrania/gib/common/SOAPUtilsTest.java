/*
 * Integration tests that start a stub service as a separate Java process, wait for its port, then
 * send signed report packages and batch status requests through SOAPUtils. They check the stub's
 * answers, the rejection of a package whose name does not match its raporNo, and the refusal of an
 * unsigned or altered message. Signing goes through SunReader, so the card settings from
 * gib.properties must resolve when these tests run.
 */
package io.alrania.gib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Behind the licence check: packaging, WS-Security, sending and batch status, against stubs/EArsivService.java. */
class SOAPUtilsTest {

    static Process service;

    @BeforeAll
    static void startService() throws Exception {
        // Launches the stub from its source file; inheritIO sends the stub's output to the test
        // log.
        service = new ProcessBuilder("java", "stubs/EArsivService.java").inheritIO().start();
        // Polls port 8089 up to 100 times, 200 ms apart (about 20 seconds). If the port never
        // opens, the loop simply ends and the tests fail later.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", 8089)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    static void stopService() {
        service.destroy();
    }

    /** The report packaged as XAdESSigner does it, under that file name, signed with the card. */
    static SOAPMessage signedPackage(Document report, String fileName) throws Exception {
        SOAPMessage message = SOAPUtils.getSOAPMessageResource("soap_template.xml");
        message.getSOAPBody().getElementsByTagName("fileName").item(0).setTextContent(fileName + ".zip");
        message.getSOAPBody().getElementsByTagName("binaryData").item(0).setTextContent(SOAPUtils.zipDocument(report, fileName));
        return SOAPUtils.getSignedSOAPMessage("1234", message);
    }

    @Test
    void sendsAndReadsBatchStatus() throws Exception {
        Document report = ReportTest.report();
        String raporNo = report.getElementsByTagName("earsiv:raporNo").item(0).getTextContent();
        String sent = SOAPUtils.sendSignedESUReport(signedPackage(report, raporNo), true);
        assertEquals("Paket " + raporNo + " alındı (test)", SOAPUtils.getSendDocumentFileResponse(sent));
        // The test address is expected to report "success" with code 30 for the package it
        // received.
        assertEquals("success*30*" + raporNo, SOAPUtils.getBatchStatusResponse(SOAPUtils.getBatchStatus("1234", raporNo, true)));
        // the production address keeps its own packages
        assertTrue(SOAPUtils.getBatchStatusResponse(SOAPUtils.getBatchStatus("1234", raporNo, false)).endsWith("*40*" + raporNo));
    }

    @Test
    void rejectedPackageComesBackWithItsCode() throws Exception {
        // The file name "other" does not match the report's raporNo, so the stub is expected to
        // reject the package with code 50 and put its reason in the status field.
        SOAPUtils.sendSignedESUReport(signedPackage(ReportTest.report(), "other"), false);
        String[] status = SOAPUtils.getBatchStatusResponse(SOAPUtils.getBatchStatus("1234", "other", false)).split("\\*");
        assertEquals("50", status[1]);
        assertEquals("raporNo dosya adıyla uyuşmuyor", status[0]);
    }

    @Test
    void unsignedOrAlteredMessageIsRefused() throws Exception {
        SOAPMessage unsigned = SOAPUtils.getSOAPMessageResource("soap_template.xml");
        assertEquals("No WS-Security signature", SOAPUtils.getSendDocumentFileResponse(SOAPUtils.sendSignedESUReport(unsigned, true)));
        SOAPMessage altered = signedPackage(ReportTest.report(), "x");
        // Changing the Body after signing invalidates the digest. saveChanges makes sure the
        // altered text is what gets sent.
        altered.getSOAPBody().getElementsByTagName("fileName").item(0).setTextContent("y.zip");
        altered.saveChanges();
        String answer = SOAPUtils.sendSignedESUReport(altered, true);
        assertEquals("Invalid signature", SOAPUtils.getSendDocumentFileResponse(answer));
        // The same reply read as a batch status is a SOAP fault, so getBatchStatusResponse throws
        // instead of returning text.
        assertThrows(SOAPException.class, () -> SOAPUtils.getBatchStatusResponse(answer));
    }
}
