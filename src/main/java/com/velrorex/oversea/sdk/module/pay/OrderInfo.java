package com.velrorex.oversea.sdk.module.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order being paid: product_id and order_id from the "data" of the create-order reply.
 */
public class OrderInfo {
    private final String product_id;
    private final String order_id;

    public OrderInfo(String dataJson) throws JSONException {
        JSONObject data = new JSONObject(dataJson);
        product_id = data.getString("product_id");
        order_id = data.getString("order_id");
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getOrder_id() {
        return order_id;
    }
}
