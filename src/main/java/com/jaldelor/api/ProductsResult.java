/*
 * Parses the product list response into PricePoint entries, and succeeded is true only when every
 * product parses. On failure the body is read again for a "msg" field, and an "ok" message sets
 * messageOk while succeeded stays false.
 */
package com.jaldelor.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsResult {

  public ArrayList<PricePoint> products;
  public boolean succeeded = false;
  public boolean messageOk = false;

  public ProductsResult() {
    products = new ArrayList<PricePoint>();
  }

  public static ProductsResult parse(byte[] json) {
    ProductsResult result = new ProductsResult();
    try {
      JSONObject response = new JSONObject(new String(json));
      JSONArray productList = response.getJSONArray("products");
      // A missing or mistyped field in any product throws, which keeps the products already added
      // but marks the whole parse as failed.
      for (int i = 0; i < productList.length(); i++) {
        JSONObject jsonProduct = productList.getJSONObject(i);
        String id = jsonProduct.getString("id");
        String currency = jsonProduct.getString("currency");
        String price = jsonProduct.getString("price");
        String frequency = jsonProduct.getString("frequency");
        String finalPrice = jsonProduct.getString("final_price");
        int carrierId = jsonProduct.getInt("carrier_id");
        String type = jsonProduct.getString("type");
        PricePoint product = new PricePoint(carrierId, currency, price, frequency, finalPrice, id, type);
        result.products.add(product);
      }
      result.succeeded = true;
    } catch (JSONException e) {
      result.succeeded = false;
      e.printStackTrace();
    }

    if (!result.succeeded) {
      try {
        // This runs on any failure, including a body with no products array. For example,
        // {"msg":"OK"} gives succeeded false, messageOk true and an empty list.
        String res = new JSONObject(new String(json)).getString("msg");
        if (res.equalsIgnoreCase("ok")) {
          result.succeeded = false;
          result.messageOk = true;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return result;
  }
}
