/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday with zodiac sign,
 * school, grade, class, bound phone and QQ, password and logout. onActivityCreated binds the
 * profile cached in UserInfo2, then loadProfile fetches a fresh one that bindProfile writes into
 * the views and working fields. Each edit comes either from a dialog or from a sub-page result,
 * which onFragmentResult routes by request code. The edit updates the working fields and calls
 * updateUnchangedFlag, which submits the whole profile through startPhotoSelector and
 * submitProfile as soon as anything differs. A failed save rebinds the cached profile and drops
 * the local avatar.
 */
package com.obbelix.bangbang.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.user.GradeActivity;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.School;
import com.obbelix.bangbang.comm.model.UserProfile;
import com.obbelix.bangbang.comm.utils.AvatarUtils;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.comm.views.CommRoundAngleImageView;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.common.Constants;
import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.HttpCallback;
import com.obbelix.bangbang.net.ImageLoader;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.user.model.IsBindPhoneBean;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Listens to clicks on every row itself. Working copies of the fields sit beside userProfile, the
 * last bound copy, and are compared with it to decide whether to save.
 */
public class UserProfileFragment extends UserBaseFragment implements View.OnClickListener {
    /**
     * Twelve sign names, starting with the sign that begins on 21 March. zodiacName returns
     * indexes 0 to 11 into this array, so the order must match its cutoff days.
     */
    private String[] zodiacNames = {
            "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座",
            "射手座", "摩羯座", "水瓶座", "双鱼座"
    };

    /**
     * Last profile bound by bindProfile, which the working fields below are compared against.
     * While it is null, saving and nickname editing do nothing.
     */
    UserProfile userProfile;

    /**
     * Birthday in seconds since the epoch. Long.MIN_VALUE means none, and startPhotoSelector then
     * keeps the stored birth date.
     */
    long birthDate = Long.MIN_VALUE;
    /**
     * Gender code as stored in the profile, or one of the Constants.Gender values set by the sex
     * dialog.
     */
    String sex;
    private String nickName;
    private String schoolId;
    private String schoolName;
    /**
     * Grade id. Empty and "0" both mean no grade, and the grade and class rows then send the user
     * to pick a school or grade first.
     */
    String gradeId;
    private String className;
    private String bindPhone;
    private String bindQq;

    /**
     * Set when onThumbUrlReady receives a picture. While true, headImagePath is shown instead of
     * the server avatar and uploaded as the avatar file. Only reloadProfileFromCache clears it.
     */
    boolean localHeadSelected = false;
    private String headImagePath;
    /**
     * Starts true and is only ever set to false. Once false, every later updateUnchangedFlag call
     * and every back press submits the profile again.
     */
    boolean unchanged = true;
    /**
     * Kept in step with bindQq by setBindQq and clearBindQq. navigateToBindQq uses it to choose
     * between the bind and unbind QQ pages.
     */
    private boolean qqBound = false;
    private CommRoundAngleImageView headImageView;
    private TextView nickNameView;
    TextView sexView;
    TextView birthDateView;
    private TextView schoolNameView;
    private TextView gradeView;
    private TextView classNameView;
    private TextView bindPhoneView;
    private TextView bindQqView;
    private TextView changePasswordView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent, so no container applies the layout parameters of the layout's
        // root view.
        rootView = inflater.inflate(R.layout.user_profile, null);

        initTitleBar();

        headImageView = (CommRoundAngleImageView) rootView.findViewById(R.id.user_info_item_header_img);
        // Each row gets this fragment as its listener, and onClick tells the rows apart by view
        // id.
        headImageView.setOnClickListener(this);

        nickNameView = (TextView) rootView.findViewById(R.id.user_info_item_nickname_name);
        rootView.findViewById(R.id.user_info_item_nickname_layout).setOnClickListener(this);

        sexView = (TextView) rootView.findViewById(R.id.user_info_item_sex_name);
        rootView.findViewById(R.id.user_info_item_sex_layout).setOnClickListener(this);

        birthDateView = (TextView) rootView.findViewById(R.id.user_info_item_brithday_name);
        rootView.findViewById(R.id.user_info_item_brithday_layout).setOnClickListener(this);

        schoolNameView = (TextView) rootView.findViewById(R.id.user_info_item_school_name);
        rootView.findViewById(R.id.user_info_item_school_layout).setOnClickListener(this);

        gradeView = (TextView) rootView.findViewById(R.id.user_info_item_grade_name);
        rootView.findViewById(R.id.user_info_item_grade_layout).setOnClickListener(this);

        classNameView = (TextView) rootView.findViewById(R.id.user_info_item_class_name);
        rootView.findViewById(R.id.user_info_item_class_layout).setOnClickListener(this);

        bindPhoneView = (TextView) rootView.findViewById(R.id.user_info_item_bindphone_name);
        // 绑定手机号
        rootView.findViewById(R.id.user_info_item_bindphone_layout).setOnClickListener(this);

        bindQqView = (TextView) rootView.findViewById(R.id.user_info_item_bindqq_name);
        // 绑定qq
        rootView.findViewById(R.id.user_info_item_bindqq_layout).setOnClickListener(this);

        // 修改密码
        rootView.findViewById(R.id.user_info_item_changepassword_layout).setOnClickListener(this);
        // 退出登陆
        rootView.findViewById(R.id.user_info_item_logout_layout).setOnClickListener(this);

        // Text of the change-password row, filled only by refreshPasswordState.
        changePasswordView = (TextView) rootView.findViewById(R.id.user_info_item_change_password_name);
        return rootView;
    }

    private void showBirthDatePicker() {
        // The tag is set by bindProfile and onDateSet. No tag or Long.MIN_VALUE means no birthday
        // yet, and the picker then opens on 1 January 2000 (Calendar months start at zero).
        Object birthTag = birthDateView.getTag();
        long timeSeconds = birthTag == null ? Long.MIN_VALUE : (Long) birthTag;
        Calendar calendar = Calendar.getInstance();
        int year = 2000;
        int month = 0;
        int day = 1;

        if (timeSeconds != Long.MIN_VALUE) {
            // Seconds become milliseconds, e.g. 946684800 becomes 946684800000. The device time
            // zone then gives the year, zero-based month and day that seed the picker.
            calendar.setTimeInMillis(timeSeconds * 1000);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
        }

        // The picker opens on the derived date. The listener stores the choice and runs the change
        // check, which may submit at once.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // A fresh Calendar keeps the current hour, minute and second, so the
                        // stored value is that clock time on the chosen day, truncated to whole
                        // seconds.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DATE, day);

                        birthDate = calendar.getTimeInMillis() / 1000;
                        birthDateView.setText(birthDateText(birthDate));
                        // The tag is refreshed too, so reopening the picker starts on the new
                        // date.
                        birthDateView.setTag(birthDate);

                        updateUnchangedFlag();
                    }
                }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Only the male and female resource ids get a label; any other id yields an empty string.
     */
    private CharSequence genderLabel(int resId) {
        StringBuffer sb = new StringBuffer();
        switch (resId) {
            case R.string.male:
                sb.append("我是男生");
                break;
            case R.string.female:
                sb.append("我是女生");
                break;
            default:
                break;
        }

        return sb.toString();
    }

    private CharSequence birthDateText(long timeSeconds) {
        StringBuffer sb = new StringBuffer();
        // Two-digit month and day with Chinese unit characters, followed by the sign name. For
        // example, seconds falling on 3 April give "04月03日" followed by zodiacNames[0].
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeSeconds * 1000);

        return sb.append(sdf.format(calendar.getTime()))
                .append(zodiacName(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))).toString();
    }

    /**
     * month is zero-based as in Calendar. Each month splits at a cutoff day into the sign ending
     * in it and the sign starting: MARCH with day 20 gives 11, and day 21 gives 0. zodiacIndex
     * stays 0 for any value outside the twelve constants.
     */
    private String zodiacName(int month, int day) {
        int zodiacIndex = 0;
        switch (month) {
            case Calendar.JANUARY:
                zodiacIndex = day <= 19 ? 9 : 10;
                break;
            case Calendar.FEBRUARY:
                zodiacIndex = day <= 18 ? 10 : 11;
                break;
            case Calendar.MARCH:
                zodiacIndex = day < 21 ? 11 : 0;
                break;
            case Calendar.APRIL:
                zodiacIndex = day <= 19 ? 0 : 1;
                break;
            case Calendar.MAY:
                zodiacIndex = day <= 20 ? 1 : 2;
                break;
            case Calendar.JUNE:
                zodiacIndex = day <= 20 ? 2 : 3;
                break;
            case Calendar.JULY:
                zodiacIndex = day <= 21 ? 3 : 4;
                break;
            case Calendar.AUGUST:
                zodiacIndex = day <= 22 ? 4 : 5;
                break;
            case Calendar.SEPTEMBER:
                zodiacIndex = day <= 22 ? 5 : 6;
                break;
            case Calendar.OCTOBER:
                zodiacIndex = day <= 22 ? 6 : 7;
                break;
            case Calendar.NOVEMBER:
                zodiacIndex = day <= 21 ? 7 : 8;
                break;
            case Calendar.DECEMBER:
                zodiacIndex = day <= 21 ? 8 : 9;
                break;
        }

        return zodiacNames[zodiacIndex];
    }

    private void showSexDialog() {
        EventTracker.track(new UserEvent("my_setting_sex_click"));
        CommListDialog commListDialog = new CommListDialog(getActivity());

        // Order matters, because the listener maps index 0 to female and 1 to male. Any other
        // index leaves sex unchanged but still refreshes the label and runs the change check.
        String[] dialogItems = {"女生", "男生"};
        commListDialog.setDataList(dialogItems);
        commListDialog.setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        sex = Constants.Gender.GID_FEMALE;
                        break;
                    case 1:
                        sex = Constants.Gender.GID_MALE;
                        break;
                }

                sexView.setText(genderLabel(Constants.Gender.toResId(sex)));
                updateUnchangedFlag();
            }
        });
        commListDialog.show();
    }

    /**
     * 查询手机号绑定状态
     */
    private void checkBindPhone() {

        HashMap<String, String> params = new HashMap<String, String>();

        // The response is parsed into IsBindPhoneBean. The bind page it opens reports back on
        // request code 10001, which onBindPhoneResult handles.
        ApiRequest bindPhoneStateRequest = new ApiRequest(UrlConfig.getUrl("user_10023"), // 获取绑定手机号
                params, IsBindPhoneBean.class, new HttpCallback<IsBindPhoneBean>() {
            @Override
            public void onResponse(IsBindPhoneBean response) {
                // The server's bind route picks the form of the bind page. Errors are ignored, so
                // nothing opens on failure.
                Bundle bundle = new Bundle();
                bundle.putInt("bind_route", response.getIsNewBindRoute());
                openPageForResult(UserBindPhoneFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                        10001);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        RequestManager.getInstance(getAppContext()).add(bindPhoneStateRequest);
    }

    @Override
    public void onClick(View view) {
        // Drops a tap that follows the previous one too quickly, so one gesture cannot open a page
        // or dialog twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.user_info_item_header_img:
                // Avatar picking lives in the base class. onThumbUrlReady in this class is where a
                // ready image path is taken in and marked for upload.
                showPickerDialog();

                UserEvent event = new UserEvent("my_setting_photo_click");
                event.addEventArgs("v1", "1");

                EventTracker.track(event);
                break;
            case R.id.user_info_item_nickname_layout:
                navigateToNickNameEdit();
                break;
            case R.id.user_info_item_sex_layout:
                showSexDialog();
                break;
            case R.id.user_info_item_brithday_layout:
                EventTracker.track(new UserEvent("my_setting_birthday_click"));
                showBirthDatePicker();
                break;
            case R.id.user_info_item_school_layout:
                navigateToSchoolSelect();
                break;
            case R.id.user_info_item_grade_layout:
                onGradeClick();
                break;
            case R.id.user_info_item_class_layout:
                onClassClick();
                break;
            case R.id.user_info_item_bindqq_layout:
                navigateToBindQq();
                break;
            case R.id.user_info_item_bindphone_layout:
                bindPhone();
                break;
            case R.id.user_info_item_changepassword_layout:
                navigateToPasswordEdit();
                break;
            case R.id.user_info_item_logout_layout:
                onLogoutClick();
                break;
        }
    }

    @Override
    protected String getPageCode() {
        // No page code is reported for this page.
        return null;
    }

    private void onLogoutClick() {
        // When isObbelixPasswordCheck returns true, logout stops here.
        if (isObbelixPasswordCheck()) {
            return;
        }
        // The same preference flag blocks phone binding in bindPhone and hides the change-password
        // text in refreshPasswordState. With the flag set and a phone bound, logout first opens
        // the password page in verify mode on request 10011; otherwise the confirm dialog shows.
        boolean isObbelixPass = PreferenceUtils.getBoolean("user_prefs",
                "user_login_password_is_obbelix", false);
        String phone = UserInfo2.getBindPhone();
        if (isObbelixPass && StringUtils.isNotEmpty(phone)) {
            navigateToPasswordVerify();
        } else {
            showLogoutDialog();
        }
    }

    /** True while a dialog of this page shows, so a second logout dialog is not stacked on it. */
    private boolean isObbelixPasswordCheck() {
        return obbelixDialog != null && obbelixDialog.isShowing();
    }

    private void showLogoutDialog() {
        // Stored in the base-class field obbelixDialog, so the back key and isObbelixPasswordCheck
        // can see it.
        obbelixDialog = new CommObbelixDialog(getActivity(), null,
                getString(R.string.tips_logout_hit), false);
        // The dialog is shown before its button text and layout are set, so the setters below act
        // on the visible dialog.
        obbelixDialog.show();
        obbelixDialog.setRightButtonText(getString(R.string.tips_exit_confirm));
        obbelixDialog.showSingleButton(false);
        obbelixDialog.hideTitle();
        // Not cancelable, so only the buttons close it. The right button sends the logout
        // broadcast and the left one closes it through cancelDialog.
        obbelixDialog.setCancelable(false);

        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendLogoutBroadcast();
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog(true);
            }
        });
    }

    private void navigateToBindQq() {
        Bundle bundle = new Bundle();
        // The bound state picks the page. The bind page reports on 10007 and returns the new QQ.
        // The unbind page receives the current QQ and reports on 10008, which clears it.
        if (!qqBound) {
            bundle.putString("bind_status", "bind_qq");
            openPageForResult(UserBindQQFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                    10007);
        } else {
            bundle.putString("bind_qq_string", bindQq);
            openPageForResult(UserUnBindQQFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                    10008);
        }
    }

    private void navigateToPasswordEdit() {
        Bundle bundle = new Bundle();
        // An empty bundle opens the password page in its plain mode. Its result on 10010 refreshes
        // the change-password text.
        openPageForResult(UserPasswordEditFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                10010);
    }

    private void navigateToPasswordVerify() {
        Bundle bundle = new Bundle();
        // The result comes back on 10011, which calls reloadUserData.
        bundle.putInt("passwoed_type", 1);
        openPageForResult(UserPasswordEditFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                10011);
    }

    private void navigateToNickNameEdit() {
        EventTracker.track(new UserEvent("my_setting_name_click"));

        // Does nothing until a profile is bound. The page receives userProfile.clone() rather than
        // the bound object, plus the pending local avatar path when there is one. Its result
        // returns on 10009.
        if (userProfile != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user_profile", userProfile.clone());
            if (localHeadSelected) {
                bundle.putString("user_profile_head", headImagePath);
            }

            openPageForResult(UserNickNameModifyFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                    10009);
        }
    }

    private void onClassClick() {
        // Leads the user to the first missing step. With no school (empty or "0") the school page
        // opens carrying grade and class. With no grade the grade page opens. Only when both are
        // set does the class page open on 10006.
        if (StringUtils.isEmpty(schoolId) || "0".equals(schoolId)) {
            navigateToSchoolSelectWithGrade();
        } else if (StringUtils.isEmpty(gradeId) || "0".equals(gradeId)) {
            navigateToGradeSelect();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("school_id", schoolId);
            bundle.putString("grade_id", gradeId);
            bundle.putString("class_name", className);
            openPageForResult(UserClassFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                    10006);
        }
    }

    private void navigateToSchoolSelect() {
        Bundle bundle = new Bundle();
        // Opened with no extras. onSchoolResult then resets the grade to "0" and the class to
        // empty unless the result carries them.
        openPageForResult(UserSchoolSelectFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                10000);
    }

    private void navigateToSchoolSelectWithGrade() {
        Bundle bundle = new Bundle();
        // Uses the same request code 10000 as navigateToSchoolSelect, so both routes end in
        // onSchoolResult.
        bundle.putString("grade_id", gradeId);
        bundle.putString("class_name", className);
        openPageForResult(UserSchoolSelectFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                10000);
    }

    private void onGradeClick() {
        if (StringUtils.isEmpty(schoolId) || "0".equals(schoolId)) {
            navigateToSchoolSelectWithGrade();
        } else {
            navigateToGradeSelect();
        }
    }

    private void navigateToGradeSelect() {
        Bundle bundle = new Bundle();
        bundle.putString("school_id", schoolId);
        bundle.putString("grade_id", gradeId);
        bundle.putString("class_name", className);
        // Reads the school type from userProfile, so a profile must be bound before this runs. The
        // result returns on 10005.
        bundle.putString("grade_type", String.valueOf(userProfile.getSchoolType()));
        openPageForResult(UserGradeFragment.class.getSimpleName(), bundle, CoreAnim.slide,
                10005);
    }

    /**
     * Compares the working fields with userProfile. The else-if chain stops at the first text
     * field that differs, but every branch only clears unchanged, so the outcome is the same.
     * Nothing sets unchanged back to true. Example: nickName matches the stored name but schoolId
     * is "15" against "12", so unchanged turns false and the profile is submitted at once.
     */
    final void updateUnchangedFlag() {
        if (localHeadSelected) {
            unchanged = false;
        }

        if (userProfile != null) {
            if (nickName != null && !nickName.equals(userProfile.getNickName())) {
                unchanged = false;
            } else if (schoolId != null && !schoolId.equals(userProfile.getSchoolId())) {
                unchanged = false;
            } else if (gradeId != null && !gradeId.equals(userProfile.getGrade())) {
                unchanged = false;
            } else if (className != null && !className.equals(userProfile.getClassName())) {
                unchanged = false;
            } else if (birthDate != Long.MIN_VALUE) {
                if (!TextUtils.isEmpty(userProfile.getBirthDate())) {
                    if (birthDate != Long.parseLong(userProfile.getBirthDate())) {
                        unchanged = false;
                    }
                } else {
                    unchanged = false;
                }
            }

            // Runs whatever the chain found. String.valueOf turns a null sex into the text "null"
            // before comparing.
            if (!String.valueOf(sex).equals(userProfile.getSex())) {
                unchanged = false;
            }
        }

        // Any difference, whether found now or by an earlier call, submits straight away.
        if (!unchanged) {
            startPhotoSelector();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void bindProfile(UserProfile userProfile) {
        // A null profile closes the page through requestProfileReload.
        if (userProfile == null) {
            requestProfileReload();

            return;
        }

        this.userProfile = userProfile;
        // A pending local avatar path takes priority over the server avatar, so rebinding after a
        // fetch keeps the picture the user just chose.
        if (!TextUtils.isEmpty(headImagePath)) {
            ImageLoader.getInstance(getAppContext()).display(headImagePath, headImageView, R.drawable.comm_default_head); // 不用加载网络头像
        } else {
            String headImgurl = AvatarUtils.getAvatarUrl(userProfile.getAvatar());
            ImageLoader.getInstance(getAppContext()).display(headImgurl, headImageView, R.drawable.comm_default_head);
        }
        nickName = userProfile.getNickName();
        nickNameView.setText(StringUtils.isEmpty(nickName) ? "" : nickName);
        schoolId = userProfile.getSchoolId();
        schoolName = userProfile.getSchoolName();

        schoolNameView.setText(StringUtils.isEmpty(schoolName) ? "" : schoolName);

        gradeId = userProfile.getGrade();
        // Empty and "0" both mean no grade and leave the row blank; other ids are shown through
        // GradeActivity.getGradeName.
        if (StringUtils.isEmpty(gradeId) || "0".equals(gradeId)) {
            gradeView.setText("");
        } else {
            gradeView.setText(GradeActivity.getGradeName(gradeId));
        }
        className = userProfile.getClassName();
        classNameView.setText(StringUtils.isEmpty(className) ? "" : className);

        sex = userProfile.getSex();
        sexView.setText(genderLabel(userProfile.getGender().getResId()));
        if (TextUtils.isEmpty(userProfile.getBirthDate())) {
            birthDate = Long.MIN_VALUE;
            birthDateView.setText("");
        } else {
            // The stored birth date is whole seconds written as a decimal string; Long.parseLong
            // throws on anything else.
            birthDate = Long.parseLong(userProfile.getBirthDate());
            birthDateView.setText(birthDateText(birthDate));
        }
        // The tag mirrors birthDate, including Long.MIN_VALUE for none, so showBirthDatePicker can
        // recognise an unset birthday.
        birthDateView.setTag(birthDate);

        bindPhoneView.setText(userProfile.getPhoneNo());

        // The QQ text decides the bound state that navigateToBindQq branches on.
        if (StringUtils.isEmpty(userProfile.getQQ())) {
            clearBindQq();
        } else {
            setBindQq(userProfile.getQQ());
        }

        refreshPasswordState();
    }

    /**
     * Resets the view, the stored text and the flag together, so qqBound always agrees with what
     * is shown.
     */
    private void clearBindQq() {
        bindQqView.setText("");
        bindQq = "";
        qqBound = false;
    }

    final void sendLogoutBroadcast() {
        // Action of the not-logged-in broadcast. The extra marks this logout as started by the
        // user.
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.user_not_login");
        intent.putExtra("user_logout_initiative", true);
        sendBroadcast(intent);
    }

    private void submitProfile(final UserProfile userProfile) {
        HashMap<String, String> params = new HashMap<String, String>();
        // userId is always sent, and every other field only when present. School and grade are
        // dropped when blank or "0", so clearing them is never sent. nickName is sent whenever it
        // is non-null, even when empty.
        params.put("userId", userProfile.getUid());
        if (userProfile.getNickName() != null) {
            params.put("nickName", userProfile.getNickName());
        }
        if (StringUtils.isNotBlank(userProfile.getSex())) {
            params.put("sex", userProfile.getSex());
        }
        if (StringUtils.isNotBlank(userProfile.getBirthDate())) {
            params.put("birthDate", userProfile.getBirthDate());
        }
        if (StringUtils.isNotBlank(userProfile.getSchoolId()) && !"0".equals(userProfile.getSchoolId())) {
            params.put("schoolId", userProfile.getSchoolId());
        }
        if (StringUtils.isNotBlank(userProfile.getGrade())
                && !"0".equals(userProfile.getGrade())) {
            params.put("grade", userProfile.getGrade());
        }

        if (StringUtils.isNotBlank(userProfile.getClassName())) {
            params.put("className", userProfile.getClassName());
        }

        ApiRequest.FilePart fileEntireity = null;
        // The avatar goes as a multipart part named "file" with type image/jpeg. It is attached
        // only when a local image is pending and its path is an existing regular file; otherwise
        // the request carries no file.
        if (localHeadSelected && StringUtils.isNotBlank(headImagePath)) {
            File headImageFile = new File(headImagePath);
            if (headImageFile.exists() && headImageFile.isFile()) {
                fileEntireity = new ApiRequest.FilePart("file", headImagePath,
                        "image/jpeg", (String[][]) null);
            }
        }

        ApiRequest userProfileRequest = new ApiRequest(UrlConfig.getUrl("user_10006"),
                params, fileEntireity, UserProfile.class, new HttpCallback<UserProfile>() {
            @Override
            public void onResponse(UserProfile userProfile2) {
                // On success, the phone bound in UserInfo2 replaces the phone number in both the
                // submitted clone and the reply before the reply is cached.
                if (BBObject.ERROR_CODE_SUCCESS == userProfile2.getErrorCode()) {
                    String bindPhone = UserInfo2.getBindPhone();
                    if (StringUtils.isNotEmpty(bindPhone)) {
                        userProfile.setPhoneNo(bindPhone);
                        userProfile2.setPhoneNo(bindPhone);
                    }
                    // Cached but not rebound, because the views already show the edited values.
                    UserInfo2.saveUserProfile(userProfile2);
                } else {
                    // A server-side failure, like a network error below, discards local edits by
                    // rebinding the cache.
                    reloadProfileFromCache();
                }

                // The toast shows the server's message on success and on failure alike.
                ToastUtils.show(getAppContext(), userProfile2.getErrorMessage());
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                reloadProfileFromCache();
            }
        });

        RequestManager.getInstance(getAppContext()).add(userProfileRequest);
    }

    /**
     * Sends request user_10005 with no parameters after password verification returns on 10011.
     * Its only visible effect here is a toast with the server message or the error text.
     */
    final void reloadUserData() {
        HashMap<String, String> params = new HashMap<String, String>();

        ApiRequest userProfileRequest = new ApiRequest(UrlConfig.getUrl("user_10005"), params, BBObject.class,
                new HttpCallback<BBObject>() {
                    @Override
                    public void onResponse(BBObject object) {
                        ToastUtils.show(getAppContext(), object.getErrorMessage());
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.show(getAppContext(), "" + volleyError);
                    }
                });

        RequestManager.getInstance(getAppContext()).add(userProfileRequest);
    }

    /**
     * Rejects a nickname of exactly one character; an empty one passes. Otherwise it posts a clone
     * of userProfile with the edited fields laid over it. Nothing is posted until userProfile is
     * bound.
     */
    public void startPhotoSelector() {
        if (nickName != null && nickName.length() > 0 && nickName.length() < 2) {
            ToastUtils.show(getAppContext(), getString(R.string.comm_error_username_length));
        } else if (userProfile != null) {
            UserProfile userProfileNew = userProfile.clone();
            // Long.MIN_VALUE keeps the clone's stored birth date. The fields after it are
            // overwritten even when null or empty.
            if (birthDate != Long.MIN_VALUE) {
                userProfileNew.setBirthDate(String.valueOf(birthDate));
            }
            userProfileNew.setClassName(className);
            userProfileNew.setGrade(gradeId);
            userProfileNew.setNickName(nickName);
            userProfileNew.setSchoolId(schoolId);
            userProfileNew.setSchoolName(schoolName);
            userProfileNew.setSex(sex);

            submitProfile(userProfileNew);
        }
    }

    /**
     * Non-success replies and network errors are ignored, leaving whatever the cached bind showed.
     */
    public void loadProfile() {
        HashMap<String, String> params = new HashMap<String, String>();

        ApiRequest userProfileRequest = new ApiRequest(UrlConfig.getUrl("user_10008"), params,
                UserProfile.class, new HttpCallback<UserProfile>() {
            @Override
            public void onResponse(UserProfile up) {
                if (BBObject.ERROR_CODE_SUCCESS == up.getErrorCode()) {
                    String bindPhone = UserInfo2.getBindPhone();
                    if (StringUtils.isNotEmpty(bindPhone)) {
                        // The locally stored bind phone replaces the server's phone number before
                        // caching.
                        up.setPhoneNo(bindPhone);
                    }
                    UserInfo2.saveUserProfile(up);

                    // Rebinds from the cache rather than from up, so the views show exactly what
                    // UserInfo2 now holds.
                    bindProfile(UserInfo2.getUserProfile());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        RequestManager.getInstance(getAppContext()).add(userProfileRequest);
    }

    private void requestProfileReload() {
        // Closes the page; bindProfile calls this when it gets a null profile.
        finishPage();
    }

    protected void reloadProfileFromCache() {
        UserProfile cachedUserProfile = UserInfo2.getUserProfile();

        // Clears the pending avatar before rebinding, so bindProfile loads the server avatar
        // instead.
        headImagePath = "";
        localHeadSelected = false;
        bindProfile(cachedUserProfile);
        // Set after bindProfile, which leaves unchanged alone. Forcing false here means the next
        // back press submits again.
        unchanged = false;
    }

    private void onSchoolResult(Intent data) {
        // The school in the result is optional. Grade and class are always rewritten from the
        // extras: a missing or "0" grade is stored as "0", and a missing class as an empty string.
        School school = (School) data.getSerializableExtra("extra_school");
        String newGradeId = data.getStringExtra("grade_id");
        String newClassName = data.getStringExtra("class_name");


        if (school != null) {
            schoolId = school.getSchoolId();
            schoolName = school.getSchoolName();
            if (StringUtils.isEmpty(school.getSchoolName())) {
                schoolNameView.setText("");
            } else {
                schoolNameView.setText(school.getSchoolName());
            }
        }

        if (StringUtils.isEmpty(newGradeId)) {
            gradeView.setText("");
            gradeId = "0";
        } else if ("0".equals(newGradeId)) {
            gradeView.setText("");
            gradeId = "0";
        } else {
            gradeView.setText(GradeActivity.getGradeName(newGradeId));
            gradeId = newGradeId;
        }

        if (StringUtils.isEmpty(newClassName)) {
            classNameView.setText("");
            className = "";
        } else {
            classNameView.setText(newClassName);
            className = newClassName;
        }

        updateUnchangedFlag();
    }

    private void onGradeResult(Intent data) {
        // Normalises the same way as onSchoolResult, minus the school. For example, grade_id "0"
        // with no class_name blanks both rows and sets gradeId to "0" and className to "".
        String newGradeId = data.getStringExtra("grade_id");
        String newClassName = data.getStringExtra("class_name");

        if (StringUtils.isEmpty(newGradeId)) {
            gradeView.setText("");
            gradeId = "0";
        } else if ("0".equals(newGradeId)) {
            gradeView.setText("");
            gradeId = "0";
        } else {
            gradeView.setText(GradeActivity.getGradeName(newGradeId));
            gradeId = newGradeId;
        }

        if (StringUtils.isEmpty(newClassName)) {
            classNameView.setText("");
            className = "";
        } else {
            classNameView.setText(newClassName);
            className = newClassName;
        }

        updateUnchangedFlag();
    }

    private void setBindQq(String bindQqStr) {
        bindQqView.setText(bindQqStr);
        bindQq = bindQqStr;
        qqBound = true;
    }

    /**
     * Saves the new phone as the bind phone, shows it and writes it into the bound profile,
     * falling back to the cached profile when none is bound. That profile is then cached.
     */
    private void onBindPhoneResult(Intent data) {
        String newPhone = data.getStringExtra("new_bind_phone");

        UserInfo2.saveBindPhone(newPhone);

        bindPhoneView.setText(newPhone);

        if (userProfile == null) {
            userProfile = UserInfo2.getUserProfile();
        }
        if (userProfile != null) {
            userProfile.setPhoneNo(newPhone);
            UserInfo2.saveUserProfile(userProfile);
        }
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        // With the shared password preference flag set, binding is refused with a toast and no
        // request is made.
        if (PreferenceUtils.getBoolean("user_prefs",
                "user_login_password_is_obbelix", false)) {
            ToastUtils.show(getAppContext(),
                    "您还未设置密码，无法绑定手机"
            );
            return;
        }
        checkBindPhone();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cached profile fills the views at once. loadProfile then asks the server and rebinds
        // only on success.
        UserProfile cachedProfile = UserInfo2.getUserProfile() == null ? null
                : UserInfo2.getUserProfile();
        if (cachedProfile != null) {
            bindProfile(cachedProfile);
        }

        loadProfile();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        // Each code matches the page opened with it: 10009 nickname, 10000 school, 10006 class,
        // 10005 grade, 10010 password edit, 10001 phone bind, 10007 and 10008 QQ bind and unbind,
        // and 10011 password verify before logout. Only RESULT_OK changes anything.
        switch (requestCode) {
            case 10009:
                if (resultCode == Activity.RESULT_OK) {
                    // The nickname goes into both the working field and the bound profile, and no
                    // change check runs on this path.
                    nickName = data.getStringExtra("user_profile_nick");
                    nickNameView.setText(StringUtils.isEmpty(nickName) ? "" : nickName);
                    userProfile.setNickName(nickName);
                }
                break;
            case 10000:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    onSchoolResult(data);
                }
                break;
            case 10006:
                if (resultCode == Activity.RESULT_OK) {
                    // The class page returns only a class name. An empty one becomes "", and the
                    // change check that follows may submit.
                    String newClassName = data.getStringExtra("class_name");
                    if (StringUtils.isEmpty(newClassName)) {
                        classNameView.setText("");
                        className = "";
                    } else {
                        classNameView.setText(newClassName);
                        className = newClassName;
                    }

                    updateUnchangedFlag();
                }
                break;
            case 10005:
                if (resultCode == Activity.RESULT_OK) {
                    onGradeResult(data);
                }
                break;
            case 10010:
                if (resultCode == Activity.RESULT_OK) {
                    refreshPasswordState();
                }
                break;
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    onBindPhoneResult(data);
                }
                break;
            case 10007:
                if (resultCode == Activity.RESULT_OK) {
                    setBindQq(data.getStringExtra("new_bind_qq"));
                }
                break;
            case 10008:
                if (resultCode == Activity.RESULT_OK) {
                    clearBindQq();
                }
                break;
            case 10011:
                if (resultCode == Activity.RESULT_OK) {
                    reloadUserData();
                }
                break;
            default:
                break;
        }
    }

    private void refreshPasswordState() {
        // The change-password row shows its label only when the preference flag is off and a bind
        // phone exists. The bindPhone field caches that phone as it goes.
        boolean isObbelixPassword = PreferenceUtils.getBoolean("user_prefs",
                "user_login_password_is_obbelix", false);

        bindPhone = UserInfo2.getBindPhone();
        changePasswordView.setText(isObbelixPassword || StringUtils.isEmpty(bindPhone)
                ? "" : "修改密码");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open dialog and consumes the key. Otherwise pending edits are
        // submitted, and the key still passes to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (obbelixDialog != null && obbelixDialog.isShowing()) {
                cancelDialog(true);
                return true;
            }

            if (!unchanged) {
                startPhotoSelector();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onThumbUrlReady(String thumbUrl) {
        // Takes the ready image path as the pending avatar and shows it at once. Setting
        // localHeadSelected makes the change check clear unchanged and submit with the file
        // attached, unless the nickname is exactly one character long.
        headImagePath = thumbUrl;
        ImageLoader.getInstance(getAppContext()).display(headImagePath, headImageView, R.drawable.comm_default_head);
        localHeadSelected = true;
        updateUnchangedFlag();
    }
}
