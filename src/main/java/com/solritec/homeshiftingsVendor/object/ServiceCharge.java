/*
 * Serializable holder for one charge with a label, unit, currency and whole-number rate,
 * defaulting to empty strings and zero; only the label has a getter.
 */
package com.solritec.homeshiftingsVendor.object;

import java.io.Serializable;

public class ServiceCharge implements Serializable{
    private String label = "";
    private String unit = "";
    private String currency = "";
    private int rate = 0;

    public String getLabel() {
        return label;
    }

    public void setRate(int rate) {
        this.rate =rate;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
