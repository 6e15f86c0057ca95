package com.rendara.data;

/**
 * One sort key of a 1-1-13 list request: {"field":"hit","order":"desc"}.
 */
public class OrderbyItem {

    private String field;
    private String order;

    /**
     * Both strings are sent as given, e.g. order "desc"; neither is checked.
     */
    public OrderbyItem(String field, String order) {
        this.field = field;
        this.order = order;
    }

    public String getField() {
        return field;
    }

    public String getOrder() {
        return order;
    }
}
