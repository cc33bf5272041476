/*
 * Builds one row per payment package, showing its points, price and icon. Old points and an old
 * price are shown alongside only when they are present. Items are kept in a private list that
 * getCount and getItem read, and add fills both that list and the superclass. Each row is inflated
 * fresh, and the icon is loaded through PhotoDownloader.
 */
package vn.tormerex.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.PhotoDownloader;
import vn.tormerex.game.sdk.utils.TextUtils;

public class PaymentPackageAdapter extends ArrayAdapter<PaymentPackageAdapterItem> {

    private Activity activity;

    /**
     * Source for getCount and getItem, so only items passed through add are shown.
     */
    private List<PaymentPackageAdapterItem> arrayList = new ArrayList<>();

    public PaymentPackageAdapter(Activity activity) {
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    public void add(PaymentPackageAdapterItem object) {
        arrayList.add(object);
        super.add(object);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public PaymentPackageAdapterItem getItem(int index) {
        return arrayList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated on every call; convertView is ignored.
        View v = inflater.inflate(R.layout.row_pay_item, parent, false);

        TextView tvPoint = (TextView) v.findViewById(R.id.tvPoint);
        TextView tvPointOld = (TextView) v.findViewById(R.id.tvPointOld);
        TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
        TextView tvPrice2 = (TextView) v.findViewById(R.id.tvPrice2);
        TextView tvPriceOld = (TextView) v.findViewById(R.id.tvPriceOld);
        View v1 = v.findViewById(R.id.v1);
        View v2 = v.findViewById(R.id.v2);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.ivIcon);

        PaymentPackageAdapterItem item = getItem(position);

        tvPoint.setText(item.point);
        // The old-point text and view v1 appear only when TextUtils.isStringNull(oldPoint) is
        // false.
        tvPointOld.setVisibility(TextUtils.isStringNull(item.oldPoint) ? View.GONE : View.VISIBLE);
        tvPointOld.setText(item.oldPoint);
        v1.setVisibility(TextUtils.isStringNull(item.oldPoint) ? View.GONE : View.VISIBLE);
        // With no old price, the price goes in tvPrice, tvPrice2 and tvPriceOld are blank, and v2
        // is hidden. With price "20" and oldPrice "30", tvPrice is "", tvPrice2 is "20",
        // tvPriceOld is "(30)" and v2 is visible.
        tvPrice.setText(TextUtils.isStringNull(item.oldPrice) ? item.price : "");
        tvPrice2.setText(TextUtils.isStringNull(item.oldPrice) ? "" : item.price);
        tvPriceOld.setText(TextUtils.isStringNull(item.oldPrice) ? "" : "(" + item.oldPrice + ")");
        v2.setVisibility(TextUtils.isStringNull(item.oldPrice) ? View.GONE : View.VISIBLE);
        // The image string is passed to PhotoDownloader to fill ivIcon, scaled center-inside.
        PhotoDownloader.vLoadPhotoCenterInside(activity, item.image, ivIcon);

        return v;
    }

}
