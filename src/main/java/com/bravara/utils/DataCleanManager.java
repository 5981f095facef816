/*
 * Empties the app's cache directory by deleting its contents depth-first.
 */
package com.bravara.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用缓存
 */
public class DataCleanManager {

	/** 删除 /data/data/包名/cache 下的所有文件（保留目录本身） */
	public static void cleanInternalCache(Context context) {
		deleteChildren(context.getCacheDir());
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Emptied first because File.delete removes only empty directories.
				deleteChildren(f);
			}
			f.delete();
		}
	}
}
