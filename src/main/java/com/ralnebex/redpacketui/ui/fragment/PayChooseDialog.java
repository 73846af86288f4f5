/*
 * Bottom-sheet style dialog that lists the ways to pay for a red packet and reports the user's
 * choice to its target fragment. onCreate reads the RedPacketInfo and PayInfo arguments, and
 * initRecyclerView builds payTypeList in a fixed order: change, then the modes from buildPayTypes,
 * then an "add bank card" entry. onItemClick uses the tapped position as an index into that list,
 * writes the chosen type into the shared PayInfo and calls choosePayType. Choosing to add a card
 * keeps the dialog open and starts RPBankCardActivity for a result; onActivityResult then records
 * the new card in PayInfo and hands it back through RechargeView.refreshPayInfo. The list entries
 * use payType 0 for change, 1 for a bank card, 2 for add card, 3 for AliPay and 4 for WxPay.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.PayTypeAdapter;
import com.ralnebex.redpacketui.callback.ItemClickListener;
import com.ralnebex.redpacketui.callback.RechargeView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

import java.util.ArrayList;

public class PayChooseDialog extends BaseDialogFragment implements View.OnClickListener, ItemClickListener.OnItemClickListener {

    private RedPacketInfo redPacketInfo;
    private PayInfo payInfo;
    private String balanceString;
    private boolean isBindCard;
    private boolean isChangeAvailable;
    private PayChooseDialogCallback payChooseCallback;
    private RechargeView addBankCardCallback;
    /**
     * Built once in initRecyclerView and given to the adapter. onItemClick treats its positions as
     * the adapter's positions.
     */
    ArrayList<PayTypeInfo> payTypeList = new ArrayList<>();

    public interface PayChooseDialogCallback {
        void onPayTypeSelected(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void onPayBackPressed(RedPacketInfo redPacketInfo, PayInfo payInfo);
    }

    public static PayChooseDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        PayChooseDialog payChooseDialog = new PayChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", redPacketInfo);
        bundle.putParcelable("pay_info", payInfo);
        payChooseDialog.setArguments(bundle);
        return payChooseDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both callbacks are the same target fragment cast to two interfaces. A target of the
            // wrong type throws here. A null target casts without error and leaves both fields
            // null, which choosePayType checks for.
            payChooseCallback = (PayChooseDialogCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement PayChooseDialogCallback");
        }

        try {
            addBankCardCallback = (RechargeView) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RechargeView");
        }
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            isBindCard = payInfo.isBindCard;
            isChangeAvailable = payInfo.isChangeAvailable;
            // Kept as a string because the change entry shows it as text.
            balanceString = String.valueOf(payInfo.balance);
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rp_choose_pay_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
    }

    private void initRecyclerView(View rootView) {
        RecyclerView payTypeRecycleView = (RecyclerView) rootView.findViewById(R.id.pay_type_list);
        payTypeRecycleView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setAutoMeasureEnabled(true);
        payTypeRecycleView.setLayoutManager(layoutManager);
        PayTypeAdapter payTypeAdapter = new PayTypeAdapter(context);
        // The change entry is added first, so when it is supported it is always at position 0.
        if (payInfo.isChangeSupported) {
            PayTypeInfo change = new PayTypeInfo();
            change.changeAvailable = isChangeAvailable;
            change.changeBalance = balanceString;
            change.payType = 0;
            payTypeList.add(change);
        }
        buildPayTypes();
        // Append the "add bank card" entry when there is no card or the last card has a masked phone number
        if (payInfo.bankInfoList.size() - 1 >= 0) {
            if (payInfo.bankInfoList.get(payInfo.bankInfoList.size() - 1).phoneNo.contains("*")) {
                PayTypeInfo addBankCard = new PayTypeInfo();
                addBankCard.payType = 2;
                payTypeList.add(addBankCard);
            }
        } else {
            PayTypeInfo addBankCard = new PayTypeInfo();
            addBankCard.payType = 2;
            payTypeList.add(addBankCard);
        }
        payTypeAdapter.addPayTypes(payTypeList);
        payTypeRecycleView.setAdapter(payTypeAdapter);
        payTypeRecycleView.addOnItemTouchListener(new ItemClickListener(context, this));

        rootView.findViewById(R.id.ib_choose_pay_back).setOnClickListener(this);
    }

    private void buildPayTypes() {
        ArrayList<String> payModeList = payInfo.payModeList;
        // When the server sends payModeList, its order decides the display order. Each name must
        // match exactly and have its supported flag set, and a repeated name adds its entry again.
        if (payModeList != null && payModeList.size() > 0) {
            for (int i = 0; i < payModeList.size(); i++) {
                if (payModeList.get(i).equals("AliPay") && payInfo.isAliPaySupported) {
                    PayTypeInfo aliPay = new PayTypeInfo();
                    aliPay.payType = 3;
                    aliPay.singleLimit = payInfo.aliPayTotal;
                    aliPay.singleDayLimit = payInfo.aliPayRemain;
                    aliPay.aliPayAvailable = payInfo.isAliPayAvailable;
                    payTypeList.add(aliPay);
                } else if (payModeList.get(i).equals("WxPay") && payInfo.isWxPaySupported) {
                    PayTypeInfo wxPay = new PayTypeInfo();
                    wxPay.payType = 4;
                    wxPay.singleLimit = payInfo.wxPayTotal;
                    wxPay.singleDayLimit = payInfo.wxPayRemain;
                    wxPay.wxPayAvailable = payInfo.isWxPayAvailable;
                    payTypeList.add(wxPay);
                } else if (payModeList.get(i).equals("JdPay") && payInfo.isJdPaySupported) {
                    // JdPay adds every bound card at this spot, without the isBindCard check used
                    // in the fallback below.
                    payTypeList.addAll(payInfo.bankInfoList);
                }
            }
        } else {
            // With no mode list, the fallback order is AliPay, WxPay, then the cards, and the
            // cards only when isBindCard is set and the list is not empty.
            if (payInfo.isAliPaySupported) {
                PayTypeInfo aliPay = new PayTypeInfo();
                aliPay.payType = 3;
                aliPay.singleLimit = payInfo.aliPayTotal;
                aliPay.singleDayLimit = payInfo.aliPayRemain;
                aliPay.aliPayAvailable = payInfo.isAliPayAvailable;
                payTypeList.add(aliPay);
            }
            if (payInfo.isWxPaySupported) {
                PayTypeInfo wxPay = new PayTypeInfo();
                wxPay.payType = 4;
                wxPay.singleLimit = payInfo.wxPayTotal;
                wxPay.singleDayLimit = payInfo.wxPayRemain;
                wxPay.wxPayAvailable = payInfo.isWxPayAvailable;
                payTypeList.add(wxPay);
            }
            if (isBindCard && payInfo.bankInfoList.size() > 0) {
                payTypeList.addAll(payInfo.bankInfoList);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_choose_pay_back) {
            cancelPayChoice(redPacketInfo, payInfo);
        }
    }

    private void choosePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Type 2 leaves the dialog open so that it can still receive the card-binding result in
        // onActivityResult. Every other type closes it before the callback runs.
        if (payInfo.payType != 2) {
            dismiss();
        }
        if (payChooseCallback != null) {
            payChooseCallback.onPayTypeSelected(redPacketInfo, payInfo);
        }
    }

    private void cancelPayChoice(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Back follows the same rule as a selection: a pending "add card" choice keeps the dialog
        // open.
        if (payInfo.payType != 2) {
            dismiss();
        }
        if (payChooseCallback != null) {
            payChooseCallback.onPayBackPressed(redPacketInfo, payInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the one used to start RPBankCardActivity in onItemClick, with
        // RESULT_OK is handled. A cancelled bind leaves PayInfo with payType 2.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            BankInfo addBankCardInfo = data.getParcelableExtra("extra_bank_info");
            payInfo.billRef = addBankCardInfo.billRef;
            payInfo.cardNo = addBankCardInfo.cardNo;
            payInfo.bankName = addBankCardInfo.bankName;
            payInfo.cardSuffix = addBankCardInfo.cardSuffix;
            payInfo.IDNo = addBankCardInfo.IDNo;
            payInfo.realName = addBankCardInfo.realName;
            payInfo.phoneNo = addBankCardInfo.phoneNo;
            payInfo.isBindCard = true;
            // The new card becomes the selected payment: payType 1 with its details copied into
            // PayInfo.
            payInfo.payType = 1;
            PayTypeInfo addBankCardIntoList = new PayTypeInfo();
            addBankCardIntoList.cardSuffix = addBankCardInfo.cardSuffix;
            addBankCardIntoList.bankName = addBankCardInfo.bankName;
            addBankCardIntoList.phoneNo = addBankCardInfo.phoneNo;
            // The new card's entry gets fixed limits of "200" per payment and "10000" per day and
            // is marked available.
            addBankCardIntoList.singleLimit = "200";
            addBankCardIntoList.singleDayLimit = "10000";
            addBankCardIntoList.jdAvailable = true;
            addBankCardIntoList.payType = 1;
            // The card is appended to bankInfoList, not to payTypeList, because this dialog closes
            // right after refreshPayInfo hands the updated PayInfo to the target.
            payInfo.bankInfoList.add(addBankCardIntoList);
            addBankCardCallback.refreshPayInfo(redPacketInfo, payInfo);
            dismiss();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The first branch handles lists that may hold change, AliPay or WxPay entries. The else
        // branch handles lists that hold only cards plus possibly the add-card entry.
        if (payInfo.isChangeSupported || payInfo.isAliPaySupported || payInfo.isWxPaySupported) {
            PayTypeInfo selectedItemInfo = payTypeList.get(position);
            // A tap counts as "add card" only on the last position, and only when that entry has
            // type 2.
            if (position == payTypeList.size() - 1 && payTypeList.get(position).payType == 2) {
                payInfo.payType = 2;
                choosePayType(redPacketInfo, payInfo);
                Intent addBankCardIntent = new Intent(getActivity(), RPBankCardActivity.class);
                addBankCardIntent.putExtra("bind_from_tag", 1);
                addBankCardIntent.putExtra("extra_charge_amount", redPacketInfo.redPacketAmount);
                startActivityForResult(addBankCardIntent, 1);
            } else if (selectedItemInfo.payType == 1){
                // Entries marked unavailable ignore the tap, and the dialog stays open. For
                // example, a change entry with isChangeAvailable false does nothing.
                if (selectedItemInfo.jdAvailable) {
                    payInfo.payType = 1;
                    payInfo.bankName = selectedItemInfo.bankName;
                    payInfo.cardSuffix = selectedItemInfo.cardSuffix;
                    payInfo.phoneNo = selectedItemInfo.phoneNo;
                    // Copies the selected card's details into the shared PayInfo before reporting
                    // the choice.
                    payInfo.bankCardId = selectedItemInfo.bankCardId;
                    choosePayType(redPacketInfo, payInfo);
                }
            } else if (selectedItemInfo.payType == 0) {
                if (isChangeAvailable) {
                    payInfo.payType = 0;
                    choosePayType(redPacketInfo, payInfo);
                }
            } else if (selectedItemInfo.payType == 3) {
                if (selectedItemInfo.aliPayAvailable) {
                    // Copies 3 or 4 from the entry, so PayInfo.payType matches the wallet that was
                    // tapped.
                    payInfo.payType = selectedItemInfo.payType;
                    choosePayType(redPacketInfo, payInfo);
                }
            } else if (selectedItemInfo.payType == 4) {
                if (selectedItemInfo.wxPayAvailable) {
                    payInfo.payType = selectedItemInfo.payType;
                    choosePayType(redPacketInfo, payInfo);
                }
            }
        } else {
            // Only bank cards and the "add bank card" entry are listed here
            if (position == payTypeList.size() - 1 &&payTypeList.get(position).payType == 2 ) {
                payInfo.payType = 2;
                choosePayType(redPacketInfo, payInfo);
                Intent addBankCardIntent = new Intent(getActivity(), RPBankCardActivity.class);
                addBankCardIntent.putExtra("bind_from_tag", 1);
                addBankCardIntent.putExtra("extra_charge_amount", redPacketInfo.redPacketAmount);
                startActivityForResult(addBankCardIntent, 1);
            } else {
                // Any position other than the add-card entry is taken to be a bank card, and only
                // cards marked jdAvailable are accepted.
                PayTypeInfo selectedItemInfo = payTypeList.get(position);
                if (selectedItemInfo.jdAvailable) {
                    payInfo.payType = 1;
                    payInfo.bankName = selectedItemInfo.bankName;
                    payInfo.cardSuffix = selectedItemInfo.cardSuffix;
                    payInfo.phoneNo = selectedItemInfo.phoneNo;
                    payInfo.bankCardId = selectedItemInfo.bankCardId;
                    choosePayType(redPacketInfo, payInfo);
                }
            }
        }
    }
}
