/*
 * Holds one card package's order info, image, price, point and old point. The card adapter
 * displays only price and point.
 */
package vn.tormerex.game.sdk.adapter;

public class PaymentPackageCardAdapterItem {

    public String orderInfo;

    public String image;

    public String price;

    public String point;

    public String oldPoint;

    public PaymentPackageCardAdapterItem(String orderInfo, String image, String price, String point, String oldPoint) {
        this.orderInfo = orderInfo;
        this.image = image;
        this.price = price;
        this.point = point;
        this.oldPoint = oldPoint;
    }
}
