/*
 * Stand-in for the Baidu map SDK, which is not rebuilt here: MyApplication only initialises it, and
 * no screen draws a map (MapActivity takes the location from LocationManager). See README.md.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** The real SDK loads its native engine here; the stand-in has none to load. */
    public static void initialize(Context context) {
    }
}
