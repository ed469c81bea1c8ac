package com.lorbevel.srijanpublisher.register;

/**
 * A country of the registration spinners: its English name and its international dialling code
 * (for example "India" and "+91"). toString gives the name, which is what ArrayAdapter shows and
 * what the screens' "India" prefix match reads.
 */
public class Country {

    private final String name;
    private final String dialCode;

    public Country(String name, String dialCode) {
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    @Override
    public String toString() {
        return name;
    }
}
