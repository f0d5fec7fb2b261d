/*
 * Pairs a quantity with its unit: the number becomes the element's text content and unitCode
 * becomes an attribute on the same element.
 */
package io.alrania.gib.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class HizmetMiktari {
    /**
     * Unqualified by default, since the package schema sets no attribute form, so it carries no
     * namespace prefix.
     */
    @XmlAttribute(name = "unitCode")
    private String unitCode;

    @XmlValue
    private double value;

    public HizmetMiktari() {
    }

    // Getters and Setters

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCodeStr) {
        this.unitCode = unitCodeStr;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
