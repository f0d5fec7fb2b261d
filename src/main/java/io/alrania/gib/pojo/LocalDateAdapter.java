/*
 * JAXB adapter that converts LocalDate to and from its ISO text in both directions.
 */
package io.alrania.gib.pojo;

import java.time.LocalDate;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes and reads the report's dates as yyyy-MM-dd.
 */
public class LocalDateAdapter extends XmlAdapter<String, LocalDate> {

    @Override
    public LocalDate unmarshal(String value) {
        // LocalDate.parse throws on any text not in yyyy-MM-dd form.
        return LocalDate.parse(value);
    }

    @Override
    public String marshal(LocalDate value) {
        return value.toString();
    }
}
