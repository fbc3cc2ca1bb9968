/*
 * Lets the user pick a file to send by browsing down from the external storage root. open() fills
 * mFiles with the visible entries of one directory, sorted with folders first. FileAdapter draws
 * that same list, so each change to mFiles is followed by notifyDataSetChanged. mCurrent tracks
 * the directory on screen so back navigation can climb toward mRoot. Picking a file within the
 * size limit ends the screen with RESULT_OK and its absolute path under "path".
 */
package com.bratanor.edusun.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratanor.data.ConstData;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择要发送的文件：从存储卡根目录浏览，目录在前；选中不超过ConstData.FILE_SIZE_MAX的文件后以RESULT_OK返回"path"
 */
public class FileExplorerTabActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Starting directory. Back navigation never climbs above it, and pressing back while here
	 * closes the screen.
	 */
	private File mRoot;
	private File mCurrent;
	/**
	 * Backing list shared with FileAdapter. It is only cleared and refilled in place, so the
	 * adapter keeps the same reference.
	 */
	private final List<File> mFiles = new ArrayList<File>();
	private FileAdapter mAdapter;
	private TextView mPathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer_activity);

		findViewById(R.id.file_back).setOnClickListener(this);
		mPathText = (TextView) findViewById(R.id.file_path);
		ListView listView = (ListView) findViewById(R.id.file_list);
		// When open() finds nothing, because the directory is empty or unreadable, the list shows
		// this view instead.
		listView.setEmptyView(findViewById(R.id.file_empty));
		mAdapter = new FileAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		mRoot = Environment.getExternalStorageDirectory();
		open(mRoot);
	}

	private void open(File dir) {
		mCurrent = dir;
		mPathText.setText(dir.getAbsolutePath());
		mFiles.clear();
		// listFiles returns null for a directory that cannot be read. That leaves mFiles empty
		// instead of failing.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (!child.isHidden()) {
					mFiles.add(child);
				}
			}
		}
		File[] sorted = mFiles.toArray(new File[mFiles.size()]);
		// Folders sort before files, then names compare ignoring case. For example "b.txt",
		// "Docs", "a.txt" become "Docs", "a.txt", "b.txt".
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		mFiles.clear();
		mFiles.addAll(Arrays.asList(sorted));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = mFiles.get(position);
		if (file.isDirectory()) {
			open(file);
		} else if (file.length() > ConstData.FILE_SIZE_MAX) {
			Toast.makeText(this, R.string.file_too_big_not_send, Toast.LENGTH_SHORT).show();
		} else {
			setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.file_back) {
			onBackPressed();
		}
	}

	/**
	 * 在子目录中返回上一级目录，在根目录时关闭
	 */
	@Override
	public void onBackPressed() {
		// File.equals compares paths, so climbing stops exactly at mRoot. The parent null check
		// covers a filesystem root.
		if (mCurrent != null && !mCurrent.equals(mRoot) && mCurrent.getParentFile() != null) {
			open(mCurrent.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FileExplorerTabActivity.this).inflate(R.layout.file_explorer_item,
						parent, false);
			}
			File file = mFiles.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.file_item_icon);
			TextView name = (TextView) convertView.findViewById(R.id.file_item_name);
			TextView info = (TextView) convertView.findViewById(R.id.file_item_info);
			name.setText(file.getName());
			if (file.isDirectory()) {
				icon.setImageResource(R.drawable.folder);
				// list() counts every entry, hidden ones included, while open() leaves hidden ones
				// out. An unreadable folder gives null and shows 0.
				String[] children = file.list();
				info.setText(getString(R.string.file_item_count, children == null ? 0 : children.length));
			} else {
				// Passes "-1", the value getChatFileDrawable documents for having no local file,
				// together with the extension from FileType.
				icon.setImageDrawable(FileUtil.getChatFileDrawable(FileExplorerTabActivity.this, "-1",
						FileType.getFileType(file)));
				info.setText(FileUtils.getFileSize(file.length()));
			}
			return convertView;
		}
	}
}
