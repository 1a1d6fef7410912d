package MelnoRen.util;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局变量（Public Variable）。
 * 目录在 Func.initAppSetting 中按外部存储位置设置，数据库也在那里打开。
 */
public class PV {
	/**
	 * 回车（换行）的字数据：反斜杠加 n 两个字符
	 */
	public static final String ENTER = "\\n";

	/**
	 * 应用目录，存放 MelnoRen.db、T_tmp/、bak/ 等，以 "/" 结尾
	 */
	public static String MAIN_PATH;
	/**
	 * 字体目录
	 */
	public static String FONTS_PATH;
	/**
	 * 图片目录
	 */
	public static String IMAGE_PATH;
	/**
	 * 写字临时目录
	 */
	public static String WORD_TMP_PATH;
	/**
	 * 异常日志目录，其中的文件由 WorkService 上传
	 */
	public static String LOG_ERR_PATH;
	/**
	 * 运行日志目录（不以 "/" 结尾，用法为 LOG_PATH + "/run.log"）
	 */
	public static String LOG_PATH;

	/**
	 * 文件与写字数据库 MelnoRen.db
	 */
	public static SQLiteDatabase db = null;
	/**
	 * 字图片缓存数据库，表 image(ID, fileid, image)
	 */
	public static SQLiteDatabase dbImage = null;

	/**
	 * 正在使用的字体文件路径
	 */
	public static String g_sFontUse = "";

	/**
	 * 服务器返回的应用信息（Func.getAppInfo）
	 */
	public static JSONObject jsonAppInfo = null;

	/**
	 * 字图片的内存缓存：key 为 Func.getImageId，value 为 PNG 数据；
	 * 允许 null 值（表示图片只在 dbImage 中）。多个线程同时读写，故加同步。
	 */
	public static Map<Long, Object> mapImage = Collections.synchronizedMap(new HashMap<Long, Object>());
}
