/*
 * Stand-in for the Baidu location SDK's Address: the located address; address is the whole of it,
 * country first, or null when none was found.
 */
package com.baidu.location;

public class Address {

    public final String address;

    Address(String address) {
        this.address = address;
    }
}
