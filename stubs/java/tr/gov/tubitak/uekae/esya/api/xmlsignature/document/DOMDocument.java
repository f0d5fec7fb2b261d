// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature.document;

import org.w3c.dom.Element;

public class DOMDocument {
    private final Element element;
    private final String uri;

    public DOMDocument(Element element, String uri) {
        this.element = element;
        this.uri = uri;
    }
}
