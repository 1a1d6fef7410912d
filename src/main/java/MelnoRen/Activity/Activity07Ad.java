/*
 * Shows an ad screen with a skip countdown, then opens Activity01MelnoRen with the extra AdShow
 * set to true. onCreate first shows one entry from the ad list cached in settings. A background
 * thread then fetches a fresh list, stores it and shows the entry at the same index. Both ad paths
 * and the one-second countdown go through the handler, so all view changes run on the main thread.
 * Tapping the image or the details button opens the ad link; the skip button or the end of the
 * countdown moves on.
 */
package MelnoRen.Activity;

import MelnoRen.util.Func;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

/**
 * Ad splash screen. It shows a cached or freshly fetched ad image with a countdown, then moves on
 * to Activity01MelnoRen.
 */
public class Activity07Ad extends BaseActivity {	
	private final String TAG = "Activity07Ad.java";
	// Log 日志的开关
	private boolean isDebug = false;
	
	/**
	 * Only countdown ticks lower this, each after showing it, so the label runs from 5s down to 0s
	 * and the screen leaves on the tick that shows 0s. Restarting the timer through
	 * sendMessageGoToFileList delays the next tick but does not reset this value.
	 */
	private int m_iSecond = 5;
	/**
	 * Static, so it outlives each instance of this screen within the process, and every visit
	 * shows the next ad in turn.
	 */
	private static int m_iAdIndex = 0; // 显示广告的次数，为了每次更换广告显示
	// 界面控件
	private ImageView m_ivAd;
	private Button m_btnSeeDetails;
	private Button m_btnSkip;
	// 广告链接
	private String m_sAdUrl = "";
	private View.OnClickListener clickOpenAd = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			openAd();
		}
	};
	// 点击
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == m_btnSeeDetails){
				openAd();
			}else if(v == m_btnSkip){	
				gotoActivity01();
			}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_07_ad);		
		// 初始化应用参数（此为全局有效方法，第一次启用本应用时需调用）
		Func.initAppSetting(getThis());
		// 初始化控件
		initUi();
		// 如果首次运行或已捐赠成功，则直接进入主界面
		if(Func.m_spAppSettings.getBoolean("PARAM_APP_FIRST_RUN_2_8", true) ||
			Func.m_spAppSettings.getBoolean("PARAM_DONATE_IS_SUCCESS", false)) {
			gotoActivity01();
		}
		// 开始计时
		sendMessageGoToFileList();
		// 显示缓存广告
		String[] arrayStr = Func.m_spAppSettings.getString("PARAM_AD_INFO", "").split(";");
		// The index is taken once here and reused by the network thread, so the fresh list is
		// shown at the same position as the cached one.
		int iGetIndex = getShowAdIndex(arrayStr.length);
		if (arrayStr.length > 0 && iGetIndex < arrayStr.length) {
			// Ads are separated by ';' and each holds '|'-separated fields. The handler uses field
			// 1 as the image URL and field 2 as the link, so entries with fewer than three fields
			// are skipped.
			String[] sTemp = arrayStr[iGetIndex].split("[|]");
			if (sTemp.length >= 3) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_UPDATE_AD_INFO;
				msg.obj = sTemp;
				handler.sendMessage(msg);
			}
		}
		// 请求最新广告信息
		Thread mThread = new Thread() {			
			@Override
			public void run() {
				if(!Func.isNetworkConnected(getApplicationContext()))
					return;
				// 获取广告
				String result = Func.PostUrl(Func.m_sServicerPath + "getAdInfo?abc");	
				// The response replaces the cached ad list, which the next launch reads and shows
				// before its own request returns.
				Func.m_spAppSettings.edit().putString("PARAM_AD_INFO", result).commit();
				if(isDebug)
					Log.e(TAG, result);
				if(result == null)
					return;
				// 显示广告
				String[] arrayStr = result.split(";");
				if (arrayStr.length > 0 && iGetIndex < arrayStr.length) {
					String[] sTemp = arrayStr[iGetIndex].split("[|]");
					if (sTemp.length >= 3) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_UPDATE_AD_INFO;
						msg.obj = sTemp;
						handler.sendMessage(msg);
					}
				}
			};
		};
		mThread.start();
	}
	/**
	 * 获取显示广告编号
	 * @param iAdCount 广告数量
	 * @return 本次显示的广告编号
	 */
	private int getShowAdIndex(int iAdCount){
		// Cycles through 0 to iAdCount-1 with the static counter. With three ads, successive calls
		// return 0, 1 and 2. The fourth call finds m_iAdIndex at 3, resets it to 1 and returns 0.
		// A counter left higher by a longer earlier list also restarts at 0.
		if (m_iAdIndex < iAdCount) {
			m_iAdIndex++;
			return m_iAdIndex - 1;
		} else {
			m_iAdIndex = 1;
			return 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarting here resumes the countdown when the user comes back, for example from the
		// browser opened by openAd, which had cancelled the pending tick.
		super.onResume();
		// 重新开始计时
		sendMessageGoToFileList();
	}
		
	@Override
	protected void onDestroy() {				
		super.onDestroy();
	}
	
	/*
	 * 
	 * 私有方法
	 * 
	 */	
	/**
	 * 初始化控件
	 */
	private void initUi(){
		// 广告图片
		m_ivAd = (ImageView) findViewById(R.id.ivAd);
		m_ivAd.setOnClickListener(clickOpenAd);
		// 查看详情
		m_btnSeeDetails = (Button) findViewById(R.id.btnSeeDetails);
		m_btnSeeDetails.setOnClickListener(onClick);
		LinearLayout llSeeDetails = (LinearLayout) findViewById(R.id.llSeeDetails);
		// 跳过
		m_btnSkip = (Button) findViewById(R.id.btnSkip);
		m_btnSkip.setOnClickListener(onClick);
	}
	
	/**
	 * 显示广告内容
	 * 网络访问或显示本地广告
	 */
	private void openAd(){
		// Only http and https links are opened; then the countdown stops so opening the ad does
		// not also jump to the main screen.
		if (m_sAdUrl.startsWith("http:") || m_sAdUrl.startsWith("https:")) {
			handler.removeMessages(MSG_GOTO_FILE_LIST);
			Uri uri = Uri.parse(m_sAdUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (m_sAdUrl.startsWith("AD")) {
			
		}
	}
	
	/**
	 * 跳转到activity01界面
	 */
	private void gotoActivity01(){
		// Cancelling the pending tick keeps the handler from calling this method a second time
		// after the screen has been left.
		handler.removeMessages(MSG_GOTO_FILE_LIST);
		Intent intent = new Intent(getThis(), Activity01MelnoRen.class);
		intent.putExtra("AdShow", true);
		startActivity(intent);
		finish();
	}
	
	/*
	 * 
	 * 
	 * Handler
	 * 
	 * 
	 */
	private final int MSG_GOTO_FILE_LIST = 1;	// 跳转到文件目录
	public void sendMessageGoToFileList(){
		// Removing any pending tick first keeps at most one tick queued, so the calls from
		// onCreate, onResume and the ad update do not make the countdown run faster.
		handler.removeMessages(MSG_GOTO_FILE_LIST);     
        handler.sendEmptyMessageDelayed(MSG_GOTO_FILE_LIST, 1000);
	}
	/*---广告---*/
	private final int MSG_UPDATE_AD_INFO = 2;	// 显示广告内容
	/*----------*/
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive once isActivityFinish() is true are dropped, so no view is
			// touched after leaving.
			if(isActivityFinish())
				return;
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GOTO_FILE_LIST:
				m_btnSkip.setText("跳过 " + m_iSecond + "s");
				if(m_iSecond <= 0){
					gotoActivity01();
				}else{
					m_iSecond--;
					sendMessageGoToFileList();
				}
				break;
			/*---广告---*/
			case MSG_UPDATE_AD_INFO:
				String[] sTemp = (String[]) msg.obj;
				if (sTemp.length >= 3) {
					// Picasso loads the image URL in field 1 into the ad view, and the link in
					// field 2 becomes the target of openAd. The countdown tick is then rescheduled
					// a full second out.
					Picasso.with(getThis()).load(sTemp[1]).into(m_ivAd);
					m_sAdUrl = sTemp[2];
					sendMessageGoToFileList();
				}
				break;
			/*----------*/
			default:
				break;
			}
		}
	};
}
