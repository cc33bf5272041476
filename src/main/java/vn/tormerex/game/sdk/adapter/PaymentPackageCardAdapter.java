/*
 * Lists card payment packages, one row each, showing only the price and the points it buys. Items
 * live in a private list that add fills alongside the superclass, and getCount and getItem read
 * from that list.
 */
package vn.tormerex.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.tormerex.game.sdk.R;

public class PaymentPackageCardAdapter extends ArrayAdapter<PaymentPackageCardAdapterItem> {

    /**
     * Backs getCount and getItem; add keeps it in step with the superclass list.
     */
    private List<PaymentPackageCardAdapterItem> arrayList = new ArrayList<>();

    public PaymentPackageCardAdapter(Activity activity) {
        super(activity, 0);
    }

    @Override
    public void add(PaymentPackageCardAdapterItem object) {
        arrayList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public PaymentPackageCardAdapterItem getItem(int index) {
        return arrayList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, with convertView unused.
        View v = inflater.inflate(R.layout.row_pay_item_card, parent, false);

        TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo);

        PaymentPackageCardAdapterItem item = getItem(position);

        // Joins price and point with " = "; for example, price "10" and point "100" show "10 =
        // 100".
        tvInfo.setText(item.price + " = " + item.point);

        return v;
    }

}
