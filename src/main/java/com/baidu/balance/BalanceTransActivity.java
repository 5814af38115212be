/*
 * Shows the wallet balance transaction history as a pull-to-refresh list that loads one page at a
 * time. onCreate builds the views and calls queryRecords. queryRecords sends a TransListBean
 * request for page currPage, with this activity as the callback. handleResponse or handleFailure
 * then update records, the page counter and the empty view. currPage counts the pages already
 * received, so a request for page 0 replaces the list and any later page is appended. errorState
 * picks the message showError puts in the empty view: 1 for not logged in, 2 for a load error,
 * anything else for no records.
 */
package com.baidu.balance;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.balance.beans.TransListBean;
import com.baidu.balance.beans.BeanFactory;
import com.baidu.balance.datamodel.TransListResponse;
import com.baidu.balance.datamodel.TransListResponse.TransItem;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.widget.NetImageView;
import com.baidu.wallet.base.widget.PullToRefreshListView;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.plugins.pluginfake.PluginBeanActivity;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.ResUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 余额详情
 */
public class BalanceTransActivity extends PluginBeanActivity {
    /**
     * Formats the last-updated label on the pull-to-refresh header; 14:05 on 3 March prints as
     * 03-03 14:05.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Row positions whose goods name may span several lines; every other row is kept to a single
     * line. It is emptied when page 0 is loaded again, because the positions then refer to new
     * rows.
     */
    Set expandedItems;
    /**
     * Number of pages received so far, which is also the page number sent with the next request;
     * each response that carries rows raises it by one.
     */
    int currPage = 0;
    /**
     * Selects the empty-view message in showError: 1 means not logged in, 2 means load error, and
     * any other value means no records. handleResponse resets it to 0.
     */
    int errorState = 0;
    private TransAdapter adapter;
    private PullToRefreshListView refreshView;
    /**
     * Rows shown by the adapter, in the order the pages arrived. It is created in onCreate after
     * initViews, so until then the adapter counts a null list as empty.
     */
    private List records;
    private ListView listView;
    private View emptyView;
    /**
     * Set when a request is sent; onCreate only starts the first query while it is false.
     */
    private boolean loading = false;

    @SuppressLint({"InlinedApi", "NewApi"})
    private void initViews() {
        refreshView = (PullToRefreshListView) findViewById(ResUtils.id(mAct, "bd_wallet_pull_up_view"));
        refreshView.setPullLoadEnabled(false);
        refreshView.setPullRefreshEnabled(true);
        refreshView.setScrollLoadEnabled(true);
        listView = refreshView.getRefreshableView();
        listView.setBackgroundColor(ResUtils.getColor(mAct, "bd_wallet_white"));
        listView.setAlwaysDrawnWithCacheEnabled(true);
        listView.setCacheColorHint(ResUtils.getColor(mAct, "bd_wallet_white"));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        // setOverScrollMode only exists from API level 9, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        emptyView = findViewById(ResUtils.id(mAct, "bd_wallet_empty_list"));
        View button = emptyView.findViewById(ResUtils.id(mAct, "bd_wallet_do"));
        button.setOnClickListener(new TransEmptyClickListener(this));
        adapter = new TransAdapter(listView);
        listView.setAdapter(adapter);

        refreshView.setOnRefreshListener(new TransRefreshListener(this));
        listView.setOnItemClickListener(new TransItemClickListener(this));
    }

    /**
     * 显示错误信息
     */
    private void showError(String message) {
        // Runs from request callbacks, so it does nothing once the empty view or the activity is
        // gone.
        if (emptyView == null || getActivity() == null) {
            return;
        }
        TextView errorTip = (TextView) emptyView.findViewById(ResUtils.id(getActivity(),
                "bd_wallet_error_tip"));
        Button button = (Button) emptyView.findViewById(ResUtils.id(getActivity(),
                "bd_wallet_do"));
        // A load error shows the given message, or the default text when the message is null or
        // empty, together with a reload button.
        if (errorState == 2) {
            if (TextUtils.isEmpty(message)) {
                errorTip.setText(ResUtils.getString(getActivity(), "bd_wallet_load_error"));
            } else {
                errorTip.setText(message);
            }

            button.setVisibility(View.VISIBLE);
            button.setText(ResUtils.getString(getActivity(), "bd_wallet_reload"));
        } else if (errorState == 1) {
            errorTip.setText(ResUtils.getString(getActivity(), "bd_wallet_not_login"));
            button.setVisibility(View.VISIBLE);
            button.setText(ResUtils.getString(getActivity(), "bd_wallet_login_now"));
        } else {
            button.setVisibility(View.GONE);
            errorTip.setText(ResUtils.getString(getActivity(), "bd_wallet_no_record"));
        }

        // Every branch ends with the empty view visible and records cleared, so rows and the
        // message are never shown together. records must already exist at this point.
        emptyView.setVisibility(View.VISIBLE);
        records.clear();
        adapter.notifyDataSetChanged();

    }

    @SuppressLint("HandlerLeak")
    void queryRecords(boolean showDialog) {
        if (getActivity() == null) {
            return;
        }
        LogUtil.d("BDWalletContentFragement. queryRecords. curr page = "
                + currPage);
        if (showDialog) {
            GlobalUtils.safeShowDialog(getActivity(), -1, "");
        }
        loading = true;
        //发起交易记录请求
        TransListBean tlb = (TransListBean) BeanFactory.getInstance().getBean(mAct,
                4, "BalanceTransActivity");
        // The bean comes from BeanFactory under the tag BalanceTransActivity, the same tag
        // onDestroy passes to removeAllBeans.
        tlb.setPageNo(currPage);
        tlb.setResponseCallback(this);
        tlb.execBean();
    }

    /**
     * 隐藏空白提示
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    final void login(boolean reload) {
        if (getActivity() == null) {
            return;
        }
        // Starts the wallet login with a callback that holds this activity; reload plays no part
        // here.
        BaiduWallet.getInstance().login(new TransLoginCallback(this));
    }

    @Override
    public void handleFailure(int beanId, int errCode, String errMsg) {
        super.handleFailure(beanId, errCode, errMsg);
        GlobalUtils.safeDismissDialog(getActivity(), -1);
        // Code 5003 means not logged in, so the not-login view is shown first. If the wallet still
        // reports a login, the error is passed to it, the local account is logged out, errMsg is
        // toasted when present and the activity closes.
        if (errCode == 5003) {
            errorState = 1;
            showError(null);
            // 没登陆
            if (BaiduWallet.getInstance().isLogin()) {
                BaiduWallet.getInstance().handlerWalletError(5003);
                AccountManager.getInstance(getActivity().getApplicationContext()).logout();
                if (!TextUtils.isEmpty(errMsg)) {
                    GlobalUtils.toast(getActivity(), errMsg);
                }
                finish();
            }
        } else {
            // A failure on the first page, such as a pull-down refresh, replaces the list with the
            // load-error view and stops the pull-down indicator. A failure on a later page only
            // stops the pull-up footer and keeps the rows already shown.
            if (currPage == 0) {
                errorState = 2;
                showError(null);
                refreshView.onPullDownRefreshComplete();
            } else {
                refreshView.onPullUpRefreshComplete();
            }
        }
    }

    @Override
    public void handleResponse(int beanId, Object response, String originalData) {
        GlobalUtils.safeDismissDialog(getActivity(),
                -1);
        Date now = Calendar.getInstance().getTime();

        // Both pull indicators are stopped on every response, so neither keeps spinning whichever
        // gesture started the request.
        refreshView
                .setLastUpdatedLabel(String.format(
                        ResUtils.getString(mAct, "bd_wallet_refresh_time"),
                        dateFormat.format(now)));
        refreshView.onPullUpRefreshComplete();
        refreshView.onPullDownRefreshComplete();

        TransListResponse tlr = (TransListResponse) response;
        errorState = 0;

        // For a page with rows, page 0 replaces the old rows and expanded positions, and later
        // pages are appended. More data remains while fewer rows than tlr.total are held: with a
        // total of 45, holding 40 rows keeps the scroll load on and holding 45 turns it off.
        if (tlr != null && tlr.items != null && tlr.items.length > 0) {
            if (currPage == 0) {
                records.clear();
                expandedItems.clear();
            }
            currPage++;
            records.addAll(Arrays.asList(tlr.items));
            LogUtil.d("queryRecords. handleMessage. list size = "
                    + records.size());
            adapter.notifyDataSetChanged();
            boolean more = records.size() < tlr.total;
            refreshView.setHasMoreData(more);
            hideEmptyView();

        } else {
            LogUtil.d("queryRecords. handleMessage. 没有交易记录");
            // An empty later page leaves the current rows in place. Only an empty first page shows
            // the no-records message, since errorState is 0 here.
            if (currPage == 0) {
                showError(null);
            }

        }

    }

    /**
     * Holds a row's views so that a recycled row skips the findViewById lookups.
     */
    class TransViewHolder {
        private TextView transTime;
        private TextView amount;

        TextView goodsName;

        private NetImageView icon;

        private TransViewHolder() {
        }
    }

    private final class TransAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private TransAdapter(ListView listView) {
            inflater = LayoutInflater.from(mAct);
        }

        /**
         * Casts the raw list entry, so records must hold TransItem objects.
         */
        public TransItem getItemAt(int position) {
            return (TransListResponse.TransItem) records
                    .get(position);
        }

        @Override
        public int getCount() {
            return records != null ? records.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id does not follow its row across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TransViewHolder viewHolder = null;
            // A new row is inflated and its holder stored as the view tag; a recycled row gets its
            // holder back from that tag.
            if (convertView == null) {

                viewHolder = new TransViewHolder();
                convertView = inflater.inflate(ResUtils.layout(mAct, "wallet_balance_trans_item"), null);
                viewHolder.goodsName = ((TextView) convertView.findViewById(ResUtils.id(mAct, "bd_wallet_goods_name")));
                viewHolder.transTime = ((TextView) convertView.findViewById(ResUtils.id(mAct, "bd_wallet_trans_time")));
                viewHolder.icon = (NetImageView) convertView.findViewById(ResUtils.id(mAct, "bd_wallet_desc_img"));
                viewHolder.amount = ((TextView) convertView.findViewById(ResUtils.id(mAct, "bd_wallet_trans_amount")));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TransViewHolder) convertView.getTag();
            }

            TransItem item = getItemAt(position);
            // The amount is formatted with the bd_wallet_yuan string resource as the pattern.
            String amountStr = String.format(ResUtils.getString(mAct, "bd_wallet_yuan"), item.amount);
            viewHolder.amount.setText(amountStr);
            viewHolder.transTime.setText(item.transTime);
            // Set on every bind because a recycled row may still carry another position's line
            // setting.
            viewHolder.goodsName.setSingleLine(!expandedItems.contains(position));
            viewHolder.goodsName.setText(item.goodsName);

            // Visibility is set in both branches for the same reason, and the image is loaded only
            // when a URL is present.
            if (TextUtils.isEmpty(item.iconUrl)) {
                viewHolder.icon.setVisibility(View.GONE);
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(item.iconUrl)) {
                viewHolder.icon.setImageUrl(item.iconUrl);
            }
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout(mAct, "wallet_balance_trans"));
        initActionBar("wallet_balance_history");
        // Created before any row is drawn, since getView reads it.
        expandedItems = new HashSet();
        initViews();
        // records is created and page currPage is queried with a progress dialog only when no
        // request is pending.
        if (!loading) {
            records = new ArrayList();
            queryRecords(true);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the beans created under this activity's tag in queryRecords.
        BeanManager.getInstance()
                .removeAllBeans("BalanceTransActivity");
        super.onDestroy();
    }


}
