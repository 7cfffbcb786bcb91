package com.jaldelor.api;

/**
 * One VIP price point of the /vip product list (built by ProductsResult, shown by VipFragment).
 */
public class PricePoint {

  /** carrier_id of the price points that are paid through the PayPal page. */
  public static final int CARRIER_PAYPAL = 1;

  public final int carrierId;
  public final String currency;
  public final String price;
  /** The billing frequency: daily, weekly or monthly. */
  public final String period;
  public final String finalPrice;
  public final String id;
  /** "purchase" for a one-off purchase, otherwise a subscription. */
  public final String type;

  public PricePoint(int carrierId, String currency, String price, String frequency, String finalPrice, String id, String type) {
    this.carrierId = carrierId;
    this.currency = currency;
    this.price = price;
    this.period = frequency;
    this.finalPrice = finalPrice;
    this.id = id;
    this.type = type;
  }

  public boolean isPayPal() {
    return carrierId == CARRIER_PAYPAL;
  }

  public boolean isPurchase() {
    return "purchase".equalsIgnoreCase(type);
  }
}
