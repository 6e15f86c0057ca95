package standin;

import com.google.gson.JsonObject;

/**
 * Stands in for the billing server: card pay (1-1-6) answers unpaid, unless a test has marked
 * the card (params.card_sn) paid with StandIn.setCardPaid; then it answers msg "成功" (success),
 * the only answer PayParser's caller takes as paid.
 */
class BillingHandler implements ApiMethod {

    @Override
    public String answer(JsonObject request) {
        String cardID = null;
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : null;
        if (null != params && params.has("card_sn")) {
            cardID = params.get("card_sn").getAsString();
        }
        JsonObject reply = new JsonObject();
        if (StandIn.isCardPaid(cardID)) {
            reply.addProperty("code", 0);
            reply.addProperty("msg", "成功");
        } else {
            reply.addProperty("code", 4002);
            reply.addProperty("msg", "card not paid");
        }
        return reply.toString();
    }
}
