/*
 * Shows one stored handwritten file and lets the user add, delete and style characters written on
 * a pad inside a sliding drawer. onCreate reads the file id, name and new-file flag from the
 * intent and wires the controls in initUI. It then loads the file into the ShowView and, for the
 * copybook file, fills the copybook text. Characters flow from the WriteView into the ShowView
 * through SaveWord, and each save or delete posts MSG_LOCK_PW_WORD so the handler re-highlights
 * the current copybook character. UI feedback goes through the Handler, which drops messages once
 * onDestroy has set m_bIsClose; pad height and background color persist in Func.m_spAppSettings.
 */
package MelnoRen.Activity;

import MelnoRen.View.SetupView;
import MelnoRen.View.ShowView;
import MelnoRen.View.WriteView;
import MelnoRen.util.ConciseToast;
import MelnoRen.util.FileUtil;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

public class Activity02ShowFile extends Activity 
{
	private final String TAG = "Activity02ShowFile.java";
	private final boolean isDebug=false;
	private final int NO_ERROR = 0;
	/**
	 * Value that WriteView.CleanView returns when the pad holds no strokes, which cleanWrite takes
	 * as the signal to delete a character from the file instead.
	 */
	private final int DELETE_WORD=101;
	/**
	 * Row key of the file in the FileInfo and WriteWord tables, taken from the intent extra
	 * "FileID" in initActivity; compared with Activity01MelnoRen.FILE_ID_COPYBOOK to switch on
	 * copybook caching.
	 */
	private int FileID =0;
	private String FileName="";
	private int nRet= 0;
	/**
	 * Set in onDestroy; the handler checks it first, so delayed messages such as the resize or
	 * flash loop do nothing after the views are gone.
	 */
	private boolean m_bIsClose = false;
	private int m_iBackgroundColor = 0xFFFFFBB2;//默认的窗体背景颜色
	/**
	 * True only while a file opened as new has not been renamed; CheckToDeleteFile removes such a
	 * file on finish if it is still empty.
	 */
	private boolean m_bNewFile = false;//是否是一个新建的文档
	//下面是控件集
	private View m_vParentLayout;
	private LinearLayout m_llBack;
	private TextView m_tvActivityTitle;
	private Button m_btnAd;
	private ShowView m_vShowFile =null;
	private EditText Edit_FileName = null;
	private Button btn_EditFileName = null;	
	private TextView m_tvADText,m_tvADText_Bottom;
	private Button m_btnChangeBG;
	private Button m_btShare,m_btMakePhoto,m_btDelete;
	public SlidingDrawer Drawer_edit = null;    //抽屉控件 抽屉展开
	private TextView tv_imageViewIcon = null;                    //抽屉展开 按钮文本	
	private WriteView m_vWriteView = null;        //用户写字板
	private ImageView but_resize = null;
	private SetupView m_svColorSet = null;//颜色设置界面
	private Button but_save=null;                                //保存按钮
	private EditText m_etRemind = null;
	private Button but_RemindClear = null;//清空编辑
	private Button but_enter = null;                          //回车按钮
	private Button but_clean = null;                          //删除按钮
	
	//返回
	protected OnClickListener onClickFinish = new OnClickListener()
	{
		public void onClick(View v) 
		{
			finish();
		}  
	};

	//广告事件
	private OnClickListener onClickADText = new OnClickListener()
	{
		public void onClick(View v)
		{
			Func.PostUrlThread( Func.m_sServicerPath + "ReportUserInfo?ShowFile_ShowAD" );			
		}
	};
	

	//手写板调整大小
	private float m_fLastX = 0, m_fLastY = 0;
	/**
	 * Distinguishes a drag, which resizes step by step, from a tap on the resize handle, which
	 * toggles between a small and the saved height.
	 */
	private boolean m_bHasMove = false;//判断是否有移动调整，还是单击调整大小
	private OnTouchListener onTouchResizeWriteView = new OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			// Coordinates are relative to the resize handle, so the deltas below measure finger
			// travel across it.
			float fX =  event.getX();  
			float fY =  event.getY();  
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				view.setBackgroundColor( 0xDDEFEFEF );	
				m_fLastX = fX;
				m_fLastY = fY;
				m_bHasMove = false;
			}else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Moves under 18 px on both axes are ignored and the last point is kept, so small
				// jitter accumulates until one step of 18 px is earned.
				if( Math.abs(fX - m_fLastX) < 18 && Math.abs(fY - m_fLastY) < 18)
				{
					return true;
				}
				
				// Uses whichever axis moved more; a positive value (finger moved left or up) grows
				// the pad. Example: last (100,200), now (95,170): |dx|=5 < |dy|=30, so fMove = 30
				// and the height grows by 18.
				float fMove = ( Math.abs( m_fLastX - fX) > Math.abs( m_fLastY - fY ) ) ?  m_fLastX - fX : m_fLastY - fY;
				
				// Each accepted move changes the height by exactly 18 px regardless of how far the
				// finger went.
				int nH = m_vWriteView.getHeight() + (fMove>0 ? 18 : -18);
				// Shrinking stops once the new height would be 100 px or less; growing is capped
				// only in portrait (screen taller than wide), at two thirds of the usable height.
				if( nH < m_vWriteView.getHeight() && nH <= 100 )
				{
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "不能再小了。。。");
				}else if( nH > m_vWriteView.getHeight()
						&& Func.getScreenHeight(getThis()) > Func.getScreenWidth(getThis())
						&& nH >= Func.getUsableHeight(getThis()) * 2/3 )
				{
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "不能再大了。。。");
				}else 
				{
					setWriteViewHeight(nH);
					// The new height is saved at every step so the next open and the tap toggle
					// restore it.
					Func.m_spAppSettings.edit().putInt("PARAM_WRITE_VIEW_HEIGHT", nH).commit();
				}
				
				m_fLastX = fX;
				m_fLastY = fY;
				m_bHasMove = true;
			}else if( event.getAction() == MotionEvent.ACTION_UP )
			{	
				view.setBackgroundColor( Color.TRANSPARENT );
				// A tap (no accepted move and under 6 px of travel) toggles size: a pad above 180
				// px drops to 180; a pad at or below 180 returns to the saved height, 300 if none
				// is saved.
				if( Math.abs(m_fLastX - fX) < 6 && Math.abs(m_fLastY - fY) < 6 && !m_bHasMove)
				{
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "拖拉可调整大小。");
					int nHeight = 180;
					if( m_vWriteView.getHeight() <= 180) 
					{
						nHeight = Func.m_spAppSettings.getInt("PARAM_WRITE_VIEW_HEIGHT", 300);
					}
					setWriteViewHeight(nHeight);
				}
			}	
			return true;
		}		
	};

	private OnClickListener RemindClear = new OnClickListener()
	{
		public void onClick(View v)
		{
			m_etRemind.setText("");
		}
	};
	
	private TextWatcher StudyTextChange = new TextWatcher() 
	{
		public void onTextChanged(CharSequence sequence, int start, int before, int count) 
		{			
			// Runs on every edit, including the setText calls in startCopybook and the
			// MSG_LOCK_PW_WORD highlight, so the pad's copybook text always matches the edit box.
			String sCopybook = sequence.toString();
			m_vWriteView.setStudyText(sCopybook);    //设置临帖文字
			m_vWriteView.StartPracticeWriting();
			//字帖文件的内容需缓存
			if( FileID == Activity01MelnoRen.FILE_ID_COPYBOOK ) 
			{
				Func.m_spAppSettings.edit().putString("PARAM_COPYBOOK_CACHE", sCopybook).commit();
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}
		
		public void afterTextChanged(Editable editable)
		{
			
		}		
	};

	//消息处理
	private final int MSG_SHOW_TOAST_SHORT 				= 0;
	private final int MSG_SHOW_TOAST_LONG 				= 1;
	private final int MSG_SHOW_REMIND_DIALOG 			= 6;	
	private final int MSG_GET_AND_INIT_WRITE_VIEW_SIZE 	= 12;
	private final int MSG_AD_FLASH_1					= 13;
	private final int MSG_AD_FLASH_2 					= 14;
	private final int MSG_LOCK_PW_WORD 					= 15;
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{			
			// Guard against messages that arrive after onDestroy, including delayed ones.
			if(m_bIsClose)
			{
				return;
			}
			super.handleMessage(msg);			
			switch (msg.what) 
			{
				case MSG_SHOW_TOAST_SHORT:				
					m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_SHORT).setGravity(Gravity.CENTER).show();
				break;
				case MSG_SHOW_TOAST_LONG:
					m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_LONG).setGravity(Gravity.CENTER).show();
				break;								
				case MSG_SHOW_REMIND_DIALOG:
					AlertDialog.Builder adb=new AlertDialog.Builder(Activity02ShowFile.this);
					adb.setTitle("提醒")
						.setMessage(  (String)msg.obj )
						.setCancelable(false)
						.setPositiveButton("知道了。。。",null).show();
				break;
				case MSG_GET_AND_INIT_WRITE_VIEW_SIZE:
					// Posted once, a second after initUI; by then the layout has run, so
					// but_clean.getHeight() is measured and setWriteViewHeight clamps against the
					// real space instead of a zero-height button.
					setWriteViewHeight( Func.m_spAppSettings.getInt("PARAM_WRITE_VIEW_HEIGHT", 500));
				break;
				// Flash cycle for the two promo text views: red for 100 ms, then white for 8 s,
				// then red again, repeating until m_bIsClose stops the handler.
				case MSG_AD_FLASH_1:
					m_tvADText.setTextColor(Color.RED);
					m_tvADText_Bottom.setTextColor(Color.RED);
					handler.sendEmptyMessageDelayed(MSG_AD_FLASH_2, 100);
					break;
				case MSG_AD_FLASH_2:
					m_tvADText.setTextColor(Color.WHITE);
					m_tvADText_Bottom.setTextColor(Color.WHITE);
					handler.sendEmptyMessageDelayed(MSG_AD_FLASH_1, 8000);//8秒钟换字
					break;
				case MSG_LOCK_PW_WORD:
					//当前要临写的字的位置
					int nMatchIndex = m_vWriteView.getStudyTextIndex();
					
					//高亮当前要临写的字
					String sRemind = m_etRemind.getText().toString();
					// Texts of three characters or fewer get no highlight or cursor move.
					if( sRemind.length() > 3 ) 
					{
						SpannableString s = new SpannableString( sRemind );
			            // Colors exactly one character red at the pad's current study index; the
			            // index must be within the text or setSpan throws.
			            s.setSpan( new ForegroundColorSpan(Color.RED), nMatchIndex, nMatchIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			            // setText fires StudyTextChange, which hands the text to the pad again and
			            // restarts practice, so the index read before is written back right after.
			            m_etRemind.setText(s);
			      
			            m_vWriteView.setStudyTextIndex(nMatchIndex);
			            
			            //光标放在当前字之后3个字处
			            int nEditCursorIndex = nMatchIndex;
			            // Places the cursor three characters past the highlight when the text
			            // allows it, otherwise on the highlight. Example: index 5 in a
			            // 20-character text gives cursor 8; in a 7-character text it stays at 5.
			            if( m_etRemind.getText().length() > nMatchIndex + 3 ) 
			            {
			            	nEditCursorIndex += 3;
			            }
						m_etRemind.setSelection(nEditCursorIndex);					
					}
				// Falls through from MSG_LOCK_PW_WORD into default, which only breaks.
				default:
					break;
			}
		}
	};
	
	//自动输入接口
	private WriteView.AutoInput m_AutoInput = new WriteView.AutoInput()
	{
		@Override
		public void Input()
		{
			// Called by the WriteView when it decides a character is complete in automatic mode;
			// saving goes through SaveWord so the copybook index and highlight advance as with a
			// manual save.
			SaveWord();

			// The one-off dialog explaining the save button modes is considered only after six or
			// more uses and only while the value returned for its counter key is below 1.
			if( Func.getShowFileUseTime() >= 6 ) 
			{
				if( Func.getParamValueAndAdd1("PARAM_INPUT_SWITCH_REMIND") < 1 ) 
				{
					Func.sendMessage(handler, MSG_SHOW_REMIND_DIALOG, 
							"单击‘自动’按钮输入空格、\n长按切‘手动确认’！"
						);
				}
			}
		}
	};
	
	
	//长按保存按钮切换输入方式（0为自动，1为手动）
	private OnLongClickListener m_InputTypeLongClick = new OnLongClickListener()
	{
		public boolean onLongClick(View v)
		{
			// Toggles between the two WriteView input types; setSaveButtonByInputType updates both
			// the pad and the button label.
			if( m_vWriteView.getInputType() == WriteView.IN_PUT_TYPE_AUTO	)
			{
				setSaveButtonByInputType(WriteView.IN_PUT_TYPE_HAND);
				Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "手动输入");			
			}else 
			{
				setSaveButtonByInputType(WriteView.IN_PUT_TYPE_AUTO);
				Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "自动输入");
			}
			return true;
		}
	};
	
	private OnClickListener clickChangeBG = new OnClickListener()
	{
		public void onClick(View v)
		{
			SwitchBackgroundColor();
		}
	};
	
	//编辑区修改颜色
	private ShowView.OnClickSetColor OnShowViewClickSetColor = new ShowView.OnClickSetColor()
	{
		public void OnClick(int iColor)
		{
			// A color picked from the ShowView is pushed into the SetupView; the false argument is
			// passed through unchanged.
			m_svColorSet.setColor(iColor, false);
		}
	};
	
	//单击编辑区，提醒可调出手写板
	private OnClickListener OnClickShowView = new OnClickListener()
	{
		public void onClick(View v)
		{
			// The tip is shown only while the drawer is closed and while the value returned for
			// its counter key is below 3.
			if( !Drawer_edit.isOpened() && Func.getParamValueAndAdd1("PARAM_DRAWER_OUT_REMIND") < 3 )
			{
				Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "左滑可调出手写板");
			}
		}
	};
	
	
	//创建，创建UI全部视图，判断软件是否处于挂起状态。然后加载文字。
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_02_show_file);
		// Without an open database the screen cannot work; it exits before initActivity, and
		// finish copes because CheckToDeleteFile skips a null m_vShowFile.
		if( PV.db == null ) 
		{
			finish();
			return;
		}
		initActivity();
		initUI();
		
		RemindChangeFileName();
		
		// The copybook file starts from the cached text, or from the built-in passage when the
		// cache is blank or only whitespace.
		if( FileID == Activity01MelnoRen.FILE_ID_COPYBOOK ) 
		{
			String sCopyBook = Func.m_spAppSettings.getString("PARAM_COPYBOOK_CACHE", "");
			if( sCopyBook.trim().equals("")) 
			{
				sCopyBook = "曲曲折折的荷塘上面，弥望的是田田的叶子。叶子出水很高，像亭亭的舞女的裙。层层的叶子中间，零星地点缀着些白花，有袅娜地开着的，有羞涩地打着朵儿的；正如一粒粒的明珠，又如碧天里的星星，又如刚出浴的美人。微风过处，送来缕缕清香，仿佛远处高楼上渺茫的歌声似的。这时候叶子与花也有一丝的颤动，像闪电般，霎时传过荷塘的那边去了。叶子本是肩并肩密密地挨着，这便宛然有了一道凝碧的波痕。叶子底下是脉脉的流水，遮住了，不能见一些颜色；而叶子却更见风致了。月光如流水一般，静静地泻在这一片叶子和花上。薄薄的青雾浮起在荷塘里。叶子和花仿佛在牛乳中洗过一样；又像笼着轻纱的梦。虽然是满月，天上却有一层淡淡的云，所以不能朗照；但我以为这恰是到了好处——酣眠固不可少，小睡也别有风味的。月光是隔了树照过来的，高处丛生的灌木，落下参差的斑驳的黑影，峭楞楞如鬼一般；弯弯的杨柳的稀疏的倩影，却又像是画在荷叶上。塘中的月色并不均匀；但光与影有着和谐的旋律，如梵婀玲上奏着的名曲。";
			}
			startCopybook(sCopyBook);
		}
		
		Func.CountData("PARAM_SHOW_FILE_USED_NUMBER");
		Func.PostUrlThread( Func.m_sServicerPath + "ReportUserInfo?Flag=OpenShowFile" );
	}
	
	/**
	 * Fills the edit box (which triggers StudyTextChange), then sets the study index from the
	 * file's stored word count so practice resumes after the characters already written,
	 * highlights it and scrolls the ShowView to the end.
	 */
	private void startCopybook(String sCopybook)
	{
		m_etRemind.setText(sCopybook);
		m_vWriteView.setStudyText(sCopybook);    //设置临帖文字
		m_vWriteView.setStudyTextIndex(Func.getFileWordNumber(FileID));
		
		handler.sendEmptyMessage(MSG_LOCK_PW_WORD);
		
		m_vShowFile.showFileEnd();
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Runs after super.finish, so every exit path that goes through finish, including delete
		// and back, gets the empty-new-file check.
		CheckToDeleteFile();
	}
	
	//防止创建空白文档
	private void CheckToDeleteFile()
	{
		if( m_vShowFile != null ) 
		{
			if( m_vShowFile.isEmpty() ) 
			{	
				if( m_bNewFile ) 
				{
					Func.deleteFileByFileID(FileID);
				}
			}
		}
	}
	
	//退出，关闭文件
	protected void onDestroy()
	{
		super.onDestroy();
		m_bIsClose = true;
		if( m_Toast != null ) 
		{
			m_Toast.Hide();
		}
		
		// Both views are closed together and only when both were created, which is not the case if
		// onCreate exited early.
		if( m_vShowFile != null && m_vWriteView != null ) 
		{	
			m_vShowFile.CloseFile();
			m_vWriteView.CloseFile();
		}
	}
	
	@Override
	protected void onPause()
	{	
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{	
		super.onResume();	
		// The database can be gone when the screen resumes; the activity then closes instead of
		// working against a null PV.db.
		if( PV.db == null ) 
		{
			finish();
		}
	}	
	
	private ConciseToast m_Toast;
	private PopupWindow popupWindow;  //复制弹框
	public ProgressDialog progressDialog;
	/**
	 * Reads the required intent extras "FileID", "FileName" and "IsNewFile" and the saved
	 * background color; always returns NO_ERROR.
	 */
	public int initActivity()
	{
		m_iBackgroundColor = Func.m_spAppSettings.getInt("PARAM_FILE_BACKGROUND", 0xFFFFFBB2);//默认的窗体背景颜色
		Bundle bun = getIntent().getExtras();
		FileID = bun.getInt("FileID");//文件ID
		FileName = bun.getString("FileName");//文件名
		m_bNewFile = bun.getBoolean("IsNewFile");
				
		m_Toast = new ConciseToast(getApplicationContext());		
		
		return NO_ERROR;		
	}
	
	/**
	 * Passes the file's stored font color to the ShowView before LoadData so characters are drawn
	 * with it.
	 */
	private void getFileWorldColor()
	{
		int nFontColor = Func.getFileColor(FileID);
		m_vShowFile.setOldVersionFileColor(nFontColor);
	}

	//初始化UI
	@SuppressWarnings("deprecation")
	private void initUI()
	{
		// The navigation bar color API exists only from Lollipop onward.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
			//设置底部虚拟按键颜色
			getWindow().setNavigationBarColor(m_iBackgroundColor);
        }
		
		m_vParentLayout = findViewById(R.id.parent);
		m_vParentLayout.setBackgroundColor(m_iBackgroundColor);
		
		m_llBack = (LinearLayout)findViewById(R.id.llBack);
		m_llBack.setOnClickListener(onClickFinish);
		m_tvActivityTitle = (TextView)findViewById(R.id.ActivityTitle);
		m_btnAd = (Button)findViewById(R.id.btnAd);
		m_btnAd.setVisibility(Button.INVISIBLE);
		Edit_FileName = (EditText)findViewById(R.id.FileName);//文件名定义为文件名编辑控件EditText
		Edit_FileName.setOnClickListener(changeFileName);
		Edit_FileName.setText(FileName);
		Edit_FileName.setBackgroundColor(m_iBackgroundColor);
		btn_EditFileName = (Button)findViewById(R.id.EditFileName);
		btn_EditFileName.setOnClickListener(saveNewFileName);
		
		m_vShowFile = (ShowView)findViewById(R.id.ShowFile);
		m_vShowFile.setFileInfo( FileID, FileName );
		m_vShowFile.setOnClickSetColor(OnShowViewClickSetColor);
		m_vShowFile.setOnClickListener(OnClickShowView);
		m_vShowFile.setOnMyLongClickListener(OnLongClickShowView);
		m_vShowFile.setBackgroundColor(m_iBackgroundColor);
		m_tvADText = (TextView)findViewById(R.id.ADText);
		m_tvADText.setOnClickListener(onClickADText);
		m_tvADText_Bottom = (TextView)findViewById(R.id.ADText_Bottom);
		m_tvADText_Bottom.setOnClickListener(onClickADText);
		m_btnChangeBG = (Button)findViewById(R.id.ChangeBG);
		m_btnChangeBG.setOnClickListener(clickChangeBG);
		
		m_btShare = (Button)findViewById(R.id.share);
        m_btShare.setOnClickListener(OnClickShare);
        
		m_btMakePhoto = (Button)findViewById(R.id.MakePhoto);
		m_btMakePhoto.setOnClickListener(OnClickMakePhoto);
		
		m_btDelete = (Button)findViewById(R.id.Delete);
		m_btDelete.setOnClickListener(OnClickDelete);
		
		tv_imageViewIcon = (TextView)findViewById(R.id.imageViewIcon);
		Drawer_edit = (SlidingDrawer)findViewById(R.id.edit);
		Drawer_edit.setOnDrawerOpenListener( new DrawerOpen() );
		Drawer_edit.setOnDrawerCloseListener( new DrawerClose() );
		m_vWriteView = (WriteView)findViewById(R.id.chinaView);//汉字输入面板ChinaView
		m_vWriteView.setAutoInput(m_AutoInput);
		but_resize = (ImageView)findViewById(R.id.resize);
		but_resize.setOnTouchListener(onTouchResizeWriteView);
		
		m_svColorSet = (SetupView)findViewById(R.id.setupView);
		m_svColorSet.setFileInfo(FileID);
		
		//设置默认输入类型
		but_save = (Button)findViewById(R.id.save);//保存按钮
		setSaveButtonByInputType( Func.getInputType() );
		but_save.setOnClickListener(saveWord);//保存单个字
		but_save.setOnLongClickListener( m_InputTypeLongClick );	
		but_save.getBackground().setAlpha(208);//设置透明度为ff为不透明，00为透明
		
		but_enter = (Button)findViewById(R.id.enter);//回车按钮
		but_enter.setOnClickListener(saveEnter);
		but_enter.getBackground().setAlpha(208);
		
		m_etRemind = (EditText)findViewById(R.id.remind);
		m_etRemind.addTextChangedListener(StudyTextChange);
		
		but_RemindClear = (Button)findViewById(R.id.remind_clear);
		but_RemindClear.setOnClickListener(RemindClear);
		
		//删除按钮
		but_clean = (Button)findViewById(R.id.clean);
		but_clean.setOnClickListener(cleanWrite);
		but_clean.setOnLongClickListener( new ContinueDelete() );
		but_clean.setOnTouchListener( new StopDelete() );
		but_clean.getBackground().setAlpha(208);
		
		//组件设置结束
		getFileWorldColor(); //设置旧版文件颜色
		// Loading must follow setFileInfo and getFileWorldColor so the right file is read and
		// drawn in its color; an empty file opens the drawer straight away for writing.
		m_vShowFile.LoadData();//加载全部文字
		if( m_vShowFile.isEmpty() ) 
		{
			Drawer_edit.open();
		}
		
		// First sizing happens before layout, so the clamp may use a zero button height; the
		// delayed MSG_GET_AND_INIT_WRITE_VIEW_SIZE repeats it with measured sizes.
		setWriteViewHeight( Func.m_spAppSettings.getInt("PARAM_WRITE_VIEW_HEIGHT", 500) );
		
		handler.sendEmptyMessageDelayed(MSG_GET_AND_INIT_WRITE_VIEW_SIZE, 1000);
	}
	
	/**
	 * Clamps the requested height to the usable screen height minus the delete button's height,
	 * then keeps the pad at a 230:300 width-to-height ratio with integer division. Example: 500 px
	 * gives width 500*230/300 = 383; if only 420 px is usable and the button is 60 px, 500 becomes
	 * 360 with width 276.
	 */
	private void setWriteViewHeight(int nHeight)
	{
		ViewGroup.LayoutParams params_view = m_vWriteView.getLayoutParams();
		if( nHeight < Func.getUsableHeight(getThis()) - but_clean.getHeight()) 
		{
			params_view.height = nHeight;
		}else 
		{
			params_view.height = Func.getUsableHeight(getThis()) - but_clean.getHeight();
		}
		
		params_view.width = params_view.height*230/300;
		m_vWriteView.setLayoutParams(params_view);
	}
	
	//切换保存按钮的输入功能（1为手动，其他为自动）
	private void setSaveButtonByInputType(int nInputType)
	{
		if( nInputType == WriteView.IN_PUT_TYPE_HAND )
		{
			m_vWriteView.setInPutType( WriteView.IN_PUT_TYPE_HAND );
			but_save.setText("好");
		}else 
		{
			m_vWriteView.setInPutType( WriteView.IN_PUT_TYPE_AUTO );
			but_save.setText("自动");
		}
	}
	
	//循环切换背景颜色
	private void SwitchBackgroundColor()
	{
		// Cycles the background through a fixed ring of six values; any value outside the ring,
		// such as a white already set, restarts from the default 0xFFFFFBB2.
		switch( m_iBackgroundColor )
		{
		case 0xFFD9F2FF:
			m_iBackgroundColor = 0xFFECECEC;
			break;
		case 0xFFECECEC:
			m_iBackgroundColor = 0xFFF1F7B2;
			break;
		case 0xFFF1F7B2:
			m_iBackgroundColor = 0xFFFFE0E0;
			break;
		case 0xFFFFE0E0:
			m_iBackgroundColor = Color.WHITE;
			break;
		case 0xFFFFFBB2:
			m_iBackgroundColor = 0xFFD9F2FF;
			break;
		default:
			m_iBackgroundColor = 0xFFFFFBB2;
			break;
		}
		
		m_vParentLayout.setBackgroundColor(m_iBackgroundColor);
		m_vShowFile.setBackgroundColor(m_iBackgroundColor);
		Edit_FileName.setBackgroundColor(m_iBackgroundColor);
		m_etRemind.setBackgroundColor(m_iBackgroundColor);
		// Re-applies transparency because setting a new background color replaces the previous
		// background drawable.
		m_etRemind.getBackground().setAlpha(208);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setNavigationBarColor(m_iBackgroundColor);
		}
		Func.m_spAppSettings.edit().putInt("PARAM_FILE_BACKGROUND", m_iBackgroundColor).commit();
	}
	
	private OnClickListener OnClickShare = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{			
			// Renders the whole file to one bitmap on the UI thread before sharing it.
			Bitmap bmFile = m_vShowFile.dataToPhoto();
			sentMMS( bmFile );
			
			Func.CountData("PARAM_SHARE_USED_NUMBER");
			Func.PostUrlThread( Func.m_sServicerPath + "ReportUserInfo?Flag=OpenShare" );	
		}
	};	
	
	private OnClickListener OnClickMakePhoto = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The button stays disabled while the worker thread renders and saves, and is
			// re-enabled through runOnUiThread because views may only be touched on the UI thread.
			m_btMakePhoto.setEnabled(false);
			new Thread() 
			{
				@Override
				public void run() {
					Bitmap bmFile = m_vShowFile.dataToPhoto();
					SaveBitmap2FileAndShow( bmFile );
					
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							m_btMakePhoto.setEnabled(true);
						}
					});
				}
			}.start();
			Func.CountData("PARAM_TO_PHOTO_USED_NUMBER");
			Func.PostUrlThread( Func.m_sServicerPath + "ReportUserInfo?Flag=OpenToPhoto" );	
		}
	};

	OnClickListener saveNewFileName = new OnClickListener()
	{
		public void onClick(View v)
		 {
			 String sFileName = Edit_FileName.getText().toString().trim();
			 // Blank or whitespace-only names are refused, and so are names containing any of \ /
			 // : * ? " < > |, which cannot appear in file names.
			 if( sFileName.equals("") ) 
				{
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "文件名不允许为空！");
					return;
				}
			 
			 if( sFileName.indexOf('\\') >= 0 || sFileName.indexOf('/') >=0 
					 || sFileName.indexOf(':') >=0 || sFileName.indexOf('*') >=0
					 || sFileName.indexOf('?') >=0 || sFileName.indexOf('\"') >=0
					 || sFileName.indexOf('<') >=0 || sFileName.indexOf('>') >=0
					 || sFileName.indexOf('|') >=0 )
			 {
				 Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "文件名修改失败。\n文件名中不允许包含字符\\/:*?\"<>|，请修改。");
				 return;
			 }
			 
			 FileName= sFileName;//得到EditText里修改的文件名
			 ContentValues values = new ContentValues();
			 values.put("FileName",FileName);
			 // Updates only the name column of the file's row; the ShowView gets the new name
			 // afterwards so images and shares use it.
			 PV.db.update("FileInfo", values, "FileID = ?", new String[]{String.valueOf(FileID)});
			 
			 Edit_FileName.setCursorVisible(false);
			 //隐藏键盘
			 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
			 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		 
			 //隐藏修改按钮
			 btn_EditFileName.setVisibility(Button.GONE);
			 
			 m_vShowFile.setFileInfo( FileID, FileName);
			 
			 // A renamed file counts as kept, so finish no longer deletes it even when it holds no
			 // characters.
			 m_bNewFile = false;
		 }
	};
	
	private ShowView.OnMyLongClickListener OnLongClickShowView = new ShowView.OnMyLongClickListener()
	{
		@Override
		public void OnLongClick(View v, int x, int y)
		{
			// Builds a new popup on every long press and shows it at the touch point reported by
			// the ShowView.
			initPopuptWindow();
			popupWindow.showAtLocation(v, Gravity.LEFT|Gravity.TOP, x, y);
		}		
	};
	
	private OnClickListener OnClickDelete = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Here the positive button cancels and the negative button confirms the delete.
			new AlertDialog.Builder(Activity02ShowFile.this, AlertDialog.THEME_HOLO_DARK)
				.setTitle("删除文件")
				.setMessage("您确定要删除【" + FileName + "】吗?") 
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() 
			    {  
			        @Override  
			        public void onClick(DialogInterface dialog, int which) 
			        {  
			        	if( PV.db != null ) 
			        	{
			        		// Removes the file row and all its written characters, clears the
			        		// cache and leaves; without a database it only reports the error.
			        		PV.db.delete("FileInfo", "FileID = " + FileID, null);
			        		PV.db.delete("WriteWord", "FileID = " + FileID, null);
			        		Func.cleanCache();
			        		finish();
			        	}else 
			        	{
			        		Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?Flag=DeleteFileErr_db_null");
			        	}
			        }  
			    }).show();
		}
	};
	
	protected void initPopuptWindow()
	{
		//加载popwindow的布局文件
		@SuppressLint("InflateParams") 
		View view = getLayoutInflater().inflate(R.layout.popwindow_copy, null, false);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//当点击弹框时关闭popwindow
		view.setOnTouchListener( new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch on the popup dismisses it and clears the field; returning false lets
				// the copy button still receive the touch.
				if( popupWindow != null && popupWindow.isShowing() ) 
				{
					popupWindow.dismiss();//杀死popup
					popupWindow = null;
				}	
				return false;
			}	
		});

		Button btnCopy = (Button)view.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener( new OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();//杀死popup
				// The progress dialog is shown and dismissed around doCopy on the UI thread, so
				// the copy runs in between.
				progressDialog =ProgressDialog.show(getThis(), "温馨提示", "正在加载，请稍候！"); 
				m_vShowFile.doCopy();
				progressDialog.dismiss();
			}
		});		
	}
	
	OnClickListener backIndex = new OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};

	OnClickListener changeFileName = new OnClickListener()
	{
		public void onClick(View v)
		{
			 // Closes the drawer so the name field and its save button are visible while editing.
			 if( Drawer_edit.isOpened() ) 
			 {
				 Drawer_edit.animateClose();
			 }
			 
			 Edit_FileName.setCursorVisible(true);
			 //显示修改图片
			 btn_EditFileName.setVisibility(Button.VISIBLE);
		}
	};
	
	//获取Main_UI
	private Activity02ShowFile getThis()
	{
		return Activity02ShowFile.this;
	}
	
	private void RemindChangeFileName()
	{
		// Shown only for new files, once per open.
		if( m_bNewFile ) 
		{
			Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "单击文件名可修改");
		}
	}
	
	public OnClickListener saveWord = new OnClickListener()
	{
		public void onClick(View v) 
		{
			//自动输入时只在手写板为空时保存（输入空格）
			if( (m_vWriteView.getInputType() != WriteView.IN_PUT_TYPE_AUTO)
					|| m_vWriteView.isSpace() )
			{
				SaveWord();
			}
		}
	};
	
	//保存字
	public void SaveWord()
	{
		m_vShowFile.SaveWord( m_vWriteView.getWordData() );
		// Saving moves the copybook position forward one character, then the handler re-highlights
		// it.
		m_vWriteView.ChangeStudyTextIndex(true);
		
		handler.sendEmptyMessage(MSG_LOCK_PW_WORD);
	}	
	
	OnClickListener cleanWrite =new OnClickListener()
	{
		public void onClick(View v)
		{	
			// The first press clears the strokes on the pad; only a press on an already blank pad,
			// signalled by DELETE_WORD, removes the last character of the file and moves the
			// copybook position back.
			nRet=m_vWriteView.CleanView(); //首先尝试删除手写板上的字
			if(DELETE_WORD==nRet)//手写板无字 则删除m_ShowFileView上的字
			{		
				m_vShowFile.deleteWord();
				m_vWriteView.ChangeStudyTextIndex(false);
				handler.sendEmptyMessage(MSG_LOCK_PW_WORD);
				if ( m_vShowFile.isEmpty() ) 
				{
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "文件已空！");
				}
			
			}else //手写板上的字已清空
			{
				// The tip that the next press deletes is shown while the value returned for its
				// counter key is below 3.
				if( Func.getParamValueAndAdd1("PARAM_DELETE_USE_REMIND_TIME") < 3 ) 
				{
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "再按则为删除！");
				}
			}
		} 
	};
	
	//继续删除
	private volatile boolean m_bDelete  = false;
	class ContinueDelete implements OnLongClickListener
	{
		@Override
		public boolean onLongClick(View view)
		{
			// A long press starts a worker that deletes a character every 10 ms until StopDelete
			// clears the flag on finger release or cancel.
			m_bDelete = true;
			new Thread()
			{
				@Override
				public void run()
				{	
					while(m_bDelete)
					{
						m_vShowFile.deleteWord();
						Func.Sleep(10);
						// The empty-file toast is posted on every loop pass while the file is
						// empty, not once.
						if ( m_vShowFile.isEmpty() ) 
						{
							Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "文件已空！");
						}
					}
				}
			}.start();
			return false;
		}
	}
	
	class StopDelete implements OnTouchListener
	{		
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
			{
				m_bDelete = false;
			}
			// Returns false so the button's normal click and long-click handling still runs.
			return false;
		}
	}
	
	//回车
	OnClickListener saveEnter =new OnClickListener()
	{
		public void onClick(View v)
		{
			// The button is disabled while the line break is saved, so repeated taps on it are
			// ignored during the save.
			v.setEnabled(false);
			m_vShowFile.SaveWord( PV.ENTER );
			v.setEnabled(true);
		}
	};

	//抽屉打开事件
	class DrawerOpen implements OnDrawerOpenListener
	{
		public void onDrawerOpened() 
		{
			tv_imageViewIcon.setBackgroundResource(R.mipmap.handle_back);//推回来把手
			// With the drawer open the function bar and top promo text are hidden to make room for
			// the pad.
			findViewById(R.id.function).setVisibility(View.GONE);//隐藏展开内容后，收缩留下一个把手
			m_tvADText.setVisibility( View.GONE );	
			// Hiding the keyboard needs a focused view; any failure here, such as no focus, is
			// ignored.
			try
			{
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch (Exception e)
			{}
		}
	}

	//抽屉关闭事件
	class DrawerClose implements OnDrawerCloseListener
	{
		public void onDrawerClosed() 
		{
			tv_imageViewIcon.setBackgroundResource(R.mipmap.handle_out);//弹出去的把手	
			findViewById(R.id.function).setVisibility(View.VISIBLE);
		}
	}
	

	//按键点击事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// With the drawer open, back closes it and returns without calling super, so the
			// activity is not left on that press.
			if( Drawer_edit.isOpened() ) 
			{
				Drawer_edit.animateClose();
				return false;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if( Drawer_edit.isOpened() ) 
			{
				Drawer_edit.animateClose();
			}else 
			{
				// The menu key opens the pad only when at least 360 dp of usable height is
				// available; otherwise a toast explains why.
				if( Func.getUsableHeight(this) >= Func.dp2px(getApplicationContext(), 360) ) 
				{
					Drawer_edit.open();
				}else 
				{
					Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "屏幕空间不够，无法弹出手写板。");
				}
			}
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Runs on the worker thread from OnClickMakePhoto; a null bitmap saves nothing.
	 */
	private void SaveBitmap2FileAndShow(Bitmap bitmap) 
	{	 
	      if( bitmap==null ) 
	      {	 
	    	  return;
	      }		      
	      
	      FileUtil.saveMediaStore(getThis(), bitmap, FileName, true);
	}
	
	private void sentMMS(Bitmap bmFile)
	{
		// Stores the bitmap through FileUtil, then offers it to any app that accepts an image via
		// a send chooser, with the file name in the subject.
		Uri uri = FileUtil.saveMediaStore(getThis(), bmFile, FileName, false);
		
		Intent i = new Intent(Intent.ACTION_SEND, Uri.parse("mms://"));
		i.putExtra(Intent.EXTRA_SUBJECT, "分享我的手写文件【" + FileName + "】");
		i.putExtra(Intent.EXTRA_TEXT, "\n\n来自[手写记事本]，传送门：https://app.mi.com/details?id=MelnoRen.Activity");
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(i, "分享到:"));	
	}
}/////////Class end
