/*
 * Uses a LinkedHashMap so iteration keeps insertion order; a repeated key keeps its first position
 * but takes the later value.
 */
package app.common.base.collect;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    /**
     * A mutable map of the three pairs, in order.
     */
    public static Map<String, String> of(String k1, String v1, String k2, String v2, String k3, String v3) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        return map;
    }
}
