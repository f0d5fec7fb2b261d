/*
 * Wraps a ten-digit VKN, which JAXB writes as a vkn element.
 */
package io.alrania.gib.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Mukellef {
    @XmlElement(name = "vkn", namespace = "http://earsiv.efatura.gov.tr")
    private String vkn;

    public Mukellef() {
    }

    public Mukellef(String vknStr) {
        this.vkn = vknStr;
    }

    public String getVkn() {
        return vkn;
    }

    // Setter with validation for VKN
    public void setVkn(String vkn) {
        // matches checks the whole string, so 1234567890 passes while 123456789 or a value with
        // spaces throws; the constructor and JAXB field access store the value without this check.
        if (vkn == null || !vkn.matches("\\d{10}")) {  // 10-digit VKN
            throw new IllegalArgumentException("VKN must be a 10-digit numeric string.");
        }
        this.vkn = vkn;
    }
}
