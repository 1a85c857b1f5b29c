/*
 * Stand-in for the Telpo SDK's country table (the SDK is not served anywhere); only obtained here.
 */
package com.telpo.tps550.api.idcard;

public class CountryMap {

    private static final CountryMap INSTANCE = new CountryMap();

    public static CountryMap getInstance() {
        return INSTANCE;
    }
}
