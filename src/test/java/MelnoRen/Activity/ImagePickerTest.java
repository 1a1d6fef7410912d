package MelnoRen.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image picker, started by another app with a PICK image/* intent. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
	}

	/** Puts a picture into the media store, as a camera app would; returns its file path. */
	static String picture(String name, long dateAdded) throws Exception {
		// The inserted row gets a real JPEG of 64x48 pixels. The file path is then read back from
		// the DATA column, so a test can later delete the file itself.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = cr.openOutputStream(uri);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Cursor c = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		String path = c.getString(0);
		c.close();
		return path;
	}

	/** Starts the screen the way another app asks for a picture. */
	static Activity11ImagePicker pick() {
		Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0);
		// Exactly one activity may answer the intent. Its package and class are then set on the
		// intent, so the screen sees the same intent another app would send.
		assertEquals(1, found.size());
		intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity11ImagePicker picker = Robolectric.buildActivity(Activity11ImagePicker.class, intent).setup().get();
		// the store is read on a thread of its own; then the grid shows a count or the empty text
		TextView count = (TextView) picker.findViewById(R.id.tvCount);
		View empty = picker.findViewById(R.id.tvEmpty);
		// Loading ends either with a non-empty count or with the empty text shown, so the wait
		// covers both outcomes.
		assertTrue(AppHost.until(() -> count.length() > 0 || empty.getVisibility() == View.VISIBLE));
		return picker;
	}

	@Test
	public void tapReturnsThePathCancelReturnsNothing() throws Exception {
		Activity11ImagePicker picker = pick();
		assertEquals(View.GONE, picker.findViewById(R.id.gridImages).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.tvEmpty).getVisibility());

		String older = picture("a.jpg", 1000), newest = picture("b.jpg", 3000);
		// This entry stays in the store but its file is deleted. The count of 2 shows that such an
		// entry is left out.
		assertTrue(new File(picture("gone.jpg", 2000)).delete());
		picker = pick();
		GridView grid = (GridView) picker.findViewById(R.id.gridImages);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("2张", ((TextView) picker.findViewById(R.id.tvCount)).getText().toString());
		// the store stamps the time added itself, so both may carry the same second
		assertEquals(new HashSet<Object>(Arrays.asList(newest, older)),
				new HashSet<Object>(Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1))));
		// The path returned under EXTRA_IMAGE_PATH must be the adapter item at the tapped
		// position.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(grid.getAdapter().getItem(1),
				shadowOf(picker).getResultIntent().getStringExtra(Activity11ImagePicker.EXTRA_IMAGE_PATH));

		picker = pick();
		// A cancel sets RESULT_CANCELED and attaches no result intent.
		picker.findViewById(R.id.btnCancel).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertNull(shadowOf(picker).getResultIntent());
	}
}
