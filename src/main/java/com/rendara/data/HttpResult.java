package com.rendara.data;

/**
 * Outcome of a request: the HTTP code (-1 when no answer came), the body text and the error.
 */
public class HttpResult {

    private int code;
    private String result;
    private String errMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // Puts the whole body and the error text in the string, so a large reply makes a long log
        // line.
        return "HttpResult{code=" + code + ", result='" + result + "', errMsg='" + errMsg + "'}";
    }
}
