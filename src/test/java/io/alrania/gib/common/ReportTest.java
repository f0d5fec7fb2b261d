/*
 * Checks that the report model marshals into the earsiv namespace with the expected elements, a
 * 36-character raporNo, the right period start, and an unmarshal round trip. It also checks that
 * getPreviousMonthDates crosses the year boundary. report() is public and static so that
 * SOAPUtilsTest can send the same report.
 */
package io.alrania.gib.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.alrania.gib.pojo.Baslik;
import io.alrania.gib.pojo.EArsivRaporu;
import io.alrania.gib.pojo.EarsivNamespaceContext;
import io.alrania.gib.pojo.ESURapor;
import io.alrania.gib.pojo.Mukellef;

import java.time.LocalDate;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

public class ReportTest {

    /** A report as Controller.sign builds it. */
    public static Document report() throws Exception {
        Baslik baslik = new Baslik();
        baslik.setMukellef(new Mukellef("1234567890"));
        // The period strings go through Utils.parseDate, so this also exercises the round trip
        // between the string form and LocalDate.
        String[] period = SOAPUtils.getPreviousMonthDates(1);
        baslik.setDonemBaslangicTarihi(Utils.parseDate(period[0]));
        baslik.setDonemBitisTarihi(Utils.parseDate(period[1]));
        ESURapor entry = new ESURapor();
        entry.setPlakaNo("34ABC123");
        EArsivRaporu report = new EArsivRaporu();
        report.setBaslik(baslik);
        report.setEsuRaporList(List.of(entry));
        return SOAPUtils.marshalToXMLDoc(report);
    }

    @Test
    void marshalsWithEarsivPrefixAndFindsRaporNo() throws Exception {
        Document document = report();
        assertEquals("earsiv:eArsivRaporu", document.getDocumentElement().getTagName());
        assertEquals(1, document.getElementsByTagName("earsiv:baslik").getLength());
        assertEquals("1234567890", document.getElementsByTagName("earsiv:vkn").item(0).getTextContent());
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new EarsivNamespaceContext());
        // The test never sets raporNo, yet expects the marshalled document to carry one of 36
        // characters.
        String raporNo = xpath.evaluate("/earsiv:eArsivRaporu/earsiv:baslik/earsiv:raporNo", document);
        assertEquals(36, raporNo.length());
        assertEquals(LocalDate.now().minusMonths(1).withDayOfMonth(1).toString(),
                document.getElementsByTagName("earsiv:donemBaslangicTarihi").item(0).getTextContent());
        // Unmarshals straight from the DOM to show the namespaced document maps back onto the
        // model.
        EArsivRaporu read = (EArsivRaporu) JAXBContext.newInstance(EArsivRaporu.class).createUnmarshaller().unmarshal(document);
        assertEquals("1234567890", read.getBaslik().getMukellef().getVkn());
    }

    @Test
    void previousMonthCrossesTheYear() {
        // Going back as many months as the current month number always lands on month 12 of the
        // previous year; for example, from month 5, five months back is month 12.
        int year = LocalDate.now().getYear() - 1;
        assertArrayEquals(new String[]{year + "-12-01", year + "-12-31"},
                SOAPUtils.getPreviousMonthDates(LocalDate.now().getMonthValue()));
    }
}
