/* Stand-in for the image-selector library's ImgSelConfig: the options ImgSelActivity is opened
 * with, made by its Builder. */
package library.imgsel;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the options that ImgSelActivity reads, set through a Builder. The Builder's defaults are
 * multi-select of up to 9 pictures with a camera cell, no cropping, a 1:1 crop scaled to 400×400,
 * and an empty preselected list. setImgList turns null into an empty list.
 */
public class ImgSelConfig {

	public final ImageLoader loader;
	public final boolean multiSelect;
	public final int maxNum;
	public final boolean needCamera;
	public final boolean needCrop;
	public final int aspectX, aspectY, outputX, outputY;
	public final String title;
	public final int titleColor;
	public final int titleBgColor;
	public final int btnBgColor;
	public final int btnTextColor;
	public final int statusBarColor;
	public final int backResId;
	public final String filePath;
	public final List<String> imgList; // 已选图片

	private ImgSelConfig(Builder b) {
		loader = b.loader;
		multiSelect = b.multiSelect;
		maxNum = b.maxNum;
		needCamera = b.needCamera;
		needCrop = b.needCrop;
		aspectX = b.aspectX;
		aspectY = b.aspectY;
		outputX = b.outputX;
		outputY = b.outputY;
		title = b.title;
		titleColor = b.titleColor;
		titleBgColor = b.titleBgColor;
		btnBgColor = b.btnBgColor;
		btnTextColor = b.btnTextColor;
		statusBarColor = b.statusBarColor;
		backResId = b.backResId;
		filePath = b.filePath;
		imgList = b.imgList;
	}

	public static class Builder {
		private ImageLoader loader;
		private boolean multiSelect = true;
		private int maxNum = 9;
		private boolean needCamera = true;
		private boolean needCrop = false;
		private int aspectX = 1, aspectY = 1, outputX = 400, outputY = 400;
		private String title = "图片";
		private int titleColor = Color.WHITE;
		private int titleBgColor = Color.parseColor("#3F51B5");
		private int btnBgColor = Color.TRANSPARENT;
		private int btnTextColor = Color.WHITE;
		private int statusBarColor = Color.parseColor("#3F51B5");
		private int backResId = 0;
		private String filePath;
		private List<String> imgList = new ArrayList<String>();

		public Builder(ImageLoader loader) {
			this.loader = loader;
		}

		public Builder multiSelect(boolean multiSelect) {
			this.multiSelect = multiSelect;
			return this;
		}

		public Builder maxNum(int maxNum) {
			this.maxNum = maxNum;
			return this;
		}

		public Builder needCamera(boolean needCamera) {
			this.needCamera = needCamera;
			return this;
		}

		public Builder needCrop(boolean needCrop) {
			this.needCrop = needCrop;
			return this;
		}

		public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			this.outputX = outputX;
			this.outputY = outputY;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		public Builder titleColor(int titleColor) {
			this.titleColor = titleColor;
			return this;
		}

		public Builder titleBgColor(int titleBgColor) {
			this.titleBgColor = titleBgColor;
			return this;
		}

		public Builder btnBgColor(int btnBgColor) {
			this.btnBgColor = btnBgColor;
			return this;
		}

		public Builder btnTextColor(int btnTextColor) {
			this.btnTextColor = btnTextColor;
			return this;
		}

		public Builder statusBarColor(int statusBarColor) {
			this.statusBarColor = statusBarColor;
			return this;
		}

		public Builder backResId(int backResId) {
			this.backResId = backResId;
			return this;
		}

		public Builder filePath(String filePath) {
			this.filePath = filePath;
			return this;
		}

		public Builder setImgList(List<String> imgList) {
			this.imgList = imgList != null ? imgList : new ArrayList<String>();
			return this;
		}

		public ImgSelConfig build() {
			return new ImgSelConfig(this);
		}
	}
}
