/*
 * Lets the user choose the reading font, either from a list of fonts served as JSON or from a font
 * file picked with the system chooser. The list is first built from JSON cached in settings. A
 * background thread then fetches the list again and, when it differs, caches it and passes the
 * parsed list to the handler, which replaces the adapter. A picked file is copied into the app's
 * files directory and checked by loading it as a Typeface, and its path is stored as the font in
 * use. Toasts and list updates all go through the handler on the main thread.
 */
package MelnoRen.Activity;

import MelnoRen.adapter.FontListAdapter;
import MelnoRen.data.FontInfo;
import MelnoRen.util.ConciseToast;
import MelnoRen.util.Func;
import MelnoRen.util.PV;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity08Font extends Activity {

	// 字体列表
	private ListView m_listFont;
	// 自定义字体
	private Button m_btnUserDefinedFont;
	private View.OnClickListener clickUserDefinedFont = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Any MIME type is offered, and the openable category asks for content that can be
			// read as a stream. Whether the file is a font is only checked when onActivityResult
			// loads the copy.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*"); // 选择所有文件类型
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				// When no app can handle the request, the exception is swallowed and nothing
				// happens.
				startActivityForResult(Intent.createChooser(intent, "选择字体文件(.ttf)"), FILE_SELECT_CODE);
			} catch (ActivityNotFoundException e) {}
		}
	};
	// 选择字体文件
	private final int FILE_SELECT_CODE = 1;
	
	// 提示Toast
    private ConciseToast m_Toast;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_08_font);
		// 初始化控件
		initUi();
		// 获得toast对象
		m_Toast = new ConciseToast(getThis());
		// 请求字体列表数据
		callInterface();
		// 上传
		Func.PostUrlThread(Func.m_sServicerPath + "ReportUserInfo?Flag=OpenSetFont");
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initUi(){
		// 字体列表
		m_listFont = (ListView) findViewById(R.id.listFont);
		// 自定义字体
		m_btnUserDefinedFont = (Button) findViewById(R.id.UserDefinedFont);
		m_btnUserDefinedFont.setOnClickListener(clickUserDefinedFont);
		// 显示上次缓存内容
		String fontsCache = Func.m_spAppSettings.getString("PARAM_FONT_LIST_CACHE", "");
		// With a cache present, the list appears before the request made in callInterface returns.
		if(!fontsCache.equals("")){
			List<FontInfo> listFont = getFontInfos(fontsCache);
			m_listFont.setAdapter(new FontListAdapter(getThis(), listFont));
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				try{
					// The picked content is copied to a fixed file, user_font.ttf, in the app's
					// files directory, replacing any earlier pick once it loads as a font. The
					// saved setting points at this copy, not at the content URI.
					File fontFile = new File(getFilesDir(), "user_font.ttf");
					// Copying under a temporary name first means a file that fails to load as a
					// font never overwrites user_font.ttf.
					File fontFileTmp = new File(getFilesDir(), "user_font.ttf_tmp");
					InputStream in = getContentResolver().openInputStream(uri);
					// 写到应用的内部目录下
					FileOutputStream out = new FileOutputStream(fontFileTmp);
			        byte[] buffer = new byte[8192];
			        int bytesRead;
			        while ((bytesRead = in.read(buffer)) != -1) {
			            out.write(buffer, 0, bytesRead);
			        }
			        out.close();
			        in.close();
					// 获取字体文件
					Typeface.createFromFile(fontFileTmp);
					fontFileTmp.renameTo(fontFile);
					// 保存到参数
					PV.g_sFontUse = fontFile.getAbsolutePath();
					Func.m_spAppSettings.edit().putString("PARAM_USED_FONT_NAME", PV.g_sFontUse).commit();
					// 清除缓存
					Func.cleanCache();
					// 提示
					Func.sendMessage(handler, MSG_SHOW_TOAST_SHORT, "设置成功！");
				} catch (Exception e) {
					// 提示
					Func.sendMessage(handler, MSG_SHOW_TOAST_LONG, "设置失败，请选择正确的字体文件！");
				}
		}
    }
	/**
	 * Turns a URI into a file path. For content URIs it reads the _data column of the first row,
	 * and for file URIs it returns the path part. It returns null for other schemes, when the
	 * query finds no row, or when the query throws. The cursor is passed to Func.CloseCursor on
	 * every content path.
	 */
	public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;
 
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Func.CloseCursor(cursor);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {				
		super.onDestroy(); 
		// Hides the toast so it does not stay on screen after this screen is destroyed.
		if(m_Toast != null) { m_Toast.Hide(); }
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/*
	 * 
	 * 
	 *	私有方法
	 * 
	 * 
	 */
		
	/**
	 * 获取字体列表
	 */
	private void callInterface(){
		// Without a network the list is not requested at all, and any cached list shown by initUi
		// stays in place.
		if(!Func.isNetworkConnected(getThis())){
			Toast.makeText(getThis(), "请打开网络！", Toast.LENGTH_LONG).show();
			return;
		}
		// 开启线程
		Thread mThread = new Thread() {
			@Override
			public void run() {
				// 请求字体
				String fontsCache = Func.m_spAppSettings.getString("PARAM_FONT_LIST_CACHE", "").trim();
				// The trimmed response is compared with the trimmed cache, so an identical list
				// causes no rewrite and no adapter rebuild.
				String fonts = Func.PostUrl(Func.m_sServicerPath + "getFonts?abc").trim();
				Log.e("", "获得字体："+fonts);
				// Failed (empty) and unchanged responses are ignored, which leaves the list built
				// from the cache in initUi.
				if(!fonts.equals("") && !fonts.equals(fontsCache)){
					Func.m_spAppSettings.edit().putString("PARAM_FONT_LIST_CACHE", fonts).commit();
					// 字体信息
					List<FontInfo> fList = getFontInfos(fonts);
					// 传递
					Message msg = new Message();
					msg.what = MSG_UPDATE_FONT_LIST;
					msg.obj = fList;
					handler.sendMessage(msg);
				}
			};
		};
		// 调用
		mThread.start();
	}
	
	/**
	 * 把字符串处理成FontInfo
	 * @param fonts
	 * @return List<FontInfo>
	 */
	private List<FontInfo> getFontInfos(String fonts){
		// Parses a JSON array of objects, each needing the string fields Name, FontUrl, PhotoUrl
		// and Size. A JSONException, such as from malformed text or a missing field, stops
		// parsing, but the entries read before it are still returned. Text that is not an array
		// gives an empty list.
		List<FontInfo> list = new ArrayList<FontInfo>();
		JSONArray jsonStrings = null;
		try {
			jsonStrings = new JSONArray(fonts);
			for (int i = 0; i < jsonStrings.length(); i++) {
				FontInfo fInfo;
				JSONObject jsonObject = jsonStrings.getJSONObject(i);					
				fInfo = new FontInfo(jsonObject.getString("Name"), 
									 jsonObject.getString("FontUrl"), 
									 jsonObject.getString("PhotoUrl"),
									 jsonObject.getString("Size"));
				list.add(fInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private Activity getThis(){
		return this;
	}
	/*
	 * 
	 * 
	 * Handler
	 * 
	 * 
	 */
	
	private final int MSG_UPDATE_FONT_LIST = 1;
	private final int MSG_SHOW_TOAST_SHORT = 2;
	private final int MSG_SHOW_TOAST_LONG = 3;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			// 更新字体列表
			case MSG_UPDATE_FONT_LIST:
				// The list arrives as msg.obj from the thread in callInterface; building the
				// adapter here keeps the ListView change on the main thread.
				m_listFont.setAdapter(new FontListAdapter(getThis(), (List<FontInfo>) msg.obj));
				break;
			// 显示toast短时间
			case MSG_SHOW_TOAST_SHORT:
				// The toast text travels in msg.obj, as passed to Func.sendMessage in
				// onActivityResult.
				m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_SHORT).setGravity(Gravity.CENTER).show();
				break;
			// 显示toast长时间
			case MSG_SHOW_TOAST_LONG:
				m_Toast.setText((String) msg.obj).setDuration(Toast.LENGTH_LONG).setGravity(Gravity.CENTER).show();
				break;
			default:
				break;
			}
		}
	};
}
