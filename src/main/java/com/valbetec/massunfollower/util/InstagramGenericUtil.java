/*
 * Builds random identifiers and URL query strings: generateUuid returns a random UUID with or
 * without its dashes, and generateQueryParams joins map entries into key=value pairs separated by
 * ampersands.
 */
package com.valbetec.massunfollower.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InstagramGenericUtil {

    public static String generateUuid(boolean dash) {
        String uuid = UUID.randomUUID().toString();
        if (dash) {
            return uuid;
        } else {
            return uuid.replaceAll("-", "");
        }


    }

    public static String generateQueryParams(Map<String,String> queryMap){
        List<String> params = new ArrayList<>();
        for (final String key : queryMap.keySet()) {
            // Keys and values are joined without encoding; for example, a map {a=1, b=2} gives
            // "a=1&b=2", in the map's iteration order.
            String eachParam = key+"="+queryMap.get(key);
            params.add(eachParam);
        }
        if(params.size()<2){
            return params.get(0);
        }

        String ret = "";
        for (String item: params) {
            ret +=item+"&";
        }
        // drop the trailing "&"
        return ret.substring(0,ret.length()-1);
    }
}
