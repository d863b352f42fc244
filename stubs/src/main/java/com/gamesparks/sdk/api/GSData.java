// Stand-in for GameSparks' GSData: a map of values sent or answered as one object.
package com.gamesparks.sdk.api;

import java.util.Map;

public class GSData {
    private final Map<String, Object> data;

    public GSData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getBaseData() {
        return data;
    }
}
