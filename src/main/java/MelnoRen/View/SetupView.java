/*
 * Draws a vertical column of seven colour squares, highlights the chosen one and lets a press pick
 * a colour. setPhotoInfo builds the squares once at construction, and onDraw paints them with a
 * full-width yellow band behind the selected row. dispatchTouchEvent maps a press to a row, moves
 * the highlight and updates the static m_iColor. When setColor asked for it, the pick is also
 * stored for the file given to setFileInfo. setColor also lets callers preselect a colour without
 * a touch.
 */
package MelnoRen.View;

import MelnoRen.util.Func;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SetupView extends View {

	private static final boolean Tier_One = true;
	private static final boolean Tier_Two = true;
	private static final boolean Tier_Three = true;
	private final String TAG = "SetupView.java";
	private boolean isDebug = false;
	/**
	 * Static, so the picked colour is shared by all instances and reset to black whenever a
	 * SetupView is built.
	 */
	public static int m_iColor = Color.BLACK;
	private final short COLOR_PHOTO_SIZE = 30;
	private PhotoInfo ClickPhoto = null;
	/**
	 * Outer list holds tiers, inner list the squares of one tier; only the first tier is built.
	 */
	private List<List<PhotoInfo>> listTier = new ArrayList<List<PhotoInfo>>();
	/**
	 * -1 means no square is highlighted, as after setColor with a colour not in the palette.
	 */
	private int m_iSelectIndex;	//当前选中的那一层第几个
	private int FileID = 0;
	Bitmap bmp_daohang = null;
	Bitmap bmp_ipod = null;
	Bitmap bmp_shouyinji = null;
	Paint paint = new Paint();
	Context context;
	private boolean m_bIsNeedRememberColor = false;

	public SetupView(Context context) {
		super(context);
		m_iSelectIndex = 0;
		initView(context);
	}

	public SetupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_iSelectIndex = 0;
		initView(context);
	}

	public SetupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_iSelectIndex = 0;
		initView(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		// Must be set before setPhotoInfo, which needs it for dp conversion.
		this.context = context;

		setPhotoInfo();

		paint.setAntiAlias(true);// 抗锯齿

		paint.setStyle(Paint.Style.FILL);// 充满
		paint.setStrokeJoin(Paint.Join.ROUND); // 圆角

		paint.setStrokeCap(Paint.Cap.SQUARE); // 方形笔尖
		paint.setStrokeWidth(Func.dp2px(context, 5));// 笔触宽度

		// The setColor call in onDraw replaces this alpha, since Color.YELLOW carries its own
		// opaque alpha.
		paint.setAlpha(208);// 透明度设置

		m_iColor = Color.BLACK;
		m_iSelectIndex = 0;
	}

	/**
	 * 设置当前选中的颜色
	 * 
	 * @param color
	 *            ：选中的颜色
	 * @param bIsNeedRemember
	 *            ：是否需要记录设置的颜色
	 */
	public void setColor(int color, boolean bIsNeedRemember) {
		
		//循环找要选中的颜色
		m_iSelectIndex = -1;
		// Matches by colour value in the first tier only; iFunctionID holds each square's colour.
		for (int i = 0; i < listTier.get(0).size(); i++) {
			if (listTier.get(0).get(i).iFunctionID == color) {
				m_iSelectIndex = i;
				break;
			}
		}
		
		
		m_iColor = color;
		
		m_bIsNeedRememberColor = bIsNeedRemember;
		
	}

	/**
	 * 得到当前日记文件的ID
	 * 
	 * @param iFileID
	 */
	public void setFileInfo(int iFileID) {
		this.FileID = iFileID;
	}

	/**
	 * 设置photo信息
	 */
	private void setPhotoInfo() {
		// Squares are 30dp tall at x 5dp and placed 35dp apart from y 5dp, so a 5dp gap separates
		// neighbouring rows.
		int size = (int) Func.dp2px(context, COLOR_PHOTO_SIZE);

		// Clearing first means a rerun replaces the palette rather than appending a second tier.
		listTier.clear();

		if (Tier_One) {
			// 初始化第一层
			List<PhotoInfo> pi = new ArrayList<PhotoInfo>();
			// 1
			PhotoInfo info = new PhotoInfo();
			info.ix = Func.dp2px(context, 5);
			info.iy = Func.dp2px(context, 5);
			info.bmp = Func.createBitmap(size, size, Color.BLACK);
			info.iFunctionID = Color.BLACK;
			pi.add(info);

			// 2
			info = new PhotoInfo();
			info.ix = Func.dp2px(context, 5);
			info.iy = Func.dp2px(context, 40);
			info.bmp = Func.createBitmap(size, size, Color.RED);
			info.iFunctionID = Color.RED;
			pi.add(info);

			// 3
			info = new PhotoInfo();
			info.ix = Func.dp2px(context, 5);
			info.iy = Func.dp2px(context, 75);
			info.bmp = Func.createBitmap(size, size, 0xffc00000);
			info.iFunctionID = 0xffc00000;
			pi.add(info);

			// 4
			info = new PhotoInfo();
			info.ix = Func.dp2px(context, 5);
			info.iy = Func.dp2px(context, 110);
			info.bmp = Func.createBitmap(size, size, 0xff7f0055);
			info.iFunctionID = 0xff7f0055;
			pi.add(info);

			// 5
			info = new PhotoInfo();
			info.ix = Func.dp2px(context, 5);
			info.iy = Func.dp2px(context, 145);
			info.bmp = Func.createBitmap(size, size, Color.BLUE);
			info.iFunctionID = Color.BLUE;
			pi.add(info);

			// 6
			info = new PhotoInfo();
			info.ix = Func.dp2px(context, 5);
			info.iy = Func.dp2px(context, 180);
			info.bmp = Func.createBitmap(size, size, Color.GREEN);
			info.iFunctionID = Color.GREEN;
			pi.add(info);

			// 7
			info = new PhotoInfo();
			info.ix = Func.dp2px(context, 5);
			info.iy = Func.dp2px(context, 215);
			info.bmp = Func.createBitmap(size, size, Color.CYAN);
			info.iFunctionID = Color.CYAN;
			pi.add(info);

			listTier.add(pi);

		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int size = listTier.size();
		for (int j = size - 1; j >= 0; j--) {
			List<PhotoInfo> pi = listTier.get(j);
			int iSize = pi.size();

			for (int i = iSize - 1; i >= 0; i--) {
				PhotoInfo info = pi.get(i);

				// The index is compared without regard to tier, which is enough while there is a
				// single tier.
				if (i == m_iSelectIndex) {
					// 若是该被选中，则绘制其背景
					paint.setColor(Color.YELLOW);

					// The band spans the whole width and the square's height, so it frames the
					// selected row.
					canvas.drawRect(0, info.iy, this.getWidth(), info.iy
							+ info.bmp.getHeight(), paint);
				}

				canvas.drawBitmap(info.bmp, info.ix, info.iy, paint);
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean bIsHandle = false;

		// Only a press is consumed; other actions return false, and since super is never called no
		// onTouchEvent or listener sees any event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bIsHandle = true;

			ClickPhoto = null;

			if (ClickPhoto == null) {
				// 检查是否点击在某个颜色上
				ClickPhoto = CheckIsClickPhoto(x, y);

				// 若是找到被点的照片，则调用时间
				if (ClickPhoto != null) {

					// 调用要触发的函数
					CallFunc(ClickPhoto.iFunctionID);
				}
			}
		}

		return bIsHandle;
	}

	/**
	 * 检查是否在photo上点击
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private PhotoInfo CheckIsClickPhoto(float x, float y) {
		PhotoInfo info = null;

		int size = listTier.size();
		for (int i = 0; i < size; i++) {
			// The first tier with a hit wins; null means the press fell outside every row.
			info = CheckIsClickPhotoOnTier(i, x, y, null);
			if (info != null) {
				break;
			}
		}

		return info;
	}

	/**
	 * 检查是否点击在图片上
	 * 
	 * @return
	 */
	private PhotoInfo CheckIsClickPhotoOnTier(int iTier, float x, float y,
			PhotoInfo not_comp) {

		PhotoInfo info = null;

		List<PhotoInfo> pi = listTier.get(iTier);
		int size = pi.size();
		// Only y is tested, so a press anywhere across a row selects it, while a y in the 5dp gap
		// between rows matches nothing and leaves the colour unchanged.
		for (int i = size - 1; i >= 0; i--) {
			PhotoInfo info_comp = pi.get(i);

			// Lets a caller skip one square; CheckIsClickPhoto passes null, so no square is
			// skipped.
			if (info_comp == not_comp) {
				// 检查是否不一致
				continue;
			}

			if (info_comp.iy <= y
					&& y < info_comp.iy + info_comp.bmp.getHeight()) {

				// 设置当前选中的photo信息
				setSelectIndex(i);

				info = info_comp;
				break;
			}
		}

		return info;
	}

	/**
	 * 设置当前选中的项
	 */
	private void setSelectIndex(int iSelectNum) {
		// invalidate schedules onDraw so the yellow band moves to the new row.
		m_iSelectIndex = iSelectNum;

		// 刷新控件
		invalidate();
	}

	/**
	 * 准备执行某些时间
	 * 
	 * @param iFunctionID
	 *            ：准备执行的事件枚举值
	 */
	private void CallFunc(int iFunctionID) {
		UpdateBrushColor(iFunctionID);
	}

	/**
	 * 更改画笔颜色
	 * 
	 * @param iColor
	 */
	private void UpdateBrushColor(int iColor) {
		m_iColor = iColor;

		// Only when the last setColor call passed true; FileID is 0 until setFileInfo is called.
		if (m_bIsNeedRememberColor) {
			Func.setFileColor(FileID, iColor);
		}
	}

	/**
	 * Position, bitmap and colour of one square; iFunctionID is the colour the square picks.
	 */
	class PhotoInfo {
		float ix;
		float iy;
		Bitmap bmp;
		Bitmap bmpLight;
		int iFunctionID;

		public PhotoInfo() {
			this.ix = 0;
			this.iy = 0;
			this.bmp = null;
			this.bmpLight = null;
			this.iFunctionID = 0;
		}

		public void clear() {
			this.ix = 0;
			this.iy = 0;
			this.bmp = null;
			this.bmpLight = null;
			this.iFunctionID = 0;
		}

		/**
		 * Copies references, so both objects share the same bitmaps.
		 */
		public void copy(PhotoInfo info) {
			this.ix = info.ix;
			this.iy = info.iy;
			this.bmp = info.bmp;
			this.bmpLight = info.bmpLight;
			this.iFunctionID = info.iFunctionID;
		}

		public void copyCoordinate(PhotoInfo info) {
			this.ix = info.ix;
			this.iy = info.iy;
		}

	}
}
