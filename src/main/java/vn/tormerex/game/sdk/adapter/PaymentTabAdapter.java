/*
 * Lists payment methods as tabs, one row per method. The selected row is marked by showing a
 * second label with the same text. Items are kept in a private list filled by add, and getCount
 * and getItem read from it.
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

public class PaymentTabAdapter extends ArrayAdapter<PaymentTabAdapterItem> {

    /**
     * Backs getCount and getItem; add writes to both this list and the superclass.
     */
    private List<PaymentTabAdapterItem> arrayList = new ArrayList<>();

    public PaymentTabAdapter(Activity activity) {
        super(activity, 0);
    }

    @Override
    public void add(PaymentTabAdapterItem object) {
        arrayList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public PaymentTabAdapterItem getItem(int index) {
        return arrayList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated on every call, so each bind reflects the item's current isSelected
        // value.
        View v = inflater.inflate(R.layout.row_tab_payment, parent, false);

        TextView tvPaymentMethod = (TextView) v.findViewById(R.id.tvPaymentMethod);
        TextView tvPaymentMethod2 = (TextView) v.findViewById(R.id.tvPaymentMethod2);

        PaymentTabAdapterItem item = getItem(position);

        tvPaymentMethod.setText(item.paymentMethod);
        // Both labels get the same text; tvPaymentMethod2 is shown only when the item is selected.
        tvPaymentMethod2.setText(item.paymentMethod);
        tvPaymentMethod2.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

        return v;
    }

}
