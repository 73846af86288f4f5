/*
 * Shows a paged list of red-packet records in a RecyclerView, fed by an RPRecordContract
 * presenter. newInstance puts the user's name and avatar into the arguments, onCreate reads them
 * back, and initViews passes them to the RecordAdapter before it asks for the first page. The
 * presenter answers through refreshListData for the first page, addMoreListData for later pages
 * and onLoadError for failures. The scroll listener and these callbacks share the paging fields,
 * and loadingMore stops the listener from asking for another page while one is pending.
 */
package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RPRecordContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPRecordPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.RecordAdapter;
import com.ralnebex.redpacketui.netstatus.NetworkStatus;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.base.MvpActivity;
import com.ralnebex.redpacketui.utils.PageUtil;

import java.util.ArrayList;

public class RecordFragment extends MvpActivity implements RPRecordContract.View {
    private LinearLayoutManager layoutManager;
    /**
     * Page counter that starts at 1 and is compared with pageCount; the scroll listener raises it
     * and onLoadError lowers it again when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Overwritten by the presenter's nextPage offset, then raised by 12 before each scroll request
     * and lowered by 12 when that request fails.
     */
    private int offset = 0;
    private int pageSize = 12;
    /**
     * Stays 0 until refreshListData computes it, so no scroll can ask for more pages before the
     * first page arrives (1 < 0 is false).
     */
    private int pageCount = 0;
    private boolean loadingMore;
    private RecordAdapter adapter;
    private String userName;
    private String userAvatar;

    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_AVATAR = "user_avatar";

    /**
     * The values go into the arguments Bundle, so they are kept when the fragment is re-created
     * and onCreate reads them back.
     */
    public static RecordFragment newInstance(String userName, String userAvatar) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putString(KEY_USER_NAME, userName);
        args.putString(KEY_USER_AVATAR, userAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getTargetLayout() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString(KEY_USER_NAME);
            userAvatar = getArguments().getString(KEY_USER_AVATAR);
        }
    }

    public RPRecordContract.Presenter<RPRecordContract.View> buildPresenter() {
        return new RPRecordPresenter(0);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        RecyclerView recordList = (RecyclerView) view.findViewById(R.id.record_list);
        recordList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        adapter = new RecordAdapter(context, userName, userAvatar);
        recordList.setLayoutManager(layoutManager);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // More is loaded only when nothing is pending, the last adapter item is visible,
                // the scroll is mostly vertical and pages remain; with 13 items, dy 10 and dx 3,
                // lastIndex must be 12, and 100 > 9 passes.
                if (!loadingMore) {
                    int lastIndex = layoutManager.findLastVisibleItemPosition();
                    if (lastIndex == adapter.getItemCount() - 1 && dy * dy > dx * dx) {
                        if (pageIndex < pageCount) {
                            pageIndex++;
                            offset = offset + 12;
                            // An itemType 2 entry becomes a loading footer at the end of the list;
                            // whichever callback ends the request removes it as the last item.
                            RedPacketInfo info = new RedPacketInfo();
                            info.itemType = 2;
                            adapter.addItem(info);
                            loadingMore = true;
                            // With no network the footer is removed at once and loadingMore is
                            // cleared, so a later scroll can try again.
                            if (NetworkStatus.isNetworkAvailable(context)) {
                                ((RPRecordContract.Presenter) presenter).getRecordList(30, offset, pageSize);
                            } else {
                                showToast(getString(R.string.no_network_connected));
                                adapter.removeItem(adapter.getItemCount() - 1);
                                loadingMore = false;
                            }
                        }
                    }
                }
            }
        });
        // The first page is requested with 20, the same value onLoadError compares the error code
        // with to tell a failed first page from a failed later one.
        recordList.setAdapter(adapter);
        ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageSize);
        showLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_record_fragment;
    }

    @Override
    public void refreshListData(ArrayList<RedPacketInfo> list, RedPacketInfo headerInfo, PageInfo nextPage) {
        hideLoading();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideProgress();
        }
        adapter.setHeader(headerInfo);
        adapter.addItems(list);

        // The server's nextPage values replace the local paging state, and PageUtil derives the
        // page count from the header's totalCount.
        pageSize = nextPage.length;
        offset = nextPage.offset;
        pageCount = PageUtil.getInstance().getPageCount(headerInfo.totalCount);
    }

    @Override
    public void addMoreListData(ArrayList<RedPacketInfo> list, PageInfo nextPage) {
        pageSize = nextPage.length;
        offset = nextPage.offset;
        // While loadingMore is set, the last item is the footer added by the scroll listener, so
        // it is removed before the new items are appended.
        if (!loadingMore) {
            adapter.addItems(list);
        } else {
            adapter.removeItem(adapter.getItemCount() - 1);
            adapter.addItems(list);
        }
        loadingMore = false;
    }

    @Override
    public void onLoadError(String code, String msg) {
        hideLoading();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).hideProgress();
        }
        // The first page failed, so an error view is shown; clicking it shows the activity's
        // progress and asks for the first page again with the current offset and pageSize.
        if (code.equals(String.valueOf(20))) {
            showErrorView(true, "", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RPRecordActivity) getActivity()).showProgress();
                    ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageSize);
                }
            });
            // A toast appears only for the no-network message; for other first-page errors the
            // error view is the only sign.
            if (TextUtils.equals(getString(R.string.error_not_net_connect), msg)) {
                showToast(msg);
            }
        } else {
            // A later page failed: its loading footer goes, and the next scroll asks for it again.
            if (loadingMore) {
                adapter.removeItem(adapter.getItemCount() - 1);
                loadingMore = false;
                pageIndex--;
                // Takes back the 12 that the scroll listener added, so the retry asks for the same
                // offset.
                offset = offset - 12;
            }
            if (!TextUtils.isEmpty(msg)) {
                showToast(msg);
            }
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return buildPresenter();
    }
}
