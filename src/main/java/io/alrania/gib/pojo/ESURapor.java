/*
 * Describes one entry of the report: a plate number, an amount of service with its unit, a total
 * amount and a currency. JAXB writes them as the child elements of an esuRapor element.
 */
package io.alrania.gib.pojo;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ESURapor {

    /**
     * Each instance takes its own random UUID at creation, and with no setter callers cannot
     * choose the identifier.
     */
    @XmlElement(name = "UUID", namespace = "http://earsiv.efatura.gov.tr")
    private final String uuid = UUID.randomUUID().toString();

    @XmlElement(name = "plakaNo", namespace = "http://earsiv.efatura.gov.tr")
    private String plakaNo;

    @XmlElement(name = "hizmetMiktari", namespace = "http://earsiv.efatura.gov.tr")
    private HizmetMiktari hizmetMiktari;

    /**
     * Stored as a double and written in JAXB's default decimal form, with no rounding to currency
     * precision here.
     */
    @XmlElement(name = "toplamTutar", namespace = "http://earsiv.efatura.gov.tr")
    private double toplamTutar;

    @XmlElement(name = "paraBirimi", namespace = "http://earsiv.efatura.gov.tr")
    private String paraBirimi;

    public ESURapor() {
    }

    // Getter for UUID
    public String getUuid() {
        return uuid;
    }
    // Getters and Setters

    public String getPlakaNo() {
        return plakaNo;
    }

    public void setPlakaNo(String plakaNoStr) {
        this.plakaNo = plakaNoStr;
    }

    public HizmetMiktari getHizmetMiktari() {
        return hizmetMiktari;
    }

    public void setHizmetMiktari(HizmetMiktari hizmetMiktariObj) {
        this.hizmetMiktari = hizmetMiktariObj;
    }

    public double getToplamTutar() {
        return toplamTutar;
    }

    public void setToplamTutar(double toplamTutarTL) {
        this.toplamTutar = toplamTutarTL;
    }

    public String getParaBirimi() {
        return paraBirimi;
    }

    public void setParaBirimi(String paraBirimiStr) {
        this.paraBirimi = paraBirimiStr;
    }
}
