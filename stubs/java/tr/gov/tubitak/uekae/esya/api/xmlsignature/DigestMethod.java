// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature;

public enum DigestMethod {
    SHA_256("http://www.w3.org/2001/04/xmlenc#sha256");

    private final String url;

    DigestMethod(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
