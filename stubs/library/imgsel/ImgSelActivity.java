/* Stand-in for the image-selector library's ImgSelActivity: a grid of the pictures on external
 * storage (MediaStore, else the files under Pictures/ and DCIM/), shown with the config's
 * ImageLoader; tick up to maxNum (or tap one in single mode), take a photo when needCamera
 * (cropped to cropSize when needCrop, saved under filePath); 确定 returns RESULT_OK with the
 * ArrayList<String> extra "result". */
package library.imgsel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the pictures on external storage in a three-column grid, with a camera cell at position 0
 * when needCamera is set, and returns the picks with RESULT_OK in the string-list extra "result".
 * The config reaches it only through the static field set by startActivity, so an activity opened
 * any other way falls back to a default config that has no loader. In single mode the first tap
 * returns at once, after cropping when needCrop is set. A camera shot is saved as a JPEG and
 * returned straight away.
 */
public class ImgSelActivity extends Activity {

	public static final String INTENT_RESULT = "result";
	private static final int REQUEST_CAMERA = 5;
	private static final int REQUEST_PERMISSION = 6;

	/** 配置含接口实例，经静态字段传递 */
	private static ImgSelConfig sConfig;

	private ImgSelConfig config;
	private final List<String> images = new ArrayList<String>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private GridAdapter adapter;
	private Button btnOk;

	public static void startActivity(Activity activity, ImgSelConfig config, int requestCode) {
		sConfig = config;
		activity.startActivityForResult(new Intent(activity, ImgSelActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		config = sConfig != null ? sConfig : new ImgSelConfig.Builder(null).build();
		selected.addAll(config.imgList);
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(config.statusBarColor);
		}
		float dp = getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		// 标题栏: 返回 / 标题 / 确定
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(config.titleBgColor);
		View back;
		if (config.backResId != 0) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(config.backResId);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			back = iv;
		} else {
			TextView tv = new TextView(this);
			tv.setText("返回");
			tv.setTextColor(config.titleColor);
			tv.setGravity(Gravity.CENTER);
			back = tv;
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
		TextView title = new TextView(this);
		title.setText(config.title);
		title.setTextColor(config.titleColor);
		title.setTextSize(18);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btnOk = new Button(this);
		btnOk.setBackgroundColor(config.btnBgColor);
		btnOk.setTextColor(config.btnTextColor);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		btnOk.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
		bar.addView(btnOk, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp)));
		root.addView(bar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * dp)));

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setHorizontalSpacing((int) (2 * dp));
		grid.setVerticalSpacing((int) (2 * dp));
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (config.needCamera && position == 0) {
					openCamera();
				} else {
					onImageClick(images.get(position - (config.needCamera ? 1 : 0)));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		updateOkText();
		loadImages();
		String perm = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { perm }, REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	/** 读取图片列表: 先查 MediaStore，没有结果再遍历 Pictures 和 DCIM 目录 */
	private void loadImages() {
		images.clear();
		try {
			Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (c != null) {
				while (c.moveToNext()) {
					String path = c.getString(0);
					if (path != null && new File(path).exists()) {
						images.add(path);
					}
				}
				c.close();
			}
		} catch (RuntimeException e) {
			images.clear();
		}
		if (images.isEmpty()) {
			List<File> files = new ArrayList<File>();
			listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 0);
			listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 0);
			File[] arr = files.toArray(new File[files.size()]);
			Arrays.sort(arr, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			for (File f : arr) {
				images.add(f.getAbsolutePath());
			}
		}
		adapter.notifyDataSetChanged();
	}

	private static void listImages(File dir, List<File> out, int depth) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null || depth > 4) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				listImages(f, out, depth + 1);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
				out.add(f);
			}
		}
	}

	private void onImageClick(String path) {
		if (!config.multiSelect) {
			// 单选: 直接返回(需要时先裁剪)
			selected.clear();
			String result = path;
			if (config.needCrop) {
				result = saveCropped(decode(path));
				if (result == null) {
					return;
				}
			}
			selected.add(result);
			exit();
			return;
		}
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= config.maxNum) {
			Toast.makeText(this, "最多选择" + config.maxNum + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(path);
		}
		updateOkText();
		adapter.notifyDataSetChanged();
	}

	private void updateOkText() {
		btnOk.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + "/" + config.maxNum + ")");
	}

	private void openCamera() {
		if (config.multiSelect && selected.size() >= config.maxNum) {
			Toast.makeText(this, "最多选择" + config.maxNum + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			return;
		}
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
			// 相机返回的照片存到 filePath 后直接返回
			Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
			String path = saveCropped(bitmap);
			if (path != null) {
				if (!config.multiSelect) {
					selected.clear();
				}
				selected.add(path);
				exit();
			}
		}
	}

	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		while (opts.outWidth / (opts.inSampleSize * 2) >= config.outputX
				&& opts.outHeight / (opts.inSampleSize * 2) >= config.outputY) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 需要裁剪时按 cropSize 居中裁剪缩放，保存为 JPEG 到 filePath，返回路径 */
	private String saveCropped(Bitmap bitmap) {
		if (bitmap == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			return null;
		}
		if (config.needCrop) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int cw = w, ch = w * config.aspectY / config.aspectX;
			if (ch > h) {
				ch = h;
				cw = h * config.aspectX / config.aspectY;
			}
			Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
			bitmap = Bitmap.createScaledBitmap(cut, config.outputX, config.outputY, true);
		}
		File dir = config.filePath != null ? new File(config.filePath)
				: getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	private void exit() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra(INTENT_RESULT, selected);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size() + (config.needCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context ctx = ImgSelActivity.this;
			// 正方形格子
			FrameLayout cell = new FrameLayout(ctx) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, widthMeasureSpec);
				}
			};
			cell.setBackgroundColor(Color.DKGRAY);
			if (config.needCamera && position == 0) {
				TextView tv = new TextView(ctx);
				tv.setText("拍照");
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				cell.addView(tv, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return cell;
			}
			String path = images.get(position - (config.needCamera ? 1 : 0));
			ImageView iv = new ImageView(ctx);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(iv, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			if (config.loader != null) {
				config.loader.displayImage(ctx, path, iv);
			}
			if (config.multiSelect && selected.contains(path)) {
				iv.setAlpha(0.6f);
				TextView check = new TextView(ctx);
				check.setText("✓");
				check.setTextColor(Color.WHITE);
				check.setBackgroundColor(Color.parseColor("#4CAF50"));
				check.setGravity(Gravity.CENTER);
				int size = (int) (24 * getResources().getDisplayMetrics().density);
				cell.addView(check, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
			}
			return cell;
		}
	}
}
