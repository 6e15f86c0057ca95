package standin;

import com.google.gson.JsonObject;

/**
 * Stands in for one method of the API host: answers the request body
 * ({"method":..,"system":{..},"params":{..}}) with the reply text.
 */
interface ApiMethod {

    String answer(JsonObject request);
}
