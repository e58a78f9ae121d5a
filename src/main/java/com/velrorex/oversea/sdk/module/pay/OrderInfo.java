package com.velrorex.oversea.sdk.module.pay;

public class OrderInfo {
    public String getProduct_id() { return null; }
    public String getOrder_id() { return null; }
}
