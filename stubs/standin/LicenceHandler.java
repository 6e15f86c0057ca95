package standin;

import com.google.gson.JsonObject;

/**
 * Stands in for the licence server: login (1-1-2, 1-1-9) and heartbeat (1-1-3) are always
 * refused, in the reply format LoginParser reads, with need_pay set so the app offers the card
 * payment.
 */
class LicenceHandler implements ApiMethod {

    static final int REFUSED_CODE = 4001;
    static final String REFUSED_MSG = "This device has no active subscription";

    @Override
    public String answer(JsonObject request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", REFUSED_CODE);
        reply.addProperty("msg", REFUSED_MSG);
        reply.addProperty("need_pay", true);
        reply.addProperty("need_password", false);
        return reply.toString();
    }
}
