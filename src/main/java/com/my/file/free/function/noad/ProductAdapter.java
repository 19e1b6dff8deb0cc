/*
 * Supplies subscription products to a ListView, one row each with a period title and a price.
 * setProducts stores the list as given and redraws. For 3-month and yearly periods, getView works
 * out a per-month price from the store's formatted price text. If that text cannot be parsed, the
 * row shows the raw price instead.
 */
package com.my.file.free.function.noad;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.file.free.R;
import com.my.file.free.TheApplication;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.List;

import unnamed.SkuInfo;

public class ProductAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<SkuInfo> products;

    public ProductAdapter() {
        // Built from the application context, so the adapter needs no activity reference.
        inflater = LayoutInflater.from(TheApplication.getAppContext());
    }

    @Override
    public Object getItem(int i) {
        return getProduct(i);
    }

    public void setProducts(List<SkuInfo> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    public SkuInfo getProduct(int position) {
        // Returns null only when no list has been set; otherwise an out-of-range position throws.
        return products == null ? null : products.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ProductHolder holder;
        // New rows get a holder stored as the view's tag; recycled rows reuse that holder.
        if (view == null){
            holder = new ProductHolder();
            view = inflater.inflate(R.layout.no_ad_item, viewGroup, false);
            holder.titleView = (TextView) view.findViewById(R.id.data);
            holder.priceView = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);
        }else {
            holder = (ProductHolder) view.getTag();
        }

        SkuInfo skuInfo = products.get(position);
        if (skuInfo != null){
            try {
                String title = skuInfo.getPrice();

                // The currency symbol is stripped and the rest is parsed as a double. For example,
                // "$29.99" with symbol "$" gives 29.99. An unknown currency code, a different
                // symbol or extra characters make this throw, which sends the row to the catch
                // block.
                String currencyCodeSymbol = Currency.getInstance(skuInfo.getCurrencyCode()).getSymbol();
                title = title.replace(currencyCodeSymbol, "");
                double price = Double.valueOf(title);
                String period = skuInfo.getSubscriptionPeriod();
                if (!TextUtils.isEmpty(period)){

                    // Monthly rows show the store's price text unchanged, with "/month" added.
                    if ((period.equals("P1M"))) {
                        holder.priceView.setText(skuInfo.getPrice() + "/month");
                        holder.titleView.setText("1 month");
                    } else if (period.equals("P3M")) {

                        // 29.99 / 3 = 9.99666…, which is formatted to three decimals as "9.997".
                        // Dropping the last digit gives "9.99", so the second decimal is
                        // truncated, not rounded.
                        price = price / 3;
                        DecimalFormat format = new DecimalFormat("0.000");
                        String priceStr = format.format(price);
                        priceStr = priceStr.substring(0, priceStr.length() - 1);
                        holder.priceView.setText(currencyCodeSymbol + priceStr + "/month");
                        holder.titleView.setText("3 months");
                    } else if (period.equals("P1Y")) {
                        // 59.99 / 12 = 4.99916…, which is formatted as "4.999" and cut to "4.99".
                        price = price / 12;
                        DecimalFormat format = new DecimalFormat("0.000");
                        String priceStr = format.format(price);
                        priceStr = priceStr.substring(0, priceStr.length() - 1);
                        holder.priceView.setText(currencyCodeSymbol + priceStr + "/month");
                        holder.titleView.setText("12 months");
                    }
                }

            }catch (Exception e){
                 // Fallback: the raw price and the same period titles, with no per-month figure.
                 holder.priceView.setText(skuInfo.getPrice());
                String period = skuInfo.getSubscriptionPeriod();
                if (!TextUtils.isEmpty(period)){
                    if ((period.equals("P1M"))) {
                        holder.titleView.setText("1 month");
                    } else if (period.equals("P3M")) {
                        holder.titleView.setText("3 months");
                    } else if (period.equals("P1Y")) {

                        holder.titleView.setText("12 months");
                    }
                }

            }

        }

        return view;
    }


    class ProductHolder{
        TextView titleView;
        TextView priceView;
    }
}
