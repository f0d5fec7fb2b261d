// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature.config;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.gov.tubitak.uekae.esya.api.xmlsignature.XMLSignatureException;

public class Config {
    private final Document settings;

    public Config(String path) throws XMLSignatureException {
        try {
            settings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        } catch (Exception e) {
            throw new XMLSignatureException("Cannot read config " + path + ": " + e);
        }
    }
}
