/*
 * Runs the SDK's sign-in screen: one activity whose single layout holds panels for login, account
 * registration, phone registration, phone binding, identity checking and username change, shown
 * and hidden by switchMode. Each user action checks its input, posts a form through
 * SOHttpConnection and reads the reply with SOJsonMapper. Login and both registrations store the
 * user in SdkManager and keep the reply's need flags and announcement in fields. handlePostLogin
 * then picks a follow-up panel or calls showAnnouncement, which ends in finishLogin reporting to
 * the callback and closing the activity. At start-up, loadAppState fetches any missing app config
 * through a Handler before applyConfigViews wires the config-driven buttons and notices.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.startobj.util.check.SOCheckUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.ConfirmDialog;
import com.valtavo.msdk.custom.view.MarqueeView;
import com.valtavo.msdk.entity.AnnouncementEntity;
import com.valtavo.msdk.entity.BallMenuEntity;
import com.valtavo.msdk.entity.NoticeEntity;
import com.valtavo.msdk.entity.UserEntity;
import app.image.SdkManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Most server calls here show SdkManager's loading indicator before posting and dismiss it in
 * onFinished; fetchAppConfig is the exception, relying on the dialog loadAppState opened. The
 * login and registration flows rely on onFinished being invoked after onSuccess, because it reads
 * the user that onSuccess parsed.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Panel ids passed to switchMode. They are only compared with == and never stored, so their
     * values just need to differ from each other.
     */
    private static final int MODE_LOGIN = 901;
    private static final int MODE_REGISTER_ACCOUNT = 902;
    private static final int MODE_REGISTER_PHONE = 903;
    private static final int MODE_BIND_PHONE = 904;
    private static final int MODE_CHANGE_USERNAME = 905;
    private static final int MODE_BIND_IDENTITY = 906;
    /**
     * Arguments to switchTab: TAB_SELECTED draws the login button solid red with white text and
     * the one-key-register button with a red border; TAB_NORMAL does the reverse.
     */
    private static final int TAB_SELECTED = 801;
    private static final int TAB_NORMAL = 802;
    protected static final String TAG = LoginActivity.class.getName();

    private RelativeLayout changeUsernameLayout;

    private UserListAdapter userListAdapter;
    private int arrowUpRes;
    private int arrowDownRes;
    private int eyeCloseRes;
    private int eyeOpenRes;
    private int checkboxEmptyRes;
    private int checkboxSelectRes;

    /**
     * Copied from the last login or registration reply. handlePostLogin treats only the exact
     * string "1" as set, so null, an empty string or any other value means that step is skipped.
     */
    private String needIdentity;
    private String needBind;
    private String needUpgrade;
    /**
     * Parsed from the same reply's notification field and read by showAnnouncement; while it stays
     * null, login finishes without any notice.
     */
    private AnnouncementEntity announcement;
    /**
     * Rebuilt by createSendCodeTimer on every send attempt and started only after the server
     * accepts the code request. Both send buttons, on the register-phone and bind-phone panels,
     * share it and count down together.
     */
    private CountDownTimer sendCodeTimer;
    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout registerAccountLayout;
    private RelativeLayout registerPhoneLayout;
    private RelativeLayout bindPhoneLayout;
    private RelativeLayout bindIdentityLayout;
    /**
     * Remaining countdown in milliseconds, a full minute at rest. createSendCodeTimer uses it as
     * the timer length, onTick overwrites it with the time left, and resetSendCodeButtons puts
     * back the 60 000 ms.
     */
    private long countdownMillis = 60 * 1000;
    /**
     * Created only when loadAppState finds config values missing; fetchAppConfig posts message 1
     * to it when its request ends.
     */
    private Handler messageHandler;

    private TextView titleText;
    private ImageButton helpButton;
    private ImageButton newGameButton;
    private ImageButton userListButton;
    private EditText usernameInput;
    private ImageButton loginShowPwdButton;
    private EditText passwordInput;
    private CheckBox rememberPwdCheckBox;
    private TextView rememberPwdText;
    private TextView findPwdText;
    private TextView nowLoginText;
    private TextView onekeyRegisterText;
    private RelativeLayout noticeLayout;
    private ImageView hornImage;
    private ListView userListView;

    private EditText registerAccountInput;
    private ImageButton registerShowPwdButton;
    private EditText registerPasswordInput;
    private CheckBox registerAgreeCheckBox;
    private TextView registerAgreeText1;
    private TextView registerAgreeText2;
    private TextView registerAccountButton;
    private TextView registerHaveAccountText;
    private TextView registerPhoneSwitchText;

    private EditText registerPhoneInput;
    private TextView registerSendCodeText;
    private EditText registerCodeInput;
    private CheckBox phoneAgreeCheckBox;
    private TextView phoneAgreeText1;
    private TextView phoneAgreeText2;
    private TextView phoneRegisterButton;
    private TextView phoneHaveAccountText;
    private TextView phoneAccountRegisterText;
    private EditText bindPhoneInput;
    private TextView bindSendCodeText;
    private EditText bindCodeInput;
    private CheckBox bindPhoneCheckBox;
    private TextView bindPhoneRemindText;
    private TextView bindPhoneConfirmText;
    private TextView bindPhoneJumpText;

    private EditText bindIdentityNameInput;
    private EditText bindIdentityCardInput;
    private TextView bindIdentityConfirmText;
    private TextView bindIdentityCancelText;
    private EditText changeUsernameInput;
    private CheckBox changeUsernameCheckBox;
    private TextView changeUsernameRemindText;
    private TextView changeUsernameConfirmText;
    private TextView changeUsernameJumpText;
    private boolean rememberFlag = true;
    /**
     * Login password starts masked; each tap on the eye button applies the opposite input type and
     * icon, then flips this flag.
     */
    private boolean loginPwdVisible = false;
    /**
     * Register password starts shown, and switchMode sets it back to shown each time the
     * account-register panel opens, so a generated password filled in there is readable.
     */
    private boolean registerPwdVisible = true;


    @Override
    public void beforeInit() {
        // initView attaches this adapter to the saved-user list, so it must exist before initView
        // runs.
        userListAdapter = new UserListAdapter(this);
    }

    @Override
    public void initView() {
        // Layout and all views are resolved by resource name, so every find call below depends on
        // this layout being set first.
        this.setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_login"));
        this.findContainerViews();
        this.findTitleViews();
        this.findLoginViews();
        this.findRegisterViews();
        this.findRegisterPhoneViews();
        this.findBindPhoneViews();
        this.findBindIdentityViews();
        this.findChangeUsernameViews();
        // Icon ids are needed before anything sets them, for example the list arrow when the user
        // list collapses.
        this.loadDrawables();
        // May show a loading dialog and defer the config fetch, or wire config views at once when
        // all three URLs are already stored.
        this.loadAppState();
        // Starts on the login panel; restoreLastUser then fills it from the most recently saved
        // user.
        this.switchMode(MODE_LOGIN);

        userListView.setAdapter(userListAdapter);
        userListAdapter.notifyDataSetChanged();
        this.restoreLastUser();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void afterInit() {
        // position indexes SdkManager.getUserList() directly, so the adapter must list users in
        // that same order. Picking an entry fills both fields with its saved name and password,
        // closes the list and turns the arrow back down.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserEntity user = SdkManager.getUserList().get(position);
                usernameInput.setText(user.getUsername());
                passwordInput.setText(user.getPassword());
                userListView.setVisibility(View.GONE);
                userListButton.setImageResource(arrowDownRes);
            }
        });

        // The activity's onClick serves every view below; it tells them apart by comparing ids
        // looked up by resource name.
        userListButton.setOnClickListener(this);
        loginShowPwdButton.setOnClickListener(this);
        rememberPwdText.setOnClickListener(this);
        findPwdText.setOnClickListener(this);
        nowLoginText.setOnClickListener(this);
        onekeyRegisterText.setOnClickListener(this);
        registerShowPwdButton.setOnClickListener(this);
        registerAgreeText1.setOnClickListener(this);
        registerAccountButton.setOnClickListener(this);
        registerHaveAccountText.setOnClickListener(this);
        registerPhoneSwitchText.setOnClickListener(this);
        registerSendCodeText.setOnClickListener(this);
        phoneAgreeText1.setOnClickListener(this);
        phoneRegisterButton.setOnClickListener(this);
        phoneHaveAccountText.setOnClickListener(this);
        phoneAccountRegisterText.setOnClickListener(this);
        bindSendCodeText.setOnClickListener(this);
        bindPhoneRemindText.setOnClickListener(this);
        bindPhoneConfirmText.setOnClickListener(this);
        bindPhoneJumpText.setOnClickListener(this);
        bindIdentityConfirmText.setOnClickListener(this);
        bindIdentityCancelText.setOnClickListener(this);
        changeUsernameConfirmText.setOnClickListener(this);
        changeUsernameJumpText.setOnClickListener(this);
        changeUsernameRemindText.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Branches are tested in order and the first id match wins; each comparison resolves the
        // id by name on every click.
        if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_ib_login_userlist")) {
            // The drop-down toggles only when at least one user is saved. The arrow points up
            // while the list is open and down while it is closed.
            if (SdkManager.getUserList() != null && SdkManager.getUserList().size() != 0) {
                int resId = View.GONE == userListView.getVisibility() ? arrowUpRes : arrowDownRes;
                int visibility = View.GONE != userListView.getVisibility() ? View.GONE : View.VISIBLE;
                userListButton.setImageResource(resId);
                userListView.setVisibility(visibility);
            }
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_ib_login_showpwd")) {
            // The icon and input type are chosen for the new state. While the password is visible,
            // the next tap masks it (password variation plus text class) and shows the closed eye;
            // while masked, it switches to the visible-password variation. The flag flips after
            // both are set, and the cursor is moved back to the end of the text.
            int resId = loginPwdVisible ? eyeCloseRes : eyeOpenRes;
            int inputType = loginPwdVisible ? (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            loginShowPwdButton.setImageResource(resId);
            passwordInput.setInputType(inputType);
            loginPwdVisible = !loginPwdVisible;
            passwordInput.setSelection(passwordInput.getText().length());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_login_remember_password")) {
            // Tapping the label toggles the checkbox, so the text acts as part of the box's touch
            // target.
            rememberPwdCheckBox.setChecked(!rememberPwdCheckBox.isChecked());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_login_find_password")) {
            // With no find-password URL stored, a server-error toast appears instead of opening an
            // empty page. Otherwise BrowserActivity opens the URL with showtitle set to false.
            if (TextUtils.isEmpty(SdkManager.getFindPasswordUrl(this))) {
                SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_server_error"));
            } else {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", SdkManager.getFindPasswordUrl(this));
                intent.putExtra("showtitle", false);
                startActivity(intent);
            }
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_login_now_login")) {
            // Passes the fields as typed; loginWithPrompt does the checks and may ask about
            // remembering the password first.
            this.loginWithPrompt(usernameInput.getText().toString(), passwordInput.getText().toString());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_login_onekey_register")) {
            this.switchMode(MODE_REGISTER_ACCOUNT);
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_ib_register_showpwd")) {
            int resId = registerPwdVisible ? eyeCloseRes : eyeOpenRes;
            int inputType = registerPwdVisible ? (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            registerShowPwdButton.setImageResource(resId);
            registerPasswordInput.setInputType(inputType);
            registerPwdVisible = !registerPwdVisible;
            registerPasswordInput.setSelection(registerPasswordInput.getText().length());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_account_register")) {
            // Uses the register panel's own fields; registerAccount checks them and the agreement
            // box.
            this.registerAccount(registerAccountInput.getText().toString(), registerPasswordInput.getText().toString());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_account_agree_protocol1")) {
            registerAgreeCheckBox.setChecked(!registerAgreeCheckBox.isChecked());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_account_have_account")) {
            this.switchMode(MODE_LOGIN);
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_account_phone_register")) {
            this.switchMode(MODE_REGISTER_PHONE);
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_sendcode")) {
            // Sends a code to the phone typed on the register panel. The bind panel's button below
            // calls the same method with its own field, and both share one countdown.
            this.sendVerifyCode(registerPhoneInput.getText().toString());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_agree_protocol1")) {
            phoneAgreeCheckBox.setChecked(!phoneAgreeCheckBox.isChecked());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_register")) {
            this.registerByPhone(registerPhoneInput.getText().toString(), registerCodeInput.getText().toString());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_have_account")) {
            this.switchMode(MODE_LOGIN);
            // Leaving the phone-register panel stops any running countdown and re-enables both
            // send buttons.
            this.cancelSendCodeTimer();
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_account_register")) {
            this.switchMode(MODE_REGISTER_ACCOUNT);
            this.cancelSendCodeTimer();
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_bind_sendcode")) {
            this.sendVerifyCode(bindPhoneInput.getText().toString());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_remind")) {
            bindPhoneCheckBox.setChecked(!bindPhoneCheckBox.isChecked());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_confirm")) {
            this.bindPhone(bindPhoneInput.getText().toString(), bindCodeInput.getText().toString());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_jump")) {
            // Skipping with the box ticked stores a remind time for this username, and
            // handlePostLogin then holds back the bind-phone panel until seven whole days have
            // passed. If the box is left unticked, no time is stored, so the panel returns at the
            // next login that reports needbind.
            if (bindPhoneCheckBox.isChecked()) {
                SdkManager.setBindPhoneRemindTime(this, SdkManager.getCurrentUser().getUsername());
            }
            rootLayout.setVisibility(View.GONE);
            this.showAnnouncement(SdkManager.getCurrentUser());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_bind_identity_confirm")) {
            this.verifyIdentity(bindIdentityNameInput.getText().toString(), bindIdentityCardInput.getText().toString());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_bind_identity_cancel")) {
            // Cancelling identity verification goes straight to the announcement; the bind-phone
            // and username-change checks in handlePostLogin are not revisited for this login.
            rootLayout.setVisibility(View.GONE);
            this.showAnnouncement(SdkManager.getCurrentUser());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_change_username_remind")) {
            changeUsernameCheckBox.setChecked(!changeUsernameCheckBox.isChecked());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_change_username_confirm")) {
            this.changeUsername(changeUsernameInput.getText().toString());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_change_username_jump")) {
            // Same snooze as the bind-phone skip, but for the username-change prompt, using its
            // own per-username remind time.
            if (changeUsernameCheckBox.isChecked()) {
                SdkManager.setChangeUsernameRemindTime(this, SdkManager.getCurrentUser().getUsername());
            }
            rootLayout.setVisibility(View.GONE);
            this.showAnnouncement(SdkManager.getCurrentUser());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_remind")) {
            bindPhoneCheckBox.setChecked(!bindPhoneCheckBox.isChecked());
        } else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_change_username_remind")) {
            changeUsernameCheckBox.setChecked(!changeUsernameCheckBox.isChecked());
        }
    }

    /**
     * Clears the login fields only when they still show the given username, so a different account
     * typed in stays untouched; a null or empty name does nothing. It is public, so code outside
     * this class can call it.
     */
    public void clearCredentialsFor(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        String currentName = usernameInput.getText().toString();
        if (username.equals(currentName)) {
            usernameInput.setText("");
            passwordInput.setText("");
        }
    }

    /**
     * Returns the login panel to an empty state: list closed with the arrow down, both fields
     * cleared, and the tab style that highlights one-key register, the same style restoreLastUser
     * uses when no user is saved.
     */
    public void resetLoginForm() {
        userListButton.setImageResource(arrowDownRes);
        userListView.setVisibility(View.GONE);
        usernameInput.setText("");
        passwordInput.setText("");
        switchTab(TAB_NORMAL);
    }

    /**
     * Asks the server to rename the logged-in account using the current access token. Checks run
     * in order (network first, then an empty name), each with its own toast and no request sent.
     */
    private void changeUsername(final String newname) {
        if (!SONetworkUtil.isNetworkAvailable(this)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(newname)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_changeusername_empty"));
            return;
        }
        SdkManager.showLoading(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", SdkManager.getAppId());
        params.put("platform", SdkManager.getPlatform());
        params.put("accesstoken", SdkManager.getAccessToken());
        params.put("newname", newname.trim());
        // Posted to CHANGEUSERNAME_URL; the loading indicator is dismissed in onFinished whatever
        // the outcome.
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.CHANGEUSERNAME_URL, params);
        SOHttpConnection.post(this, requestParams, new SOCallBack.SOCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                try {
                    // An empty array from fromJson leaves everything unchanged. A server-side
                    // failure surfaces as an exception handled below.
                    String[] array = SOJsonMapper.fromJson(result);
                    if (array.length != 0) {
                        // Remind times are kept per username, so they are moved to the new name.
                        // The rename prompt's time is dropped, and the bind-phone time is read
                        // under the old name before the rename and written back under the new one
                        // afterwards, which keeps any seven-day snooze. A zero time is written
                        // back as zero.
                        String oldname = SdkManager.getCurrentUser().getUsername();
                        SdkManager.clearChangeUsernameRemindTime(LoginActivity.this, oldname);
                        Long phoneRemindTime = SdkManager.getBindPhoneRemindTime(LoginActivity.this, oldname);
                        if (phoneRemindTime != 0) {
                            SdkManager.clearBindPhoneRemindTime(LoginActivity.this, oldname);
                        }
                        // The user is renamed and saved before the remind time is written, because
                        // that call takes the name from the current user.
                        SdkManager.getCurrentUser().setUsername(newname);
                        SdkManager.saveCurrentUser(LoginActivity.this);
                        SdkManager.setBindPhoneRemindTime(LoginActivity.this, SdkManager.getCurrentUser().getUsername(), phoneRemindTime);
                        // A successful rename goes straight to the announcement; handlePostLogin
                        // is not run again.
                        showAnnouncement(SdkManager.getCurrentUser());
                    }
                } catch (Exception e) {
                    // An SOServertReturnErrorException carries the server's own message, which is
                    // shown as is; any other exception, such as a JSON parse failure, shows the
                    // generic server-error text.
                    SOLogUtil.i(TAG, e.toString(), SdkManager.isTestEnv());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
                    } else {
                        SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                // Transport failures and bad response codes both give the generic server-error
                // toast; the loading indicator is cleared in onFinished, not here.
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onFinished() {
                SdkManager.dismissLoading();
            }
        });
    }

    /**
     * Binds a phone number to the logged-in account using a code from sendVerifyCode. Checks run
     * in order (network, phone, code); the phone is trimmed for the request, and both are posted
     * with the access token.
     */
    private void bindPhone(final String phone, String verifyCode) {
        if (!SONetworkUtil.isNetworkAvailable(this)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_bind_phone_empty"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_bind_phone_code_empty"));
            return;
        }
        SdkManager.showLoading(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", SdkManager.getAppId());
        params.put("platform", SdkManager.getPlatform());
        params.put("accesstoken", SdkManager.getAccessToken());
        params.put("phone", phone.trim());
        params.put("verify_code", verifyCode);
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.BINDPHONE_URL, params);
        SOHttpConnection.post(this, requestParams, new SOCallBack.SOCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                try {
                    String[] array = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, array.toString(), SdkManager.isTestEnv());
                    if (array.length != 0) {
                        // Stores the phone on the current user, saves it, and drops its bind-phone
                        // remind time, since the prompt no longer applies to this account.
                        SdkManager.getCurrentUser().setPhone(phone);
                        SdkManager.saveCurrentUser(LoginActivity.this);
                        SdkManager.clearBindPhoneRemindTime(LoginActivity.this, SdkManager.getCurrentUser().getUsername());
                        showAnnouncement(SdkManager.getCurrentUser());
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), SdkManager.isTestEnv());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
                    } else {
                        SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onFinished() {
                SdkManager.dismissLoading();
            }
        });
    }

    /**
     * Posts the trimmed real name and identity number with the current access token. On success
     * nothing is stored locally and the flow moves straight to the announcement.
     */
    private void verifyIdentity(String name, String identityNo) {
        if (!SONetworkUtil.isNetworkAvailable(this)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_name_empty"));
            return;
        }
        if (TextUtils.isEmpty(identityNo)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_identity_card_empty"));
            return;
        }
        SdkManager.showLoading(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", SdkManager.getAppId());
        params.put("platform", SdkManager.getPlatform());
        params.put("accesstoken", SdkManager.getAccessToken());
        params.put("real_name", name.trim());
        params.put("identity_no", identityNo.trim());
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.BINDIDENTITY, params);
        SOHttpConnection.post(this, requestParams, new SOCallBack.SOCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                try {
                    String[] array = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, array.toString(), SdkManager.isTestEnv());
                    if (array.length != 0) {
                        showAnnouncement(SdkManager.getCurrentUser());
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), SdkManager.isTestEnv());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
                    } else {
                        SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onFinished() {
                SdkManager.dismissLoading();
            }
        });
    }

    /**
     * Registers with a phone number and SMS code; the phone panel's agreement box must be ticked,
     * or no request is sent. The user never types a password: one is generated here as element 1
     * of creatRandomAccount, called with the stored random-name prefix, then sent and saved with
     * the user.
     */
    private void registerByPhone(final String phone, String verifyCode) {
        if (!SONetworkUtil.isNetworkAvailable(this)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_phone_empty"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_code_empty"));
            return;
        }
        if (!phoneAgreeCheckBox.isChecked()) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
            return;
        }
        SdkManager.showLoading(this);
        final String password = SOStringUtil.creatRandomAccount(SdkManager.getRandNamePrefix(this))[1];
        // Device parameters from buildDeviceParams form the base map, and app_id and the fields
        // below are added on top of it.
        HashMap<String, String> params = SdkManager.buildDeviceParams(this);
        params.put("app_id", SdkManager.getAppId());
        params.put("verify_code", verifyCode);
        params.put("phone", phone.trim());
        params.put("password", password);
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REGISTERPHONE_URL, params);
        SOHttpConnection.post(this, requestParams, new SOCallBack.SOCommonCallBack() {
            // Set only when the reply parses. onFinished passes it to handlePostLogin, where null,
            // from any failure, leaves the user on the current panel.
            private UserEntity user;

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                try {
                    String[] array = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, array.toString(), SdkManager.isTestEnv());
                    if (array.length != 0) {
                        // array[1] holds the data object. userentity, center and notification are
                        // nested JSON strings parsed with fastjson, and optString returns an empty
                        // string for any missing key, which handlePostLogin reads as an unset
                        // flag.
                        JSONObject data = new JSONObject(array[1]);
                        String userinfo = data.optString("userentity");
                        String center = data.optString("center");
                        String notification = data.optString("notification");
                        needIdentity = data.optString("need_identity");
                        needBind = data.optString("needbind");
                        needUpgrade = data.optString("need_upgrade");
                        user = JSON.parseObject(userinfo, UserEntity.class);
                        // The server's user entity gets the phone as username and the generated
                        // password before it becomes the current user and is saved.
                        user.setUsername(phone);
                        user.setPassword(password);
                        SdkManager.setCurrentUser(user);
                        SdkManager.saveCurrentUser(LoginActivity.this);
                        SdkManager.setBallMenuList(JSON.parseArray(center, BallMenuEntity.class));
                        announcement = JSON.parseObject(notification, AnnouncementEntity.class);
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString(), true);
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
                    } else {
                        SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onFinished() {
                SdkManager.dismissLoading();
                // handlePostLogin runs here, after the reply has been handled, so it sees the user
                // parsed in onSuccess; on HTTP or code errors user stays null and nothing further
                // happens.
                handlePostLogin(user);
            }
        });
    }

    /**
     * Requests an SMS code; the phone must pass SOCheckUtil.isMobileNO before any request is sent.
     * A fresh timer is built before posting, but the countdown starts and both send buttons are
     * disabled only after a non-empty reply, so a failed request leaves the buttons usable.
     */
    private void sendVerifyCode(String phone) {
        if (!SONetworkUtil.isNetworkAvailable(this)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_phone_empty"));
            return;
        }
        if (!SOCheckUtil.isMobileNO(phone)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_phone_invalid"));
            return;
        }
        createSendCodeTimer();
        SdkManager.showLoading(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", SdkManager.getAppId());
        params.put("platform", SdkManager.getPlatform());
        params.put("phone", phone.trim());
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, params);
        SOHttpConnection.post(this, requestParams, new SOCallBack.SOCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                try {
                    String[] array = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, array.toString(), SdkManager.isTestEnv());
                    if (array.length != 0) {
                        sendCodeTimer.start();
                        registerSendCodeText.setEnabled(false);
                        bindSendCodeText.setEnabled(false);
                        // array[0] is the server's message text, shown as the confirmation toast.
                        SOToastUtil.toastShow(LoginActivity.this, array[0]);
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), SdkManager.isTestEnv());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
                    } else {
                        SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onFinished() {
                SdkManager.dismissLoading();
            }
        });
    }

    /**
     * Ticks every 1000 ms for countdownMillis and writes the whole seconds left onto both send
     * buttons. For example, a tick with 58 500 ms left divides to 58, which is shown followed by
     * the resend label.
     */
    private void createSendCodeTimer() {
        sendCodeTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownMillis = millisUntilFinished;
                String text = millisUntilFinished / 1000 + "秒后重发";
                registerSendCodeText.setText(text);
                bindSendCodeText.setText(text);
            }

            @Override
            public void onFinish() {
                // When time runs out, both buttons are re-enabled and relabelled, and the
                // countdown goes back to a full minute.
                resetSendCodeButtons();
            }
        };
    }

    /**
     * Does nothing if no code was ever requested; otherwise it stops the countdown, even one that
     * never started, and restores both buttons.
     */
    private void cancelSendCodeTimer() {
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
            resetSendCodeButtons();
        }
    }

    /**
     * Shared by onFinish and cancelSendCodeTimer. The 60 000 ms reset at the end runs on every
     * call, so the next timer lasts a full minute.
     */
    private void resetSendCodeButtons() {
        if (registerSendCodeText != null || bindSendCodeText != null) {
            registerSendCodeText.setEnabled(true);
            bindSendCodeText.setEnabled(true);
            registerSendCodeText.setText(SOCommonUtil.S(this, "xp_send_verify_code"));
            bindSendCodeText.setText(SOCommonUtil.S(this, "xp_send_verify_code"));
        }
        this.countdownMillis = 60 * 1000;
    }

    /**
     * Registers with a typed name and password. Checks run in order (network, name, password,
     * agreement box), and any failure shows a toast with no request sent.
     */
    private void registerAccount(final String username, final String password) {
        if (!SONetworkUtil.isNetworkAvailable(this)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_register_username_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_password_empty"));
            return;
        }
        if (!registerAgreeCheckBox.isChecked()) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
            return;
        }
        SdkManager.showLoading(this);
        HashMap<String, String> params = SdkManager.buildDeviceParams(this);
        params.put("app_id", SdkManager.getAppId());
        params.put("username", username.trim());
        params.put("password", password);
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REGISTERACCOUNT_URL, params);
        SOHttpConnection.post(this, requestParams, new SOCallBack.SOCommonCallBack() {
            private UserEntity user;

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                try {
                    String[] array = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, array.toString(), SdkManager.isTestEnv());
                    if (array.length != 0) {
                        JSONObject data = new JSONObject(array[1]);
                        String userinfo = data.optString("userentity");
                        String center = data.optString("center");
                        String notification = data.optString("notification");
                        needIdentity = data.optString("need_identity");
                        needBind = data.optString("needbind");
                        needUpgrade = data.optString("need_upgrade");
                        user = JSON.parseObject(userinfo, UserEntity.class);
                        // The typed name and password are stored as the current user; unlike
                        // doLogin, the remember-password box is not consulted.
                        user.setUsername(username);
                        user.setPassword(password);
                        SdkManager.setCurrentUser(user);
                        SdkManager.saveCurrentUser(LoginActivity.this);
                        SdkManager.setBallMenuList(JSON.parseArray(center, BallMenuEntity.class));
                        announcement = JSON.parseObject(notification, AnnouncementEntity.class);
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString(), true);
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
                    } else {
                        SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onFinished() {
                SdkManager.dismissLoading();
                // Same hand-off as the other flows: a null user, from a failed request, stops
                // here.
                handlePostLogin(user);
            }
        });
    }

    /**
     * Checks input and then logs in. With remember-password unticked, a dialog asks first: its
     * confirm button (xp_cancel_login) ticks the box and returns to the form without logging in,
     * so the user must tap login again; its cancel button (xp_goon_login) logs in without
     * remembering.
     */
    private void loginWithPrompt(final String username, final String password) {
        if (!SONetworkUtil.isNetworkAvailable(this)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_username_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_password_empty"));
            return;
        }
        if (!registerAgreeCheckBox.isChecked()) {
            SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
            return;
        }
        if (!rememberPwdCheckBox.isChecked()) {
            final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
            builder.setMessage(SOCommonUtil.S(this, "xp_tip_remember_password")).setConfirmText(SOCommonUtil.S(this, "xp_cancel_login")).setCancelText(SOCommonUtil.S(this, "xp_goon_login"));
            builder.setConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rememberPwdCheckBox.setChecked(true);
                    dialog.dismiss();
                }
            });
            builder.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doLogin(username, password);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            doLogin(username, password);
        }
    }

    /**
     * Posts the name and password with device parameters and does no checking of its own, so
     * callers must check input first, as loginWithPrompt does.
     */
    protected void doLogin(final String username, final String password) {
        SdkManager.showLoading(this);
        HashMap<String, String> params = SdkManager.buildDeviceParams(this);
        params.put("app_id", SdkManager.getAppId());
        params.put("username", username.trim());
        params.put("password", password);
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.LOGIN_URL, params);
        SOHttpConnection.post(this, requestParams, new SOCallBack.SOCommonCallBack() {
            private UserEntity user;

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                try {
                    String[] array = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, array.toString(), SdkManager.isTestEnv());
                    if (array.length != 0) {
                        JSONObject data = new JSONObject(array[1]);
                        String userinfo = data.optString("userentity");
                        String center = data.optString("center");
                        String notification = data.optString("notification");
                        needIdentity = data.optString("need_identity");
                        needBind = data.optString("needbind");
                        needUpgrade = data.optString("need_upgrade");
                        user = JSON.parseObject(userinfo, UserEntity.class);
                        user.setUsername(username);
                        // The remember box is read when the reply arrives, not when login was
                        // tapped. When unticked, an empty password is saved with the user, so
                        // restoreLastUser and the user list later fill an empty password field.
                        user.setPassword(rememberPwdCheckBox.isChecked() ? password : "");
                        SdkManager.setCurrentUser(user);
                        SdkManager.saveCurrentUser(LoginActivity.this);
                        SdkManager.setBallMenuList(JSON.parseArray(center, BallMenuEntity.class));
                        // Kept for showAnnouncement, which runs after any follow-up panel is done
                        // or skipped.
                        announcement = JSON.parseObject(notification, AnnouncementEntity.class);
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), SdkManager.isTestEnv());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
                    } else {
                        SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
            }

            @Override
            public void onFinished() {
                SdkManager.dismissLoading();
                handlePostLogin(user);
            }
        });
    }

    /**
     * Chooses what follows a login or registration; a null user does nothing. Identity
     * verification comes first and has no snooze. Next comes bind phone, then username change,
     * each only if its flag is "1" and its remind time is zero or at least seven whole days old.
     * If none applies, the announcement is shown.
     */
    protected void handlePostLogin(UserEntity user) {
        if (user != null) {
            if (!TextUtils.isEmpty(needIdentity) && "1".equals(needIdentity)) {
                this.switchMode(MODE_BIND_IDENTITY);
            } else if (!TextUtils.isEmpty(needBind) && "1".equals(needBind)) {
                Long remindTime = SdkManager.getBindPhoneRemindTime(this, user.getUsername());
                // Elapsed days use integer division. For example, a remind time 6 days 23 hours
                // ago gives 6, so the prompt stays hidden; one 7 days 1 hour ago gives 7, so it
                // shows. Math.abs also counts a remind time in the future. Showing the panel
                // clears the stored time, so without a new skip it returns at the next login.
                if (Math.abs((System.currentTimeMillis() - remindTime) / (1000 * 60 * 60 * 24)) >= 7 || remindTime == 0) {
                    SdkManager.clearBindPhoneRemindTime(this, SdkManager.getCurrentUser().getUsername());
                    this.switchMode(MODE_BIND_PHONE);
                } else if (!TextUtils.isEmpty(needUpgrade) && "1".equals(needUpgrade)) {
                    Long changeRemindTime = SdkManager.getChangeUsernameRemindTime(this, user.getUsername());
                    if (Math.abs((System.currentTimeMillis() - changeRemindTime) / (1000 * 60 * 60 * 24)) >= 7 || changeRemindTime == 0) {
                        SdkManager.clearChangeUsernameRemindTime(this, SdkManager.getCurrentUser().getUsername());
                        this.switchMode(MODE_CHANGE_USERNAME);
                    } else {
                        this.showAnnouncement(user);
                    }
                } else {
                    this.showAnnouncement(user);
                }
            } else if (!TextUtils.isEmpty(needUpgrade) && "1".equals(needUpgrade)) {
                // Reached when needbind is not "1"; uses the same seven-day rule as the branch
                // above.
                Long changeRemindTime = SdkManager.getChangeUsernameRemindTime(this, user.getUsername());
                if (Math.abs((System.currentTimeMillis() - changeRemindTime) / (1000 * 60 * 60 * 24)) >= 7 || changeRemindTime == 0) {
                    SdkManager.clearChangeUsernameRemindTime(this, SdkManager.getCurrentUser().getUsername());
                    this.switchMode(MODE_CHANGE_USERNAME);
                } else {
                    this.showAnnouncement(user);
                }
            } else {
                this.showAnnouncement(user);
            }
        }
    }

    /**
     * Hides the login form and shows the announcement kept from the last reply, always aiming to
     * end in finishLogin.
     */
    protected void showAnnouncement(final UserEntity user) {
        try {
            boolean doFinish = false;
            rootLayout.setVisibility(View.GONE);
            if (announcement != null) {
                final String type = announcement.getType();
                final String title = announcement.getTitle();
                final String content = announcement.getContent();
                final String imageSrc = announcement.getImage();
                final String width = announcement.getWidth();
                final String height = announcement.getHeight();
                final String canClose = announcement.getCan_close();
                final String url = announcement.getUrl();
                // Text announcements use a dialog that cannot be cancelled. Image and HTML ones
                // start their own activity and finish the login at once. An unknown type, or no
                // announcement at all, finishes directly.
                if ("txt".equals(type)) {
                    final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
                    builder.setTitle(title).setMessage(content).setConfirmText(SOCommonUtil.S(this, "xp_confirm")).setHighlightStyle(ConfirmDialog.STYLE_CONFIRM).setCancelable(false);
                    builder.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirm opens the url in an external viewer when one is given. Only
                            // when can_close is "1" does it also dismiss the dialog and finish the
                            // login; otherwise this listener does neither.
                            if (!TextUtils.isEmpty(url)) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(url);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                            if ("1".equals(canClose)) {
                                dialog.dismiss();
                                finishLogin(user);
                            }
                        }
                    });
                    builder.create().show();
                } else if ("img".equals(type)) {
                    // Title, image, url, width, height and can_close are passed on exactly as the
                    // server sent them, as strings.
                    Intent intent = new Intent(this, ImageNotifyActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("image", imageSrc);
                    intent.putExtra("url", url);
                    intent.putExtra("width", width);
                    intent.putExtra("height", height);
                    intent.putExtra("can_close", canClose);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    doFinish = true;
                } else if ("html".equals(type)) {
                    Intent intent = new Intent(this, WebNotifyActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    intent.putExtra("width", width);
                    intent.putExtra("height", height);
                    intent.putExtra("can_close", canClose);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    doFinish = true;
                } else {
                    doFinish = true;
                }
            } else {
                doFinish = true;
            }
            // Set by every branch except the text dialog, which finishes from its own confirm
            // listener instead.
            if (doFinish) {
                this.finishLogin(user);
            }
        } catch (Exception e) {
            // Any exception here is printed and swallowed; finishLogin is then not reached from
            // this call.
            e.printStackTrace();
        }
    }

    /**
     * Reports success through getCallback() with sign, openid and timestamp; a null user sends an
     * empty map. The activity then closes, and this is the only place in this class that calls
     * finish.
     */
    protected void finishLogin(UserEntity user) {
        HashMap<String, String> extras = new HashMap<String, String>();
        if (user != null) {
            extras.put("sign", user.getSign());
            extras.put("openid", user.getOpenid());
            extras.put("timestamp", user.getTimestamp());
        }
        this.getCallback().loginSuccess(extras);
        this.finish();
    }

    /**
     * Prefills the form from the last entry of the saved list (index size - 1), with both cursors
     * at the end of their text, and highlights the login button. With no saved users, the register
     * button is highlighted instead.
     */
    private void restoreLastUser() {
        List<UserEntity> list = SdkManager.getUserList();
        if (list != null && list.size() > 0) {
            UserEntity lastUser = list.get(list.size() - 1);
            usernameInput.setText(lastUser.getUsername());
            passwordInput.setText(lastUser.getPassword());
            usernameInput.setSelection(usernameInput.getText().toString().length());
            passwordInput.setSelection(passwordInput.getText().toString().length());
            switchTab(TAB_SELECTED);
        } else {
            switchTab(TAB_NORMAL);
        }
    }

    /**
     * The two buttons always get opposite styles, so exactly one looks filled. Text colours come
     * from android.R, and backgrounds are resolved by name.
     */
    private void switchTab(int tab) {
        int nowTextColor = getResources().getColor(TAB_SELECTED == tab ? android.R.color.white : android.R.color.holo_red_dark);
        int nowBackgroundRes = TAB_SELECTED == tab ? SOCommonUtil.getRes4Dra(this, "xp_bg_tv_red") : SOCommonUtil.getRes4Dra(this, "xp_bg_border_tv_red");
        int registerTextColor = getResources().getColor(TAB_NORMAL == tab ? android.R.color.white : android.R.color.holo_red_dark);
        int registerBackgroundRes = TAB_NORMAL == tab ? SOCommonUtil.getRes4Dra(this, "xp_bg_tv_red") : SOCommonUtil.getRes4Dra(this, "xp_bg_border_tv_red");
        nowLoginText.setTextColor(nowTextColor);
        nowLoginText.setBackgroundResource(nowBackgroundRes);
        onekeyRegisterText.setTextColor(registerTextColor);
        onekeyRegisterText.setBackgroundResource(registerBackgroundRes);
    }

    /**
     * If any of the find-password, agreement or pay URLs is missing, a loading dialog appears and
     * message 0 is posted to a Handler on the calling thread's looper, so the fetch starts after
     * initView returns. When all three URLs are stored, applyConfigViews runs at once with the
     * cached values.
     */
    private void loadAppState() {
        if (TextUtils.isEmpty(SdkManager.getFindPasswordUrl(this)) || TextUtils.isEmpty(SdkManager.getAgreementUrl(this)) || TextUtils.isEmpty(SdkManager.getPayUrl(this))) {
            SdkManager.showLoadingDialog(this, false, 0);
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 0 fetches the config; message 1, sent when that fetch has finished,
                    // shows what it brought, so a failing fetch is not repeated without end.
                    if (msg.what == 0 && (TextUtils.isEmpty(SdkManager.getFindPasswordUrl(LoginActivity.this)) || TextUtils.isEmpty(SdkManager.getAgreementUrl(LoginActivity.this)) || TextUtils.isEmpty(SdkManager.getPayUrl(LoginActivity.this)))) {
                        fetchAppConfig();
                    } else {
                        applyConfigViews();
                        SdkManager.dismissLoading();
                    }
                }
            };
            // Message 0 starts the cycle in the handler above; fetchAppConfig's onFinished sends
            // message 1 to close it.
            messageHandler.sendEmptyMessage(0);
        } else {
            this.applyConfigViews();
        }
    }

    /**
     * Writes each config value into SdkManager only when its key is present, so absent keys keep
     * earlier stored values. Help and new-game URLs are always written: as the URL when its show
     * flag is "1" and the URL is not empty, otherwise as an empty string that keeps the button
     * hidden.
     */
    public void fetchAppConfig() {
        HashMap<String, String> params = SdkManager.buildDeviceParams(this);
        params.put("app_id", SdkManager.getAppId());
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.APPCONFIG_URL, params);
        SOHttpConnection.post(this, requestParams, new SOCallBack.SOCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                try {
                    String[] array = SOJsonMapper.fromJson(result);
                    SOLogUtil.i(TAG, array.toString(), SdkManager.isTestEnv());
                    // An empty result writes nothing; the handler still receives message 1 through
                    // onFinished.
                    if (array.length != 0) {
                        JSONObject data = new JSONObject(array[1]);
                        if (data.has("password_url"))
                            SdkManager.setFindPasswordUrl(LoginActivity.this, data.optString("password_url"));
                        if (data.has("agreement_url"))
                            SdkManager.setAgreementUrl(LoginActivity.this, data.optString("agreement_url"));
                        if (data.has("pay_url")) SdkManager.setPayUrl(LoginActivity.this, data.optString("pay_url"));
                        if (data.has("use_randname"))
                            SdkManager.setUseRandName(LoginActivity.this, data.optString("use_randname"));
                        if (data.has("randname_prefix"))
                            SdkManager.setRandNamePrefix(LoginActivity.this, data.optString("randname_prefix"));
                        if (data.has("broadcast"))
                            SdkManager.setNotices(LoginActivity.this, data.optString("broadcast"));
                        String newgame_url = "";
                        // For example, show_suggest "1" with an empty suggest_url stores "", and
                        // show_suggest "0" with a URL also stores "".
                        if (data.has("show_suggest") && "1".equals(data.optString("show_suggest")) && data.has("suggest_url") && !TextUtils.isEmpty(data.optString("suggest_url")))
                            newgame_url = data.optString("suggest_url");
                        SdkManager.setNewGameUrl(LoginActivity.this, newgame_url);
                        String help_url = "";
                        if (data.has("show_help") && "1".equals(data.optString("show_help")) && data.has("help_url") && !TextUtils.isEmpty(data.optString("help_url")))
                            help_url = data.optString("help_url");
                        SdkManager.setHelpUrl(LoginActivity.this, help_url);
                    }
                } catch (Exception e) {
                    SOLogUtil.i(TAG, e.toString(), SdkManager.isTestEnv());
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable error, boolean isOnCallback) {
                // Failures are only logged; onFinished still posts message 1, so the dialog closes
                // and applyConfigViews uses whatever values are stored.
                SOLogUtil.i(TAG, error.toString(), SdkManager.isTestEnv());
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException codeError) {
                SOLogUtil.i(TAG, codeError.toString(), SdkManager.isTestEnv());
            }

            @Override
            public void onFinished() {
                messageHandler.sendEmptyMessage(1);
            }
        });
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void applyConfigViews() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(SdkManager.getHelpUrl(LoginActivity.this))) {
                    helpButton.setVisibility(View.VISIBLE);
                    helpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
                            intent.putExtra("url", SdkManager.getHelpUrl(LoginActivity.this));
                            startActivity(intent);
                        }
                    });
                }
                if (!TextUtils.isEmpty(SdkManager.getNewGameUrl(LoginActivity.this))) {
                    newGameButton.setVisibility(View.VISIBLE);
                    newGameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
                            intent.putExtra("url", SdkManager.getNewGameUrl(LoginActivity.this));
                            startActivity(intent);
                        }
                    });
                }
                if (!TextUtils.isEmpty(SdkManager.getFindPasswordUrl(LoginActivity.this))) {
                    // setOnClickListener replaces any earlier listener on this text, including the
                    // one set to onClick, and whichever is set last is used; this one opens the
                    // URL without the showtitle extra.
                    findPwdText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
                            intent.putExtra("url", SdkManager.getFindPasswordUrl(LoginActivity.this));
                            startActivity(intent);
                        }
                    });
                }
                if (!TextUtils.isEmpty(SdkManager.getAgreementUrl(LoginActivity.this))) {
                    // Both agreement links, on the account and phone panels, open the same URL;
                    // the text1 labels only toggle the checkboxes.
                    registerAgreeText2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
                            intent.putExtra("url", SdkManager.getAgreementUrl(LoginActivity.this));
                            startActivity(intent);
                        }
                    });
                    phoneAgreeText2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
                            intent.putExtra("url", SdkManager.getAgreementUrl(LoginActivity.this));
                            startActivity(intent);
                        }
                    });
                }
                // Each run adds another MarqueeView to noticeLayout, placed right of the horn
                // image, vertically centred and 4 dp from it. Every notice title is added, and a
                // notice with a URL also gets an entry whose click opens that URL in an external
                // viewer.
                final List<NoticeEntity> notices = SdkManager.getNotices(LoginActivity.this);
                if (notices != null && notices.size() != 0) {
                    hornImage.setVisibility(View.VISIBLE);
                    final MarqueeView marqueeView = new MarqueeView(LoginActivity.this);
                    // Each message change animates for 500 ms, and messages change every 2000 ms.
                    marqueeView.setAnimDuration(500);
                    marqueeView.setInterval(2000);
                    marqueeView.setTextColor(SOCommonUtil.getRes4Col(LoginActivity.this, "xp_black_font"));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, SOCommonUtil.getRes4Id(LoginActivity.this, "xp_iv_login_horn"));
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.leftMargin = SODensityUtil.dip2px(LoginActivity.this, 4);
                    marqueeView.setLayoutParams(layoutParams);
                    noticeLayout.addView(marqueeView);
                    for (int i = 0; i < notices.size(); i++) {
                        final NoticeEntity notice = notices.get(i);
                        marqueeView.addMessage(notice.getTitle());
                        if (!TextUtils.isEmpty(notice.getUrl())) {
                            marqueeView.addMessageWithListener(notice.getTitle(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse(notice.getUrl());
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty override, so the back key never closes this screen.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {

    }

    /**
     * Each mode sets only the layouts named in its branch; for example, MODE_LOGIN hides the two
     * register panels and leaves the bind and rename panels as they are. An unknown mode changes
     * nothing.
     */
    @SuppressLint("NewApi")
    private void switchMode(int mode) {
        if (MODE_LOGIN == mode) {
            registerPhoneLayout.setVisibility(View.GONE);
            registerAccountLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            titleText.setText(SOCommonUtil.getRes4Str(this, "xp_title_login"));
        } else if (MODE_REGISTER_ACCOUNT == mode) {
            // Opening account registration resets the password to visible. With random names on
            // and no saved users, creatRandomAccount fills the name (element 0) and password
            // (element 1), using the stored prefix, or XiPuConfigInfo.RANDNAMEPREFIX when that is
            // empty; otherwise both fields are cleared.
            registerPwdVisible = true;
            registerShowPwdButton.setImageResource(eyeOpenRes);
            registerPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mainLayout.setVisibility(View.GONE);
            registerPhoneLayout.setVisibility(View.GONE);
            registerAccountLayout.setVisibility(View.VISIBLE);
            titleText.setText(SOCommonUtil.getRes4Str(this, "xp_title_register_account"));
            if (SdkManager.isUseRandName(this) && SdkManager.getUserList().size() == 0) {
                String randNamePrefix = SdkManager.getRandNamePrefix(this);
                String prefix = TextUtils.isEmpty(randNamePrefix) ? XiPuConfigInfo.RANDNAMEPREFIX : randNamePrefix;
                String[] randomAccount = SOStringUtil.creatRandomAccount(prefix);
                registerAccountInput.setText(randomAccount[0]);
                registerPasswordInput.setText(randomAccount[1]);
            } else {
                registerAccountInput.setText("");
                registerPasswordInput.setText("");
            }
        } else if (MODE_REGISTER_PHONE == mode) {
            mainLayout.setVisibility(View.GONE);
            registerAccountLayout.setVisibility(View.GONE);
            registerPhoneLayout.setVisibility(View.VISIBLE);
            titleText.setText(SOCommonUtil.getRes4Str(this, "xp_title_register_phone"));
            // Phone and code fields are cleared each time this panel opens; a running countdown is
            // left alone here and is stopped by onClick when the user leaves this panel.
            registerPhoneInput.setText("");
            registerCodeInput.setText("");
        } else if (MODE_BIND_IDENTITY == mode) {
            mainLayout.setVisibility(View.GONE);
            registerAccountLayout.setVisibility(View.GONE);
            registerPhoneLayout.setVisibility(View.GONE);
            bindIdentityLayout.setVisibility(View.VISIBLE);
            titleText.setText(SOCommonUtil.getRes4Str(this, "xp_title_bind_identity"));
        } else if (MODE_BIND_PHONE == mode) {
            mainLayout.setVisibility(View.GONE);
            registerAccountLayout.setVisibility(View.GONE);
            registerPhoneLayout.setVisibility(View.GONE);
            bindPhoneLayout.setVisibility(View.VISIBLE);
            titleText.setText(SOCommonUtil.getRes4Str(this, "xp_title_bind_phone"));
        } else if (MODE_CHANGE_USERNAME == mode) {
            mainLayout.setVisibility(View.GONE);
            registerAccountLayout.setVisibility(View.GONE);
            registerPhoneLayout.setVisibility(View.GONE);
            changeUsernameLayout.setVisibility(View.VISIBLE);
            titleText.setText(SOCommonUtil.getRes4Str(this, "xp_title_change_username"));
        }
    }

    /**
     * Panels are found by resource name inside the layout set in initView; a name missing from
     * that layout gives null, and the first use of that view would then fail.
     */
    private void findContainerViews() {
        rootLayout = (RelativeLayout) findViewByResName("xp_layout_login_root");
        titleLayout = (RelativeLayout) findViewByResName("xp_layout_login_title");
        mainLayout = (RelativeLayout) findViewByResName("xp_layout_login_main");
        registerAccountLayout = (RelativeLayout) findViewByResName("xp_layout_login_register_account");
        registerPhoneLayout = (RelativeLayout) findViewByResName("xp_layout_login_register_phone");
        bindPhoneLayout = (RelativeLayout) findViewByResName("xp_layout_login_bind_phone");
        bindIdentityLayout = (RelativeLayout) findViewByResName("xp_layout_login_bind_identity");
        changeUsernameLayout = (RelativeLayout) findViewByResName("xp_layout_login_change_username");
    }

    private void findTitleViews() {
        titleText = (TextView) findViewByResName("xp_tv_login_title_name");
        helpButton = (ImageButton) findViewByResName("xp_ib_login_title_help");
        newGameButton = (ImageButton) findViewByResName("xp_ib_login_title_newgame");
    }

    private void findLoginViews() {
        userListButton = (ImageButton) findViewByResName("xp_ib_login_userlist");
        usernameInput = (EditText) findViewByResName("xp_et_login_username");
        loginShowPwdButton = (ImageButton) findViewByResName("xp_ib_login_showpwd");
        passwordInput = (EditText) findViewByResName("xp_et_login_password");
        rememberPwdCheckBox = (CheckBox) findViewByResName("xp_cb_login_remember_password");
        rememberPwdText = (TextView) findViewByResName("xp_tv_login_remember_password");
        findPwdText = (TextView) findViewByResName("xp_tv_login_find_password");
        nowLoginText = (TextView) findViewByResName("xp_tv_login_now_login");
        onekeyRegisterText = (TextView) findViewByResName("xp_tv_login_onekey_register");
        noticeLayout = (RelativeLayout) findViewByResName("xp_layout_login_notice");
        hornImage = (ImageView) findViewByResName("xp_iv_login_horn");
        userListView = (ListView) findViewByResName("xp_lv_login_userlist");
    }

    private void findRegisterViews() {
        registerAccountInput = (EditText) findViewByResName("xp_et_register_account");
        registerShowPwdButton = (ImageButton) findViewByResName("xp_ib_register_showpwd");
        registerPasswordInput = (EditText) findViewByResName("xp_et_register_password");
        registerAgreeCheckBox = (CheckBox) findViewByResName("xp_cb_register_account_agree_protocol");
        registerAgreeText1 = (TextView) findViewByResName("xp_tv_register_account_agree_protocol1");
        registerAgreeText2 = (TextView) findViewByResName("xp_tv_register_account_agree_protocol2");
        registerAccountButton = (TextView) findViewByResName("xp_tv_register_account_register");
        registerHaveAccountText = (TextView) findViewByResName("xp_tv_register_account_have_account");
        registerPhoneSwitchText = (TextView) findViewByResName("xp_tv_register_account_phone_register");
    }

    private void findRegisterPhoneViews() {
        registerPhoneInput = (EditText) findViewByResName("xp_et_register_phone");
        registerSendCodeText = (TextView) findViewByResName("xp_tv_register_sendcode");
        registerCodeInput = (EditText) findViewByResName("xp_et_register_code");
        phoneAgreeCheckBox = (CheckBox) findViewByResName("xp_cb_register_phone_agree_protocol");
        phoneAgreeText1 = (TextView) findViewByResName("xp_tv_register_phone_agree_protocol1");
        phoneAgreeText2 = (TextView) findViewByResName("xp_tv_register_phone_agree_protocol2");
        phoneRegisterButton = (TextView) findViewByResName("xp_tv_register_phone_register");
        phoneHaveAccountText = (TextView) findViewByResName("xp_tv_register_phone_have_account");
        phoneAccountRegisterText = (TextView) findViewByResName("xp_tv_register_phone_account_register");
    }

    private void findBindPhoneViews() {
        bindPhoneInput = (EditText) findViewByResName("xp_et_bind_phone");
        bindSendCodeText = (TextView) findViewByResName("xp_tv_bind_sendcode");
        bindCodeInput = (EditText) findViewByResName("xp_et_bind_code");
        bindPhoneCheckBox = (CheckBox) findViewByResName("xp_cb_bind_phone_remind");
        bindPhoneRemindText = (TextView) findViewByResName("xp_tv_bind_phone_remind");
        bindPhoneConfirmText = (TextView) findViewByResName("xp_tv_bind_phone_confirm");
        bindPhoneJumpText = (TextView) findViewByResName("xp_tv_bind_phone_jump");
    }

    private void findBindIdentityViews() {
        bindIdentityNameInput = (EditText) findViewByResName("xp_et_bind_identity_name");
        bindIdentityCardInput = (EditText) findViewByResName("xp_et_bind_identity_card");
        bindIdentityConfirmText = (TextView) findViewByResName("xp_tv_bind_identity_confirm");
        bindIdentityCancelText = (TextView) findViewByResName("xp_tv_bind_identity_cancel");
    }

    private void findChangeUsernameViews() {
        changeUsernameInput = (EditText) findViewByResName("xp_et_change_username");
        changeUsernameCheckBox = (CheckBox) findViewByResName("xp_cb_change_username_remind");
        changeUsernameRemindText = (TextView) findViewByResName("xp_tv_change_username_remind");
        changeUsernameConfirmText = (TextView) findViewByResName("xp_tv_change_username_confirm");
        changeUsernameJumpText = (TextView) findViewByResName("xp_tv_change_username_jump");
    }

    /**
     * Icon ids are resolved once here and reused by the click handlers and switchMode when
     * swapping arrow and eye images.
     */
    private void loadDrawables() {
        arrowUpRes = SOCommonUtil.getRes4Dra(this, "xp_login_user_arrow_up");
        arrowDownRes = SOCommonUtil.getRes4Dra(this, "xp_login_user_arrow_down");
        eyeCloseRes = SOCommonUtil.getRes4Dra(this, "xp_login_user_eye_close");
        eyeOpenRes = SOCommonUtil.getRes4Dra(this, "xp_login_user_eye_open");
        checkboxEmptyRes = SOCommonUtil.getRes4Dra(this, "xp_checkbox_empty");
        checkboxSelectRes = SOCommonUtil.getRes4Dra(this, "xp_checkbox_select");
    }
}
