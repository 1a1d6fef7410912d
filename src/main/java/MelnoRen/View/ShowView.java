/*
 * Displays and edits a document whose words are stored as a linked chain of WriteWord rows (each
 * row holds its NextWriteWordID, and FileInfo holds FirstWriteWordID), where each word is either a
 * typed character record or a handwritten stroke string. loadBasicData walks that chain into
 * mapWriteWordID (index, previous and next per id) and repairs broken or looping chains.
 * showBeginWriteWordID lays the words out from a chosen top word into pixel cells held in
 * m_listUIShowWords and mapPath2WriteWordID, and onDraw paints cached word bitmaps while
 * background threads render and decode the missing ones. Keyboard input through MyInputConnection
 * and the touch handler call SaveWord, deleteWord and setCursorInfo, which change the tables, the
 * in-memory index and the layout together. setFileInfo must run before LoadData because every
 * query filters on FileID, and CloseFile sets the flag that ends every worker loop.
 */
package MelnoRen.View;

import MelnoRen.Activity.Activity02ShowFile;
import MelnoRen.Activity.Activity03WritePhoto;
import MelnoRen.Entity.BrushstrokePath;
import MelnoRen.Entity.OneTrackPath;
import MelnoRen.Entity.PenTrack;
import MelnoRen.util.ConciseToast;
import MelnoRen.util.Func;
import MelnoRen.util.PV;
import MelnoRen.util.WritingBrush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShowView extends View {
    private final String TAG = "ShowView.java";
    private boolean isDebug = false;
    final private int NO_ERROR = 0;//没有错误
    private ConciseToast m_Toast;
    /**
     * Cell size in pixels for one word; loadBasicData overwrites it from settings and pinch zoom
     * changes it, and every layout multiplies column and row indices by these two values.
     */
    private int WORD_WIDTH = 69;
    private int WORD_HEIGHT = 90;
    /**
     * onTouchEvent compares the vertical distance from the touch-down point with this; only beyond
     * 20 px does moveFlag turn on, so a slightly shaky tap is not taken as a drag.
     */
    private final int MOVE_SPACE = 20;//移动抖动范围，超过此范围认为拖动，否则认为点击
    /**
     * As a cursor id this means "before the first word": getNextWordWriteIDByID(-1) returns the
     * first word, so SaveWord here makes the new word the file head and links it to the old first
     * word.
     */
    public static final int HAND_OF_THIS_FILE = -1;//文件最开始，没有写字ID
    private final int THREAD_NUM_MAX = 3;//可开的最大线程数
    private final int CUROSR_CORLOR_WHITE = 0;//光标颜色-白色
    private final int CUROSR_CORLOR_BLACK = 1;//光标颜色-黑色
    /*画布边距SSS*/
    private final int TOP_MARGIN = 10;//上边距离，单位：px
    private final int LEFT_MARGIN = 10;//左边距离
    private final int RIGHT_MARGIN = 10;
    private final int DOWN_MARGIN = 10;
    /*画布边距EEE*/
    private int nRet = 0;//临时返回值
    private int ThreadNum = 0;//线程自增数量

    private Paint paintPoto = new Paint();//画机器字的画笔
    private Paint cursorPaint = new Paint();//光标画笔
    private Paint linePaint = new Paint();//纸张横线画笔

    /**
     * The word after which the next typed word is inserted; SaveWord makes the new word this
     * word's successor and then moves the cursor onto it.
     */
    private int cursorWriteWordID = 0;//光标所处的位置
    /**
     * Top end of the cursor bar in view pixels, before the scroll offset MoveSpace is added in
     * onDraw.
     */
    private PenTrack cursorPath = new PenTrack(LEFT_MARGIN, TOP_MARGIN);//光标的坐标
    private char CursorColorFlag = 0;//光标颜色标志

    /**
     * Highest column index of a row, not a count: with width 1080, margins 10 and WORD_WIDTH 69,
     * (1080-20)/69 = 15, minus 1 gives 14, so columns 0 to 14 hold 15 words.
     */
    private int widthRow = 0;//一行显示最大个数
    private int heightRow = 0;//一列显示最大个数
    /**
     * Running column and row used by getNewTopCoordinate while a layout pass walks the chain; both
     * are reset to 0 at the start of each pass.
     */
    private int nowWidthRow = 0;//现在应该显示第几个字
    private int nowHeightRow = 0;//第几行
    /**
     * Output of getNewTopCoordinate: the top-left pixel of the word currently being laid out.
     */
    private PenTrack Top = new PenTrack();//左上角坐标

    private int FileID = 0;//文件ID
    private String FileName = "";//文件名
    private float fTouchX = 0;//触摸的坐标
    private float fTouchY = 0;//触摸的坐标
    private float TouchYBak = 0;//对比平移用
    private Boolean moveFlag = false;//是否移动屏幕
    /**
     * In-memory mirror of the chain, holding only ids reachable from the first word; iIndex is the
     * position from 0 and is renumbered by refreshWordIndex after each insert or delete.
     */
    private Map<Integer, WordIDTouch> mapWriteWordID = new HashMap<Integer, WordIDTouch>();//文件所有WriteWordID索引<WrtieWordID, (Index)>
    /**
     * Ids whose WordData is the enter record; isEnter only checks this set, so layout and cursor
     * rules depend on it being filled by loadBasicData and showWord.
     */
    private Set<Integer> setCheckEnter = new HashSet<Integer>();//回车WriteWordID的集合
    private int iFirstWriteWordID = -1;//文件第一个WriteWordID，给其初始值为-1，只是为了不初始成0
    /**
     * Keys are "column,row" strings for the current layout; upOneLine reads the key "0,1" and
     * getPathByWriteWordID parses the numbers back into pixels, so the key format must stay
     * "int,int".
     */
    private Map<String, Integer> mapPath2WriteWordID = new HashMap<String, Integer>();//屏幕WriteWord索引[写字坐标<id,WriteWordID>]
    private boolean m_bIsFileClose = false;//文件是否关闭
    private boolean m_bLine = true;//是否显示画布分隔线
    private InputMethodManager input = null;//用于接受键盘发来的消息
    /**
     * When true words fill rows left to right and wrap downward; when false they fill columns top
     * to bottom, starting at the right edge (see getNewTopCoordinate).
     */
    boolean bPaiBan = Func.m_spAppSettings.getBoolean("PARAM_PAIBAN", true);
    /**
     * Used as PAINT_SIZE[m_iPaintSize - 1], so only 1 to 20 are valid.
     */
    private int m_iPaintSize = 10;//1-20
    Thread GetCUPReadUsage = new Thread("GetCUPReadUsage") {
        @Override
        public void run() {
            while (m_bIsFileClose == false) {
                readUsage();
                Func.Sleep(10);
            }
        }
    };
    float fCUPUsage = 0;
    long total = 0;
    long idle = 0;

    public void setOnMyLongClickListener(OnMyLongClickListener m_OnMyLongClickListener) {
        this.m_OnMyLongClickListener = m_OnMyLongClickListener;
    }

    private OnMyLongClickListener m_OnMyLongClickListener;

    /*按键相关*/
    private int m_iNextWriteWordID = -1;//下一个WriteWordID
    /**
     * Pixel offset added to every drawn y; it stays within one WORD_HEIGHT because each full line
     * of movement relays out from a new top word and subtracts or adds WORD_HEIGHT.
     */
    private float MoveSpace = 0;//屏幕的移动位置，单位px
    private float MoveSpaceTmp = 0;//屏幕的移动位置移动中的临时变量
    /**
     * Pixels still to scroll; touch drags add to it and UpdateUIThread consumes it 3 px per step.
     * Positive shifts the drawing down and, per full line, shows the previous line.
     */
    private float NeedMoveSpace = 0;//需要移动的位置
    private boolean m_bShowProgress = false;
    private int MOVE_SLOW_LINE = 18;//当屏幕为18行内容时开始减速
    /**
     * Scroll animator running until CloseFile. Each step waits lMoveRunSpace ms, computed as 10 -
     * |NeedMoveSpace|*9/(WORD_HEIGHT*18): with WORD_HEIGHT 90 the span is 1620, so 810 px left
     * gives 5.5, cast to 5 ms, and near 0 px it is about 10 ms, slowing the end of a scroll. At
     * 1620 px or more it does not wait.
     */
    Thread UpdateUIThread = new Thread("ShowFileUpdateUIThread") {
        @Override
        public void run() {
            Long lLastTime = 0L;
            Long lMoveRunSpace = lLastTime;
            while (m_bIsFileClose == false) {
                if (NeedMoveSpace != 0 && System.currentTimeMillis() - lLastTime >= lMoveRunSpace) {
                    lLastTime = System.currentTimeMillis();
                    // A pending reset would start easing MoveSpace back to 0 in the middle of a
                    // scroll, so it is cancelled on every step.
                    handler.removeMessages(MSG_VIEW_RESET);
                    /*设定移动位置*/
                    m_bShowProgress = true;
                    if (Math.abs(NeedMoveSpace) < WORD_HEIGHT * MOVE_SLOW_LINE) {//是否长距离移动，即是否减速
                        lMoveRunSpace = (long) (10 - Math.abs(NeedMoveSpace) * 9 / (WORD_HEIGHT * MOVE_SLOW_LINE));
                        //刷新UI
                        postInvalidate();
                    } else {
                        lMoveRunSpace = 0L;//长距离移动不等待
                    }
                    //滑动
                    if (NeedMoveSpace > 0) {//向上移动
                        MoveSpace += 3;//自动移动，像素/次
                        NeedMoveSpace -= 3;//像素/次
                        // Moving past a whole line keeps only the remainder and relays out from
                        // the line above, so a 95 px offset with WORD_HEIGHT 90 becomes 5 px on
                        // the new layout.
                        if (MoveSpace >= WORD_HEIGHT) {//移动到一行字了
                            MoveSpace -= WORD_HEIGHT;//求余数
                            downOneLine();
                        }
                        MoveSpaceTmp = MoveSpace - 3;
                    } else if (NeedMoveSpace < 0) {//向下移动
                        MoveSpace -= 3;//自动移动，像素/次
                        NeedMoveSpace += 3;//像素/次
                        if (MoveSpace <= -WORD_HEIGHT) {//移动到一行字了
                            MoveSpace += WORD_HEIGHT;//求余数
                            upOneLine();
                        }
                        MoveSpaceTmp = MoveSpace + 3;
                    }
                    //准备归0
                    if (Math.abs(NeedMoveSpace) <= 3) {//3是每次移动的像素数，是XX像素/次的值
                        NeedMoveSpace = 0;//需要在发消息延迟之前设置为0
                        handler.sendEmptyMessageDelayed(MSG_VIEW_RESET, 1000);
                    }
                } else {
                    m_bShowProgress = false;
                    Func.Sleep(1);
                }
            }
        }
    };
    /**
     * Color for typed words without a "(color)" suffix and for strokes without one; also the
     * initial paint color for handwritten words.
     */
    private int m_iOldVersionFileColor = Color.BLACK;
    /**
     * Only used as the fill color of the bitmap built by dataToPhoto.
     */
    private int m_iBackgroundColor = 0xfffffbb2;//浅瓜色
    /**
     * Synchronized because the LoadWordData thread fills it while rendering threads read it
     * through getWordDataById.
     */
    Map<Integer, String> mapWordData = Collections.synchronizedMap(new HashMap<Integer, String>());//文字内容
    /**
     * Ids whose bitmap is being rendered; loadSingleWord returns null for these so two threads
     * never render the same word at once.
     */
    private Map<Integer, Integer> m_mapCacheingWordId = new HashMap<Integer, Integer>();//正在缓存的字ID
    /**
     * Set by onDraw when every laid-out word had a bitmap; cacheForShowBegin keeps rendering
     * screen words only while it is false.
     */
    private boolean m_bIsShowDone = false;
    private Long m_lLastOnDrawTime = 0L;
    /**
     * First and last ids of the layout seen by the latest onDraw; drawThread compares against them
     * to stop when a newer layout has been drawn.
     */
    int iFirstIdOnDraw = -1;
    int iLastIdOnDraw = -1;
    private final boolean B_DRAW_THREAD_ASC = true;//缓存线程的遍历方向
    private final boolean B_DRAW_THREAD_DESC = false;
    /**
     * Set when a horizontal swipe opened or closed the drawer or hid the keyboard, so the matching
     * ACTION_UP neither places the cursor nor starts a drag.
     */
    private boolean isMoveDrawer = false;//判断如果是拖动抽屉，则不移动手写板和设置光标
    /**
     * Finger distance when the pinch step started, 0 when no pinch is active; onTouchEvent zooms
     * one step each time the distance changes by more than 100 px from it.
     */
    private float m_fPointergDistance = 0;//两指距离，两指放大缩小用
    private final boolean FONT_TO_BIG = true;
    private final boolean FONT_TO_SMALL = false;
    /**
     * True while ChangeFontSize runs in its thread; pinch moves are ignored meanwhile so steps do
     * not pile up.
     */
    private boolean m_bChangeFontSizeRun = false;//正在改变字号

    private final int MSG_SHOW_TOAST_SHORT = 0;//短吐司
    private final int MSG_SHOW_TOAST_LONG = 1;//长吐司
    private final int MSG_OPEN_DRAWER_WITH_ANIMATE = 3;//打开控制窗口
    private final int MSG_LONG_CLICK = 6;
    private final int MSG_TWINKLE_CURSOR = 7;//光标闪烁
    private final int MSG_REFRESH_UI = 8;//安排一次刷新UI
    private final int MSG_MOVE_SET_CURSOR = 9;//光标设置
    private final int MSG_VIEW_RESET = 10;//画面归位
    /**
     * Runs on the thread that created the view; every message is ignored once the file is closed,
     * so delayed messages posted by worker threads do nothing after CloseFile.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (m_bIsFileClose) return;
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_TOAST_SHORT: {
                    m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_SHORT).setGravity(Gravity.BOTTOM).show();
                    break;
                }
                case MSG_SHOW_TOAST_LONG: {
                    m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_LONG).setGravity(Gravity.CENTER).show();
                    break;
                }
                case MSG_OPEN_DRAWER_WITH_ANIMATE: {//打开控制窗口
                    OpenDrawer(FONT_TO_BIG);
                    break;
                }
                case MSG_LONG_CLICK: {
                    if (m_OnMyLongClickListener != null)
                        m_OnMyLongClickListener.OnLongClick(ShowView.this, msg.arg1, msg.arg2);
                    break;
                }
                // Re-posts itself every 600 ms and swaps the cursor paint between transparent and
                // black, so the bar blinks; onDraw draws it with whatever color is current.
                case MSG_TWINKLE_CURSOR: {
                    handler.removeMessages(MSG_TWINKLE_CURSOR);
                    handler.sendEmptyMessageDelayed(MSG_TWINKLE_CURSOR, 600);
                    if (CursorColorFlag == CUROSR_CORLOR_WHITE) {
                        cursorPaint.setColor(Color.TRANSPARENT);
                        CursorColorFlag = CUROSR_CORLOR_BLACK;
                    } else {
                        cursorPaint.setColor(Color.BLACK);
                        CursorColorFlag = CUROSR_CORLOR_WHITE;
                    }
                    ShowView.this.invalidate();
                    break;
                }
                case MSG_REFRESH_UI: {
                    handler.removeMessages(MSG_REFRESH_UI);
                    invalidate();
                    break;
                }
                // Only the latest cursor request is kept; if setCursorInfo throws, the same point
                // is tried again 100 ms later.
                case MSG_MOVE_SET_CURSOR: {
                    handler.removeMessages(MSG_MOVE_SET_CURSOR);
                    try {
                        setCursorInfo(msg.arg1, msg.arg2);
                    } catch (Exception e) {
                        sendMsgSetCursor(msg.arg1, msg.arg2, 100);
                    }
                    break;
                }
                // Eases any leftover scroll offset back to 0 through checkViewMove, one second
                // after a scroll ended.
                case MSG_VIEW_RESET: {
                    handler.removeMessages(MSG_VIEW_RESET);
                    if (MoveSpace != 0) checkViewMove();
                    break;
                }
                // Shifts the whole view 30 px down for an even arg1 and 30 px up for an odd one.
                case 1111: {//按奇偶上下偏移画面
                    int nMove;
                    if (msg.arg1 % 2 == 0) nMove = 30;
                    else nMove = -30;
                    ShowView.this.offsetTopAndBottom(nMove);
                    break;
                }
            }
        }
    };

    public ShowView(Context context) {
        super(context);
        initView(context);
    }

    public ShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnClickSetColor(OnClickSetColor m_OnClickSetColor) {
        this.m_OnClickSetColor = m_OnClickSetColor;
    }

    private OnClickSetColor m_OnClickSetColor;

    Context context;

    /**
     * Paints are set up before the blink message and UpdateUIThread start, since both make onDraw
     * use them; the thread keeps running until CloseFile.
     */
    private void initView(Context context) {
        this.context = context;//记录对象，干其他事要用

        new File(PV.WORD_TMP_PATH).mkdirs();
        m_Toast = new ConciseToast(getContext());

        /* 画笔 */
        m_bLine = Func.m_spAppSettings.getBoolean("PARAM_LINE", true);
        paintPoto.setAntiAlias(true);//抗锯齿
        paintPoto.setStyle(Paint.Style.FILL_AND_STROKE);
        paintPoto.setStrokeJoin(Paint.Join.ROUND);
        paintPoto.setStrokeCap(Paint.Cap.ROUND);
        paintPoto.setStrokeWidth(Func.dp2px(context, 1.18f));
        paintPoto.setColor(m_iOldVersionFileColor);
        /* 字体 */
        setFont();
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(Func.dp2px(context, 0.38f));
        cursorPaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(0xddb4bb9f);
        handler.sendEmptyMessageDelayed(MSG_TWINKLE_CURSOR, 600);//光标闪烁
        UpdateUIThread.start();
        setFocusableInTouchMode(true);
        input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        /* 读取画笔大小 */
        m_iPaintSize = Func.m_spAppSettings.getInt("PARAM_PAINT_SIZE", 10);
    }

    /**
     * The typeface changes only when the font file exists and loads; otherwise the current
     * typeface stays and a long toast names the file.
     */
    public void setFont() {
        File f = new File(PV.g_sFontUse);
        if (f.exists()) try {
            Typeface tfSong = Typeface.createFromFile(PV.g_sFontUse);
            paintPoto.setTypeface(tfSong);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "字体文件无法使用：" + PV.g_sFontUse, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the first line of /proc/stat, "cpu" then two spaces, so toks[1] is empty and
     * toks[2..5] are user, nice, system and idle. Usage is the change in busy time over the change
     * in busy plus idle since the previous call: busy +30 and idle +70 gives 30%. The totals are
     * kept in fields for the next call.
     */
    public float readUsage() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            String[] toks = load.split(" ");

            long currTotal = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]);
            long currIdle = Long.parseLong(toks[5]);
            fCUPUsage = 100f * (currTotal - total) / (currTotal - total + currIdle - idle);
            total = currTotal;
            idle = currIdle;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return fCUPUsage;
    }


    /**
     * The keyboard opens only when the drawer is closed and less than one line of scroll is
     * pending, so a tap that stops a scroll does not also raise the keyboard.
     */
    private void OnClick() {
        if (isDrawerOpen() == false && Math.abs(NeedMoveSpace) < WORD_HEIGHT) {
            requestFocus();
            input.showSoftInput(ShowView.this, 0);
        }
    }

    /**
     * Plain text with no action key; the returned connection turns IME callbacks into SaveWord and
     * deleteWord calls instead of editing a text buffer.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;
        outAttrs.initialSelStart = 0;
        outAttrs.initialSelEnd = 0;
        outAttrs.hintText = "";
        return new MyInputConnection(this, false);
    }

    /**
     * Tracks the text being composed so each piece is saved exactly once: finishComposingText
     * saves it unless commitText already saved it, and commitText clears it.
     */
    class MyInputConnection extends BaseInputConnection {
        private static final String L = "IC->";
        private String composingText = null;
        private boolean composingSaved = false;

        MyInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);
        }

        private void log(String method, String msg) {
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            log("setComposingText", "text=[" + text + "] pos="
                    + newCursorPosition);
            composingText = text == null ? null : text.toString();
            composingSaved = false;
            return super.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean finishComposingText() {
            log("finishComposingText", "compText=["
                    + composingText + "] saved=" + composingSaved);
            // Composition ending without a commit still saves its text, for keyboards that finish
            // composing instead of committing.
            if (composingText != null && !composingSaved
                    && composingText.length() > 0) {
                saveWords(composingText);
                composingSaved = true;
            }
            composingText = null;
            return super.finishComposingText();
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            log("setComposingRegion", start + "->" + end);
            return super.setComposingRegion(start, end);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            log("commitText", "text=[" + text + "] pos=" + newCursorPosition
                    + " textLen=" + (text == null ? 0 : text.length()));
            // An empty commit is acknowledged without saving or calling super.
            if (text == null || text.length() == 0) return true;
            // Marks the composition as handled so the finishComposingText that often follows a
            // commit does not save the same text again.
            composingSaved = true;
            composingText = null;
            saveWords(text.toString());
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            log("commitCompletion", "text=" + (text != null ? text.getText() : "null"));
            // Suggestions chosen from the keyboard's completion list go through commitText and are
            // saved the same way.
            if (text != null && text.getText() != null)
                return commitText(text.getText(), 1);
            return false;
        }

        @Override
        public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
            log("commitContent", "content=" + inputContentInfo);
            // Rich content such as images is refused; only text and key events become words.
            return false;
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            CharSequence r = super.getTextBeforeCursor(n, flags);
            log("getTextBeforeCursor", "n=" + n + " flags=" + flags + " → [" + r + "]");
            return r;
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            CharSequence r = super.getTextAfterCursor(n, flags);
            log("getTextAfterCursor", "n=" + n + " flags=" + flags + " → [" + r + "]");
            return r;
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            CharSequence r = super.getSelectedText(flags);
            log("getSelectedText", "flags=" + flags + " → [" + r + "]");
            return r;
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            int r = super.getCursorCapsMode(reqModes);
            log("getCursorCapsMode", "reqModes=" + reqModes + " → " + r);
            return r;
        }

        @Override
        public boolean setSelection(int start, int end) {
            log("setSelection", start + "->" + end);
            return super.setSelection(start, end);
        }

        /**
         * Set while one key is being handled; a nested sendKeyEvent in that time goes straight to
         * super without saving or deleting again.
         */
        boolean bInputLock = false;

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Acting only on key release makes one press add one enter or delete one word, not
            // two.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                log("sendKeyEvent", "key=" + event.getKeyCode() + " lock=" + bInputLock);
                if (bInputLock) return super.sendKeyEvent(event);
                bInputLock = true;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                        SaveWord(PV.ENTER);
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        deleteWord();
                        break;
                }
                bInputLock = false;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int before, int after) {
            log("deleteSurroundingText", "before=" + before + " after=" + after);
            boolean r = super.deleteSurroundingText(before, after);
            // Each deleteWord removes the word before the cursor and moves the cursor back, so
            // before=2 removes two words before it. For each of after the cursor first steps over
            // the next word, which is then removed.
            for (int i = 0; i < before; i++) deleteWord();
            // The loop also stops when the cursor has no following word, since
            // getNextWordWriteIDByID then returns 0.
            for (int i = 0; i < after && getNextWordWriteIDByID(getCursorWriteWordID()) > 0; i++) {
                cursorWriteWordID = getNextWordWriteIDByID(getCursorWriteWordID());
                deleteWord();
            }
            return r;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int before, int after) {
            log("deleteSurroundingTextInCodePoints", "before=" + before + " after=" + after);
            return deleteSurroundingText(before, after);
        }

        @Override
        public boolean performContextMenuAction(int id) {
            log("performContextMenuAction", "id=" + id);
            return super.performContextMenuAction(id);
        }

        @Override
        public boolean performEditorAction(int actionCode) {
            log("performEditorAction", "action=" + actionCode);
            return super.performEditorAction(actionCode);
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            log("requestCursorUpdates", "mode=" + cursorUpdateMode);
            return super.requestCursorUpdates(cursorUpdateMode);
        }

        @Override
        public void closeConnection() {
            log("closeConnection", "");
            super.closeConnection();
        }
    }

    /**
     * Each character becomes its own word record "@" + char + "(" + color + ")" using
     * SetupView.m_iColor, and '\n' becomes the enter record; for "a\nb" that is three SaveWord
     * calls, and since each moves the cursor onto the new word the characters stay in order.
     */
    private void saveWords(String words) {
        Log.i(TAG, "saveWords[" + words + "] len=" + words.length());
        for (int i = 0; i < words.length(); i++) {
            if (words.charAt(i) != '\n') SaveWord("@" + words.charAt(i) + "(" + SetupView.m_iColor + ")");
            else SaveWord(PV.ENTER);
        }//for
    }

    /*存字*/
    public void SaveWord(final String sWordData) {
        // Inserts a word after the cursor: with chain 5 to 7, cursor 5 and new id 9, word 5's next
        // becomes 9, word 7's previous becomes 9 in memory, and row 9 is stored with next 7. The
        // three SQL changes commit together in one transaction; the display, modify date and
        // indices are updated only after it ends.
        int iNewWriteWordID = getWriteWordID();
        PV.db.beginTransaction();
        int iLastWrodID = getCursorWriteWordID();
        int iNextWriteWordId = getNextWordWriteIDByID(getCursorWriteWordID());
        /*关联前一个*/
        if (iLastWrodID > 0) updateLastWord(iLastWrodID, iNewWriteWordID);
        else updateFirstWordID(iNewWriteWordID);
        /*关联后一个*/
        if (iNextWriteWordId > 0) updateLastWrodId(iNextWriteWordId, iNewWriteWordID);
        /*存入本个*/
        saveCurrentWord(iNewWriteWordID, iLastWrodID, iNextWriteWordId, sWordData);
        PV.db.setTransactionSuccessful();
        PV.db.endTransaction();
        showWord(iNewWriteWordID, sWordData.equals(PV.ENTER));

        /*更新文件修改时间SSS*/
        updateLastModifyDate();
        /*更新文件修改时间EEE*/

        refreshWordIndex();
    }

    /**
     * Renumbers iIndex from 0 along the chain; needed because addWrtieWordID gives a new word its
     * predecessor's index and every later word shifts by one. The walk stops at a next id of 0 or
     * at an id missing from the index.
     */
    private void refreshWordIndex() {
        int iIndex = 0;
        int iWriteWordID = iFirstWriteWordID;
        /* 刷新下标 */
        while (iWriteWordID > 0) {
            WordIDTouch wCurrent = mapWriteWordID.get(iWriteWordID);
            if (wCurrent == null) break;
            wCurrent.iIndex = iIndex;
            iWriteWordID = wCurrent.iNextWordID;
            ++iIndex;
        }
    }

    /*存储本个*/
    public void saveCurrentWord(int iWriteWordID, int iLastWordID, int iNextWordID, String sData) {
        String sql = "Insert into WriteWord values(" + "?, ?, ?, ?);";
        Object[] o = {FileID, iWriteWordID, iNextWordID, sData};
        PV.db.execSQL(sql, o);
        addWrtieWordID(iWriteWordID, iLastWordID, iNextWordID);
    }

    /*更新第一个WriteWordID*/
    public void updateFirstWordID(int iWriteWordID) {
        String sql = "Update FileInfo set FirstWriteWordID = " + iWriteWordID + " where FileID = " + FileID + ";";
        PV.db.execSQL(sql);
        setFirstWriteWordID(iWriteWordID);
    }

    /*更新某个字的下一个WordID*/
    public void updateLastWord(int iWriteWordID, int iNextWordID) {
        String sql = "Update WriteWord set NextWriteWordID = " + iNextWordID + " where FileID = " + FileID + " and WriteWordID = " + iWriteWordID + ";";
        PV.db.execSQL(sql);
        updateNextWrodId(iWriteWordID, iNextWordID);
    }

    /*从数据库读取下一个WriteWordID*/
    public void getWriteWordSql() {
        Cursor cursor = PV.db.query("FileInfo", new String[]{"NextWriteWordID"}, "FileID = " + FileID, null, null, null, null);
        if (null != cursor && cursor.moveToNext()) m_iNextWriteWordID = cursor.getInt(cursor.getColumnIndex("NextWriteWordID"));
        else ((Activity) context).finish();
        Func.CloseCursor(cursor);
    }

    /**
     * True when this file already has a row with that id; such a hit is also reported through
     * Func.PostUrlThread before getWriteWordID skips the id.
     */
    private boolean checkWrodId(int iWriteWordID) {
        boolean b = false;
        Cursor cursor = PV.db.rawQuery("Select * From WriteWord where FileID=" + FileID + " and WriteWordID = " + iWriteWordID, null);
        if (null != cursor && cursor.getCount() > 0) {//Exists
            b = true;
            Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?getWriteWordID_idIsExists(" + iWriteWordID + ")!!!");
        }
        Func.CloseCursor(cursor);
        return b;
    }

    /*获取下一个WriteWordID，并自动为下一次获取值做准备*/
    public synchronized int getWriteWordID() {
        if (m_iNextWriteWordID < 0) getWriteWordSql();
        while (checkWrodId(m_iNextWriteWordID)) //Exists
            ++m_iNextWriteWordID;
        PV.db.execSQL("update FileInfo set NextWriteWordID=" + (m_iNextWriteWordID + 1) + " where FileID=" + FileID + ";");
        return m_iNextWriteWordID++;
    }

    /*平移画面*/
    private void moveView() {
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, MoveSpaceTmp, MoveSpace);//平移动画
        mTranslateAnimation.setFillAfter(true); //设置一个动画效果执行完毕后，View对象保留在终止的位置。
        mTranslateAnimation.setDuration(1);//动画时间，基本没有
        setAnimation(mTranslateAnimation);//平移动画执行
    }

    //画面逐步归位
    private void checkViewMove() {
        new Thread("CheckViewMove") {
            @Override
            public void run() {
                int iMoveSpace;
                if (MoveSpace > 0) iMoveSpace = 3;
                else iMoveSpace = -3;
                Long lLastTime = 0L;
                while (m_bIsFileClose == false) {
                    if (Math.abs(MoveSpace) <= Math.abs(WORD_HEIGHT) && System.currentTimeMillis() - lLastTime > 40) {//未达到
                        lLastTime = System.currentTimeMillis();
                        MoveSpace -= iMoveSpace;
                        MoveSpaceTmp = MoveSpace;
                        postInvalidate();//刷新UI
                        if (Math.abs(MoveSpace) <= Math.abs(iMoveSpace)) {//达到
                            MoveSpace = 0;
                            break;
                        }
                    }
                }
            }
        }.start();
    }

    //屏幕上一行字
    private void upOneLine() {
        if (mapPath2WriteWordID.containsKey("0,1")) {//存在要刷新的第一个id
            showBeginWriteWordID(mapPath2WriteWordID.get("0,1"));
            sendMsgSetCursor(0, WORD_HEIGHT + WORD_HEIGHT, 200);
        } else if (mapPath2WriteWordID.size() > 0) {
            Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "已移动到底部。");
            NeedMoveSpace = 0;
        }
    }

    //屏幕下移，显示上一行
    private void downOneLine() {
        if (m_iShowBeginFirstId != iFirstWriteWordID) {//不是第一个字
            int iID = findUpLineFirstWrodID(m_iShowBeginFirstId);
            if (iID > 0) {//存在要刷新的第一个id才刷新
                showBeginWriteWordID(iID);
                sendMsgSetCursor(0, WORD_HEIGHT + WORD_HEIGHT, 200);
            }
        } else {//是第一个字
            Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "已移动到顶部。");
            NeedMoveSpace = 0;
        }
    }

    /**
     * Any pending cursor request is dropped so only the latest point is applied after lDelay ms.
     */
    private void sendMsgSetCursor(int x, int y, long lDelay) {
        handler.removeMessages(MSG_MOVE_SET_CURSOR);
        Message msg = handler.obtainMessage();
        msg.arg1 = x;
        msg.arg2 = y;
        msg.what = MSG_MOVE_SET_CURSOR;
        handler.sendMessageDelayed(msg, lDelay);
    }

    /*查找上一行的第一个字*/
    private int findUpLineFirstWrodID(int iWordID) {
        if (iWordID == iFirstWriteWordID) return iFirstWriteWordID;
        int iUPLineWidth = widthRow + 1;//一行的字数
        int iWriteWordID = iWordID;
        int n = 0;
        do {
            ++n;
            iWriteWordID = getLastWriteWordID(iWriteWordID);
            if (isEnter(iWriteWordID)) break;//上个是回车
            if (iWriteWordID == 0) return 0;//无效id
        } while (iWriteWordID != iFirstWriteWordID);
        if (n <= iUPLineWidth + 1) {
            if (iWriteWordID != iFirstWriteWordID) {//向前找到的不是第一个字
                if (n == 1) {
                    if (isEnter(getLastWriteWordID(iWriteWordID)) == false) {
                        iWriteWordID = findUpLineFirstWrodID(iWriteWordID);
                    }
                } else iWriteWordID = getNextWordWriteIDByID(iWriteWordID);
            }
        } else {
            if (iWriteWordID != iFirstWriteWordID) --n;//往上翻有回车
            int iStep = n % iUPLineWidth;
            if (iStep == 0) iStep = iUPLineWidth;
            for (int i = 0; i < iStep; ++i) iWordID = getLastWriteWordID(iWordID);
            iWriteWordID = iWordID;
        }
        return iWriteWordID;
    }

    //设置字的默认颜色
    public void setOldVersionFileColor(int iOldVersionFileColor) {
        m_iOldVersionFileColor = iOldVersionFileColor;
    }

    @Override
    public void setBackgroundColor(int iBackgroundColor) {
        super.setBackgroundColor(iBackgroundColor);
        m_iBackgroundColor = iBackgroundColor;
    }

    /*清理数据*/
    public void clean() {
        mapWriteWordID.clear();
        setCheckEnter.clear();
        ReleaseUIWordBuffer(-1);
        showFile();
    }

    /*加载*/
    private void loadBasicData() {
        /*获取字号设置*/
        WORD_WIDTH = Func.m_spAppSettings.getInt("PARAM_FONT_SIZE_WIDTH", WORD_WIDTH);
        WORD_HEIGHT = Func.m_spAppSettings.getInt("PARAM_FONT_SIZE_HEIGHT", WORD_HEIGHT);
        /*准备加载文件*/
        int iWriteWordID, iNextWordId;
        mapWriteWordID.clear();
        setCheckEnter.clear();
        Cursor cursor = PV.db.query("FileInfo", new String[]{"FirstWriteWordID"}, "FileID = " + FileID, null, null, null, null);
        if (cursor.getCount() <= 0) {
            Log.i("查询为空", "表FileInfo");
            cursor.close();
            return;
        }
        if (cursor.moveToNext()) iFirstWriteWordID = cursor.getInt(cursor.getColumnIndex("FirstWriteWordID"));
        cursor.close();
        if (-1 == iFirstWriteWordID) return;
        //准备索引数据
        Cursor cursor1 = PV.db.query("WriteWord", new String[]{"WriteWordID", "NextWriteWordID"}, "FileID = " + FileID, null, null, null, null);
        if (cursor1.getCount() <= 0) {
            Log.e("查询为空", "表WriteWord");
            cursor1.close();
            return;
        }
        int iWriteWordID_Hand = cursor1.getColumnIndex("WriteWordID");
        int iNextWriteWordID_Hand = cursor1.getColumnIndex("NextWriteWordID");
        Map<Integer, Integer> mapTmp = new HashMap<Integer, Integer>();
        while (cursor1.moveToNext()) {
            iWriteWordID = cursor1.getInt(iWriteWordID_Hand);
            iNextWordId = cursor1.getInt(iNextWriteWordID_Hand);
            mapTmp.put(iWriteWordID, iNextWordId);//写字ID、下一个写字ID
        }
        cursor1.close();
        //重建显示索引
        iWriteWordID = iFirstWriteWordID;
        int iIndex = 0;
        int iLastWriteWordID = 0;
        while (iWriteWordID > 0) {
            if (mapTmp.containsKey(iWriteWordID)) {
                iNextWordId = mapTmp.get(iWriteWordID);
                mapWriteWordID.put(iWriteWordID, new WordIDTouch(iIndex++, iLastWriteWordID, iNextWordId));//记录id和下一个id
                // A next id already indexed means the chain loops back; setting this word's next
                // to Integer.MAX_VALUE cuts the loop, so on the reload the walk reaches an id
                // without a row, unless a row has that id, and takes the repair branch below.
                if (mapWriteWordID.containsKey(iNextWordId)) {//链表成环，断开后重新加载
                    updateLastWord(iWriteWordID, Integer.MAX_VALUE);
                    loadBasicData();
                    return;
                }
                iLastWriteWordID = iWriteWordID;
                iWriteWordID = iNextWordId;
            } else {
                Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "文件损坏，正在自动修复...");
                // No row for the first id: the head found by walking back from any row becomes
                // FirstWriteWordID.
                if (!mapTmp.containsKey(iFirstWriteWordID)) {
                    int iID = findWrodIDFromTheLastWordID(mapTmp);
                    PV.db.execSQL("update FileInfo set FirstWriteWordID=" + iID + " where FileID=" + FileID + ";");
                } else {
                    // The chain breaks later: its last reachable word is joined to another head
                    // found by walking back from whichever key mapTmp yields first. For rows 1 to
                    // 2, with 2 pointing to a missing 5, plus orphans 8 to 9: starting at 8 gives
                    // 2 then 8 then 9; starting at 1 or 2 gives head 1, so 2's next becomes 0 and
                    // 8 and 9 stay out of the chain.
                    int iLastID = findWrodIDFromTheFirstWordID(mapTmp);
                    int iFirstID = findWrodIDFromTheLastWordID(mapTmp);
                    if (iFirstID == iFirstWriteWordID || iFirstID == 0) PV.db.execSQL("update WriteWord set NextWriteWordID=0 where FileID=" + FileID + " and WriteWordID=" + iLastID + ";");
                    else PV.db.execSQL("update WriteWord set NextWriteWordID=" + iFirstID + " where FileID=" + FileID + " and WriteWordID=" + iLastID + ";");
                }
                loadBasicData();
                Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "文件已成功修复！");
                return;
            }
        }
        Log.e(TAG, "文档内容字数：" + mapWriteWordID.size() + ",文档总字数：" + mapTmp.size());
        // Reached when rows exist but none was indexed, such as a FirstWriteWordID of 0 or below
        // other than -1, which the walk skips. The repair runs only if the user picks the repair
        // button and then reloads through LoadData.
        if (mapWriteWordID.size() <= 0 && mapTmp.size() > 0) {
            new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK).setTitle("温馨提示").setMessage("文档结构紊乱，是否修复？")
                    .setCancelable(false)//用back键就不会出去了
                    .setNegativeButton("修复", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "文件损坏，正在自动修复...");
                            if (!mapTmp.containsKey(iFirstWriteWordID)) {
                                int iID = findWrodIDFromTheLastWordID(mapTmp);
                                PV.db.execSQL("update FileInfo set FirstWriteWordID=" + iID + " where FileID=" + FileID + ";");
                            } else {
                                int iLastID = findWrodIDFromTheFirstWordID(mapTmp);
                                int iFirstID = findWrodIDFromTheLastWordID(mapTmp);
                                if (iFirstID == iFirstWriteWordID || iFirstID == 0) PV.db.execSQL("update WriteWord set NextWriteWordID=0 where FileID=" + FileID + " and WriteWordID=" + iLastID + ";");
                                else PV.db.execSQL("update WriteWord set NextWriteWordID=" + iFirstID + " where FileID=" + FileID + " and WriteWordID=" + iLastID + ";");
                            }
                            Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "修复成功，请重新打开！");
                            LoadData();
                        }
                    }).setPositiveButton("稍后", null).show();
        }
        /*加载回车索引*/
        cursor1 = PV.db.query("WriteWord", new String[]{"WriteWordID"}, "FileID = " + FileID + " and WordData = '\\n'", null, null, null, null);
        if (cursor1.getCount() <= 0) Log.i(TAG, "查询回车数据为空,表WriteWord");
        iWriteWordID_Hand = cursor1.getColumnIndex("WriteWordID");
        while (cursor1.moveToNext()) {
            iWriteWordID = cursor1.getInt(iWriteWordID_Hand);
            setCheckEnter.add(iWriteWordID);
        }
        cursor1.close();
    }

    /*加载*/
    public int LoadData() {
        /*基础设置*/
        loadBasicData();
        /*显示页面*/
        showFile();
        /*缓存字*/
        new Thread("LoadWordData") {
            @Override
            public void run() {
                /*加载字内容*/
                Cursor cursor = PV.db.query("WriteWord", new String[]{"WordData", "WriteWordID"}, "FileID = " + FileID, null, null, null, null);
                int iWordData = cursor.getColumnIndex("WordData");
                int iWriteWordID_Hand = cursor.getColumnIndex("WriteWordID");
                while (cursor.moveToNext()) {
                    String sWordData = cursor.getString(iWordData);
                    int iWriteWordID = cursor.getInt(iWriteWordID_Hand);
                    mapWordData.put(iWriteWordID, sWordData);
                }
                cursor.close();
            }
        }.start();
        cacheForShowBegin();//优先缓存屏幕上的字
        loadFrame();//缓存全部字的图片
        return 0;
    }

    /**
     * First pass: at the first non-enter word whose bytes are not in mapImage, every stored image
     * of this file is loaded into mapImage at once and the pass ends. Then, every 10 seconds until
     * close, any indexed word still missing from mapImage is rendered.
     */
    private void loadFrame() {
        new Thread("Load_4") {
            @Override
            public void run() {
                /*内存缓存缺字时，从图片库整体恢复*/
                int i = iFirstWriteWordID;
                while (i > 0 && m_bIsFileClose == false) {
                    if (isEnter(i) || PV.mapImage.get(getImageId(i)) != null) {
                        i = getNextWordWriteIDByID(i);
                        continue;
                    }
                    Log.e("", "【恢复缓存】字内存缓存不存在，id " + getIndexById(i));
                    Cursor cursor = PV.dbImage.query("image", new String[]{"ID", "image"}, "fileid=" + FileID, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        int fileid_Hand = cursor.getColumnIndex("ID");
                        int image_Hand = cursor.getColumnIndex("image");
                        while (cursor.moveToNext()) PV.mapImage.put(getImageId(cursor.getInt(fileid_Hand)), cursor.getBlob(image_Hand));
                    }
                    cursor.close();
                    break;
                }
                while (m_bIsFileClose == false) {
                    try {
                        for (Integer iWriteWordID : mapWriteWordID.keySet())
                            if (PV.mapImage.containsKey(getImageId(iWriteWordID)) == false && m_bIsFileClose == false)
                                loadSingleWord(iWriteWordID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("", "框架加载完成! ");
                    Func.Sleep(10000);
                }
            }
        }.start();
    }

    /*缓存准备显示的字*/
    private void cacheForShowBegin() {
        new Thread("Load_1") {//优先缓存屏幕上的字
            @Override
            public void run() {
                this.setPriority(Thread.MAX_PRIORITY);
                while (m_iShowBeginFirstId < 0 || m_iShowBeginLastId < 0)//等待显示范围确定
                    if (m_bIsFileClose) return;
                    else Func.Sleep(10);
                while (m_bIsFileClose == false) {
                    if (m_bIsShowDone == false) {
                        int iWriteWORDID = m_iShowBeginFirstId;//局部变量
                        while (m_bIsShowDone == false && m_bIsFileClose == false) {
                            int iIndex = getIndexById(iWriteWORDID);//局部变量
                            if (iIndex >= getIndexById(m_iShowBeginFirstId) && iIndex <= getIndexById(m_iShowBeginLastId)) {
                                if (m_mapUIWordBuffer.containsKey(iWriteWORDID) == false && isEnter(iWriteWORDID) == false)//没缓存
                                    cacheWordId(iWriteWORDID);
                                iWriteWORDID = getNextWordWriteIDByID(iWriteWORDID);
                            } else iWriteWORDID = m_iShowBeginFirstId;
                        }
                    } else Func.Sleep(10);//防止性能消耗
                }
            }
        }.start();
    }

    /**
     * Snapshot under the list lock so onDraw can iterate while a layout thread clears and refills
     * the list.
     */
    private ArrayList<WordInfo> cloneUiShowList() {
        synchronized (m_listUIShowWords) {
            return (ArrayList<WordInfo>) m_listUIShowWords.clone();
        }
    }

    /*从第一个字顺着链表查找最后一个有效WrodID*/
    private int findWrodIDFromTheFirstWordID(Map<Integer, Integer> mMap) {
        if (mMap.isEmpty()) return 0;
        int i = iFirstWriteWordID, lastId = 0;
        while (mMap.containsKey(i)) {
            int j = mMap.get(i);
            if (i <= 0) {
                return i;
            }
            lastId = i;
            i = j;
        }
        return lastId;
    }

    /*逆向查找WrodID：从任一字往前找到链表头*/
    private int findWrodIDFromTheLastWordID(Map<Integer, Integer> mMap) {
        int iWriteWordID = 0;
        int iLastWriteWordID = mMap.keySet().iterator().next();
        while (iLastWriteWordID > 0) {
            iWriteWordID = iLastWriteWordID;
            iLastWriteWordID = getWrodIDByNextWordID(mMap, iWriteWordID);
        }
        return iWriteWordID;
    }

    /*通过下一个WrodID，获取对应的本WrodID*/
    private int getWrodIDByNextWordID(Map<Integer, Integer> mMap, int iNextWrodID) {
        // Returns the first row in map order whose next equals iNextWrodID, or 0 when none does.
        for (Map.Entry<Integer, Integer> entry : mMap.entrySet()) if (entry.getValue() == iNextWrodID) return entry.getKey();
        return 0;
    }

    public int getFirstWriteWordID() {
        return iFirstWriteWordID;
    }

    public void setFirstWriteWordID(int iFirstWriteWordID) {
        this.iFirstWriteWordID = iFirstWriteWordID;
    }

    /*通过WriteWordID更改下一个WriteWordID*/
    public void updateNextWrodId(int iWriteWordID, int iNextWordID) {
        WordIDTouch wCurrent = null;
        try {
            wCurrent = mapWriteWordID.get(iWriteWordID);
            wCurrent.iNextWordID = iNextWordID;
        } catch (Exception e) {
        }
    }

    /*通过WriteWordID更改上一个WriteWordID*/
    public void updateLastWrodId(int iWriteWordID, int iLastWordID) {
        WordIDTouch wCurrent = null;
        try {
            wCurrent = mapWriteWordID.get(iWriteWordID);
            wCurrent.iLastWordID = iLastWordID;
        } catch (Exception e) {
        }
    }

    /*向mapWriteWordID插入WriteWordID*/
    public void addWrtieWordID(int iWriteWordID, int lastWordID, int nextWordID) {
        // The new entry takes its predecessor's index for now; refreshWordIndex then gives it and
        // every later word the right position.
        mapWriteWordID.put(iWriteWordID, new WordIDTouch(getIndexById(lastWordID), lastWordID, nextWordID));
    }

    /*返回光标所在的WriteWordID*/
    public int getCursorWriteWordID() {
        return cursorWriteWordID;
    }

    /**
     * @return 下一个写字ID；传入-1时返回第一个写字ID；找不到返回0。
     */
    public int getNextWordWriteIDByID(int sLastWriteIdID) {
        WordIDTouch wCurrent = mapWriteWordID.get(sLastWriteIdID);
        if (wCurrent != null) return wCurrent.iNextWordID;
        else {
            if (-1 == sLastWriteIdID) return getFirstWriteWordID();
            return 0;
        }
    }

    public boolean CheckWriteID(int iWriteWordID) {
        return mapWriteWordID.containsKey(iWriteWordID);
    }

    public boolean isEmpty() {
        return mapWriteWordID.size() > 0 ? false : true;
    }

    /**
     * Uses the text loaded by the LoadWordData thread when present and queries the row otherwise;
     * returns "" instead of null when no row has that id.
     */
    private String getWordDataById(int iWriteWordID) {
        String sWordData = mapWordData.get(iWriteWordID);
        if (sWordData == null) {
            Cursor cursor = PV.db.query("WriteWord", new String[]{"WordData", "WriteWordID"}, "FileID = " + FileID + " and WriteWordID = " + iWriteWordID, null, null, null, null);
            int iWordData = cursor.getColumnIndex("WordData");
            if (cursor.moveToFirst()) sWordData = cursor.getString(iWordData);
            cursor.close();
        }
        if (sWordData == null) sWordData = "";
        return sWordData;
    }

    /**
     * 把写字ID对应的手写字或机器字画成图片，并存入缓存
     */
    private Bitmap loadSingleWord(final int iWriteWordID) {
        if (isEnter(iWriteWordID)) return null;
        synchronized (m_mapCacheingWordId) {
            if (m_mapCacheingWordId.containsKey(iWriteWordID)) return null;
            else m_mapCacheingWordId.put(iWriteWordID, iWriteWordID);
        }
        final Bitmap bitmap = getImageFromCache(iWriteWordID);
        if (bitmap != null) {
            word2ImageSuccess(iWriteWordID);
            return bitmap;
        }
        final Bitmap b = Bitmap.createBitmap(WORD_WIDTH, WORD_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        WordData pWordData = getPath(iWriteWordID, getWordDataById(iWriteWordID));
        if (pWordData != null && pWordData.iType == WORD_TYPE_WRITE_WORD) {//手写字
            if (isEnter(iWriteWordID) == false) {
                //添加制笔效果SSS
                List<Brushstroke> listBrushstrokeOriginal = pWordData.WriteWordData;
                Paint paintPoto = new Paint();
                paintPoto.setAntiAlias(true);//抗锯齿
                paintPoto.setStyle(Paint.Style.FILL_AND_STROKE);
                paintPoto.setStrokeJoin(Paint.Join.ROUND);
                paintPoto.setStrokeCap(Paint.Cap.ROUND);
                paintPoto.setStrokeWidth(Func.dp2px(context, 1.18f));
                paintPoto.setColor(m_iOldVersionFileColor);
                for (int i = 0; i < listBrushstrokeOriginal.size(); ++i) {
                    BrushstrokePath pBrushstrokePath = new BrushstrokePath();
                    pBrushstrokePath.iColor = listBrushstrokeOriginal.get(i).iColor;
                    List<PenTrack> listPenTrack = new ArrayList<PenTrack>();
                    List<PenTrack> listTrackOriginal = listBrushstrokeOriginal.get(i).listPath;
                    for (int j = 0; j < listTrackOriginal.size(); ++j)
                        listPenTrack.add(new PenTrack(listTrackOriginal.get(j).iX * 460, listTrackOriginal.get(j).iY * 600));
                    pBrushstrokePath.listPath = WritingBrush.HandleOneTrack(listPenTrack, WORD_WIDTH, WORD_HEIGHT);
                    DrawOneTrackPath(pBrushstrokePath, canvas, paintPoto);
                }
                //添加制笔效果EEE
                new Thread() {
                    public void run() {
                        saveImage2Db(iWriteWordID, b);
                        word2ImageSuccess(iWriteWordID);//存完后才解除缓存标记
                    }
                }.start();
            }
        } else if (pWordData != null && pWordData.iType == WORD_TYPE_COMPUTER_WORD) {//机器字
            ComputerWord pComputerWord = pWordData.ComputerWordData;
            // paintPoto is shared with other rendering threads, so text size and color are set and
            // used under its lock.
            synchronized (paintPoto) {
                paintPoto.setColor(pComputerWord.iColor);
                paintPoto.setStrokeWidth(0);
                // A char below 128 fills the cell width, others 0.9 of it; the baseline sits at
                // 5/6 of the cell, 75 px for WORD_HEIGHT 90.
                if (pComputerWord.text.charAt(0) < 128) paintPoto.setTextSize(WORD_WIDTH);//ASCII字符
                else paintPoto.setTextSize(WORD_WIDTH * 0.9f);
                canvas.drawText(pComputerWord.text, 0, WORD_HEIGHT * 5 / 6, paintPoto);
            }
            saveImage2Db(iWriteWordID, b);
            word2ImageSuccess(iWriteWordID);
        }
        return b;
    }

    /**
     * Clears the in-progress mark so the word can be rendered again if its image is lost.
     */
    private void word2ImageSuccess(int iWordId) {
        if (m_mapCacheingWordId.containsKey(iWordId))
            synchronized (m_mapCacheingWordId) {
                m_mapCacheingWordId.remove(iWordId);
            }
    }

    /**
     * Compresses to PNG and stores the bytes both as an image row (ID, fileid) and in mapImage
     * under getImageId, so later reads need no rendering.
     */
    private void saveImage2Db(int iWriteWordID, Bitmap b) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, bos);//压缩位图
        ContentValues values = new ContentValues();
        values.put("ID", iWriteWordID);
        values.put("fileid", FileID);
        values.put("image", bos.toByteArray());
        PV.dbImage.insert("image", null, values);
        PV.mapImage.put(getImageId(iWriteWordID), bos.toByteArray());
    }

    /*写字图片cache模式读取*/
    private Bitmap getImageFromCache(int iWriteWordID) {
        byte[] in = null;
        if (PV.mapImage.containsKey(getImageId(iWriteWordID))) {
            in = (byte[]) PV.mapImage.get(getImageId(iWriteWordID));
            if (in == null) in = getImageByteArray(iWriteWordID);
        } else return null;//不存在
        if (in != null) return BitmapFactory.decodeByteArray(in, 0, in.length);
        else return null;
    }

    /*写字图片db模式读取*/
    private byte[] getImageByteArray(int iWriteWordID) {
        byte[] in = null;
        Cursor cursor = PV.dbImage.query("image", new String[]{"image"}, "fileid = " + FileID + " and ID = " + iWriteWordID, null, null, null, null);
        if (cursor.getCount() > 0 && cursor.moveToNext()) in = cursor.getBlob(cursor.getColumnIndex("image"));
        cursor.close();
        return in;
    }

    /**
     * Keys mapImage by both FileID and word id through Func.getImageId.
     */
    private long getImageId(int iWriteWordID) {
        return Func.getImageId(FileID, iWriteWordID);
    }

    /**
     * Every worker loop, the handler and onDraw check this flag, so setting it stops them; the
     * blink message is removed since it re-posts itself.
     */
    public void CloseFile() {
        m_bIsFileClose = true;
        handler.removeMessages(MSG_TWINKLE_CURSOR);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isDebug) Log.d(TAG, "View::onLayout()");
        widthRow = (getWidth() - LEFT_MARGIN - RIGHT_MARGIN) / WORD_WIDTH - 1;
        heightRow = (getHeight() - TOP_MARGIN - DOWN_MARGIN) / WORD_HEIGHT - 1;
    }

    /**
     * Runs on its own thread because showBeginWriteWordID waits for a non-zero height. On the
     * first call the layout starts at the first word with the cursor at the file head; later calls
     * relay out from the current top word.
     */
    private int showFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_iShowBeginFirstId < 0) {
                    m_iShowBeginFirstId = iFirstWriteWordID;
                    cursorPath.iX = LEFT_MARGIN;
                    cursorPath.iY = TOP_MARGIN;
                    cursorWriteWordID = HAND_OF_THIS_FILE;
                }
                showBeginWriteWordID(m_iShowBeginFirstId);
            }
        }).start();
        return 0;
    }

    /*显示到文件结尾*/
    public void showFileEnd() {
        new Thread() {
            @Override
            public void run() {
                Func.Sleep(800);
                int iLastId = getTheLastOneWriteWordID();
                iLastId = findUpLineFirstWrodID(iLastId);
                iLastId = findUpLineFirstWrodID(iLastId);
                iLastId = findUpLineFirstWrodID(iLastId);
                if (iLastId > 0) showBeginWriteWordID(iLastId);
                Func.sendMessage(handler, MSG_OPEN_DRAWER_WITH_ANIMATE, null);
                sendMsgSetCursor(0, WORD_HEIGHT * 6, 0);
            }
        }.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (m_bIsFileClose) return;
        super.onDraw(canvas);
        m_lLastOnDrawTime = System.currentTimeMillis();
        /*预处理移动*/
        int offset = (int) MoveSpace;
        /*各线程准备*/
        ArrayList<WordInfo> uilist = cloneUiShowList();//缓存中的数据，各线程都要使用，提前准备。
        int UiShowWordsListLenght = uilist.size();
        if (UiShowWordsListLenght > 0) {
            iFirstIdOnDraw = uilist.get(0).ID;
            iLastIdOnDraw = uilist.get(uilist.size() - 1).ID;
        }
        drawThread(B_DRAW_THREAD_ASC);
        drawThread(B_DRAW_THREAD_DESC);
        //动态绘制
        int iWordBufferLoadedCount = 0;//拿到图片的字个数
        // Only words whose bytes are already in mapImage are decoded here; rendering new images is
        // left to worker threads.
        for (WordInfo pWordInfo : uilist) {
            if (!m_mapUIWordBuffer.containsKey(pWordInfo.ID) && PV.mapImage.containsKey(getImageId(pWordInfo.ID)))
                cacheWordId(pWordInfo.ID);
            if (System.currentTimeMillis() - m_lLastOnDrawTime > 60) break;
        }
        for (WordInfo pWordInfo : uilist) {
            Bitmap bm = m_mapUIWordBuffer.get(pWordInfo.ID);
            if (bm != null) {
                canvas.drawBitmap(bm, pWordInfo.fX, pWordInfo.fY + offset, null);
                ++iWordBufferLoadedCount;
            }
        }
        if (iWordBufferLoadedCount == uilist.size()) m_bIsShowDone = true;//缓存中的数据全部显示完毕
        else {
            m_bIsShowDone = false;//缓存中的数据没有完全显示完毕
            handler.removeMessages(MSG_REFRESH_UI);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_UI, 40);//稍后再刷新
        }
        if (m_bLine) {
            // Lines follow the scroll offset: with TOP_MARGIN 10, WORD_HEIGHT 90 and no offset
            // they fall at y 10, 100, 190 and on. In column mode the same start value is used as
            // an x offset with WORD_WIDTH steps.
            int c = offset + TOP_MARGIN;
            //画线
            for (int i = 0; i * WORD_HEIGHT < getHeight(); ++i) {
                if (bPaiBan) canvas.drawLine(0, c + WORD_HEIGHT * i, getWidth(), c + WORD_HEIGHT * i, linePaint);
                else canvas.drawLine(c + WORD_WIDTH * i, 0, c + WORD_WIDTH * i, getHeight(), linePaint);
            }
        }
        /*画光标*/
        if (NeedMoveSpace == 0 && null != cursorPath) {
            if (bPaiBan) canvas.drawLine(cursorPath.iX, cursorPath.iY + offset, cursorPath.iX, cursorPath.iY + WORD_HEIGHT + offset, cursorPaint);
            else canvas.drawLine(cursorPath.iX, cursorPath.iY + offset, cursorPath.iX + WORD_WIDTH, cursorPath.iY + offset, cursorPaint);
        }
        ReleaseUIWordBuffer(m_iShowBeginFirstId);
    }

    /**
     * Decodes images already in mapImage for the drawn words, walking forward from the first or
     * backward from the last. It stops once a newer onDraw has recorded a different first id or
     * the walk leaves the drawn index range, so old threads end on their own.
     */
    private void drawThread(boolean bDrawDirection) {
        new Thread("drawThread") {
            @Override
            public void run() {
                this.setPriority(Thread.MAX_PRIORITY);
                //从屏幕首字正向或从尾字反向缓存屏幕上的字
                int iIdOnDraw = iFirstIdOnDraw;
                int iIdOnDrawEnd = iLastIdOnDraw;
                int iIndexOnDraw = getIndexById(iIdOnDraw);
                int iIndexOnDrawEnd = getIndexById(iIdOnDrawEnd);
                int i = bDrawDirection == B_DRAW_THREAD_ASC ? iIdOnDraw : iIdOnDrawEnd;
                while (i > 0 && m_bIsFileClose == false) {
                    int iIndex = getIndexById(i);
                    if (iIdOnDraw != iFirstIdOnDraw || iIndex < iIndexOnDraw || iIndex > iIndexOnDrawEnd)
                        break;//超出范围
                    if (m_mapUIWordBuffer.containsKey(i) == false && PV.mapImage.containsKey(getImageId(i)))
                        cacheWordId(i);
                    if (bDrawDirection == B_DRAW_THREAD_ASC) i = getNextWordWriteIDByID(i);
                    else i = getLastWriteWordID(i);
                }
            }
        }.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float fX = event.getX();
        float fY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(fTouchX - fX) > 10 || Math.abs(fTouchY - fY) > 10) {//移动超过范围，取消长按
                handler.removeMessages(MSG_LONG_CLICK);
            }
            if (m_fPointergDistance > 0) {
                if (m_bChangeFontSizeRun) return true;
                float fPointerDistacne = getDistance(event);
                float fSpace = fPointerDistacne - m_fPointergDistance;
                if (fSpace > 100) {
                    m_fPointergDistance = fPointerDistacne;
                    // Width only grows below 400 px and only shrinks above 10 px; the baseline
                    // distance is reset after each step so every further 100 px gives another
                    // step.
                    if (WORD_WIDTH < 400) ChangeFontSize(FONT_TO_BIG);
                    else Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "已放大到最大！");
                } else if (fSpace < -100) {
                    m_fPointergDistance = fPointerDistacne;
                    if (WORD_WIDTH > 10) ChangeFontSize(FONT_TO_SMALL);
                    else Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "已缩小到最小！");
                }
                return true;
            }
            if (moveFlag == false && isMoveDrawer == false) {//防止触屏太灵敏，点一下都移动，fY是触摸起始位置
                if (Math.abs(fY - fTouchY) > MOVE_SPACE) moveFlag = true;
            }
            if (moveFlag) {//拖动类
                float fMoveSpace = fY - TouchYBak;
                // Reversing the drag replaces the remaining scroll instead of adding to it, so the
                // view turns at once.
                if ((NeedMoveSpace > 0 && fMoveSpace < 0) || (NeedMoveSpace < 0 && fMoveSpace > 0)) {//方向相反，立即变向
                    NeedMoveSpace = fMoveSpace;
                } else {
                    // Fast moves are amplified: a 150 px move between two events adds 300 px of
                    // scroll, and moves over 200 px are multiplied by 32.
                    if (Math.abs(fMoveSpace) > 300) fMoveSpace *= 32;
                    else if (Math.abs(fMoveSpace) > 200) fMoveSpace *= 32;
                    else if (Math.abs(fMoveSpace) > 100) fMoveSpace *= 2;//加速
                    NeedMoveSpace += fMoveSpace;
                }
                TouchYBak = fY;
            } else if (Math.abs(NeedMoveSpace) < WORD_HEIGHT) {//横向滑动类
                if (fX - fTouchX < -20) {
                    if (isDrawerOpen() == false) {
                        OpenDrawer(FONT_TO_SMALL);
                        isMoveDrawer = true;
                    }
                } else if (fX - fTouchX > 20) {
                    if (isDrawerOpen() == true) {
                        CloseDrawer();
                        isMoveDrawer = true;
                        long lTime = Func.getParamValueAndAdd1("PARAM_SHOW_FILE_MENU_REMIND_TIME");
                        // The hint shows only while the counter read through
                        // Func.getParamValueAndAdd1 is below 3.
                        if (lTime < 3) Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "按目录亦可切换");
                    } else {
                        isMoveDrawer = true;
                        try {
                            InputMethodManager m = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
                            m.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            if (isDebug) Log.d("test move", String.valueOf(event.getY()));
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fTouchX = fX;
            fTouchY = fY;
            TouchYBak = fY;
            Message message = new Message();
            message.what = MSG_LONG_CLICK;
            message.arg1 = (int) fTouchX;
            message.arg2 = (int) fTouchY;
            handler.sendMessageDelayed(message, 1000);
            m_fPointergDistance = 0;
            if (isDebug) Log.d("test down", String.valueOf(fTouchY));
        } else if ((MotionEvent.ACTION_MASK & event.getAction()) == MotionEvent.ACTION_POINTER_DOWN) {
            m_fPointergDistance = 0;
            if (event.getPointerCount() == 2) {
                m_fPointergDistance = getDistance(event);
            }
        } else if ((MotionEvent.ACTION_MASK & event.getAction()) == MotionEvent.ACTION_POINTER_UP) {
            m_fPointergDistance = 0;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.removeMessages(MSG_LONG_CLICK);
            moveFlag = false;
            // The cursor moves to the release point only when the gesture was not a drawer swipe
            // and no scroll is pending.
            if (isMoveDrawer == false && NeedMoveSpace == 0) {
                sendMsgSetCursor((int) fX, (int) fY, 0);
            }
            isMoveDrawer = false;
            if (Math.abs(fTouchX - fX) < 5 && Math.abs(fTouchY - fY) < 5)
                OnClick();
        }
        return true;
    }

    /**
     * Steps width by 10% with at least 8 px: 69 grows to 77 and 200 to 220; shrinking stops at 10.
     * Height keeps the fixed ratio, so 69 gives 90 and 77 gives 100, and both are saved to
     * settings for the next load.
     */
    private void ChangeFontSize(boolean bDoWhat) {
        new Thread() {
            @Override
            public void run() {
                m_bChangeFontSizeRun = true;
                Func.cleanCache();//清缓存
                if (bDoWhat == FONT_TO_BIG) {//放大
                    WORD_WIDTH += WORD_WIDTH * 0.1f < 8 ? 8 : WORD_WIDTH * 0.1f;
                } else if (bDoWhat == FONT_TO_SMALL) {//缩小
                    WORD_WIDTH -= WORD_WIDTH * 0.1f < 8 ? 8 : WORD_WIDTH * 0.1f;
                    if (WORD_WIDTH < 10) WORD_WIDTH = 10;
                }
                WORD_HEIGHT = (int) (WORD_WIDTH * 1.3043479f);
                //写入参数表
                Func.m_spAppSettings.edit().putInt("PARAM_FONT_SIZE_WIDTH", WORD_WIDTH).putInt("PARAM_FONT_SIZE_HEIGHT", WORD_HEIGHT).commit();
                // Cached bitmaps have the old size, so all are dropped before re-laying out from
                // the same top word, which counts the rows for the new size.
                ReleaseUIWordBuffer(-1);//清缓存
                showBeginWriteWordID(m_iShowBeginFirstId);
                m_bChangeFontSizeRun = false;
            }
        }.start();
    }

    /*两指距离*/
    float getDistance(MotionEvent event) {
        float fPointerDistance = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            fPointerDistance = (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fPointerDistance;
    }

    /*粘贴事件*/
    public void doCopy() {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String sHandleDate = cm.getText().toString().trim();
            Log.e("", sHandleDate);
            saveWords(sHandleDate);//存字
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the two known host activities have a drawer; any other host counts as open, so taps
     * there never raise the keyboard and left swipes never open a drawer.
     */
    private boolean isDrawerOpen() {
        if (context instanceof Activity02ShowFile) return ((Activity02ShowFile) context).Drawer_edit.isOpened();
        else if (context instanceof Activity03WritePhoto) return ((Activity03WritePhoto) context).Drawer_edit.isOpened();
        return true;
    }

    /*关闭抽屉*/
    private void CloseDrawer() {
        if (context instanceof Activity02ShowFile) ((Activity02ShowFile) context).Drawer_edit.animateClose();
        else if (context instanceof Activity03WritePhoto) ((Activity03WritePhoto) context).Drawer_edit.animateClose();
    }

    /*打开抽屉*/
    private void OpenDrawer(boolean bWithAnimate) {
        SlidingDrawer Drawer_edit = null;
        if (context instanceof Activity02ShowFile) Drawer_edit = ((Activity02ShowFile) context).Drawer_edit;
        else if (context instanceof Activity03WritePhoto) Drawer_edit = ((Activity03WritePhoto) context).Drawer_edit;
        if (Drawer_edit != null && Drawer_edit.isOpened() == false) {
            if (bWithAnimate == FONT_TO_BIG) Drawer_edit.animateOpen();
            else Drawer_edit.open();
        }
    }

    /**
     * Tap on a word cell: the right half puts the cursor after that word, the left half after the
     * previous one; with WORD_WIDTH 69 the halves split at 34 px, and the left half of the first
     * word gives -1, the file head. Otherwise the row containing fY decides, and a point below
     * every row goes to the text's end.
     */
    private void setCursorInfo(float fX, float fY) {
        if (mapWriteWordID.size() <= 0) {
            cursorWriteWordID = HAND_OF_THIS_FILE;
            cursorPath = new PenTrack(LEFT_MARGIN, TOP_MARGIN);
            return;
        }
        float fUiX, fUiY;
        WordInfo pWordInfo = null;
        int i = 0;
        //找点中的字
        for (i = 0; i < m_listUIShowWords.size(); ++i) {
            pWordInfo = m_listUIShowWords.get(i);
            if (isEnter(pWordInfo.ID)) continue;
            fUiX = pWordInfo.fX;
            fUiY = pWordInfo.fY;
            float iX = fX - fUiX;
            float iY = fY - fUiY;
            if (0 <= iX && iX < WORD_WIDTH && 0 <= iY && iY < WORD_HEIGHT) {
                if (iX > WORD_WIDTH / 2) {
                    cursorWriteWordID = pWordInfo.ID;
                    cursorPath = new PenTrack(pWordInfo.fX + WORD_WIDTH, pWordInfo.fY);
                } else {
                    cursorWriteWordID = getLastWriteWordID(pWordInfo.ID);
                    cursorPath = new PenTrack(pWordInfo.fX, pWordInfo.fY);
                }
                return;
            }
        }
        //找Y基本在线的位置
        for (i = 0; i < m_listUIShowWords.size(); ++i) {
            pWordInfo = m_listUIShowWords.get(i);
            fUiY = pWordInfo.fY;
            float iY = fY - fUiY;
            if (0 <= iY && iY < WORD_HEIGHT) break;
        }
        // The final else pairs with the outer if, so it runs when no laid-out word's row contains
        // fY; the middle else handles a row whose first matching word is not an enter.
        if (i < m_listUIShowWords.size()) if (isEnter(pWordInfo.ID)) {
            // A click level with an enter puts the cursor just before the enter.
            cursorWriteWordID = getLastWriteWordID(pWordInfo.ID);
            cursorPath = new PenTrack(pWordInfo.fX, pWordInfo.fY);
        } else {
            //点在行尾空白处，光标放到该行回车或文件结尾之前的最后一个字后，最远到屏幕上的最后一个字
            int iWriteWordID = pWordInfo.ID;
            int t = getNextWordWriteIDByID(iWriteWordID);
            while (t > 0 && isEnter(t) == false && getWordInfoById(t) != null) {
                iWriteWordID = t;
                t = getNextWordWriteIDByID(t);
            }
            cursorWriteWordID = iWriteWordID;
            pWordInfo = getWordInfoById(cursorWriteWordID);
            cursorPath = new PenTrack(pWordInfo.fX + WORD_WIDTH, pWordInfo.fY);
        }
        else {
            // A point below the text puts the cursor after the last word, or after the screen's
            // last word when the file goes on past the screen, or at the start of the next row when
            // that word is an enter.
            cursorWriteWordID = getTheLastOneWriteWordID();
            WordInfo wi = getWordInfoById(cursorWriteWordID);
            if (wi == null) {
                wi = m_listUIShowWords.get(m_listUIShowWords.size() - 1);
                cursorWriteWordID = wi.ID;
            }
            cursorPath = new PenTrack(wi.fX + WORD_WIDTH, wi.fY);
            if (isEnter(cursorWriteWordID)) {
                cursorPath.iX = LEFT_MARGIN;
                cursorPath.iY += WORD_HEIGHT;
            }
        }
    }

    /**
     * Linear search of the screen list; null for a word that is not laid out.
     */
    private WordInfo getWordInfoById(int markWriteWordID) {
        for (int i = 0; i < m_listUIShowWords.size(); ++i)
            if (m_listUIShowWords.get(i).ID == markWriteWordID)
                return m_listUIShowWords.get(i);
        return null;
    }

    /**
     * Follows next ids from the first word to the end; 0 for an empty file.
     */
    private int getTheLastOneWriteWordID() {
        int iWriteWordID = 0, iLastWriteWordID = 0;
        if (mapWriteWordID.size() <= 0) return iWriteWordID;
        iWriteWordID = iFirstWriteWordID;
        while (iWriteWordID > 0) {
            iLastWriteWordID = iWriteWordID;
            iWriteWordID = getNextWordWriteIDByID(iWriteWordID);
        }
        return iLastWriteWordID;
    }

    /*通过写字ID获取上一个写字ID*/
    public int getLastWriteWordID(int iWriteWordID) {
        if (iWriteWordID == iFirstWriteWordID) return -1;
        WordIDTouch wCurrent;
        if (mapWriteWordID.containsKey(iWriteWordID)) wCurrent = mapWriteWordID.get(iWriteWordID);
        else return 0;
        return wCurrent.iLastWordID;
    }

    /**
     * Must run before LoadData, since every query here filters on FileID.
     */
    public int setFileInfo(int iFileID, String sFileName) {
        this.FileID = iFileID;
        this.FileName = sFileName;
        return NO_ERROR;
    }

    private boolean isEnter(int markWriteWordID) {//判断是否为回车
        if (setCheckEnter.contains(markWriteWordID)) return true;//回车
        else return false;
    }

    public interface OnMyLongClickListener {
        public void OnLongClick(View view, int x, int y);
    }

    /**
     * 编辑区设置颜色的回调
     */
    public static interface OnClickSetColor {
        /**
         * @param iColor 颜色
         */
        public void OnClick(int iColor);
    }

    /*释放UI所使用的图片缓存*/
    public void ReleaseUIWordBuffer(int iBeginID) {
        if (iBeginID == -1) synchronized (m_mapUIWordBuffer) {
            m_mapUIWordBuffer.clear();
        }
        else {//只保留显示范围前后的缓存
            int iSpeedRange = 500;
            int iCount = getWidth() * getHeight() / (WORD_WIDTH * WORD_HEIGHT);
            int iMin = getIndexById(iBeginID) - iSpeedRange;
            int iMax = iCount + iMin + iSpeedRange;
            synchronized (m_mapUIWordBuffer) {
                Iterator iter = m_mapUIWordBuffer.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    int iID = (int) entry.getKey();
                    int iIndex = getIndexById(iID);
                    if (iIndex < iMin || iIndex > iMax) iter.remove();
                }
            }
        }
    }

    /**
     * -1 for ids not in the index, which puts them outside any range kept by ReleaseUIWordBuffer
     * unless that range starts below 0.
     */
    private int getIndexById(int iWriteWordID) {
        WordIDTouch wCurrent = mapWriteWordID.get(iWriteWordID);
        return wCurrent != null ? wCurrent.iIndex : -1;
    }

    /**
     * Decoded bitmaps for drawing; a null value is a placeholder set by cacheWordId while a word
     * is being loaded, so another thread skips it and onDraw draws nothing for it.
     */
    Map<Integer, Bitmap> m_mapUIWordBuffer = new HashMap<Integer, Bitmap>();//UI显示用的字图片缓存
    private ArrayList<WordInfo> m_listUIShowWords = new ArrayList<WordInfo>();//屏幕上显示的字
    /**
     * Lets only one layout pass run at a time across the UI and worker threads.
     */
    private AtomicBoolean m_bShowLock = new AtomicBoolean(false);
    /**
     * Top and last laid-out word; both stay -1 until the first layout, and cacheForShowBegin waits
     * for that.
     */
    private int m_iShowBeginFirstId = -1;//准备显示的第一个字
    private int m_iShowBeginLastId = -1;//准备显示的最后一个字

    /**
     * 显示
     *
     * @param iWriteWordID 屏幕左上角的第一个写字ID
     * @return NO_ERROR 成功，其余为失败
     */
    private int showBeginWriteWordID(int iWriteWordID) {
        // Taken at once after waiting for any other rebuild and for a non-zero height; held while
        // the screen maps are rebuilt from iWriteWordID.
        while (getHeight() <= 0 || !m_bShowLock.compareAndSet(false, true)) Func.Sleep(10);//宽度为零也不成
        // Counted here from the size, which a thread can see before onLayout has counted it, and
        // for a new word size.
        widthRow = (getWidth() - LEFT_MARGIN - RIGHT_MARGIN) / WORD_WIDTH - 1;
        heightRow = (getHeight() - TOP_MARGIN - DOWN_MARGIN) / WORD_HEIGHT - 1;
        // With an empty index the loop starts at 0 and lays out nothing.
        if (mapWriteWordID.size() <= 0) iWriteWordID = 0;
        m_iShowBeginFirstId = iWriteWordID;
        nowWidthRow = 0;
        nowHeightRow = 0;
        synchronized (mapPath2WriteWordID) {
            mapPath2WriteWordID.clear();
        }
        synchronized (m_listUIShowWords) {
            m_listUIShowWords.clear();
        }
        int i;
        for (i = m_iShowBeginFirstId; i > 0 && m_bIsFileClose == false; i = getNextWordWriteIDByID(i)) {
            // The word that crosses the bottom edge is still recorded as the last id and under its
            // key before the loop stops, but it is not added to the drawn list.
            m_iShowBeginLastId = i;
            synchronized (mapPath2WriteWordID) {
                mapPath2WriteWordID.put(nowWidthRow + "," + nowHeightRow, i);
            }
            getNewTopCoordinate(bPaiBan);
            if (bPaiBan) {
                if (Top.iY > getHeight()) break;
                if (isEnter(i)) {
                    // An enter sends the next word to column 0; checkEnter decides whether the row
                    // also advances.
                    nowHeightRow = checkEnter(i, nowWidthRow, nowHeightRow);
                    nowWidthRow = 0;
                }
            } else {
                if (Top.iX < 0) break;
                if (isEnter(i)) {
                    nowHeightRow = 0;
                    nowWidthRow++;
                }
            }
            synchronized (m_listUIShowWords) {
                m_listUIShowWords.add(new WordInfo(i, Top.iX, Top.iY));
            }
        }//显示范围记录
        // During an animated scroll the index of the first word past the screen is shown as a
        // share of all words: stopping at index 450 of 1000 gives "45%", and reaching the end
        // gives "100%".
        if (m_bShowProgress) {
            if (i > 0) {
                float fProgress = 100f * getIndexById(i) / mapWriteWordID.size();
                Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, (int) (fProgress) + "%");
            } else Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "100%");
        }
        // A draw in the last 58 ms already showed the state, so no further redraw is posted then.
        if (System.currentTimeMillis() - m_lLastOnDrawTime > 58) postInvalidate();
        m_bShowLock.set(false);
        return NO_ERROR;
    }

    //处理回车，返回回车后的行号
    private int checkEnter(int iWriteWordID, int nowWidthRow, int nowHeightRow) {
        if (iWriteWordID == iFirstWriteWordID || isEnter(getLastWriteWordID(iWriteWordID))
                || (nowWidthRow != 0 && nowWidthRow != 1))
            return nowHeightRow + 1;
        return nowHeightRow;
    }

    /*整理出缓存*/
    private void cacheWordId(int iWriteWordID) {
        if (isEnter(iWriteWordID) || m_mapUIWordBuffer.containsKey(iWriteWordID)) return;
        else UIWordBufferAddWord(iWriteWordID, null);
        Bitmap b = getImageFromCache(iWriteWordID);
        if (b == null) b = loadSingleWord(iWriteWordID);
        if (b != null) UIWordBufferAddWord(iWriteWordID, b);
        else UIWordBufferDelWord(iWriteWordID);
    }

    /*向UI缓存区域添加内容*/
    private void UIWordBufferAddWord(int iWriteWordID, Bitmap b) {
        synchronized (m_mapUIWordBuffer) {
            m_mapUIWordBuffer.put(iWriteWordID, b);
        }
    }

    private void UIWordBufferDelWord(int iWriteWordID) {
        synchronized (m_mapUIWordBuffer) {
            m_mapUIWordBuffer.remove(iWriteWordID);//去掉null，下次还可以尝试缓存
        }
    }

    /**
     * Stroke width factors indexed by paint size minus 1: size 1 gives 0.1, the default 10 gives
     * 1.0, 20 gives 2.0.
     */
    private static final float[] PAINT_SIZE = {0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f};

    /**
     * 画一段路线
     */
    private void DrawOneTrackPath(BrushstrokePath pArrayList, Canvas canvas, Paint paintPoto) {
        paintPoto.setColor(pArrayList.iColor);
        List<OneTrackPath> listPath = pArrayList.listPath;
        if (listPath.size() > 1) {
            for (int i = 0; i < listPath.size(); ++i) {
                OneTrackPath pOneTrack = listPath.get(i);
                paintPoto.setStrokeWidth(pOneTrack.iRadius * PAINT_SIZE[m_iPaintSize - 1]);
                canvas.drawLine(pOneTrack.ponitBegin.iX, pOneTrack.ponitBegin.iY, pOneTrack.ponitEnd.iX, pOneTrack.ponitEnd.iY, paintPoto);
            }
        } else if (listPath.size() == 1) {
            OneTrackPath pOneTrack = listPath.get(0);
            paintPoto.setStrokeWidth(3);
            canvas.drawPoint(pOneTrack.ponitEnd.iX, pOneTrack.ponitEnd.iY, paintPoto);
        }
    }

    private static final int WORD_TYPE_COMPUTER_WORD = 1;//机器字
    private static final int WORD_TYPE_WRITE_WORD = 2;//手写字

    /**
     * Exactly one of the two data fields is set, matching iType, by getPath.
     */
    class WordData {
        ComputerWord ComputerWordData;
        List<Brushstroke> WriteWordData;
        int iType = WORD_TYPE_COMPUTER_WORD;
    }

    class ComputerWord {
        String text;
        int iColor = Color.BLACK;
    }

    class Brushstroke {
        public int iColor = Color.BLACK;
        public List<PenTrack> listPath = new ArrayList<PenTrack>();
    }

    class ComputerWordToPhoto {
        float fX = 0;
        float fY = 0;
        int iColor = Color.BLACK;
        String sText = "";// 字符
    }

    /**
     * A laid-out word and the top-left pixel of its cell, before the scroll offset.
     */
    class WordInfo {
        int ID = 0;
        float fX = 0;
        float fY = 0;

        public WordInfo(int ID, float fX, float fY) {
            this.ID = ID;
            this.fX = fX;
            this.fY = fY;
        }
    }

    /*私有类，存储WriteWordID关系表*/
    class WordIDTouch {
        int iIndex = 0;
        int iLastWordID = 0;
        int iNextWordID = 0;

        public WordIDTouch(int iIndex, int iLastWordID, int iNextWordID) {
            this.iIndex = iIndex;
            this.iLastWordID = iLastWordID;
            this.iNextWordID = iNextWordID;
        }
    }

    private WordData getPath(int iWriteWordID, String sWordData) {
        if (isDebug) Log.d("getPath", "开始加载ID：" + iWriteWordID);
        WordData pWordData = new WordData();
        if (sWordData.length() > 1 && sWordData.startsWith("@")) {
            ComputerWord pComputerWord = new ComputerWord();
            if (sWordData.length() >= 2) pComputerWord.text = sWordData.substring(1, 2);//文字
            if (sWordData.length() >= 3 && sWordData.charAt(2) == '(') {
                int i = sWordData.indexOf(')', 3);
                if (i != -1) pComputerWord.iColor = Integer.parseInt(sWordData.substring(3, i));//色彩
            } else pComputerWord.iColor = m_iOldVersionFileColor;
            pWordData.iType = WORD_TYPE_COMPUTER_WORD;
            pWordData.ComputerWordData = pComputerWord;
        } else {
            List<Brushstroke> listBrushstroke = new ArrayList<>();
            Brushstroke pBrushstroke = new Brushstroke();
            /*点*/
            for (int i = 0; i < sWordData.length(); i++) {
                PenTrack pPenTrack = new PenTrack();
                String sChar = sWordData.substring(i, i + 1);
                if (sChar.equals("$") && (i + 5) < sWordData.length()) {
                    pPenTrack.iX = Func.String2Float("0." + sWordData.substring(i + 1, i + 3));
                    pPenTrack.iY = Func.String2Float("0." + sWordData.substring(i + 4, i + 6));
                    i += 5;
                } else if (sChar.equals("[") && (i + 5) < sWordData.length()) {//笔画开始
                    pBrushstroke = new Brushstroke();
                    pPenTrack.iX = Func.String2Float("0." + sWordData.substring(i + 1, i + 3));
                    pPenTrack.iY = Func.String2Float("0." + sWordData.substring(i + 4, i + 6));
                    i += 5;
                } else if (sChar.equals("\\") && (i + 1) < sWordData.length()) {
                    // A backslash-n pair adds a stroke holding one new PenTrack; the following 'n'
                    // then falls into the skip branch.
                    if (sWordData.substring(i + 1, i + 2).equals("n")) {
                        pBrushstroke = new Brushstroke();
                        pBrushstroke.listPath.add(pPenTrack);
                        listBrushstroke.add(pBrushstroke);
                        continue;
                    }
                } else {
                    if (sChar.equals("]")) {//笔画结束，可带颜色
                        if (sWordData.length() > i + 2 && sWordData.substring(i + 1, i + 2).equals("(")) {
                            int j = sWordData.indexOf(')', i + 1);
                            if (j != -1) pBrushstroke.iColor = Integer.parseInt(sWordData.substring(i + 2, j));//色彩
                        } else pBrushstroke.iColor = m_iOldVersionFileColor;
                        listBrushstroke.add(pBrushstroke);
                    }
                    continue;
                }
                pBrushstroke.listPath.add(pPenTrack);
            }
            pWordData.iType = WORD_TYPE_WRITE_WORD;
            pWordData.WriteWordData = listBrushstroke;
        }
        if (isDebug) Log.d("getPath", "加载完毕， ID：" + iWriteWordID);
        return pWordData;
    }

    /**
     * 显示
     *
     * @param iNewWriteWordID 新加入的WriteWordID
     * @param isEnterKey      是否是Enter
     * @return NO_ERROR 成功，其余为失败
     */
    public int showWord(int iNewWriteWordID, boolean isEnterKey) {
        cursorWriteWordID = iNewWriteWordID;//光标位置
        if (isEnterKey) setCheckEnter.add(iNewWriteWordID);
        cacheWordId(iNewWriteWordID);
        if (m_iShowBeginFirstId > 0 && m_iShowBeginFirstId != getNextWordWriteIDByID(iNewWriteWordID))
            showBeginWriteWordID(m_iShowBeginFirstId);
        else showBeginWriteWordID(iNewWriteWordID);
        cursorPath = getPathByWriteWordID(iNewWriteWordID);//光标坐标
        //回车
        if (isEnterKey) {
            int iLastWriteWordID = getLastWriteWordID(iNewWriteWordID);
            if (iNewWriteWordID == iFirstWriteWordID || isEnter(iLastWriteWordID)) {
                cursorPath.iX = LEFT_MARGIN;
                cursorPath.iY += WORD_HEIGHT;// 新起一行
            } else {
                cursorPath = getPathByWriteWordID(iLastWriteWordID);//光标坐标
                cursorPath.iX = LEFT_MARGIN;
                cursorPath.iY += WORD_HEIGHT;
            }
        }
        return NO_ERROR;
    }

    /* 记录位置 */
    public int getNewTopCoordinate(boolean isHorizon) {
        if (isHorizon) {
            Top.iX = nowWidthRow * WORD_WIDTH + LEFT_MARGIN;
            Top.iY = nowHeightRow * WORD_HEIGHT + TOP_MARGIN;
            if (nowWidthRow < widthRow) nowWidthRow++;
            else {
                nowWidthRow = 0;
                nowHeightRow++;
            }
        } else {
            Top.iX = getWidth() - nowWidthRow * WORD_WIDTH - WORD_WIDTH - LEFT_MARGIN;
            Top.iY = nowHeightRow * WORD_HEIGHT + TOP_MARGIN;
            if (nowHeightRow < heightRow) nowHeightRow++;
            else {
                nowHeightRow = 0;
                nowWidthRow++;
            }
        }
        return NO_ERROR;
    }

    /*生成图片*/
    private HashMap<Integer, PenTrack> m_mapToPhotoWords = new HashMap<>();//等待写入图片的字及其坐标（回车不写入）

    /**
     * Builds one bitmap of the whole file: renders missing images, clears the text and image
     * caches, lays out every word, then draws each stored image at its cell. The caches are left
     * with keys only, so later loads read images back from the image rows. Returns null if the
     * file closes meanwhile.
     */
    public Bitmap dataToPhoto() {
        /*预处理*/
        int iWordCount = 0;
        for (Integer iWriteWordID : mapWriteWordID.keySet()) {
            if (PV.mapImage.containsKey(getImageId(iWriteWordID)) == false && m_bIsFileClose == false)
                loadSingleWord(iWriteWordID);
            handler.removeMessages(MSG_SHOW_TOAST_SHORT);
            Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "预处理：" + ((++iWordCount * 100) / mapWriteWordID.size()) + "%");
        }
        Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "预处理：100%");
        //清空字的内容，节约内存
        mapWordData.clear();//清掉
        Map<Long, Object> moDatapto = new HashMap<Long, Object>();
        long[] ids = new long[PV.mapImage.size()];
        int i = 0;
        for (long key : PV.mapImage.keySet()) ids[i++] = key;
        for (final long id : ids) moDatapto.put(id, null);
        // Same keys with null values: getImageFromCache treats a present key as cached and reads
        // the row, while loadFrame and onDraw see the key and do not render again.
        PV.mapImage = moDatapto;
        /*转换*/
        int iPhotoMaxWidth = 100000000 / getWidth();//限制图片的大小
        PenTrack pPenTrack = new PenTrack();//当前坐标
        float fPhotoWidth = 0, fPhotoHeight = 0;//图片的长宽
        int iNowWidthRow = 0, iNowHeightRow = 0;//行列下标的临时变量
        if (mapWriteWordID.size() > 0) {
            i = iFirstWriteWordID;
            m_mapToPhotoWords.clear();
            while (i > 0 && m_bIsFileClose == false) {
                if (bPaiBan) {
                    pPenTrack.iX = iNowWidthRow * WORD_WIDTH + LEFT_MARGIN;
                    pPenTrack.iY = iNowHeightRow * WORD_HEIGHT + TOP_MARGIN;
                    //边界控制
                    if (pPenTrack.iY >= iPhotoMaxWidth) break;
                    if (iNowWidthRow < widthRow) ++iNowWidthRow;
                    else {
                        iNowWidthRow = 0;
                        ++iNowHeightRow;
                    }
                    if (isEnter(i)) {
                        iNowHeightRow = checkEnter(i, iNowWidthRow, iNowHeightRow);
                        iNowWidthRow = 0;
                    } else m_mapToPhotoWords.put(i, pPenTrack.copy());
                } else {
                    // In column mode the export places columns left to right from LEFT_MARGIN,
                    // unlike the screen layout.
                    pPenTrack.iX = iNowWidthRow * WORD_WIDTH + LEFT_MARGIN;
                    pPenTrack.iY = iNowHeightRow * WORD_HEIGHT + TOP_MARGIN;
                    if (iNowHeightRow < heightRow) ++iNowHeightRow;
                    else {
                        ++iNowWidthRow;
                        iNowHeightRow = 0;
                    }
                    if (isEnter(i)) {
                        ++iNowWidthRow;
                        iNowHeightRow = 0;
                    } else m_mapToPhotoWords.put(i, pPenTrack.copy());
                }
                if (isEnter(i) == false) {
                    if (pPenTrack.iX > fPhotoWidth) fPhotoWidth = pPenTrack.iX;
                    if (pPenTrack.iY > fPhotoHeight) fPhotoHeight = pPenTrack.iY;
                }
                i = getNextWordWriteIDByID(i);//处理下一个ID
            }
        }

        /*创建*/
        int iBitmapHeight = (int) (pPenTrack.iY + WORD_HEIGHT);//最后一个位置加上一个字的高度
        Bitmap B;
        if (bPaiBan)
            B = Bitmap.createBitmap((int) (fPhotoWidth + WORD_WIDTH), iBitmapHeight, Bitmap.Config.RGB_565);
        else B = Bitmap.createBitmap((int) (pPenTrack.iX + WORD_WIDTH), (int) (fPhotoHeight + WORD_HEIGHT), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(B);
        canvas.drawColor(m_iBackgroundColor);//背景色，不加会是黑色
        Paint paintPoto = new Paint();
        paintPoto.setAntiAlias(true);
        paintPoto.setStyle(Paint.Style.FILL);
        paintPoto.setStrokeJoin(Paint.Join.ROUND);
        paintPoto.setStrokeCap(Paint.Cap.SQUARE);
        paintPoto.setStrokeWidth(Func.dp2px(context, 0.6f));
        /*字体设置*/
        File f = new File(PV.g_sFontUse);
        if (f.exists()) try {
            Typeface tfSong = Typeface.createFromFile(PV.g_sFontUse);
            paintPoto.setTypeface(tfSong);
        } catch (Exception e) {
        }
        /*拼字成图*/
        Cursor cursor = PV.dbImage.query("image", new String[]{"ID", "image"}, "fileid=" + FileID, null, null, null, null);
        if (cursor.getCount() > 0) {
            int fileid_Hand = cursor.getColumnIndex("ID");
            int image_Hand = cursor.getColumnIndex("image");
            i = 0;
            while (cursor.moveToNext() && m_bIsFileClose == false) {
                int id = cursor.getInt(fileid_Hand);//回车不在里面
                PenTrack pWordTrack = m_mapToPhotoWords.get(id);
                // Only ids laid out above are drawn, and each is removed after drawing, so extra
                // image rows for the same id are drawn once.
                if (null != pWordTrack) {
                    byte[] in = cursor.getBlob(image_Hand);
                    canvas.drawBitmap(BitmapFactory.decodeByteArray(in, 0, in.length), pWordTrack.iX, pWordTrack.iY, null);
                    m_mapToPhotoWords.remove(id);//ID存在
                    Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "生成图片：" + ((++i * 100) / mapWriteWordID.size()) + "%");
                }//存在
            }
        }
        cursor.close();
        /*加入分隔线*/
        if (m_bLine && iNowHeightRow != 0) {//有纸张画线
            if (bPaiBan) {
                Bitmap b = Bitmap.createBitmap(getWidth(), 2, Bitmap.Config.ARGB_8888);
                new Canvas(b).drawLine(0, 0, getWidth(), 0, linePaint);
                for (i = 1; i * WORD_HEIGHT < iBitmapHeight; ++i)
                    canvas.drawBitmap(b, 0, TOP_MARGIN + WORD_HEIGHT * i, null);
            } else {
                Bitmap b = Bitmap.createBitmap(2, B.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(b).drawLine(0, 0, 0, B.getHeight(), linePaint);
                for (i = 1; i * WORD_WIDTH < B.getWidth(); ++i)
                    canvas.drawBitmap(b, TOP_MARGIN + WORD_WIDTH * i, 0, null);
            }
        }
        /*返回前处理*/
        if (pPenTrack.iY >= iPhotoMaxWidth)
            Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "内容过多，提前结束！！！");
        else Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "生成图片：100%");
        if (m_bIsFileClose) {
            return null;
        } else return B;
    }

    /*
     * 作用：删除光标所在处的字
     * 原理：本ID的前一个ID关联到本ID的后一个ID，本ID的后一个ID关联到本ID的前一个ID，然后删除本ID。
     */
    public int deleteWord() {
        int iWordID = getCursorWriteWordID();
        if (iWordID <= 0) return NO_ERROR;//第一个位置，什么都不用做
        // Found before the unlink because the search walks the chain through the word being
        // deleted.
        int iShowBeginId = findUpLineFirstWrodID(m_iShowBeginFirstId);
        PV.db.beginTransaction();
        int iLastWordID = getLastWriteWordID(iWordID);
        int iNextWordID = getNextWordWriteIDByID(iWordID);
        /*关联前一个*/
        if (iLastWordID > 0) updateLastWord(iLastWordID, iNextWordID);
        else updateFirstWordID(iNextWordID);
        /*关联后一个*/
        if (iNextWordID > 0) updateLastWrodId(iNextWordID, iLastWordID);
        PV.db.delete("WriteWord", "FileID = " + FileID + " and WriteWordID = " + iWordID, null);
        mapWriteWordID.remove(iWordID);
        setCheckEnter.remove(iWordID);
        PV.db.setTransactionSuccessful();
        PV.db.endTransaction();
        /*更新显示*/
        if (iWordID == m_iShowBeginFirstId) showBeginWriteWordID(iNextWordID > 0 ? iNextWordID : iShowBeginId);
        else if (iNextWordID == m_iShowBeginFirstId) showBeginWriteWordID(iShowBeginId);
        else showBeginWriteWordID(m_iShowBeginFirstId);
        /*重置光标*/
        cursorWriteWordID = iLastWordID;
        cursorPath = getPathByWriteWordID(iLastWordID);//光标坐标
        if (isEnter(iLastWordID)) {
            cursorPath.iX = LEFT_MARGIN;
            cursorPath.iY += WORD_HEIGHT;
        }
        // True after deleting the first word, and also when the last word of the file is deleted,
        // since both ids are then 0; the cursor returns to the top-left corner.
        if (iNextWordID == iFirstWriteWordID) {
            cursorWriteWordID = HAND_OF_THIS_FILE;//文件最开始，没有写字ID
            cursorPath.iX = LEFT_MARGIN;
            cursorPath.iY = TOP_MARGIN;
        }
        /*更新文件修改时间SSS*/
        updateLastModifyDate();
        /*更新文件修改时间EEE*/
        refreshWordIndex();
        // Cursor forced visible so the user sees where it moved after the delete.
        cursorPaint.setColor(Color.BLACK);
        CursorColorFlag = CUROSR_CORLOR_BLACK;
        return NO_ERROR;
    }

    /*通过写字ID获取坐标*/
    public PenTrack getPathByWriteWordID(int iWriteWordID) {
        PenTrack getPenTrack = null;
        synchronized (mapPath2WriteWordID) {
            for (Map.Entry<String, Integer> entry : mapPath2WriteWordID.entrySet()) {
                if (iWriteWordID != entry.getValue()) continue;
                String sEntryKey = entry.getKey();
                getPenTrack = new PenTrack();
                getPenTrack.iX = Integer.valueOf(sEntryKey.substring(0, sEntryKey.indexOf(','))) * WORD_WIDTH + LEFT_MARGIN + WORD_WIDTH;
                getPenTrack.iY = Integer.valueOf(sEntryKey.substring(sEntryKey.indexOf(',') + 1)) * WORD_HEIGHT + TOP_MARGIN;
                break;
            }
        }
        if (getPenTrack == null) {
            getPenTrack = new PenTrack();
            getPenTrack.iX = LEFT_MARGIN;
            getPenTrack.iY = TOP_MARGIN;
            Log.e(TAG, "没查询到该手写字ID对应的显示位置坐标，字ID为：" + iWriteWordID + "。");
        }
        return getPenTrack;
    }

    /*更新最后修改日期*/
    public void updateLastModifyDate() {
        String sql = "Update FileInfo set LastModifyDate = '" + Func.getDateString("yyyy-MM-dd HH:mm:ss") + "' where FileID = " + FileID + ";";
        PV.db.execSQL(sql);
    }
}
