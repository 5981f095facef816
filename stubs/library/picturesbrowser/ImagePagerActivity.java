/* Stand-in for the pictures-browser library's ImagePagerActivity: shows the pictures of extra
 * "image_urls" (String[] or ArrayList<String>) one at a time, full screen, from extra
 * "image_index"; swipe or tap the left/right half to page; "n/total" below. */
package library.picturesbrowser;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class ImagePagerActivity extends Activity {

	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private String[] urls = new String[0];
	private int index;
	private ImageView image;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String[] array = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (array != null) {
			urls = array;
		} else {
			Serializable s = getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
			if (s instanceof List) {
				List<?> list = (List<?>) s;
				urls = new String[list.size()];
				for (int i = 0; i < urls.length; i++) {
					urls[i] = String.valueOf(list.get(i));
				}
			}
		}
		index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt(EXTRA_IMAGE_INDEX, index);
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(image, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		indicator = new TextView(this);
		indicator.setTextColor(Color.WHITE);
		indicator.setTextSize(16);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		indicator.setPadding(pad, pad, pad, pad);
		root.addView(indicator, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		final GestureDetector detector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						show(e.getX() < image.getWidth() / 2f ? index - 1 : index + 1);
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
						if (e1 == null || Math.abs(vx) < Math.abs(vy)) {
							return false;
						}
						show(e2.getX() < e1.getX() ? index + 1 : index - 1);
						return true;
					}
				});
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		show(index);
	}

	/** 显示第 position 张(超出范围则不动) */
	private void show(int position) {
		if (urls.length == 0) {
			indicator.setText("0/0");
			return;
		}
		if (position < 0 || position >= urls.length) {
			position = Math.max(0, Math.min(index, urls.length - 1));
		}
		index = position;
		String url = urls[index];
		if (url != null && url.startsWith("/")) {
			url = "file://" + url; // 本地图片
		}
		ImageLoader.getInstance().displayImage(url, image);
		indicator.setText((index + 1) + "/" + urls.length);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_IMAGE_INDEX, index);
	}
}
