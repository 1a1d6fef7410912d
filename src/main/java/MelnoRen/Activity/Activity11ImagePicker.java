/*
 * Lets the user pick one image from the device's media store and returns its file path to the
 * caller. A background thread reads the paths of all images, newest first, and keeps those whose
 * file still exists. It then swaps them into the grid's list on the main thread. Thumbnails are
 * decoded down to about 240 pixels on a three-thread pool and held in a memory cache. A thumbnail
 * is only placed into an item view if that view still shows the same path. A tap returns the path
 * under EXTRA_IMAGE_PATH with RESULT_OK; cancel and back return RESULT_CANCELED.
 */
package MelnoRen.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity11ImagePicker extends Activity {

    /**
     * Result extra key; its value is the file path string read from the media store's DATA column.
     */
    public static final String EXTRA_IMAGE_PATH = "image_path";

    private GridView gridImages;
    private TextView tvEmpty;
    private TextView tvCount;

    /**
     * Replaced only on the main thread in loadImages, the same thread on which the adapter reads
     * it.
     */
    private List<String> imagePaths = new ArrayList<String>();
    private ImageAdapter adapter;
    private LruCache<String, Bitmap> thumbCache;
    /**
     * At most three thumbnails decode at once; the pool is shut down with shutdownNow in
     * onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Largest width and height, in pixels, that decodeSampled aims for. The cache key is the path
     * alone, so all thumbnails share this one size.
     */
    private static final int THUMB_SIZE = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_11_image_picker);

        // The cache limit is an eighth of the heap limit, in KiB. With a 256 MiB heap, 262144 KiB
        // / 8 = 32768 KiB of thumbnails can be held before least recently used entries are
        // evicted.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        thumbCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KiB, like the limit.
                return bitmap.getByteCount() / 1024;
            }
        };

        gridImages = (GridView) findViewById(R.id.gridImages);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        tvCount = (TextView) findViewById(R.id.tvCount);

        View btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        adapter = new ImageAdapter();
        gridImages.setAdapter(adapter);

        gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imagePaths.get(position);
                Intent result = new Intent();
                result.putExtra(EXTRA_IMAGE_PATH, path);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // Posted so it runs after the grid has been laid out and has a width. With a width of 1080
        // and 3 columns, (1080 - 6 * 4) / 3 = 352 pixels, which is used as each item's height. A
        // width of zero leaves the default of 200.
        gridImages.post(new Runnable() {
            @Override
            public void run() {
                int totalWidth = gridImages.getWidth();
                if (totalWidth > 0) {
                    int cols = gridImages.getNumColumns();
                    int spacing = 6;
                    int itemSize = (totalWidth - spacing * (cols + 1)) / cols;
                    adapter.setItemSize(itemSize);
                }
            }
        });

        loadImages();
    }

    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> finalPaths = new ArrayList<String>();
                try {
                    String[] projection = {
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED
                    };
                    String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                    // Any failure while querying is caught and leaves the list empty, which then
                    // shows the empty view.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, null, null, sortOrder);
                    if (cursor != null) {
                        int dataIndex = cursor.getColumnIndexOrThrow(
                                MediaStore.Images.Media.DATA);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(dataIndex);
                            if (path != null) {
                                File file = new File(path);
                                // Rows whose file is gone from disk are left out, so the grid
                                // lists only files present at load time.
                                if (file.exists()) {
                                    finalPaths.add(path);
                                }
                            }
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imagePaths = finalPaths;
                        // The count label shows the number followed by 张 and is blank when there
                        // are no images.
                        tvCount.setText(finalPaths.size() > 0
                                ? finalPaths.size() + "张" : "");
                        if (finalPaths.isEmpty()) {
                            gridImages.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            gridImages.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads only the bounds first, then doubles the sample size until both sides, divided by it,
     * fit within maxSize. A 4000 by 3000 photo with maxSize 240 goes through 1, 2, 4, 8 and 16
     * (250 is still too wide) to 32, giving about 125 by 94. RGB_565 uses two bytes per pixel
     * against four for ARGB_8888. If the bounds cannot be read, the sample size stays 1 and the
     * result of the final decode is returned as is, possibly null.
     */
    private Bitmap decodeSampled(String path, int maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int sampleSize = 1;
        while (opts.outWidth / sampleSize > maxSize || opts.outHeight / sampleSize > maxSize) {
            sampleSize *= 2;
        }

        opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Decoding runs on the pool, and the view is updated on the main thread only if its tag still
     * equals this path. The grid recycles item views, so the view may have been rebound to another
     * image in the meantime. A null decode is not cached, and the view then gets a null bitmap.
     */
    private void loadThumbAsync(final String path, final ImageView imageView) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decodeSampled(path, THUMB_SIZE);
                if (bitmap != null) {
                    thumbCache.put(path, bitmap);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(thumbCache.get(path));
                        }
                    }
                });
            }
        });
    }

    private class ImageAdapter extends BaseAdapter {
        private int itemSize = 200;

        /**
         * Rebinds all items only when the size actually changes.
         */
        void setItemSize(int size) {
            if (itemSize != size) {
                itemSize = size;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_image_picker, parent, false);
                holder = new ViewHolder();
                holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every bind sets the item height to itemSize, so a size change from setItemSize
            // reaches recycled views as well.
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            if (lp == null) {
                lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemSize);
            } else {
                lp.height = itemSize;
            }
            convertView.setLayoutParams(lp);

            final String path = imagePaths.get(position);
            // This path tag is what loadThumbAsync compares before setting its decoded bitmap.
            holder.ivThumb.setTag(path);

            Bitmap cached = thumbCache.get(path);
            if (cached != null) {
                holder.ivThumb.setImageBitmap(cached);
            } else {
                // Clearing the image first stops a recycled view from showing the previous item's
                // thumbnail while the new one loads.
                holder.ivThumb.setImageBitmap(null);
                loadThumbAsync(path, holder.ivThumb);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView ivThumb;
        }
    }

    @Override
    protected void onDestroy() {
        // Evicting the cache drops the held thumbnails, and shutdownNow stops decodes still
        // waiting in the pool.
        super.onDestroy();
        if (thumbCache != null) {
            thumbCache.evictAll();
        }
        executor.shutdownNow();
    }

    @Override
    public void onBackPressed() {
        // Back is reported as RESULT_CANCELED, the same result the cancel button gives.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
