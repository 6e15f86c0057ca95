/*
 * Gson writes the three fields under their own names, which form the top-level keys; the System
 * type is this package's class, which shadows java.lang.System in every file of the package.
 */
package com.rendara.data;

/**
 * A request to the API host: {"method":..,"system":{..},"params":{..}}, serialised by Gson.
 */
public class REGCls {

    private String method;
    private System system;
    private Params params;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "REGCls{method='" + method + "', system=" + system + ", params=" + params + "}";
    }
}
