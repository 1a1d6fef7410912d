/*
 * Mutable pen point with float coordinates, with conversion between view size and a fixed 460 by
 * 600 base grid.
 */
package MelnoRen.Entity;

/**
 * 电子笔点
 */
public class PenTrack {
	/**
	 * 横向坐标
	 */
	public float iX = 0;
	/**
	 * 纵向坐标
	 */
	public float iY = 0;
	
	public PenTrack(){
		
	}
	public PenTrack(float x,float y){
		iX = x;
		iY = y;
	}
	public PenTrack(PenTrack p1,PenTrack p2){
		// The two points' coordinates are summed component by component, not averaged.
		iX = p1.iX+p2.iX;
		iY = p1.iY+p2.iY;
	}
	
	public void set(float x,float y)
	{
		iX = x;
		iY = y;
	}
	
	/**
	 * Copies into this object and returns it, unlike copy(), which returns a new point.
	 */
	public PenTrack copy(PenTrack p)
	{
		iX = p.iX;
		iY = p.iY;
		return this;
		
	}
	public PenTrack copy()
	{
		return new PenTrack(iX,iY);
		
	}
	
	/**
	 * 换算到460x600的基准坐标
	 */
	public PenTrack getBasePenTrack (int width,int height)
	{
		// Example: x 230 on a view 920 wide becomes 230 * 460 / 920 = 115 base units, and
		// backFromBase reverses this.
		return new PenTrack(iX * 460.0F / width,
				iY * 600.0F / height);
	}
	/**
	 * 从460x600的基准坐标还原
	 */
	public PenTrack backFromBase (int width,int height)
	{
		return new PenTrack(iX * width / 460.0F,
				iY * height / 600.0F);
	}
	
	@Override
	public String toString() {
		return "x:"+iX+",y:"+iY+".";
	}
	
	
}
