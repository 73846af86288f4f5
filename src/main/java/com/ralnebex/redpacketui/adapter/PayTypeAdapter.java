/*
 * Renders the payment choices as rows, one per PayTypeInfo, with an icon, a label, an optional
 * limit line, a divider and an arrow chosen by payType and that type's availability flag.
 * bindViewHolder first resets a row to its default look, and then the type's branch greys the row
 * out and makes it unclickable when the option is unavailable. The adapter sets no click listener;
 * it only controls whether each row's root view is clickable. Rows are only ever appended, through
 * addPayTypes.
 */
package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketui.R;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public class PayTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PayTypeInfo> payTypes;
    private Context context;

    public PayTypeAdapter(Context context) {
        payTypes = new ArrayList<>();
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_choose_pay_list_item,
                parent, false);
        return new PayTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PayTypeViewHolder) holder, position);
    }

    // payType 0: 零钱, 1: 京东支付, 2: 添加银行卡, 3: 支付宝, 4: 微信支付
    private void bindViewHolder(PayTypeViewHolder holder, int position) {
        // These are filled by the type 2, 3 and 4 branches and applied at the end; types 0 and 1
        // set their views directly. For an unhandled payType they stay "" and 0, so the row shows
        // an empty label and is given resource id 0 for its icon.
        String payTypeText = "";
        int payIcon = 0;
        PayTypeInfo payTypeInfo = payTypes.get(position);
        // A recycled row may have shown an unavailable option: it starts again from the layout's
        // look, which each branch below changes.
        holder.rootView.setClickable(true);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.typeView.setTextColor(context.getResources().getColor(R.color.rp_text_black));
        holder.limitView.setText("");
        holder.limitView.setVisibility(View.VISIBLE);
        holder.dividerView.setVisibility(View.VISIBLE);

        // Type 0 shows the balance through the my_change format, grey and unclickable when
        // changeAvailable is false. Its divider is hidden in both cases.
        if (payTypeInfo.payType == 0) {
            String changeText = String.format(context.getResources().getString(R.string.my_change), payTypeInfo.changeBalance);

            if (payTypeInfo.changeAvailable) {
                payIcon = R.drawable.rp_change_icon;

                holder.typeView.setText(changeText);
                holder.iconView.setImageResource(payIcon);
            } else {
                payIcon = R.drawable.rp_change_icon_grey;

                holder.arrowView.setVisibility(View.GONE);
                holder.typeView.setTextColor(context.getResources().getColor(R.color.rp_text_unselected));
                holder.rootView.setClickable(false);
                holder.typeView.setText(changeText);
                holder.iconView.setImageResource(payIcon);
            }

            holder.dividerView.setVisibility(View.GONE);
        } else if (payTypeInfo.payType == 1) {
            if (payTypeInfo.jdAvailable) {
                // jd_pay takes the bank name and then the card suffix. The label text is the same
                // whether or not the option is available; only the colour, the icon and
                // clickability differ.
                payTypeText = String.format(context.getResources().getString(R.string.jd_pay), payTypeInfo.bankName, payTypeInfo.cardSuffix);
                payIcon = R.drawable.rp_jd_icon;

                holder.typeView.setText(payTypeText);
                holder.iconView.setImageResource(payIcon);
            } else {
                payTypeText = String.format(context.getResources().getString(R.string.jd_pay), payTypeInfo.bankName, payTypeInfo.cardSuffix);
                holder.typeView.setTextColor(context.getResources().getColor(R.color.rp_text_unselected));

                holder.typeView.setText(payTypeText);
                payIcon = R.drawable.rp_jd_grey_icon;
                holder.rootView.setClickable(false);
                holder.iconView.setImageResource(payIcon);
            }

            // The limit line shows singleLimit and singleDayLimit for type 1 regardless of
            // availability.
            String limitFormat = context.getResources().getString(R.string.choose_pay_jd_limit);
            holder.limitView.setText(String.format(limitFormat, payTypeInfo.singleLimit, payTypeInfo.singleDayLimit));
        } else {
        // Types 3, 4 and 2 are tested by separate ifs. Only one can match a given payType, and
        // each then reaches the shared setText and setImageResource at the end.
        if (payTypeInfo.payType == 3) {
            payTypeText = context.getString(R.string.ali_pay);
            if (!payTypeInfo.aliPayAvailable) {
                payIcon = R.drawable.rp_alipay_icon_gray;
                holder.arrowView.setVisibility(View.GONE);
                holder.typeView.setTextColor(context.getResources().getColor(R.color.rp_text_unselected));
                holder.rootView.setClickable(false);
            } else {
                payIcon = R.drawable.rp_alipay_icon;
                holder.rootView.setClickable(true);
            }

            // Types 3 and 4 reuse the choose_pay_jd_limit format to show their own limits.
            String limitFormat = context.getResources().getString(R.string.choose_pay_jd_limit);
            holder.limitView.setText(String.format(limitFormat, payTypeInfo.singleLimit, payTypeInfo.singleDayLimit));
        }
        if (payTypeInfo.payType == 4) {
            payTypeText = context.getString(R.string.wx_pay);
            if (!payTypeInfo.wxPayAvailable) {
                payIcon = R.drawable.rp_wxpay_icon_gray;
                holder.arrowView.setVisibility(View.GONE);
                holder.typeView.setTextColor(context.getResources().getColor(R.color.rp_text_unselected));
                holder.rootView.setClickable(false);
            } else {
                payIcon = R.drawable.rp_wxpay_icon;
                holder.rootView.setClickable(true);
            }

            String limitFormat = context.getResources().getString(R.string.choose_pay_jd_limit);
            holder.limitView.setText(String.format(limitFormat, payTypeInfo.singleLimit, payTypeInfo.singleDayLimit));
        }
        // Type 2 has no limit line and keeps the reset look, so it stays clickable with the arrow
        // shown.
        if (payTypeInfo.payType == 2) {
            payTypeText = context.getResources().getString(R.string.add_bankcard);
            payIcon = R.drawable.rp_add_card_icon;

            holder.limitView.setVisibility(View.GONE);
        }

        holder.typeView.setText(payTypeText);
        holder.iconView.setImageResource(payIcon);
    }
    }

    @Override
    public int getItemCount() {
        return payTypes.size();
    }

    /**
     * Appends without clearing, so a second call lists every option again after the first set.
     */
    public void addPayTypes(ArrayList<PayTypeInfo> payTypeList) {
        payTypes.addAll(payTypeList);
        notifyDataSetChanged();
    }


    /**
     * rootView is the whole row, so the clickability set in bindViewHolder covers the full item.
     */
    private static class PayTypeViewHolder  extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView typeView;
        TextView limitView;
        ImageView arrowView;
        View dividerView;
        private View rootView;

        PayTypeViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            rootView = view;
            iconView = (ImageView) view.findViewById(R.id.iv_pay_icon);
            typeView = (TextView) view.findViewById(R.id.tv_pay_type);
            limitView = (TextView) view.findViewById(R.id.tv_pay_type_limit);
            arrowView = (ImageView) view.findViewById(R.id.iv_arrow_icon);
            dividerView = view.findViewById(R.id.item_divider);
        }
    }
}
