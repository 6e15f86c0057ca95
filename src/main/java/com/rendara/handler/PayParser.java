package com.rendara.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.Utils;

import utils.JsonHelper;

/**
 * Reads the reply of card pay (1-1-6): {"code":0,"msg":".."}. ActCls counts the payment as done
 * only when msg is exactly "成功" (success).
 */
public class PayParser {

    private String msg = "";

    public void parse(String val) {
        // Cleared first, so a reply that is not a JSON object leaves msg empty and can never read
        // as success.
        msg = "";
        if (Utils.jsonIsErr(val)) {
            return;
        }
        JsonObject valObj = JsonParser.parseString(val).getAsJsonObject();
        msg = JsonHelper.getAsString(valObj, "msg", "");
    }

    public String getMsg() {
        return msg;
    }

    public void release() {
        msg = "";
    }
}
