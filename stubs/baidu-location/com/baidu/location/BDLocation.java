/*
 * Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient hands it to its
 * listeners, with the address the platform Geocoder found for it (all null when none was found).
 */
package com.baidu.location;

public class BDLocation {

    private final String country;
    private final Address address;

    BDLocation(String country, String addrStr) {
        this.country = country;
        this.address = new Address(addrStr);
    }

    public Address getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    /** The whole address, country first, as in the SDK. */
    public String getAddrStr() {
        return address.address;
    }
}
