/*
 * Walks the user through three lists. Each item click stores its part of the bank address in the
 * WithdrawInfo taken from the arguments and asks the presenter for the next list with the next
 * mode number. The presenter answers through showProvinceList, showCityList or showBankBranchList,
 * and each of them rebuilds the adapter through showList. The mode field records which list is
 * showing, so onItemClick knows what a click means. The last click sends the filled WithdrawInfo
 * through completeBankInfo, and completeAndRefresh then returns to the withdraw screen.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.BankInfoContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.BankInfoPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.CityAdapter;
import com.ralnebex.redpacketui.callback.ItemClickListener;
import com.ralnebex.redpacketui.ui.base.MvpActivity;

import java.util.ArrayList;

/**
 * Completes the bound card's bank information before a withdrawal: the user picks a province, a
 * city in it, then a branch of the card's bank in that city, and the choice is sent with the card.
 * WithdrawFragment opens it over itself as its target and goes on once the card is complete.
 */
public class BankInfoFragment extends MvpActivity
        implements BankInfoContract.View, ItemClickListener.OnItemClickListener {
    // the list shown: 276 provinces, 286 cities, 296 branches (CityAdapter's modes)
    private int mode;
    /**
     * Replaced for every list, so positions in onItemClick index the list now on screen.
     */
    private CityAdapter adapter;
    private RecyclerView listView;
    private WithdrawInfo withdrawInfo;
    /**
     * Empty until a branch list arrives; it becomes the prefix of the chosen branch's full name.
     */
    private String companyName = "";

    public static BankInfoFragment newInstance(WithdrawInfo withdrawInfo) {
        BankInfoFragment fragment = new BankInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("withdraw_info", withdrawInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_bank_info;
    }

    @Override
    protected View getTargetLayout() {
        // Called from the base's onViewCreated, when getView() is already set.
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // This one object is filled in place through all three steps, collecting province, city
        // and branch before it is sent.
        withdrawInfo = getArguments().getParcelable("withdraw_info");
        listView = (RecyclerView) rootView.findViewById(R.id.bank_info_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.addOnItemTouchListener(new ItemClickListener(context, this));
        ((BankInfoContract.Presenter) presenter).loadBankProvince(276);
        // Covers the target while the province request runs; showList or an error callback hides
        // it.
        showLoading();
    }

    @Override
    public IBasePresenter createPresenter() {
        return new BankInfoPresenter();
    }

    private void showList(int listMode, ArrayList<BankInfo> list) {
        hideLoading();
        // Set before the adapter is swapped, so a click on the new list is read in the new mode.
        mode = listMode;
        adapter = new CityAdapter(listMode);
        adapter.setItems(list);
        listView.setAdapter(adapter);
    }

    @Override
    public void showProvinceList(ArrayList<BankInfo> provinceList) {
        showList(276, provinceList);
    }

    @Override
    public void showCityList(ArrayList<BankInfo> cityList) {
        showList(286, cityList);
    }

    @Override
    public void showBankBranchList(ArrayList<BankInfo> branchBanks, String companyName) {
        // the presenter takes a company name common to the branches off each row
        this.companyName = companyName;
        showList(296, branchBanks);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's current list, which showList replaced together with
        // mode.
        BankInfo item = adapter.getBankInfos().get(position);
        BankInfoContract.Presenter bankInfoPresenter = (BankInfoContract.Presenter) presenter;
        if (mode == 276) {
            withdrawInfo.province = item.province;
            withdrawInfo.provinceNo = item.provinceNo;
            bankInfoPresenter.loadBankCity(item.provinceNo, 286);
        } else if (mode == 286) {
            withdrawInfo.city = item.city;
            withdrawInfo.cityNo = item.cityNo;
            // The branch query combines the bound card's bank, taken from withdrawInfo, with the
            // city just chosen.
            bankInfoPresenter.loadBankBranch(withdrawInfo.bankNo, item.cityNo, withdrawInfo.bankName, 296);
        } else {
            // Rebuilds the full branch name from the common prefix and the part the row keeps.
            withdrawInfo.branchName = companyName + item.branchName;
            withdrawInfo.branchCode = item.branchCode;
            bankInfoPresenter.completeBankInfo(withdrawInfo);
        }
        // Covers the list while the next request runs; the matching show or error callback hides
        // it.
        showLoading();
    }

    @Override
    public void completeAndRefresh() {
        hideLoading();
        // The target fragment is the withdraw screen that opened this one; it is read before
        // onBackPressed removes this fragment.
        WithdrawFragment withdrawFragment = (WithdrawFragment) getTargetFragment();
        // back to the withdraw screen, whose withdrawal goes on
        getActivity().onBackPressed();
        // Called after the back press, so the withdraw screen is on top again when it continues.
        withdrawFragment.onCardComplete();
    }

    @Override
    public void onBankInfoError(String code, String msg) {
        hideLoading();
        // Errors leave the current list and mode unchanged, so the user can pick again.
        showToast(msg);
    }

    @Override
    public void onCompleteError(String code, String msg) {
        hideLoading();
        showToast(msg);
    }
}
