/*
 * Lists JSON entries as rows, each with an optional remote image, an optional description and a
 * divider. The description column shares one width across rows. Each bind measures the text's
 * natural width. If the text is wider than the shared maximum, the maximum grows and a full rebind
 * is posted. On that rebind every row is given the new width.
 */
package com.fensatec.sdk.overseas.fay.fayact.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fensatec.common.res.DensityUtil;
import com.fensatec.liboversea.R;
import com.fensatec.util.FNUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstBonusAdapter extends RecyclerView.Adapter<FirstBonusAdapter.ViewHolder> {

    private final JSONArray mPFirstActInfo;
    /**
     * Shared description width in pixels. It is reset on each holder creation and raised by binds.
     */
    private int mMaxNameWidth = 0;

    public FirstBonusAdapter(JSONArray firstActInfo) {
        this.mPFirstActInfo = firstActInfo;
    }

    @NonNull
    @Override
    public FirstBonusAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder creation resets the width to this 80 dp floor, replacing any wider value
        // found by earlier binds.
        mMaxNameWidth = DensityUtil.dp2px(parent.getContext(), 80);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fn_overseas_fay_item_first_bonus, parent, false);
        return new FirstBonusAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FirstBonusAdapter.ViewHolder holder, int position) {
        JSONObject eventInfo = mPFirstActInfo.optJSONObject(position);

        String imgUrl = eventInfo.optString("img");
        // The image is loaded only when FNUtils.checkLink accepts the URL.
        if (FNUtils.checkLink(imgUrl)) {
            Glide.with(holder.ivIcon).load(imgUrl).into(holder.ivIcon);
        }

        String desc = eventInfo.optString("desc");
        if (!TextUtils.isEmpty(desc)) {
            holder.tvName.setText(desc);
            holder.tvName.setVisibility(View.VISIBLE);
        } else {
            holder.tvName.setVisibility(View.GONE);
        }

        // The divider is hidden under the last row only.
        holder.divider.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);

        //计算tvName的最大宽度，使其他Item和该Item同宽
        holder.tvName.measure(0, 0);
        // measure(0, 0) passes unspecified specs, so this is the natural text width, not the width
        // set on an earlier bind. Example: with a floor of 160 px, a row measuring 200 px raises
        // the maximum to 200 and posts a rebind. On that rebind no row exceeds 200, so each row
        // takes the else branch and gets 200 px.
        int measuredWidth = holder.tvName.getMeasuredWidth();
        if (measuredWidth > mMaxNameWidth) {
            mMaxNameWidth = measuredWidth;
            // The rebind is deferred until after the current bind pass. Until then, this row keeps
            // its previous width.
            holder.itemView.post(this::notifyDataSetChanged);
        } else {
            ViewGroup.LayoutParams nameParams = holder.tvName.getLayoutParams();
            nameParams.width = mMaxNameWidth;
            holder.tvName.setLayoutParams(nameParams);
        }
    }

    @Override
    public int getItemCount() {
        if (mPFirstActInfo == null || mPFirstActInfo.length() == 0) {
            return 0;
        }
        return mPFirstActInfo.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivIcon;
        TextView tvName;
        View divider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.fay_item_first_bonus_iv_icon);
            tvName = itemView.findViewById(R.id.fay_item_first_bonus_tv_name);
            divider = itemView.findViewById(R.id.fay_item_first_bonus_divider);
        }
    }
}
