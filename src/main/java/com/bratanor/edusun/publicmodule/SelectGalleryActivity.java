/*
 * Lets the user pick photos or videos from the device media store. In onCreate, loadAlbums queries
 * MediaStore once and groups the files that exist by parent directory into mAlbums, which
 * AlbumAdapter shows as rows with a cover, a name and a count. Tapping an album starts
 * SelectGalleryShowActivity with that album's paths, type and max count. When that screen returns
 * RESULT_OK, its "path" list becomes this activity's result and this screen finishes. Any other
 * result leaves the album list open for another choice.
 */
package com.bratanor.edusun.publicmodule;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册选图（或视频）：按目录列出相册，进入相册勾选（最多"maxCount"张），以RESULT_OK返回所选路径
 * "path"（ArrayList）。启动的flags为6时选视频，否则选图片。
 */
public class SelectGalleryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code checked in onActivityResult, so only results from the album grid are forwarded.
	 */
	private static final int REQUEST_SHOW = 1;

	/** 1 图片，2 视频 */
	private int mType;
	/**
	 * Upper limit on selections, passed through unchanged to the grid; it is 1 when the "maxCount"
	 * extra is absent.
	 */
	private int mMaxCount;
	/**
	 * Filled only by loadAlbums; the adapter and onItemClick both index it by list position, so
	 * its order is the display order.
	 */
	private final List<Album> mAlbums = new ArrayList<Album>();
	private ListView mListView;

	/**
	 * One directory's media files. paths is never empty once the album is stored, because an album
	 * is created only when its first path is added.
	 */
	private static class Album {
		String name;
		ArrayList<String> paths = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_gallery_activity);

		// Video only when both bits of 6 are set in the launch intent's flags; if only one of them
		// is set, images are listed.
		mType = (getIntent().getFlags() & 6) == 6 ? 2 : 1;
		mMaxCount = getIntent().getIntExtra("maxCount", 1);
		((TextView) findViewById(R.id.gallery_title)).setText(mType == 2 ? R.string.gallery_title_video
				: R.string.gallery_title_photo);
		findViewById(R.id.gallery_back).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.gallery_album_list);
		// With no albums, the empty view is shown in place of the list.
		mListView.setEmptyView(findViewById(R.id.gallery_empty));
		mListView.setOnItemClickListener(this);
		// Albums must be loaded before the adapter is set, because the adapter reads mAlbums
		// directly and the list is never refreshed afterwards.
		loadAlbums();
		mListView.setAdapter(new AlbumAdapter());
	}

	/**
	 * 从媒体库读出全部图片（或视频），按所在目录分组，新的在前
	 */
	private void loadAlbums() {
		Uri uri = mType == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// LinkedHashMap keeps directories in first-seen order, and the query is sorted newest
		// first, so the album holding the newest file is listed first. For example, if the newest
		// file is in one folder and the next newest in another, the first folder comes first.
		Map<String, Album> albums = new LinkedHashMap<String, Album>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null,
					MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
			// A null cursor ends the loop at once, which leaves the album list empty.
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are skipped, so counts cover only files
				// present at load time.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				File dir = new File(path).getParentFile();
				// Files with no parent directory share one album, keyed by the empty string and
				// named "/".
				String key = dir == null ? "" : dir.getAbsolutePath();
				Album album = albums.get(key);
				if (album == null) {
					album = new Album();
					album.name = dir == null ? "/" : dir.getName();
					albums.put(key, album);
				}
				album.paths.add(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		mAlbums.clear();
		mAlbums.addAll(albums.values());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gallery_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Album album = mAlbums.get(position);
		Intent intent = new Intent(this, SelectGalleryShowActivity.class);
		intent.putStringArrayListExtra(SelectGalleryShowActivity.EXTRA_PATHS, album.paths);
		intent.putExtra(SelectGalleryShowActivity.EXTRA_TITLE, album.name);
		intent.putExtra(SelectGalleryShowActivity.EXTRA_TYPE, mType);
		intent.putExtra(SelectGalleryShowActivity.EXTRA_MAX_COUNT, mMaxCount);
		startActivityForResult(intent, REQUEST_SHOW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling or backing out of the grid gives a non-OK result, which keeps this screen
		// open.
		if (requestCode == REQUEST_SHOW && resultCode == RESULT_OK && data != null) {
			// The key "path" matches the one SelectGalleryShowActivity writes, and the list is
			// forwarded as received.
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("path", data.getStringArrayListExtra("path")));
			finish();
		}
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAlbums.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectGalleryActivity.this).inflate(R.layout.select_gallery_item,
						parent, false);
			}
			Album album = mAlbums.get(position);
			((TextView) convertView.findViewById(R.id.gallery_album_name)).setText(album.name);
			((TextView) convertView.findViewById(R.id.gallery_album_count)).setText(String.valueOf(album.paths.size()));
			final ImageView cover = (ImageView) convertView.findViewById(R.id.gallery_album_cover);
			// The cover is the album's newest file, because paths keep the query's newest-first
			// order; get(0) relies on albums never being empty.
			String first = album.paths.get(0);
			// The tag records which path this possibly recycled row now shows. The async callback
			// then drops a bitmap meant for a path the row has since been reused for.
			cover.setTag(first);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(first, mType,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							if (bitmap != null && path.equals(cover.getTag())) {
								cover.setImageBitmap(bitmap);
							}
						}
					});
			// A non-null return means the loader already had the image. Otherwise a placeholder
			// for the media type shows until the callback sets the real bitmap.
			if (bitmap != null) {
				cover.setImageBitmap(bitmap);
			} else {
				cover.setImageResource(mType == 2 ? R.drawable.video_conversation_btn : R.drawable.notice_picture);
			}
			return convertView;
		}
	}
}
