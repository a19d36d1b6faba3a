/*
 * Routes numbered commands from native game code to payment, login, notification and exit actions
 * on the activity. handleMessage(int, String[], BaseActivity) first lets the exit id restart the
 * package, or passes any other id to the parent handler, then runs a per-id switch. Most cases
 * copy entries of val into shared static fields and post a Runnable to the UI thread, or start a
 * looper thread, that reads those fields later. The pay path through alipay hands the order to
 * MobileSecurePayer together with mHandler and result code 1; mHandler then closes the progress
 * dialog and checks the returned result string.
 */
package com.dorvito.armedwarriors;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dorvito.armedwarriors.alipay.BaseHelper;
import com.dorvito.armedwarriors.alipay.MobileSecurePayHelper;
import com.dorvito.armedwarriors.alipay.MobileSecurePayer;
import com.dorvito.armedwarriors.alipay.ResultChecker;
import com.dorvito.armedwarriors2.R;

public class AlipayMessageHandler
  extends NativeMessageHandler
{
  /**
   * Each id is matched against the id argument of handleMessage. Ids whose case is empty
   * (MESSAGE_SAN_SANG_ALIPAY, MESSAGE_SAN_SANG_YIBO, both XIAOMI ids) get only the parent
   * handling.
   */
  static final int MESSAGE_ALIPAY_PAY = 789;
  static final int MESSAGE_ALIPAY_PAY_ALL = 220;
  static final int MESSAGE_ANZHIPAY = 333;
  static final int MESSAGE_ANZHIPAY_HTC = 334;
  static final int MESSAGE_CMMC_PAY = 520;
  static final int MESSAGE_DE_LOGIn = 128;
  static final int MESSAGE_DE_PAY = 129;
  static final int MESSAGE_GLU_PAY = 580;
  static final int MESSAGE_HUAWEI_PAY = 600;
  static final int MESSAGE_KUNLUN_PAY = 226;
  static final int MESSAGE_MO_PAY = 221;
  static final int MESSAGE_NOTIFY_CLOSE = 56;
  static final int MESSAGE_NOTIFY_OPRN = 55;
  static final int MESSAGE_SAN_SANG_ALIPAY = 404;
  static final int MESSAGE_SAN_SANG_YIBO = 403;
  static final int MESSAGE_SAN_SANG_yinLian = 405;
  static final int MESSAGE_TENCENT_WEIBO = 976;
  static final int MESSAGE_VN_KEFUAPP = 588;
  static final int MESSAGE_VN_LOGIN = 555;
  static final int MESSAGE_VN_LOGOUT = 557;
  static final int MESSAGE_VN_PAYDB = 5502;
  static final int MESSAGE_VN_PAYGOOGLE = 556;
  static final int MESSAGE_VN_PAYZM = 5501;
  static final int MESSAGE_WG_CHECK = 999;
  static final int MESSAGE_WG_EXIT = 930;
  static final int MESSAGE_XIAOMI_CARD_PAY = 702;
  static final int MESSAGE_XIAOMI_VIL_PAY = 701;
  static final int MESSAGE_XINANG_WEIBOPIC = 877;
  static final int MESSAGE_XINANG_WEIBOTEXT = 876;
  static final int MESSAGE_37WANLOGIN = 158;
  static final int MESSAGE_37WANPAY = 159;

  /**
   * Static fields shared between handleMessage and the Runnables it posts. A Runnable reads a
   * field when it runs, not when it was posted, so a message handled in between can replace the
   * value it sees.
   */
  public static int profee;
  public static String appId;
  public static String transId;
  public static String appData;
  public static String serverId;
  public static String gameCode;
  public static String pmcId;
  public static String proder;
  public static String proname;
  public static String prouserid;
  public static String prodes;
  public static String prourl;
  public static String pruity;
  public static String procard;
  public static String prode;
  public static Integer protype;
  public static String pronoti;
  public static String propass;

  /**
   * Holds the one progress dialog shown while a pay request is open. closeProgress dismisses it
   * and nulls it, so a second close does nothing.
   */
  private static ProgressDialog mProgress = null;
  /**
   * Activity from the latest handleMessage call. mHandler uses it for its error dialog, and the
   * pay threads use it when calling alipay.
   */
  private static BaseActivity main;
  /**
   * A Handler built with no arguments binds to the Looper of the thread that first initialises
   * this class, so pay results are handled on that thread.
   */
  private static Handler mHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      try
      {
        // msg.obj is cast to String before the switch. A non-String object throws
        // ClassCastException, which the outer catch only prints.
        String strRet = (String)msg.obj;
        switch (msg.what)
        {
        // Result code 1 matches the code that alipay passes to msp.pay. The progress dialog is
        // closed before the result is parsed, so it goes away even when parsing fails.
        case 1:
          AlipayMessageHandler.closeProgress();
          try
          {
            String tradeStatus = "resultStatus=";
            // The start offset skips past the marker. For "resultStatus=A;memo=" the marker is at
            // 0, so the start is 0 + 13 = 13 and the end is 14. If either marker is missing,
            // indexOf gives -1, substring throws, and the catch below runs.
            int imemoStart = strRet.indexOf("resultStatus=");
            imemoStart += tradeStatus.length();
            int imemoEnd = strRet.indexOf(";memo=");
            strRet.substring(imemoStart, imemoEnd);

            ResultChecker resultChecker = new ResultChecker(strRet);

            resultChecker.checkSign();
          } catch (Exception e) {
            e.printStackTrace();
            // Any failure in parsing or checking shows the raw result string in a dialog on the
            // stored activity.
            BaseHelper.showDialog(AlipayMessageHandler.main, "提示", strRet, R.drawable.infoicon);
          }
        }

        super.handleMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Handles one native command. val[0] is never read here; arguments start at val[1], and each
   * case expects the number of entries it indexes.
   */
  public void handleMessage(int id, String[] val, BaseActivity main)
  {
    // MESSAGE_EXIT comes from NativeMessageHandler. For it the parent is skipped and the package
    // restarts. Every other id reaches the parent first and then the switch below, so an id the
    // parent handles can also match a case here.
    if (id == MESSAGE_EXIT)
      main.restartPackage();
    else {
      super.handleMessage(id, val, main);
    }

    // Stored before the switch so the threads started below and mHandler see this activity. The
    // posted Runnables call BaseActivity.main instead.
    AlipayMessageHandler.main = main;
    int size;
    int iLoc;
    switch (id) {
    case MESSAGE_ALIPAY_PAY:
      proder = val[1];
      // alipay runs on a fresh thread that prepares its own Looper, because Toast and the progress
      // dialog it creates need a looper thread. Looper.loop then keeps that thread running.
      new Thread(new Runnable()
      {
        public void run()
        {
          try {
            Looper.prepare();
            AlipayMessageHandler.alipay(AlipayMessageHandler.proder, AlipayMessageHandler.main);
            Looper.loop();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).start();
      break;
    case MESSAGE_SAN_SANG_ALIPAY:
      break;
    case MESSAGE_DE_LOGIn:
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.delogin();
        }
      });
    case MESSAGE_DE_PAY:
      proder = val[1];
      proname = val[2];
      prourl = val[3];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.depay(AlipayMessageHandler.proder, AlipayMessageHandler.proname, AlipayMessageHandler.prourl);
        }
      });
      break;
    case MESSAGE_ANZHIPAY_HTC:
      // Only a three-entry val (id, description, order) triggers the call. Any other length is
      // ignored.
      if (val.length == 3) {
        prodes = val[1];
        proder = val[2];
        BaseActivity.main.runOnUiThread(new Runnable()
        {
          public void run() {
            BaseActivity.main.AnzhiPayhtc(AlipayMessageHandler.prodes, AlipayMessageHandler.proder, "");
          }
        });
      }
    case MESSAGE_ANZHIPAY:
      if (val.length == 3) {
        prodes = val[1];
        proder = val[2];
        BaseActivity.main.runOnUiThread(new Runnable()
        {
          public void run() {
            BaseActivity.main.Anzhipay(AlipayMessageHandler.prodes, AlipayMessageHandler.proder, "");
          }
        });
      }
      break;
    case MESSAGE_TENCENT_WEIBO:
      prodes = val[1];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.TencentWeiboLogin(AlipayMessageHandler.proder, AlipayMessageHandler.prodes);
        }
      });
      break;
    case MESSAGE_XINANG_WEIBOTEXT:
      size = val.length;
      proder = "";
      // Joins val[1] onward with "@". For {id, "a", "b", "c"} this builds "a@b@c". A val holding
      // only the id leaves proder empty.
      for (iLoc = 1; iLoc < size; iLoc++) {
        proder += val[iLoc];
        if (iLoc != size - 1)
          proder += "@";
      }
      break;
    case MESSAGE_XINANG_WEIBOPIC:
      prodes = val[1];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.SinaWeiboLogin(AlipayMessageHandler.proder, AlipayMessageHandler.prodes);
        }
      });
      break;
    case MESSAGE_XIAOMI_VIL_PAY:
      break;
    case MESSAGE_XIAOMI_CARD_PAY:
      break;
    case MESSAGE_MO_PAY:
      size = val.length;
      proder = "";
      for (iLoc = 1; iLoc < size; iLoc++) {
        proder += val[iLoc];
        if (iLoc != size - 1)
          proder += "@";
      }
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.startSDKPayFlow(AlipayMessageHandler.proder);
        }
      });
      break;
    // The order comes from val[4], not val[1]; val[1] to val[3] are the url, name and description.
    case MESSAGE_HUAWEI_PAY:
      prourl = val[1];
      proder = val[4];
      proname = val[2];
      prodes = val[3];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.huaweipay(AlipayMessageHandler.prourl, AlipayMessageHandler.proname, AlipayMessageHandler.prodes, AlipayMessageHandler.proder);
        }
      });
      break;
    case MESSAGE_CMMC_PAY:
      proder = val[1];
      proname = val[2];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.cmmpay(AlipayMessageHandler.proder, AlipayMessageHandler.proname);
        }
      });
      break;
    case MESSAGE_KUNLUN_PAY:
      proder = val[1];
      proname = val[2];
      prourl = val[3];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.KunLunPay(AlipayMessageHandler.proder, AlipayMessageHandler.proname, AlipayMessageHandler.prourl);
        }
      });
      break;
    // Takes the same path as MESSAGE_ALIPAY_PAY: the order is read from val[1] and handed to
    // alipay on a new looper thread.
    case MESSAGE_ALIPAY_PAY_ALL:
      proder = val[1];
      new Thread(new Runnable()
      {
        public void run() {
          try {
            Looper.prepare();
            AlipayMessageHandler.alipay(AlipayMessageHandler.proder, AlipayMessageHandler.main);
            Looper.loop();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).start();
      break;
    case MESSAGE_GLU_PAY:
      proder = val[2];
      prodes = val[1];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.googleIap(AlipayMessageHandler.proder, AlipayMessageHandler.prodes);
        }
      });
      break;
    // Needs at least six entries. Entries 1 to 5 are passed to samsungChinaBanklink in the same
    // order.
    case MESSAGE_SAN_SANG_yinLian:
      proder = val[1];
      proname = val[2];
      prodes = val[3];
      prouserid = val[4];
      prourl = val[5];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.samsungChinaBanklink(AlipayMessageHandler.proder, AlipayMessageHandler.proname, AlipayMessageHandler.prodes, AlipayMessageHandler.prouserid, AlipayMessageHandler.prourl);
        }
      });
      break;
    case MESSAGE_SAN_SANG_YIBO:
      break;
    case MESSAGE_37WANLOGIN:
      BaseActivity.main.runOnUiThread(new Runnable() {
        public void run() {
          BaseActivity.main.login37wan();
        }
      });
      break;
    case MESSAGE_37WANPAY:
      BaseActivity.main.runOnUiThread(new Runnable() {
        public void run() {
          // The length check runs on the UI thread, inside the Runnable. val[2] must be a decimal
          // integer string for Integer.parseInt.
          if (val.length >= 4) {
            BaseActivity.main.pay37wan(val[1], Integer.parseInt(val[2]), val[3]);
          }
        }
      });
      break;
    case MESSAGE_NOTIFY_OPRN:
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.notifyopen();
        }
      });
      break;
    case MESSAGE_NOTIFY_CLOSE:
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.notifyclose();
        }
      });
      break;
    case MESSAGE_WG_EXIT:
      // Sets the renderer's finish flag before the activity finishes.
      main.mGLView.mRenderer.isFinish = true;
      main.finish();
      break;
    case MESSAGE_VN_LOGIN:
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.vnlogin();
        }
      });
      break;
    case MESSAGE_VN_PAYGOOGLE:
      proder = val[1];
      prodes = val[2];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.vnpaymentGoogle(AlipayMessageHandler.proder, AlipayMessageHandler.prodes);
        }
      });
      break;
    case MESSAGE_VN_LOGOUT:
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.vnlogout();
        }
      });
      break;
    // MESSAGE_VN_PAYZM needs val[1] to val[3]; MESSAGE_VN_PAYDB below needs val[1] to val[6]. The
    // two cases share the appData, appId and transId fields.
    case MESSAGE_VN_PAYZM:
      appData = val[1];
      appId = val[2];
      transId = val[3];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.vnpaymentZM(AlipayMessageHandler.appData, AlipayMessageHandler.appId, AlipayMessageHandler.transId);
        }
      });
      break;
    case MESSAGE_VN_PAYDB:
      appData = val[1];
      appId = val[2];
      transId = val[3];
      pmcId = val[4];
      serverId = val[5];
      gameCode = val[6];
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          // The argument order differs from the order the values are read: serverId and gameCode
          // come before pmcId.
          BaseActivity.main.vnpaymentDB(AlipayMessageHandler.appData, AlipayMessageHandler.appId, AlipayMessageHandler.transId, AlipayMessageHandler.serverId, AlipayMessageHandler.gameCode, AlipayMessageHandler.pmcId);
        }
      });
      break;
    case MESSAGE_VN_KEFUAPP:
      BaseActivity.main.runOnUiThread(new Runnable()
      {
        public void run() {
          BaseActivity.main.kefuApp();
        }
      });
      break;
    case MESSAGE_WG_CHECK:
      size = val.length;
      proder = "";
      // Only val[1] is used. checkwg runs on its own looper thread, as the pay path does.
      proder += val[1];
      new Thread(new Runnable()
      {
        public void run() {
          try {
            Looper.prepare();
            BaseActivity.main.checkwg(AlipayMessageHandler.proder);
            Looper.loop();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).start();
      break;
    }
  }

  /**
   * Returns quietly when detectMobile_sp reports false. When pay returns true, any old dialog is
   * closed before a new one is shown, so only one is tracked at a time. The result later arrives
   * on mHandler with code 1, and that message closes the dialog. Any exception here shows a short
   * toast instead.
   */
  public static void alipay(String order, BaseActivity main)
  {
    try
    {
      MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(main);

      boolean isMobile_spExist = mspHelper.detectMobile_sp();
      if (!isMobile_spExist)
        return;

      MobileSecurePayer msp = new MobileSecurePayer();
      boolean bRet = msp.pay(order, mHandler, 1, main);

      if (bRet)
      {
        closeProgress();
        mProgress = BaseHelper.showProgress(main, null, "正在支付", false, true);
      }
    }
    catch (Exception e) {
      Toast.makeText(main, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
    }
  }

  static void closeProgress() {
    // Catches failures from dismiss and only prints them, so callers never see an exception from
    // this method.
    try {
      if (mProgress != null) {
        mProgress.dismiss();
        mProgress = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
