/*
 * Connects the game's activity to the SY platform SDK through one process-wide instance. initSdk
 * registers a listener that turns numeric result codes into handler calls, then starts SDK
 * initialization. The init-success callback sets the mInited flag, and login, account switching,
 * payment, role reporting and most lifecycle forwarding do nothing until it is set. A
 * login-success callback stores the user id, token and platform id and reports "loginSuccess" to
 * the native client through ClientJNI. pay turns a comma-separated description string into the
 * order fields the SDK expects.
 */
package com.brimemex.saga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;
import com.melmemex.sagaclient.ClientJNI;
import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;

public class SDKManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static SDKManager instance = new SDKManager();
    private static final String TAG = "Saga";
    /**
     * Set by initSdk; the exit dialog and exitApp both use it, so initSdk must run before either.
     */
    private Activity mActivity = null;
    private String mUserId = "";
    private String mToken = "";//User Token
    private String mPassword = "";
    private String mGameID = "";
    private String mChannelID = "";

    /**
     * 0 means not logged in and 1 means logged in. Login success sets 1; initSdk and the logout
     * callback reset it to 0. logout() branches on this value.
     */
    private int mLoginStatus = 0;

    /**
     * Gate checked by most public methods; only the init-success callback sets it true.
     */
    private boolean mInited = false;
    /**
     * True from the moment SDK init is requested until the success callback arrives. It stays true
     * after an init failure.
     */
    private boolean mStartInitSDK = false;

    private boolean isActive = true;

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }
    public String getPassword() {
        return mPassword;
    }

    public int getLoginStatus() {
        return mLoginStatus;
    }

    public boolean getStartInitSDK() {
        return mStartInitSDK;
    }

    public void setStartInitSDK(boolean startInitSDK) {
        this.mStartInitSDK = startInitSDK;
    }

    public String getGameID() {
        return mGameID;
    }
    public String getChannelID() {
        return mChannelID;
    }

    //获得实例
    static SDKManager getInstance() {
        return instance;
    }

    private SDKManager() {
    }


    //初始化sdk
    public void initSdk(Activity ctx) {
        // The listener is registered before SDK init is called, so the init result code reaches
        // the handlers below. Login and init state are reset first, which makes calling this again
        // start from not-initialized.
        Log.d(TAG, "SDKManager initSdk");
        mActivity = ctx;
        mLoginStatus = 0;
        mInited = false;
        //此处需要设置sdk各种状态的回调
        SYSDKPlatform.getInstance().setListener(new SYSDKListener() {
            @Override
            public void onCallBack(int code, Map<String, String> data) {//result可能为null
                // Each known code calls its handler and sets a log message. Codes 13 and 14 are
                // only logged. Any other code leaves msg null, so the log line shows "null" and
                // nothing else happens.
                String msg = null;
                switch (code) {
                    case 1:
                        msg = "初始化成功";
                        onInitSuccess(data);
                        break;
                    case 2:
                        msg = "初始化失败";
                        onInitFail(data);
                        break;
                    case 3:
                        msg = "登录成功";
                        onLoginSuccess(data);
                        break;
                    case 4:
                        msg = "登录失败";
                        onLoginFail(data);
                        break;
                    case 5:// 帐号切换注销
                        msg = "帐号切换-注销成功";
                        onLogoutSuccess(data);
                        break;
                    case 6:// 帐号切换注销
                        msg = "帐号切换失败";
                        onLogoutFail(data);
                        break;
                    case 7:
                        msg = "支付成功";
                        onPaySuccess(data);
                        break;
                    case 8:
                        msg = "支付失败";
                        onPayFail(data);
                        break;
                    case 9:
                        msg = "第三方平台退出";
                        onExitFromPlatform(data);
                        break;
                    case 10:
                        msg = "游戏退出";
                        onExitFromGame(data);
                        break;
                    case 13:
                        msg = "实名制查询成功";
                        break;
                    case 14:
                        msg = "实名制查询失败";
                        break;
                    default:
                }
                Log.d(TAG, "msg:" + msg + "\t result:" + (data != null ? data.toString() : null));
            }
        });
        // Game identity and screen orientation handed to SDK init.
        Map<String, String> info = new HashMap<String, String>();
        info.put("name", "神鬼传奇【0.1折】（爱趣联盟专服2）");
        info.put("shortName", "sgcqldyzaqlmzf2");
        info.put("direction", "0");//游戏横竖版
        SYSDK.getInstance().setDebug(false);
        SYSDK.getInstance().init(mActivity, info);
        // Set after init is requested; onInitSuccess clears it again.
        mStartInitSDK = true;
    }

    private void onInitSuccess(Map<String, String> extra) {
        Log.d(TAG, "CODE_INIT_SUCCESS");
        // From here on the gated methods reach the SDK.
        mInited = true;
        mStartInitSDK = false;
    }

    private void onInitFail(Map<String, String> extra) {
        String msg = extra != null ? extra.get("message") : null;
        Log.d(TAG, "Init SDK Failed: msg: " + msg);
    }

    private void onLoginSuccess(Map<String, String> extra) {
        // Reads extra without a null check, unlike the failure handlers.
        Log.d(TAG, "登陆成功  : UserName: " + extra.get("userId") + ", platformId: " + extra.get("platformId"));
        mLoginStatus = 1;
        mUserId = extra.get("userId");//账号
        mToken = extra.get("token");//token

        mChannelID = extra.get("platformId");
        // The SDK login supplies a token, not a password, so any earlier password is cleared.
        mPassword = "";
        // Tells the native game client the outcome as a plain string message.
        ClientJNI.onSDKMessage("loginSuccess");
        MainActivity.trackEvent("SDKLoginResult");
        // The SDK reports this query's result as codes 13 and 14, which the listener only logs.
        SYSDKPlatform.getInstance().doAntiAddictionQuery();
    }

    private void onLoginFail(Map<String, String> extra) {
        Log.d(TAG, "登陆失败:" + (extra != null ? extra.get("message") : null));
        ClientJNI.onSDKMessage("loginFail");
    }

    private void onLoginCancel(Map<String, String> extra) {
        Log.d(TAG, "取消登陆");
    }

    private void onLogoutSuccess(Map<String, String> extra) {
        Log.d(TAG, "注销成功");
        // Marks the user logged out, so a later logout() call goes to login() rather than account
        // switching.
        mLoginStatus = 0;
        ClientJNI.onSDKMessage("logoutSuccess2");
    }

    private void onLogoutFail(Map<String, String> extra) {
        Log.d(TAG, "注销失败:" + (extra != null ? extra.get("message") : null));
    }

    private void onPaySuccess(Map<String, String> extra) {
        Log.d(TAG, "支付成功 ");
    }

    private void onPayFail(Map<String, String> extra) {
        Log.d(TAG, "支付失败 : " + (extra != null ? extra.get("code") + "," + extra.get("message") : null));
    }

    private void onPayCancel(Map<String, String> extra) {
        Log.d(TAG, "支付取消");
    }

    private void onExitFromPlatform(Map<String, String> extra) {
        // Leaving from the platform side skips the confirmation dialog and exits at once.
        exitApp();
    }

    private void onExitFromGame(Map<String, String> extra) {
        // Dialog strings are looked up by resource name at run time. Confirming calls exitApp;
        // cancelling only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setMessage(mActivity.getText(mActivity.getResources().getIdentifier("sure_exit_app", "string", mActivity.getPackageName())).toString())
                .setPositiveButton(mActivity.getResources().getIdentifier("exit_ok", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "finish");
                        exitApp();
                    }
                })
                .setNegativeButton(mActivity.getResources().getIdentifier("exit_cancel", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        dialog.show();
    }


    public void login() {
        if (!mInited) {
            Log.d(TAG, "login failed : inited false");
            return;
        }
        Log.d(TAG, "sdk login");
        SYSDKPlatform.getInstance().doLogin();
    }

    public void logout() {
        Log.d(TAG, "sdk login out");
        if (!mInited) {
            Log.d(TAG, "logout failed : inited false");
            return;
        }
        // Logged in: ask the SDK to switch accounts. Not logged in: show login. No other status
        // value is ever set.
        if (mLoginStatus == 1) {
            changeAccount();
        } else if (mLoginStatus == 0) {//未登陆，直接返回登录页
            login();
        }
    }

    public void changeAccount() {
        if (!mInited) {
            Log.d(TAG, "changeAccount failed : inited false");
            return;
        }
        Log.d(TAG, "sdk changeAccount");
        SYSDKPlatform.getInstance().doAccountSwitch();
    }

    public void pay(Activity ctx, String gameOrderNo, String moneyAmount, String desc) {
        if (!mInited) {
            Log.d(TAG, "pay failed : inited false");
            return;
        }
        Log.d(TAG, "GAME orderNumber :" + gameOrderNo + "  price : " + moneyAmount + "  desc : " + desc);
        // Field positions: 0 server id, 1 product id, 2 role id, 3 role name, 4 level, 5 VIP, 7
        // product name, 8 party, 9 gold, 10 zone name. Missing fields keep the defaults below.
        // Example: "3,gem60,1001,Hero,45,2,x,Gem Pack,Guild,500,S3" gives server 3, product gem60,
        // role 1001 Hero at level 45 and VIP 2, product name "Gem Pack", party Guild, gold 500,
        // zone S3.
        String[] pay_params = desc.split(",");

        int serverID = 2001;
        if (pay_params.length > 0) {
            // The first field must be an integer, or parseInt throws NumberFormatException. An
            // empty desc splits to one empty field and throws too.
            serverID = Integer.parseInt(pay_params[0]);
        }
        String productId = "Saga";
        if (pay_params.length > 1) {
            productId = pay_params[1];
        }
        String roleID = "0";
        if (pay_params.length > 2) {
            roleID = pay_params[2];
        }
        String roleName = "SagaRole";
        if (pay_params.length > 3) {
            roleName = pay_params[3];
        }
        String roleLv = "1";
        if (pay_params.length > 4) {
            roleLv = pay_params[4];
        }
        String roleVIP = "0";
        if (pay_params.length > 5) {
            roleVIP = pay_params[5];
        }
        String productName = "Saga";
        // Index 6 is never read.
        if (pay_params.length > 7) {
            productName = pay_params[7];
        }
        String partyName = "";
        if (pay_params.length > 8) {
            partyName = pay_params[8];
        }
        String currentGold = "0";
        if (pay_params.length > 9) {
            currentGold = pay_params[9];
        }
        String zoneName = String.valueOf(serverID);
        if (pay_params.length > 10) {
            zoneName = pay_params[10];
        }
        // A non-empty zone name stored on MainActivity wins over both the parsed field and the
        // server-id default.
        if (MainActivity.mZoneName != null && MainActivity.mZoneName.length() > 0) {
            zoneName = MainActivity.mZoneName;
        }
        String yuanbaoName = "元宝";
        if (ctx != null && ctx.getResources().getString(R.string.text_currency_name_yuanbao) != "") {
            yuanbaoName = ctx.getResources().getString(R.string.text_currency_name_yuanbao);
        }
        Log.d(TAG, "pay zoneName:" + zoneName + ",serverId :" + serverID + "  productId : " + productId);
        final Map<String, String> extra = new HashMap<String, String>();
        extra.put("productId", productId);
        extra.put("productName", productName);//分别对应商品列表里的名称，描述，价格
        extra.put("productDesc", productName);
        extra.put("productPrice", moneyAmount);
        extra.put("productCount", "1");
        extra.put("productType", "0");

        extra.put("coinName", yuanbaoName);//游戏中货币单位名称
        // Fixed at 10 currency units per unit of real money.
        extra.put("coinRate", "10");//游戏中货币和人民币比例

        // The game's order number is passed through so it can be matched to this payment.
        extra.put("extendInfo", gameOrderNo);//厂商透传参数
        extra.put("roleId", roleID);
        extra.put("roleName", roleName);
        extra.put("zoneId", serverID + "");
        extra.put("zoneName", zoneName);
        extra.put("partyName", partyName);//帮派

        extra.put("roleLevel", roleLv);
        extra.put("roleVipLevel", roleVIP);
        extra.put("balance", currentGold);//当前虚拟货币数额
        SYSDKPlatform.getInstance().doPay(extra);
    }

    public void submitUserInfo(String eventType, String roleId, String roleName, String level, String zoneId, String zoneName, String partyName, String vipLevel, String balance, String roleCreateTime) {
        if (!mInited) {
            Log.d(TAG, "submitUserInfo failed : inited false");
            return;
        }
        Log.d(TAG, "submitUserInfoInfo start : " + eventType + ", 1: " + roleId + ", 2: " + roleName + ", 3: " + level + ", 4: " + zoneName + ", 5: " + partyName + ", 6: " + balance + ", 7: " + vipLevel + ", 8: " + roleCreateTime);
        Map<String, String> roleInfo = new HashMap<String, String>();
        roleInfo.put("roleId", roleId);//角色id
        roleInfo.put("roleName", roleName);//角色名称
        roleInfo.put("zoneId", zoneId);//区服id
        roleInfo.put("zoneName", zoneName);//区服名称
        roleInfo.put("partyName", partyName);//帮派名称
        roleInfo.put("roleLevel", level);//角色等级
        roleInfo.put("roleVipLevel", vipLevel);//vip等级
        roleInfo.put("balance", balance);//虚拟币余额
        // CreateRole and Login both send role info, differing only in isNewRole. LevelChange sends
        // just the level, which must parse as an integer. Other event types send nothing.
        // roleCreateTime is only logged.
        if (eventType.equals("CreateRole")) {
            roleInfo.put("isNewRole", "1");
            SYSDKPlatform.getInstance().setRoleInfo(roleInfo);
        } else if (eventType.equals("Login")) {
            roleInfo.put("isNewRole", "0");
            SYSDKPlatform.getInstance().setRoleInfo(roleInfo);
        } else if (eventType.equals("LevelChange")) {
            SYSDKPlatform.getInstance().onRoleLevelUpgrade(Integer.parseInt(level));
        }
    }

    /**
     * Empty; calling it has no effect.
     */
    public void submitUserInfoForTalkingData(String eventType, String roleId, String roleName, String level, String zoneId, String zoneName, String partyName, String vipLevel, String balance, String roleCreateTime) {
    }

    public void SetRegisterWithAccountID(Activity ctx, String accountID, boolean isRegister) {
    }

    //游戏相关的事件回调
    public void onCreate(Activity ctx) {
        // Only logs; it does not forward to SPluginWrapper.
        Log.d(TAG, "onCreate1");
    }


    public void onStart(Activity ctx) {
        Log.d(TAG, "onStart");
        if (!mInited) {
            Log.d(TAG, "onStart failed : inited false");
            return;
        }
        // Lifecycle events are forwarded to the plugin wrapper only after init succeeds, so events
        // before then are dropped.
        SPluginWrapper.onStart();
    }


    public void onPause(Activity ctx) {
        if (!mInited) {
            Log.d(TAG, "onPause failed : inited false");
            return;
        }
        SPluginWrapper.onPause();
    }


    public void onResume(Activity ctx) {
        if (!mInited) {
            Log.d(TAG, "onResume failed : inited false");
            return;
        }
        SPluginWrapper.onResume();
    }

    public void onRestart(Activity ctx) {
        if (!mInited) {
            Log.d(TAG, "onRestart failed : inited false");
            return;
        }
        SPluginWrapper.onRestart();
    }

    public void onStop(Activity ctx) {
        if (!mInited) {
            Log.d(TAG, "onStop failed : inited false");
            return;
        }
        SPluginWrapper.onStop();
    }

    public void onDestroy(Activity ctx) {
        // Unlike the other lifecycle hooks, this one is forwarded even when the SDK never finished
        // init.
        SPluginWrapper.onDestroy();
    }

    public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
        if (!mInited) {
            Log.d(TAG, "onActivityResult failed : inited false");
            return;
        }
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Activity ctx, Intent intent) {
        if (!mInited) {
            Log.d(TAG, "onNewIntent failed : inited false");
            return;
        }
        SPluginWrapper.onNewIntent(intent);
    }

    public void onBackPressed(Activity ctx) {
        if (!mInited) {
            Log.d(TAG, "onBackPressed failed : inited false");
            return;
        }
        SPluginWrapper.onBackPressed();
    }

    public void onSaveInstanceState(Activity ctx, Bundle outState) {
        if (!mInited) {
            Log.d(TAG, "onSaveInstanceState failed : inited false");
            return;
        }
        SPluginWrapper.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Activity ctx, Configuration newConfig) {
        if (!mInited) {
            Log.d(TAG, "onConfigurationChanged failed : inited false");
            return;
        }
        SPluginWrapper.onConfigurationChanged(newConfig);
    }


    public void onWindowFocusChanged(Activity ctx, boolean hasFocus) {
        if (!mInited) {
            Log.d(TAG, "onWindowFocusChanged failed : inited false");
            return;
        }
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    //结束，释放
    public void release() {
        if (!mInited) {
            Log.d(TAG, "release failed : inited false");
            return;
        }
        // Skipped when init never succeeded; exitApp still finishes the activity in that case.
        SYSDK.getInstance().release();
    }

    //打开账户注销按钮
    public void doShowCloseAccount() {
        Log.d(TAG, "doShowCloseAccount");

        // Not gated on mInited, so the SDK gets this call even before init succeeds.
        SYSDKPlatform.getInstance().doShowCloseAccount();
    }

    public void exitApp() {
        Log.d(TAG, "exitApp ....");
        // The SDK is released before the activity finishes, and System.exit then ends the whole
        // process.
        release();

        mActivity.finish();
        System.exit(0);
    }

    public void exitSDK() {
        if (!mInited) {
            Log.d(TAG, "exitSDK failed : inited false");
            return;
        }
        // Asks the SDK to start its exit flow; its result comes back through the listener as code
        // 9 or 10.
        SYSDKPlatform.getInstance().doExit();
    }
}
