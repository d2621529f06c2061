/*
 * Lets the user complete a nickname and avatar, then saves them to the server together with the
 * rest of the stored profile. onCreateView wires the views. onActivityCreated fills them from the
 * stored UserProfile. onThumbUploaded receives a newly chosen image, keeps its path and judges
 * whether it is large enough. A submit tap runs validateInput, which opens one of three dialogs or
 * lets submitProfile send a request that may include the image file. Success stores the returned
 * profile and closes the page with RESULT_OK. The skip menu also returns RESULT_OK, and back
 * returns RESULT_CANCELED.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.BitmapUtil;
import com.obbelix.bangbang.comm.views.CommRoundAngleImageView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.ImageLoader;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 用户补全信息
 */
public class CompInfoFullFragment extends CompBaseFragment implements OnClickListener
{

    private CommRoundAngleImageView headerImage;//头像
    EditText nicknameEdit;//昵称
    TextView submitButton;//提交
    private String avatarUrl;//头像url
    /**
     * Set only by updateAvatarValidity when onThumbUploaded decodes a local image, so an avatar
     * that exists only as the stored URL leaves this false and submitting leads to the
     * blurry-avatar dialog.
     */
    private boolean avatarValid = false;//头像是否合法
    View spanTop;
    View spanBottom;
    /**
     * Local file path from onThumbUploaded; submitProfile uploads this, while avatarUrl is only
     * displayed and checked for presence in validateInput.
     */
    String avatarPath;//头像地址
    int linkColor;//链接颜色
    /**
     * Written in trimmed form by the text watcher and untrimmed by onClick; the blurry-avatar
     * dialog's keep button submits whatever value it holds last.
     */
    String nickname;//昵称
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.comp_info_full, null);
        initTitleBar();// 初始化父类层生命周期需要的对象

        linkColor = getResources().getColor(R.color.te_text_link_light);

        spanTop = rootView.findViewById(R.id.comp_span_top);
        spanBottom = rootView.findViewById(R.id.comp_span_bottom);
        titleBar.setTitleBarText("补全信息");       
        titleBar.setMenuText("跳过");
        headerImage = (CommRoundAngleImageView)rootView.findViewById(R.id.comp_item_header_img);
        headerImage.setOnClickListener(this);
        nicknameEdit = (EditText)rootView.findViewById(R.id.comp_et_nickname);
        submitButton = (TextView)rootView.findViewById(R.id.comp_submit_btn);

        headerImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Any editor action, including the keyboard's action key, only hides the soft keyboard;
        // returning true consumes the event so no default action follows.
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
                return true;
            }
        });
        nicknameEdit.addTextChangedListener(new TextWatcher()
        {
            // The button is enabled only while the trimmed text is non-blank, so a name of three
            // spaces leaves it disabled.
            public void afterTextChanged(Editable s)
            {
                nickname = s.toString().trim();
                if (StringUtils.isBlank(nickname))
                {
                    submitButton.setEnabled(false);
                }
                else
                {
                    submitButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        linkColor = getResources().getColor(R.color.te_text_link_light);
        nicknameEdit.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // 输入框获得焦点时高亮上下分隔线
                spanTop.setSelected(hasFocus);
                spanBottom.setSelected(hasFocus);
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
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // With no stored profile nothing is prefilled, and avatarUrl stays null for the image load
        // below.
        UserProfile profile = UserInfo2.getProfile();
        if (profile != null)
        {
            avatarUrl = profile.getAvatar();
            if (StringUtils.isBlank(profile.getNickName()))
            {
                submitButton.setEnabled(false);
            }
            else
            {
                nickname = profile.getNickName();
                // setText fires the text watcher, which sets nickname again in trimmed form and
                // enables the button, so the explicit enable below repeats that state.
                nicknameEdit.setText(nickname);
                submitButton.setEnabled(true);
            }
        }

        // Runs whether or not a profile exists, with the default head drawable passed alongside
        // the possibly null URL.
        ImageLoader.getInstance(getHostContext()).displayImage(avatarUrl, headerImage, R.drawable.comm_default_head);
    }

    @Override
    protected void onThumbUploaded(String url)
    {
        // The value is used as a local file path: the bitmap is decoded from it here, and
        // submitProfile opens it as a File.
        avatarPath = url;
        Bitmap bitmap = BitmapUtil.loadBitmap(avatarPath);
        // If decoding fails, the path is still kept but avatarValid and the shown image stay as
        // they were.
        if (bitmap != null)
        {
            updateAvatarValidity(bitmap);
            headerImage.setImageBitmap(bitmap);
        }
    }
    
    @Override
    public void backListener(View v)
    {
        setActivityResult(Activity.RESULT_CANCELED,null);
        finishPage();
    }
    
    @Override
    public void menuListener(View v)
    {
        // Skipping reports the same RESULT_OK as a successful submit, but sends nothing.
        setActivityResult(Activity.RESULT_OK, null);
        finishPage();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
            case R.id.comp_item_header_img:
                showPhotoSourceDialog();
                break;

            case R.id.comp_submit_btn:
            {
                // Reads the raw text rather than the watcher's trimmed value, so outer spaces are
                // sent; validateInput still rejects whitespace-only names through isBlank.
                nickname = nicknameEdit.getText().toString();
                if (validateInput(nickname, avatarUrl, avatarPath, avatarValid))
                {
                    submitProfile(nickname, avatarPath);
                }
                break;
            }
            default:
                break;
        }
    }

    private void updateAvatarValidity(Bitmap bitmap)
    {
        // Both sides must be at least 150 px: 200x150 passes, 150x149 fails.
        if (bitmap.getWidth() >= 150 && bitmap.getHeight() >= 150)
        {
            avatarValid = true;
        }
        else
        {
            avatarValid = false;
        }
    }

    
    private void submitProfile(String nickName, String avatar)
    {
        // Taps that ClickUtils reports as a fast double click send nothing; this guard also covers
        // the submit from the blurry-avatar dialog.
        if (ClickUtils.isFastDoubleClick())
        {
            return;
        }
        // The other fields are copied from the stored profile so the request carries them next to
        // the new nickname; optional ones are left out when empty.
        UserProfile profile = UserInfo2.getProfile();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", profile.getUid());
        if (StringUtils.isNotBlank(nickName))
        {
            params.put("nickName", nickName);
        }
        params.put("sex", profile.getSex());
        if (StringUtils.isNotEmpty(profile.getBirthDate()))
        {
            params.put("birthDate", profile.getBirthDate());
        }
        // A school id or grade of "0" is left out just like an empty one.
        if (StringUtils.isNotEmpty(profile.getSchoolId())&&!"0".equals(profile.getSchoolId()))
        {
            params.put("schoolId", profile.getSchoolId());
        }
        if (StringUtils.isNotEmpty(profile.getGrade())&&!"0".equals(profile.getGrade()))
        {
            params.put("grade", profile.getGrade());
        }
        if (StringUtils.isNotEmpty(profile.getClassName()))
        {
            params.put("className", profile.getClassName());
        }
        ApiRequest.FilePart fileEntry = null;
        // The image is attached as part "file" only when the path names an existing regular file;
        // otherwise the request goes without an image.
        if (StringUtils.isNotEmpty(avatar))
        {
            File avatarFile = new File(avatar);
            if (avatarFile.exists() && avatarFile.isFile())
            {
                fileEntry = new ApiRequest.FilePart("file", avatar, "image/jpeg", null);
            }
        }

        ApiRequest request = new ApiRequest(UrlConfig.getUrl("user_10006"), params, fileEntry, UserProfile.class, new Response.Listener<UserProfile>()
        {

            @Override
            public void onResponse(UserProfile response)
            {
                // Only a non-null response is stored as the new profile and closes the page; a
                // null response leaves the page open with nothing shown.
                if (response != null)
                {
                    UserInfo2.saveProfile(response);
                    setActivityResult(Activity.RESULT_OK, null);
                    finishPage();
                }
            }

        });

        RequestManager.getInstance(getHostContext()).addRequest(request);
    }

    /**
     * 输入验证
     * 
     * @param nickName
     * @param avatarUrl
     * @param avatarPath
     * @param avatarValid
     * @return
     */
    private boolean validateInput(String nickName, String avatarUrl, String avatarPath, boolean avatarValid)
    {
        // 昵称为空，弹窗提示昵称
        if (StringUtils.isBlank(nickName))
        {
            showNicknameDialog();
            return false;
        }

        // 头像为空，弹窗提示头像
        if (StringUtils.isEmpty(avatarUrl) && StringUtils.isEmpty(avatarPath))
        {
            showAvatarDialog();
            return false;
        }

        // The checks run in this order, so a missing nickname is reported before a missing avatar.
        // A cleared profile ends the page with RESULT_OK instead of a dialog, since submitProfile
        // reads the uid from it.
        UserProfile userProfile = UserInfo2.getProfile();
        // 数据被清空
        if (userProfile == null)
        {
            setActivityResult(Activity.RESULT_OK, null);
            finishPage();
            return false;
        }
        // 头像模糊
        if (!avatarValid)
        {
            showBlurryAvatarDialog();
            return false;
        }

        return true;
    }

    private void showNicknameDialog()
    {
        // Each dialog method replaces the shared obbelixDialog field. Auto-dismiss is off, so a
        // button closes the dialog only where its listener calls dismiss.
        obbelixDialog = new CommObbelixDialog(getActivity(), "补全昵称", "你这么美好，怎么不写详细点呢！", false);
        obbelixDialog.show();
        obbelixDialog.setRightButtonText("取消");
        obbelixDialog.setLeftButtonText("填写昵称");
        obbelixDialog.setAutoDismiss(false);
        obbelixDialog.showSingleButton(false);
        obbelixDialog.setCancelable(false);

        obbelixDialog.setLeftListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                obbelixDialog.dismiss();
                nicknameEdit.requestFocus();
            }
        });

        obbelixDialog.setRightListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                obbelixDialog.dismiss();
            }
        });
    }

    private void showAvatarDialog()
    {
        obbelixDialog = new CommObbelixDialog(getActivity(), "补全头像", "你这么美好，怎么不写详细点呢！", false);
        obbelixDialog.show();
        obbelixDialog.setRightButtonText("取消");
        obbelixDialog.setLeftButtonText("上传头像");
        obbelixDialog.setAutoDismiss(false);
        obbelixDialog.showSingleButton(false);
        obbelixDialog.setCancelable(false);

        obbelixDialog.setLeftListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the photo source picker without dismissing this dialog.
                showPhotoSourceDialog();
            }

        });

        obbelixDialog.setRightListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                obbelixDialog.dismiss();
            }
        });
    }

    private void showBlurryAvatarDialog()
    {
        obbelixDialog = new CommObbelixDialog(getActivity(), "如此模糊的头像怎能代表我的精致容颜", null, false);
        obbelixDialog.show();
        obbelixDialog.setLeftButtonText("换个头像");
        obbelixDialog.setRightButtonText("不改了");
        obbelixDialog.setAutoDismiss(false);
        obbelixDialog.showSingleButton(false);
        obbelixDialog.setCancelable(false);

        obbelixDialog.setLeftListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPhotoSourceDialog();
            }
        });
        obbelixDialog.setRightListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Submits despite the size check with the current nickname and avatarPath, after
                // closing the dialog.
                obbelixDialog.dismiss();
                submitProfile(nickname, avatarPath);
            }
        });
    }
}
