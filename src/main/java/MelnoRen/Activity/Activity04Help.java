/*
 * Shows a help gallery of six images with a caption that follows the selected image. onCreate
 * makes sure the shared app settings exist, finishing early if they cannot be initialized. It then
 * fills the captions, builds the image adapter on a worker thread and hands it to the UI thread
 * through a Handler, and finally wires up the listeners. Tapping an image advances to the next
 * one. Dragging left from the last image closes the screen.
 */
package MelnoRen.Activity;

import MelnoRen.adapter.ImageAdapter;
import MelnoRen.util.Func;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * 帮助页：以画廊形式展示帮助图片及对应说明文字，在最后一张继续左滑时关闭
 */
public class Activity04Help extends Activity {

	//该变量为展示用画廊控件
	private GalleryFlow m_galleryFlow=null;
	//该变量为展示内容
	private Integer[] m_Images ={R.mipmap.lz01,R.mipmap.lz02,R.mipmap.help1,R.mipmap.help2,R.mipmap.help3,R.mipmap.help4};
	private TextView m_tvDetail;
	/**
	 * Filled by setHelpsStringArray; caption indexes match gallery positions.
	 */
	private String[] m_sHelps=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_04_help);
	
		if(Func.m_spAppSettings==null){
			Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?Activity04Help.java_onCreate:BeginFunc.m_spAppSettings==null_AndTryInit");
			Func.initAppSetting(this);
		}
		// Checks again after the init attempt; if settings are still null, finishing and returning
		// keeps initUI from editing them.
		if(Func.m_spAppSettings==null){
			Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?Activity04Help.java_onCreate:EndFunc.m_spAppSettings==null");
			finish();
			return;
		}
		
		// Must run before initUI, which reads m_sHelps[0] straight away.
		setHelpsStringArray();
	
		// The adapter is attached later, when the Handler runs on the main thread after onCreate
		// returns, so m_galleryFlow is already set by initUI.
		ReadyImageAdapter();
		
		initUI();
		
		Func.CountData("PARAM_HELP_USED_NUMBER");
		Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?Flag=OpenHelp");
	}

	private void initUI() {
		m_galleryFlow = (GalleryFlow) this.findViewById(R.id.Gallery01);
		m_galleryFlow.setOnItemSelectedListener(GalleryOnItemSelected);
		m_galleryFlow.setOnItemClickListener(OnItemLlick);
		m_galleryFlow.setOnTouchListener(OnTouchFinish);
		// commit writes the false flag synchronously before continuing.
		Func.m_spAppSettings
		.edit().putBoolean("PARAM_HELP_FIRST_RUN_2_8", false).commit();
		
		m_tvDetail = (TextView) findViewById(R.id.detail);
		m_tvDetail.setText(m_sHelps[0]);
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	private AdapterView.OnItemSelectedListener GalleryOnItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Guards against a position beyond the caption array if the image and caption counts
			// ever differ.
			if (position<m_sHelps.length) {
				m_tvDetail.setText(m_sHelps[position]);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	//记录用户首次点击位置
	private float m_iDownX=0;
	private int m_iPosition=0;

	/**
	 * 该方法响应划至最右（最后一张）的动作
	 * */		
	private View.OnTouchListener OnTouchFinish = new View.OnTouchListener() {
		//从屏幕的右向左滑动
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_iDownX=event.getX();
				// The position is captured at touch-down, so the close check applies only when the
				// drag began on the last image.
				m_iPosition=m_galleryFlow.getSelectedItemPosition();
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: down at x=500 on image 5, moving to x=380 gives -120, which is below
				// -100, so the screen closes.
				if (m_iPosition == m_Images.length-1 && event.getX()-m_iDownX < -100){
					finish();
				}
				break;
			}
			// Returning false leaves the gallery free to handle its own scrolling.
			return false;
		}
	};

	/**
	 * 该方法响应用户点击（中间）
	 * */
	private AdapterView.OnItemClickListener OnItemLlick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicking image 2 selects 3 with animation; clicking the last image gives 6, which is
			// not below 6, so nothing happens.
			position++;
			if (position < m_Images.length) {
				/* 通过改变选择的项来让图片滚动 */
				m_galleryFlow.setSelection(position, true);
			}			
		}
	};
	/**
	 * 需传入:m_Images
	 * 该方法负责初始化适配器
	 * */		
	private final int MSG_UPDATE_GALLERY_DATE=0;
	private void ReadyImageAdapter() {
		new Thread("Ready ImageAdapter"){

			@Override
			public void run() {
				super.run();
				Message msg=new Message();
				msg.what=MSG_UPDATE_GALLERY_DATE;
				msg.obj=new ImageAdapter(Activity04Help.this, m_Images);			
				handler.sendMessage(msg);
			}			
		}.start();
	}
	/**
	 * Created on the main thread, so setAdapter runs on the UI thread.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==MSG_UPDATE_GALLERY_DATE){
				m_galleryFlow.setAdapter((ImageAdapter) msg.obj);				
			}
		}
	};
	private void setHelpsStringArray() {
		m_sHelps=new String[]{"『1/6』[超强][独家]练字功能：行书字模，练‘好’字就这么容易。涂鸦页可练更大的字噢~",
				"『2/6』可单字、多字循环练习。想练什么字就在手写板底部输入什么字。",
				"『3/6』模拟毛笔，真实、艺术化手写。请注意，左下角的分享。",
				"『4/6』丰富的分享功能，可用于发短信、发至QQ空间、发微博等等。",
				"『5/6』如果您觉得在手写板上发挥不够自如，那么‘涂鸦’将会是您自由挥洒的圣地。",
				"『6/6』记事本加锁，让日记等内容更隐私、更安全，可按个人喜好设置‘使用’或者‘不使用’。"
		};
	}
	@Override
	public void finish() {
		super.finish();
	}
}
