// Stand-in for the Facebook SDK's GraphResponse (sign-in service, not rebuilt here): the answer of a
// GraphRequest; the stand-in's requests do not fail, so getError() is null.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return null;
    }
}
