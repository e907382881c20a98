/*
 * onCreate scans DCIM and Pictures recursively into imageList, sorts it newest first by
 * modification time, and shows it in a grid. Tapping a cell toggles its path in chooseList within
 * the maxPhotoNum limit, and setSaveText keeps the save label's count current. The save button
 * returns chooseList when at least one image is chosen. Thumbnails are decoded with power-of-two
 * downsampling whenever a cell is bound.
 */
package com.zaldevel.imageloader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.utils.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相册选图：列出手机相册目录（DCIM、Pictures）中的图片，最多选 MaxPhotoNum 张，
 * 选中的图片路径以 SerializableList extra "urlList" 返回给调用者。
 */
public class ImageLoaderActivity extends BaseActivity {
	TextView tvBack, tvSave;
	GridView gvImage;
	int maxPhotoNum;
	List<String> imageList = new ArrayList<String>();
	/**
	 * Absolute paths in the order they were tapped; this same list becomes the result.
	 */
	List<String> chooseList = new ArrayList<String>();
	ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageloader_main);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvSave = (TextView) findViewById(R.id.tvSave);
		gvImage = (GridView) findViewById(R.id.gvImage);
		gvImage.setEmptyView(findViewById(R.id.tvShowNoData));
		// Defaults to 1 when the caller passes no MaxPhotoNum extra.
		maxPhotoNum = getIntent().getIntExtra("MaxPhotoNum", 1);

		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// 最新的图片排在前面
		Collections.sort(imageList, new Comparator<String>() {
			@Override
			public int compare(String f1, String f2) {
				long t1 = new File(f1).lastModified();
				long t2 = new File(f2).lastModified();
				// Compares instead of subtracting, so a large long difference cannot overflow an
				// int result; newer timestamps sort first, and a missing file (lastModified 0)
				// sorts last.
				return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
			}
		});
		imageAdapter = new ImageAdapter();
		gvImage.setAdapter(imageAdapter);
		setSaveText();

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imageList.get(position);
				// A tap on an image that is already chosen always deselects it, even at the limit;
				// a new choice past maxPhotoNum is refused with a toast, and nothing is redrawn.
				if (chooseList.contains(path)) {
					chooseList.remove(path);
				} else if (chooseList.size() >= maxPhotoNum) {
					CommFunClass.showShortToast("最多只能选择" + maxPhotoNum + "张图片");
					return;
				} else {
					chooseList.add(path);
				}
				setSaveText();
				imageAdapter.notifyDataSetChanged();
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseList.size() == 0) {
					CommFunClass.showShortToast("请选择图片");
					return;
				}
				SerializableList urlList = new SerializableList();
				// An ArrayList of String paths, so the wrapped list can be serialized into the
				// result extra.
				urlList.setList(chooseList);
				Intent data = new Intent();
				data.putExtra("urlList", urlList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void setSaveText() {
		// Shows the count against the limit; for example, 2 chosen of 9 gives 完成(2/9).
		tvSave.setText("完成(" + chooseList.size() + "/" + maxPhotoNum + ")");
	}

	private void findImages(File dir) {
		// listFiles returns null for a missing or unreadable directory, which ends the scan of
		// that branch.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// Lower-casing makes the extension test case-insensitive, so IMG.JPG is included.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				// Hidden directories, whose names start with a dot, are skipped along with
				// everything inside them.
				if (!name.startsWith("."))
					findImages(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				imageList.add(file.getAbsolutePath());
			}
		}
	}

	/**
	 * 读取缩略图，宽高缩到 200 像素左右
	 */
	private static Bitmap getThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size while one more halving still leaves both sides at least 200 px;
		// for example, 4000x3000 passes at 2, 4 and 8 but fails at 16 (250x187), so sampleSize 8
		// gives 500x375; an undecodable file reports -1 sizes, keeps 1 and decodes to null.
		while (options.outWidth / (sampleSize * 2) >= 200 && options.outHeight / (sampleSize * 2) >= 200) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.imageloader_bind, parent, false);
			}
			ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			CheckBox ckbChoose = (CheckBox) convertView.findViewById(R.id.ckbChoose);
			String path = imageList.get(position);
			ivImage.setImageBitmap(getThumbnail(path));
			// The check state is reset from chooseList on every bind, because a recycled cell
			// would otherwise keep another row's check.
			ckbChoose.setChecked(chooseList.contains(path));
			return convertView;
		}
	}
}
