// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature;

public enum C14nMethod {
    EXCLUSIVE("http://www.w3.org/2001/10/xml-exc-c14n#");

    private final String url;

    C14nMethod(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
