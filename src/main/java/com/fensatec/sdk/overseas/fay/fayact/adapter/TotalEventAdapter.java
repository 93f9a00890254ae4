/*
 * Lists milestone entries from a JSON array. Each row has a reached-flag, an optional image, a
 * description, a local price and, unless the local currency is USD, a USD price. The local price
 * column shares one width across rows. A bind that measures a wider natural width raises the
 * shared maximum and posts a full rebind, so all rows end up equally wide.
 * getFirstUnfinishedItemIndex gives the caller a row index, such as one to scroll to.
 */
package com.fensatec.sdk.overseas.fay.fayact.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fensatec.common.res.DensityUtil;
import com.fensatec.liboversea.R;
import com.fensatec.util.FNUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalEventAdapter extends RecyclerView.Adapter<TotalEventAdapter.ViewHolder> {

    private final JSONArray mTotalEventInfo;
    /**
     * When this equals "USD", the separate USD price is never shown.
     */
    private final String mLocalCurrencyCode;
    /**
     * Shared local-price width in pixels. It only grows, from the 80 dp floor set at holder
     * creation or from measured widths.
     */
    private int mMaxLocalPriceWidth = 0;

    public TotalEventAdapter(JSONArray totalEventInfo, String localCurrencyCode) {
        this.mTotalEventInfo = totalEventInfo;
        this.mLocalCurrencyCode = localCurrencyCode;
    }

    @NonNull
    @Override
    public TotalEventAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This is the width floor, 80 dp in pixels. A wider width found by earlier binds is kept.
        mMaxLocalPriceWidth = Math.max(mMaxLocalPriceWidth, DensityUtil.dp2px(parent.getContext(), 80));
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fn_overseas_fay_item_total_event, parent, false);
        return new TotalEventAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TotalEventAdapter.ViewHolder holder, int position) {
        JSONObject eventInfo = mTotalEventInfo.optJSONObject(position);

        int status = eventInfo.optInt("status");
        holder.ivFlag.setVisibility(status == 1 ? View.VISIBLE : View.GONE);// 1:achieved，0:unfinished

        String imgUrl = eventInfo.optString("img");
        if (FNUtils.checkLink(imgUrl)) {
            Glide.with(holder.ivIcon).load(imgUrl).into(holder.ivIcon);
        } else {
            // Clearing stops a recycled row from showing an image from another entry.
            Glide.with(holder.ivIcon).clear(holder.ivIcon);
        }

        String desc = eventInfo.optString("desc");
        if (!TextUtils.isEmpty(desc)) {
            holder.tvDesc.setText(desc);
            holder.tvDesc.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }

        String localPrice = eventInfo.optString("lc");
        String usdPrice = eventInfo.optString("usd");
        if (!TextUtils.isEmpty(localPrice)) {
            holder.tvLocalPrice.setText(localPrice);
            holder.tvLocalPrice.setVisibility(View.VISIBLE);
        } else {
            holder.tvLocalPrice.setVisibility(View.GONE);
        }

        // The USD price is hidden when it would duplicate a USD local price or when it is empty.
        if ("USD".equals(mLocalCurrencyCode) || TextUtils.isEmpty(usdPrice)) {
            holder.tvUsdPrice.setVisibility(View.GONE);
        } else {
            holder.tvUsdPrice.setText(usdPrice);
            holder.tvUsdPrice.setVisibility(View.VISIBLE);
        }

        // Every row has a divider except the last.
        holder.divider.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);

        //计算tvLocalPrice的最大宽度，使其他Item和该Item同宽
        holder.tvLocalPrice.measure(0, 0);
        // measure(0, 0) uses unspecified specs, so this is the text's natural width even after a
        // fixed width was set. Example: with a 160 px floor, a price measuring 190 px raises the
        // maximum to 190 and posts a rebind. On that pass every row is set to 190 px.
        int measuredWidth = holder.tvLocalPrice.getMeasuredWidth();
        if (measuredWidth > mMaxLocalPriceWidth) {
            mMaxLocalPriceWidth = measuredWidth;
            // The rebind runs after the current layout pass. Only then does this row receive the
            // new width.
            holder.itemView.post(this::notifyDataSetChanged);
        } else {
            ViewGroup.LayoutParams localPriceParams = holder.tvLocalPrice.getLayoutParams();
            localPriceParams.width = mMaxLocalPriceWidth;
            holder.tvLocalPrice.setLayoutParams(localPriceParams);
        }
    }

    @Override
    public int getItemCount() {
        if (mTotalEventInfo == null || mTotalEventInfo.length() == 0) {
            return 0;
        }
        return mTotalEventInfo.length();
    }

    /**
     * Returns the first index whose status reads 0, which includes entries lacking a "status" key.
     * Example: statuses [1, 1, 0, 0] give 2. Returns 0 when every entry has status 1 or the array
     * is empty.
     */
    public int getFirstUnfinishedItemIndex() {
        int unfinishedIndex = 0;

        for (int i = 0; i < mTotalEventInfo.length(); i++) {
            JSONObject eventInfo = mTotalEventInfo.optJSONObject(i);
            int status = eventInfo.optInt("status"); // 1:achieved，0:unfinished
            if (status == 0) {
                unfinishedIndex = i;
                break;
            }
        }
        return unfinishedIndex;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivFlag, ivIcon;
        AppCompatTextView tvDesc;
        TextView tvLocalPrice, tvUsdPrice;
        View divider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivFlag = itemView.findViewById(R.id.fay_item_total_event_iv_flag);
            ivIcon = itemView.findViewById(R.id.fay_item_total_event_iv_icon);
            tvDesc = itemView.findViewById(R.id.fay_item_total_event_tv_desc);
            tvLocalPrice = itemView.findViewById(R.id.fay_item_total_event_tv_local_price);
            tvUsdPrice = itemView.findViewById(R.id.fay_item_total_event_tv_usd_price);
            divider = itemView.findViewById(R.id.fay_item_total_event_divider);
        }
    }
}
