/*
 * Drives one submission of a usage report. Parsed per-plate rows become an EArsivRaporu, which is
 * marshalled to XML, put into a SOAP message, signed, sent, and then checked with one batch-status
 * query. The constructor loads the signing library's license, and setFile must be called before
 * sign. sign reads the tax ID, the month offset and the test or production choice from the
 * AppFrame passed to the constructor, and reports results through that frame's alert.
 */
package io.alrania.gib.controllers;

import io.alrania.gib.common.FileParser;
import io.alrania.gib.common.SOAPUtils;
import io.alrania.gib.common.Utils;
import io.alrania.gib.pojo.Baslik;
import io.alrania.gib.pojo.EArsivRaporu;
import io.alrania.gib.pojo.ESURapor;
import io.alrania.gib.pojo.EarsivNamespaceContext;
import io.alrania.gib.pojo.HizmetMiktari;
import io.alrania.gib.pojo.Invoice;
import io.alrania.gib.pojo.Mukellef;
import io.alrania.gib.signers.XAdESSigner;
import io.alrania.gib.ui.AppFrame;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

import tr.gov.tubitak.uekae.esya.api.common.ESYAException;
import tr.gov.tubitak.uekae.esya.api.common.util.LicenseUtil;

@SuppressWarnings("PMD.UnnecessaryLocalBeforeReturn")
public class Controller {

    private static Logger logger = Logger.getLogger(Controller.class.getName());

    private final Component parent;
    private File file;
    private String rootDir;

    public Controller(final Component parentComponent) {
        this.parent = parentComponent;
        String classPath = Utils.getClassPath();
        File binDir = new File(classPath);
        rootDir = Utils.nvl(binDir.getAbsolutePath(), "");
        logger.info("Root directory: " + rootDir);

        // License failures are logged, not thrown, so construction succeeds even without a
        // license.
        try {
            // Load the license XML file from resources
            ClassLoader classLoader = Controller.class.getClassLoader();
            String licensePath = "lisans/lisans.xml";

            // Resolved on the classpath, so the license has to be packaged with the application's
            // resources.
            InputStream inputStream = classLoader.getResourceAsStream(licensePath);
            if (inputStream == null) {
                throw new IOException("File not found in resources: " + licensePath);
            }
            LicenseUtil.setLicenseXml(inputStream);
        } catch (ESYAException e) {
            logger.log(Level.SEVERE, "License error", e);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Failed to load license XML", ex);
        }
    }

    public Component getParent() {
        return this.parent;
    }

    public boolean isFileNull() {
        return this.file == null;
    }

    public void setFile(final File selectedFile) {
        this.file = selectedFile;
    }

    /**
     * IllegalArgumentException is shown to the user and then rethrown. Every other failure is logged
     * and shown to the user.
     */
    public void sign(final String pin) {
        // The cast sits outside the try, so a parent that is not an AppFrame throws
        // ClassCastException straight to the caller and no alert is shown.
        final AppFrame parentComponent = (AppFrame) this.getParent();

        // 1. Parse invoices from TSV/XLSX/XLS
        try {
            // The extension of the path decides which parser runs.
            final String filePath = Utils.nvl(this.file.getAbsolutePath(), "");
            logger.info("File type: " + filePath);

            // Excel input gives one invoice per plate with summed amounts; TSV rows arrive as
            // read, so one plate may yield several reports.
            final List<Invoice> parsedData = FileParser.parseFile(filePath);

            // Sum TL using BigDecimal
            BigDecimal totalTl = parsedData.stream()
                    .map(invoice -> BigDecimal.valueOf(invoice.getTl()))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The total is used only in the success message; e.g. tl values 20.25 and 3.005 sum to
            // 23.255 and round half up to 23.26.
            totalTl = totalTl.setScale(2, RoundingMode.HALF_UP);

            final int recordCount = parsedData.size();

            // 2. Build baslik (header)
            final Baslik baslik = new Baslik();
            baslik.setMukellef(new Mukellef(parentComponent.getVKN()));
            baslik.setHazirlayan(new Mukellef(parentComponent.getVKN()));
            // period[0] is the start and period[1] the end of the month picked by the frame's
            // months-before value, and the same pair fills both the donem and the bolum dates.
            String[] period = SOAPUtils.getPreviousMonthDates(parentComponent.getMonthsBefore());
            baslik.setDonemBaslangicTarihi(Utils.parseDate(period[0]));
            baslik.setDonemBitisTarihi(Utils.parseDate(period[1]));
            baslik.setBolumBaslangicTarihi(Utils.parseDate(period[0]));
            baslik.setBolumBitisTarihi(Utils.parseDate(period[1]));

            // 3. Build esuRaporList from parsedData
            final ArrayList<ESURapor> reports = new ArrayList<>();
            // Each parsed invoice becomes one ESURapor, with kwh as the service quantity in "kw/h"
            // and tl as the total amount in TRY.
            for (final Invoice row : parsedData) {
                final ESURapor esuRapor = new ESURapor();
                esuRapor.setPlakaNo(row.getPlaka());

                final HizmetMiktari hizmetMiktari = new HizmetMiktari();
                hizmetMiktari.setUnitCode("kw/h");
                hizmetMiktari.setValue(row.getKwh());
                esuRapor.setHizmetMiktari(hizmetMiktari);

                esuRapor.setToplamTutar(row.getTl());
                esuRapor.setParaBirimi("TRY");

                reports.add(esuRapor);
            }

            // Create root element
            final EArsivRaporu eArsivRaporu = new EArsivRaporu();
            eArsivRaporu.setBaslik(baslik);
            eArsivRaporu.setEsuRaporList(reports);

            // Convert object to Document
            Document report = SOAPUtils.marshalToXMLDoc(eArsivRaporu);
            SOAPUtils.logDocument(report, logger);

            XPath xpath = XPathFactory.newInstance().newXPath();
            xpath.setNamespaceContext(new EarsivNamespaceContext());
            // raporNo is read back from the marshalled document, not from the Java objects. That
            // same value then serves as the package ID for the attachment and for the status
            // query.
            String expression = "/earsiv:eArsivRaporu/earsiv:baslik/earsiv:raporNo";
            String paketId = (String) xpath.evaluate(expression, report, XPathConstants.STRING);
            logger.info("Paket ID: " + paketId);

            //Sign the XML file using the XAdESSigner class
            XAdESSigner signer = new XAdESSigner();

            // The report first goes into a SOAP message built by prepareAttachment, and that
            // message is then signed with the same PIN; each stage is logged.
            SOAPMessage soapMsg = signer.prepareAttachment(report, paketId, pin);
            SOAPUtils.logDocument(soapMsg.getSOAPPart().getEnvelope().getOwnerDocument(), logger);
            SOAPMessage signed = SOAPUtils.getSignedSOAPMessage(pin, soapMsg);
            SOAPUtils.logDocument(signed.getSOAPPart().getEnvelope().getOwnerDocument(), logger);

            //Send the signed ESUReport to the service
            final boolean isProdService = parentComponent.isProdService();
            // The flag passed to both service calls is the negation of the frame's production
            // choice.
            String sendDocResponse = SOAPUtils.sendSignedESUReport(signed, !isProdService);
            logger.info("Received XML Response (Send Document):");
            logger.info(sendDocResponse);

            String sendResult = SOAPUtils.getSendDocumentFileResponse(sendDocResponse);

            String batchStatusResponse = SOAPUtils.getBatchStatus(pin, paketId, !isProdService);
            logger.info("Received XML Response (Batch Status):");
            logger.info(batchStatusResponse);

            String batchStatus = SOAPUtils.getBatchStatusResponse(batchStatusResponse);
            logger.info(batchStatus);

            // The status is read as three '*'-separated parts: text, code and package ID. Success
            // needs the text "success" and the code "30", e.g. "success*30*X". Fewer than three
            // parts throws ArrayIndexOutOfBoundsException, which the last catch logs and shows.
            String[] statusParts = batchStatus.split("\\*");
            if (statusParts[0].equals("success") && statusParts[1].equals("30")) {
                parentComponent.alert(sendResult + "\nGönderim başarılı\nGönderilen kayıt sayısı: " + recordCount + "\nToplam tutar: " + totalTl + " TL" + "\nPaket ID: " + statusParts[2], "Başarılı Gönderim!", JOptionPane.INFORMATION_MESSAGE);
            } else {
                parentComponent.alert(sendResult + "\nDurum Kodu: " + statusParts[1] + "\nDurum Açıklaması: " + statusParts[0] + "\nPaket ID: " + statusParts[2], "Başarısız Gönderim", JOptionPane.ERROR_MESSAGE);
            }
        } catch (IllegalArgumentException e) {
            parentComponent.alert(e.getMessage());
            throw e;
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Error determining file content type", ex);
            parentComponent.alert(ex.toString());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error during signature generation", ex);
            parentComponent.alert(ex.toString());
        }
    }
}
