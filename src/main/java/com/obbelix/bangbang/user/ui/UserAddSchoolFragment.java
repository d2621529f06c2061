/*
 * Lets the user propose a new school and, when the server accepts it, returns its name to the
 * opening page. Province, city and area arrive as fragment arguments in onActivityCreated. They
 * are sent with the typed name to the user_10021 URL through ApiRequest and RequestManager. The
 * submit button is enabled only while the trimmed name has at least two characters. Three
 * school-level rows toggle the selected state of their indicator views. An error number of 0 sets
 * RESULT_OK with the name and a count of "1" and closes the page; any other error number shows a
 * toast.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response.Listener;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.util.HashMap;

/**
 * 添加学校
 */
public class UserAddSchoolFragment extends BaseTitleBarFragment implements OnClickListener
{

    View submitButton;

    /**
     * Indicator views whose selected state flips each time the matching school-level row is
     * tapped.
     */
    private View highReflash;

    private View middleReflash;

    private View smallReflash;

    private EditText schoolNameEdit;

    /**
     * These start as empty strings but are replaced in onActivityCreated by the argument values,
     * which are null when a key is absent.
     */
    private String province = "";

    private String city = "";

    private String area = "";

    int textLinkColor;

    View spanTop;

    View spanBottom;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.user_add_school, null);
        initTitleBar();
        Resources res = this.getResources();
        textLinkColor = res.getColor(R.color.te_text_link_light);
        highReflash = rootView.findViewById(R.id.user_high_reflash);
        middleReflash = rootView.findViewById(R.id.user_middle_reflash);
        smallReflash = rootView.findViewById(R.id.user_small_reflash);
        spanTop = rootView.findViewById(R.id.user_span_top);
        spanBottom = rootView.findViewById(R.id.user_span_bottom);
        schoolNameEdit = (EditText) rootView.findViewById(R.id.user_school_newschool_et);
        submitButton = rootView.findViewById(R.id.user_school_newschool_submit);
        submitButton.setOnClickListener(this);
        // Starts disabled; the watcher below enables it at two or more trimmed characters.
        submitButton.setEnabled(false);
        rootView.findViewById(R.id.user_high_school).setOnClickListener(this);
        rootView.findViewById(R.id.user_middle_school).setOnClickListener(this);
        rootView.findViewById(R.id.user_small_school).setOnClickListener(this);
        schoolNameEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s != null && submitButton != null)
                {
                    int length = s.toString().trim().length();
                    // For example, "A " trims to one character and keeps the button off, while
                    // "AB" enables it.
                    if (length < 2)
                    {
                        submitButton.setEnabled(false);
                    }
                    else
                    {
                        submitButton.setEnabled(true);
                    }
                }
            }
        });
        schoolNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // As on the class page, gaining focus below Jelly Bean while the page is visible
                // hides both spacers for good.
                if (UserAddSchoolFragment.this.isVisible() && hasFocus
                        && VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
                {
                    spanTop.setVisibility(View.GONE);
                    spanBottom.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be set before this runs, since a null Bundle would fail on the first
        // getString.
        Bundle bundle = getArguments();
        province = bundle.getString("province");
        city = bundle.getString("city");
        area = bundle.getString("area");
    }

    @Override
    protected String getPageCode()
    {
        return null;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.user_high_school:
            // Each tap toggles, so a second tap returns the indicator to its earlier state.
            highReflash.setSelected(!highReflash.isSelected());
            break;
        case R.id.user_middle_school:
            middleReflash.setSelected(!middleReflash.isSelected());
            break;
        case R.id.user_small_school:
            smallReflash.setSelected(!smallReflash.isSelected());
            break;
        case R.id.user_school_newschool_submit:
            // The name is trimmed before validation, so leading and trailing spaces do not count
            // toward its length.
            submitNewSchool(schoolNameEdit.getText().toString().trim());
            break;
        }
    }

    private void submitNewSchool(String schoolName)
    {
        // Taps inside the ClickUtils fast-click window return early, so a double tap sends only
        // one request.
        if (ClickUtils.isFastClick())
        {
            return;
        }
        // Repeats the watcher's two-character rule at submit time.
        if (StringUtils.isEmpty(schoolName) || schoolName.length() < 2)
        {
            ToastUtils.showToast(getPageContext(),
                    "请认真填写校名");
            return;
        }
        // Reached only after validation passes, so a rejected name leaves the keyboard open.
        hideKeyboard(schoolNameEdit);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("province", province);
        data.put("city", city);
        // The area argument is sent under the key dist.
        data.put("dist", area);
        data.put("schoolName", schoolName);
        // The response is parsed as a plain BBObject, and only its error number is read.
        ApiRequest schoolRequest = new ApiRequest(
                UrlConfig.getUrl("user_10021"), data, BBObject.class,
                new Listener<BBObject>()
                {

                    @Override
                    public void onResponse(BBObject response)
                    {
                        // A null response does nothing: no toast, and the page stays open. Nor
                        // does one that comes after the page was left.
                        if (null != response && !isPageDestroyed())
                        {
                            // On success the returned name is read again from the edit field when
                            // the response arrives, not taken from the submitted value.
                            if (response.getErrNo() == 0)
                            {
                                Intent data = new Intent();
                                // Uses the same result keys and the count "1" as
                                // UserAddClassFragment.
                                data.putExtra("class_mate_num", "1");
                                data.putExtra("class_name", schoolNameEdit.getText().toString()
                                        .trim());
                                setPageResult(Activity.RESULT_OK, data);
                                finishPage();
                            }
                            else
                            {
                                // A non-zero error number shows a toast and leaves the page open
                                // for another try.
                                ToastUtils.showToast(getPageContext(),
                                        getString(R.string.user_toast_school_submit_error));
                            }
                        }
                    }
                });
        // Queues the request; the result comes back asynchronously through the listener above.
        RequestManager.getInstance(getPageContext()).addRequest(schoolRequest);
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (view != null)
        {
            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void backListener(View v)
    {
        hideKeyboard(schoolNameEdit);
        super.backListener(v);
    }
}
