// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.common.util;

import java.io.InputStream;
import java.util.Date;

import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

/** The stand-in can verify no licence, so it refuses every one and none is ever loaded. */
public final class LicenseUtil {
    private LicenseUtil() {
    }

    public static void setLicenseXml(InputStream licence) throws ESYAException {
        throw new ESYAException("Licence refused: the stand-in library verifies no licence");
    }

    public static Date getExpirationDate() throws ESYAException {
        throw new ESYAException("No licence loaded");
    }
}
