/*
 * Converts a reply body into an immutable code, message and data triple once, in parse; the
 * getters only read the stored values.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's reply body {code, msg, data}. getData gives the JSON text when data is an
 * object or array, the text itself otherwise.
 */
public class ResponseData {

    private final int code;
    private final String msg;
    private final String data;

    private ResponseData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Parses a reply body; throws JSONException when it is not a JSON object.
     */
    public static ResponseData parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        Object raw = json.opt("data");
        String data;
        // A missing key and an explicit JSON null both give null data, so callers cannot tell them
        // apart.
        if (raw == null || raw == JSONObject.NULL) {
            data = null;
        } else if (raw instanceof JSONObject || raw instanceof JSONArray) {
            data = raw.toString();
        } else {
            // Scalar data becomes its text: data 5 gives "5", and data true gives "true".
            data = String.valueOf(raw);
        }
        // A missing or non-numeric code reads as -1 and a missing msg as "", so -1 is the value to
        // test for an absent code.
        return new ResponseData(json.optInt("code", -1), json.optString("msg", ""), data);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseData{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
