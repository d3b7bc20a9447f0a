/*
 * Runs the log-in screen. Credentials can come from the text fields, a saved auto-login, the demo
 * button or the list of past users. Each is sent to the Login API on a worker thread, and the
 * reply is parsed into the shared MyApplication.user. The credentials may then be saved in
 * encrypted form, and the contacts are fetched on a thread pool and linked to their groups. Only
 * when that fetch succeeds does mHandler open MainActivity and close this screen. A volatile
 * logging flag blocks overlapping attempts and is cleared on each failure path.
 */
package cn.com.zalrifen.decoration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.zalrifen.d3DES.UtilsD3DES;
import cn.com.zalrifen.decoration.db.SaveAllLoginUserInfoDao;
import cn.com.zalrifen.decoration.domain.Company;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.ContactList;
import cn.com.zalrifen.decoration.domain.MemberGroup;
import cn.com.zalrifen.decoration.domain.Permission;
import cn.com.zalrifen.decoration.domain.SimapleUser;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.domain.Versions;
import cn.com.zalrifen.decoration.interfaces.OnPopMenuClickListener;
import cn.com.zalrifen.decoration.tools.Compatibility;
import cn.com.zalrifen.decoration.tools.EJSONObject;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.ShowPopMenuAnyWhere;
import cn.com.zalrifen.decoration.tools.UtilsAboutSystem;
import cn.com.zalrifen.decoration.tools.UtilsByteToHex;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.tools.UtilsSPWriteRead;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面类
 */
public class LoginActivity extends BaseActivity implements
        OnPopMenuClickListener<SimapleUser> {
    // 登录成功
    private final int LOGIN_SUECCESS = 0;
    // 用户名
    private EditText et_name_login;
    // 密码
    private EditText et_password_login;
    // 自动登录的复选框
    private CheckBox cb_autologin_login;
    // 确定按钮
    private Button btn_sure_login;
    // 体验按钮
    private Button btn_yanshi_login;
    // 所有用户
    private ImageView allUser;

    /**
     * Runs on the main thread, so the worker threads post LOGIN_SUECCESS here rather than starting
     * the next screen themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case LOGIN_SUECCESS:

                    // Reached only after getAllContacts has stored contacts and groups, so
                    // MainActivity finds MyApplication.user fully populated.
                    Intent intent = new Intent(LoginActivity.instance,
                            MainActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };
    // 未分组的联系人
    private MemberGroup group;
    /**
     * The saved "isAutoLogin" flag, read in setOnclick; it sets the check box and decides whether
     * the saved password is filled in and used.
     */
    private boolean isAuto;
    /**
     * True when the user arrived here by logging out; it stops the automatic login so they are not
     * signed straight back in.
     */
    private boolean isLogOut;
    // 正在登录时不再开始另一次登录
    private volatile boolean logging;

    @Override
    public void childResume() {
        JPushInterface.resumePush(this);
    }

    /**
     * setOnclick reads isLogOut in its saved-login block, so this must have run before it.
     */
    @Override
    public void initView() {
        setContentView(R.layout.login);
        // + 是否是退出至本页面
        isLogOut = getIntent().getBooleanExtra("isLogOut", false);
    }

    @Override
    public void findID() {
        et_name_login = (EditText) findViewById(R.id.et_name_login);
        et_password_login = (EditText) findViewById(R.id.et_password_login);
        cb_autologin_login = (CheckBox) findViewById(R.id.cb_autologin_login);
        btn_sure_login = (Button) findViewById(R.id.btn_sure_login);
        btn_yanshi_login = (Button) findViewById(R.id.btn_yanshi_login);
        allUser = (ImageView) findViewById(R.id.iv_alluser);

    }

    @Override
    public void setOnclick() {
        // 体验按钮
        btn_yanshi_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The demo button uses a fixed account through the same startLogin path and busy
                // check as a typed login.
                startLogin("demoguest", "demoguest");
            }
        });

        // 记住密码之后的回显
        isAuto = (boolean) UtilsSPWriteRead.readInfoFromSP(
                LoginActivity.this, "loginNamePassword", "isAutoLogin",
                UtilsSPWriteRead.TYPE_SP_WRITE.BOOLEAN);
        // Saved values are hex strings of d3DES-encrypted bytes written by saveUserNamePassword.
        // Here they are turned back into bytes, decrypted and decoded with the default charset,
        // which is the same charset getBytes used when saving.
        String userName = (String) UtilsSPWriteRead.readInfoFromSP(
                LoginActivity.this, "loginNamePassword", "userName",
                UtilsSPWriteRead.TYPE_SP_WRITE.STRING);
        cb_autologin_login.setChecked(isAuto);

        // Without a saved user name, no field is filled and no automatic login happens, even if
        // isAutoLogin is true.
        if (userName != null) {
            name = new String(UtilsD3DES.d3DESDecrypt(UtilsByteToHex
                    .hexStringToBytes(userName)));
            et_name_login.setText(name);

            if (isAuto) {
                String password = (String) UtilsSPWriteRead.readInfoFromSP(
                        LoginActivity.this, "loginNamePassword", "password",
                        UtilsSPWriteRead.TYPE_SP_WRITE.STRING);
                if (password != null) {
                    pwd = new String(UtilsD3DES.d3DESDecrypt(UtilsByteToHex
                            .hexStringToBytes(password)));
                    et_password_login.setText(pwd);
                    // 自动登陆
                    if (!isLogOut) {
                        // While this attempt runs, taps on the login button are ignored by the
                        // logging check until it fails.
                        startLogin(name, pwd);
                    }
                }
            }
        }
        // 登录
        btn_sure_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces becomes empty and is
                // rejected in startLogin.
                String nameString = et_name_login.getText().toString()
                        .trim();
                String pwdString = et_password_login.getText().toString()
                        .trim();
                startLogin(nameString, pwdString);

            }
        });
        // 弹出所有登录过的用户
        allUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取所有用户
                SaveAllLoginUserInfoDao dao = new SaveAllLoginUserInfoDao(
                        LoginActivity.instance);
                // A fresh DAO and popup are built on each tap; picking an entry calls
                // onclickPosition, because this activity is the listener.
                ArrayList<SimapleUser> allUsers = dao.getAllUsers();
                // 显示用户
                ShowPopMenuAnyWhere<SimapleUser> anyWhere = new ShowPopMenuAnyWhere<SimapleUser>();
                anyWhere.setOnPopMenuClickListener(LoginActivity.this);
                anyWhere.showPop(LoginActivity.instance, et_name_login,
                        allUsers);

            }
        });

    }

    /**
     * Credentials of the current attempt, shared across threads. startLogin sets them before the
     * worker starts, and parseData and saveUserNamePassword read them later.
     */
    String name = null;
    String pwd = null;

    /**
     * 开始登录
     */
    public boolean startLogin(String userName, String password) {
        // Returns false on every path, so the result never tells callers whether an attempt began;
        // only the volatile flag prevents parallel requests.
        if (logging) {
            return false;
        }
        name = userName;
        pwd = password;
        // Empty input is rejected before the flag is set, so a corrected retry can start at once.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            Message.obtain(parentHandler, SHOW_ALL_MESSAGE, "用户名或者密码不允许为空.")
                    .sendToTarget();
        } else {
            logging = true;
            new Thread() {
                public void run() {
                    // Has the form "Android;<package>;<version name>;<IMEI>"; it is sent with the
                    // request and also stored on the user, even when the login then fails.
                    String clientString = "Android;" + getPackageName() + ";"
                            + UtilsAboutSystem.getVersionName(LoginActivity.this) + ";"
                            + UtilsAboutSystem.getImei(LoginActivity.this);
                    Message.obtain(parentHandler, SHOW_PROGRESSBAR,
                            "正在登录...").sendToTarget();
                    String url = UtilsCompleteNetUrl
                            .completeUrl(
                                    false,
                                    new String[]{"/Api/", "Login"},
                                    new String[]{"VerifyUsername",
                                            "VerifyPassword", "Client"},
                                    new String[]{name, pwd, clientString});
                    GetNetHttpByGet byGet = new GetNetHttpByGet();
                    String net = byGet.getNet(url);
                    MyApplication.user.setClient(clientString);
                    try {
                        parseData(net);
                    } catch (JSONException e) {
                        // A malformed response clears the flag so that another attempt is allowed.
                        logging = false;
                        e.printStackTrace();
                    } finally {
                        // Hides the progress indicator on every outcome, including success, where
                        // the contact request started by parseData is still running.
                        parentHandler
                                .sendEmptyMessage(HIDE_PROGRESS);
                    }

                }
            }.start();
        }

        return false;
    }

    /**
     * 解析json
     */
    protected void parseData(String net) throws JSONException {
        EJSONObject ejsonObject = new EJSONObject();
        // The result picks the branch: null means no usable reply, a String is a server message,
        // and anything else is treated as the Profile JSONObject.
        Object json = ejsonObject.json(net, "Profile");

        if (json == null) {
            // 登录失败
            logging = false;
            parentHandler
                    .sendEmptyMessage(SHOW_ALL_MESSAGE);
        } else {
            if (json instanceof String) {
                logging = false;
                EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, json);
            } else {
                // 登录成功
                JSONObject object = (JSONObject) json;
                User user = MyApplication.user;
                // MyApplication.user outlives this screen, so without clearing, a second login in
                // the same process would append duplicate permissions and groups.
                user.getPermissions().clear();
                user.getGroups().clear();
                user.getRecentContacts().clear();
                user.setVerifyUsername(name);
                user.setVerifyPassword(pwd);
                user.setName(object.getString("Name"));
                // Numeric and boolean values go through Compatibility. Each getString throws
                // JSONException if its key is missing, and that ends the attempt in startLogin's
                // catch.
                user.setUserID(Compatibility
                        .compatibility_INT(object.get("UserID")));
                user.setUserName(object.getString("Username"));
                user.setEmail(object.getString("Email"));
                user.setEmailIsValid(Compatibility
                        .compatibility_boolean(object.get("EmailIsValid")));
                user.setMobile(object.getString("Mobile"));
                user.setMobileIsValid(Compatibility
                        .compatibility_boolean(object.get("MobileIsValid")));
                user.setStatus(object.getString("Status"));
                user.setCreationDate(object.getString("CreationDate"));
                user.setHeadPath(object.getString("Head"));

                // UserType, ChatServer, BuesnessPermissions and Versions come from the root of the
                // reply rather than from the Profile object, so the raw text is parsed a second
                // time.
                JSONObject jsonObject = new JSONObject(net);
                user.setUserType(Compatibility.compatibility_INT(jsonObject
                        .get("UserType")));
                // 连接聊天服务器所需要的ip和port
                JSONObject cs = jsonObject.getJSONObject("ChatServer");
                user.setCSIP(cs.getString("IP"));
                user.setCSPort(Compatibility.compatibility_INT(cs.get("Port")));
                JSONArray jsonArray = jsonObject
                        .getJSONArray("BuesnessPermissions");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Permission permission = new Permission();
                    permission.setName(jsonArray.getJSONObject(i).getString(
                            "Name"));
                    permission.setBuesnessPermissionID(Compatibility
                            .compatibility_INT(jsonArray.getJSONObject(i).get(
                                    "BuesnessPermissionID")));
                    user.getPermissions().add(permission);
                }
                JSONArray versionArray = jsonObject.getJSONArray("Versions");
                ArrayList<Versions> list = new ArrayList<Versions>();
                for (int i = 0; i < versionArray.length(); i++) {
                    JSONObject versionObject = versionArray.getJSONObject(i);
                    // Each entry becomes one Versions object; the finished list replaces the
                    // user's previous one as a whole.
                    Versions versions = new Versions(
                            versionObject.getString("Platform"),
                            versionObject.getString("Version"),
                            versionObject.getString("UpdateUrl"));
                    list.add(versions);
                }
                MyApplication.user.setVersions(list);


                // 设置公司，团队等
                if (object.has("Company")) {
                    // The boolean overload gets false when the profile has a Company object and
                    // true when it has none. Company and MemberGroups are read only in the first
                    // case.
                    user.setCompany(false);
                    // 公司
                    // 取出公司
                    JSONObject JCompany = object.getJSONObject("Company");
                    Company company = new Company(
                            Compatibility.compatibility_INT(JCompany
                                    .get("UserID")), JCompany.getString("Name"));
                    user.setCompany(company);
                    // 团队
                    JSONArray array = object.getJSONArray("MemberGroups");
                    // Each group added here carries only its ID and name.
                    for (int i = 0; i < array.length(); i++) {
                        MemberGroup group = new MemberGroup();
                        group.setMemberGroupID(Compatibility.compatibility_INT(array
                                .getJSONObject(i).get("MemberGroupID")));
                        group.setName(array.getJSONObject(i).getString("Name"));
                        user.getGroups().add(group);
                    }
                } else {
                    user.setCompany(true);
                }
                // 保存密码
                saveUserNamePassword();
                // + 获取联系人
                getAllContacts();
            }
        }
    }

    // + 请求所有联系人
    private void getAllContacts() {
        // Runs after parseData has put the verified credentials on MyApplication.user, because
        // this request reads them from there.
        UtilsTheadPool.runThead(() -> {
            String url = UtilsCompleteNetUrl.completeUrl(false, new String[]{"/CompanyApi/", "Contacts"},
                    new String[]{"VerifyUsername", "VerifyPassword"}, new String[]{MyApplication.user.getVerifyUsername(),
                            MyApplication.user.getVerifyPassword()});
            GetNetHttpByGet byGet = new GetNetHttpByGet();
            String net = byGet.getNet(url);
            ELog.i("GetNetHttpByGet","net="+net);
            if (net != null) {
                try {
                    Gson gson = new Gson();
                    // Any RuntimeException from here on, such as malformed JSON or a null result,
                    // lands in the catch below, and the attempt counts as failed.
                    ContactList contactList = gson.fromJson(net, ContactList.class);
                    ArrayList<MemberGroup> memberGroups = contactList.getMemberGroups();
                    ArrayList<Contact> members = contactList.getMembers();
                    // + 完善所在团队和联系人
                    completeGroupsAndContacts(memberGroups, members);
                    MyApplication.user.setContacts(members);
                    MyApplication.user.setAllMemberGroups(memberGroups);
                    // + 进入主页面
                    mHandler.sendEmptyMessage(LOGIN_SUECCESS);
                    // Returning here skips the failure tail, so logging stays true while the
                    // screen closes.
                    return;
                } catch (RuntimeException e) {
                    // 应答不是联系人列表
                    e.printStackTrace();
                }
            }
            // 没有取到联系人：留在登录页并提示
            logging = false;
            // Reached when the reply is null or unusable; clearing the flag lets the user retry.
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "获取联系人失败.");
        });
    }

    /**
     * 保存用户名
     */
    protected void saveForChange() {
        // Adds the account to the list shown by the all-users popup. Exceptions are swallowed, so
        // a storage failure never stops the login.
        try {
            SaveAllLoginUserInfoDao dao = new SaveAllLoginUserInfoDao(
                    LoginActivity.instance);
            dao.insert(MyApplication.user.getVerifyUsername(),
                    MyApplication.user.getVerifyPassword(),
                    MyApplication.user.getName(),
                    MyApplication.user.getLocationPath());
        } catch (Exception e) {
        }
    }

    // + 完善所在团队和联系人
    private void completeGroupsAndContacts(ArrayList<MemberGroup> groups,
                                           ArrayList<Contact> contacts) {
        // The unassigned group lives in a field across calls; its contacts are cleared so that a
        // repeated fetch doesn't keep stale entries.
        if (group != null && group.getContacts().size() > 0) {
            group.getContacts().clear();
        }
        for (int i = 0; i < contacts.size(); i++) {
            // A contact with no group IDs goes to a synthetic group with ID -1. That group is
            // created on the first such contact and appended to groups, and the contains check
            // stops duplicates.
            if (contacts.get(i).getMemberGroupIDs().size() == 0) {
                if (group == null) {
                    group = new MemberGroup();
                    group.setMemberGroupID(-1);
                    group.setName("未分组");
                    ELog.i("aaaqqqaa", "建立”未分组“");
                    groups.add(group);
                }
                if (!group.getContacts().contains(contacts.get(i))) {
                    group.getContacts().add(contacts.get(i));
                }
            } else {
                // Each group ID is matched against every group, and links are added both ways.
                // Example: IDs [3, 7] against groups 3, 5 and 7 put the contact into groups 3 and
                // 7 and add both to its own list. An unmatched ID is skipped.
                for (int j = 0; j < contacts.get(i).getMemberGroupIDs().size(); j++) {
                    for (int k = 0; k < groups.size(); k++) {
                        if (groups.get(k).getMemberGroupID() == contacts.get(i)
                                .getMemberGroupIDs().get(j)) {
                            groups.get(k).getContacts().add(contacts.get(i));
                            contacts.get(i).getMemberGroups().add(groups.get(k));
                        }
                    }
                }
            }
        }

    }

    /**
     * 保存用户名密码
     */
    private void saveUserNamePassword() {

        // Only when auto-login is ticked are the name and password encrypted with d3DES,
        // hex-encoded and stored; setOnclick reverses this on the next start.
        if (cb_autologin_login.isChecked()) {
            byte[] userNameByte = UtilsD3DES
                    .d3DESEncrypt(name.getBytes());
            String bytesToHexString = UtilsByteToHex
                    .bytesToHexString(userNameByte);
            UtilsSPWriteRead.wirteInfoToSP(LoginActivity.this, "loginNamePassword",
                    "userName", bytesToHexString,
                    UtilsSPWriteRead.TYPE_SP_WRITE.STRING);
            UtilsSPWriteRead.wirteInfoToSP(LoginActivity.this, "loginNamePassword",
                    "password", UtilsByteToHex.bytesToHexString(UtilsD3DES
                            .d3DESEncrypt(pwd.getBytes())),
                    UtilsSPWriteRead.TYPE_SP_WRITE.STRING);

        }
        // The flag is written either way, so unticking the box stops the next automatic login even
        // though stored entries remain.
        UtilsSPWriteRead.wirteInfoToSP(LoginActivity.this, "loginNamePassword",
                "isAutoLogin", cb_autologin_login.isChecked(),
                UtilsSPWriteRead.TYPE_SP_WRITE.BOOLEAN);
        // 保存用户名
        saveForChange();
        ELog.i("islogin", "保存密码");
    }

    /**
     * Counts back presses in the current window; index 0 warns and index 1 exits.
     */
    private int keyBackClickCount = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of the back key is counted, so one tap does not advance the count twice.
        boolean dispatchKeyEvent = true;
        // 只处理返回键的按下事件，避免按下和抬起各执行一次
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Post-increment, so the switch sees the old count. Example: the first press sees 0,
            // shows the toast and starts a 3000 ms reset timer. A second press within that time
            // sees 1 and exits; after the timer fires, counting restarts at 0.
            int i = keyBackClickCount++;
            switch (i) {
                case 0:
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG)
                            .show();
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            keyBackClickCount = 0;
                        }
                    }, 3000);
                    break;
                case 1:
                    this.finish();
                    // 指定退出动画
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.out_lefttoright);

                    // The process is killed 500 ms after finish, which leaves time for the exit
                    // animation. Presses in that gap match no case and are simply consumed.
                    Timer timer2 = new Timer();
                    timer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 500);

                    break;
            }
        } else {
            // Other keys, and the release of the back key, go to normal dispatch.
            dispatchKeyEvent = super.dispatchKeyEvent(event);
        }
        return dispatchKeyEvent;
    }

    // + 选择某一用户
    @Override
    public void onclickPosition(SimapleUser t, int position, int resID) {
        // An entry with both name and password logs in at once, one with only a name just fills
        // the name field, and one without a name does nothing.
        if (!TextUtils.isEmpty(t.getName()) && !TextUtils.isEmpty(t.getPassword())) {
            startLogin(t.getName(), t.getPassword());
        } else if (!TextUtils.isEmpty(t.getName()) && TextUtils.isEmpty(t.getPassword())) {
            et_name_login.setText(t.getName());
        }
    }

}
