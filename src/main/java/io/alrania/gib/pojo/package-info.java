/**
 * Sets the package default: every element of these classes is namespace-qualified in the earsiv
 * namespace. The listed prefix mappings, including an empty prefix for the XML signature
 * namespace, are declared for the marshaller to use.
 */
@XmlSchema(namespace = "http://earsiv.efatura.gov.tr", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {@XmlNs(prefix = "xerces", namespaceURI = "http://xerces.apache.org"),
        @XmlNs(prefix = "xades", namespaceURI = "http://uri.etsi.org/01903/v1.3.2#"),
        @XmlNs(prefix = "xades141", namespaceURI = "http://uri.etsi.org/01903/v1.4.1#"),
        @XmlNs(prefix = "ns1", namespaceURI = "http://zraporu.efatura.gov.tr"),
        @XmlNs(prefix = "xsi", namespaceURI = "http://www.w3.org/2001/XMLSchema-instance"),
        @XmlNs(prefix = "earsiv", namespaceURI = "http://earsiv.efatura.gov.tr"),
        @XmlNs(prefix = "", namespaceURI = "http://www.w3.org/2000/09/xmldsig#")})
package io.alrania.gib.pojo;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
