/*
 * Turns a mediation ad's eCPM details, plus the ad unit id and format tag, into a flat JSON object
 * string using Gson.
 */
package app.ad;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class EcpmInfoJson {
    public static String buildEcpmJson(GMAdEcpmInfo showEcpm, String tag, String adUnitId) {
        Map<String, Object> map = new HashMap<>();
        if (showEcpm != null){
            map.put("id", showEcpm.getRequestId());
            map.put("source_id", showEcpm.getAdNetworkRitId());
            map.put("network_firm_id", showEcpm.getAdNetworkPlatformId());

            try {
                // The pre-eCPM string is divided by 100, so "1250" becomes 12.5. If the string is
                // not numeric, the key is left out, while "cpm" below still keeps the raw string.
                map.put("adsource_price", Float.parseFloat(showEcpm.getPreEcpm()) / 100.0);
            }catch (NumberFormatException ignore){}

            map.put("ecpm_level", showEcpm.getLevelTag());
            map.put("cpm", showEcpm.getPreEcpm());
            map.put("bidding_type", showEcpm.getReqBiddingType());
            map.put("error", showEcpm.getErrorMsg());
            map.put("sdk", showEcpm.getAdNetworkPlatformName());
            map.put("csdk", showEcpm.getCustomAdNetworkPlatformName());
        }
        // These two keys are written even when showEcpm is null, so the JSON always carries at
        // least the unit id and format.
        map.put("adunit_id", adUnitId);
        map.put("adunit_format", tag);
        return new Gson().toJson(map);
    }
}
