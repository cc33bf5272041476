/*
 * Holds one payment method's display text and whether its tab is selected.
 */
package vn.tormerex.game.sdk.adapter;

public class PaymentTabAdapterItem {

    public String paymentMethod;

    public boolean isSelected;

    public PaymentTabAdapterItem(String paymentMethod, boolean isSelected) {
        this.paymentMethod = paymentMethod;
        this.isSelected = isSelected;
    }
}
