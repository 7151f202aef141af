/*
 * Builds a small tree in Robolectric's external storage and runs the picker against it. The test
 * checks the rows it shows and their order, the title, moving into a folder and back up, and the
 * result sent when a file is picked. The rows helper renders each row through the adapter, so the
 * checks see the same text the user would.
 */
package com.gallerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectoryListTest {
	/**
	 * Calling getView reads the text set by the picker's own adapter, including the up-one-level
	 * label, rather than the File's toString.
	 */
	private List<String> rows(DirectoryList picker) {
		ListView list = picker.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	@Test
	public void listsFoldersAndAudioFilesWalksAndReturnsThePick() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File songs = new File(root, "songs");
		assertTrue(songs.mkdirs());
		// notes.txt checks that non-audio files are left out. a.MP3 checks that an upper-case
		// extension still counts as audio. c.ogg sits one level down, in songs.
		for (File file : new File[] {new File(root, "b.wav"), new File(root, "a.MP3"), new File(root, "notes.txt"), new File(songs, "c.ogg")}) {
			assertTrue(file.createNewFile());
		}
		DirectoryList picker = Robolectric.buildActivity(DirectoryList.class).setup().get();
		// The expected order is the up row, then the folders, then the audio files by name. The up
		// row appears because Robolectric's external storage folder has a parent.
		List<String> top = Arrays.asList("Up one level", "songs", "a.MP3", "b.wav");
		assertEquals(top, rows(picker));
		assertEquals("Folder: " + root.getAbsolutePath(), picker.getTitle().toString());

		// Position 1 in the top list is "songs".
		shadowOf(picker.getListView()).performItemClick(1);
		assertEquals(Arrays.asList("Up one level", "c.ogg"), rows(picker));
		// Inside songs, position 0 is the up row, which leads back to the top list.
		shadowOf(picker.getListView()).performItemClick(0);
		assertEquals(top, rows(picker));

		// Position 3 is b.wav, so the result must carry "b.wav" and the top folder, and the picker
		// must finish with RESULT_OK.
		shadowOf(picker.getListView()).performItemClick(3);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("b.wav", result.getStringExtra("fname"));
		assertEquals(root.getAbsolutePath(), result.getStringExtra("currentDir"));
	}
}
