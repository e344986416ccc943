// Stand-in for Umeng push's UMessage (com.umeng.message): the SDK Maven Central serves needs Umeng's push service and its Android native libraries, neither of which can run here;
// a push message read from its JSON; extra holds the "extra" object's entries (null when absent).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public Map<String, String> extra;

    public UMessage(JSONObject json) throws JSONException {
        if (json.has("extra")) {
            JSONObject extraJson = json.getJSONObject("extra");
            extra = new HashMap<>();
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extraJson.getString(key));
            }
        }
    }
}
