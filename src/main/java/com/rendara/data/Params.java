/*
 * Gson serialises the fields by their names, so the snake_case names are the wire keys and
 * renaming one changes what is sent. Setters fill them per request, the two list adders grow their
 * lists on demand, and toString prints a subset for logging.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

/**
 * The "params" part of a request. ActCls.genJsonStr picks the Gson version per method, so a
 * field is sent only from its @Since version on: 1.1 first login (device only), 1.2 login with
 * a stored account, 1.3 heartbeat and other methods, 1.4 card pay, 1.5 catalogue (1-1-13),
 * 1.6 app id (1-1-31). Null fields are never sent.
 */
public class Params {

    private String sn;
    private String hardware;
    /**
     * A primitive, so unlike the boxed fields it always has a value and is written as 0 when never
     * set.
     */
    private int version;
    private String device_id;

    @Since(1.2)
    private String client_id;
    @Since(1.2)
    private String password;

    @Since(1.3)
    private String token;

    @Since(1.4)
    private String card_sn;
    @Since(1.4)
    private String card_pwd;

    @Since(1.5)
    private String get;
    @Since(1.5)
    private String id;
    /**
     * Boxed so that a value left unset stays null and its key is omitted, while setCategory,
     * setNumber and setPage box the int they are given.
     */
    @Since(1.5)
    private Integer category;
    @Since(1.5)
    private Integer number;
    @Since(1.5)
    private Integer page;
    @Since(1.5)
    private String order;
    /**
     * Stays null until addOrderBy is first called, so a request with no sort keys carries no
     * orderby key; conditions behaves the same way.
     */
    @Since(1.5)
    private List<OrderbyItem> orderby;
    @Since(1.5)
    private List<ConditionsItem> conditions;

    /**
     * Versions are cumulative: a request serialised at 1.6 also carries every earlier field that
     * is not null.
     */
    @Since(1.6)
    private String app_id;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Appends in call order, which is the order in which the sort keys are sent.
     */
    public void addOrderBy(OrderbyItem orderbyItem) {
        if (null == orderby) {
            orderby = new ArrayList<>();
        }
        orderby.add(orderbyItem);
    }

    public void addCondition(ConditionsItem conditionsItem) {
        if (null == conditions) {
            conditions = new ArrayList<>();
        }
        conditions.add(conditionsItem);
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    @Override
    public String toString() {
        // Leaves out password, card_sn, card_pwd, order, orderby, conditions and app_id.
        return "Params{sn='" + sn + "', hardware='" + hardware + "', version=" + version + ", device_id='" + device_id
                + "', client_id='" + client_id + "', token='" + token + "', get='" + get + "', id='" + id
                + "', category=" + category + ", number=" + number + ", page=" + page + "}";
    }
}
