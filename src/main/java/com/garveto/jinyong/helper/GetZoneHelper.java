package com.garveto.jinyong.helper;

public class GetZoneHelper {

    /**
     * The calling code in the zone button's text, digits only: "中国 +86" gives "86".
     */
    public static String getZone(String zoneText) {
        return zoneText.replaceAll("[^0-9]", "");
    }
}
