/*
 * Lists purchases saved as failed and lets the user retry server verification by tapping a row.
 * The tap starts the server call on a background thread. The result is handled back on the UI
 * thread: on success the saved row is deleted, the payment listeners held statically on
 * DialogPayment are notified, and both payment dialogs are closed. On failure the user sees the
 * server message in an alert or an error toast. Those static fields on DialogPayment and
 * DialogPaymentFailed must already be set before a row is tapped.
 */
package vn.tormerex.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.dialogs.DialogPayment;
import vn.tormerex.game.sdk.dialogs.DialogPaymentFailed;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.PaymentFailedDB;
import vn.tormerex.game.sdk.utils.ToastUtils;

public class PaymentFailedAdapter extends ArrayAdapter<PaymentFailedAdapterItem> {

    /**
     * Backs getCount and getItem; add writes each item here and to the superclass list.
     */
    private List<PaymentFailedAdapterItem> arrayList = new ArrayList<>();
    private Activity mActivity;

    public PaymentFailedAdapter(Activity activity) {
        super(activity, 0);
        mActivity = activity;
    }

    @Override
    public void add(PaymentFailedAdapterItem object) {
        arrayList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public PaymentFailedAdapterItem getItem(int index) {
        return arrayList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.row_payment_failed, parent, false);

        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView tvTime = (TextView) v.findViewById(R.id.tvTime);

        final PaymentFailedAdapterItem item = getItem(position);

        // The title is built by formatting the row's developer payload into a string resource.
        tvTitle.setText(String.format(mActivity.getString(R.string.textviewFormatPatmentFailed), item.devPayload));
        tvTime.setText(item.time);

        // A tap retries verification with this row's stored purchase data, signature and database
        // row id.
        v.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vVerifyGooglePay(item.DBRowId, item.devPayload, item.purchaseData, item.dataSignature);
            }
        });

        return v;
    }


    private void vVerifyGooglePay(final String dbId, final String developerPayload,
                                  final String purchaseData, final String dataSignature) {
        // The loading dialog opens before the network call and is closed first in the UI callback,
        // whatever the outcome.
        DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = APIConnector.paymentIAPVerify(mActivity, developerPayload, purchaseData, dataSignature);
                // The result is handled on the UI thread because it touches dialogs, toasts and
                // alerts.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.vDialogLoadingDismiss();
                        // A null response means no usable reply and shows the server-error toast.
                        if (jsonObject != null) {
                            try {
                                // If "status" or "order_id" is missing, getString throws
                                // JSONException, which shows the try-again toast.
                                if (jsonObject.getString("status").equals("success")) {
                                    PaymentFailedDB db = new PaymentFailedDB(mActivity);
                                    // The saved record is removed by its row id once the server
                                    // accepts the purchase.
                                    db.vDelete(dbId);
                                    db.close();
                                    String orderId = jsonObject.getString("order_id");
                                    // The order id and the in-game listener go to onPaySuccessful
                                    // first, then onProcessing runs, and only then are both
                                    // dialogs dismissed.
                                    DialogPayment.mOnPayServerSideListener.onPaySuccessful(orderId, DialogPayment.mOnTransactionInGameListener);
                                    DialogPayment.mOnTransactionInGameListener.onProcessing();
                                    DialogPayment.mDialog.dismiss();
                                    DialogPaymentFailed.mDialog.dismiss();
                                    Logger.e("final orderId = " + orderId);
                                } else {
                                    // A status other than "success" shows the server's "message"
                                    // in a one-button alert whose click does nothing more than
                                    // close it.
                                    AlertUtils.vOpenAlert1Button(mActivity, jsonObject.getString("message"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                ToastUtils.vToastErrorTryAgain(mActivity);
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.vToastErrorServer(mActivity);
                            Logger.e("reponse data = null, cannot verify payment");
                        }
                    }
                });
            }
        }).start();
    }

}
