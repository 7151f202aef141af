/*
 * A file picker that lists one folder at a time, starting at external storage. Each folder shows
 * an entry for its parent when it has one, then its subfolders, then audio files whose names match
 * the endings in the fileEndingAudio resource. Tapping a folder opens it; tapping a file returns
 * its name and folder to the caller and closes the picker. browseTo, the adapter's getView and
 * onListItemClick all work on the shared currentDir and entries fields. onCreate must load endings
 * before its first browseTo call, because isAudio loops over that array.
 */
package com.gallerio;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file picker that MainPage opens: it lists the folders and audio files of one folder,
 * starting at external storage, and returns the picked file as "fname" and "currentDir".
 */
public class DirectoryList extends ListActivity {
	/**
	 * getView compares rows against this folder's parent to find the "up" row, and onListItemClick
	 * returns this path as "currentDir".
	 */
	private File currentDir;
	private String[] endings;
	/**
	 * The adapter is bound to this one list, so browseTo refills it in place rather than replacing
	 * it. Its positions are the same positions that onListItemClick receives.
	 */
	private final List<File> entries = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		endings = getResources().getStringArray(R.array.fileEndingAudio);
		setListAdapter(new ArrayAdapter<File>(this, R.layout.file_row, entries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				File file = getItem(position);
				// The up row is found by equality with the parent, not by position. For example,
				// in /sdcard/songs the entry /sdcard gets the "up one level" text and icon.
				if (file.equals(currentDir.getParentFile())) {
					row.setText(R.string.up_one_level);
					row.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uponelevel, 0, 0, 0);
				} else {
					row.setText(file.getName());
					row.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? R.drawable.folder : R.drawable.audio, 0, 0, 0);
				}
				return row;
			}
		});
		browseTo(Environment.getExternalStorageDirectory());
	}

	private void browseTo(File dir) {
		currentDir = dir;
		setTitle(getString(R.string.current_dir, dir.getAbsolutePath()));
		List<File> folders = new ArrayList<File>();
		List<File> audioFiles = new ArrayList<File>();
		// listFiles returns null for a folder that cannot be read. The picker then shows only the
		// parent row, if there is one.
		File[] files = dir.listFiles();
		if (files != null) {
			// Sorting happens before the files are split into two groups, so both the folder group
			// and the audio group stay in path order.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					folders.add(file);
				} else if (isAudio(file.getName())) {
					audioFiles.add(file);
				}
			}
		}
		entries.clear();
		// At the file system root there is no parent, so no up row is added.
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
		}
		entries.addAll(folders);
		entries.addAll(audioFiles);
		((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
	}

	private boolean isAudio(String name) {
		for (String ending : endings) {
			// Only the name is lower-cased, so "a.MP3" matches the same ending as "a.mp3", but an
			// ending containing upper-case letters never matches.
			if (name.toLowerCase().endsWith(ending)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// When a parent row exists it sits at position 0. Clicking it takes the isDirectory
		// branch, so going up reuses browseTo.
		File file = entries.get(position);
		if (file.isDirectory()) {
			browseTo(file);
		} else {
			Intent result = new Intent();
			// Only the bare name is returned; the folder comes separately as "currentDir", and the
			// caller joins the two.
			result.putExtra("fname", file.getName());
			result.putExtra("currentDir", currentDir.getAbsolutePath());
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}
}
