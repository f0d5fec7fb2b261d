// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature;

import org.w3c.dom.Document;

import tr.gov.tubitak.uekae.esya.api.xmlsignature.config.Config;

public class Context {
    private final String baseUri;
    private Config config;
    private Document document;

    public Context(String baseUri) {
        this.baseUri = baseUri;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
