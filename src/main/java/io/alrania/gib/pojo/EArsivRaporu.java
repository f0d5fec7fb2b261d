/*
 * Forms the root eArsivRaporu document: one Baslik header followed by any number of ESURapor
 * entries. Each entry is written as its own esuRapor element with no wrapper, and an
 * xsi:schemaLocation attribute points at EsuRapor.xsd.
 */
package io.alrania.gib.pojo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "eArsivRaporu", namespace = "http://earsiv.efatura.gov.tr")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"baslik", "esuRaporList"})
public class EArsivRaporu {

    @XmlElement(name = "baslik", namespace = "http://earsiv.efatura.gov.tr")
    private Baslik baslik;  // Entity type Baslik
    // The list starts empty, so addEsuRapor works without a setter call. setEsuRaporList keeps the
    // given list itself, and passing null makes later addEsuRapor calls fail with
    // NullPointerException.
    @XmlElement(name = "esuRapor", namespace = "http://earsiv.efatura.gov.tr")
    private List<ESURapor> esuRaporList = new ArrayList<>();  // List of entity type ESURapor
    @XmlAttribute(name = "schemaLocation", namespace = "http://www.w3.org/2001/XMLSchema-instance")
    private String schemaLocation = "http://earsiv.efatura.gov.tr EsuRapor.xsd";

    public EArsivRaporu() {
    }

    // Getters and Setters
    public Baslik getBaslik() {
        return baslik;
    }

    public void setBaslik(Baslik baslikEl) {
        this.baslik = baslikEl;
    }

    public List<ESURapor> getEsuRaporList() {
        return esuRaporList;
    }

    public void setEsuRaporList(List<ESURapor> esuRaporListObj) {
        this.esuRaporList = esuRaporListObj;
    }

    // Appends in call order, which is the order the entries appear in the XML.
    public void addEsuRapor(ESURapor esuRapor) {
        this.esuRaporList.add(esuRapor);
    }
}
