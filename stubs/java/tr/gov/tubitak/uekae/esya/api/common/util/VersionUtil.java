// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.common.util;

public final class VersionUtil {
    private VersionUtil() {
    }

    public static String getAPIVersion() {
        return "stand-in";
    }
}
