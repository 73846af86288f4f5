/*
 * Shows the user's bank cards from the CardListContract presenter and lets them add or remove
 * cards. initViews sets up the list and requests it, and showCardList fills the adapter and keeps
 * the list for the add-card flow. Adding launches RPBankCardActivity with request code 1 and
 * reloads on RESULT_OK. Removing stores the position and id, asks for confirmation, and on
 * removeCardSuccess drops that entry from both the adapter and the list. The host activity is cast
 * to RPChangeActivity to show or hide its loading indicator.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.CardListContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.CardListPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.BankCardAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;

import java.util.ArrayList;

/**
 * 银行卡列表
 */
public class CardListFragment extends MvpActivity implements CardListContract.View, BankCardAdapter.OnCardSelectListener, HintMessageDialog.HintDialogCallback {

    private LinearLayout emptyView;
    private BankCardAdapter cardAdapter;
    /**
     * Id of the card awaiting removal; set in onDeleteCardClicked and sent by onConfirm.
     */
    private String selectedCardId = "";

    /**
     * Adapter position of that card; -1 means no removal has been requested yet.
     */
    private int removePosition = -1;
    /**
     * Stays null until a non-empty list arrives; it is passed to the bind screen, where null skips
     * the duplicate check.
     */
    private ArrayList<BankInfo> cardList;

    public static CardListFragment newInstance() {
        return new CardListFragment();
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_card_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        emptyView = (LinearLayout) view.findViewById(R.id.layout_empty_view);
        view.findViewById(R.id.btn_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBindCard();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.bankcard_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        cardAdapter = new BankCardAdapter(context);
        cardAdapter.setListener(this);
        recyclerView.setAdapter(cardAdapter);

        ((CardListContract.Presenter)presenter).getCardList();

        showLoading();
    }

    /**
     * The position and id are stored even when no dialog can be shown, and onConfirm and
     * removeCardSuccess read those same fields.
     */
    @Override
    public void onDeleteCardClicked(BankInfo bankInfo, int position) {
        HintMessageDialog dialog = HintMessageDialog.newInstance(getString(R.string.msg_you_are_remove_bankcard),
                102);
        dialog.setCallback(this);
        if (getActivity() != null) {
            dialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
        }
        removePosition = position;
        selectedCardId = bankInfo.bankCardId;
    }

    /**
     * Only request code 1 from startBindCard combined with RESULT_OK triggers a reload; a
     * cancelled bind leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            reloadCardList();
        }
    }

    /**
     * Tag 5 makes the bind screen compare the new card against cardList before binding.
     */
    public void startBindCard() {
        Intent intent = new Intent(context, RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 5);
        intent.putExtra("extra_bank_list_info", cardList);
        startActivityForResult(intent, 1);
    }

    public void reloadCardList() {
        ((CardListContract.Presenter)presenter).getCardList();
        showLoading();
    }

    @Override
    public IBasePresenter createPresenter() {
        return createCardListPresenter();
    }

    @Override
    public void onConfirm() {
        ((CardListContract.Presenter)presenter).removeCard(selectedCardId);
        showLoading();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Also hides the host activity's loading indicator when this fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((RPChangeActivity) getActivity()).hideLoading();
    }

    /**
     * createPresenter returns this CardListPresenter, and the casts to CardListContract.Presenter
     * rely on it.
     */
    public CardListContract.Presenter<CardListContract.View> createCardListPresenter() {
        return new CardListPresenter();
    }

    /**
     * For a null or empty list only the empty view is shown; the adapter and cardList are updated
     * only when cards exist.
     */
    @Override
    public void showCardList(ArrayList<BankInfo> list) {
        hideLoading();
        if (getActivity() != null) {
            ((RPChangeActivity) getActivity()).hideLoading();
        }
        if (list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else{
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            cardAdapter.setCards(list);
            cardList = list;
        }
    }

    @Override
    public void showCardListError(String errorCode, String errorMessage) {
        showToast(errorMessage);
        hideLoading();
        if (getActivity() != null) {
            ((RPChangeActivity) getActivity()).hideLoading();
        }
        // The retry shows the host's loading indicator and fetches the list again.
        showErrorView(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RPChangeActivity) getActivity()).showLoading();
                ((CardListContract.Presenter)presenter).getCardList();
            }
        });
    }

    /**
     * Removes the entry at the stored position from both the adapter and cardList, so the list
     * passed to the next bind matches what is shown.
     */
    @Override
    public void removeCardSuccess() {
        hideLoading();
        showToast(context.getString(R.string.msg_remove_bankcard_success));
        if (removePosition != -1) {
            cardAdapter.removeCard(removePosition);
            cardList.remove(removePosition);
        }
    }

    /**
     * Error code "100" gets a dialog with the message; any other code gets a toast.
     */
    @Override
    public void removeCardError(String errorCode, String errorMessage) {
        hideLoading();
        if (errorCode.equals("100")) {
            HintMessageDialog dialog = HintMessageDialog.newInstance(errorMessage, 100);
            if (getActivity() != null) {
                dialog.show(obtainFragmentManager(getActivity()), "HintMessageDialog");
            }
        } else {
            showToast(errorMessage);
        }
    }
}
