/*
 * Renders a selectable list of pay types from a JSON array. When folded, it adds a trailing "more"
 * row whose click is handled by the caller. Each pay-type row shows a logo, an optional flag
 * badge, up to two tag labels and a bonus badge. The bonus badge appears when the row's extra
 * level resolves to a positive percentage. The caller configures texts and icons through the
 * chained setters before the list is bound. A row click records the selected position and pay
 * type, fires a select event and rebinds every row so the highlighted background moves.
 * getSelectedPayType later reads that selection, falling back to the first row and then to the
 * in-app billing pay type.
 */
package com.fensatec.sdk.overseas.fay.fayact.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fensatec.common.log.FNLog;
import com.fensatec.event.EventManager;
import com.fensatec.liboversea.R;
import com.fensatec.purchase.FNOrderResult;
import com.fensatec.sdk.overseas.fay.FayDeckManager;
import com.fensatec.util.FNUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The default view type from the superclass is 0, so 1 separates the "more" row from pay-type
     * rows.
     */
    private static final int VIEW_TYPE_MORE = 0x1;
    /**
     * Per-level bonus percentages, indexed by each row's "extraLv" value.
     */
    private final int[] mPerBonusExtras;
    /**
     * First-bonus percentage appended to tag 1 when positive.
     */
    private final int mFirstBonusExtra;

    private JSONArray mPTypeInfo;
    /**
     * selectedPosition starts at 0, so the first row is highlighted before any click.
     * selectedPType stays 0 until a click or getSelectedPayType sets it.
     */
    private int selectedPosition = 0, selectedPType = 0;

    private String flagIcon, flagText;
    private String bonusTag, firstBonusTagText, bonusText, bonusIcon;
    private boolean isIabFold;
    private View.OnClickListener moreClickListener;
    /**
     * Defaults to 0. Because the override rule accepts zero, the bonus stays 0 unless this is set
     * positive or negative.
     */
    private int bonusRatio;

    public PTypeAdapter(JSONArray pTypeInfo, int firstBonusExtra, int[] perBonusExtras) {
        this.mPTypeInfo = pTypeInfo;
        this.mFirstBonusExtra = firstBonusExtra;
        this.mPerBonusExtras = perBonusExtras;
    }

    /**
     * The setters return this so they can be chained after the constructor.
     */
    public PTypeAdapter setBonusRatio(int bonusRatio) {
        this.bonusRatio = bonusRatio;
        return this;
    }

    public PTypeAdapter setBonus(String bonusText, String bonusIcon) {
        this.bonusText = bonusText;
        this.bonusIcon = bonusIcon;
        return this;
    }

    public PTypeAdapter setBonusTag(String bonusTag) {
        this.bonusTag = bonusTag;
        return this;
    }

    public PTypeAdapter setFirstBonusTagText(String tagText) {
        this.firstBonusTagText = tagText;
        return this;
    }

    public PTypeAdapter setFlag(String flagIcon, String flagText) {
        this.flagIcon = flagIcon;
        this.flagText = flagText;
        return this;
    }

    /**
     * Unlike the setters above, this returns nothing and does not notify the adapter.
     */
    public void setFoldInfo(boolean isIabFold, View.OnClickListener moreClickListener) {
        this.isIabFold = isIabFold;
        this.moreClickListener = moreClickListener;
    }

    @Override
    public int getItemCount() {
        if (mPTypeInfo == null || mPTypeInfo.length() == 0) {
            return 0; // 没有支付方式信息时，不显示任何Item
        }

        if (isIabFold) {
            // 折叠状态时，在末尾添加"更多"按钮
            return mPTypeInfo.length() + 1;
        } else {
            // 展开状态时，显示所有支付方式，不显示"更多"按钮
            return mPTypeInfo.length();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions past the data while folded are the "more" row, which is the single extra
        // item getItemCount adds.
        if (isIabFold && position >= mPTypeInfo.length()) return VIEW_TYPE_MORE;
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fn_overseas_fay_item_p_type_more, parent, false);
            // The listener is captured at creation, so setFoldInfo must run before this row is
            // first created for its listener to apply.
            return new MoreViewHolder(view, moreClickListener);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fn_overseas_fay_item_p_type, parent, false);
        return new PViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // The "more" row has nothing to bind.
        if (!(h instanceof PViewHolder)) return;

        PViewHolder holder = (PViewHolder) h;
        JSONObject itemData = mPTypeInfo.optJSONObject(position);
        int pType = itemData.optInt("pm");
        String logoUrl = itemData.optString("icon");
        int shouldFlag = itemData.optInt("flag");
        int extraLvID = itemData.optInt("extraLv", 0);
        JSONArray tipsID = itemData.optJSONArray("tags");

        // The pay type is stored on the view so the click handler can read it back from the tag.
        holder.itemView.setTag(pType);
        if (FNUtils.checkLink(logoUrl)) {
            Glide.with(holder.ivLogo).load(logoUrl).into(holder.ivLogo);
        } else {
            // Clears the logo a recycled row may still show from another pay type.
            holder.ivLogo.setImageResource(android.R.color.transparent);
        }

        // All flag views are reset first because holders are reused across rows.
        holder.clFlag.setVisibility(View.GONE); // 只有flag=1时才显示
        holder.ivFlag.setVisibility(View.GONE);
        holder.tvFlag.setVisibility(View.GONE);

        if (shouldFlag == 1) {
            if (flagIcon == null) {
                // With no flag icon configured, the image view is shown with whatever the layout
                // gives it. A configured icon that fails checkLink leaves the image hidden.
                holder.ivFlag.setVisibility(View.VISIBLE);
            } else if (FNUtils.checkLink(flagIcon)) {
                Glide.with(holder.ivFlag).load(flagIcon).into(holder.ivFlag);
                holder.ivFlag.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(flagText)) {
                holder.tvFlag.setText(flagText);
                holder.tvFlag.setVisibility(View.VISIBLE);
            }

            // The container is shown only if at least one child ended up visible.
            if (holder.tvFlag.getVisibility() == View.VISIBLE || holder.ivFlag.getVisibility() == View.VISIBLE) {
                holder.clFlag.setVisibility(View.VISIBLE);
            }
        }

        if (tipsID != null) {
            // Missing tag entries read as -1, which matchTipText hides.
            matchTipText(holder.tvTip1, tipsID.optInt(0, -1));
            matchTipText(holder.tvTip2, tipsID.optInt(1, -1));
        }

        holder.llBonus.setVisibility(View.GONE); // 需包含子View一同隐藏
        holder.ivBonus.setVisibility(View.GONE);
        holder.tvBonus.setVisibility(View.GONE);
        // The size is reset here because a row with a bonus icon shrinks it to 12.
        holder.tvBonus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); // 默认字号

        int totalPayExtra = getItemTotalPayExtra(extraLvID);
        FNLog.i("PTypeAdapter", "extraLv:" + extraLvID + " totalPayExtra:" + totalPayExtra);
        if (totalPayExtra > 0) {
            if (!TextUtils.isEmpty(bonusText)) {
                holder.tvBonus.setText(bonusText);

                if (FNUtils.checkLink(bonusIcon)) {
                    holder.tvBonus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); // default 14
                    Glide.with(holder.ivBonus).load(bonusIcon).into(holder.ivBonus);
                    holder.ivBonus.setVisibility(View.VISIBLE);
                }
            } else {
                // With no configured text, the badge shows the percentage. For example, 15 gives
                // "+15%".
                holder.tvBonus.setText("+" + totalPayExtra + "%");
            }

            holder.tvBonus.setVisibility(View.VISIBLE);
            holder.llBonus.setVisibility(View.VISIBLE);
        }

        // The background is chosen by position, so after a selection change every row must be
        // rebound.
        holder.itemView.setBackgroundResource(selectedPosition == position ? R.drawable.fn_overseas_fay_item_p_type_bg2 : R.drawable.fn_overseas_fay_item_p_type_bg);
        holder.itemView.setOnClickListener(v -> {
            // The binding position is read at click time, not captured at bind, so it stays
            // correct after items move.
            if (selectedPosition == holder.getBindingAdapterPosition()) return; // 点击已选中的项时不处理
            selectedPosition = holder.getBindingAdapterPosition();
            selectedPType = (int) v.getTag();

            EventManager.getInstance().onFayEvent(FayDeckManager.Event.BONUS_ACT_TYPE_SELECT, selectedPType, FNOrderResult.getInstance().info);
            // A full rebind is used because both the old and the new selected rows change
            // background.
            notifyDataSetChanged();
        });
    }

    /**
     * Applies the same bonus rule as the badge in onBindViewHolder, over every data row whether
     * folded or not.
     */
    public boolean hasBonusItem() {
        // 遍历所有item，任一item有bonus即返回true
        for (int i = 0; i < mPTypeInfo.length(); i++) {
            JSONObject itemData = mPTypeInfo.optJSONObject(i);
            int extraLvID = itemData.optInt("extraLv", 0);
            int totalPayExtra = getItemTotalPayExtra(extraLvID);
            if (totalPayExtra > 0) {
                return true;
            }
        }

        return false;
    }

    // bonusRatio >= 0 时优先使用 bonusRatio，否则使用对应档位的 mPerBonusExtras
    private int getItemTotalPayExtra(int extraLv) {
        // The result is 0 when the array is null, the level is beyond the array, or that level's
        // value is not positive. Example: extras {0, 5, 10} with extraLv 2 give 10 when bonusRatio
        // is -1, 20 when it is 20, and 0 when it is 0. extraLv 0 always gives 0.
        int totalPayExtra = 0;

        if (mPerBonusExtras != null
                && mPerBonusExtras.length > extraLv
                && mPerBonusExtras[extraLv] > 0) {

            if (bonusRatio >= 0) {
                totalPayExtra = totalPayExtra + bonusRatio;
            } else {
                totalPayExtra = totalPayExtra + mPerBonusExtras[extraLv];
            }
        }

        return totalPayExtra;
    }

    /**
     * Tag ids map as follows: 1 is the first-bonus label, 2 is the total-event label, and 3 is the
     * configured bonus tag. Any other id, including -1, hides the view.
     */
    private void matchTipText(TextView tv, int id) {
        switch (id) {
            case 1:
                tv.setText(R.string.fn_overseas_fay_act_tag_first_bonus);
                // Example: an extra of 20 shows the string resource followed by " +20%". Otherwise
                // a non-empty firstBonusTagText replaces the label entirely.
                if (mFirstBonusExtra > 0) {
                    tv.append(" +" + mFirstBonusExtra + "%");
                } else {
                    if (!TextUtils.isEmpty(firstBonusTagText)) {
                        tv.setText(firstBonusTagText);
                    }
                }
                tv.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv.setText(R.string.fn_overseas_fay_act_tag_total_event);
                tv.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (!TextUtils.isEmpty(bonusTag)) {
                    tv.setText(bonusTag);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            default:
                tv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resolution order is the clicked pay type, then the "pm" of the row at selectedPosition
     * (cached for later calls), then the in-app billing pay type. A value of 0 or below counts as
     * unset at each step.
     */
    public int getSelectedPayType() {
        if (selectedPType > 0) {
            return selectedPType;
        }
        // getJSONObject throws on an out-of-range index or a non-object entry. The exception is
        // caught so the fallback still runs.
        try {
            selectedPType = mPTypeInfo.getJSONObject(selectedPosition).optInt("pm", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selectedPType > 0) {
            return selectedPType;
        }

        return FayDeckManager.getInstance().getIabPType();
    }

    /**
     * Unfolds the list, so the "more" row disappears, and rebinds everything with the new data.
     * The current selection index and pay type are kept.
     */
    public void updatePayTypeInfo(JSONArray payTypeInfo) {
        isIabFold = false;
        mPTypeInfo = payTypeInfo;
        notifyDataSetChanged();
    }

    public static class PViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLogo, ivFlag, ivBonus;
        TextView tvBonus, tvTip1, tvTip2, tvFlag;
        ConstraintLayout clFlag;
        LinearLayout llBonus;

        public PViewHolder(@NonNull View itemView) {
            super(itemView);

            ivLogo = itemView.findViewById(R.id.fay_item_p_type_iv_logo);
            clFlag = itemView.findViewById(R.id.fay_item_p_type_cl_flag);
            ivFlag = itemView.findViewById(R.id.fay_item_p_type_iv_flag);
            tvFlag = itemView.findViewById(R.id.fay_item_p_type_tv_flag);
            llBonus = itemView.findViewById(R.id.fay_item_p_type_ll_bonus);
            tvBonus = itemView.findViewById(R.id.fay_item_p_type_tv_bonus);
            ivBonus = itemView.findViewById(R.id.fay_item_p_type_iv_bonus);
            tvTip1 = itemView.findViewById(R.id.fay_item_p_type_tv_tip1);
            tvTip2 = itemView.findViewById(R.id.fay_item_p_type_tv_tip2);
        }
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder {

        public MoreViewHolder(@NonNull View itemView, View.OnClickListener moreClickListener) {
            super(itemView);
            // Without a listener, the "more" row is not clickable.
            if (moreClickListener == null) return;
            itemView.setOnClickListener(moreClickListener);
        }
    }

}
