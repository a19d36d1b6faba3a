/*
 * The game's launch activity, built on BaseActivity. On create it sets up the base with its
 * message handler and reports install and open to a tracking service, then serves the engine's
 * requests. Login, logout and two payment flows go through a lazily built ZME_Base whose app name
 * comes from game.prop in the resource directory. Each flow answers the engine through
 * nativeSendResult: the token or transaction id on success, an empty string on any failure or
 * cancel. Google Play purchases are written to the order table before being sent to the server.
 * The other channel hooks only print their name and arguments.
 */
package com.dorvito.armedwarriors;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_DialogListener;
import com.android.zing.ZME_Error;
import com.android.zing.ZME_ZC_BillingListener;
import com.android.zing.dialog.ZME_DialogError;
import com.android.zing.directbill.DB_BillingListener;
import com.android.zing.directbill.DB_Config;
import com.android.zing.directbill.DB_DirectBillChannel;
import com.android.zing.directbill.DB_DirectBilling;
import com.android.zingcredits.ZC_Environment;
import com.android.zingcredits.ZC_ZCredits;
import com.dorvito.armedheroes.google.googleiapOrderListEntity;
import com.fenterel.track.service.impl.TrackServiceImpl;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * 游戏入口
 */
public class GameActivity extends BaseActivity {
    private ZME_Base mZme;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        initBase(new AlipayMessageHandler(), GameActivity.class);
        TrackServiceImpl track = new TrackServiceImpl(this);
        track.checkInstall();
        track.trackAppOpen();
    }

    @Override
    public String getPackageNameEGLS() {
        return getPackageName();
    }

    @Override
    public String getandroidid() {
        return Bridge.getUID(this);
    }

    //断线后稍后重新启动游戏
    @Override
    public void setAlarmTime(Context context) {
        Intent intent = new Intent(context, GameActivity.class);
        // Request code 0 and flags 0 make repeat calls match the same PendingIntent, so
        // AlarmManager.set replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time 3000 ms from now; RTC does not wake the device, so a sleeping device
        // fires when it wakes.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 3000, pi);
    }

    @Override
    public void restartPackage() {
        // The render thread sees this on its next frame, pauses the engine and finishes the
        // activity; logout37wan here only prints.
        mGLView.mRenderer.isFinish = true;
        logout37wan();
    }

    //google play 订单: 存入订单库后发送到服务器
    @Override
    public void googleIap(String data, String signature) {
        try {
            // The purchase JSON must contain orderId; without it a JSONException is thrown, and
            // nothing is stored or sent.
            String order = new JSONObject(data).getString("orderId");
            // Milliseconds since the epoch, as text.
            String time = System.currentTimeMillis() + "";
            // The row is written before sendOrderToServer is called, so it is in the table before
            // any send attempt.
            kunlunDBmgr.insert(db, order, signature, time, data, "google");
            googleiapOrderListEntity entity = new googleiapOrderListEntity();
            entity.setorder(order);
            entity.setsin(signature);
            entity.setiaptime(time);
            entity.setorgin(data);
            sendOrderToServer(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ZME_Base getZme() {
        // Built on first use and reused. If storage is unmounted or the file has no game key, the
        // app name passed in is null.
        if (mZme == null) {
            HashMap<String, String> prop = new HashMap<String, String>();
            Bridge.loadProperties(Bridge.getResPath(RES_PATH_NAME) + "game.prop", prop);
            mZme = new ZME_Base(this, prop.get("game"));
        }
        return mZme;
    }

    @Override
    public void vnlogin() {
        getZme().authorize(this, new ZME_DialogListener() {
            public void onComplete(Bundle values) {
                // Runs on the UI thread, since ZME_Base posts its token callbacks to the main
                // looper.
                DemoRenderer.nativeSendResult(values.getString("access_token"));
            }

            public void onZmeError(ZME_Error e) {
                DemoRenderer.nativeSendResult("");
            }

            public void onCancel() {
                DemoRenderer.nativeSendResult("");
            }

            public void onError(ZME_DialogError e) {
                DemoRenderer.nativeSendResult("");
            }
        });
    }

    @Override
    public void vnlogout() {
        getZme().logout(this);
    }

    //消息5501: appData, appId, transId
    @Override
    public void vnpaymentZM(String appData, String appId, String transId) {
        // Converts the billing config's environment by name; valueOf throws
        // IllegalArgumentException for any name other than DEVELOPMENT or PRODUCTION.
        ZC_Environment env = ZC_Environment.valueOf(new DB_Config().mEnv.name());
        new ZC_ZCredits(getZme(), env).requestBill(this, appId, appData, transId, new ZME_ZC_BillingListener() {
            public void onZingCreditsComplete(String transId, String state) {
                // This transId is the one the service returns, which shadows the method's
                // parameter.
                DemoRenderer.nativeSendResult(transId);
            }

            public void onZingCreditsCancel(String state) {
                DemoRenderer.nativeSendResult("");
            }

            public void onZingCreditsNoEnoughMoney(String message) {
                DemoRenderer.nativeSendResult("");
            }

            public void onZingCreditsError(String code, String message) {
                DemoRenderer.nativeSendResult("");
            }

            public void onError(ZME_DialogError e) {
                DemoRenderer.nativeSendResult("");
            }
        });
    }

    //消息5502: appData, appId, transId, serverId, gameCode, pmcId
    @Override
    public void vnpaymentDB(String appData, String appId, final String transId, String serverId, String gameCode, String pmcId) {
        DB_DirectBilling billing = new DB_DirectBilling(getZme(), new DB_Config().mEnv);
        // The first argument is an empty string, and pmcId is mapped to a channel by getValueOf.
        billing.requestBill("", DB_DirectBillChannel.getValueOf(pmcId), this, appId, transId, serverId, gameCode, appData,
                new DB_BillingListener() {
                    public void onBillingComplete(String pmcid, String amount, DB_DirectBillChannel cardProvider, String gameCode, String signature) {
                        // Here transId is the method's final parameter, the id that was requested.
                        DemoRenderer.nativeSendResult(transId);
                    }

                    public void onBillingCancel() {
                        DemoRenderer.nativeSendResult("");
                    }

                    public void onBillingError(String amount, String message, String gameCode, String signature) {
                        DemoRenderer.nativeSendResult("");
                    }

                    public void onError(ZME_DialogError e) {
                        DemoRenderer.nativeSendResult("");
                    }
                });
    }

    //本版本没有该渠道的SDK
    private void noSdk(String hook, Object... values) {
        // Prints the arguments with Arrays.toString. For example, noSdk("pay37wan", "gem", 3, "x")
        // ends in "pay37wan[gem, 3, x]", with the int boxed.
        System.out.println("no channel SDK in this build::" + hook + Arrays.toString(values));
    }

    @Override
    public void logout37wan() {
        noSdk("logout37wan");
    }

    @Override
    public void login37wan() {
        noSdk("login37wan");
    }

    @Override
    public void pay37wan(String itemId, int quantity, String desc) {
        noSdk("pay37wan", itemId, quantity, desc);
    }

    @Override
    public void delogin() {
        noSdk("delogin");
    }

    @Override
    public void depay(String paycode, String payName, String price) {
        noSdk("depay", paycode, payName, price);
    }

    @Override
    public void Anzhipay(String paycode, String payName, String price) {
        noSdk("Anzhipay", paycode, payName, price);
    }

    @Override
    public void AnzhiPayhtc(String paycode, String payName, String price) {
        noSdk("AnzhiPayhtc", paycode, payName, price);
    }

    @Override
    public void cmmpay(String xmlid, String cpparam) {
        noSdk("cmmpay", xmlid, cpparam);
    }

    @Override
    public void huaweipay(String groupID, String ItemIDs, String count, String userName) {
        noSdk("huaweipay", groupID, ItemIDs, count, userName);
    }

    @Override
    public void samsungChinaBanklink(String itemGroupId, String itemId, String itemPrice, String callbackUrl, String customPrarm) {
        noSdk("samsungChinaBanklink", itemGroupId, itemId, itemPrice, callbackUrl, customPrarm);
    }

    @Override
    public String KunLunPay(String price, String productId, String productName) {
        noSdk("KunLunPay", price, productId, productName);
        // The empty string is returned as the payment result.
        return "";
    }

    @Override
    public void startSDKPayFlow(String price) {
        noSdk("startSDKPayFlow", price);
    }

    @Override
    public void vnpaymentGoogle(String info, String extra) {
        noSdk("vnpaymentGoogle", info, extra);
    }

    @Override
    public void SinaWeiboLogin(String uid, String token) {
        noSdk("SinaWeiboLogin", uid, token);
    }

    @Override
    public void TencentWeiboLogin(String uid, String token) {
        noSdk("TencentWeiboLogin", uid, token);
    }

    @Override
    public void notifyopen() {
        noSdk("notifyopen");
    }

    @Override
    public void notifyclose() {
        noSdk("notifyclose");
    }

    @Override
    public void kefuApp() {
        noSdk("kefuApp");
    }

    @Override
    public void checkwg(String urlStringModel) {
        noSdk("checkwg", urlStringModel);
    }
}
