/*
 * Holds the header of the e-archive report, which JAXB writes field by field as the baslik
 * element. Two Mukellef entries and four LocalDate bounds are set through setters. The version,
 * report number and section number are fixed at construction and have no setters, so every
 * instance carries version 1.0, section 1 and its own report number.
 */
package io.alrania.gib.pojo;

import java.time.LocalDate;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class Baslik {

    /**
     * Final and initialised inline, yet still written out, because field access maps every
     * non-static, non-transient field whether or not it has a getter.
     */
    @XmlElement(name = "versiyon", namespace = "http://earsiv.efatura.gov.tr")
    private final String versiyon = "1.0";

    @XmlElement(name = "mukellef", namespace = "http://earsiv.efatura.gov.tr")
    private Mukellef mukellef;

    @XmlElement(name = "hazirlayan", namespace = "http://earsiv.efatura.gov.tr")
    private Mukellef hazirlayan;

    /**
     * A fresh random UUID is drawn when each Baslik is created, so two headers built for the same
     * period still get different report numbers.
     */
    @XmlElement(name = "raporNo", namespace = "http://earsiv.efatura.gov.tr")
    private final String raporNo = UUID.randomUUID().toString();

    /**
     * The four dates go through LocalDateAdapter to and from their text form, and a date left null
     * is omitted from the output.
     */
    @XmlElement(name = "donemBaslangicTarihi", namespace = "http://earsiv.efatura.gov.tr")
    @XmlJavaTypeAdapter(LocalDateAdapter.class)
    private LocalDate donemBaslangicTarihi;

    @XmlElement(name = "donemBitisTarihi", namespace = "http://earsiv.efatura.gov.tr")
    @XmlJavaTypeAdapter(LocalDateAdapter.class)
    private LocalDate donemBitisTarihi;

    @XmlElement(name = "bolumBaslangicTarihi", namespace = "http://earsiv.efatura.gov.tr")
    @XmlJavaTypeAdapter(LocalDateAdapter.class)
    private LocalDate bolumBaslangicTarihi;

    @XmlElement(name = "bolumBitisTarihi", namespace = "http://earsiv.efatura.gov.tr")
    @XmlJavaTypeAdapter(LocalDateAdapter.class)
    private LocalDate bolumBitisTarihi;

    /**
     * Fixed at 1 with no setter, so every marshalled header states section 1.
     */
    @XmlElement(name = "bolumNo", namespace = "http://earsiv.efatura.gov.tr")
    private final int bolumNo = 1;

    public Baslik() {
    }

    // Getter and Setter methods
    public Mukellef getMukellef() {
        return mukellef;
    }

    public void setMukellef(Mukellef mukellefObj) {
        this.mukellef = mukellefObj;
    }

    public Mukellef getHazirlayan() {
        return hazirlayan;
    }

    public void setHazirlayan(Mukellef hazirlayanObj) {
        this.hazirlayan = hazirlayanObj;
    }

    public LocalDate getDonemBaslangicTarihi() {
        return donemBaslangicTarihi;
    }

    public void setDonemBaslangicTarihi(LocalDate donemBaslangicTarihiObj) {
        this.donemBaslangicTarihi = donemBaslangicTarihiObj;
    }

    public LocalDate getDonemBitisTarihi() {
        return donemBitisTarihi;
    }

    public void setDonemBitisTarihi(LocalDate donemBitisTarihiObj) {
        this.donemBitisTarihi = donemBitisTarihiObj;
    }

    public LocalDate getBolumBaslangicTarihi() {
        return bolumBaslangicTarihi;
    }

    public void setBolumBaslangicTarihi(LocalDate bolumBaslangicTarihiObj) {
        this.bolumBaslangicTarihi = bolumBaslangicTarihiObj;
    }

    public LocalDate getBolumBitisTarihi() {
        return bolumBitisTarihi;
    }

    public void setBolumBitisTarihi(LocalDate bolumBitisTarihiObj) {
        this.bolumBitisTarihi = bolumBitisTarihiObj;
    }
}
