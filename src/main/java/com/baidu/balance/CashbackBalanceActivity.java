/*
 * Shows the cashback balance and a pull-to-refresh list of cashback entries, loaded in chunks
 * through a CashbackListBean. refresh, or a later load when the list is scrolled, calls
 * queryRecords, which sends the offset of the next entry. handleResponse writes the balance,
 * appends the entries and decides whether more remain. handleFailure routes the error code to
 * login, account verification, a toast or the empty view. The latest CashbackResponse, records and
 * currPage are saved in onSaveInstanceState and restored in onCreate, where updateContent redraws
 * them without a request. loading blocks refresh while a request is in flight and is cleared by
 * either callback.
 */
package com.baidu.balance;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.balance.beans.CashbackListBean;
import com.baidu.balance.beans.BeanFactory;
import com.baidu.balance.datamodel.CashbackResponse;
import com.baidu.balance.datamodel.CashbackResponse.CashbackItem;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.widget.NetImageView;
import com.baidu.wallet.base.widget.PullToRefreshListView;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.plugins.pluginfake.PluginBeanActivity;
import com.baidu.wallet.core.utils.DisplayUtils;
import com.baidu.wallet.core.utils.GlobalUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.PassUtil;
import com.baidu.wallet.core.utils.ResUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Description:返现
 */
public class CashbackBalanceActivity extends PluginBeanActivity {
    /**
     * Tag for the beans created here; onDestroy removes beans by the same tag.
     */
    private static final String TAG = CashbackBalanceActivity.class.getSimpleName();
    /**
     * Row positions whose action description may wrap; all other rows are single-line. It is
     * cleared when page 0 is loaded again.
     */
    Set expandedItems;
    /**
     * Last response received; it supplies the balance and total and is saved with the instance
     * state.
     */
    private CashbackResponse response;
    /**
     * Counts the responses that brought entries. At 0 the next request starts from the first entry
     * and replaces the list.
     */
    int currPage = 0;
    private CashbackAdapter adapter;
    private PullToRefreshListView refreshView;
    private ArrayList records;
    private ListView listView;
    private View emptyView;
    private TextView balanceView;
    /**
     * Set to 2 after a failure with nothing listed and to 0 after a response; showEmptyState lays
     * out the empty view from it.
     */
    private int errorState = 0;
    /**
     * True from queryRecords until either callback runs; refresh does nothing while it is set.
     */
    private boolean loading = false;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @SuppressLint("NewApi")
    private void initViews() {
        balanceView = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_balance"));
        emptyView = findViewById(ResUtils.id(mAct, "bd_wallet_empty_list"));
        refreshView = (PullToRefreshListView) findViewById(ResUtils
                .id(mAct, "bd_wallet_pull_up_view"));
        // Pull-down refresh and scroll-to-bottom loading are on, and pull-up loading is off.
        refreshView.setPullLoadEnabled(false);
        refreshView.setPullRefreshEnabled(true);
        refreshView.setScrollLoadEnabled(true);
        listView = refreshView.getRefreshableView();
        listView.setBackgroundColor(ResUtils.getColor(mAct, "ebpay_white"));
        listView.setAlwaysDrawnWithCacheEnabled(true);
        listView.setCacheColorHint(ResUtils.getColor(mAct, "ebpay_white"));
        // Rows are separated by a 0.5dp line in the bd_wallet_text_e4e4e4 colour.
        listView.setDivider(new ColorDrawable(ResUtils.getColor(mAct,
                "bd_wallet_text_e4e4e4")));
        listView.setDividerHeight(DisplayUtils.dip2px(mAct, 0.5f));
        listView.setFadingEdgeLength(0);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        // Before any data arrives, the balance shows the placeholder __.__ in the ebpay_yuan
        // format. Only the last character of the formatted text is drawn at 15dp; for formatted
        // text of 8 characters the span covers index 7 to 8.
        String balanceText = String.format(ResUtils.getString(mAct, "ebpay_yuan"), "__.__");
        SpannableString ss = new SpannableString(balanceText);
        ss.setSpan(new AbsoluteSizeSpan(15, true), ss.length() - 1, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceView.setText(ss);

        adapter = new CashbackAdapter(listView);
        listView.setAdapter(adapter);
        // Row taps and refresh gestures get listeners that hold this activity.
        listView.setOnItemClickListener(new CashbackItemClickListener(this));
        refreshView.setOnRefreshListener(new CashbackRefreshListener(this));
    }

    /**
     * Paging is by offset, not by page number. Page 0 starts at 0, and later loads start at the
     * number of entries already held, so after a first response of 10 entries the next start is
     * 10.
     */
    void queryRecords(boolean showDialog) {
        if (showDialog) {
            GlobalUtils.safeShowDialog(mAct, -1, "");
        }
        loading = true;
        CashbackListBean cashbackListBean = (CashbackListBean) BeanFactory.getInstance()
                .getBean(mAct, 6, TAG);
        if (currPage == 0) {
            cashbackListBean.setStart(0);
        } else {
            cashbackListBean
                    .setStart(records != null ? records.size() : 0);
        }
        cashbackListBean.setResponseCallback(this);
        cashbackListBean.execBean();
    }

    /**
     * Error codes handed on to the base class handler. handleFailure deals with -8 and 5003 in
     * earlier branches, so only -2, -3 and -4 reach the base class through this check.
     */
    private boolean isFatalError(int errCode) {
        return errCode == 5003
                || errCode == -2
                || errCode == -3
                || errCode == -4
                || errCode == -8;
    }

    /**
     * Ignored while a request is in flight. Otherwise it starts over at page 0 with an empty list,
     * so the next offset is 0, and tells the list that its rows are gone.
     */
    final void refresh() {
        if (!loading) {
            currPage = 0;
            records = new ArrayList();
            adapter.notifyDataSetChanged();
            queryRecords(true);
        }
    }

    /**
     * Redraws from a restored response without sending a request. The balance is shown, as 0 when
     * empty, with the same 15dp last character. When records exist, the list is notified, the
     * has-more flag is set and the list view is shown. A total of 0 or less means no more data.
     */
    private void updateContent() {
        if (response != null) {
            String balance = response.balance;
            String balanceText = String.format(ResUtils.getString(mAct, "ebpay_yuan"), (TextUtils.isEmpty(balance) ? "0" : balance));
            SpannableString ss = new SpannableString(balanceText);
            ss.setSpan(new AbsoluteSizeSpan(15, true), ss.length() - 1, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            balanceView.setText(ss);
            if (records != null) {
                adapter.notifyDataSetChanged();
                boolean hasMore = false;
                if (response.total > 0) {
                    try {
                        hasMore = records.size() < response.total;
                    } catch (Exception e) {
                    }
                    refreshView.setHasMoreData(hasMore);
                } else {
                    refreshView.setHasMoreData(false);
                }
                showListState();
            }
        }
    }

    /**
     * Used when there is nothing to list. With errorState 2 the picture, tip and retry text are
     * hidden and the balance shows _ _. With errorState 0 the picture appears with the no-cashback
     * tip. In both cases the list is then hidden behind the empty view, and records is cleared so
     * the adapter shows no rows.
     */
    private void showEmptyState() {
        if (emptyView != null) {
            TextView retryView = (TextView) emptyView
                    .findViewById(ResUtils.id(mAct, "bd_wallet_error_do"));

            if (errorState == 2) {
                ImageView image = (ImageView) emptyView
                        .findViewById(ResUtils.id(mAct, "bd_wallet_empty_img"));
                image.setVisibility(View.GONE);
                TextView empty = (TextView) emptyView
                        .findViewById(ResUtils.id(mAct, "bd_wallet_error_tip"));
                empty.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                String balanceText = String.format(ResUtils.getString(mAct, "ebpay_yuan"), "_ _");
                SpannableString ss = new SpannableString(balanceText);
                ss.setSpan(new AbsoluteSizeSpan(15, true), ss.length() - 1, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                balanceView.setText(ss);
            } else if (errorState == 0) {
                ImageView image = (ImageView) emptyView
                        .findViewById(ResUtils.id(mAct, "bd_wallet_empty_img"));
                image.setVisibility(View.VISIBLE);
                TextView empty = (TextView) emptyView
                        .findViewById(ResUtils.id(mAct, "bd_wallet_error_tip"));
                empty.setVisibility(View.VISIBLE);
                empty.setText(ResUtils.getString(mAct, "wallet_cashback_no_tip"));
                retryView.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            records.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses showEmptyState: the list takes the place of the empty view, and records is left as
     * it is.
     */
    private void showListState() {
        emptyView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
    }

    /* (non-Javadoc)
     * @see com.baidu.wallet.core.plugins.pluginfake.PluginBeanActivity#handleFailure(int, int, java.lang.String)
     */
    @Override
    public void handleFailure(int beanId, int errCode, String errMsg) {
        // loading is cleared for every bean id, before the bean check, so a refresh can start
        // again after a failure.
        loading = false;
        // Only the cashback list bean is handled. The dialog and both pull indicators are stopped
        // before the error code is examined.
        if (beanId == 6) {
            GlobalUtils.safeDismissDialog(getActivity(), -1);
            refreshView.onPullDownRefreshComplete();
            refreshView.onPullUpRefreshComplete();

            // Not logged in: after a toast, the wallet error is reported, the account is logged
            // out and the activity closes, so no empty view is shown.
            if (errCode == 5003) {
                // 没登陆
                GlobalUtils.toast(mAct,
                        ResUtils.getString(getActivity(), "wallet_base_please_login"));
                BaiduWallet.getInstance().handlerWalletError(5003);
                AccountManager.getInstance(mAct.getApplicationContext()).logout();
                finish();
            } else if (errCode == 100035 || errCode == 100036) {
                int type = 1;
                if (errCode == 100036) {
                    type = 2;
                }
                PassUtil.passNormalized(getActivity(), errMsg, type,
                        new CashbackPassCallback(this));
            } else {
                // For other codes, -8 toasts the no-network text, the codes in isFatalError go to
                // the base class, and the rest toast errMsg, or the fp_get_data_fail text when
                // errMsg is empty.
                if (errCode == -8) {
                    GlobalUtils.toast(mAct,
                            ResUtils.getString(getActivity(), "ebpay_no_network"));
                } else if (isFatalError(errCode)) {
                    super.handleFailure(beanId, errCode, errMsg);
                } else {
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = ResUtils.getString(getActivity(),
                                "fp_get_data_fail");
                    }
                    GlobalUtils.toast(getActivity(), errMsg);
                }
                // A failure switches to the error empty view only when nothing is listed;
                // otherwise the rows already shown stay.
                if (records == null || records.size() == 0) {
                    errorState = 2;
                    showEmptyState();
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.baidu.wallet.core.plugins.pluginfake.PluginBeanActivity#handleResponse(int, java.lang.Object, java.lang.String)
     */
    @Override
    public void handleResponse(int beanId, Object response, String originalData) {
        LogUtil.d("walletbalance. handleResponse");
        // loading is cleared for any bean id.
        loading = false;
        if (beanId == 6) {
            GlobalUtils.safeDismissDialog(getActivity(), -1);
            Date now = Calendar.getInstance().getTime();
            refreshView.setLastUpdatedLabel(String.format(
                    ResUtils.getString(mAct, "bd_wallet_refresh_time"), dateFormat.format(now)));
            refreshView.onPullUpRefreshComplete();
            refreshView.onPullDownRefreshComplete();
            // Kept so that onSaveInstanceState and updateContent can reuse it.
            this.response = (CashbackResponse) response;
            errorState = 0;

            // The balance is updated from any non-null response, even one with no entries; an
            // empty balance shows as 0.
            if (this.response != null) {
                String balance = this.response.balance;
                String balanceText = String.format(ResUtils.getString(mAct, "ebpay_yuan"), (TextUtils.isEmpty(balance) ? "0" : balance));
                SpannableString ss = new SpannableString(balanceText);
                ss.setSpan(new AbsoluteSizeSpan(15, true), ss.length() - 1, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                balanceView.setText(ss);
                // When entries are present, page 0 replaces the rows and expanded positions, and
                // later loads are appended. More remain while fewer entries than total are held:
                // with a total of 25, holding 20 keeps the scroll load on and holding 25 stops it.
                // A total of 0 or less turns it off.
                if (this.response.items != null && this.response.items.length > 0) {
                    if (currPage == 0) {
                        records.clear();
                        expandedItems.clear();
                    }
                    currPage++;
                    records.addAll(Arrays.asList(this.response.items));
                    adapter.notifyDataSetChanged();
                    boolean more = false;
                    if (this.response.total > 0) {
                        try {
                            more = records.size() < this.response.total;
                        } catch (Exception e) {
                        }

                        refreshView.setHasMoreData(more);
                    } else {
                        refreshView.setHasMoreData(false);
                    }
                    showListState();
                } else if (records == null || records.size() == 0) {
                    showEmptyState();
                }

            } else if (records == null || records.size() == 0) {
                showEmptyState();
            }

        }
    }

    /**
     * Holds a row's views; bind fills them from one entry and skips any view that was not found.
     */
    class CashbackViewHolder {
        private NetImageView icon;
        TextView actionDesc;
        private TextView logTime;
        private TextView score;
        private TextView deduction;

        private CashbackViewHolder() {
        }

        /**
         * A null item leaves the row as it was, and empty text fields are shown as empty strings.
         */
        public void bind(CashbackItem item) {
            if (item != null) {
                if (actionDesc != null) {
                    actionDesc.setText(TextUtils.isEmpty(item.actionDesc) ? "" : item.actionDesc);
                }
                if (logTime != null) {
                    logTime.setText(TextUtils.isEmpty(item.logTime) ? "" : item.logTime);
                }
                // The amount is formatted with ebpay_yuan, and type decides the sign: 2 prefixes
                // +, 1 prefixes -, and 0 or any other value adds none. An empty amount leaves the
                // score blank.
                if (score != null) {
                    StringBuffer sbSpan = new StringBuffer();
                    if (!TextUtils.isEmpty(item.amount)) {
                        switch (item.type) {
                            case 2:
                                sbSpan.append("+")
                                        .append(String.format(ResUtils.getString(mAct, "ebpay_yuan"), item.amount));
                                break;
                            case 1:
                                sbSpan.append("-")
                                        .append(String.format(ResUtils.getString(mAct, "ebpay_yuan"), item.amount));
                                break;
                            case 0:
                            default:
                                sbSpan.append(String.format(ResUtils.getString(mAct, "ebpay_yuan"), item.amount));
                                break;
                        }
                    }
                    score.setText(sbSpan.toString());
                }
                if (deduction != null) {
                    deduction.setText(TextUtils.isEmpty(item.deduction) ? "" : item.deduction);
                }
                // The icon is loaded only for a non-empty URL. Otherwise it is made INVISIBLE,
                // which keeps its space in the row.
                if (icon != null) {
                    System.out.println(item.iconUrl);
                    if (!TextUtils.isEmpty(item.iconUrl)) {
                        icon.setImageUrl(item.iconUrl);
                    }
                    icon.setVisibility(TextUtils.isEmpty(item.iconUrl) ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    private final class CashbackAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        private CashbackAdapter(ListView listView) {
            inflater = LayoutInflater.from(mAct);
        }

        /**
         * Casts the raw entry, so records must hold CashbackItem objects, including entries
         * restored from the saved state.
         */
        public CashbackItem getItemAt(int position) {
            return (CashbackResponse.CashbackItem) records.get(position);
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
            // Positions are used as ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CashbackViewHolder viewHolder = null;
            // A new row is inflated and its holder kept in the view tag; a recycled row reuses
            // that holder.
            if (convertView == null) {

                viewHolder = new CashbackViewHolder();
                convertView = inflater.inflate(ResUtils.layout(mAct, "wallet_balance_cashback_item"),
                        null);
                viewHolder.icon = (NetImageView) convertView
                        .findViewById(ResUtils.id(mAct, "cashback_icon"));
                viewHolder.actionDesc = (TextView) convertView
                        .findViewById(ResUtils.id(mAct, "banzhuanfen_action_desc"));
                viewHolder.logTime = (TextView) convertView
                        .findViewById(ResUtils.id(mAct, "banzhuanfen_log_time"));
                viewHolder.score = (TextView) convertView
                        .findViewById(ResUtils.id(mAct, "baizhuanfen_score"));
                viewHolder.deduction = (TextView) convertView
                        .findViewById(ResUtils.id(mAct, "baizhuanfen_deduction"));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CashbackViewHolder) convertView.getTag();
            }

            CashbackItem item = getItemAt(position);
            // Set on each bind because a recycled row may carry another position's line setting.
            viewHolder.actionDesc.setSingleLine(!expandedItems.contains(position));
            viewHolder.bind(item);
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.layout(mAct, "wallet_balance_cashbackaccumulate"));
        initActionBar("wallet_cashback");
        // Created before initViews attaches the adapter, since getView reads it.
        expandedItems = new HashSet();
        initViews();
        // Restoring a saved response skips the network request; with none saved yet (recreated
        // before the first answer) the records are requested again. The keys must match those
        // written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getSerializable("mResponse") != null) {
            records = (ArrayList) savedInstanceState.getSerializable("mBalanceRecords");
            currPage = (Integer) savedInstanceState.getSerializable("mCurrPage");
            response = (CashbackResponse) savedInstanceState.getSerializable("mResponse");
            updateContent();
        } else {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the beans created under TAG in queryRecords.
        BeanManager.getInstance().removeAllBeans(TAG);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the three values that onCreate reads back under the same keys; records and
        // response are stored as Serializable values.
        outState.putInt("mCurrPage", currPage);
        outState.putSerializable("mBalanceRecords", records);
        outState.putSerializable("mResponse", response);
        super.onSaveInstanceState(outState);
    }
}
