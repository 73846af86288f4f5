/*
 * Lists bank place or branch names in one column. Each row shows the province, city or branch name
 * of a BankInfo, chosen by the mode given at construction. Items are appended by addItems,
 * replaced by setItems and read back by getBankInfos.
 */
package com.ralnebex.redpacketui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketui.R;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BankInfo> bankInfos;
    /**
     * Fixed for the adapter's life, and selects which BankInfo field bindViewHolder shows.
     */
    private int mode;

    public CityAdapter(int type) {
        mode = type;
        bankInfos = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_bank_city_list_item,
                parent, false);
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CityViewHolder) holder, position);
    }

    private void bindViewHolder(CityViewHolder holder, int position) {
        // Stays empty for any other mode, which leaves the row blank.
        String item = "";
        BankInfo bankInfo = bankInfos.get(position);

        // 276: 省份, 286: 城市, 296: 支行
        if (mode == 276) {
            item = bankInfo.province;
        } else if (mode == 286) {
            item = bankInfo.city;
        } else if (mode == 296) {
            item = bankInfo.branchName;
        }

        holder.nameView.setText(item);
    }

    @Override
    public int getItemCount() {
        return bankInfos.size();
    }

    /**
     * Appends after the existing rows, for example for a further page; setItems replaces the rows
     * instead.
     */
    public void addItems(ArrayList<BankInfo> bankInfos) {
        this.bankInfos.addAll(bankInfos);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<BankInfo> bankInfos) {
        this.bankInfos.clear();
        this.bankInfos.addAll(bankInfos);
        notifyDataSetChanged();
    }

    public int getSize() {
        return bankInfos.size();
    }

    /**
     * Returns the live list, not a copy, so changing it bypasses notifyDataSetChanged.
     */
    public ArrayList<BankInfo> getBankInfos() {
        return bankInfos;
    }

    private static class CityViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        CityViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_item_name);
        }
    }
}
