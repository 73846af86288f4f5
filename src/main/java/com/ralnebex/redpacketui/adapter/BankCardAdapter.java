/*
 * Shows a list of bank cards. Tapping a card expands it to show its quota amounts and a delete
 * button, and tapping another card collapses the previously tapped one first. The expanded state
 * lives in each BankInfo's itemType and is flipped by toggleCardExpanded, while selectedPosition
 * remembers the last tapped index. Tapping delete only reports the card to the
 * OnCardSelectListener; the owner then calls removeCard, which keeps selectedPosition in step with
 * the list.
 */
package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketui.R;
import android.support.v7.widget.RecyclerView;
import com.ralnebex.redpacketui.widget.RPRoundCard;

import java.util.ArrayList;

public class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BankInfo> cards;
    private OnCardSelectListener listener;
    private Context context;
    /**
     * Index of the last tapped card, or -1 when none has been tapped.
     */
    private int selectedPosition;

    public BankCardAdapter(Context context) {
        cards = new ArrayList<>();
        this.context = context;
        selectedPosition = -1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_card_list_item,
                parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CardViewHolder) holder, position);
    }

    /**
     * The click listeners capture position at bind time. setCards and removeCard call
     * notifyDataSetChanged, which rebinds every row so the captured indexes match the list again.
     */
    private void bindViewHolder(CardViewHolder holder, final int position) {
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCard(position);
            }
        });

        holder.bankNameView.setText(cards.get(position).bankName);

        // Only the first card in the list shows this label.
        if (position == 0) {
            holder.cardLabelView.setVisibility(View.VISIBLE);
        } else {
            holder.cardLabelView.setVisibility(View.GONE);
        }

        String color = cards.get(position).color;
        holder.cardView.setBGColor(color);

        // For example, cardSuffix "1234" is shown as "**** **** **** 1234".
        holder.cardNumberView.setText(String.format("**** **** **** %s", cards.get(position).cardSuffix));

        // itemType 0: 收起, 1: 展开
        if (cards.get(position).itemType == 0) {
            holder.removeLayout.setVisibility(View.GONE);
        } else {
            holder.removeLayout.setVisibility(View.VISIBLE);

            // money_detail_money_unit is a format string that gets filled with the quota value.
            holder.singleQuotaView.setText(
                    String.format(context.getString(R.string.money_detail_money_unit),
                            cards.get(position).quotaSingleItem));

            holder.dayQuotaView.setText(
                    String.format(context.getString(R.string.money_detail_money_unit),
                            cards.get(position).quotaSingleDay));

            // The delete listener is set only on expanded rows. A recycled collapsed row may keep
            // an older listener, but its button sits inside the hidden removeLayout. The card is
            // only reported through onDeleteCardClicked; removal happens through removeCard.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onDeleteCardClicked(cards.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Trace from -1: tapping 2 expands 2 and stores 2. Tapping 4 collapses 2 and expands 4.
     * Tapping 4 again collapses 4. Tapping 2 then finds card 4 already collapsed, so only 2
     * expands. The previous card is therefore toggled only while it is still expanded.
     */
    private void selectCard(int position) {
        if (selectedPosition == -1 || selectedPosition == position) {
            toggleCardExpanded(position);
        } else {
            // selectedPosition is not reset by setCards, so it can point past the end of a shorter
            // list.
            if (selectedPosition < cards.size()) {
                if (cards.get(selectedPosition).itemType == 1) {
                    toggleCardExpanded(selectedPosition);
                }
            }

            toggleCardExpanded(position);
        }

        // This is set after the toggles so that the next tap is compared against this card.
        selectedPosition = position;
    }

    /**
     * This mutates itemType on the BankInfo objects held in the list, which are the same objects
     * passed to setCards, so the caller sees the change. notifyItemChanged rebinds only this row.
     */
    private void toggleCardExpanded(int position) {
        if (cards.get(position).itemType == 0) {
            cards.get(position).itemType = 1;
        } else {
            cards.get(position).itemType = 0;
        }

        notifyItemChanged(position);
    }

    /**
     * Replaces the contents while keeping the same list instance. The size check only skips
     * clearing a list that is already empty, and a null argument throws from addAll.
     */
    public void setCards(ArrayList<BankInfo> cards) {
        if (this.cards.size() != 0) {
            this.cards.clear();
        }

        this.cards.addAll(cards);
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index, otherwise ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void removeCard(int position) {
        this.cards.remove(position);
        // the selected card keeps its index among the cards left
        if (position < selectedPosition) {
            selectedPosition--;
        } else if (position == selectedPosition) {
            selectedPosition = -1;
        }
        // A full refresh rebinds every row, so the positions captured by the click listeners shift
        // down along with the data.
        notifyDataSetChanged();
    }

    public void setListener(OnCardSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the views of one rp_card_list_item row, looked up once when the holder is created.
     */
    private static class CardViewHolder extends RecyclerView.ViewHolder {
        private RPRoundCard cardView;
        private TextView bankNameView;
        private TextView cardLabelView;
        private TextView singleQuotaView;
        private TextView dayQuotaView;
        private TextView cardNumberView;
        private Button deleteButton;
        private LinearLayout removeLayout;

        CardViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }


        private void bindViews(View view) {
            bankNameView = (TextView) view.findViewById(R.id.tv_bank_name);
            cardLabelView = (TextView) view.findViewById(R.id.tv_withdraw_bankcard);
            cardNumberView = (TextView) view.findViewById(R.id.tv_bankcard_no);
            cardView = (RPRoundCard) view.findViewById(R.id.roundCard);
            dayQuotaView = (TextView) view.findViewById(R.id.tv_single_day_quota);
            singleQuotaView = (TextView) view.findViewById(R.id.tv_single_quota);
            deleteButton = (Button) view.findViewById(R.id.btn_delete_card);
            removeLayout = (LinearLayout) view.findViewById(R.id.layout_remove_card);
        }
    }

    /**
     * The owner implements this to confirm a deletion and then calls removeCard.
     */
    public interface OnCardSelectListener {
        void onDeleteCardClicked(BankInfo bankInfo, int position);
    }
}
