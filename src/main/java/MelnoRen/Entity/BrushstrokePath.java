/*
 * Groups the segments of one stroke under a single color value.
 */
package MelnoRen.Entity;

import java.util.ArrayList;
import java.util.List;

public class BrushstrokePath {
	public int iColor=0;
	public List<OneTrackPath> listPath = new ArrayList	<OneTrackPath>();
}
