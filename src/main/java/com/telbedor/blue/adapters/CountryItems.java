package com.telbedor.blue.adapters;

/**
 * One spinner row: the country name shown as the label and the flag image URL loaded beside it.
 * The flag stays null for the "Smart Location - Fastest" entry.
 */
public class CountryItems {

    private String country;
    private String flag;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
