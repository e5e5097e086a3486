/*
 * Base URL for every Retrofit builder in the app. Retrofit requires it to end with a slash.
 */
package com.jalmeto.vcpitv.utils;

public class LinkService {

    public static String VC_NA_CLUBE = "https://backend.example/";

}
