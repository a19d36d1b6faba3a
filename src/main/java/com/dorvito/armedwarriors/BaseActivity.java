/*
 * Abstract base activity that starts the game: onCreate publishes the instance through static
 * fields, registers the rocker callback, opens the order database and resends every stored order,
 * and a subclass then calls initBase to build the screen. initBase stacks the GL view with a
 * hidden EditText and Button in an AbsoluteLayout, then a background thread copies resources and
 * libherogame.so to external storage, loads the library and posts a UI step that checks the result
 * and shows the layout. Static state (main, pd, iFileCount, db, kunlunDBmgr) is shared across the
 * threads. initOk gates every native call made from lifecycle, key and rocker callbacks.
 */
package com.dorvito.armedwarriors;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvito.armedheroes.google.GoogleIapDBHelper;
import com.dorvito.armedheroes.google.googleiapOrderListEntity;
import com.dorvito.armedwarriors2.R;
import com.ireadygo.api.device.rocker.Rocker;
import com.ireadygo.api.device.rocker.RockerEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
 * 基类
 */
abstract public class BaseActivity extends Activity implements RockerEventListener {
    static final int DOWN = 1;
    static final int DOWN_FINISH = 0;
    /**
     * Set in onCreate; initRes runs on the loader thread and uses this reference to create the
     * progress dialog on the UI thread.
     */
    static BaseActivity mBaseActivity;
    /**
     * Becomes true once the loader thread finishes its load attempt, after success or after the
     * catch; until then onPause, onResume, key and rocker callbacks skip native calls.
     */
    private boolean initOk = false;
    public static int h,w;
    /**
     * Latest created instance, assigned in onCreate; static helpers such as getPackagePath,
     * sendOrderToServer and handlerDefaylt read it, so they need onCreate to have run first.
     */
    public static BaseActivity main;
    public  EditText editText;
    public  Button button;
    /**渲染视图*/
    public  DemoGLSurfaceView mGLView;
    /**
     * Tracks whether the overlay input is showing, so the what==2 branch of mHandler ignores a
     * repeated show or hide request.
     */
    public static boolean isShowInput = false;
    public static boolean isCanReload = false;
    static int progress;
    /**
     * Last rocker axis values; onRockerChanged updates one axis per event and keeps the other.
     */
    int lx, ly, rx, ry;
    /**
     * Fixed pixel width of the input box; changeTextInput centres the box and places the button
     * from this width.
     */
    private static final int TEXT_WIDTH = 620;//输入框在屏幕中间，所以先设定一个宽度
    /**
     * Wake lock created and acquired in onResume and released in onPause if still held.
     */
    PowerManager.WakeLock wl;
    static Class<?> cls;
    public  Handler mHandler;
    /**
     * Total resource file count, set in initRes before extraction starts so handlerDefaylt can
     * tell when the last file is done.
     */
    static int iFileCount = 0;
    public static String RES_PATH_NAME = "herogame";
    public String DB_TABLE = "num";
    //外部资源更新
    protected static ProgressDialog pd;
    /**
     * Progress handler: msg.obj carries the Integer count of files done and msg.what the bar
     * position; once the count reaches iFileCount, e.g. 200 of 200, the dialog closes and
     * isGameFir is stored false.
     */
    static Handler handlerDefaylt = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Unboxes msg.obj, so every message sent here must carry an Integer.
            int icout = (Integer) msg.obj;

            int iprogress = msg.what;
            if (icout >= iFileCount) {
                pd.dismiss();
                SharedPreferences sharedPreferences = main.getSharedPreferences("share", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Clearing isGameFir makes isFirstRun return false on later starts unless the
                // bundled resource version becomes newer than the one on storage.
                editor.putBoolean("isGameFir", false);
                editor.commit();

            } else {
                pd.setProgress(iprogress);
            }
        }
    };



    /**
     * Returns null until initBase has created the handler.
     */
    public Handler getHandler() {
        return this.mHandler;
    }
    public Handler getHandlerDialog(){
        return mHandlerDialog;
    }



    /**
     *断线提示
     */
    public  Handler mHandlerDialog = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what==0 opens the disconnect dialog; every other message is ignored.
            switch (msg.what) {
                case 0://(断线提示)
                         dialog();
                    break;
                default:
                    break;
            }
        }
    };
    public DemoGLSurfaceView getGLView() {

        return mGLView;
    }
    /**
     * Subclass hook called with this activity when the user confirms the disconnect dialog.
     */
    public abstract  void setAlarmTime(Context context);
    /**
     *断线提示
     */
    public void dialog(){
        // Title, message and button texts come from DemoRenderer.nativeGetWord, so this dialog
        // needs the native library to be loaded.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(DemoRenderer.nativeGetWord(29));
        builder.setTitle(DemoRenderer.nativeGetWord(30));
        builder.setPositiveButton(DemoRenderer.nativeGetWord(31), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On confirm, setAlarmTime runs first, then the renderer is flagged finished, then
                // logout37wan is called on the static instance.
                setAlarmTime(BaseActivity.this);
                mGLView.mRenderer.isFinish = true;
                // 注销37wan互娱帐号
                BaseActivity.main.logout37wan();
            }
        });

        builder.setNegativeButton(DemoRenderer.nativeGetWord(32), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }

    public abstract void logout37wan();

    /**
     * Repair prompt shown by the loader's UI step when the launch counter overflows; confirming
     * deletes the top-level files of the resource directory and its fonts and maps folders, and
     * either button then sets ll as the content view.
     */
    public  void dialogRepair(String message, final String dirPath, final AbsoluteLayout ll) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        String aNewTip = getResources().getString(R.string.newtip);
        String aNewSure = getResources().getString(R.string.newsure);
        String aNewCancle = getResources().getString(R.string.newcancle);
        builder.setTitle(aNewTip);
        builder.setPositiveButton(aNewSure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // clearPath does not recurse, so fonts and maps are cleared with separate calls.
                clearPath(dirPath);
                clearPath(dirPath + File.separator + "fonts");
                clearPath(dirPath + File.separator + "maps");
                dialog.dismiss();
                mGLView.mRenderer.isFinish = true;
                // setContentView is posted through mHandler so it runs on that handler's thread
                // after the click handler returns.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        setContentView(ll);
                    }
                });
            }
        });
        builder.setNegativeButton(aNewCancle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        setContentView(ll);
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Scans every running service for an exact class-name match; initBase uses it to avoid
     * starting MessageService a second time.
     */
    private boolean isServiceRunning(String className) {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Builds no UI; the subclass must call initBase afterwards, and mHandler, mGLView and the
        // input widgets stay null until it does.
        System.out.println("--------------onCreate-----------");
        super.onCreate(icicle);
        main = this;

        // Bridge receives this instance through its static fields as well.
        Bridge.main = main;
        Bridge.mainActive = this;
        mBaseActivity=this;
        //摇杆注册函数
        Rocker rocker = new Rocker();
        rocker.registerCallback(this);

        // The static DB_NAME and DB_VERSION are already initialised here although they are
        // declared further down.
        kunlunDBmgr = new GoogleIapDBHelper(this,DB_NAME, null, DB_VERSION);
        db = kunlunDBmgr.getWritableDatabase();
        // Runs on every creation, so each order still in the table is sent again on each launch.
        dounfinishorder();
    }

    /**
     * 新建文件路径
     *
     * @param file
     * @throws IOException
     */
    public static void createPath(File file) throws IOException {
        // Creates only the missing parent directories, from the top down, never the file itself;
        // for a/b/c.txt with a missing it makes a, then a/b.
        if ((file != null) && (file.getParentFile() != null) && (!file.getParentFile().exists() || !file.getParentFile().isDirectory())) {
            createPath(file.getParentFile());
            file.getParentFile().mkdir();
        }
    }

    /**
     * Returns eglsgame/<path>/ on external storage when that directory exists, otherwise the
     * package's Android/data/.../files path with a trailing separator; returns the empty string
     * when storage is not mounted or an exception occurs.
     */
    public static String getPackagePath(String path) {
        String defaultPath = "";
        String packagename = main.getPackageNameEGLS();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File SDFile = Environment.getExternalStorageDirectory();
                File myFile = new File(SDFile.getAbsolutePath()
                        + File.separator + "eglsgame" + File.separator + path);

                if (myFile.exists()) {
                    // createPath ensures only the parent directories of myFile exist.
                    createPath(myFile);

                    System.out.println(myFile.getAbsolutePath());
                    defaultPath = myFile.getAbsolutePath() + File.separator;
                } else {
                    File myDataFile = new File(SDFile.getAbsolutePath()
                            + File.separator + "Android" + File.separator
                            + "data" + File.separator + packagename
                            + File.separator + File.separator
                            + "files");
                    createPath(myDataFile);
                    System.out.println(myDataFile
                            .getAbsolutePath());
                    defaultPath = myDataFile.getAbsolutePath()
                            + File.separator;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultPath;
    }

    public abstract String getPackageNameEGLS();

    //向服务器发送订单
    public static void sendOrderToServerpaypal(googleiapOrderListEntity order) {
        // Posts one order to the paycenter/paypal/notify endpoint built from the passporturl key
        // of game.prop, sending the receipt and order number as a UTF-8 form; the request itself
        // runs on RetreiveFeedTask.
        final String defaultAppPath = getPackagePath(RES_PATH_NAME);

        // load app config
        final String DEFAULT_GAME_PROP_PATH = defaultAppPath + "game.prop";

        HashMap<String, String> prop = new HashMap<String, String>();
        Bridge.loadProperties(DEFAULT_GAME_PROP_PATH, prop);
        String DEFAULT_USER_PROP_PATHs = getPackagePath(RES_PATH_NAME);
        DEFAULT_USER_PROP_PATHs += "user.prop";
        HashMap<String, String> propes = new HashMap<String, String>();

        String mac = propes.get("MacAddr");
        // Uses a plain http scheme, while sendOrderToServer builds an https URL.
        String passportURL = "http://" + prop.get("passporturl");
        String game = prop.get("game");
        String codever = prop.get("codeUSVer");
        String chanid = prop.get("chanId");

        passportURL = passportURL + "/paycenter/paypal/notify";
        if (passportURL == null || passportURL.length() <= 0) {
            return;
        }
        HttpPost httpRequest = new HttpPost(passportURL);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // receipt comes from the entity's orgin field and orderNumber from its order field.
        params.add(new BasicNameValuePair("receipt", order.getorgin()));
        params.add(new BasicNameValuePair("orderNumber", order.getorder()));
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // On a 200 reply the task deletes the matching database row; on any other result the row
        // stays and is sent again next launch.
        RetreiveFeedTask task = new RetreiveFeedTask();
        task.execute(httpRequest);
    }

    /**
     * Sends one HttpPost off the UI thread; on status 200 the response body is passed as the key
     * to kunlunDBmgr.delete on the shared db, and the task always returns null.
     */
    static class RetreiveFeedTask extends AsyncTask<HttpPost, Void, HttpPost> {

        private Exception exception;

        protected HttpPost doInBackground(HttpPost... params) {
            HttpResponse httpResponse = null;
            try {
                // Network and protocol errors only print stack traces and leave httpResponse null,
                // which skips the delete.
                httpResponse = new DefaultHttpClient().execute(params[0]);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                String orderdele = null;
                try {
                    orderdele = EntityUtils.toString(httpResponse.getEntity());
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The server's reply body, not any local id, selects the row to delete; if reading
                // the body fails, null is passed.
                kunlunDBmgr.delete(db, orderdele);
            }
            return null;
        }

    }


    //订单处理为完成的
    public static GoogleIapDBHelper kunlunDBmgr = null;
    /**
     * Database file name and schema version passed to the helper in onCreate.
     */
    public static String DB_NAME = "googleiappayment.db";
    public static int DB_VERSION = 1;


    /**
     * Writable database opened in onCreate and shared statically; RetreiveFeedTask uses it from
     * background threads.
     */
    public static SQLiteDatabase db;

    /**
     * Reads every row of orderlist, copies its order, time, orgin and sign columns into an entity
     * and dispatches it by iap_type; rows are removed only when a server reply triggers the
     * delete.
     */
    public void dounfinishorder() {
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM orderlist", null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
            // never runs.
            cursor.moveToFirst();
            String order_order = null;
            String order_sign = null;
            String order_time = null;
            String order_orgin = null;
            String order_type = null;
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                order_order = cursor.getString(cursor.getColumnIndex("iap_order"));
                order_sign = cursor.getString(cursor.getColumnIndex("iap_sign"));
                order_time = cursor.getString(cursor.getColumnIndex("iap_time"));
                order_orgin = cursor.getString(cursor.getColumnIndex("iap_orgin"));
                order_type = cursor.getString(cursor.getColumnIndex("iap_type"));


                googleiapOrderListEntity orderlist = new googleiapOrderListEntity();

                orderlist.setorder(order_order);
                orderlist.setiaptime(order_time);
                orderlist.setorgin(order_orgin);
                orderlist.setsin(order_sign);
                // Rows whose iap_type equals "paypal" go to sendOrderToServerpaypal; all other
                // types go to sendOrderToServer.
                if (order_type.equals("paypal")) {
                    sendOrderToServerpaypal(orderlist);
                } else {
                    sendOrderToServer(orderlist);
                }

                cursor.moveToNext();
            }

        }
    }

    public static void sendOrderToServer(googleiapOrderListEntity order) {
        // Posts one order to the paycenter/google/notify4egls endpoint over https with the data,
        // signature, mac, codeVersion and deviceid fields; the URL comes from game.prop and the
        // MacAddr value from user.prop.
        final String defaultAppPath = getPackagePath(RES_PATH_NAME);

        // load app config
        final String DEFAULT_GAME_PROP_PATH = defaultAppPath + "game.prop";

        HashMap<String, String> prop = new HashMap<String, String>();
        Bridge.loadProperties(DEFAULT_GAME_PROP_PATH, prop);

        String DEFAULT_USER_PROP_PATHs = getPackagePath(RES_PATH_NAME);
        DEFAULT_USER_PROP_PATHs += "user.prop";
        HashMap<String, String> propes = new HashMap<String, String>();
        Bridge.loadProperties(DEFAULT_USER_PROP_PATHs, propes);
        String mac=propes.get("MacAddr");
        String passportURL = "https://" + prop.get("passporturl");
        String game = prop.get("game");
        String codever = prop.get("codeUSVer");
        String chanid = prop.get("chanId");

        passportURL = passportURL+"/paycenter/google/notify4egls";

        // The device id comes from the subclass's getandroidid through the static instance.
        String m_szAndroidID =main.getandroidid();
        if (passportURL == null || passportURL.length() <= 0) {
            return;
        }

        HttpPost httpRequest = new HttpPost(passportURL);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", order.getorgin()));
        params.add(new BasicNameValuePair("signature", order.getsin()));
        params.add(new BasicNameValuePair("mac", mac));
        params.add(new BasicNameValuePair("codeVersion", codever));
        params.add(new BasicNameValuePair("deviceid", m_szAndroidID));


        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetreiveFeedTask task = new RetreiveFeedTask();
        task.execute(httpRequest);
    }


    public abstract String getandroidid() ;

    /**
     * 保存Res code.so
     *
     * @throws IOException
     */
    public boolean saveLibrary() throws IOException {
        // Finds libherogame.so under the resource libs folder; if it is absent, it rebuilds the
        // file from asset pieces, passing the number of entries in assets/libs, and returns false
        // if the file still does not exist, otherwise copies it into the app data path.
        String sdPath = Bridge.getResPath(RES_PATH_NAME) + "libs" + File.separator + "libherogame.so";
        File f = new File(sdPath);
        InputStream is = null;
        String path = Bridge.getDataPath(this);
        if (f.exists()) {
            is = new FileInputStream(f);
        } else {
            String[] files = this.getAssets().list("libs");
            int size = files.length;
            ResApkManager.saveResBigfile("libs" + File.separator, "libherogame", ".so", size, 3);
            if (!f.exists()) {
                return false;
            }
            is = new FileInputStream(f);
        }
        ResApkManager.saveDataToPath(null, "libherogame.so", path, false, false);
        ResApkManager.saveDataToPath(is, "libherogame.so", path, false, false);
        return true;
    }


    /**
     * Abstract hooks: this class itself calls only setAlarmTime, logout37wan, getPackageNameEGLS
     * and getandroidid; every other hook is there for the concrete subclass to implement.
     */
    public abstract void kefuApp();

    public abstract void notifyclose();

    public abstract void cmmpay(String xmlid, String cpparam);

    public abstract void notifyopen();

    /**
     * 安智支付(单机)
     */
    public abstract void Anzhipay(String paycode, String payName, String price);

    /**
     * 安智支付HTC(单机)
     */
    public abstract void AnzhiPayhtc(String paycode, String payName, String price);

    //融合登入HX=========================
    public abstract void delogin();

    public abstract void depay(String paycode, String payName, String price);

    public abstract void login37wan();

    /**
     * 支付
     */
    public abstract void pay37wan(String itemId, int quantity, String desc);

    /**
     * Must run after onCreate. It creates the GL view, hands device values to native code, starts
     * MessageService if needed, builds the input handler and overlay, and then either exits on a
     * storage problem or starts the loader thread.
     */
    public void initBase(NativeMessageHandler messageHandler, Class<?> cls2) {

        cls = cls2;
        // init main view
        mGLView = new DemoGLSurfaceView(this, messageHandler);
        try {
            // Values are queued with setNativeString and sent on by uploadNativeString after the
            // library loads; any exception here is ignored so setup continues.
            DemoGLSurfaceView.setNativeString("log", "false");//初始化得到是否输出log的信息
            DemoGLSurfaceView.setNativeString("macAddress", Bridge.getLocalMacAddress(this));
            DemoGLSurfaceView.setNativeString("platform", Bridge.getPlatform());
            DemoGLSurfaceView.setNativeString("platformDevice", Bridge.getPlatformDevice());
            DemoGLSurfaceView.setNativeString("platformVersion", Bridge.getPlatformVersion());
            Bridge.getPlatform();
            DemoGLSurfaceView.setNativeString("uid", Bridge.getUID(this));
            DemoGLSurfaceView.setNativeString("wifi", (Bridge.isWifiConnected(this) ? "true" : "false"));
            DemoGLSurfaceView.setNativeString("path", RES_PATH_NAME);
            // The battery level reaches native code later, from a broadcast receiver.
            batteryLevel();
        } catch (Exception e) {
        }
        //启动消息服务
        boolean isRunning = isServiceRunning(MessageService.class.getName());
        if (!isRunning) {
            Intent intent = new Intent();
            intent.setClass(BaseActivity.this, MessageService.class);
            startService(intent);
        }
        // what==1 moves the overlay for screen width arg1; what==2 hides the input when arg1 is 0
        // and shows it otherwise, with the Bridge.ShowTextStruct in obj giving text, type and
        // maxLen.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            // These locals shadow the static w and h fields, which stay unchanged.
                            int w = msg.arg1;
                            int h = msg.arg2;
                            changeTextInput(w, h);
                            break;
                        case 2:
                            if (msg.arg1 == 0) {
                                if (isShowInput) {
                                    isShowInput = false;
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            editText.getWindowToken(), 0);
                                    editText.setVisibility(View.INVISIBLE);
                                    button.setVisibility(View.INVISIBLE);
                                    Editable st = editText.getText();
                                    // The edited text is handed to native code before focus goes
                                    // back to the GL view.
                                    AInputConnection.nativeSetInputString(st.toString());
                                    mGLView.requestFocus();
                                }
                            } else {
                                if (!isShowInput) {
                                    isShowInput = true;
                                    editText.setVisibility(View.VISIBLE);
                                    Bridge.ShowTextStruct sts = (Bridge.ShowTextStruct) msg.obj;
                                    System.out.println("-------------showInput---------------"+sts.text);
                                    // Types 0 and 1 give plain text, 2 numeric, 3 the URI
                                    // variation and 4 the email variation; any other type keeps
                                    // the previous input type.
                                    switch (sts.type) {
                                        case 0:
                                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                            break;
                                        case 1:
                                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                            break;
                                        case 2:
                                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            break;
                                        case 3:
                                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                                            break;
                                        case 4:
                                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                            break;
                                    }
                                    // Caps the field at sts.maxLen characters; the filter list is
                                    // replaced on every show.
                                    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(sts.maxLen) });
                                    editText.setText(sts.text);
                                    editText.requestFocus();
                                    button.setText(DemoRenderer.nativeGetWord(31));
                                    button.setVisibility(View.VISIBLE);
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Toggles the soft keyboard and then asks the IME to show it
                                    // for the input field's window.
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    imm.showSoftInputFromInputMethod(editText.getWindowToken(), 0);
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };
        mGLView.setFocusable(true);
        mGLView.setFocusableInTouchMode(true);
        editText = new EditText(this, null, android.R.attr.editTextStyle);
        button = new Button(this, null, android.R.attr.buttonStyle);
        String aNewSure = getResources().getString(R.string.newsure);
        button.setText(aNewSure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bridge.closeInput();
            }
        });
        button.setVisibility(View.INVISIBLE);
        // Holds the GL view first with the input widgets above it; it becomes the content view
        // only after the loader thread finishes.
        final AbsoluteLayout ll = new AbsoluteLayout(this);
        ll.addView(mGLView);
        ll.addView(editText);
        ll.addView(button);
        editText.setText("");
        editText.setMinWidth(TEXT_WIDTH);
        editText.setMaxWidth(TEXT_WIDTH);
        editText.setWidth(TEXT_WIDTH);
        editText.setVisibility(View.INVISIBLE);
        // Enter queues a hide message; returning false lets the key continue to its default
        // handling.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                System.out.println("----------key---------");
                System.out.println(arg2);
                if (arg2 != null) {
                    if (arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                    }
                }
                return false;
            }
        });

        // Done and Next both queue the hide message; returning true consumes every editor action,
        // those two included.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int arg1, KeyEvent key) {
                System.out.println("tv = " + tv + " int = " + arg1 + " key = " + key);
                if (arg1 == EditorInfo.IME_ACTION_DONE || arg1 == EditorInfo.IME_ACTION_NEXT) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                }
                return true;
            }
        });


        // A null resource path means no usable storage, so the app shows the error dialog and
        // never starts the loader thread.
        if (!checkSDCard()) {
            String aNewsdfail = getResources().getString(R.string.sdcardfail);
            showMessageAndExit(aNewsdfail);
            return;
        } else {
            if (isFirstRun()) {
                // Checked only on a first run; the message treats the size as megabytes, so 250
                // exits while 300 or more continues.
                long size = Bridge.getAvailaleSize();
                // 小于300M 退出
                if (size < 300) {
                    showMessageAndExit("SD卡剩余空间不足300m，当前剩余空间：" + size + "m");
                    return;
                }
            }
            // Loader thread: extracts resources, installs and loads libherogame.so, and pushes the
            // queued native strings; any exception clears the resource files so the next start
            // extracts them again.
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
						/*
						 *初始化数据包资源文件和so文件
						 */
                        initRes();
                        String dp = Bridge.getDataPath(BaseActivity.this);
                        try {
                            // A false return shows the exit dialog on the UI thread and returns
                            // before initOk is set; an IOException is only logged, and the thread
                            // goes on to System.load.
                            if (!saveLibrary()) {
                                final String aNewslibfail = getResources().getString(R.string.libloadfail);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessageAndExit(aNewslibfail);
                                    }
                                });
                                return;
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(BaseActivity.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // System.load needs an absolute file path, so the data directory is
                        // prefixed.
                        System.load(dp + "libherogame.so");
                        DemoGLSurfaceView.uploadNativeString();
                        System.out.println("init res ok");
                    } catch (Exception e) {
                        String path = Bridge.getResPath(RES_PATH_NAME);
                        clearPath(path);
                        clearPath(path + File.separator + "fonts");
                        clearPath(path + File.separator + "maps");
                        System.out.println("init res error");
                    }
                    // Reached after success and after the catch, so native calls become enabled
                    // either way.
                    initOk = true;
                    System.out.println("run check res");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (pd != null) {
                                pd.dismiss();//更新后，执行finish
                            }
                            String path = Bridge.getResPath(RES_PATH_NAME);
                            // Extraction counts as successful only if the font file exists;
                            // otherwise the resource files are cleared and the app exits.
                            if (!checkOK()) {
                                clearPath(path);
                                clearPath(path + File.separator + "fonts");
                                clearPath(path + File.separator + "maps");
                                String aNewresfail = getResources().getString(R.string.resfail);
                                showMessageAndExit(aNewresfail);
                                return;
                            }
                            System.out.println("setContentView(ll)");
                            HashMap<String, String> up = new HashMap();
                            String uppath = path + "user.prop";
                            boolean isCheckErr = false;
                            Bridge.loadProperties(uppath, up);
                            // initmask is a launch counter in user.prop: absent it is written as
                            // 1, and a stored 5 becomes 6. A stored value above 0x7ffffffe raises
                            // the repair dialog, and count++ then wraps to Integer.MIN_VALUE
                            // before it is saved.
                            String mask = up.get("initmask");
                            int count = 1;
                            if (mask != null) {
                                count = Integer.parseInt(mask);
                                if (count > 0x7ffffffe) {
                                    isCheckErr = true;
                                }
                                count++;
                            }
                            up.put("initmask", count + "");
                            Bridge.saveProperties(uppath, up);
                            if (!isCheckErr) {
                                setContentView(ll);
                            } else {
                                String librepair = getResources().getString(R.string.librepair);
                                dialogRepair(librepair, path, ll);
                            }

                        }
                    });
                }
            });
            t.start();

            // Makes the hardware volume keys control the music stream while this activity is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

        }
    }

    /**
     * Turns dialog cancellation into a back-key press with a null event; onKeyDown accepts the
     * null by using meta state 0.
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null); // 这里也请注意，如果自定义了，加入自定义的关闭程序代码，这里就不用写了
        }
    }

    /**
     * Splits on splitStr with a backslash prefix so a regex metacharacter such as "." matches
     * literally; three numeric parts give a*10000+b*100+c, e.g. "1.2.3" gives 10203, and anything
     * else gives 0.
     */
    static int getVersionFromName(String name, String splitStr) {
        int i = 0;
        if (name == null || splitStr == null) {
            return i;
        }
        String[] sts = name.split("\\" + splitStr);
        try {
            if (sts.length == 3) {
                i = Integer.parseInt(sts[0]) * 10000 + Integer.parseInt(sts[1]) * 100 + Integer.parseInt(sts[2]);
            }
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Collects every regular file below path in depth-first order; directories themselves are not
     * added.
     */
    private static void getFiles(ArrayList<File> fileList, String path) {
        File[] allFiles = new File(path).listFiles();
        for (int i = 0; i < allFiles.length; i++) {
            File file = allFiles[i];
            if (file.isFile()) {
                fileList.add(file);
            } else if (file.isDirectory()) {
                getFiles(fileList, file.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes every file in the tree except user.prop and game.prop and leaves directories in
     * place; the result is only the last delete's outcome, and false if nothing was deleted or an
     * exception occurred.
     */
    public static boolean clearDir(String path) {
        boolean success = false;
        try {
            ArrayList<File> images = new ArrayList();
            getFiles(images, path);
            for (int i = 0; i < images.size(); i++) {
                File nextFile = images.get(i);
                String filename = nextFile.getName();
                if (!(filename.equals("user.prop") || filename.equals("game.prop"))) {
                    success = nextFile.delete();
                }
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes only the regular files directly inside path, skips subdirectories and does nothing
     * if path is not an existing directory.
     */
    public static void clearPath(String path) {
        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            File[] fs = f.listFiles();
            for (int i = 0; i < fs.length; i++) {
                if (fs[i].isDirectory()) {
                    continue;
                }
                fs[i].delete();
            }
        }
    }

    public void showMessageAndExit(String message) {
        // The dialog has a single button, which ends the process with System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String tip = getResources().getString(R.string.newtip);
        final String sure = getResources().getString(R.string.newsure);
        builder.setMessage(message);
        builder.setTitle(tip);
        builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        builder.create().show();
    }
    //屏幕输入字符旋转判断
    public void changeTextInput(int w, int h) {
        // Centres the input box on width w and puts the button at its right edge; for w=1280 the
        // box x is (1280-620)/2=330 and the button x is 640+310=950. h is not used, and the casts
        // require both widgets to be children of the AbsoluteLayout.
        AbsoluteLayout.LayoutParams el=(AbsoluteLayout.LayoutParams)editText.getLayoutParams();
        el.x=(w-TEXT_WIDTH)/2;
        el.y=0;
        editText.setLayoutParams(el);
        AbsoluteLayout.LayoutParams bel=(AbsoluteLayout.LayoutParams)button.getLayoutParams();
        bel.x=(w/2)+(TEXT_WIDTH/2);
        bel.y=0;
        button.setLayoutParams(bel);
    }

    /**
     * @return true(有SD卡)
     */
    private boolean checkSDCard() {
        // The path's content is not checked here, only whether Bridge returned one.
        String path = Bridge.getResPath(RES_PATH_NAME);
        return path != null;
    }
    //判断游戏是否第一次进入
    private boolean isFirstRun() {
        // A first run means words.txt is missing, or the storage version is lower than the APK
        // version; otherwise the stored isGameFir flag decides, and it defaults to true until
        // handlerDefaylt clears it.
        String path = Bridge.getResPath(RES_PATH_NAME);
        String t = path + File.separator + "words.txt";
        File f = new File(t);
        boolean firstRun;
        if (f.exists()) {
            String sdpath = Bridge.getResPath(RES_PATH_NAME) + "version.prop";
            HashMap<String, String> prop = new HashMap<String, String>();
            Bridge.loadProperties(sdpath, prop);
            String version = prop.get("version");
            // "1.2.3" becomes 100020003; against an APK version of "1.3.0" (100030000) the storage
            // copy is older, so this counts as a first run.
            int sdNum = getVersionNum(version);
            int apkNum = getVersionNum(getAPKResVersion());
            if (sdNum < apkNum) {
                firstRun = true;
            } else {
                SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
                firstRun = sp.getBoolean("isGameFir", true);
            }
        } else {
            firstRun = true;
        }
        return firstRun;
    }
    //获取APK里资源的版本号
    private String getAPKResVersion() {
        // Copies the version0.prop asset to versiontemp.prop in the resource directory and reads
        // its version key; a missing asset, a missing key or an error gives "0".
        String path = Bridge.getResPath(RES_PATH_NAME);
        AssetManager assets = this.getAssets();
        try {
            InputStream is = assets.open("version0.prop");
            if (is != null) {
                ResApkManager.saveDataToPath(is, "versiontemp.prop", path + File.separator, false, false);
                String sdpath = path + "versiontemp.prop";
                HashMap<String, String> prop = new HashMap<String, String>();
                Bridge.loadProperties(sdpath, prop);
                String s = prop.get("version");
                if (s != null) {
                    return s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Three parts weigh 100000000, 10000 and 1, e.g. "2.10.5" gives 200100005; a single part is
     * parsed whole; other shapes or parse errors give 0. A major part of 22 or more exceeds int
     * range and wraps.
     */
    private int getVersionNum(String verion) {
        int i = 0;
        if (verion != null) {
            String[] sts = verion.split("\\.");
            try {
                if (sts.length == 3) {
                    i = Integer.parseInt(sts[0]) * 100000000 + Integer.parseInt(sts[1]) * 10000 + Integer.parseInt(sts[2]);
                } else if (sts.length == 1) {
                    i = Integer.parseInt(verion);
                }
            } catch (Exception e) {
            }
        }
        return i;
    }
    //判断游戏资源文件路径是否正确
    private boolean checkOK() {
        // Only the presence of wqymhei.ttc in the fonts folder decides whether resources are
        // usable.
        String path = Bridge.getResPath(RES_PATH_NAME);
        String t = path + File.separator + "fonts" + File.separator + "wqymhei.ttc";
        File f = new File(t);
        return f.exists();
    }
    //判断SD卡里资源文件是否有异常,是外部资源还是第一次安装资源包
    private void initRes() throws Exception {
        // Rewrites game.prop on every call: without game0.prop on storage it writes the asset
        // game.prop and then the asset game0.prop over it; with game0.prop on storage that file is
        // copied to game.prop.
        String path = Bridge.getResPath(RES_PATH_NAME);
        AssetManager am = this.getAssets();

        File mark = new File(path + File.separator + "game0.prop");
        InputStream is;
        if (!mark.exists()) {
            try {
                is = am.open("game.prop");
                if (is != null) {
                    ResApkManager.saveDataToPath(is, "game.prop", path + File.separator, false, false);
                }
            } catch (Exception e) {
            }
            try {
                is = am.open("game0.prop");
                if (is != null) {
                    ResApkManager.saveDataToPath(is, "game.prop", path + File.separator, false, false);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            is = new FileInputStream(mark);
            if (is != null) {
                ResApkManager.saveDataToPath(is, "game.prop", path + File.separator, false, false);
            }
        }
        ResApkManager rm = new ResApkManager(am, path);
        // Set before extraction so handlerDefaylt knows the total number of files.
        iFileCount = rm.getfileCount();

        if (isFirstRun()) {
            // initRes runs on the loader thread, so the progress dialog is created through
            // runOnUiThread.
            mBaseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String firstshow = getResources().getString(R.string.firstshow);
                    String firsttime = getResources().getString(R.string.firsttime);

                    pd = new ProgressDialog(mBaseActivity);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setMessage(firstshow);
                    pd.setTitle(firsttime);
                    // Adds the negative of the current progress, which resets the bar to zero.
                    pd.incrementProgressBy(-pd.getProgress());
                    pd.setCancelable(false);
                    pd.setMax(100);
                    pd.show();

                }
            });
            // Clears previous resources but keeps user.prop and game.prop, so user settings
            // survive the re-extraction.
            clearDir(path);
            boolean isAll = isAllResource();
            if (isAll) {
                rm.initRes();
            } else {
                // On this path saveRes skips .ttc assets, and the font is then rebuilt from split
                // pieces.
                saveRes("", isAll);
                ResApkManager.saveResBigfile("fonts" + File.separator, "wqymhei", ".ttc", 10, 3);
            }
        }

    }

    /**
     * Opens the marker assets only to test that they exist, and closes each opened stream; initRes
     * uses the result to choose full extraction or file-by-file copying.
     */
    public boolean isAllResource() {
        AssetManager am = this.getAssets();
        boolean isHave = false;
        try {
            InputStream is = am.open("equipBindInfo.datx");
            if (is != null) {
                isHave = true;
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isHave = false;
        }
        try {
            InputStream is = am.open("equipBindInfo0.datx");
            if (is != null) {
                isHave = true;
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isHave = false;
        }
        return isHave;
    }

    public void saveRes(String subPath, boolean isAllResource) throws IOException {
        // Copies every asset under subPath into the resource directory, skipping empty names,
        // game.prop (initRes writes that) and, when not all resources are present, .ttc files.
        String path = Bridge.getResPath(RES_PATH_NAME);
        AssetManager am = this.getAssets();
        String[] paths = am.list(subPath);
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].length() == 0) {
                continue;
            }
            if ((!isAllResource && paths[i].endsWith("ttc")) || paths[i].endsWith("game.prop")) {
                continue;
            }
            try {
                String pa = null;
                if (subPath.length() == 0) {
                    pa = subPath + paths[i];
                } else {
                    pa = subPath + File.separator + paths[i];
                }
                InputStream is = am.open(pa);
                if (is != null) {
                    ResApkManager.saveDataToPath(is, paths[i], path + subPath + File.separator, false, (!isAllResource));
                }
            } catch (Exception e) {
                // Opening a directory entry as a file fails, so the catch treats that entry as a
                // folder and recurses into it.
                saveRes(paths[i], isAllResource);
            }
        }
    }

    @Override
    protected void onPause() {
        // Native pause is skipped until the library is loaded; the wake lock from onResume is
        // released here if it is held.
        System.out.println("--------------onPause-----------");
        super.onPause();
        if (initOk) {
            DemoGLSurfaceView.nativePause();
        }
        if (mGLView != null) {
            mGLView.onPause();
        }
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    /**
     * 重载按键按下后屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // event can be null when AlixOnCancelListener calls this method, so meta state 0 is used
        // in that case.
        int ecodeKey = ecodeKey(keyCode, event != null ? event.getMetaState() : 0);

        if (initOk) {
            DemoGLSurfaceView.nativeKeyDown(ecodeKey);
        }
        // The back key, after mapping, is still forwarded to native code but is consumed, so the
        // activity does not close; Alt+Back maps to W and passes through.
        if (ecodeKey == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(ecodeKey, event);
    }

    /**
     * 重载按键抬起后屏蔽返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int ecodeKey = ecodeKey(keyCode, event.getMetaState());
        if (initOk) {
            DemoGLSurfaceView.nativeKeyUp(ecodeKey);
        }
        if (ecodeKey == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(ecodeKey, event);
    }

    @Override
    protected void onResume() {
        System.out.println("--------------onResume-----------");
        super.onResume();
        // Each resume creates and acquires a new wake lock, but only when the GL view exists;
        // onPause releases it.
        if (initOk) {
            DemoGLSurfaceView.nativeResume();
        }
        if (mGLView != null) {
            mGLView.onResume();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
            wl.acquire();
        }
    }

    /**
     * 获取当前的电量
     */
    private void batteryLevel() {
        // One-shot receiver that unregisters on the first delivery; since ACTION_BATTERY_CHANGED
        // is sticky, registering delivers the current state at once.
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int level = -1;
                if (rawlevel >= 0 && scale > 0) {
                    // Percent of scale, e.g. level 45 with scale 50 gives 90; missing extras leave
                    // -1.
                    level = (rawlevel * 100) / scale;
                }
                DemoGLSurfaceView.setNativeString("batteryLevel", "" + level);
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    /**
     * 转化键值
     *
     * @param keyCode
     * @param type
     * @return
     */
    public static int ecodeKey(int keyCode, int type) {
        // Maps D-pad, gamepad, digit and letter keys onto the letter key codes that native code
        // reads, e.g. BUTTON_X, 1 or W becomes U; unmatched codes are returned unchanged.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // 上 对应J键
            keyCode = KeyEvent.KEYCODE_J;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // 下 对应L键
            keyCode = KeyEvent.KEYCODE_L;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // 左 对应I键
            keyCode = KeyEvent.KEYCODE_I;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // 右 对应K键
            keyCode = KeyEvent.KEYCODE_K;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_A) {
            keyCode = KeyEvent.KEYCODE_T;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_X || keyCode == KeyEvent.KEYCODE_1
                || keyCode == KeyEvent.KEYCODE_W) {
            keyCode = KeyEvent.KEYCODE_U;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_Y || keyCode == KeyEvent.KEYCODE_2
                || keyCode == KeyEvent.KEYCODE_S) {
            keyCode = KeyEvent.KEYCODE_V;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_5
                || keyCode == KeyEvent.KEYCODE_Q) {
            keyCode = KeyEvent.KEYCODE_Y;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1 || keyCode == KeyEvent.KEYCODE_4
                || keyCode == KeyEvent.KEYCODE_D) {
            keyCode = KeyEvent.KEYCODE_X;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && type == KeyEvent.META_ALT_ON) {
            // Only an Alt-modified back key is remapped; a plain back key falls through unchanged.
            keyCode = KeyEvent.KEYCODE_W;
        } else if (keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_E) {
            keyCode = KeyEvent.KEYCODE_W;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            keyCode = KeyEvent.KEYCODE_Z;
        }

        return keyCode;


    }

    @Override
    public void onRockerChanged(int type, int value, int choice) {
        // 右摇杆
        if (type == 5) {
            // Type 5 events set the x axis for values 0 and 1 and the y axis for 2 and 3, and then
            // both axes are sent to native code together.
            if (value == 0 || value == 1) {
                rx = choice;
            } else if (value == 2 || value == 3) {
                ry = choice;
            }
            if (initOk) {
                DemoGLSurfaceView.nativeKeyRock(rx, ry);
            }
        // 左摇杆
        } else if (type == 6) {
            // Type 6 events only store lx and ly; nothing in this class sends them to native code.
            if (value == 0 || value == 1) {
                lx = choice;
            } else if (value == 2 || value == 3) {
                ly = choice;
            }
        }
    }

    /**
     * Further subclass hooks for login, payment and channel handling; no method in this class
     * calls them.
     */
    public abstract void checkwg(String urlStringModel);

    public abstract void SinaWeiboLogin(String uid, String token);

    public abstract void TencentWeiboLogin(String uid, String token);

    //google play support
    public abstract void googleIap(String data, String signature);

    public abstract void huaweipay(String groupID, String ItemIDs, String count, String userName);

    //kunlun upsell
    public abstract void vnpaymentGoogle(String info, String extra);

    public abstract void samsungChinaBanklink(String itemGroupId, String itemId, String itemPrice, String callbackUrl, String customPrarm);

    public abstract void vnlogin();

    public abstract void vnlogout();

    public abstract void vnpaymentDB(String Price, String ExtraInfo, String Server, String ProductName, String userId, String ItemCode);

    public abstract void startSDKPayFlow(String price);

    public abstract void vnpaymentZM(String price, String orderId, String email);

    public abstract String KunLunPay(String price, String productId, String productName);

    // 渠道相关
    public abstract void restartPackage();
}
