/*
 * Turns one stroke's track points into a chain of segments, each ending where the next begins,
 * with a width that varies along the stroke. The points are in 460x600 base coordinates and are
 * mapped to the drawing area only when each segment is made. Width starts at its maximum and
 * drifts towards a target set by step length. It then narrows over the last stretch of the stroke.
 */
package MelnoRen.util;

import MelnoRen.Entity.OneTrackPath;
import MelnoRen.Entity.PenTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟毛笔：把一笔的轨迹点变成首尾相接、粗细变化的线段
 */
public class WritingBrush {
	/**
	 * 最粗笔宽（460x600基准坐标下），起笔和慢写时
	 */
	private static final float MAX_WIDTH = 24F;
	/**
	 * 最细笔宽占最粗笔宽的比例
	 */
	private static final float MIN_RATIO = 0.35F;
	/**
	 * 步长不超过SLOW_STEP为慢（最粗），不小于FAST_STEP为快（最细），均为基准坐标
	 */
	private static final float SLOW_STEP = 6F;
	private static final float FAST_STEP = 30F;
	/**
	 * 收笔渐细的长度（基准坐标）
	 */
	private static final float TAPER_LENGTH = 40F;

	/**
	 * 处理一笔
	 * 
	 * @param points 一笔的轨迹点，460x600的基准坐标
	 * @param width  绘制区域的宽
	 * @param height 绘制区域的高
	 * @return 线段，相邻两段共用端点，半径不小于1；少于两点时为空
	 */
	public static List<OneTrackPath> HandleOneTrack(List<PenTrack> points, int width, int height) {
		List<OneTrackPath> listPath = new ArrayList<OneTrackPath>();
		int n = points.size();
		if (n < 2)
			return listPath;

		// 每一步的长度与全长，在基准坐标下计算，与绘制大小无关
		float[] step = new float[n - 1];
		// Lengths are summed first because the taper needs, at each segment, the length still left
		// to the end of the stroke.
		float total = 0;
		for (int i = 0; i < n - 1; ++i) {
			PenTrack p1 = points.get(i);
			PenTrack p2 = points.get(i + 1);
			step[i] = (float) Math.hypot(p2.iX - p1.iX, p2.iY - p1.iY);
			total += step[i];
		}

		// 笔宽随绘制大小缩放
		float scale = Math.min(width / 460.0F, height / 600.0F);

		float fWidth = MAX_WIDTH;// 起笔按下，最粗
		float passed = 0;
		PenTrack begin = points.get(0).backFromBase(width, height);
		for (int i = 0; i < n - 1; ++i) {
			float taper = 1;
			if (i > 0) {
				// 运笔越快（步长越长）越细，并向目标渐变
				float fast = Math.max(0, Math.min(1, (step[i] - SLOW_STEP) / (FAST_STEP - SLOW_STEP)));
				fWidth = (fWidth + MAX_WIDTH * (1 - (1 - MIN_RATIO) * fast)) / 2;
				// 收笔渐细：按本段中点到笔画末端的长度
				float rest = total - passed - step[i] / 2;
				// With 20 units left, the width is multiplied by 20/40 = 0.5. The factor never
				// falls below 0.35, so the tip keeps some width.
				taper = Math.max(MIN_RATIO, Math.min(1, rest / TAPER_LENGTH));
			}
			passed += step[i];

			PenTrack end = points.get(i + 1).backFromBase(width, height);
			// The floor of 1 keeps a segment visible when the area is very small.
			listPath.add(new OneTrackPath(begin, end, Math.max(1, fWidth * taper * scale)));
			begin = end;
		}
		return listPath;
	}
}
