/*
 * Resolves the single "earsiv" prefix to the report namespace for XPath lookups in both
 * directions, and leaves every other prefix unbound.
 */
package io.alrania.gib.pojo;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The earsiv prefix for XPath over the report.
 */
public class EarsivNamespaceContext implements NamespaceContext {

    private static final String PREFIX = "earsiv";
    private static final String URI = "http://earsiv.efatura.gov.tr";

    @Override
    public String getNamespaceURI(String prefix) {
        // Any other prefix, including the empty default one, maps to no namespace, so an XPath
        // step without a prefix only matches elements that have no namespace.
        return PREFIX.equals(prefix) ? URI : XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        return URI.equals(namespaceURI) ? PREFIX : null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        return URI.equals(namespaceURI) ? Collections.singletonList(PREFIX).iterator() : Collections.emptyIterator();
    }
}
