// Stand-in for the platform: the platform's JSON object, org.json's with contains(key).
package com.matrixone.json;

public class JSONObject extends org.json.JSONObject {
    public boolean contains(String key) {
        return has(key);
    }
}
