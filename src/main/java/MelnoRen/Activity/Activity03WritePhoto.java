/*
 * Runs a handwriting screen: the user draws one character at a time on a write pad in a sliding
 * drawer, and each saved character is appended to file 723, which the display view above shows.
 * When the top-bar button is pressed, the file is rendered to a bitmap. Depending on the function
 * code passed as the intent flags, it is then uploaded as a message on a background thread, shared
 * through a chooser, or saved as a JPEG whose file URI is returned as the activity result.
 * Background work reports back through one Handler, which shows toasts and dialogs and re-enables
 * views on the main thread. The write-pad height is kept in the app's shared preferences and
 * reapplied after layout.
 */
package MelnoRen.Activity;

import MelnoRen.View.SetupView;
import MelnoRen.View.ShowView;
import MelnoRen.View.WriteView;
import MelnoRen.util.ConciseToast;
import MelnoRen.util.DateTimeUtils;
import MelnoRen.util.DownloadUtil;
import MelnoRen.util.FileUtil;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 手写相机Activity
 */
public class Activity03WritePhoto extends Activity {

    //控件
    private View m_vParentLayout;
    /**
     * Top-bar button handled by backIndex; what its click does depends on m_iFunction, and its
     * label is changed for both sending functions.
     */
    private Button BackIndex/*返回*/;
    private TextView m_tvActivityTitle;
    private ShowView m_vShowFile/*文件*/;
    private TextView tv_imageViewIcon/*抽屉手柄*/;
    /**
     * Holds the write pad; it is bound only in initUI, so onKeyUp checks it for null.
     */
    public SlidingDrawer Drawer_edit/*抽屉*/;
    /**
     * Captures strokes; its getWordData result is what SaveWord appends to m_vShowFile.
     */
    private WriteView m_vWriteView/*手写*/;
    private ImageView but_resize/*放大缩小*/;
    private SetupView m_svColorSet/*颜色设置*/;
    private Button but_save/*保存汉字*/;
    private EditText m_etRemind/*当前汉字*/;
    private Button but_RemindClear/*清空提醒*/;
    private Button but_enter/*保存回车*/;
    private Button but_clean/*清空写字区域*/;

    //常量
    private boolean isDebug = false;
    private static final String TAG = "Activity03WritePhoto.java";
    /**
     * Success code returned by initActivity, initDB and initUI; initDB returns 2 when external
     * storage is not mounted.
     */
    private final int NO_ERROR = 0;//没有异常
    /**
     * Result of CleanView meaning the last saved word should be removed; any other result means
     * the press only cleared the pad.
     */
    private final int DELETE_WORD = 101;//删除汉字
    /**
     * Compared with intent.getFlags() in onCreate, so callers pass the function as intent flags;
     * any other value takes the save-and-return path.
     */
    public static final int FUNCTION_OPEN_WRITE_MESSAGE = 1;//应用功能：开启写字留言
    public static final int FUNCTION_XUANFU = 2;//应用功能：分享图片

    //字段
    private int m_iRet = 0, FileID = 0/*文件ID*/;
    /**
     * Keeps this default only when file 723 already exists; otherwise initActivity replaces it
     * with the name the file is created under. It is also used as the share subject and the
     * MediaStore title.
     */
    private String FileName = "〖我的手写体〗";//文件名
    private ConciseToast m_Toast;
    private int nRet = 0;
    private int m_iNextWriteWordID = -1;//下一个写字ID
    /**
     * ARGB default, overwritten from PARAM_FILE_BACKGROUND and applied to the navigation bar,
     * parent layout, display view and reminder field.
     */
    private int m_iBackgroundColor = 0xfffffbb2;//背景颜色
    private int m_iFunction;//应用功能

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //初始化Activity
        if((m_iRet = initActivity()) == 2){
            Log.e(TAG, "未检测到SD卡。");
            return;
        }
        else if(m_iRet != 0){
            Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "抱歉，程序异常退出！");
            Log.e(Func.TAGLine(TAG, new Exception()),
                    "应用初始化失败，程序异常退出！");
            finish();
        }
        // The views read the settings that initActivity loads, so the layout comes after it.
        setContentView(R.layout.activity_03_write_photo);
        //初始化UI
        if((m_iRet = initUI()) != 0){
            Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "抱歉，程序异常退出！");
            Log.e(Func.TAGLine(TAG, new Exception()),
                    "UI初始化失败，程序异常退出！");
            finish();
        }
        //获取功能
        Intent intent = getIntent();
        // Intent flags carry the function code here, not real intent flags.
        m_iFunction = intent.getFlags();
        if(m_iFunction == FUNCTION_OPEN_WRITE_MESSAGE)
            BackIndex.setText("发送");
        else if(m_iFunction == FUNCTION_XUANFU)
            BackIndex.setText("发送");

        // Starts practice after the UI is bound, because PracticeWriting touches the reminder
        // field, the pad and the drawer.
        PracticeWriting();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //练字
    private void PracticeWriting(){
        // setText fires StudyTextChange, which also sets the study text and restarts practice on
        // the pad.
        m_etRemind.setText("我的字怎么样？");
        m_vWriteView.setStudyText("我的字怎么样？");
        // Opens the drawer even on short screens, where initUI leaves it closed.
        if(!Drawer_edit.isOpened())
            Drawer_edit.open();
    }

    /**
     * 初始化Activity
     * @return int
     */
    public int initActivity(){
        //初始化数据库
        if((m_iRet = initDB()) != NO_ERROR){
            Log.e(TAG, "数据库初始化失败，错误码：" + m_iRet + "。");
            return m_iRet;
        }
        // Fixed file ID. When it doesn't exist yet, it is created under a descriptive name, which
        // FileName then carries to the views.
        FileID = 723;
        if(!Func.CheckFileByFileID(FileID)){
            FileName = "手写体|随写随生成|聊天专用";
            Func.CreateFileByFileID(FileID, FileName);
        }
        m_Toast = new ConciseToast(getApplicationContext());
        //获取App配置
        if(Func.m_spAppSettings == null)
            Func.m_spAppSettings = getSharedPreferences(
                    "APP_SETTINGS", Context.MODE_PRIVATE);
        m_iBackgroundColor = Func.m_spAppSettings.getInt("PARAM_FILE_BACKGROUND", 0xfffffbb2);
        return NO_ERROR;
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any toast still showing so it does not outlive the screen.
        if(m_Toast != null)
            m_Toast.Hide();
        // Both views hold the file open and must close it when the screen is destroyed. Without
        // storage onCreate returns before any view is bound.
        if(m_vShowFile != null && m_vWriteView != null){
            m_vShowFile.CloseFile();
            m_vWriteView.CloseFile();
        }
    }


    //弹出写字板监听
    class DrawerOpen implements SlidingDrawer.OnDrawerOpenListener{
        /**
         * Swaps the handle image and hides the soft keyboard so it does not cover the pad.
         * getCurrentFocus can return null, and the catch absorbs that case.
         */
        public void onDrawerOpened() {
            tv_imageViewIcon.setBackgroundResource(R.mipmap.handle_back);
            try{
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }catch (Exception e){

            }
        }
    }

    //收回写字板监听
    class DrawerClose implements SlidingDrawer.OnDrawerCloseListener{
        public void onDrawerClosed() {
            tv_imageViewIcon.setBackgroundResource(R.mipmap.handle_out);
        }
    }

    //当前文件关联汉字颜色
    private void getFileWorldColor() {
        // Applies the colour stored for this file to both the display view and the colour setup
        // view, so they start in step.
        int nColor = Func.getFileColor(FileID);
        m_vShowFile.setOldVersionFileColor(nColor);
        m_svColorSet.setColor(nColor, true);
    }

    //初始化UI
    private int initUI(){
        // setNavigationBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(m_iBackgroundColor);
        }
        //Activity颜色
        m_vParentLayout = findViewById(R.id.parent);
        m_vParentLayout.setBackgroundColor(m_iBackgroundColor);
        //顶栏
        BackIndex = (Button)findViewById(R.id.back);
        BackIndex.setOnClickListener(backIndex);
        m_tvActivityTitle = (TextView)findViewById(R.id.ActivityTitle);
        //显示文件
        m_vShowFile = (ShowView)findViewById(R.id.ShowFile);
        m_vShowFile.setFileInfo(FileID, FileName);
        m_vShowFile.setBackgroundColor(m_iBackgroundColor);
        //抽屉手柄
        tv_imageViewIcon = (TextView)findViewById(R.id.imageViewIcon);
        //抽屉
        Drawer_edit = (SlidingDrawer) findViewById(R.id.edit);
        Drawer_edit.setOnDrawerOpenListener(new DrawerOpen());
        Drawer_edit.setOnDrawerCloseListener(new DrawerClose());
        // Opens the drawer only when at least 360dp of usable height is available; onKeyUp uses
        // the same threshold for the menu key.
        if(Func.getUsableHeight(this) >= Func.dp2px(getApplicationContext(), 360))
            Drawer_edit.open();
        //手写区域
        m_vWriteView = (WriteView) findViewById(R.id.chinaView);
        m_vWriteView.setAutoInput(m_AutoInput);
        but_resize = (ImageView) findViewById(R.id.resize);
        but_resize.setOnTouchListener(onTouchResizeWriteView);
        //颜色设置
        m_svColorSet = (SetupView) findViewById(R.id.setupView);
        m_svColorSet.setFileInfo(FileID);
        //保存汉字按钮
        but_save = (Button) findViewById(R.id.save);
        // The stored input type sets both the pad's mode and the save button's label.
        setSaveButtonByInputType(Func.getInputType());
        but_save.setOnClickListener(saveWord);
        but_save.setOnLongClickListener(m_InputTypeLongClick);
        // Alpha 208 of 255 leaves the button about 82% opaque over the pad.
        but_save.getBackground().setAlpha(208);
        //练字提醒
        m_etRemind = (EditText) findViewById(R.id.remind);
        m_etRemind.setBackgroundColor(m_iBackgroundColor);
        m_etRemind.addTextChangedListener(StudyTextChange);
        //清空当前汉字
        but_RemindClear = (Button) findViewById(R.id.remind_clear);
        but_RemindClear.setOnClickListener(RemindClear);
        //保存回车按钮
        but_enter = (Button) findViewById(R.id.enter);
        but_enter.setOnClickListener(saveEnter);
        but_enter.getBackground().setAlpha(208);
        //清除手写按钮
        but_clean = (Button) findViewById(R.id.clean);
        but_clean.setOnClickListener(cleanWrite);
        // The long press starts continuous deletion and StopDelete ends it. Both return false, so
        // the normal click still reaches cleanWrite.
        but_clean.setOnLongClickListener(new ContinueDelete());
        but_clean.setOnTouchListener(new StopDelete());
        but_clean.getBackground().setAlpha(208);

        getFileWorldColor();
        m_vShowFile.LoadData();

        // Heights read before layout are 0, so the cap in setWriteViewHeight may be off at first;
        // the delayed message reapplies the saved height once the views are measured.
        setWriteViewHeight(Func.m_spAppSettings.getInt("PARAM_WRITE_VIEW_HEIGHT", 500));
        handler.sendEmptyMessageDelayed(MSG_GET_AND_INIT_WRITE_VIEW_SIZE, 1000);
        return NO_ERROR;
    }

    //设置书写区域高度
    private void setWriteViewHeight(int height){
        // Caps the height at the usable height minus the clean button's height, then sets the
        // width to 230/300 of it. For example, 500 gives a width of 383 by integer division; with
        // a usable height of 1800 and a 150 button, a request of 2000 becomes 1650 × 1265.
        ViewGroup.LayoutParams layoutParams = m_vWriteView.getLayoutParams();
        if(height < (Func.getUsableHeight(getThis()) - but_clean.getHeight()))
            layoutParams.height = height;
        else
            layoutParams.height = (Func.getUsableHeight(getThis()) - but_clean.getHeight());
        layoutParams.width = layoutParams.height * 230 / 300;
        m_vWriteView.setLayoutParams(layoutParams);
    }

    //根据输入模式设置保存按钮
    private void setSaveButtonByInputType(int inputType){
        if(inputType == WriteView.IN_PUT_TYPE_HAND){
            m_vWriteView.setInPutType(WriteView.IN_PUT_TYPE_HAND);
            but_save.setText("好");
        }
        else{
            m_vWriteView.setInPutType(WriteView.IN_PUT_TYPE_AUTO);
            but_save.setText("自动");
        }
    }

    //调整书写区域大小，并记录数值到xml
    private float m_fLastX = 0;
    private float m_fLastY = 0;
    private boolean m_bHasMove = false;
    private View.OnTouchListener onTouchResizeWriteView = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float X = event.getX();
            float Y = event.getY();
            // Press highlights the handle and records the starting point; the move flag is reset
            // so a plain tap can be recognised on release.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                v.setBackgroundColor(0xddefefef);
                m_fLastX = X;
                m_fLastY = Y;
                m_bHasMove = false;
            }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                // Movements under 18px on both axes are ignored, so each accepted step changes the
                // height by exactly 18px.
                if(Math.abs(X - m_fLastX) < 18 && Math.abs(Y - m_fLastY) < 18)
                    return true;
                // Takes the axis that moved more. A positive value (finger moving left or up)
                // grows the pad: from (100,100) to (80,95), dx=20 beats dy=5, so the height grows
                // by 18.
                float value = Math.abs(m_fLastX - X) > Math.abs(m_fLastY - Y)?
                        (m_fLastX - X):(m_fLastY - Y);
                int height = (value > 0)?(m_vWriteView.getHeight() + 18):
                        (m_vWriteView.getHeight() - 18);
                // Shrinking stops at 100px. Growing stops at two thirds of the usable height, but
                // only in portrait; in landscape only the cap in setWriteViewHeight applies.
                if(height < m_vWriteView.getHeight() && height <= 100)
                    Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT,
                            "不能再小了。。。");
                else if(height > m_vWriteView.getHeight() &&
                        (Func.getScreenHeight(getThis()) > Func.getScreenWidth(getThis())) &&
                        height >= Func.getUsableHeight(getThis()) * 2 / 3)
                    Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT,
                            "不能再大了。。。");
                else {
                    // The new height is saved under the key that initUI and the delayed message
                    // read back.
                    setWriteViewHeight(height);
                    Func.m_spAppSettings.edit().
                            putInt("PARAM_WRITE_VIEW_HEIGHT", height).commit();
                }
                // The reference point moves after every accepted step, even a refused one, so the
                // next 18px is measured from here.
                m_fLastX = X;
                m_fLastY = Y;
                m_bHasMove = true;
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                v.setBackgroundColor(Color.TRANSPARENT);
                // A tap without dragging toggles the size: a pad of 180px or less goes back to the
                // saved height (default 300), and anything larger drops to 180.
                if(Math.abs(m_fLastX - X) < 6 && Math.abs(m_fLastY - Y) < 6 && !m_bHasMove){
                    Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "拖拉可调整大小。");
                    int height = (m_vWriteView.getHeight() <= 180)?Func.m_spAppSettings.
                            getInt("PARAM_WRITE_VIEW_HEIGHT", 300):180;
                    setWriteViewHeight(height);
                }
            }
            return true;
        }
    };

    private View.OnClickListener RemindClear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_etRemind.setText("");
        }
    };
    //改变练习字体事件
    private TextWatcher StudyTextChange = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit of the reminder text becomes the new study text, and practice restarts
            // from its beginning.
            m_vWriteView.setStudyText(s.toString());
            m_vWriteView.StartPracticeWriting();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //显示吐丝消息，退出应用等
    private final int MSG_SHOW_TOAST_SHORT = 0;//短的参数为String的消息提示
    /**
     * Message codes handled below; the toast and dialog codes carry a String in obj, and
     * MSG_SET_VIEW_ENABLED carries the View to enable.
     */
    private final int MSG_SHOW_TOAST_LONG = 1;//长的参数为String的消息提示
    private final int MSG_SHOW_REMIND_DIALOG = 6;//弹出提醒对话框
    private final int MSG_SET_VIEW_ENABLED = 7;//设置控件能否可用
    private final int MSG_SHOW_BUY_PRACTICE_WRITING_TIME_DIALOG = 8;//练字限制弹出层

    private final int MSG_GET_AND_INIT_WRITE_VIEW_SIZE = 12;//初始化书写区域大小
    /**
     * Created on the main thread, so background threads such as the send and delete loops touch
     * the UI only by posting here through Func.sendMessage.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //执行UI界面刷新操作
            switch (msg.what){
                case MSG_SHOW_BUY_PRACTICE_WRITING_TIME_DIALOG:
                    // Non-cancelable limit dialog; its negative button opens Activity05Settings
                    // with ON_CREATE_OPEN_PRACTICE_WRITING as the flags.
                    new AlertDialog.Builder(Activity03WritePhoto.this)
                            .setTitle("练字限制").setMessage((String)msg.obj)
                            .setCancelable(false)
                            .setPositiveButton("稍后", null)
                            .setNegativeButton("解除限制",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setClass(Activity03WritePhoto.this,
                                                    Activity05Settings.class);
                                            intent.setFlags(Activity05Settings.ON_CREATE_OPEN_PRACTICE_WRITING);
                                            startActivity(intent);
                                        }
                                    })
                            .show();
                    break;
                case MSG_SET_VIEW_ENABLED:
                    ((View)msg.obj).setEnabled(true);
                    break;
                case MSG_SHOW_REMIND_DIALOG:
                    new AlertDialog.Builder(Activity03WritePhoto.this)
                            .setTitle("提醒").setMessage((String)msg.obj)
                            .setCancelable(false)
                            .setPositiveButton("知道了。。。",
                                    null)
                            .show();
                    break;
                case MSG_SHOW_TOAST_SHORT:
                    m_Toast.setText((String)msg.obj).setDuration(Toast.LENGTH_SHORT).
                            setGravity(Gravity.CENTER).show();
                    break;
                case MSG_SHOW_TOAST_LONG:
                    m_Toast.setText((String)msg.obj).setDuration(Toast.LENGTH_LONG).
                            setGravity(Gravity.CENTER).show();
                    break;
                case MSG_GET_AND_INIT_WRITE_VIEW_SIZE: {
                    // Delayed re-application of the saved height, once layout has measured the
                    // buttons.
                    setWriteViewHeight(Func.m_spAppSettings.getInt("PARAM_WRITE_VIEW_HEIGHT", 500));
                    }
                    break;
            }
        }
    };

    //自动输入事件接口
    private WriteView.AutoInput m_AutoInput = new WriteView.AutoInput() {
        @Override
        public void Input() {
            SaveWord();
        }
    };

    //设置自动输入和手动输入模式事件
    private View.OnLongClickListener m_InputTypeLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // A long press on the save button flips between auto and manual input and shows which
            // mode is now active.
            if(m_vWriteView.getInputType() == WriteView.IN_PUT_TYPE_AUTO){
                setSaveButtonByInputType(WriteView.IN_PUT_TYPE_HAND);
                Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "手动输入");
            }
            else{
                setSaveButtonByInputType(WriteView.IN_PUT_TYPE_AUTO);
                Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "自动输入");
            }
            return true;
        }
    };

    //退出当前界面
    public ProgressDialog progressDialog = null;
    View.OnClickListener backIndex = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Renders the file to a JPEG before branching, so a file is written even on the share
            // path.
            final File file = currentView2File();
            Intent intent = new Intent();
            if(m_iFunction == FUNCTION_OPEN_WRITE_MESSAGE){
                // Refuses to send an empty message.
                if(m_vShowFile.isEmpty()){
                    Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT,
                            "手写留言内容不允许为空！");
                    return;
                }
                // The button stays disabled until the thread posts MSG_SET_VIEW_ENABLED, which
                // blocks a second send while the first runs.
                BackIndex.setEnabled(false);
                progressDialog = ProgressDialog.show(getThis()
                        ,"温馨提示","正在发送，请稍候！");
                new Thread("SendWriteMsg"){
                    @Override
                    public void run() {
                        // The network upload runs off the main thread. On success the file's words
                        // are cleared and the screen finishes; on either outcome the dialog is
                        // dismissed and the button re-enabled.
                        if(uploadByFtp(file)){
                            Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "发送成功！");
                            cleanFileByFileID(FileID);
                            finish();
                        }
                        else
                            Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "发送失败！");
                        progressDialog.dismiss();
                        Func.sendMessage(handler, MSG_SET_VIEW_ENABLED, BackIndex);
                    }
                }.start();
            }
            else if(m_iFunction == FUNCTION_XUANFU){
                Bitmap bitmap = m_vShowFile.dataToPhoto();
                sharePhoto(bitmap);
            }
            else{
                // Returns the JPEG's file URI to the caller, clears the file for next time, bumps
                // a usage counter and reports the use to the server before finishing.
                intent.setData(Uri.parse("file://" + file.getAbsolutePath()));
                setResult(RESULT_OK, intent);
                cleanFileByFileID(FileID);
                Func.CountData("PARAM_WRITE_PHOTO_USED_NUMBER");
                Func.PostUrlThread(Func.m_sServicerPath
                        + "ReportUserInfo?Flag=OpenWritePhoto");
                finish();
            }
        }
    };

    //保存汉字到文件
    View.OnClickListener saveWord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In manual mode every press saves; in auto mode a press saves only when isSpace is
            // true.
            if(m_vWriteView.getInputType() != WriteView.IN_PUT_TYPE_AUTO ||
                    m_vWriteView.isSpace())
                SaveWord();
        }
    };

    /**
     * Appends the pad's current word to the file, then moves the study text on by one character.
     */
    public void SaveWord(){
        m_vShowFile.SaveWord(m_vWriteView.getWordData());
        m_vWriteView.ChangeStudyTextIndex(true);
    }

    //清空手写区域
    View.OnClickListener cleanWrite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first press clears the strokes; the result tells whether the pad was already
            // empty and a word should be deleted instead.
            nRet = m_vWriteView.CleanView();
            if(DELETE_WORD == nRet){
                m_vShowFile.deleteWord();
                m_vWriteView.ChangeStudyTextIndex(false);
                if(m_vShowFile.isEmpty())
                    Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "文件已空！");
                else
                    Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "删除");
            }
            else{
                // The "press again to delete" hint shows only while the stored counter stays below
                // 3, so it stops after a few presses.
                if(Func.getParamValueAndAdd1("PARAM_DELETE_USE_REMIND_TIME") < 3)
                    Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "再按则为删除！");
            }
        }
    };

    //长按连续删除
    private boolean m_bDelete = false;
    class ContinueDelete implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            m_bDelete = true;
            new Thread() {
                @Override
                public void run() {
                    // Deletes a saved word every 10ms for as long as the press lasts.
                    while (m_bDelete) {
                        m_vShowFile.deleteWord();
                        Func.Sleep(10);
                        if (m_vShowFile.isEmpty())
                            Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "文件已空！");
                    }
                }
            }.start();
            // Returning false leaves the long press unconsumed, so the view still performs its
            // click on release.
            return false;
        }
    }
    //长按手抬起停止删除
    class StopDelete implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL){
                m_bDelete = false;
            }
            return false;
        }
    }

    //保存回车
    View.OnClickListener saveEnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            // Saves a line break as a word; the button is disabled for the duration of the save.
            m_vShowFile.SaveWord(PV.ENTER);
            v.setEnabled(true);
        }
    };

    //初始化数据库
    private DialogInterface.OnClickListener DialogButtonToFinish = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };
    /**
     * Checks that external storage is mounted, and calls Func.initAppSetting only while the shared
     * PV.db handle is still null.
     */
    private int initDB(){
        String sdcardState = Environment.getExternalStorageState();
        // Without mounted external storage the screen cannot work, and 2 is returned.
        if(!sdcardState.equals(Environment.MEDIA_MOUNTED)){
            new AlertDialog.Builder(this)
                    .setTitle("警告").setMessage("请插入SD卡再使用！")
                    .setPositiveButton("确定", DialogButtonToFinish).show();
            return 2;
        }
        if(PV.db == null)
            Func.initAppSetting(this);
        return NO_ERROR;
    }

    //根据当前写字ID清理文件
    private void cleanFileByFileID(int FileID){
        // Resets the file's next and first word IDs and deletes all of its WriteWord rows, so the
        // next session starts with an empty file; the cache is then cleared as well.
        String sql = "Update FileInfo set NextWriteWordID = 1, " +
                "FirstWriteWordID = -1 where FileID = " +
                FileID + ";";
        PV.db.execSQL(sql);
        PV.db.delete("WriteWord",
                "FileID = " + FileID, null);
        Func.cleanCache();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // onCreate can return before initUI binds the drawer, in which case key handling falls
        // through to the default.
        if(Drawer_edit == null)
            return super.onKeyUp(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back with the drawer open only closes the drawer. super is not reached, so the
            // default back handling does not run and the screen stays.
            if(Drawer_edit.isOpened()) {
                Drawer_edit.animateClose();
                return false;
            }
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
            if(Drawer_edit.isOpened())
                Drawer_edit.animateClose();
            else if(Func.getUsableHeight(this) >= Func.dp2px(getApplicationContext(), 360))
                Drawer_edit.open();
            else
                Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "屏幕空间不够，无法弹出手写板。");
        }
        return super.onKeyUp(keyCode, event);
    }

    //将当前View转成File
    private File currentView2File() {
        // Named by the current time to the second under PV.MAIN_PATH + "T_tmp/", so two exports in
        // the same second share one name.
        Bitmap bitmap = m_vShowFile.dataToPhoto();
        String fileName = DateTimeUtils.
                getCurrentDate("yyyyMMdd_HHmmss") + ".jpg";
        File file = new File(PV.MAIN_PATH + "T_tmp/", fileName);
        FileUtil.saveFile(bitmap, file);
        return file;
    }

    //上传图片留言,并返回是否上传成功
    private boolean uploadByFtp(File file) {
        // The result depends only on the upload itself; failures while notifying the server are
        // caught and logged, and do not change the return value.
        boolean isUpdateSuccess = DownloadUtil.uploadPhotoMsg(file);
        if(isUpdateSuccess) {
            try {
                String path = Func.m_sServicerPath + "SendPhotoMsg?fileName=" +
                        file.getName().replace(".jpg", "") + "&Label=" +
                        URLEncoder.encode("手写记事本 V") +
                        Func.getVersionName(getThis());
                // URLEncoder already turns its spaces into '+', so this replacement only affects
                // spaces in the version name.
                path = path.replace(" ", "%20");
                Func.PostUrl(path);
                Log.e(TAG, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isUpdateSuccess;
    }

    private boolean uploadFile(File file){
        //上传的服务器的路径
        String urlService = Func.m_sServicerPathOld + "PhotoMsg.php";
        //new一个URL对象
        try {
            URL url = new URL(urlService);
            //创建一个HTTP连接
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            //设置输入和输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            //设置不使用缓存
            conn.setUseCaches(false);
            //设置请求方式
            conn.setRequestMethod("POST");
            //设置Headers
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary="+"*****");
            //设置DataOutputStream
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            ds.writeBytes("--" + "*****" + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"form_data\";" +
                    "filename=\"" + file.getName() +"\"" + "\r\n");
            ds.writeBytes("\r\n");
            //对文件流操作完，要记得及时关闭
            FileInputStream fStream = new FileInputStream(file.getAbsolutePath());
            //设置每次写入1024bytes
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            //从文件读取数据到缓冲区
            while ((length = fStream.read(buffer)) != -1){
                //将数据写入到DataOutputStream中
                ds.write(buffer, 0, length);
            }
            ds.writeBytes("\r\n");
            ds.writeBytes("--" + "*****" + "--" + "\r\n");
            fStream.close();
            ds.flush();
            //获取服务器返回信息
            InputStream is = conn.getInputStream();
            StringBuffer sb = new StringBuffer();
            int ss;
            while ((ss = is.read()) != -1){
                sb.append((char)ss);
            }
            Log.e(TAG, "手写留言成功，服务器返回：" + sb.toString());
            try {
                String URL = Func.m_sServicerPathOld + "sql.php?sql=1&ID=" +
                        sb.toString() + "&Label=" +
                        URLEncoder.encode("手写记事本 V") +
                        Func.getVersionName(getThis()) + "&UserLocation=" +
                        URLEncoder.encode(Func.getUserLocation());
                URL = URL.replace(" ", "%20");
                Func.PostUrl(URL);
                Log.e(TAG, URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //关闭DataOutputStream
            ds.close();
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    //分享图片
    private void sharePhoto(Bitmap bitmap){
        //保存到MediaStore
        Uri uri = FileUtil.saveMediaStore(getThis(), bitmap, FileName, false);
        //启动分享
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mms://"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享我的手写文件【" + FileName + "】");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n来自[手写记事本]，传送门：https://app.mi.com/details?id=MelnoRen.Activity");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "分享到:"));
    }

    /**
     * Gives anonymous classes and threads the activity, because `this` inside them is the inner
     * object.
     */
    private Activity03WritePhoto getThis(){return this;}
}
