/*
 * Holds one saved failed purchase: its database row id, display time, developer payload, and the
 * purchase data and signature sent for verification.
 */
package vn.tormerex.game.sdk.adapter;

public class PaymentFailedAdapterItem {

    public String DBRowId;

    public String time;

    public String devPayload;

    public String purchaseData;

    public String dataSignature;

    public PaymentFailedAdapterItem(String DBRowId, String time, String devPayload, String purchaseData, String dataSignature) {
        this.DBRowId = DBRowId;
        this.time = time;
        this.devPayload = devPayload;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
    }
}
