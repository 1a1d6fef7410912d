/*
 * One straight segment of a pen track, running from a start point to an end point and drawn with
 * the given radius.
 */
package MelnoRen.Entity;

public class OneTrackPath {
		/**
		 * 起点
		 */
		public PenTrack ponitBegin = null;
		/**
		 * 终点
		 */
		public PenTrack ponitEnd = null;
		/**
		 * 半径
		 */
		public float iRadius = 3;
		
		public OneTrackPath(PenTrack ponitBegin,PenTrack ponitEnd,
				float iRadius
				)
		{
			this.ponitBegin =ponitBegin;
			this.ponitEnd =ponitEnd;
			this.iRadius = iRadius;			
		}

	
}
