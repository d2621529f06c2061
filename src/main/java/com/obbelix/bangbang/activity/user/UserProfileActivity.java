/*
 * Shows the current user's profile, taken from the session cache and from a server request, and
 * lets the user change the avatar, nickname, sex, birthday, school, grade and class, bind a phone
 * or QQ number, change the password or log out. Taps in onClick start picker screens with request
 * codes, and onActivityResult matches those codes, updating both the view and the matching field.
 * The fields hold the edited values, while profile keeps the values as loaded. checkProfileChanged
 * compares the two, and on a difference saveChanges copies the profile, applies the edits and
 * hands the copy to submitProfile, which posts it with an optional avatar file. Pressing back
 * saves again when the form has been marked changed.
 */
package com.obbelix.bangbang.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.obbelix.util.BitmapUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity2;
import com.obbelix.bangbang.activity.camera.CropPictureActivity;
import com.obbelix.bangbang.activity.main.ObbelixMainActivity;
import com.obbelix.bangbang.activity.setting.BindQQActivity;
import com.obbelix.bangbang.activity.setting.UnBindQQActivity;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.School;
import com.obbelix.bangbang.model.UserProfile;
import com.obbelix.bangbang.utils.ImageUrlUtils;
import com.obbelix.bangbang.views.RoundAngleImageView;
import com.obbelix.bangbang.views.ObbelixDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 用户资料页
 */
public class UserProfileActivity extends BaseActivity2 implements View.OnClickListener {
    private RoundAngleImageView avatarImage;
    private TextView bindPhoneText;
    private TextView bindQqText;
    private TextView bindQqNameText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView classText;
    EditText nicknameEdit;
    TextView sexText;
    String sex;
    TextView birthdayText;
    /**
     * Birth date in seconds, not milliseconds: showProfile and showBirthdayPicker multiply it by
     * 1000 before building a Date or Calendar. This value is used until a profile is shown.
     */
    long birthDate = 946656000L;
    /**
     * Edited nickname that saveChanges sends and checkProfileChanged compares with profile's
     * nickname. showProfile seeds it from the text box.
     */
    String nickName;
    private String schoolName;
    private String schoolId;
    private String gradeId;
    private String className;
    /**
     * Set only by the camera and crop results. It makes checkProfileChanged treat the form as
     * changed and lets submitProfile attach the file at avatarPath.
     */
    boolean avatarChanged = false;
    // stays true while the form has not been changed
    boolean profileUnchanged = true;
    /**
     * Read only by finish, which returns RESULT_OK to the caller when this is true.
     */
    boolean resultChanged = false;
    /**
     * Chooses which screen a tap on the QQ row opens: the bind screen when false, the unbind
     * screen when true.
     */
    private boolean qqBound = false;

    /**
     * Path of the cropped image returned under "thumb_url". It is uploaded only when avatarChanged
     * is also set.
     */
    private String avatarPath;
    private String bindQqNumber;
    /**
     * Profile as last loaded. It is the baseline for checkProfileChanged and the source that
     * saveChanges clones.
     */
    UserProfile profile;

    @SuppressLint("SimpleDateFormat")
    void showProfile(UserProfile profile) {
        // A null profile closes the screen instead of leaving the form empty.
        if (profile != null) {
            this.profile = profile;
            loadAvatar(profile.getAvatar());

            schoolId = profile.getSchoolId();
            schoolName = profile.getSchoolName();
            // An empty school name shows the "unspecified" text, but schoolId and schoolName still
            // take the profile's values.
            if (StringUtils.isEmpty(profile.getSchoolName())) {
                schoolText.setText(R.string.unspecified);
            } else {
                schoolText.setText(profile.getSchoolName());
            }

            gradeId = profile.getGrade();
            // Grade "0" is treated the same as no grade. The pickers later store "0" for an empty
            // choice as well.
            if (StringUtils.isEmpty(gradeId) || "0".equals(gradeId)) {
                gradeText.setText(R.string.unspecified);
            } else {
                gradeText.setText(GradeActivity.getGradeName(gradeId));
            }

            className = profile.getClassName();
            if (StringUtils.isEmpty(profile.getClassName())) {
                classText.setText(R.string.unspecified);
            } else {
                classText.setText(profile.getClassName());
            }

            sex = profile.getSex();
            sexText.setText(profile.getGender().getResId());

            // The server birth date is a string of seconds. A non-numeric value makes parseLong
            // throw here.
            birthDate = Long.parseLong(profile.getBirthDate());
            // birth date
            SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy年MM月dd日");
            // For example, a stored value of 86400 becomes 86400000 ms, one day after the epoch,
            // before it is formatted.
            birthdayText.setText(dateSdf.format(new Date(birthDate * 1000)));
            // The tag keeps the seconds value, and showBirthdayPicker reads it in preference to
            // the field.
            birthdayText.setTag(birthDate);

            //bind phone
            if (StringUtils.isEmpty(profile.getPhoneNo())) {
                bindPhoneText.setText("未绑定");
            } else {
                bindPhoneText.setText(profile.getPhoneNo());
            }

            // qq bind
            if (StringUtils.isEmpty(profile.getQq())) {
                showUnbindQq();
            } else {
                showBindQq(profile.getQq());
            }

            nicknameEdit.setText(profile.getNickName());
            // Read back from the box, so the field matches exactly what the EditText holds.
            nickName = nicknameEdit.getText().toString();
            if (nickName != null) {
                // Moves the cursor to the end of the loaded nickname.
                nicknameEdit.setSelection(nickName.length());
            }

        } else {
            finish();
        }
    }

    private void submitProfile(UserProfile profile) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Each request carries userId. Most other fields are sent only when non-empty, so an empty
        // value leaves the server copy as it was.
        param.put("userId", profile.getUid());

        // Unlike the fields below, the nickname is sent whenever it is non-null, so an empty
        // string is still submitted.
        if (profile.getNickName() != null)
            param.put("nickName", profile.getNickName());
        if (StringUtils.isNotEmpty(profile.getSex())) {
            param.put("sex", profile.getSex());
        }
        if (StringUtils.isNotEmpty(profile.getBirthDate())) {
            param.put("birthDate", profile.getBirthDate());
        }
        if (StringUtils.isNotEmpty(profile.getSchoolId())) {
            param.put("schoolId", profile.getSchoolId());
        }
        if (StringUtils.isNotEmpty(profile.getGrade())) {
            param.put("grade", profile.getGrade());
        }
        if (StringUtils.isNotEmpty(profile.getClassName())) {
            param.put("className", profile.getClassName());
        }

        ApiRequest.FilePart filePart = null;
        // The avatar is attached only when a new image was picked and its file still exists as a
        // regular file. Otherwise the request goes out with no file part.
        if (avatarChanged && StringUtils.isNotEmpty(avatarPath)) {
            File avatarFile = new File(avatarPath);
            if (avatarFile.exists() && avatarFile.isFile()) {
                // Multipart field named "file", sent as JPEG, with no extra headers.
                filePart = new ApiRequest.FilePart("file", avatarPath, "image/jpeg", (String[][]) null);
            }
        }
        String url = ApiUrls.getUrl("1000012");
        // The reply is parsed as a UserProfile and handed to ProfileUpdateListener together with
        // the profile that was sent.
        ApiRequest request = new ApiRequest(url, param, filePart, UserProfile.class, new ProfileUpdateListener(this, profile));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    private void loadAvatar(String imageUrl) {
        // Resets to the default head first, so an earlier avatar does not stay visible while the
        // new one loads. The same image is passed as placeholder and as error image.
        avatarImage.setImageResource(R.drawable.skin_settingpage_regist_user_head_default);
        RequestManager.getInstance(
                getApplicationContext()).loadImage(avatarImage,
                ImageUrlUtils.getAvatarUrl(imageUrl),
                R.drawable.skin_settingpage_regist_user_head_default,
                R.drawable.skin_settingpage_regist_user_head_default);
    }

    private void showBindQq(String qq) {
        bindQqNameText.setText("解除QQ绑定");
        bindQqText.setVisibility(View.VISIBLE);
        bindQqText.setText(qq);
        // The number is kept so UnBindQQActivity can be told which QQ number to unbind.
        bindQqNumber = qq;
        qqBound = true;
    }

    /**
     * 检查用户是否修改过
     */
    final void checkProfileChanged() {
        // Checks run only until the first difference is found, because the later branches are
        // else-ifs. The flag is only ever moved from true to false here.
        if (avatarChanged) {
            profileUnchanged = false;
        }
        if (profile != null) {
            if (nickName != null && !nickName.equals(profile.getNickName())) {
                profileUnchanged = false;
            } else if (schoolId != null && !schoolId.equals(profile.getSchoolId())) {
                profileUnchanged = false;
            } else if (gradeId != null && !gradeId.equals(profile.getGrade())) {
                profileUnchanged = false;
            } else if (className != null && !className.equals(profile.getClassName())) {
                profileUnchanged = false;
            } else if (birthDate != Long.parseLong(profile.getBirthDate())) {
                profileUnchanged = false;
            } else if (!String.valueOf(sex).equals(profile.getSex())) {
                profileUnchanged = false;
            }
        }
        if (!profileUnchanged) {
            saveChanges();
        }
    }

    File getUploadFile() {
        // Fixed file in the external storage root. The camera result cases 1 and 2 decode this
        // same path.
        return new File(Environment.getExternalStorageDirectory(), "upload.jpg");
    }

    final void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The result arrives in onActivityResult under 10004 and is forwarded to the crop screen.
        startActivityForResult(intent, 10004);
    }

    private void showUnbindQq() {
        bindQqNameText.setText("绑定QQ号");
        bindQqText.setVisibility(View.GONE);
        qqBound = false;
    }

    private void showBirthdayPicker() {
        // Prefers the tag set by showProfile. It falls back to the field when no profile has been
        // shown yet.
        long birth = birthdayText.getTag() == null ? birthDate : (Long) birthdayText.getTag();
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(birth * 1000);
        // Calendar months start at 0, and DatePickerDialog expects the same, so the values are
        // passed through without adjustment. The chosen date goes to BirthdayDateSetListener.
        DatePickerDialog picker = new DatePickerDialog(this, new BirthdayDateSetListener(this), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    /**
     * logout request
     */
    final void requestLogout() {
        HashMap<String, String> param = new HashMap<String, String>();
        // Sent with no parameters. The outcome is handled by LogoutRequestListener.
        String url = ApiUrls.getUrl("1000011");
        ApiRequest request = new ApiRequest(url, param, BBObject.class, new LogoutRequestListener(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    final void logoutToMain() {
        Intent intent = new Intent(this, ObbelixMainActivity.class);
        // Both flags travel to the main screen, and this screen then closes itself.
        intent.putExtra("user_logout", true);
        intent.putExtra("user_logout_initiative", true);
        startActivity(intent);
        finish();
    }

    public void saveChanges() {
        if (profile == null) {
            return;
        }
        // Rejects only a nickname of exactly one character. For example, "a" shows the length
        // toast and nothing is sent, while "" or "ab" go through.
        if (nickName != null && nickName.length() > 0 && nickName.length() < 2) {
            ToastUtil.showToast(getApplicationContext(), R.string.error_username_length);
        } else {
            // Edits are applied to a clone, so profile keeps the loaded values that
            // checkProfileChanged compares against.
            UserProfile updateProfile = profile.cloneProfile();
            updateProfile.setBirthDate(String.valueOf(birthDate));
            updateProfile.setClassName(className);
            updateProfile.setGrade(gradeId);
            updateProfile.setNickName(nickName);
            updateProfile.setSchoolId(schoolId);
            updateProfile.setSchoolName(schoolName);
            updateProfile.setSex(sex);

            submitProfile(updateProfile);
        }
    }

    public void showAvatarDialog() {
        new AlertDialog.Builder(this)
                .setItems(R.array.getPic, new AvatarSourceClickListener(this)).show();
    }

    /*
     * returns RESULT_OK to the caller when resultChanged is set
     */
    @Override
    public void finish() {
        // setResult must run before super.finish, or the caller would not receive it.
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    public void requestProfile() {
        HashMap<String, String> param = new HashMap<String, String>();
        String url = ApiUrls.getUrl("1000014");
        // Sent with no parameters. The reply is parsed as a UserProfile for ProfileLoadListener.
        ApiRequest request = new ApiRequest(url, param, UserProfile.class, new ProfileLoadListener(this));
        RequestManager.getInstance(getApplicationContext()).add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
            case 2:// camera
                // The camera writes to getUploadFile. The preview is shown only if decoding
                // worked, but the avatar is flagged changed either way.
                if (resultCode == RESULT_OK) {
                    Bitmap bmpTemp = BitmapUtils.decodeBitmap(getUploadFile().getAbsolutePath());
                    if (bmpTemp != null) {
                        avatarImage.setImageBitmap(bmpTemp);
                    }
                    avatarChanged = true;
                    checkProfileChanged();
                }
                break;
            case 2001:
            case 10004:// album
                if (resultCode == RESULT_OK) {
                    String photoUrl = null;
                    if (data != null) {
                        photoUrl = data.getDataString();
                    }
                    // When the result carries no URI, a saved temporary photo URL is used and then
                    // cleared, so it cannot be reused later.
                    if (photoUrl == null) {
                        photoUrl = AccountUtil.getTempPhotoUrl(getApplicationContext());
                        AccountUtil.setTempPhotoUrl(getApplicationContext(), null);
                    }
                    Intent i = new Intent(this, CropPictureActivity.class);
                    i.putExtra("photo_url", photoUrl);
                    // The crop screen's answer comes back under 10002.
                    startActivityForResult(i, 10002);
                }
                break;
            case 10002:// crop photo
                if (resultCode == RESULT_OK) {
                    // The crop result holds a local file path, not a URI. submitProfile uploads
                    // from this path.
                    avatarPath = data.getStringExtra("thumb_url");
                    Bitmap cropBitmap = BitmapUtils.decodeBitmap(avatarPath);
                    if (cropBitmap != null) {
                        avatarImage.setImageBitmap(cropBitmap);
                    }
                    avatarChanged = true;
                    checkProfileChanged();
                }
                break;
            case 10000:// select school
                // The school screen can return a school, grade and class together. This case is
                // reached both from the school row and from the grade and class rows when no
                // school is set.
                if (resultCode == RESULT_OK && data != null) {
                    School school = (School) data.getSerializableExtra("extra_school");
                    String gradeid = data.getStringExtra("grade_id");
                    String classname = data.getStringExtra("class_name");
                    if (school != null) {
                        schoolId = school.getSchoolId();
                        schoolName = school.getSchoolName();
                        if (StringUtils.isEmpty(school.getSchoolName())) {
                            schoolText.setText(R.string.unspecified);
                        } else {
                            schoolText.setText(school.getSchoolName());
                        }
                    }
                    // Both empty and "0" grades are stored as "0", and an empty class is stored as
                    // "". The form then holds these normalized values instead of null.
                    if (StringUtils.isEmpty(gradeid)) {
                        gradeText.setText(R.string.unspecified);
                        gradeId = "0";
                    } else if ("0".equals(gradeid)) {
                        gradeText.setText(R.string.unspecified);
                        gradeId = "0";
                    } else {
                        gradeText.setText(GradeActivity.getGradeName(gradeid));
                        gradeId = gradeid;
                    }
                    if (StringUtils.isEmpty(classname)) {
                        classText.setText(R.string.unspecified);
                        className = "";
                    } else {
                        classText.setText(classname);
                        className = classname;
                    }
                    checkProfileChanged();
                }
                break;
            case 10001:// bind phone
                if (resultCode == RESULT_OK) {
                    String newBindPhone = data.getStringExtra("new_bind_phone");
                    UserSession.setBindPhone(newBindPhone);
                    bindPhoneText.setText(newBindPhone);
                    // When no profile has been loaded, it falls back to the session copy so the
                    // new phone number can still be saved there.
                    if (profile == null) {
                        profile = UserSession.getProfile();
                    }
                    if (profile != null) {
                        profile.setPhoneNo(newBindPhone);
                        UserSession.saveProfile(profile);
                    }
                }
                break;
            case 10005: // select grade
                if (resultCode == RESULT_OK) {
                    // The grade screen can also return a class, so both values are updated.
                    String gradeid = data.getStringExtra("grade_id");
                    String classname = data.getStringExtra("class_name");
                    if (StringUtils.isEmpty(gradeid)) {
                        gradeText.setText(R.string.unspecified);
                        gradeId = "0";
                    } else if ("0".equals(gradeid)) {
                        gradeText.setText(R.string.unspecified);
                        gradeId = "0";
                    } else {
                        gradeText.setText(GradeActivity.getGradeName(gradeid));
                        gradeId = gradeid;
                    }
                    if (StringUtils.isEmpty(classname)) {
                        classText.setText(R.string.unspecified);
                        className = "";
                    } else {
                        classText.setText(classname);
                        className = classname;
                    }
                    checkProfileChanged();
                }
                break;
            case 10006:// select class
                if (resultCode == RESULT_OK) {
                    // Only the class changes here. School and grade keep their values.
                    String classname = data.getStringExtra("class_name");
                    if (StringUtils.isEmpty(classname)) {
                        classText.setText(R.string.unspecified);
                        className = "";
                    } else {
                        classText.setText(classname);
                        className = classname;
                    }
                    checkProfileChanged();
                }
                break;
            case 10007: // BindQQActivity
                if (resultCode == RESULT_OK) {
                    String qq = data.getStringExtra("new_bind_qq");
                    // The view, qqBound and bindQqNumber are updated, but profile and the session
                    // are not.
                    showBindQq(qq);
                }
                break;
            case 10008: // UnBindQQActivity
                if (resultCode == RESULT_OK) {
                    showUnbindQq();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saves on the way out only if some earlier check marked the form changed.
        // super.onBackPressed then closes the screen through finish.
        if (!profileUnchanged) {
            saveChanges();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Taps that come too fast after an earlier one are ignored.
        if (ToastUtil.isFastClick()) return;

        switch (view.getId()) {
            case R.id.skin_userInfo_item_avatar_layout:
                showAvatarDialog();
                break;
            case R.id.skin_userInfo_item_school_layout:// select your school
                Intent i = new Intent(this, SchoolActivity.class);
                startActivityForResult(i, 10000);
                break;
            case R.id.skin_userInfo_item_grade_layout:// select your grade
                // Without a school ID, or with ID "0", tapping grade opens the school picker
                // instead, passing along the current grade and class.
                if (StringUtils.isEmpty(schoolId) || "0".equals(schoolId)) {// 无学校ID
                    Intent i1 = new Intent(this, SchoolActivity.class);
                    i1.putExtra("grade_id", gradeId);
                    i1.putExtra("class_name", className);
                    startActivityForResult(i1, 10000);
                } else {// 有学校ID
                    Intent i1 = new Intent(this, GradeActivity.class);
                    i1.putExtra("school_id", schoolId);
                    i1.putExtra("grade_id", gradeId);
                    i1.putExtra("class_name", className);
                    startActivityForResult(i1, 10005);
                }
                break;
            case R.id.skin_userInfo_item_class_layout:// select your class
                // Class selection cascades through the missing steps. With no school it opens the
                // school picker, with no grade it opens the grade picker, and otherwise it opens
                // the class picker with the current values.
                if (StringUtils.isEmpty(schoolId) || "0".equals(schoolId)) {// 无学校ID
                    Intent i2 = new Intent(this, SchoolActivity.class);
                    i2.putExtra("grade_id", gradeId);
                    i2.putExtra("class_name", className);
                    startActivityForResult(i2, 10000);
                } else {// 有学校ID
                    if (StringUtils.isEmpty(gradeId) || "0".equals(gradeId)) {// 无年级
                        Intent i1 = new Intent(this, GradeActivity.class);
                        i1.putExtra("school_id", schoolId);
                        i1.putExtra("grade_id", gradeId);
                        i1.putExtra("class_name", className);
                        startActivityForResult(i1, 10005);
                    } else {
                        Intent i3 = new Intent(this, ClassActivity.class);
                        i3.putExtra("school_id", schoolId);
                        i3.putExtra("grade_id", gradeId);
                        i3.putExtra("class_name", className);
                        startActivityForResult(i3, 10006);
                    }
                }
                break;
            case R.id.skin_userInfo_item_sex_layout:
                new AlertDialog.Builder(this).setTitle(R.string.select_gender)
                        .setItems(R.array.gender, new GenderClickListener(this)).show();
                break;
            case R.id.skin_userInfo_item_brithday_layout:
                showBirthdayPicker();
                break;
            case R.id.skin_userInfo_item_bindqq_layout:
                if (!qqBound) {
                    // go to BindQQActivity
                    Intent i3 = new Intent(this, BindQQActivity.class);
                    i3.putExtra("bind_status", "bind_qq");
                    startActivityForResult(i3, 10007);
                } else {
                    // go to UnBindQQActivity
                    Intent i5 = new Intent(this, UnBindQQActivity.class);
                    i5.putExtra("bind_qq_string", bindQqNumber);
                    startActivityForResult(i5, 10008);
                }
                break;
            case R.id.skin_userInfo_item_bindphone_layout:
                // When this preference flag is true, a toast is shown instead of the bind-phone
                // screen.
                if (PrefsUtil.getBoolean("user_prefs",
                        "user_login_password_is_obbelix", false)) {
                    ToastUtil.showToastText(getApplicationContext(), "您还未设置密码，无法绑定手机");
                } else {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    startActivityForResult(intent, 10001);
                }
                break;
            // 修改用户密码
            case R.id.skin_userInfo_item_changepassword_layout:
                startActivity(new Intent(this, PasswordEditActivity.class));
                break;
            case R.id.skin_userInfo_item_logout_layout:
                // Prevents a second logout dialog from stacking on one that is already open.
                if (isDialogShowing()) {
                    return;
                }
                obbelixDialog = new ObbelixDialog(this,
                        null, getString(R.string.tips_logout_hit), false);
                obbelixDialog.show();
                obbelixDialog.setPositiveText(getString(R.string.tips_exit_confirm));
                // The negative button starts out selected, and the dialog cannot be dismissed by
                // cancelling.
                obbelixDialog.setNegativeSelected(true);
                obbelixDialog.setPositiveSelected(false);
                obbelixDialog.setCancelable(false);
                // Confirming and declining are handled by separate listeners that receive this
                // activity.
                obbelixDialog.setPositiveListener(new LogoutPositiveListener(this));
                obbelixDialog.setNegativeListener(new LogoutNegativeListener(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        avatarImage = (RoundAngleImageView) findViewById(R.id.userInfo_item_header_img);
        nicknameEdit = (EditText) findViewById(R.id.skin_userInfo_item_nickname_et);
        sexText = (TextView) findViewById(R.id.skin_userInfo_item_sex_text);
        birthdayText = (TextView) findViewById(R.id.skin_userInfo_item_brithday_text);
        schoolText = (TextView) findViewById(R.id.skin_userInfo_item_school_text);
        gradeText = (TextView) findViewById(R.id.skin_userInfo_item_grade_text);
        classText = (TextView) findViewById(R.id.skin_userInfo_item_class_text);
        bindPhoneText = (TextView) findViewById(R.id.skin_userInfo_item_bindphone_text);
        bindQqNameText = (TextView) findViewById(R.id.skin_userInfo_item_bindqq_name);
        bindQqText = (TextView) findViewById(R.id.skin_userInfo_item_bindqq_text);

        // The server request is sent before the cached profile is shown, so the cached values
        // appear first and the reply can follow them.
        requestProfile();
        nicknameEdit.addTextChangedListener(new NicknameTextWatcher(this));
        findViewById(R.id.skin_userInfo_item_bindqq_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_bindphone_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_brithday_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_changepassword_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_avatar_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_school_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_grade_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_class_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_sex_layout).setOnClickListener(this);
        findViewById(R.id.skin_userInfo_item_logout_layout).setOnClickListener(this);
        // initial the data
        UserProfile profile = UserSession.getProfile() == null ? null : UserSession.getProfile();
        // The views must be looked up first, because showProfile writes to them.
        if (profile != null) {
            showProfile(profile);
        }
    }
}
