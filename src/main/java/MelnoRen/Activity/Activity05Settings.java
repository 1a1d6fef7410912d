/*
 * Provides the app's settings screen, where collapsible sections are shown or hidden by toggle
 * buttons and preferences are read from and written straight back to the shared
 * Func.m_spAppSettings store. The work of the message board, update check, data recovery and
 * password change runs either on the UI thread or on short-lived worker threads, and the workers
 * report back only through Func.sendMessage to the handler field, which touches views on the UI
 * thread. onCreate must run initActivity before initUI, because initUI reads Func.m_spAppSettings
 * at once. The update path runs from the check button through a worker that reads PV.jsonAppInfo,
 * then a reminder dialog, then startDownloadAndInstall and installApk. m_bIsClose, set in
 * onDestroy, makes the handler drop any message that arrives after the screen is gone.
 */
package MelnoRen.Activity;

import MelnoRen.util.ConciseToast;
import MelnoRen.util.DownloadFileListener;
import MelnoRen.util.DownloadUtil;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

public class Activity05Settings extends Activity {
    private final String TAG = "Activity05Settings.java";
    private final boolean isDebug = false; //是否打印调试信息

    /**
     * Callers pass these codes as the whole value of the launching Intent's flags, and onCreate
     * compares getFlags() against them. A value of 1 opens the message board section and 2 opens
     * the practice-writing font section. Any other flag bits would make the value match neither
     * case.
     */
    public static final int ON_CREATE_OPEN_MESSAGE_BOARD = 1;
    public static final int ON_CREATE_OPEN_PRACTICE_WRITING = 2;

    /**
     * Read first thing in handleMessage. Once onDestroy sets it, results from worker threads that
     * finish late are thrown away instead of updating views of a closed screen.
     */
    private boolean m_bIsClose = false;     //当Activity被关闭时，不在接收Handle信息

    /**
     * Assigned on the UI thread when a recovery is confirmed, and dismissed at the end of the
     * recovery worker thread.
     */
    public ProgressDialog progressDialog = null; //新线程处理提示窗口

    private LinearLayout m_llBack;
    private Button m_btnAd;
    private View m_vAppLockPasspdChangeLayout;
    private EditText m_etOldPasswd;
    private EditText m_etNewPasswd;
    private EditText m_etConfirmPassword;
    private ToggleButton m_vAppUpdateSwitch;
    private TextView m_tvNewAppUpdateText;
    private ToggleButton m_vAboutSwitch;
    private TextView m_tvUID;
    private View m_vAboutLayout;
    private ToggleButton m_vHelp;
    private ToggleButton m_vStartPWSwitch;
    private View m_vStartPWLayout;
    private Button btnPaiBan;
    private Button m_btnStartPWChangeStatus;
    private TextView m_tvAuto;
    private Button m_btnAutoDown;
    private Button m_btnAutoUp;
    private View m_vMessageBoardLayout;
    private TextView m_tvADText;
    private WebView m_wvMessage;
    private ToggleButton m_vMessageBoardSwitch;
    private ToggleButton m_vCleanSwitch;
    private View m_vAppUpdateLayout;
    private Button m_btnAppUpdateCheck;
    private View m_vPracticeWritingFontLayout;
    private Button m_btnUserDefinedFont;
    private View m_vAppLockSwitchLayout;
    private ConciseToast m_Toast;
    private Button m_btnPaintSizeDown;
    private TextView m_tvPaintSize;
    private Button m_btnPaintSizeUp;
    private Button m_btnChangePasswd;       //修改密码按键
    //应用锁UI状态切换
    private ToggleButton m_tbAppLockUISwitch;
    //应用锁开关
    private ToggleButton m_tbAppLockSwitch;
    private Button m_btnLine;
    private ToggleButton m_tbPracticeWritingUISwitch;
    private EditText m_etMessageBord;
    private Button m_btnMessageSend;
    private Button m_btnMessageSendPhoto;
    private Button m_btnRecovery;

    /**
     * Written by the update-check worker thread from PV.jsonAppInfo and read on the UI thread by
     * the update dialog and the download. It stays null until a check succeeds, and the dialog's
     * update button does nothing while it is null or empty.
     */
    private String m_sNewAppDownloadAddress;    //新版本下载地址

    //初始化界面数据，控件和变量数据等
    private void initActivity(){
        // Func.m_spAppSettings is static and shared with other screens, so it is created only when
        // still null. initUI reads it immediately afterwards, so this must come first.
        if (Func.m_spAppSettings == null) {
            Func.initAppSetting(this);
        }
        // Built on the application context rather than the activity. onDestroy hides it so a
        // pending message does not linger after the screen closes.
        m_Toast = new ConciseToast(getApplicationContext());
    }

    //初始化控件和监听
    private void initUI(){
        //返回按键
        m_llBack = (LinearLayout)findViewById(R.id.llBack);
        m_llBack.setOnClickListener(onClickFinish);
        m_btnAd = (Button)findViewById(R.id.btnAd);
        // INVISIBLE keeps the button's space in the layout while hiding it, unlike GONE.
        m_btnAd.setVisibility(View.INVISIBLE);

        //应用锁UI切换开关
        m_tbAppLockUISwitch = (ToggleButton) findViewById(R.id.AppLockUISwitch);
        m_tbAppLockUISwitch.setOnCheckedChangeListener(m_OnCheckedAppLockUISwitch);
        //应用锁开关布局
        m_vAppLockSwitchLayout = findViewById(R.id.AppLockSwitchLayout);
        //应用锁开关
        m_tbAppLockSwitch = (ToggleButton) findViewById(R.id.AppLockSwitch);
        m_tbAppLockSwitch.setOnCheckedChangeListener(m_OnCheckedAppLockSwitch);
        //修改密码布局
        m_vAppLockPasspdChangeLayout = findViewById(R.id.AppLockPasspdChangeLayout);
        //原密码输入框
        m_etOldPasswd = (EditText) findViewById(R.id.OldPasswdEdit);
        //新密码输入框
        m_etNewPasswd = (EditText) findViewById(R.id.NewPasswdEdit);
        //确认新密码输入框
        m_etConfirmPassword = (EditText) findViewById(R.id.ConfirmPasswordEdit);
        //确认修改密码按键
        m_btnChangePasswd = (Button) findViewById(R.id.ChangePassed);
        m_btnChangePasswd.setOnClickListener(m_OnClickChangePasswd);
        //设置应用锁开关状态
        boolean bIsLock = Func.getAppLockStatus();
        // The listener is attached above, so if this call changes the toggle's state it also runs
        // m_OnCheckedAppLockSwitch. That writes the matching Switch value back to the database on
        // a background thread.
        m_tbAppLockSwitch.setChecked(bIsLock);
        //练字界面UI切换开关
        m_tbPracticeWritingUISwitch = (ToggleButton) findViewById(R.id.PracticeWritingSwitch);
        m_tbPracticeWritingUISwitch.setOnCheckedChangeListener(m_OnCheckedPracticeWritingUISwitch);
        //练字界面字体布局
        m_vPracticeWritingFontLayout = findViewById(R.id.PracticeWritingFont);
        //用户自定义字体
        m_btnUserDefinedFont = (Button)findViewById(R.id.UserDefinedFont);
        m_btnUserDefinedFont.setOnClickListener(clickUserDefinedFont);

        //留言板开关
        m_vMessageBoardSwitch = (ToggleButton) findViewById(R.id.MessageBoardUISwitch);
        m_vMessageBoardSwitch.setOnCheckedChangeListener(m_OnCheckedMessageBoardUISwitch);
        //留言板布局
        m_vMessageBoardLayout = findViewById(R.id.MessageBoardLayout);
        //输入框
        m_etMessageBord = (EditText) findViewById(R.id.MessageEdit);
        //发送按键
        m_btnMessageSend = (Button) findViewById(R.id.MessageSend);
        m_btnMessageSend.setOnClickListener(m_OnClickMessageSend);
        //拍照发表按键
        m_btnMessageSendPhoto = (Button) findViewById(R.id.MessageSendPhoto);
        m_btnMessageSendPhoto.setOnClickListener(m_OnClickMessageSendPhoto);

        //广告显示-字符版
        m_tvADText = (TextView)findViewById(R.id.ADText);
        m_tvADText.setOnClickListener(m_OnClickADText);
        //留言显示-网页版
        m_wvMessage = (WebView) findViewById(R.id.MessageWebView);

        //设置WebView内支持JavaScript
        m_wvMessage.getSettings().setJavaScriptEnabled(true);
        //使用当前WebView而不是新浏览器加载。
        m_wvMessage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
                // Links ending in one of these video suffixes go to an external viewer, with the
                // MIME type looked up from the extension. For example, ".../clip.mp4" yields
                // extension "mp4" and the type MimeTypeMap maps it to. The match is
                // case-sensitive, and a query string after the suffix defeats it.
                if (sUrl.endsWith(".mp4") || sUrl.endsWith(".flv") || sUrl.endsWith(".avi") || sUrl.endsWith(".rmvb") || sUrl.endsWith(".mov") || sUrl.endsWith(".3gp")) {
                    //得到视频网站传进来得请求时设置一下响应得方式为android可理解得样式
                    String extension = MimeTypeMap.getFileExtensionFromUrl(sUrl);
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String type = mime.getMimeTypeFromExtension(extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(sUrl), type);
                    startActivity(intent);
                    return true;
                }

                // URLs containing this payment host are reloaded in the same WebView with an extra
                // Referer header. Returning true stops the WebView from also loading the URL
                // itself without the header.
                if(sUrl.contains("https://wx.tenpay.com")){
                    HashMap<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://www.shouxie.example/");
                    view.loadUrl(sUrl,  extraHeaders);
                    return true;
                }

                // URLs with this custom scheme are handed to whatever app handles them through
                // ACTION_VIEW. If no app can take it, startActivity throws and the catch returns
                // false, letting the WebView try the URL itself.
                try {
                    final Intent intent = new Intent();
                    if (sUrl.startsWith("weixin://")){
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sUrl));
                        startActivity(intent);
                        return true;
                    }else{
                        // Ordinary links load in place, so the user stays inside this screen
                        // instead of being sent to a separate browser.
                        view.loadUrl(sUrl);
                    }
                } catch (Exception e) {
                    return false;
                }

                //滑动界面回到顶部
                ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
                scrollView.scrollTo(0,0);

                return true;
            }
        });
        //启动练一个字开关
        m_vStartPWSwitch = (ToggleButton) findViewById(R.id.StartPWUISwitch);
        m_vStartPWSwitch.setOnCheckedChangeListener(m_OnCheckedStartPWUISwitch);
        //启动练一个字布局
        m_vStartPWLayout = findViewById(R.id.StartPWLayout);

        //练字界面是否显示横线
        m_btnLine = (Button) findViewById(R.id.btnLine);
        m_btnLine.setOnClickListener(onClick);
        // The default is true when the key is absent. setLine writes the value back at once, so
        // after the first visit the key always exists.
        boolean bIsLine = Func.m_spAppSettings.getBoolean("PARAM_LINE", true);
        //初始化T_Line标识
        setLine(bIsLine);

        //文档排版方向
        btnPaiBan = (Button) findViewById(R.id.btnPaiBan);
        //初始化PARAM_PAIBAN标识
        boolean param_paiban = Func.m_spAppSettings.getBoolean("PARAM_PAIBAN", true);
        // setPaiBan both saves the value and sets the label: true stores horizontal layout, false
        // stores vertical.
        setPaiBan(param_paiban);
        btnPaiBan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the stored value afresh rather than a cached field, so the
                // button always flips whatever is persisted.
                boolean param_paibanch = Func.m_spAppSettings.getBoolean("PARAM_PAIBAN", true);
                setPaiBan(!param_paibanch);
            }
        });

        //切换启动练一个字状态按键
        m_btnStartPWChangeStatus = (Button) findViewById(R.id.StartPWChangeStatus);
        m_btnStartPWChangeStatus.setOnClickListener(OnClickStartPWChangeStatus);
        // The feature defaults to disabled when the key has never been written. The label is only
        // refreshed by the click listener below.
        boolean bStartPWStatus = Func.m_spAppSettings.getBoolean("PARAM_START_PW_STATUS", false);
        m_btnStartPWChangeStatus.setText("启动练一个字：" + (bStartPWStatus ? "已启用" : "已停用"));

        m_btnPaintSizeDown = (Button) findViewById(R.id.btnPaintSizeDown);
        m_btnPaintSizeDown.setOnClickListener(onClick);
        m_tvPaintSize = (TextView) findViewById(R.id.tvPaintSize);
        // The default size is 10. changePaintSize keeps saved values within 1 to 20.
        int iSize = Func.m_spAppSettings.getInt("PARAM_PAINT_SIZE",10);
        //初始化PaintSize标签
        m_tvPaintSize.setText("" + iSize);
        m_btnPaintSizeUp = (Button) findViewById(R.id.btnPaintSizeUp);
        m_btnPaintSizeUp.setOnClickListener(onClick);

        m_btnAutoDown = (Button) findViewById(R.id.btnAutoDown);
        m_btnAutoDown.setOnClickListener(onClick);
        m_tvAuto = (TextView) findViewById(R.id.tvAuto);
        // The value is stored in milliseconds and shown in seconds, so the default 600 appears as
        // "0.6s" through float division by 1000.
        int iAuto = Func.m_spAppSettings.getInt("PARAM_AUTO",600);
        //初始化PARAM_AUTO标签
        m_tvAuto.setText(((float)iAuto / 1000) + "s");
        m_btnAutoUp = (Button) findViewById(R.id.btnAutoUp);
        m_btnAutoUp.setOnClickListener(onClick);

        // 数据恢复按键
        m_btnRecovery = (Button)findViewById(R.id.btnRecovery);
        m_btnRecovery.setOnClickListener(onClick);

        //应用更新开关
        m_vAppUpdateSwitch = (ToggleButton) findViewById(R.id.AppUpdateUISwitch);
        m_vAppUpdateSwitch.setOnCheckedChangeListener(m_OnCheckedAppUpdateUISwitch);
        //应用更新布局
        m_vAppUpdateLayout = findViewById(R.id.AppUpdateLayout);

        //应用更新检查按键
        m_btnAppUpdateCheck = (Button) findViewById(R.id.AppUpdateCheck);
        m_btnAppUpdateCheck.setOnClickListener(OnClickAppUpdateCheck);
        m_tvNewAppUpdateText = (TextView) findViewById(R.id.NewAppUpdateText);
        //从参数配置中读取新版本信息
        String sNewAppVersion = Func.m_spAppSettings.getString("PARAM_NEW_APP_TEXT","请点击检查更新按钮，获取最新版本介绍。");
        //初始化标签
        m_tvNewAppUpdateText.setText(sNewAppVersion);
        //帮助按键
        m_vHelp = (ToggleButton) findViewById(R.id.HelpSwitch);
        m_vHelp.setOnCheckedChangeListener(m_OnCheckedHelpUISwitch);
        //清理缓存按键
        m_vCleanSwitch = (ToggleButton) findViewById(R.id.CleanSwitch);
        m_vCleanSwitch.setOnCheckedChangeListener(m_OnCheckedCleanSwitch);
        //关于按键
        m_vAboutSwitch = (ToggleButton) findViewById(R.id.AboutSwitch);
        m_vAboutSwitch.setOnCheckedChangeListener(m_OnCheckedAboutUISwitch);
        TextView tvAboutText = (TextView) findViewById(R.id.tvAboutText);
        // getThis() is used inside anonymous listeners, where "this" would mean the listener
        // rather than the activity.
        tvAboutText.setText("关于 " + Func.getVersionName(getThis()));
        //关于布局
        m_vAboutLayout = findViewById(R.id.AboutLayout);
        m_tvUID = (TextView) findViewById(R.id.tvUID);
        // The same UUID value is shown here, copied to the clipboard on tap, and sent as the UID
        // in message board requests.
        m_tvUID.setText("您的ID是：\n" + Func.getUUID(getThis()));
        //设置点击复制
        m_tvUID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取ClipboardManager对象
                ClipboardManager clip = (ClipboardManager) getThis().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                clip.setText(Func.getUUID(getThis()));

                // The toast goes through the handler even though this click already runs on the UI
                // thread, so it uses the same display path as the worker threads.
                Func.sendMessage(handler,MSG_SHOW_TOAST_SHORT,"复制成功！");

                // The copy tap also reports the user id to the server as an IMEI query parameter.
                Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?IMEI="+Func.getUserId(getThis()));
            }
        });
    }

    // 获取最新的备份数据库文件
    private File getLastBakDbFile(){
        File dir = new File(PV.MAIN_PATH + "bak/"); // 目标目录
        File[] files = dir.listFiles();
        File fileTmp = null;        //最新的文件

        if (files != null && files.length > 0) {
            // 备份数据库
            fileTmp = files[0];
            long timeTmp = files[0].lastModified();
            for (File file : files) {
                if (file.lastModified() > timeTmp) {
                    timeTmp = file.lastModified();
                    fileTmp = file;
                }
            }
        }
        return fileTmp;
    }

    /**
     * A single listener shared by the recovery, paint-size, auto-interval and line buttons, which
     * picks the action by the clicked view's id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnRecovery:
                    //数据恢复
                    new AlertDialog.Builder(getThis()).setTitle("警告")
                            .setMessage("恢复后无法撤销，您确定要恢复吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress dialog is shown on the UI thread before the
                                    // worker starts. The worker dismisses it once it has finished
                                    // in either outcome.
                                    progressDialog = ProgressDialog.show(getThis(), "温馨提示", "处理中，请稍等。。。");
                                    new Thread("DownloadNewApp") {
                                        @Override
                                        public void run() {
                                            // The shared database is closed before its file is
                                            // overwritten. Both branches below reopen PV.db, so
                                            // other code is left with a handle whether or not the
                                            // download worked.
                                            PV.db.close();

                                            //链接头
                                            String url = Func.m_sServicerPathUpload + "uploads/Recovery/";
                                            //下载文件名字
                                            String DownloadFileName = Func.getUUID(getThis()) +
                                                    ".apk";
                                            url += DownloadFileName;
                                            String destFileName = PV.MAIN_PATH + "MelnoRen.db";

                                            boolean success = DownloadUtil.download(url, destFileName,
                                                    new DownloadFileListener() {
                                                        @Override
                                                        public void downLoadNotify(long iCurrentLen, long iTotalLen) {
                                                            super.downLoadNotify(iCurrentLen, iTotalLen);

                                                        }
                                                    });
                                            if (success) {
                                                // The "-journal" file beside the database is
                                                // SQLite's rollback journal. Deleting it keeps a
                                                // journal left from the old database from being
                                                // applied to the restored file when it is reopened.
                                                File file = new File(destFileName + "-journal");
                                                file.delete();
                                                PV.db = Func.openDatabase(getThis());
                                                Func.cleanCache();

                                                // A successful restore ends in a non-cancelable
                                                // dialog whose OK button closes this screen.
                                                Func.sendMessage(handler, MSG_SHOW_DIALOG_FINISH, "恢复成功！");
                                            }else{
                                                PV.db = Func.openDatabase(getThis());
                                                // On failure the original file is reopened and a
                                                // dialog that only closes itself is shown, so the
                                                // user stays on this screen.
                                                Func.sendMessage(handler, MSG_SHOW_DIALOG, "恢复失败：没有备份文件！" +
                                                                "\n" +
                                                                "请加微信处理：100000000"
                                                        );
                                            }
                                            progressDialog.dismiss();
                                        }
                                    }.start();
                                }
                            }).setNegativeButton("取消", null).show();
                    break;
                case R.id.btnPaintSizeDown:
                    // Both size buttons share changePaintSize, which steps by one and enforces the
                    // range.
                    changePaintSize(false);
                    break;
                case R.id.btnPaintSizeUp:
                    changePaintSize(true);
                    break;
                //自动间隔递减
                case R.id.btnAutoDown:
                    // Both interval buttons share changeAuto, which steps by 100 ms and enforces
                    // the range.
                    changeAuto(false);
                    break;
                //自动间隔递增
                case R.id.btnAutoUp:
                    changeAuto(true);
                    break;
                //文档书写引导线
                case R.id.btnLine:
                    //获取Line标识
                    boolean bIsLine = Func.m_spAppSettings.getBoolean("PARAM_LINE", true);
                    // Flips the stored line flag. setLine saves the new value and updates the
                    // button label in one step.
                    setLine(!bIsLine);
                    break;
            }
        }
    };

    /**
     * Reads the stored size, steps it by one, and saves only if the result is within 1 to 20. For
     * example, at 20 pressing up gives 21, which is rejected, so both the label and the setting
     * stay at 20. At 1, pressing down gives 0 and is rejected as well. Func.cleanCache runs only
     * when a new size is actually saved.
     */
    private void changePaintSize(boolean isUp){
        int iSize = Func.m_spAppSettings.getInt("PARAM_PAINT_SIZE",10);
        if (isUp) {
            iSize ++;
        }else{
            iSize --;
        }
        if ((iSize > 0) && (iSize <= 20)) {
            m_tvPaintSize.setText("" + iSize);
            //保存新Size数据
            Func.m_spAppSettings.edit().putInt("PARAM_PAINT_SIZE", iSize).commit();
            Func.cleanCache();
        }
    }

    /**
     * Steps the stored interval by 100 ms and accepts results from 100 to 1000 ms. For example,
     * 600 pressed up becomes 700, is saved, and is labelled "0.7s". At 1000, up gives 1100, which
     * is rejected and left unchanged. At 100, down gives 0, which fails the greater-than-zero
     * test.
     */
    private void changeAuto(boolean isUp){
        int iAuto = Func.m_spAppSettings.getInt("PARAM_AUTO",600);
        if (isUp) {
            iAuto += 100;
        }else{
            iAuto -= 100;
        }
        if ((iAuto > 0) && (iAuto <= 1000)) {
            m_tvAuto.setText(((float)iAuto / 1000) + "s");
            //保存新间数据
            Func.m_spAppSettings.edit().putInt("PARAM_AUTO", iAuto).commit();
        }
    }

    /**
     * commit() writes the preference synchronously before the label changes, so other screens read
     * the new value as soon as this returns.
     */
    private void setLine(boolean isLine){
        if (isLine) {
            //保存新Line数据
            Func.m_spAppSettings.edit().putBoolean("PARAM_LINE", true).commit();
            m_btnLine.setText("文档横线：有");
        }else{
            //保存新Line数据
            Func.m_spAppSettings.edit().putBoolean("PARAM_LINE", false).commit();
            m_btnLine.setText("文档横线：没有");
        }
    }

    /**
     * Same pattern as setLine for the layout-direction flag: true is saved and labelled as
     * horizontal, false as vertical.
     */
    private void setPaiBan(boolean isPaiBan){
        if (isPaiBan) {
            //保存新排版数据
            Func.m_spAppSettings.edit().putBoolean("PARAM_PAIBAN", true).commit();
            btnPaiBan.setText("排版方向：横排");
        }else{
            //保存新排版数据
            Func.m_spAppSettings.edit().putBoolean("PARAM_PAIBAN", false).commit();
            btnPaiBan.setText("排版方向：竖排");
        }
    }

    /**
     * Shows the server's release text in a plain TextView inside a dialog that cannot be dismissed
     * by back or outside taps. "稍后" (later) only closes it. The negative-slot "更新" (update) button
     * starts the download, but only when a download address was obtained.
     */
    private void ShowAppUpdateDialog(String Text){
        TextView textShow = new TextView(this);
        textShow.setGravity(Gravity.LEFT);
        textShow.setTextSize(18);
        textShow.setTextColor(Color.BLACK);
        textShow.setText(Text);

        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("应用更新提醒")
                .setView(textShow)
                .setCancelable(false)
                .setPositiveButton("稍后", null)
                .setNegativeButton("更新",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if ((m_sNewAppDownloadAddress != null) && (!m_sNewAppDownloadAddress.equals(""))) {
                                    startDownloadAndInstall();
                                }
                            }
                        }).show();
    }

    /**
     * 下载并安装 APK 文件，包含进度条显示
     */
    private void startDownloadAndInstall() {
        // The address was stored by the update-check thread. The file is saved to a fixed
        // temporary path under PV.MAIN_PATH, replacing any earlier download of the same name.
        String url = m_sNewAppDownloadAddress;
        String destFileName = PV.MAIN_PATH + "T_tmp/MelnoRen_Tmp.apk";

        // 创建进度条 Dialog
        View progressView = LayoutInflater.from(this).inflate(R.layout.app_download, null);
        TextView tvProgressText = progressView.findViewById(R.id.DownProgressText);
        ProgressBar progressBar = progressView.findViewById(R.id.DownLoadProgressBar);

        // The dialog cannot be cancelled, so it stays up until the worker's final runOnUiThread
        // block dismisses it.
        final Dialog downloadDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("正在下载更新")
                .setView(progressView)
                .setCancelable(false)
                .create();
        downloadDialog.show();

        // 使用后台线程执行下载与进度回调，回调时切回 UI 线程
        new Thread(() -> {
            final boolean success = DownloadUtil.download(url, destFileName, new DownloadFileListener() {
                @Override
                public void downLoadNotify(long currentLen, long totalLen) {
                    // totalLen 不大于 0 时表示大小未知
                    runOnUiThread(() -> {
                        // The percentage is computed in long arithmetic before the cast, which
                        // avoids int overflow on large files. For example, 512000 of 2048000 bytes
                        // gives 51200000 / 2048000 = 25, labelled "500KB / 2000KB". Integer
                        // division truncates both the percentage and the KB figures.
                        if (totalLen > 0) {
                            progressBar.setMax(100);
                            int percent = (int) (currentLen * 100 / totalLen);
                            progressBar.setProgress(percent);
                            tvProgressText.setText((currentLen / 1024) + "KB / " + (totalLen / 1024) + "KB");
                        } else {
                            // When the total size is unknown, the bar switches to indeterminate
                            // mode and only the received amount is shown.
                            progressBar.setIndeterminate(true);
                            tvProgressText.setText((currentLen / 1024) + "KB");
                        }
                    });
                }
            });

            // 下载完成后回到主线程关闭对话框并触发安装
            runOnUiThread(() -> {
                downloadDialog.dismiss();
                if (success) {
                    File apk = new File(destFileName);
                    installApk(apk);
                } else {
                    new AlertDialog.Builder(Activity05Settings.this)
                            .setTitle("更新失败")
                            .setMessage("下载更新包失败，请稍后重试或检查网络。")
                            .setPositiveButton("确定", null)
                            .show();
                }
            });
        }).start();
    }

    /**
     * 安装 APK 文件，兼容 Nougat 及以上版本的 FileProvider
     */
    private void installApk(File apkFile) {
        // A missing file returns silently, with no message to the user.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start in its own task, separate from this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 使用 FileProvider 生成可被安装器识别的 content:// uri
            apkUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider",
                    apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // 老版本使用 file://，先复制到公共下载目录
            File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File out = new File(destDir, apkFile.getName());
            try (FileInputStream fis = new FileInputStream(apkFile);
                 FileOutputStream fos = new FileOutputStream(out)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            } catch (Exception e) {
                // 复制失败则提示，不安装
                Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "更新失败：无法复制更新包！");
                return;
            }
            apkUri = Uri.fromFile(out);
        }

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Loads the message board page for this user's UUID into the WebView. Links on that page then
     * go through the WebViewClient set in initUI.
     */
    private void GetMessageBoardMsg(){
        m_wvMessage.loadUrl(Func.m_sServicerPathOld +
                "getMessage.php?UID=" + Func.getUUID(getThis()));
    }

    /*********************************************************************
     * OnClickListener
     *********************************************************************/

    //完成本Activity，返回到主Activity页面
    protected View.OnClickListener onClickFinish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //启动用户自定义字体界面
    private View.OnClickListener clickUserDefinedFont = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getThis(), Activity08Font.class);
            startActivity(intent);
        }
    };

    //应用锁UI状态切换监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedAppLockUISwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //应用锁开关布局
            ChangeUIByStatus(m_vAppLockSwitchLayout, isChecked);
            //修改密码布局
            ChangeUIByStatus(m_vAppLockPasspdChangeLayout, isChecked);
        }
    };

    //应用锁开关状态切换监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedAppLockSwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ChangeAppLockSwitch("Update AppLock set Switch = 1;");
            }else{
                ChangeAppLockSwitch("Update AppLock set Switch = 0;");

                Func.sendMessage(handler,MSG_SHOW_TOAST_LONG,"关闭后，启动将无需输入密码！");
            }
        }
    };

    //修改密码监听
    private View.OnClickListener m_OnClickChangePasswd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //获取输入的原密码
            String sOldPasswd = m_etOldPasswd.getText().toString();
            //从数据库中获取原密码的加密密码（用于判断
            String sOldPasswdMd5 = Func.getAppPasswdMd5();
            if (sOldPasswd.equals("")) {
                Func.sendMessage(handler,MSG_SHOW_TOAST_LONG,"请输入原密码，初始密码为888888。");
            }else
            if (Func.Md5(sOldPasswd).equals(sOldPasswdMd5) ||
                    //也接受旧的哈希值方式保存的密码
                    sOldPasswd.hashCode() == Func.getAppPasswdHashCode()
            ) {
                String sNewPasswd = m_etNewPasswd.getText().toString();
                if (sNewPasswd.length() >= 6) {
                    String sConfirmPasswd = m_etConfirmPassword.getText().toString();
                    if (sConfirmPasswd.equals(sNewPasswd)) {
                        Func.sendMessage(handler,MSG_SHOW_TOAST_LONG,"恭喜！密码修改成功。");
                        //更改密码
                        PV.db.execSQL("Update AppLock set " +
                                "Passwd = " + sNewPasswd.hashCode() + ", " +
                                "PasswdMd5 = '" + Func.Md5(sNewPasswd) + "';");
                        //隐藏软键盘
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                getThis().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }else{
                        Func.sendMessage(handler,MSG_SHOW_TOAST_LONG,"新密码与确认新密码不一致！");
                    }
                }else{
                    Func.sendMessage(handler,MSG_SHOW_TOAST_LONG,"新密码不得少于6位数字！");
                }
            }else{
                Func.sendMessage(handler,MSG_SHOW_TOAST_LONG,"您输入的原密码不正确，\n初始密码为888888！");
            }
        }
    };

    //返回
    private View.OnClickListener m_OnClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //练字界面布局状态切换监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedPracticeWritingUISwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ChangeUIByStatus(m_vPracticeWritingFontLayout, isChecked);
        }
    };

    //留言板布局状态切换监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedMessageBoardUISwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ChangeUIByStatus(m_vMessageBoardLayout, isChecked);

            if (isChecked){
                //获取当前网络是否链接
                if (!Func.isNetworkConnected(getApplicationContext())) {
                    m_wvMessage.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

                GetMessageBoardMsg();

                //上传留言板使用次数
                Func.CountData("PARAM_READ_MSG_USED_NUMBER");

                Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?Flag=OpenMessage");
            }
        }
    };

    //启动练一个字开关状态监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedStartPWUISwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ChangeUIByStatus(m_vStartPWLayout, isChecked);
        }
    };

    //软件更新监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedAppUpdateUISwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ChangeUIByStatus(m_vAppUpdateLayout, isChecked);
        }
    };

    //关于开关状态监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedAboutUISwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ChangeUIByStatus(m_vAboutLayout, isChecked);
        }
    };

    //帮助开关状态监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedHelpUISwitch
            = new CompoundButton.OnCheckedChangeListener(){
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if(isChecked){
                Func.StartHelpActivity(Activity05Settings.this);
                v.setChecked(false);
            }
        }
    };

    //切换启动练一个字状态监听
    private View.OnClickListener OnClickStartPWChangeStatus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //获取启动练一个字状态
            boolean bStartPWStatus = Func.m_spAppSettings.getBoolean("PARAM_START_PW_STATUS", false);
            if (bStartPWStatus) {
                //停用启动练一个字
                Func.m_spAppSettings.edit().putBoolean("PARAM_START_PW_STATUS", false).commit();
                m_btnStartPWChangeStatus.setText("启动练一个字：已停用");
            }else{
                //启用启动练一个字
                Func.m_spAppSettings.edit().putBoolean("PARAM_START_PW_STATUS", true).commit();
                m_btnStartPWChangeStatus.setText("启动练一个字：已启用");
            }
        }
    };

    //应用更新检查
    private View.OnClickListener OnClickAppUpdateCheck = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Func.isNetworkConnected(getApplicationContext())) {
                Func.sendMessage(handler,MSG_SHOW_TOAST_SHORT, "请打开网络！");
                return;
            }
            //设置按键状态，防止重复点击
            v.setEnabled(false);
            new Thread("AppUpdateCheck") {
                @Override
                public void run() {
                    String sNewVersionData = "";
                    //获取APP信息
                    Func.getAppInfo();

                    //获取应用版本信息
                    try {
                        sNewVersionData = PV.jsonAppInfo.getString("AppNewVersionData");
                        //获取服务器应用下载地址
                        m_sNewAppDownloadAddress = PV.jsonAppInfo.getString("AppNewVersionAddress_11");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Func.sendMessage(handler,MSG_SHOW_TOAST_SHORT,
                                "服务器异常，请稍后再试！");
                        //恢复按键状态
                        Func.sendMessage(handler,MSG_SET_VIEW_ENABLED,
                                v);
                        return;
                    }

                    // The version data has the form "code|text". The pipe is wrapped in a
                    // character class because a bare "|" is regex alternation. For example,
                    // "42|notes" splits into "42" and "notes", and a reminder is sent if 42 is
                    // greater than the installed version code. The text is saved and shown whether
                    // or not it is newer. Any other number of parts shows nothing, but the button
                    // is still re-enabled.
                    String[] sTmps = sNewVersionData.split("[|]");
                    //分离数据
                    if (sTmps.length == 2) {
                        //比较版本号
                        if (Integer.parseInt(sTmps[0]) > Func.getVersionCode(getApplicationContext())) {
                            //发送更新提醒
                            Func.sendMessage(handler,MSG_APP_UPDATE_REMIND,sTmps[1]);
                        }else{
                            Func.sendMessage(handler,MSG_SHOW_TOAST_LONG,"当前已是最新版本，感谢您的使用。");
                        }
                        //保存新版本更新文本
                        Func.m_spAppSettings.edit().putString("PARAM_NEW_APP_TEXT", sTmps[1]).commit();
                        //更新信息
                        Func.sendMessage(handler,MSG_NEW_APP_TEXT_UPDATE,sTmps[1]);
                    }
                    //恢复按键状态
                    Func.sendMessage(handler,MSG_SET_VIEW_ENABLED,
                            v);
                }
            }.start();
        }
    };

    //点击【消息发送】按键监听
    private View.OnClickListener m_OnClickMessageSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //开始发送数据
            if (!Func.isNetworkConnected(getApplicationContext())) {
                Func.sendMessage(handler,MSG_SHOW_TOAST_SHORT, "请打开网络！");
                return;
            }
            //检查留言内容是否为空
            if (m_etMessageBord.getText().toString().equals("")) {
                Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "留言内容不允许为空！");
                return;
            }
            //隐藏软键盘
            InputMethodManager imm =
                    (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            new Thread("Send Message"){
                @Override
                public void run() {
                    // Line breaks become <br> for the server page. Alternation tries "\r\n" first,
                    // so "a\r\nb" becomes "a<br>b". "\n\r" instead matches "\n" then "\r", giving
                    // "a<br><br>b".
                    String m_sMessage =
                            m_etMessageBord
                                    .getText()
                                    .toString()
                                    //正则表达式，把换行符替换为<br>
                                    .replaceAll("(\r\n|\r|\n|\n\r)","<br>");
                    StringBuffer sbURL = new StringBuffer();
                    sbURL.append(Func.m_sServicerPathOld + "sendMessage.php?");
                    // The message and label are URL-encoded; the location from
                    // Func.getUserLocation is appended as returned. The server's reply text is
                    // passed to the handler, where an empty string counts as failure.
                    sbURL.append("Message=" + URLEncoder.encode(m_sMessage));
                    sbURL.append("&Label=" + URLEncoder.encode("手写记事本 V" + Func.getVersionName(getThis())));
                    sbURL.append("&UserLocation=" + Func.getUserLocation());
                    //开始发送数据
                    String sHttpRetrun = Func.PostUrl(sbURL.toString());
                    //发送信息
                    Func.sendMessage(handler,MSG_SEND_MSG_UPDATE,sHttpRetrun);
                }
            }.start();
            //设置按键状态，防止重复点击
            m_btnMessageSend.setEnabled(false);
        }
    };

    private View.OnClickListener m_OnClickADText = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    //是否点击了【写】按键
    private boolean m_bIsClickWriteMessage = false;
    //点击【拍照发表】按键监听
    private View.OnClickListener m_OnClickMessageSendPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //开始发送数据
            if (!Func.isNetworkConnected(getApplicationContext())) {
                Func.sendMessage(handler,MSG_SHOW_TOAST_SHORT, "请打开网络！");
                return;
            }

            Intent intent = new Intent();
            intent.setClass(Activity05Settings.this, Activity03WritePhoto.class);
            // Passes a function code through the Intent flags, the same convention this screen's
            // own onCreate uses with ON_CREATE_OPEN_MESSAGE_BOARD.
            intent.setFlags(Activity03WritePhoto.FUNCTION_OPEN_WRITE_MESSAGE);
            startActivity(intent);

            m_bIsClickWriteMessage = true;
        }
    };

    //点击图片监听
    private View.OnTouchListener touchlistener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //获取按下的x,y坐标
                    event.getRawX();
                    event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if((0 - event.getX())<5 && (0 - event.getY())<5)
                    {
                        WebView.HitTestResult result = ((WebView)v).getHitTestResult();
                        if(result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                                result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                        {
                            Log.e(TAG, "保存这个图片！\n" + result.getExtra().toString());
                            Func.sendMessage(handler, MSG_SHOW_TOAST_LONG,
                                    "保存这个图片！" + result.getExtra().toString());
                        }
                    }
                    break;
            }
            return false;
        }
    };

    //长按图片监听
    private View.OnLongClickListener OnLongClickWebView = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            WebView.HitTestResult hr = ((WebView)v).getHitTestResult();
            int type = hr.getType();

            if(type == WebView.HitTestResult.IMAGE_TYPE ||
                    type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                    type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            {
                Log.e(TAG, "保存这个图片！\n" + hr.getExtra().toString());
                Func.sendMessage(handler,MSG_SHOW_TOAST_LONG,
                        "保存这个图片！" + hr.getExtra().toString());
            }

            return true;
        }
    };

    //清理缓存按键监听
    private CompoundButton.OnCheckedChangeListener m_OnCheckedCleanSwitch =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            new AlertDialog.Builder(getThis(), AlertDialog.THEME_HOLO_LIGHT).setTitle("温馨提示")
                    .setMessage("您确定要清除缓存吗？")
                    .setCancelable(true)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Func.cleanCache is the same call the paint-size change and a
                            // successful recovery make. The confirmation toast is shown directly
                            // because this click already runs on the UI thread.
                            Func.cleanCache();
                            Toast toast = Toast.makeText
                                    (getThis(), "恭喜，清理完成。", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }).setPositiveButton("取消", null).show();
        }
    };

    /*********************************************************************
     * 消息分发处理
     *********************************************************************/
    private final int MSG_SEND_MSG_UPDATE = 1;
    private final int MSG_SHOW_TOAST_SHORT = 2;
    private final int MSG_SHOW_TOAST_LONG = 3;
    private final int MSG_APP_UPDATE_REMIND = 4;
    private final int MSG_NEW_APP_TEXT_UPDATE = 5;
    private final int MSG_DOWNLOAD_APP_UPDATE_TEXT = 6;

    private final int MSG_SET_VIEW_ENABLED = 7;
    private final int MSG_SHOW_DIALOG_FINISH = 8;

    // 统计APP安装次数
    private final int MSG_USER_INSTALLED_APP_NUM = 12;
    // 提示不完成关闭该窗口
    private final int MSG_SHOW_DIALOG = 13;

    /**
     * A Handler made with the no-argument constructor is bound to the Looper of the thread that
     * creates it, here the main thread during activity construction. So messages sent from worker
     * threads are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //Activity关闭中，不再进行消息分发
            if (m_bIsClose) {
                return;
            }
            //继承父类消息
            super.handleMessage(msg);

            //消息分发
            switch(msg.what) {
                //留言发送后返回的信息
                case MSG_SEND_MSG_UPDATE:
                    // PostUrl gives "" when the request fails; the text stays for another try.
                    if ("".equals(msg.obj)) {
                        Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "留言失败，请稍后重试！");
                        m_btnMessageSend.setEnabled(true);
                        break;
                    }
                    // On success the input is cleared, the button is re-enabled, and the board is
                    // reloaded so the new message shows up.
                    Func.sendMessage(handler,MSG_SHOW_TOAST_SHORT,"留言成功！");
                    //清理输入框
                    m_etMessageBord.setText("");
                    //恢复按键，可进行消息发表
                    m_btnMessageSend.setEnabled(true);

                    //重新获取留言板信息
                    GetMessageBoardMsg();

                    break;
                //短时间弹出消息提示
                case MSG_SHOW_TOAST_SHORT:
                    m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_SHORT).
                            setGravity(Gravity.CENTER).show();
                    break;
                //长时间显示Toast
                case MSG_SHOW_TOAST_LONG:
                    m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_LONG).
                            setGravity(Gravity.CENTER).show();
                    break;
                case MSG_APP_UPDATE_REMIND:
                    // The object is the release text from the server, shown in the non-cancelable
                    // update dialog.
                    ShowAppUpdateDialog((String) msg.obj);
                    break;
                case MSG_NEW_APP_TEXT_UPDATE:
                    //更新最新版本介绍
                    m_tvNewAppUpdateText.setText((String) msg.obj);
                    break;
                //恢复控件可用状态
                case MSG_SET_VIEW_ENABLED:
                    ((View) msg.obj).setEnabled(true);
                    break;
                case MSG_SHOW_DIALOG_FINISH:
                    // Used after a successful recovery. The dialog cannot be dismissed without
                    // pressing OK, which closes this screen.
                    new AlertDialog.Builder(getThis()).setTitle("温馨提示")
                            .setMessage((String) msg.obj)
                            .setCancelable(false)
                            .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                    break;
                case MSG_USER_INSTALLED_APP_NUM:
                    CheckShowAD((String)msg.obj);
                    break;
                // 提示不完成关闭该窗口
                case MSG_SHOW_DIALOG:
                    // Unlike MSG_SHOW_DIALOG_FINISH, OK here only closes the dialog and leaves the
                    // screen open.
                    new AlertDialog.Builder(getThis()).setTitle("温馨提示")
                            .setMessage((String) msg.obj)
                            .setCancelable(false )
                            .setPositiveButton("好", null).show();
                    break;
            }
        }
    };
    private void CheckShowAD(String sData){
    }

    /*********************************************************************
     * 重载父类监听
     *********************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initUI, because initUI looks up each view by id.
        super.onCreate(savedInstanceState);
        //页面显示前
        setContentView(R.layout.activity_05_settings);
        // 设置导航栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }
        //基础数据初始化
        initActivity();
        //UI初始化
        initUI();

        // 获取传递过来的 Intent
        Intent intent = getIntent();
        // 获取传递的数据
        switch(intent.getFlags()){
            case ON_CREATE_OPEN_MESSAGE_BOARD:
                m_vMessageBoardSwitch.setChecked(true);
                break;
            case ON_CREATE_OPEN_PRACTICE_WRITING:
                m_tbPracticeWritingUISwitch.setChecked(true);
                break;
        }

        // Reports the opening to the server with the flags in brackets. For example, a launch with
        // flags 1 sends "OpenSetting[1]".
        Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?OpenSetting[" + intent.getFlags() + "]");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // The static settings may have been cleared while this screen was in the background, so
        // they are recreated before any listener reads them.
        super.onRestart();
        //Func.m_spAppSettings为空时，进行初始化
        if (Func.m_spAppSettings == null) {
            Func.initAppSetting(this);
        }
        // Returning from the photo screen refreshes the board once. Clearing the flag keeps later
        // returns from other screens from reloading it again.
        if (m_bIsClickWriteMessage) {
            GetMessageBoardMsg();

            m_bIsClickWriteMessage = false;
        }
        Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?BackSetting");
    }

    /**
     * After this, any result from a still-running worker thread is dropped by the handler instead
     * of updating destroyed views.
     */
    protected void onDestroy() {
        super.onDestroy();
        //阻止消息处理
        m_bIsClose = true;
        //隐藏Toast
        if (m_Toast != null) {
            m_Toast.Hide();
        }
    }

    /**
     * GONE also removes the section's space from the layout, so the sections below move up when it
     * is hidden.
     */
    private void ChangeUIByStatus(View viewConter, boolean boolStatus){
        if (boolStatus){
            viewConter.setVisibility(View.VISIBLE);
        }else{
            viewConter.setVisibility(View.GONE);
        }
    }
    /**
     * Each call starts its own thread to run the SQL on PV.db, so two quick toggles may write in
     * either order.
     */
    private void ChangeAppLockSwitch(String SQL){
        new Thread("Change App Lock Switch") {
            @Override
            public void run() {
                PV.db.execSQL(SQL);
            }
        }.start();
    }

    /**
     * Returns the activity itself, so code inside anonymous listeners can pass it where a Context
     * or Activity is needed.
     */
    private Activity getThis(){
        return this;
    }
}
