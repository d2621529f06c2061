/*
 * Lists the phone's contacts, asks the server in batches of 20 for each number's registration or
 * invite status, and lets the user search by name and invite or remind a contact through a share
 * dialog. loadContacts fills allContacts off the main thread, then requests the first batch.
 * encodePhoneNumbers encrypts a batch of unqueried numbers and marks its offset, so the offset is
 * sent once per mode. Each successful full-list response posts refreshTask 400 ms later to fetch
 * the next batch, and scrolling requests a batch past the visible end. The filtering flag picks
 * the list, the offset marks and the query method that every path uses.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TimeUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.CommWebActivity;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.net.ResponseListener;
import com.obbelix.bangbang.model.ContactInfo;
import com.obbelix.bangbang.model.InviteShareBean;
import com.obbelix.bangbang.model.PhoneStatus;
import com.obbelix.bangbang.model.PhoneStatusList;
import com.obbelix.bangbang.share.BaseShareActivity;
import com.obbelix.bangbang.utils.ContactsHelper;
import com.obbelix.bangbang.views.BeatLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll, pull-to-refresh and reload listener; pull-up refresh and scroll-state
 * changes do nothing.
 */
public class ContactInviteActivity extends BaseShareActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        PullToRefreshBase.OnRefreshListener2, BeatLoadingView.OnReloadListener {
    /**
     * Init View
     */
    PullToRefreshListView contactListView;

    /**
     * The ListView inside the pull-to-refresh wrapper; it carries the search header and the
     * adapter.
     */
    private ListView listView;
    /**
     * headerView
     */
    private View headerView;

    /**
     * Each text change reruns the name filter through searchWatcher.
     */
    private EditText searchEditText;
    /**
     * 搜索按钮 / 清除搜索内容按钮
     */
    private ImageView searchButton;
    /**
     * Shown only while the search box has text; clicking it empties the box, which puts the list
     * back on all contacts.
     */
    ImageView clearButton;
    /**
     * Adapter
     */
    ContactAdapter adapter;

    /**
     * TAG*
     **/
    private final String tag = getClass().getSimpleName();

    /**
     * 标记页面UI是否加载完成
     */
    private boolean loaded = false;

    /**
     * Every contact read from ContactsHelper. filteredContacts holds references to these same
     * objects, so a status set through either list shows in both.
     */
    List<ContactInfo> allContacts = new ArrayList<ContactInfo>();
    /**
     * Rebuilt from allContacts for each non-empty search text; the adapter is switched to it by
     * filterContacts and by search responses.
     */
    List<ContactInfo> filteredContacts = new ArrayList<ContactInfo>();

    ContactsHelper contactsHelper;

    /**
     * True from a non-empty search until the box is cleared or a full-list status response
     * arrives. It is read by encodePhoneNumbers, markIfNew, clearSelection, refreshTask, onScroll
     * and the pull-down refresh.
     */
    boolean filtering = false;
    boolean firstLoad = true;

    BeatLoadingView loadingView;
    int scrollOffset = 0;

    /**
     * Runs refreshTask on the main thread; onDestroy removes its pending callbacks, so no batch is
     * chained after the screen is gone.
     */
    Handler handler = new Handler();

    /**
     * 上次可见区域的末尾位置
     **/
    private int lastVisibleEnd;

    /**
     * Each successful full-list batch advances this by 20. The chained batch then starts at it, so
     * after the first response it begins at index 20.
     */
    int lastRequestIndex;

    /**
     * 发送过请求的标记
     */
    List<String> invitedPhonesAll = new ArrayList<String>();
    /**
     * Like invitedPhonesAll, this holds batch start offsets as strings, not phone numbers. This
     * set is for the filtered list and is cleared on each new search text and on a filtered
     * pull-down refresh.
     */
    List<String> invitedPhonesFiltered = new ArrayList<String>();

    /**
     * Skin colours filled by applySkin. getView applies them only when a row is first inflated, so
     * recycled rows keep the colours they were created with.
     */
    private int lineBelowIndexLetterColor;
    private int indexLetterColor;
    private int contactItemBgColor;
    private int lineBetweenItemColor;
    private int contactNameColor;
    private int btnInviteTextColor;
    /**
     * Kept as a ConstantState so that each row gets its own Drawable through newDrawable instead
     * of sharing one instance.
     */
    private Drawable.ConstantState btnInviteBackground;

    /**
     * 搜索框监听
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button follows whether there is text, and the filter runs on every edit,
            // including the empty text set by the clear button.
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            filterContacts(s.toString());
        }
    };

    /**
     * 逐条查询明细
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Both branches start at lastRequestIndex, and encodePhoneNumbers also reads
            // filtering, so the flag's value when the task fires, not when it was posted, decides
            // which list is queried.
            if (filtering) {
                // 查询过滤列表
                queryPhoneStatusForSearch(lastRequestIndex, 20, encodePhoneNumbers(lastRequestIndex, 20));
            } else {
                // 查询列表
                queryPhoneStatus(lastRequestIndex, 20, encodePhoneNumbers(lastRequestIndex, 20));
            }
        }
    };

    /**
     * Each row's invite button carries its ContactInfo as its tag, set in getView. The loading
     * dialog is shown once and hidden when the invite response arrives.
     */
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isLoadingShown())
                showLoadingDialog();

            ContactInfo contact = (ContactInfo) v.getTag();

            sendInvite(contact);

        }
    };

    /**
     * Returns null in three cases: the offset is already marked in the current mode, no contact in
     * the range has both an empty status and a phone, or encryption throws. Otherwise it returns
     * the encrypted, Base64-encoded JSON array of those numbers. For two unqueried contacts with
     * phones 123 and 456, the plain text is ["123","456"], encrypted together with the current
     * time in seconds.
     */
    private String encodePhoneNumbers(int offset, int size) {

        String encoded = null;

        // The offset is marked before any request is sent, so a second call for the same offset
        // while the first is in flight returns null.
        if (markIfNew(offset)) {
            String phoneNumbers = "[";
            // The range is clipped to the list size, so an offset past the end produces nothing to
            // send.
            List<ContactInfo> contactList = filtering ? filteredContacts : allContacts;
            for (int i = offset; i < offset + size && i < contactList.size(); i++) {
                // The else below pairs with the inner if. A contact is added only when its status
                // is empty and its phone is not, so a refresh sends only numbers whose status is
                // still unknown.
                ContactInfo contact = contactList.get(i);

                // 状态字段为空，查询状态
                if (!StringUtils.isNotEmpty(contact.getStatus()))
                    if (StringUtils.isEmpty(contact.getPhone()))
                        continue;
                    else
                        phoneNumbers += '"' + contact.getPhone() + '"' + ',';
            }
            // Drops the trailing comma and closes the array; a bare "[" means nothing was
            // collected.
            if (phoneNumbers.length() > 1)
                phoneNumbers = phoneNumbers.substring(0, phoneNumbers.length() - 1) + "]";
            else
                phoneNumbers = null;

            if (phoneNumbers != null) {
                try {
                    encoded = Base64.encodeToString(
                            ApiUrls.encrypt(TimeUtils.getCurrentMillis() / 1000, phoneNumbers.getBytes()), Base64.DEFAULT);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    encoded = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    encoded = null;
                }
            }
        }
        return encoded;
    }

    /**
     * 根据电话号码查询好友注册状态
     *
     * @param offset      下次请求起始位置
     * @param size        下次请求大小
     * @param encodeStart encodeStart 加密后的phoneNumberList
     */
    private void queryPhoneStatus(final int offset, final int size, String encodeStart) {
        // An empty encoding sends nothing and removes the offset's mark from the full-list set, so
        // the next call for that offset counts as new again. It also ends a pending pull refresh,
        // since no response will, and this is where the refreshTask chain stops.
        if (StringUtils.isEmpty(encodeStart)) {
            invitedPhonesAll.remove(String.valueOf(offset));
            if (contactListView.isRefreshing())
                contactListView.onRefreshComplete();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("phoneNoList", encodeStart);
            ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000086"), params,
                    PhoneStatusList.class, new ResponseListener<PhoneStatusList>() {
                @Override
                public void onResponse(PhoneStatusList response) {

                    // A response that arrives after the activity has started finishing is ignored,
                    // leaving the views and the adapter untouched.
                    if (ContactInviteActivity.this.isFinishing())
                        return;
                    hideLoadingDialog();
                    contactListView.onRefreshComplete();

                    // After onReload has shown the loading view, the first response swaps it back
                    // for the list.
                    if (loadingView.getVisibility() != View.GONE) {
                        loadingView.hideAll();
                        contactListView.setVisibility(View.VISIBLE);
                    }

                    // A null or empty status map updates nothing, does not advance
                    // lastRequestIndex and does not post refreshTask, so chaining stops until a
                    // scroll, pull or reload asks again.
                    if (response != null && response.getStatusMap().size() != 0) {
                        AccountUtil.setCurrency(response.getCurrency());
                        Map<String, PhoneStatus> statusList = response.getStatusMap();
                        // Statuses are matched by phone across the whole list, not only the batch,
                        // so every contact sharing a number is updated. The numbers sent were
                        // already stripped of spaces, so the keys match.
                        for (ContactInfo contact : allContacts) {
                            // 更新状态
                            if (statusList.containsKey(contact.getPhone()))
                                contact.setStatus(String.valueOf(statusList.get(contact.getPhone()).getStatus()));
                        }
                        // 标记为搜索过
                        markIfNew(offset);
                        // Counts successful batches whatever their offset: after batches at 0 and
                        // 60 it is 40, and the next chained request starts at 40.
                        lastRequestIndex += size;

                        // The next batch is fetched 400 ms later through refreshTask, while the
                        // list is redrawn now with the new statuses.
                        handler.postDelayed(refreshTask, 400);
                        adapter.setContacts(allContacts);
                        adapter.notifyDataSetChanged();
                    }

                    // 中断后重置
                    if (filtering)
                        filtering = false;
                }
            });
            RequestManager.getInstance(getApplicationContext()).addRequest(request);
        }
    }

    /**
     * 过滤查询明细
     */
    final void queryPhoneStatusForSearch(final int offset, final int size, String number) {

        // As in queryPhoneStatus, an empty encoding ends any pull refresh and unmarks the offset,
        // here in the filtered set. Filtered responses never advance lastRequestIndex or post
        // refreshTask, so later filtered batches come only from scrolling or a refresh.
        if (StringUtils.isEmpty(number)) {
            if (contactListView.isRefreshing())
                contactListView.onRefreshComplete();
            invitedPhonesFiltered.remove(String.valueOf(offset));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("phoneNoList", number);
            ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000086"), params,
                    PhoneStatusList.class, new ResponseListener<PhoneStatusList>() {
                @Override
                public void onResponse(PhoneStatusList response) {

                    if (ContactInviteActivity.this.isFinishing())
                        return;

                    contactListView.onRefreshComplete();
                    // A null response shows the refresh state and an empty status map shows the
                    // empty state; in both cases no status is updated.
                    if (response == null) {
                        loadingView.showRefresh();
                        return;
                    } else if (response.getStatusMap().size() == 0) {
                        loadingView.showEmpty();
                        return;
                    } else {
                        loadingView.hideAll();
                        contactListView.setVisibility(View.VISIBLE);
                        adapter.setContacts(filteredContacts);
                        adapter.notifyDataSetChanged();
                    }

                    Map<String, PhoneStatus> statusList = response.getStatusMap();
                    for (ContactInfo contact : filteredContacts) {
                        // 设置状态
                        if (statusList.containsKey(contact.getPhone()))
                            contact.setStatus(String.valueOf(statusList.get(contact.getPhone()).getStatus()));
                    }
                }
            });
            RequestManager.getInstance(getApplicationContext()).addRequest(request);
        }
    }

    /**
     * 记录请求的位置，防止重复请求,true表示新请求
     */
    private boolean markIfNew(int index) {
        // The mark is the batch's start offset as a string, kept in the set chosen by filtering.
        // For example, markIfNew(20) stores "20" and returns true the first time, then returns
        // false until the mark is removed or the set is cleared.
        boolean isnew = false;
        List<String> l = filtering ? invitedPhonesFiltered : invitedPhonesAll;
        if (!l.contains(String.valueOf(index))) {
            l.add(String.valueOf(index));
            isnew = true;
        } else {
            isnew = false;
        }
        return isnew;
    }

    /**
     * 搜索
     *
     * @param filter 过滤条件
     */
    private void filterContacts(String filter) {

        // Empty text returns before any list is touched. Clearing the box puts the adapter back
        // on the full list.
        if (StringUtils.isEmpty(filter)) {
            filtering = false;
            showAllContacts();
            return;
        }

        // The filtered marks are reset together with the list so the new results are queried from
        // offset 0. filtering is set before encodePhoneNumbers because that method reads the flag
        // to pick the filtered list and mark set.
        filteredContacts.clear();
        invitedPhonesFiltered.clear();
        filtering = true;
        for (ContactInfo contact : allContacts) {
            // This is a case-sensitive substring match on the display name, and matching contacts
            // keep their order from allContacts.
            if (contact.getName().contains(filter))
                filteredContacts.add(contact);
        }

        queryPhoneStatusForSearch(0, 20, encodePhoneNumbers(0, 20));

        adapter.setContacts(filteredContacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * 读取联系人列表
     */
    final void loadContacts() {
        // doInBackground appends to allContacts off the main thread, so each call adds to what is
        // already there rather than replacing it.
        new AsyncTask<Void, Void, List<ContactInfo>>() {

            @Override
            protected List<ContactInfo> doInBackground(Void... arg0) {
                List<ContactInfo> list = contactsHelper.getContacts();
                allContacts.addAll(list);
                return list;
            }

            @Override
            protected void onPostExecute(List<ContactInfo> list) {
                // With no contacts, the empty state is shown and any pull refresh ends; no status
                // request is made.
                if (list == null || list.size() == 0) {
                    loadingView.showEmpty();
                    contactListView.onRefreshComplete();
                    return;
                }
                // Spaces are removed before the first batch is encoded, so the numbers sent and
                // the keys later looked up in the status map are the same strings.
                for (ContactInfo c : list) {
                    // 去除号码中的空格
                    c.setPhone(c.getPhone().replaceAll(" ", ""));
                }
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.hideAll();
                    contactListView.setVisibility(View.VISIBLE);
                }
                showAllContacts();

                queryPhoneStatus(0, 20, encodePhoneNumbers(0, 20));
            }
        }.execute();
    }

    /**
     * 后台处理通讯录
     */
    final void uploadContacts() {
        // syncContacts only starts another task, so onPostExecute hides the loading view as soon
        // as that task has started, not when the contacts JSON is built.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                syncContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loadingView.hideAll();
            }
        }.execute();
    }

    /**
     * 显示全部联系人
     */
    final void showAllContacts() {
        adapter.setContacts(allContacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * ContactAdapter
     */
    class ContactAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ContactInfo> contacts = new ArrayList<ContactInfo>();

        public ContactAdapter() {
            inflater = LayoutInflater.from(ContactInviteActivity.this);
        }

        /**
         * Stores the list reference as given, so later changes to allContacts or filteredContacts
         * appear on the next notifyDataSetChanged.
         */
        public void setContacts(List<ContactInfo> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contactView = null;
            ViewHolder holder = null;
            // New rows are inflated and coloured from the skin fields once; recycled rows reuse
            // their ViewHolder from the view tag and keep those colours.
            if (convertView == null) {
                holder = new ViewHolder();

                contactView = inflater.inflate(R.layout.view_contact_list_item, null);

                holder.nameView = (TextView) contactView.findViewById(R.id.skin_name);
                holder.rewardView = (TextView) contactView.findViewById(R.id.skin_reward);
                holder.inviteButton = (Button) contactView.findViewById(R.id.skin_btn_invite);
                holder.indexLetterView = (TextView) contactView.findViewById(R.id.skin_indexletter);
                holder.lineBelowView = contactView.findViewById(R.id.skin_line_below_indexletter);
                holder.lineBetweenView = contactView.findViewById(R.id.skin_line_between_item);

                holder.nameView.setTextColor(contactNameColor);
                holder.rewardView.setTextColor(indexLetterColor);
                holder.indexLetterView.setTextColor(indexLetterColor);
                holder.lineBelowView.setBackgroundColor(lineBelowIndexLetterColor);
                holder.lineBetweenView.setBackgroundColor(lineBetweenItemColor);

                if (btnInviteBackground != null)
                    holder.inviteButton.setBackgroundDrawable(btnInviteBackground.newDrawable());

                contactView.setBackgroundColor(contactItemBgColor);

                contactView.setTag(holder);

                holder.inviteButton.setOnClickListener(inviteClickListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
                contactView = convertView;
            }

            ContactInfo contact = contacts.get(position);
            // The name is reset on every bind so that the "（成功邀请）" suffix from status 5 does not
            // carry over to a recycled row.
            holder.nameView.setText(contact.getName());
            // An index letter and the line under it head the first row and any row whose first
            // letter differs from the previous row's; other rows show the between-item line
            // instead. A null letter on the previous row counts as the same group.
            if (position > 0) {
                ContactInfo last = contacts.get(position - 1);
                if (last.getFirstLetter() != null && !last.getFirstLetter().equals(contact.getFirstLetter())) {
                    holder.indexLetterView.setText(contact.getFirstLetter());
                    holder.indexLetterView.setVisibility(View.VISIBLE);
                    holder.lineBelowView.setVisibility(View.VISIBLE);
                    holder.lineBetweenView.setVisibility(View.GONE);
                } else {
                    holder.indexLetterView.setVisibility(View.GONE);
                    holder.lineBelowView.setVisibility(View.GONE);
                    holder.lineBetweenView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.indexLetterView.setText(contact.getFirstLetter());
                holder.indexLetterView.setVisibility(View.VISIBLE);
                holder.lineBelowView.setVisibility(View.VISIBLE);
                holder.lineBetweenView.setVisibility(View.GONE);
            }

            holder.inviteButton.setTag(contact);

            // No status yet means this row's batch has not answered, so the button is shown
            // disabled and blank.
            if (StringUtils.isEmpty(contact.getStatus())) {
                holder.inviteButton.setEnabled(false);
                holder.inviteButton.setText("");
                holder.inviteButton.setVisibility(View.VISIBLE);
                holder.rewardView.setVisibility(View.GONE);
            } else {
                // The text colour is reset before the switch because status 4 greys it, and a
                // recycled row would otherwise keep the grey.
                holder.inviteButton.setTextColor(btnInviteTextColor);
                int status = 0;
                // A status that does not parse is shown as 1, an invitable contact.
                try {
                    status = Integer.parseInt(contact.getStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 1;
                }
                // Statuses 1 and 2 offer an invite, 3 a reminder and 4 a disabled registered
                // label. Status 5 marks a successful invite by tinting a name suffix and showing
                // the reward points instead of the button.
                switch (status) {
                    case 1:
                        holder.inviteButton.setText("邀请Ta");
                        holder.inviteButton.setEnabled(true);
                        holder.inviteButton.setVisibility(View.VISIBLE);
                        holder.rewardView.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.inviteButton.setText("邀请Ta");
                        holder.inviteButton.setEnabled(true);
                        holder.inviteButton.setVisibility(View.VISIBLE);
                        holder.rewardView.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.inviteButton.setText("提醒Ta");
                        holder.inviteButton.setEnabled(true);
                        holder.inviteButton.setVisibility(View.VISIBLE);
                        holder.rewardView.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.inviteButton.setText("已注册");
                        holder.inviteButton.setTextColor(indexLetterColor);
                        holder.inviteButton.setEnabled(false);
                        holder.inviteButton.setVisibility(View.VISIBLE);
                        holder.rewardView.setVisibility(View.GONE);
                        break;
                    case 5:
                        SpannableString spannableName = new SpannableString(contact.getName() + "（成功邀请）");
                        // The colour span starts after the name, so only the suffix is tinted; a
                        // two-character name gives a span from index 2 to the end.
                        spannableName.setSpan(new ForegroundColorSpan(indexLetterColor), contact.getName().length(), spannableName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.nameView.setText(spannableName);
                        holder.inviteButton.setVisibility(View.GONE);
                        holder.rewardView.setVisibility(View.VISIBLE);
                        holder.rewardView.setText("+ " + contact.getMoney() + " 积分");
                        break;
                }
            }

            return contactView;
        }

    }

    /**
     * ViewHolder 装载类
     */
    private class ViewHolder {

        TextView nameView, rewardView;

        Button inviteButton;

        TextView indexLetterView;

        View lineBelowView, lineBetweenView;

    }

    /**
     * 发送邀请
     */
    private void sendInvite(ContactInfo contact) {

        // Only statuses 1, 2 and 3 send a request, with type equal to the status. Any other
        // status, or one that does not parse, returns without a request.
        int status;
        String type = null;
        try {
            status = Integer.parseInt(contact.getStatus());
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        switch (status) {
            case 1:
                type = "1";
                break;
            case 2:
                type = "2";
                break;
            case 3:
                type = "3";
                break;
            default:
                return;
        }

        Map<String, String> map = new HashMap<>();
        // The statistics value is "2" for a reminder (status 3) and "1" for an invite.
        map.put("v1", status == 3 ? "2" : "1");
        StatisticsUtil.onEvent(getApplicationContext(), "100160", map);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phoneNo", contact.getPhone());
        params.put("type", type);
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000087"), params,
                InviteShareBean.class, new ResponseListener<InviteShareBean>() {
            @Override
            public void onResponse(InviteShareBean response) {

                if (ContactInviteActivity.this.isFinishing())
                    return;
                hideLoadingDialog();

                // A non-null response opens the share dialog with the server's share data, and
                // completing the share sends a separate statistics event.
                if (response != null) {
                    // 调出分享框
                    share(response, new BaseShareActivity.ShareDialogChooseListener() {
                        @Override
                        public void onCompleteShare() {
                            Map<String, String> map = new HashMap<>();
                            map.put("v1", "1");
                            StatisticsUtil.onEvent(ContactInviteActivity.this,
                                    "100228", map);
                        }
                    });
                } else {
                    ToastUtil.showToast(getApplicationContext(), "数据有误");
                }
            }
        });
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * 隐藏键盘
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /***清除已点击过的状态，重新从服务器获取*/
    private void clearSelection() {
        // Nulling the statuses blanks every row of the current list and lets encodePhoneNumbers
        // include each number in the next batch.
        List<ContactInfo> contactList = filtering ? filteredContacts : allContacts;
        for (ContactInfo contact : contactList) {
            contact.setStatus(null);
        }
    }

    /**
     * 构建通讯录数据
     *
     * @return 加密后的 JSON数据，通讯录未变化时为 null
     */
    final String buildContactsJson() {
        // Builds [{"n":name,"p":phone},...] from contacts with non-blank phones, escaping
        // backslashes and quotes in names; a null name is written as the text null.
        long time1 = System.currentTimeMillis();
        String encode = null;
        String data = "";
        data += "[";
        for (ContactInfo contact : allContacts) {
            if (StringUtils.isBlank(contact.getPhone()))
                continue;
            String num = contact.getPhone();
            String name = contact.getName() == null ? null
                    : contact.getName().replace("\\", "\\\\").replace("\"", "\\\"");
            data += "{\"n\":\"" + name + "\",\"p\":\"" + num + "\"}";
            data += ",";
        }
        data += "]";
        // Removes the comma left after the last entry; an empty address book gives "[]".
        data = data.replace(",]", "]");
        time1 = System.currentTimeMillis();
        // The stored hash is the one from the last build that differed, so repeated builds of the
        // same contacts return null after the first.
        int oldHashCode = AccountUtil.getContactsHash();
        int newHashCode = data.hashCode();
        if (oldHashCode != newHashCode) {
            // 通讯录有更新
            AccountUtil.setContactsHash(newHashCode);
            try {
                encode = Base64.encodeToString(ApiUrls.encrypt(TimeUtils.getCurrentMillis() / 1000,
                        data.getBytes()), Base64.DEFAULT);
            } catch (RuntimeException re) {
                re.printStackTrace();
                encode = null;
            } catch (Exception e) {
                e.printStackTrace();
                encode = null;
            }
        }
        return encode;
    }

    /**
     * 编码通讯录
     */
    final void syncContacts() {
        // Builds the contacts JSON on its own background task and logs how long the build took.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                long time1 = System.currentTimeMillis();
                String encode = buildContactsJson();
                Log.i(tag, "encode duration: " + (System.currentTimeMillis() - time1));

                return null;
            }

        }.execute();
    }

    /**
     * PullToRefreshListView 事件*
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Statuses and request marks of the current mode are cleared, so the batches are fetched
        // again from offset 0.
        clearSelection();
        (filtering ? invitedPhonesFiltered : invitedPhonesAll).clear();
        // Only full-list responses advance lastRequestIndex, so it is reset only in full-list
        // mode.
        if (!filtering)
            lastRequestIndex = 0;
        if (filtering)
            queryPhoneStatusForSearch(0, 20, encodePhoneNumbers(0, 20));
        else
            queryPhoneStatus(0, 20, encodePhoneNumbers(0, 20));
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
    }

    @Override
    public void onReload() {
        // Reload always restarts the full list from offset 0, whose mark is cleared so it is sent
        // again.
        loadingView.showLoading();
        (filtering ? invitedPhonesFiltered : invitedPhonesAll).remove(String.valueOf(0));

        // 刷新
        queryPhoneStatus(0, 20, encodePhoneNumbers(0, 20));
    }

    @Override
    public boolean applySkin() {
        // When the base skin step fails, this returns false and leaves the colour fields at zero.
        // onCreate calls it before the adapter exists, so the first rows inflate with these
        // values.
        if (!super.applySkin())
            return false;
        SkinManager manager = SkinManager.getInstance(getApplicationContext());

        for (ConfigStore.SkinAttr attr : getSkinAttrs()) {
            if ("contactItemBgColor".equals(attr.key))
                contactItemBgColor = manager.getColor(attr.value);
            else if ("indexLetterColor".equals(attr.key))
                indexLetterColor = manager.getColor(attr.value);
            else if ("lineBelowIndexLetter".equals(attr.key))
                lineBelowIndexLetterColor = manager.getColor(attr.value);
            else if ("lineBetweenItem".equals(attr.key))
                lineBetweenItemColor = manager.getColor(attr.value);
            else if ("contactNameColor".equals(attr.key))
                contactNameColor = manager.getColor(attr.value);
            else if ("btnInviteTextColor".equals(attr.key))
                btnInviteTextColor = manager.getColor(attr.value);
            else if ("btnInviteSelector".equals(attr.key))
                btnInviteBackground = manager.getDrawableState(attr.value);
        }

        return true;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe-back is allowed only once onCreate has set loaded.
        return loaded;
    }

    @Override
    public void menuListener(View v) {
        // Rapid repeat clicks are ignored, so the rules page opens once.
        if (!ToastUtil.isFastDoubleClick()) {
            Intent intent = new Intent(ContactInviteActivity.this, CommWebActivity.class);
            intent.putExtra("web_title", getResources().getString(R.string.setting_contactInvite_rule));
            intent.putExtra("web_url", ApiUrls.getBaseUrl() + "invite-rule.html");
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skin_btn_clear:
                // Emptying the box triggers searchWatcher, which puts the list back on all
                // contacts.
                searchEditText.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_invite);

        contactListView = (PullToRefreshListView) findViewById(R.id.contact_list);
        listView = contactListView.getRefreshableView();

        headerView = getLayoutInflater().inflate(R.layout.view_contact_list_header, null);
        searchEditText = (EditText) headerView.findViewById(R.id.skin_search_text);
        searchButton = (ImageView) headerView.findViewById(R.id.skin_btn_search);
        clearButton = (ImageView) headerView.findViewById(R.id.skin_btn_clear);

        loadingView = (BeatLoadingView) findViewById(R.id.contacts_loading);

        // The search header is added before setAdapter, as ListView requires on older Android
        // versions.
        listView.addHeaderView(headerView);

        loadingView.setOnReloadListener(this);

        loaded = true;
        applySkin();

        // 刚进来时不显示数据
        contactListView.setVisibility(View.GONE);
        contactListView.setOnRefreshListener(this);

        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        listView.setOnScrollListener(this);
        searchEditText.addTextChangedListener(searchWatcher);

        adapter = new ContactAdapter();
        listView.setAdapter(adapter);

        contactsHelper = ContactsHelper.getInstance();

        // 加载通讯录
        loadContacts();

        // onPostExecute of loadContacts runs later on the main thread, so it cannot hide this
        // loading view before this line shows it.
        loadingView.showLoading();
        StatisticsUtil.onEvent(this.getApplicationContext(),
                "100158", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null)
            if (loadingDialog.isShowing())
                loadingDialog.cancel();
        loadingDialog = null;
        handler.removeCallbacksAndMessages(null);
        // Releases the shared ContactsHelper obtained in onCreate.
        ContactsHelper.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any loading dialog still showing is cancelled whenever the screen comes back to the
        // foreground.
        if (loadingDialog != null)
            if (loadingDialog.isShowing())
                loadingDialog.cancel();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // These positions include the list's header rows, such as the search header.
        if (lastVisibleEnd != firstVisibleItem + visibleItemCount) {
            lastVisibleEnd = firstVisibleItem + visibleItemCount;
        }

        // start is the multiple of 20 at or below the visible end, plus 20: an end of 13 gives 20,
        // 40 gives 60 and 45 gives 60. onScroll fires often, and markIfNew keeps a requested
        // offset from being sent again while its mark stands.
        int start = lastVisibleEnd - lastVisibleEnd % 20 + 20;

        if (filtering)
            queryPhoneStatusForSearch(start, 20, encodePhoneNumbers(start, 20));
        else
            queryPhoneStatus(start, 20, encodePhoneNumbers(start, 20));

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
