/*
 * Holds one row read from tabular input: plate, energy in kWh and amount. The univocity parser
 * creates it through the no-argument constructor and fills each @Parsed field from the header
 * column with the same name, since no column names are given.
 */
package io.alrania.gib.pojo;

import com.univocity.parsers.annotations.Parsed;

public class Invoice {

    @Parsed
    private String plaka;

    @Parsed
    private double kwh;

    @Parsed
    private double tl;

    // Default constructor for Univocity parser
    public Invoice() {
    }

    // Constructor for instantiating manually
    public Invoice(String plakaStr, double totalKwh, double totalTl) {
        this.plaka = plakaStr;
        this.kwh = totalKwh;
        this.tl = totalTl;
    }

    // Getters and Setters
    public String getPlaka() {
        return plaka;
    }

    public void setPlaka(String plakaStr) {
        this.plaka = plakaStr;
    }

    public double getKwh() {
        return kwh;
    }

    public void setKwh(double kwhValue) {
        this.kwh = kwhValue;
    }

    public double getTl() {
        return tl;
    }

    public void setTl(double tlAmount) {
        this.tl = tlAmount;
    }
}
