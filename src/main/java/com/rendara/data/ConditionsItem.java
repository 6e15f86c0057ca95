package com.rendara.data;

/**
 * One filter of a 1-1-13 list request: {"field":"title","op":"like","value":"%x%"}; op is
 * "like" (SQL pattern) or "in" (a value or comma-separated values).
 */
public class ConditionsItem {

    private String field;
    private String op;
    private String value;

    /**
     * Values are kept as given, with no check of op. For "in", several values share one
     * comma-separated string, e.g. "1,2,3".
     */
    public ConditionsItem(String field, String op, String value) {
        this.field = field;
        this.op = op;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public String getOp() {
        return op;
    }

    public String getValue() {
        return value;
    }
}
