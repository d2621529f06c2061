/*
 * Lets the user type a class name and hands it back to the opening page without any network call.
 * The save button starts disabled, and a text watcher enables it once the trimmed text is
 * non-empty. On save, submit validates the name, builds a ClassBean with a member count of 1,
 * returns the name and count as RESULT_OK extras, and closes the page. The keyboard is hidden both
 * on save and on back.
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

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.user.model.ClassBean;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

public class UserAddClassFragment extends BaseTitleBarFragment implements OnClickListener
{

    View saveButton;

    private EditText nickNameEdit;

    int textLinkColor;

    /**
     * Spacer views that are hidden when the edit field gains focus on API levels below Jelly Bean.
     */
    View spanTop;

    View spanBottom;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, which the InflateParams suppression covers; rootView is a
        // field of the base class.
        rootView = inflater.inflate(R.layout.user_add_class, null);
        initTitleBar();
        Resources res = this.getResources();
        textLinkColor = res.getColor(R.color.te_text_link_light);
        spanTop = rootView.findViewById(R.id.user_span_top);
        spanBottom = rootView.findViewById(R.id.user_span_bottom);
        nickNameEdit = (EditText) rootView.findViewById(R.id.user_nick_name_edit);
        saveButton = rootView.findViewById(R.id.user_save);
        saveButton.setOnClickListener(this);
        // Stays disabled until the watcher sees non-blank input, so an empty form cannot be saved
        // by tapping.
        saveButton.setEnabled(false);
        nickNameEdit.addTextChangedListener(new TextWatcher()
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
                if (s != null && saveButton != null)
                {
                    // Input of only spaces trims to length 0, so the button stays disabled.
                    int length = s.toString().trim().length();
                    if (length == 0)
                    {
                        saveButton.setEnabled(false);
                    }
                    else
                    {
                        saveButton.setEnabled(true);
                    }
                }
            }
        });
        nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Only when the page is visible, the field gains focus and the API level is below
                // Jelly Bean are both spacers hidden; nothing in this class shows them again.
                if (UserAddClassFragment.this.isVisible() && hasFocus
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
    protected String getPageCode()
    {
        return null;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.user_save:
            submit();
            break;
        }
    }

    private void submit()
    {
        // Does nothing once the fragment is detached, or when ClickUtils reports the click as too
        // soon after the previous one.
        if (!isAdded() || ClickUtils.isFastClick())
            return;
        hideKeyboard(nickNameEdit);
        String className = nickNameEdit.getText().toString().trim();
        // The name is rejected unless StringUtils accepts it and the trimmed length is 1 to 14.
        // For example, a 15-character name shows the toast and the page stays open.
        if (!StringUtils.isValidText(className)
                || className.trim().length() < 1 || className.trim().length() > 14)
            ToastUtils.showToast(getPageContext(),
                    "请认真填写班级");
        else
        {
            ClassBean classBean = new ClassBean();
            classBean.setName(className);
            // A newly typed class always reports one member, sent as the string "1".
            classBean.setNum("1");
            Intent data = new Intent();
            data.putExtra("class_mate_num", classBean.getNum());
            data.putExtra("class_name", className);
            // Sets the result that the opener reads under class_name and class_mate_num, then
            // closes the page.
            setPageResult(Activity.RESULT_OK, data);
            finishPage();
        }
    }

    private void hideKeyboard(View view)
    {
        // Requires an attached fragment, because getActivity() is used before the null check on
        // the view.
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
        // Hides the keyboard before the base class handles back.
        hideKeyboard(nickNameEdit);
        super.backListener(v);
    }
}
