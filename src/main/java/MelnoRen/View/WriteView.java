/*
 * A handwriting pad view that records touch strokes, draws them with a brush effect and serialises
 * them into a track string. Each point is stored as two-digit percentages of the view size. While
 * the pen moves, a background thread re-renders the stroke so far into a live layer. Pen up waits
 * for that thread, clears the live layer and draws the finished stroke into a persistent layer.
 * onDraw stacks the grid frame, an optional copybook character and both layers. In auto mode a
 * delayed handler message calls the AutoInput callback after pen up, and getWordData returns the
 * track string and clears the pad.
 */
package MelnoRen.View;

import MelnoRen.Entity.OneTrackPath;
import MelnoRen.Entity.PenTrack;
import MelnoRen.util.ConciseToast;
import MelnoRen.util.Func;
import MelnoRen.util.PV;
import MelnoRen.util.WritingBrush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WriteView extends View {
	private final String TAG = "WriteView.java";
	private boolean isDebug = false;
	Context context = null;// 上下文对象
	private PenTrack penTrackOnTouch = new PenTrack();
	private float width = 0.0F;// 宽度
	private float height = 0.0F;// 高度
	private Paint paint = new Paint(); // 画笔
	private Paint framePaint = new Paint(); // 画笔
	/**
	 * Holds one entry per stroke, shaped like "[xx,yy$xx,yy...](color)+". CleanView, getWordData
	 * and onLayout clear it, and its emptiness decides whether the pad is blank.
	 */
	private StringBuffer strWordTrack = new StringBuffer(); // 轨迹坐标串
	/**
	 * Receives the same appends as strWordTrack but is never cleared here, so once anything is
	 * written onDraw keeps drawing the live layer.
	 */
	private StringBuffer strWordTrack1 = new StringBuffer(); // 轨迹坐标串
	/**
	 * True from pen down until the first accepted move; still true at pen up means the stroke was
	 * a tap.
	 */
	private Boolean pointFlag = false;// 点印识别标志
	/**
	 * Set by CloseFile after the bitmaps are recycled, which makes onDraw return before touching
	 * them.
	 */
	private boolean m_bIsFileClose = false;// 是否关闭了文件

	public static final int IN_PUT_TYPE_AUTO = 0;
	public static final int IN_PUT_TYPE_HAND = IN_PUT_TYPE_AUTO + 1;
	/**
	 * In AUTO mode, pen up schedules MSG_AUTO_INPUT; HAND mode leaves submission to the caller.
	 */
	private int m_iInPutType = IN_PUT_TYPE_AUTO;// 默认为自动模式

	/**
	 * Turned on by openGrade; onDraw then posts a screenshot each time the displayed copybook
	 * character changes.
	 */
	private boolean m_bGrade = false;

	/**
	 * Persistent layer holding finished strokes, drawn through bitmapUI_c.
	 */
	private Bitmap bitmapUI = null;
	private Canvas bitmapUI_c = null;
	Bitmap bitmap2;
	/**
	 * Live layer for the stroke in progress, written by the drawing thread and cleared at pen up.
	 */
	private Bitmap bitmapLastTrack = null;
	private Canvas bitmapLastTrack_c = null;
	Paint paintPracticeWriting;

	/**
	 * One-based index into arrPaintSize: 10 selects factor 1.0, and values outside 1..20 make
	 * DrawPath throw.
	 */
	private int m_iPaintSize = 10;
	private boolean m_bNeedFrame = true;
	private ConciseToast m_Toast;
	private String m_sStudyText = "";
	private boolean m_isStopPracticeWriting = false;
	private int m_iStudyTextIndex = 0;
	private int index = 0;

	public WriteView(Context context) {
		super(context);
		initView(context);
	}

	public WriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public WriteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * init
	 */
	private void initView(Context context) {
		this.context = context;
		m_Toast=new ConciseToast(getContext());
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// DrawPath overwrites this width for every segment, so it only holds until the first
		// stroke.
		paint.setStrokeWidth(Func.dp2px(context, 6.8f));
		paint.setColor(Color.BLACK);

		// framePaint的设置
		framePaint.setAntiAlias(true);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(0);
		framePaint.setColor(Color.BLACK);

		// 初始化书写笔
		paintPracticeWriting = new Paint();
		paintPracticeWriting.setColor(Color.RED);
		paintPracticeWriting.setAntiAlias(true);
		paintPracticeWriting.setStyle(Paint.Style.STROKE);
		paintPracticeWriting.setStrokeJoin(Paint.Join.ROUND);
		paintPracticeWriting.setStrokeCap(Paint.Cap.ROUND);
		paintPracticeWriting.setStrokeWidth(3);
		setFont();
		// Func.m_spAppSettings is read here, so it must be ready before the view is constructed.
		m_iPaintSize = Func.m_spAppSettings.getInt("PARAM_PAINT_SIZE", 10);
	}

	/**
	 * If the font file is missing the default typeface stays. If loading fails, the file is
	 * deleted and a fallback name is stored, which only affects later reads of the setting.
	 */
	public void setFont() {
		File file = new File(PV.g_sFontUse);
		if (file.exists()) {
			try {
				Typeface typeface = Typeface.createFromFile(PV.g_sFontUse);
				paintPracticeWriting.setTypeface(typeface);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "字体文件无法使用：" + PV.g_sFontUse, Toast.LENGTH_LONG).show();
				new File(PV.g_sFontUse).delete();
				Func.m_spAppSettings.edit().putString("PARAM_USED_FONT_NAME", "硬笔行书.ttf").commit();
			}
		}
	}

	public void openGrade() {
		m_bGrade = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getWidth();
		height = getHeight();

		// Text size equals the view width so the copybook glyph fills the cell.
		paintPracticeWriting.setTextSize(getWidth());

		// Each layout pass with a positive size recreates both layers and empties the track
		// string, discarding any character in progress.
		if (width > 0 && height > 0) {
			InitBitmap();
			ResetUI();
			strWordTrack.delete(0, strWordTrack.length());
			postInvalidate();
		}
	}

	public void SetNeedFrame(boolean bNeedFrame) {
		m_bNeedFrame = bNeedFrame;
	}

	public void setInPutType(int iInputType) {
		m_iInPutType = iInputType;

		// 保存输入类型
		Func.m_spAppSettings.edit().putInt("PARAM_INPUT_TYPE", iInputType).commit();
	}
	
	public void setInPutTypeHandForPracticeWriting() {
		m_iInPutType = IN_PUT_TYPE_HAND;
	}
	
	public void setInPutTypeAutoForPracticeWriting() {
		m_iInPutType = IN_PUT_TYPE_AUTO;
	}

	public int getInputType() {
		return m_iInPutType;
	}

	/**
	 * Needs InitBitmap to have run first, since both canvases are dereferenced.
	 */
	private void ResetUI() {
		bitmapUI_c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bitmapLastTrack_c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	public void setStudyText(String str) {
		// Spaces and line breaks are removed, so "a b\nc" becomes "abc" and the index restarts at
		// the first character.
		m_sStudyText = str.replaceAll("( |\r\n|\r|\n|\n\r)", "");
		m_iStudyTextIndex = 0;
		postInvalidate();
	}

	public void StartPracticeWriting() {
		m_isStopPracticeWriting = false;
		postInvalidate();
	}

	public void PausePracticeWriting() {
		m_isStopPracticeWriting = true;
		postInvalidate();
	}

	public int getStudyTextIndex() {
		return m_iStudyTextIndex;
	}

	/**
	 * Wraps in both directions: with length 3, stepping forward from 2 gives 0 and stepping back
	 * from 0 gives 2. Only forward steps are counted.
	 */
	public void ChangeStudyTextIndex(boolean bIsIncrement) {
		if (m_sStudyText.length() <= 0) {
			m_iStudyTextIndex = 0;
		} else {
			int iIncrement = 1;
			
			if (!bIsIncrement) iIncrement = - iIncrement;

			m_iStudyTextIndex += iIncrement;
			if (m_iStudyTextIndex >= m_sStudyText.length()) {
				m_iStudyTextIndex = 0;
			} else if (m_iStudyTextIndex < 0) {
				m_iStudyTextIndex = m_sStudyText.length() - 1;
			}
			
			if (bIsIncrement) Func.CountData("PARAM_PRACTICE_WRITING_USED_NUMBER");
		}
	}

	public void setStudyTextIndex(int i) {
		// Out-of-range indexes are ignored and the current index stays.
		if (i >= 0 && i< m_sStudyText.length()) {
			m_iStudyTextIndex = i;
		}
	}

	public String getStudyText() {
		return m_sStudyText;
	}

	private String m_sStudyWord = "";

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_bIsFileClose)
		{
			return;
		}

		// Layer order: frame, copybook glyph, finished strokes, then the live stroke on top.
		super.onDraw(canvas);

		// Covers a draw that happens before onLayout has created the layers.
		if (bitmapUI == null)
		{
			InitBitmap();
			ResetUI();
		}
		
		// 画背景
		ResetFrame(canvas);
		
		String str = "";
		// 字帖
		if (!m_isStopPracticeWriting && m_iStudyTextIndex >= 0 && m_iStudyTextIndex < m_sStudyText.length()) {
			// When paused or when the index is out of range, str stays empty, so no glyph is drawn
			// and no screenshot is posted.
			str = m_sStudyText.substring(m_iStudyTextIndex, m_iStudyTextIndex + 1);
			if (str.equals(" ") || str.equals("\n")) {
				if (m_AutoInput != null) {
					m_AutoInput.Input();
				}
			}
			paintPracticeWriting.setStyle(Paint.Style.FILL);
			// Alpha 0xaa keeps the red glyph translucent so strokes on top stay visible.
			paintPracticeWriting.setColor(0xaaf00000);
			paintPracticeWriting.setStrokeWidth(Func.dp2px(context, 0.6f));

			// The baseline sits at 75% of the height, starting at the left edge.
			canvas.drawText(str, 0, getHeight() * 0.75f, paintPracticeWriting);
		}

		// 绘图
		canvas.drawBitmap(bitmapUI, 0, 0, paint);

		// 快速轨迹
		if (strWordTrack1.length() > 0) {
			canvas.drawBitmap(bitmapLastTrack, 0, 0, paint);
		}

		if (m_bGrade) {
			// m_sStudyWord remembers the last captured character, so each character is saved once
			// until it changes.
			if (!str.equals("") && !m_sStudyWord.equals(str)) {
				m_sStudyWord = str;
				handler.sendEmptyMessage(MSG_STUDY_WORD_SCREENSHOT);
			}
		}

	}

	/**
	 * Both dimensions must be positive, because Bitmap.createBitmap rejects zero sizes. Old
	 * bitmaps are recycled before being replaced.
	 */
	private void InitBitmap() {
		// Bitmap
		if (bitmapUI != null) {
			bitmapUI.recycle();
		}

		bitmapUI = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		bitmapUI_c = new Canvas(bitmapUI);

		// Bitmap
		if (bitmapLastTrack != null) {
			bitmapLastTrack.recycle();
		}
		bitmapLastTrack = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		bitmapLastTrack_c = new Canvas(bitmapLastTrack);
	}

	private void ResetFrame(Canvas canvas) {
		if (m_bNeedFrame) {
			framePaint.setColor(Color.BLACK);
			canvas.drawLine(0, 0, width, 0, framePaint);// 上
			canvas.drawLine(0, 0, 0, height, framePaint);// 左
			// Besides the border, the frame draws a centre cross and both diagonals.
			canvas.drawLine(0, height - 1, width, height - 1, framePaint);// 下参数一是横坐标开始点，参数二是纵坐标开始点，参数三是横坐标结束点，参数四是纵坐标结束点，参数五为使用的笔刷
			canvas.drawLine(width - 1, 0, width - 1, height, framePaint);// 右
			canvas.drawLine(width / 2, 0, width / 2, height, framePaint);// 中竖
			canvas.drawLine(0, height / 2, width, height / 2, framePaint);// 中横
			canvas.drawLine(0, 0, width, height, framePaint);// 左上右下
			canvas.drawLine(width, 0, 0, height, framePaint);// 左下右上
			framePaint.setColor(Color.RED);
			// With a height of 600, the red guide line is drawn at y = 525.
			canvas.drawLine(0, height * 7 / 8, width, height * 7 / 8, framePaint);// 7/8高度处的红色横线
		}
	}

	/**
	 * Pads to two digits and caps the result: 5 gives "05", 42 gives "42", and 100 or more gives
	 * "99".
	 */
	private String regulatePercentage(int i) {
		if (i < 10)
			return "0" + i;
		else if (i < 100)
			return String.valueOf(i);
		else
			return "99";
	}

	/**
	 * Forces exactly two characters when given one or more: "7" becomes "07" and "123" becomes
	 * "12".
	 */
	private String fillStr(String str) {
		if (str.length() == 1)
			str = "0" + str;
		else if (str.length() > 2)
			str = str.substring(0, 2);
		return str;
	}

	private PenTrack penTrackBak = new PenTrack();

	/**
	 * record trace
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		penTrackOnTouch.set(event.getX(), event.getY());

		// 忽略与上一点过近的移动
		if (Math.abs(penTrackBak.iX - penTrackOnTouch.iX) < 6 && Math.abs(penTrackBak.iY - penTrackOnTouch.iY) < 6
				&& event.getAction() == MotionEvent.ACTION_MOVE) {
			if (isDebug)
				Log.d(TAG, "与上一记录点太近，忽略。(" + penTrackBak.toString() + "),(" + penTrackOnTouch.toString() + ")。");
			return true;
		}

		// 处理溢出
		if (penTrackOnTouch.iX < 0) {
			penTrackOnTouch.iX = 0;
		} else if (penTrackOnTouch.iX > width) {
			penTrackOnTouch.iX = width - 1;
		}

		if (penTrackOnTouch.iY < 0) {
			penTrackOnTouch.iY = 0;
		} else if (penTrackOnTouch.iY > height) {
			penTrackOnTouch.iY = height - 1;
		}

		// 历史轨迹记录
		String strXPercentage = null;
		String strYPercentage = null;
		// With a width of 400, x = 123 gives 30.75, which rounds to 31, giving "31"; x = 400 gives
		// 100, stored as "99".
		strXPercentage = regulatePercentage(rounding(penTrackOnTouch.iX / width * 100));
		strYPercentage = regulatePercentage(rounding(penTrackOnTouch.iY / height * 100));

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showVibratorDown();

			// A new stroke starts its coordinate list afresh. The rendered path list is emptied
			// only when this is the first stroke of a new character.
			m_OneTrackCoordinate.clear();
			penTrackBak = new PenTrack(penTrackOnTouch.iX, penTrackOnTouch.iY);
			m_OneTrackCoordinate.add(penTrackBak.getBasePenTrack(getWidth(), getHeight()));

			if (strWordTrack.toString().length() == 0) {
				m_listPath.clear();
			}

			m_bShow = false;
			// A stroke opens with "[" and its first point; later points are prefixed with "$".
			strWordTrack.append("[" + strXPercentage + "," + strYPercentage);
			strWordTrack1.append("[" + strXPercentage + "," + strYPercentage);
			pointFlag = true;

			// 取消自动识别
			handler.removeMessages(MSG_AUTO_INPUT);

			break;
		case MotionEvent.ACTION_MOVE:
			penTrackBak = new PenTrack(penTrackOnTouch.iX, penTrackOnTouch.iY);

			m_OneTrackCoordinate.add(penTrackBak.getBasePenTrack(getWidth(), getHeight()));
			// Every accepted move launches a redraw of the whole stroke so far into the live
			// layer.
			startDrawThread();

			strWordTrack.append("$" + strXPercentage + "," + strYPercentage);
			strWordTrack1.append("$" + strXPercentage + "," + strYPercentage);
			pointFlag = false;
			break;
		case MotionEvent.ACTION_UP:
			// Must run before the final render so the live layer is cleared and the thread no
			// longer draws.
			stopDrawThread();

			// 点
			if (pointFlag) {
				int AREA = 20;
				penTrackOnTouch.iX += AREA;
				penTrackOnTouch.iY += AREA;

				String x = regulatePercentage((int) (penTrackOnTouch.iX / width * 100));
				String y = regulatePercentage((int) (penTrackOnTouch.iY / height * 100));

				strWordTrack.append("$" + x + "," + y);
				strWordTrack1.append("$" + x + "," + y);

				penTrackBak = new PenTrack(penTrackOnTouch.iX, penTrackOnTouch.iY);
				m_OneTrackCoordinate.add(penTrackBak.getBasePenTrack(getWidth(), getHeight()));
			}
			// 终止
			strWordTrack.append("](" + SetupView.m_iColor + ")+");
			strWordTrack1.append("](" + SetupView.m_iColor + ")+");

			if (isDebug)
				Log.d(TAG, strWordTrack.toString());

			// The finished stroke is turned into brush segments, kept in m_listPath and drawn onto
			// the persistent layer.
			List<OneTrackPath> list = WritingBrush.HandleOneTrack(m_OneTrackCoordinate, getWidth(), getHeight());
			for (OneTrackPath p : list) {
				m_listPath.add(p);
			}
			DrawUI(list);

			invalidate();

			if (m_AutoInput != null && m_iInPutType == IN_PUT_TYPE_AUTO) {
				// The delay comes from settings, defaulting to 600 ms; rescheduling means only the
				// last pen up counts.
				int iAutoInputDelay = Func.m_spAppSettings.getInt("PARAM_AUTO", 600);
				handler.removeMessages(MSG_AUTO_INPUT);
				handler.sendEmptyMessageDelayed(MSG_AUTO_INPUT, iAutoInputDelay);
			}

		default:
			break;
		}

		// After each accepted event, penTrackBak equals the processed point, which is what the
		// jitter filter compares against.
		penTrackBak.copy(penTrackOnTouch);
		return true;
	}

	/**
	 * 四舍五入求整（提供容错功能）
	 */
	private int rounding(float x) {
		int result = 0;
		try {
			result = Integer.valueOf(new BigDecimal(x).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * 取得每一段的path
	 */
	private List<PenTrack> getPath(String each) {
		List<PenTrack> pathStorage = new ArrayList<PenTrack>();
		for (int i = 0; i < each.length(); i++) {
			PenTrack cd = new PenTrack();
			if (each.substring(i, i + 1).equals("$")) {
				if (i + 5 < each.length()) {
					cd.iX = Func.String2Float("0." + each.substring(i + 1, i + 3)) * 460;
					cd.iY = Func.String2Float("0." + each.substring(i + 4, i + 6)) * 600;
					i += 5;
				} else
					continue;
			} else if (each.substring(i, i + 1).equals("[")) {
				if (i + 5 < each.length()) {
					cd.iX = Func.String2Float("0." + each.substring(i + 1, i + 3)) * 460;
					cd.iY = Func.String2Float("0." + each.substring(i + 4, i + 6)) * 600;
					i += 5;
				} else
					continue;
			} else if (each.substring(i, i + 1).equals("\\")) {
				if (i + 1 < each.length() && each.substring(i + 1, i + 2).equals("n")) {
					pathStorage.add(cd);
					continue;
				} else if (i + 1 >= each.length())
					continue;
			} else
				continue;
			pathStorage.add(cd);
		}

		return pathStorage;
	}

	/**
	 * Replaces any existing file with a PNG of bmp and then recycles bmp, so the caller must not
	 * use the bitmap afterwards.
	 */
	private void saveFile(Bitmap bmp, File f) {
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		f.delete();
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 自动输入回调
	public interface AutoInput {
		public void Input();
	}

	private AutoInput m_AutoInput = null;

	public void setAutoInput(AutoInput AutoInput) {
		this.m_AutoInput = AutoInput;
	}

	// 绘制UI
	private void DrawUI(List<OneTrackPath> listPath) {

		// 绘制UI
		if (null == bitmapUI_c)
			return;

		for (int i = 0; i < listPath.size(); ++i) {
			OneTrackPath path = listPath.get(i);
			DrawPath(path, bitmapUI_c, SetupView.m_iColor);
		}
	}

	private void showVibratorDown() {
	}

	public List<OneTrackPath> m_listPath = new ArrayList<>();

	/**
	 * Twenty width factors from 0.1 to 2.0, indexed by m_iPaintSize - 1.
	 */
	private final static float[] arrPaintSize = { 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f,
			1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f };

	// 绘制线段
	private void DrawPath(OneTrackPath path, Canvas c, int colors) {
		if (null == path)
			return;

		paint.setColor(colors);
		// Width is the segment radius times the size factor: radius 8 at size 10 gives 8.0.
		paint.setStrokeWidth(path.iRadius * arrPaintSize[m_iPaintSize - 1]);// 半径
		c.drawLine(path.ponitBegin.iX, path.ponitBegin.iY, path.ponitEnd.iX, path.ponitEnd.iY, paint);
	}

	/**
	 * Waits until the drawing thread resets m_bStopThread at the end of its run, or has already
	 * ended, then clears the live layer. Pen up redraws the finished stroke into bitmapUI.
	 */
	private void stopDrawThread() {
		if (m_bIsThreadRun) {
			m_bStopThread = true;
			while (m_bStopThread && m_bIsThreadRun) {
				Func.Sleep(1);
			}
		}

		// 清除快速轨迹
		if (null != bitmapLastTrack_c) {
			// Runs after the wait so the segments the thread just drew are wiped before pen up
			// redraws the stroke into bitmapUI.
			bitmapLastTrack_c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 透明
		}
	}

	/**
	 * Both flags are shared between the UI thread and the drawing thread, hence volatile.
	 */
	private volatile boolean m_bStopThread = false;
	private volatile boolean m_bIsThreadRun = false;
	private List<OneTrackPath> m_listLastTrackPath = new ArrayList<>();
	/**
	 * Points of the current stroke, converted by getBasePenTrack against the view size.
	 */
	private List<PenTrack> m_OneTrackCoordinate = new ArrayList<>();

	// 开始绘制轨迹线程
	private void startDrawThread() {
		// The thread works on a copy, since the UI thread goes on adding points to the stroke.
		final List<PenTrack> listTrack = new ArrayList<>(m_OneTrackCoordinate);
		Thread th = new Thread("WriteView:startDrawThread") {
			@Override
			public void run() {
				WriteView WView = WriteView.this;

				setPriority(Thread.MAX_PRIORITY);// 设置为最高优先级

				if (null == bitmapLastTrack_c)
					return;

				// Only one redraw runs at a time; later threads exit at once, and the next move or
				// pen up covers the skipped states.
				if (m_bIsThreadRun)
					return;

				m_bIsThreadRun = true;
				m_listLastTrackPath = WritingBrush.HandleOneTrack(listTrack, WView.getWidth(),
						WView.getHeight());
				for (int i = 0; i < m_listLastTrackPath.size(); ++i) {
					OneTrackPath path = m_listLastTrackPath.get(i);
					WView.DrawPath(path, bitmapLastTrack_c, SetupView.m_iColor);
				}

				WView.postInvalidate();

				// Clearing m_bStopThread here is what ends the wait loop in stopDrawThread.
				m_bStopThread = false;
				m_bIsThreadRun = false;
			}
		};
		th.start();
	}

	private boolean m_bShow = false;

	// 获取笔记
	public String getWordData() {
		m_bShow = true;
		index = 0;

		if (strWordTrack.length() > 0) {
			char chWordTrack = strWordTrack.charAt(strWordTrack.length() - 1);
			if (chWordTrack == '+') {
				strWordTrack.delete(strWordTrack.length() - 1, strWordTrack.length());
			} else if ((chWordTrack >= '0' && chWordTrack <= '9')) {
				strWordTrack.append("]");
			}
		}

		// 轨迹数据
		String sWordData = strWordTrack.toString();
		CleanView();

		postInvalidate();

		return sWordData;
	}

	private static final int DELETE_WORD = 101;
	private static final int NO_ERROR = 0;

	/**
	 * Cancels pending auto input and clears the track and persistent layer. Returns NO_ERROR (0)
	 * if there was data, or DELETE_WORD (101) if the pad was already empty.
	 */
	public int CleanView() {
		handler.removeMessages(MSG_AUTO_INPUT);
		if (strWordTrack.length() != 0) {
			if (null != bitmapUI) {
				ResetUI();
			}

			// 清空
			strWordTrack.delete(0, strWordTrack.length());

			postInvalidate();

			return NO_ERROR;
		} else {
			return DELETE_WORD;
		}
	}

	/**
	 * 判断是否为空
	 */
	public boolean isSpace() {
		// True when no stroke has been recorded since the last clear.
		return (strWordTrack.length() > 0 ? false : true);
	}

	/**
	 * After this, onDraw stops drawing, since both bitmaps are recycled.
	 */
	public void CloseFile() {
		m_bIsFileClose = true;

		if (bitmapUI != null) {
			bitmapUI.recycle();
			bitmapLastTrack.recycle();
		}
	}

	private final int MSG_SHOW_TOAST_SHORT = 3;
	private final int MSG_STUDY_WORD_SCREENSHOT = 4;
	private final int MSG_AUTO_INPUT = 5;

	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so these
	 * messages run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_TOAST_SHORT:
				m_Toast.setText((String) msg.obj)
						.setDuration(Toast.LENGTH_SHORT)
						.setGravity(Gravity.TOP)
				        .show();
				break;
			case MSG_STUDY_WORD_SCREENSHOT:
				try {
					// Copies the drawing cache and saves it as IMAGE_PATH/1.png, overwriting the
					// previous capture; any failure is ignored.
					setDrawingCacheEnabled(true);
					Bitmap capturedGradeAreaBitmap = Bitmap.createBitmap(getDrawingCache());
					setDrawingCacheEnabled(false);
					saveFile(capturedGradeAreaBitmap, new File(PV.IMAGE_PATH + "/1.png"));
				} catch (Exception e) {
				}
				break;
			case MSG_AUTO_INPUT:
				// Only sent from pen up after checking that m_AutoInput is set.
				m_AutoInput.Input();
				break;
			}

		}
	};

}
