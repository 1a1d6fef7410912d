/*
 * Static helpers whose global state lives in static fields here and in PV. initAppSetting has to
 * run first: it loads APP_SETTINGS into m_spAppSettings, fills the PV directory and font paths,
 * and opens PV.db and PV.dbImage, which the database and cache methods read. PV.db's FileInfo,
 * WriteWord and AppLock tables hold the files, their words and the lock. PV.dbImage's image table
 * and PV.mapImage cache word pictures and are cleared together. Counters are long values in
 * APP_SETTINGS that CountDataCommit sends. The network methods block the calling thread, and
 * PostUrlThread is the one that runs a request on its own thread.
 */
package MelnoRen.util;

import MelnoRen.Activity.Activity04Help;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 公共方法：全局初始化、数据库、文件、计数、应用锁、屏幕、网络等。
 */
public class Func {
	/**
	 * 应用参数 APP_SETTINGS
	 */
	public static SharedPreferences m_spAppSettings = null;

	/**
	 * 服务器地址（以 "/" 结尾）；运行或测试时可指向本机的替代服务器
	 */
	public static String m_sServicerPath = "http://www.shouxie.example/MelnoRen/";
	/**
	 * Base for the PHP upload endpoints used by DownloadUtil.
	 */
	public static String m_sServicerPathOld = "http://www.shouxie.example/php/";
	public static String m_sServicerPathUpload = "http://www.shouxie.example/";

	/**
	 * Applied separately to connect and to read in PostUrl, so one request can take roughly twice
	 * this before failing.
	 */
	private static final int HTTP_TIMEOUT = 5 * 1000;

	/*********************************************************************
	 * 初始化与数据库
	 *********************************************************************/

	/**
	 * 初始化应用参数（全局有效，可重复调用）：参数、所用字体、应用目录，
	 * 并在未打开时打开 PV.db 与 PV.dbImage
	 * @param context 上下文
	 */
	public static synchronized void initAppSetting(Context context) {
		// Loaded first because the font choice below reads from it.
		m_spAppSettings = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
		// 目录
		PV.MAIN_PATH = Environment.getExternalStorageDirectory().getPath() + "/MelnoRen/";
		PV.FONTS_PATH = PV.MAIN_PATH + "fonts/";
		PV.IMAGE_PATH = PV.MAIN_PATH + "image/";
		PV.WORD_TMP_PATH = PV.MAIN_PATH + "word_tmp/";
		PV.LOG_ERR_PATH = PV.MAIN_PATH + "log_err/";
		PV.LOG_PATH = PV.MAIN_PATH + "log";
		// LOG_PATH has no trailing slash but is still created as a directory; mkdirs also makes
		// missing parents and does no harm to existing ones.
		String[] sPaths = { PV.FONTS_PATH, PV.IMAGE_PATH, PV.WORD_TMP_PATH, PV.LOG_ERR_PATH,
				PV.LOG_PATH, PV.MAIN_PATH + "T_tmp/", PV.MAIN_PATH + "bak/" };
		for (String sPath : sPaths) {
			new File(sPath).mkdirs();
		}
		// 字体
		// 只存了文件名的（如 WriteView 重置的默认字体）在字体目录下
		String sFont = m_spAppSettings.getString("PARAM_USED_FONT_NAME", "硬笔行书.ttf");
		// Example: the default 硬笔行书.ttf becomes FONTS_PATH plus that name, while a value that
		// contains a slash is used unchanged as a full path.
		PV.g_sFontUse = sFont.contains("/") ? sFont : PV.FONTS_PATH + sFont;
		// 数据库
		if (PV.db == null || !PV.db.isOpen()) {
			// Checked for each handle, so repeated calls keep an open database instead of opening
			// a second one.
			PV.db = openDatabase(context);
		}
		if (PV.dbImage == null || !PV.dbImage.isOpen()) {
			PV.dbImage = SQLiteDatabase.openOrCreateDatabase(PV.MAIN_PATH + "MelnoRenImage.db", null);
			// The image table is the on-disk word picture cache that cleanCache empties.
			PV.dbImage.execSQL("create table if not exists image (ID integer, fileid integer, image blob)");
		}
	}

	/**
	 * 打开数据库 PV.MAIN_PATH + "MelnoRen.db"，不存在时创建表和应用锁的初始记录（密码888888）
	 * @param context 上下文
	 * @return 打开的数据库
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		// The directory must exist before openOrCreateDatabase can create the file in it.
		new File(PV.MAIN_PATH).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(PV.MAIN_PATH + "MelnoRen.db", null);
		// 文件：FirstWriteWordID为-1表示空文件
		db.execSQL("create table if not exists FileInfo (FileID integer primary key, FileName text, "
				+ "FirstWriteWordID integer default -1, NextWriteWordID integer default 1, "
				+ "LastModifyDate text, Color integer default " + Color.BLACK + ")");
		// 字：链表，字段顺序不可改（按位置插入）
		db.execSQL("create table if not exists WriteWord (FileID integer, WriteWordID integer, "
				+ "NextWriteWordID integer, WordData text)");
		// 应用锁
		db.execSQL("create table if not exists AppLock (Switch integer, Passwd integer, PasswdMd5 text)");
		Cursor cursor = db.rawQuery("select count(*) from AppLock", null);
		// True only when the count reads 0, so the seed row is inserted once and later opens keep
		// the stored switch and password.
		boolean bEmpty = cursor.moveToFirst() && cursor.getInt(0) == 0;
		CloseCursor(cursor);
		if (bEmpty) {
			ContentValues values = new ContentValues();
			values.put("Switch", 0);
			// The lock starts off, and the password is stored both as String.hashCode and as MD5,
			// so either check in the password dialog matches it.
			values.put("Passwd", "888888".hashCode());
			values.put("PasswdMd5", Md5("888888"));
			db.insert("AppLock", null, values);
		}
		return db;
	}

	/**
	 * 输入方式
	 * @return 0为自动，1为手动
	 */
	public static int getInputType() {
		return m_spAppSettings.getInt("PARAM_INPUT_TYPE", 0);
	}

	/*********************************************************************
	 * 文件
	 *********************************************************************/

	/**
	 * 文件是否存在
	 * @param iFileID 文件ID
	 */
	public static boolean CheckFileByFileID(int iFileID) {
		Cursor cursor = PV.db.rawQuery("select FileID from FileInfo where FileID = ?",
				new String[] { String.valueOf(iFileID) });
		// Existence is judged by row count, so no column value needs to be read.
		boolean bExists = cursor.getCount() > 0;
		CloseCursor(cursor);
		return bExists;
	}

	/**
	 * 新建空文件
	 * @param iFileID 文件ID
	 * @param sFileName 文件名
	 */
	public static void CreateFileByFileID(int iFileID, String sFileName) {
		ContentValues values = new ContentValues();
		values.put("FileID", iFileID);
		values.put("FileName", sFileName);
		// -1 is the empty-file marker named in the schema comment; NextWriteWordID starts at 1,
		// the same as the column default.
		values.put("FirstWriteWordID", -1);
		values.put("NextWriteWordID", 1);
		values.put("LastModifyDate", getDateString("yyyy-MM-dd HH:mm:ss"));
		// FileID is the primary key, so inserting an id that is already present fails.
		// SQLiteDatabase.insert reports that by returning -1, which is not checked here, and the
		// old row stays.
		PV.db.insert("FileInfo", null, values);
	}

	/**
	 * 删除文件及其全部字；字图片缓存一并清除，以免同ID的新文件显示旧字
	 * @param iFileID 文件ID
	 */
	public static void deleteFileByFileID(int iFileID) {
		String[] args = { String.valueOf(iFileID) };
		PV.db.delete("FileInfo", "FileID = ?", args);
		PV.db.delete("WriteWord", "FileID = ?", args);
		// The whole cache is cleared, not just this file's pictures.
		cleanCache();
	}

	/**
	 * 文件已写的字数（回车不计）
	 * @param iFileID 文件ID
	 */
	public static int getFileWordNumber(int iFileID) {
		// Example: a file with five word rows, one of them PV.ENTER, counts 4.
		Cursor cursor = PV.db.rawQuery("select count(*) from WriteWord where FileID = ? and WordData <> ?",
				new String[] { String.valueOf(iFileID), PV.ENTER });
		int iCount = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		CloseCursor(cursor);
		return iCount;
	}

	/**
	 * 文件关联的字颜色，默认黑色
	 * @param iFileID 文件ID
	 */
	public static int getFileColor(int iFileID) {
		int iColor = Color.BLACK;
		Cursor cursor = PV.db.rawQuery("select Color from FileInfo where FileID = ?",
				new String[] { String.valueOf(iFileID) });
		// A missing row or a null Color falls back to black.
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			iColor = cursor.getInt(0);
		}
		CloseCursor(cursor);
		return iColor;
	}

	/**
	 * 设置文件关联的字颜色
	 * @param iFileID 文件ID
	 * @param iColor 颜色
	 */
	public static void setFileColor(int iFileID, int iColor) {
		ContentValues values = new ContentValues();
		values.put("Color", iColor);
		PV.db.update("FileInfo", values, "FileID = ?", new String[] { String.valueOf(iFileID) });
	}

	/**
	 * 字图片ID，每个文件的每个字唯一
	 * @param iFileID 文件ID
	 * @param iWriteWordID 写字ID
	 */
	public static long getImageId(int iFileID, int iWriteWordID) {
		// Example: file 2 and word 5 give (2 << 32) | 5 = 8589934597. The mask keeps a negative
		// word id from sign-extending over the file bits, and a negative file id such as -23
		// simply sets the high half.
		return ((long) iFileID << 32) | (iWriteWordID & 0xffffffffL);
	}

	/**
	 * 清除字图片缓存（内存与图片库），字会按新的笔画大小、字体重新生成
	 */
	public static void cleanCache() {
		PV.mapImage.clear();
		// The in-memory map and the table are emptied together, so neither serves a stale picture.
		PV.dbImage.delete("image", null, null);
	}

	/*********************************************************************
	 * 计数（APP_SETTINGS 中的 long 值）
	 *********************************************************************/

	/**
	 * 计数加1
	 * @param sKey 参数名
	 */
	public static void CountData(String sKey) {
		// The value from before the increment is discarded.
		getParamValueAndAdd1(sKey);
	}

	/**
	 * 取计数值，并加1保存
	 * @param sKey 参数名
	 * @return 加1之前的值
	 */
	public static synchronized long getParamValueAndAdd1(String sKey) {
		long lValue = m_spAppSettings.getLong(sKey, 0);
		// Example: a stored 4 is returned while 5 is committed. synchronized keeps two threads
		// from both reading 4 and losing an increment.
		m_spAppSettings.edit().putLong(sKey, lValue + 1).commit();
		return lValue;
	}

	/**
	 * 打开文件的次数
	 */
	public static long getShowFileUseTime() {
		return m_spAppSettings.getLong("PARAM_SHOW_FILE_USED_NUMBER", 0);
	}

	/*********************************************************************
	 * 应用锁
	 *********************************************************************/

	/**
	 * 应用锁是否打开
	 */
	public static boolean getAppLockStatus() {
		Cursor cursor = PV.db.rawQuery("select Switch from AppLock", null);
		// Only the first row is read. Switch 1 means locked; any other value, or an empty table,
		// means unlocked.
		boolean bLock = cursor.moveToFirst() && cursor.getInt(0) == 1;
		CloseCursor(cursor);
		return bLock;
	}

	/**
	 * 应用锁密码的Md5
	 */
	public static String getAppPasswdMd5() {
		String sMd5 = "";
		Cursor cursor = PV.db.rawQuery("select PasswdMd5 from AppLock", null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			sMd5 = cursor.getString(0);
		}
		CloseCursor(cursor);
		return sMd5;
	}

	/**
	 * 应用锁密码的哈希值（旧的保存方式，String.hashCode()）
	 */
	public static int getAppPasswdHashCode() {
		int iHash = 0;
		Cursor cursor = PV.db.rawQuery("select Passwd from AppLock", null);
		// Returns 0 when the table has no row.
		if (cursor.moveToFirst()) {
			iHash = cursor.getInt(0);
		}
		CloseCursor(cursor);
		return iHash;
	}

	/**
	 * Md5
	 * @param sText 原文
	 * @return 32位小写十六进制
	 */
	public static String Md5(String sText) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sText.getBytes("UTF-8"));
			// Signum 1 keeps the number positive, and %032x restores leading zeros, so a digest
			// whose first byte is 0x0a still gives 32 characters starting with 0a.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	/*********************************************************************
	 * 屏幕与绘图
	 *********************************************************************/

	/**
	 * dp 转 px
	 * @param context 上下文
	 * @param fDp dp值
	 */
	public static float dp2px(Context context, float fDp) {
		// Example: at density 2.0, 16 dp gives 32 px.
		return fDp * context.getResources().getDisplayMetrics().density;
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int getScreenHeight(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	/**
	 * 窗口可用高度（px）：屏幕高度减去状态栏
	 */
	public static int getUsableHeight(Activity activity) {
		int iStatusBar = 0;
		// The status bar height is looked up by its platform resource name; when that resource is
		// absent, the full screen height is returned.
		int iResId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (iResId > 0) {
			iStatusBar = activity.getResources().getDimensionPixelSize(iResId);
		}
		return getScreenHeight(activity) - iStatusBar;
	}

	/**
	 * 创建纯色图片
	 * @param iWidth 宽
	 * @param iHeight 高
	 * @param iColor 颜色
	 */
	public static Bitmap createBitmap(int iWidth, int iHeight, int iColor) {
		// ARGB_8888 takes 4 bytes per pixel, so 100 by 100 uses 40000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(iColor);
		return bitmap;
	}

	/*********************************************************************
	 * 小工具
	 *********************************************************************/

	/**
	 * 休眠
	 * @param lTime 毫秒
	 */
	public static void Sleep(long lTime) {
		try {
			// An interrupt ends the sleep early and is not passed on to the caller.
			Thread.sleep(lTime);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 字符串转浮点数，格式不对时为0
	 */
	public static float String2Float(String s) {
		try {
			// Example: "1.5" gives 1.5, while "abc" and null both throw inside and give 0.
			return Float.parseFloat(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 日志标签加上异常创建处的行号，如 "ShowView.java:123"
	 * @param sTag 标签
	 * @param e 在要记录的位置 new 的异常
	 */
	public static String TAGLine(String sTag, Exception e) {
		StackTraceElement[] elements = e.getStackTrace();
		if (elements.length == 0) {
			return sTag;
		}
		// The first frame is where e was constructed, so the caller gets its own line number; with
		// no stack frames, the bare tag is returned.
		return sTag + ":" + elements[0].getLineNumber();
	}

	/**
	 * 当前时间的字符串
	 * @param sPattern 格式，如 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateString(String sPattern) {
		// A new formatter is made on each call, since one SimpleDateFormat instance must not be
		// used from several threads at once.
		return new SimpleDateFormat(sPattern).format(new Date());
	}

	/**
	 * 关闭游标（可为null）
	 */
	public static void CloseCursor(Cursor cursor) {
		// Accepts null and already closed cursors, so finally blocks can call it unconditionally.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 向 Handler 发消息
	 * @param handler 接收的 Handler
	 * @param iWhat 消息类型
	 * @param obj 消息内容
	 */
	public static void sendMessage(Handler handler, int iWhat, Object obj) {
		// obtainMessage ties the message to this handler, so it is handled on the handler's own
		// thread whatever thread sends it.
		handler.sendMessage(handler.obtainMessage(iWhat, obj));
	}

	/**
	 * 读文本文件（UTF-8）
	 * @param sPath 路径
	 * @return 文件内容，文件不存在或读不了时为 ""
	 */
	public static String readFile(String sPath) {
		try {
			FileInputStream in = new FileInputStream(sPath);
			// readAll reads the whole file into memory before decoding.
			String s = new String(readAll(in), "UTF-8");
			in.close();
			return s;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 写文本文件（UTF-8，覆盖原内容）
	 * @param sPath 路径
	 * @param sText 内容
	 */
	public static void writeFile(String sPath, String sText) {
		try {
			// FileOutputStream without append truncates the existing content first.
			FileOutputStream out = new FileOutputStream(sPath);
			out.write(sText.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads until the end of the stream; closing the stream is left to the caller.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int iLen;
		while ((iLen = in.read(buffer)) != -1) {
			bos.write(buffer, 0, iLen);
		}
		return bos.toByteArray();
	}

	/**
	 * 打开帮助界面
	 */
	public static void StartHelpActivity(Activity activity) {
		activity.startActivity(new Intent(activity, Activity04Help.class));
	}

	/**
	 * 版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * 用户唯一ID：第一次使用时随机生成，保存在参数中
	 */
	public static synchronized String getUUID(Context context) {
		// Reads the preferences from the given context rather than m_spAppSettings, so it works
		// before initAppSetting. synchronized keeps two first calls from storing two different
		// ids.
		SharedPreferences sp = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
		String sUUID = sp.getString("PARAM_UUID", "");
		if (sUUID.equals("")) {
			sUUID = UUID.randomUUID().toString();
			sp.edit().putString("PARAM_UUID", sUUID).commit();
		}
		return sUUID;
	}

	/**
	 * 上报服务器所用的用户ID（不读取设备标识，即 UUID）
	 */
	public static String getUserId(Context context) {
		return getUUID(context);
	}

	/**
	 * 用户所在地：由本机时区与语言得出，如 "Asia/Shanghai,zh-CN"
	 */
	public static String getUserLocation() {
		Locale locale = Locale.getDefault();
		// A locale without a country yields a trailing dash, such as zh-.
		return TimeZone.getDefault().getID() + "," + locale.getLanguage() + "-" + locale.getCountry();
	}

	/*********************************************************************
	 * 网络
	 *********************************************************************/

	/**
	 * 是否有网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 请求网址（HTTP GET）
	 * @param sUrl 网址
	 * @return 返回的内容（UTF-8），失败时为 ""
	 */
	public static String PostUrl(String sUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(sUrl).openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			// A non-200 status, a timeout and any other exception all return the empty string, so
			// an empty result stands for every failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			String s = new String(readAll(in), "UTF-8");
			in.close();
			return s;
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 在新线程中请求网址，不等结果
	 * @param sUrl 网址
	 */
	public static void PostUrlThread(final String sUrl) {
		new Thread("PostUrlThread") {
			@Override
			public void run() {
				// The response is discarded, and the thread ends when the request does.
				PostUrl(sUrl);
			}
		}.start();
	}

	/**
	 * 从服务器获取应用信息到 PV.jsonAppInfo（失败时为 null）
	 */
	public static void getAppInfo() {
		try {
			// On failure PostUrl returns an empty string, and parsing that throws JSONException,
			// so the catch sets null.
			PV.jsonAppInfo = new JSONObject(PostUrl(m_sServicerPath + "getAppInfo"));
		} catch (JSONException e) {
			PV.jsonAppInfo = null;
		}
	}

	/**
	 * 上报用户信息（ID、版本、所在地）
	 * @return 服务器的回复，"Upload" 表示需要上传计数（CountDataCommit）
	 */
	public static String UpdateUserInfo(Context context) {
		try {
			// Version and Location are URL-encoded because they can hold spaces, slashes or
			// commas; the UID and the numeric code go in as they are.
			return PostUrl(m_sServicerPath + "UpdateUserInfo?UID=" + getUserId(context)
					+ "&Version=" + URLEncoder.encode(getVersionName(context), "UTF-8")
					+ "&VersionCode=" + getVersionCode(context)
					+ "&Location=" + URLEncoder.encode(getUserLocation(), "UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 上传使用计数：APP_SETTINGS 中全部 long 值
	 */
	public static void CountDataCommit(Context context) {
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, ?> entry : m_spAppSettings.getAll().entrySet()) {
				// Only Long entries are sent, so counters written by getParamValueAndAdd1 go out
				// while booleans, strings such as PARAM_UUID and ints such as PARAM_INPUT_TYPE
				// stay behind.
				if (entry.getValue() instanceof Long) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
			PostUrl(m_sServicerPath + "CountDataCommit?UID=" + getUserId(context)
					+ "&Data=" + URLEncoder.encode(json.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
