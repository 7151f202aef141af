/*
 * Drives MainPage through Robolectric to check the behaviour of its seven sound buttons. The tests
 * cover restoring each button from its preferences file, opening the picker and handling what it
 * returns, playback with its vibration, notification and button states, pausing during phone
 * calls, closing by Quit or Back, and writing music.xml. The helpers register fake media info so
 * MediaPlayer.create can succeed, seed the preferences an earlier pick would leave, and deliver
 * picker results.
 */
package com.gallerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
	/**
	 * Index j in this array matches players[j], labels[j] and the preferences file
	 * MyPrefsFile(j+1).
	 */
	private static final int[] IDS = {R.id.play, R.id.play2, R.id.play3, R.id.play4, R.id.play5, R.id.play6, R.id.play7};
	private final Application app = RuntimeEnvironment.getApplication();
	private final File storage = Environment.getExternalStorageDirectory();

	/** Gives Robolectric media info for a file in external storage, so MediaPlayer.create can play it. */
	private Uri playable(String name) {
		Uri uri = Uri.fromFile(new File(storage, name));
		// MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay. The two-second
		// idles later in the tests therefore run playback to its end. A URI without this info
		// cannot be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return uri;
	}

	/** Saves a sound for button j in its preferences file, as an earlier pick would have. */
	private void saved(int j, String label) {
		// With j = 2 this writes urix, labelx and butx into MyPrefsFile3, the file for the third
		// button, play3.
		app.getSharedPreferences("MyPrefsFile" + (j + 1), 0).edit().putString("urix", playable(label + ".mp3").toString())
				.putString("labelx", label).putInt("butx", j).commit();
	}

	/** Returns a file in external storage from the picker to page, as DirectoryList does. */
	private void pick(MainPage page, Intent picker, String name) {
		// receiveResult pairs the reply with the started intent passed in, so the same picker
		// intent can be answered more than once.
		shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("fname", name).putExtra("currentDir", storage.getAbsolutePath()));
	}

	private MainPage start() {
		return Robolectric.buildActivity(MainPage.class).setup().get();
	}

	private String label(Activity page, int j) {
		return ((Button) page.findViewById(IDS[j])).getText().toString();
	}

	private void call(int state) {
		// The phone number is null. Idling the main looper lets the call-state listener run before
		// the test checks anything.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, null);
		ShadowLooper.idleMainLooper();
	}

	private long vibrated() {
		// Reports the length of the most recent vibration in milliseconds.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private Notification playingNotification() {
		// Returns null when notification id 1 is not showing, which is how the tests check that it
		// was cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private void assertEnabled(Activity page, int onlyEnabled) {
		for (int j = 0; j < IDS.length; j++) {
			// Pass -1 to expect every button enabled. Pass an index to expect only that button
			// enabled.
			assertEquals(onlyEnabled < 0 || j == onlyEnabled, page.findViewById(IDS[j]).isEnabled());
		}
	}

	@Test
	public void startRestoresEachButtonFromItsPreferences() {
		saved(2, "drum");
		MainPage page = start();
		for (int j = 0; j < IDS.length; j++) {
			// Only button 2 has saved data. Every other button must show an empty label and have
			// no player.
			assertEquals(j == 2 ? "drum" : "", label(page, j));
			assertEquals(j == 2, page.players[j] != null);
		}
	}

	@Test
	public void tappingAnEmptyButtonOpensThePicker() {
		MainPage page = start();
		page.findViewById(R.id.play4).performClick();
		// A tap first gives a 50 ms vibration, then starts the picker with request code 0. The
		// picker's "pressedkey" extra carries the button's view id.
		assertEquals(50, vibrated());
		ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(DirectoryList.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(0, picker.requestCode);
		assertEquals(R.id.play4, picker.intent.getIntExtra("pressedkey", -1));

		// The saved URI has no registered media info, so no player can be created from it. The
		// test expects that button to act as empty and open the picker.
		app.getSharedPreferences("MyPrefsFile5", 0).edit().putString("labelx", "gone")
				.putString("urix", Uri.fromFile(new File(storage, "gone.mp3")).toString()).commit();
		page = start();
		page.findViewById(R.id.play5).performClick();
		assertEquals(R.id.play5, shadowOf(page).getNextStartedActivityForResult().intent.getIntExtra("pressedkey", -1));
	}

	@Test
	public void pickedSoundIsKeptAndRestoredAndCancelChangesNothing() {
		MainPage page = start();
		page.findViewById(R.id.play2).performClick();
		Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
		// A cancelled pick must leave the label, the player and the preferences unchanged.
		shadowOf(page).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertEquals("", label(page, 1));
		assertNull(page.players[1]);
		// No media info has been registered for noise.mp3, so the expected result is a "Cannot
		// play" toast, an empty label and nothing saved.
		pick(page, picker, "noise.mp3");
		assertEquals("", label(page, 1));
		assertNull(app.getSharedPreferences("MyPrefsFile2", 0).getString("labelx", null));
		assertEquals("Cannot play noise.mp3", ShadowToast.getTextOfLatestToast());

		playable("my.song.mp3");
		pick(page, picker, "my.song.mp3");
		// "my.song.mp3" must become the label "my", so the label stops at the first dot, not the
		// last.
		assertEquals("my", label(page, 1));
		assertNotNull(page.players[1]);
		assertEquals("Long press to change sound", ShadowToast.getTextOfLatestToast());

		// A fresh activity must rebuild the button from the preferences that the pick saved.
		MainPage again = start();
		assertEquals("my", label(again, 1));
		assertNotNull(again.players[1]);
	}

	@Test
	public void setFromTheLongPressMenuSendsThePickToThatButton() {
		MainPage page = start();
		// The long press must be consumed (return true) and show a dialog whose first item is
		// "Set". Choosing it starts the picker for that button.
		assertTrue(page.findViewById(R.id.play6).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set", shadowOf(menu).getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(R.id.play6, picker.getIntExtra("pressedkey", -1));

		playable("gong.wav");
		pick(page, picker, "gong.wav");
		assertEquals("gong", label(page, 5));
		assertEquals("", label(page, 0));
		assertEquals("gong", app.getSharedPreferences("MyPrefsFile6", 0).getString("labelx", null));

		// The test keeps the old player so it can check that replacing the sound releases it,
		// moving it to the END state.
		MediaPlayer gong = page.players[5];
		page.findViewById(R.id.play6).performClick();
		playable("bell.wav");
		pick(page, picker, "bell.wav");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(gong).getState());
		assertEquals("bell", label(page, 5));
		assertEnabled(page, -1);
	}

	@Test
	public void tapPlaysTapAgainStopsAndTheEndRestoresTheButtons() {
		saved(0, "bell");
		MainPage page = start();
		// A tap on a filled button must vibrate, post the "Now Playing" notification, label the
		// button "Stop" and disable the other six buttons.
		page.findViewById(R.id.play).performClick();
		assertEquals(50, vibrated());
		Notification notification = playingNotification();
		assertEquals(R.drawable.audioicon_st, notification.icon);
		assertEquals("Audio Click - Now Playing", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("bell", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainPage.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(page.players[0].isPlaying());
		assertEquals("Stop", label(page, 0));
		assertEnabled(page, 0);

		// A second tap stops the sound, restores the label, cancels the notification and enables
		// every button again.
		page.findViewById(R.id.play).performClick();
		assertFalse(page.players[0].isPlaying());
		assertEquals("bell", label(page, 0));
		assertNull(playingNotification());
		assertEnabled(page, -1);

		ShadowLooper.idleMainLooper();
		page.findViewById(R.id.play).performClick();
		assertTrue(page.players[0].isPlaying());
		// Two seconds is longer than the 1000 ms clip, so completion fires and must restore the
		// same state that a manual stop gives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(page.players[0].isPlaying());
		assertEquals("bell", label(page, 0));
		assertEnabled(page, -1);
	}

	@Test
	public void callsPauseTheSoundAndIdleResumesItOnceSomethingPlayed() {
		saved(1, "bell");
		MainPage page = start();
		// If nothing has played yet, a ringing-then-idle cycle must neither start the sound nor
		// send the task to the back.
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(page.players[1].isPlaying());
		assertFalse(shadowOf(page).isTaskMovedToBack());

		// Once a sound is playing, ringing must pause it, and going idle must resume it and move
		// the task to the back. Off-hook pauses it again.
		page.findViewById(R.id.play2).performClick();
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(page.players[1].isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(page.players[1].isPlaying());
		assertTrue(shadowOf(page).isTaskMovedToBack());
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(page.players[1].isPlaying());

		// After two more taps and a call cycle, the sound must not be playing.
		page.findViewById(R.id.play2).performClick();
		page.findViewById(R.id.play2).performClick();
		ShadowLooper.idleMainLooper();
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(page.players[1].isPlaying());
		page.findViewById(R.id.play2).performClick();
		// After the sound plays to its end, an idle call state must not restart it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(page.players[1].isPlaying());
	}

	@Test
	public void quitStopsTheSoundAndCloses() {
		saved(0, "bell");
		// The controller is kept so the test can destroy the activity after Quit.
		ActivityController<MainPage> controller = Robolectric.buildActivity(MainPage.class).setup();
		MainPage page = controller.get();
		page.findViewById(R.id.play).performClick();
		RoboMenu menu = new RoboMenu(page);
		assertTrue(page.onCreateOptionsMenu(menu));
		MenuItem quit = menu.findItem(MainPage.QUIT_ID);
		assertEquals("Quit", quit.getTitle().toString());
		assertEquals(R.drawable.quit, shadowOf(quit.getIcon()).getCreatedFromResId());
		// Quit must stop the sound and finish the activity. After destroy, the player must be
		// released, and later call states must no longer move the task to the back.
		assertTrue(page.onOptionsItemSelected(quit));
		assertFalse(page.players[0].isPlaying());
		assertTrue(page.isFinishing());
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(page.players[0]).getState());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(shadowOf(page).isTaskMovedToBack());
	}

	@Test
	public void backClearsTheNotificationStopsTheSoundAndCloses() {
		saved(0, "bell");
		MainPage page = start();
		page.findViewById(R.id.play).performClick();
		// Back is sent as a down event followed by an up event. It must cancel the notification,
		// stop the sound and finish the activity.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(playingNotification());
		assertFalse(page.players[0].isPlaying());
		assertTrue(page.isFinishing());
	}

	@Test
	public void writefirstTimeAndWritexmlSaveSevenEntriesUnderTheRoot() throws Exception {
		MainPage page = start();
		// Both writers are expected to produce seven entries that share one filename and label.
		// writexml(3, ...) still rewrites all seven with the new values.
		page.writefirstTime("file:///sdcard/a.mp3", "a");
		assertMusicXml("file:///sdcard/a.mp3", "a");
		page.writexml(3, "file:///sdcard/b.mp3", "b");
		assertMusicXml("file:///sdcard/b.mp3", "b");
	}

	private void assertMusicXml(String song, String label) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(storage, "music.xml")).getDocumentElement();
		assertEquals("musicfile", root.getTagName());
		NodeList entries = root.getElementsByTagName("musicfileInfo");
		assertEquals(7, entries.getLength());
		for (int m = 0; m < 7; m++) {
			Element entry = (Element) entries.item(m);
			assertEquals(root, entry.getParentNode());
			assertEquals(song, entry.getElementsByTagName("filename").item(0).getTextContent());
			// The buttonNumber values must run from 0 to 6 in document order, and each entry must
			// be a direct child of the root.
			assertEquals("" + m, entry.getElementsByTagName("buttonNumber").item(0).getTextContent());
			assertEquals(label, entry.getElementsByTagName("label").item(0).getTextContent());
		}
	}

	@Test
	public void anUnwritableMusicXmlThrowsFromWritefirstTimeAndIsLoggedByWritexml() throws Exception {
		MainPage page = start();
		// A directory named music.xml makes the file unwritable. writefirstTime must throw
		// IOException, while writexml must return normally.
		assertTrue(new File(storage, "music.xml").mkdirs());
		try {
			page.writefirstTime("s", "l");
			fail("IOException expected");
		} catch (IOException expected) {
		}
		page.writexml(0, "s", "l");
	}

	@Test
	public void setFileNamesFillsOneSlot() {
		MainPage page = start();
		Uri song = Uri.parse("file:///sdcard/x.mp3");
		// Slot 2 receives the label, the URI and the button id given here, and the test reads each
		// back from its public array.
		page.setFileNames(2, "x", song, R.id.play5);
		assertEquals("x", page.labels[2]);
		assertEquals(song, page.uri[2]);
		assertEquals(R.id.play5, page.ButtonID[2]);
	}
}
