/*
 * Checks that XAdESSigner.prepareAttachment, given ReportTest.report(), "1" and "1234", fails with
 * an XMLSignatureException whose message contains "licence", instead of returning a result.
 */
package io.alrania.gib.signers;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.alrania.gib.common.ReportTest;

import org.junit.jupiter.api.Test;

import tr.gov.tubitak.uekae.esya.api.xmlsignature.XMLSignatureException;

class XAdESSignerTest {

    @Test
    void signingRunsToTheLicenceCheckAndIsRefused() throws Exception {
        XMLSignatureException refused = assertThrows(XMLSignatureException.class,
                () -> new XAdESSigner().prepareAttachment(ReportTest.report(), "1", "1234"));
        // The contains check is case-sensitive, so a message such as LicenseUtil's "Licence
        // refused: ... verifies no licence" passes only through its lowercase last word.
        assertTrue(refused.getMessage().contains("licence"));
    }
}
