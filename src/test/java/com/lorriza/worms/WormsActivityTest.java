/*
 * Robolectric tests that launch WormsActivity, drive its accent spinner, sound list, long-press
 * menu, options menu and back key, and check what comes out. Each helper that causes UI work ends
 * by idling the main looper, because clicks, dialogs, toasts and playback callbacks are posted
 * there and would not have run yet otherwise. Players are captured with a ShadowMediaPlayer create
 * listener, inserts and settings are read from the shadow content resolver, and dialogs and toasts
 * come from the "latest" static accessors, so each check sees the most recent one. The ringtone
 * test writes real files under /sdcard/sounds and deletes only what it created.
 */
package com.lorriza.worms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WormsActivityTest {

	/**
	 * setup() runs the activity through create, start and resume; the idle afterwards flushes
	 * anything those posted.
	 */
	private WormsActivity start() {
		WormsActivity activity = Robolectric.buildActivity(WormsActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Position is a spinner index: 1 is "German" (see the launch test), and 2 is the accent whose
	 * files match the russian_* raw resources in the ringtone test.
	 */
	private static void chooseAccent(WormsActivity activity, int position) {
		((Spinner) activity.findViewById(R.id.spinner)).setSelection(position);
		idle();
	}

	/**
	 * getChildAt takes a laid-out child index, so this matches the adapter position only while the
	 * list is unscrolled and the row is on screen.
	 */
	private static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	@Test
	public void launchShowsAccentsAndSounds() {
		WormsActivity activity = start();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
		assertEquals(3, spinner.getCount());
		assertEquals("German", spinner.getItemAtPosition(1).toString());
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(56, list.getCount());
		View row = list.getChildAt(5);
		assertEquals("Bye Bye", ((TextView) row.findViewById(R.id.worms_name)).getText().toString());
		assertEquals(R.drawable.icon, shadowOf(((ImageView) row.findViewById(R.id.worms_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapPlaysTheSoundInTheChosenAccent() {
		// Every source reports a 400 ms duration with no preparation delay, so the 500 ms idle
		// below runs past the end of playback.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Shadows are appended in creation order, so indexes 0 to 2 match the three taps below and
		// show that each tap creates a new player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		WormsActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.listView1);

		// Row 0 plays "amazing" and row 2 plays "brilliant", first in the default accent (position
		// 0) and then in German.
		tap(list, 0);
		tap(list, 2);
		chooseAccent(activity, 1);
		tap(list, 2);

		assertEquals(R.raw.default_amazing, players.get(0).getSourceResId());
		assertEquals(R.raw.default_brilliant, players.get(1).getSourceResId());
		assertEquals(R.raw.german_brilliant, players.get(2).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// END is the state after release, so the activity releases the player once playback
		// completes.
		assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
	}

	@Test
	public void longPressSetsRingtoneNotificationAndAlarm() throws Exception {
		WormsActivity activity = start();
		chooseAccent(activity, 2);
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		File sounds = new File("/sdcard/sounds");
		// Recording what existed beforehand lets the finally block remove only the folders this
		// test created.
		boolean hadSdcard = sounds.getParentFile().exists(), hadSounds = sounds.exists();
		try {
			ContentValues values = setAs(list, 0, 0, Settings.System.RINGTONE, "ringtone");
			byte[] raw;
			try (InputStream in = activity.getResources().openRawResource(R.raw.russian_amazing)) {
				raw = in.readAllBytes();
			}
			// The chosen sound is copied byte for byte from its raw resource to a file named after
			// the sound in lower case with .mp3.
			assertArrayEquals(raw, Files.readAllBytes(new File(sounds, "amazing.mp3").toPath()));
			assertEquals("Amazing", values.getAsString(MediaStore.MediaColumns.TITLE));
			assertEquals("audio/mp3", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
			assertFlags(values, true, false, false);

			// Row 1 is "Boring" (hence boring.mp3 in the cleanup); menu entries 1 and 2 are
			// notification and alarm.
			assertFlags(setAs(list, 1, 1, Settings.System.NOTIFICATION_SOUND, "notification ringtone"), false, true, false);
			assertFlags(setAs(list, 1, 2, Settings.System.ALARM_ALERT, "alarm"), false, false, true);
		} finally {
			new File(sounds, "amazing.mp3").delete();
			new File(sounds, "boring.mp3").delete();
			if (!hadSounds) sounds.delete();
			if (!hadSdcard) sounds.getParentFile().delete();
		}
	}

	/** Long-presses the row, picks the context menu entry, and returns the values it inserted. */
	private static ContentValues setAs(ListView list, int row, int entry, String setting, String kind) {
		// performLongClick returns true only if a listener handled the press.
		assertTrue(list.getChildAt(row).performLongClick());
		idle();
		// The context menu appears as an alert dialog whose items are, in order, ringtone,
		// notification and alarm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		idle();
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(list.getContext().getContentResolver()).getInsertStatements();
		ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
		// The shadow resolver numbers inserts from 1, so the setting must hold the last insert's
		// URI with an id equal to the insert count; the alarm call in the ringtone test expects id
		// 3.
		assertEquals(ContentUris.withAppendedId(insert.getUri(), inserts.size()).toString(),
				Settings.System.getString(list.getContext().getContentResolver(), setting));
		assertEquals("The sound was set as " + kind + "!", ShadowToast.getTextOfLatestToast());
		return insert.getContentValues();
	}

	private static void assertFlags(ContentValues values, boolean ringtone, boolean notification, boolean alarm) {
		// getAsBoolean gives null for a missing key, which fails against either expected value.
		assertEquals(ringtone, values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals(notification, values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		assertEquals(alarm, values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
	}

	private static Menu openMenu(WormsActivity activity) {
		activity.openOptionsMenu();
		idle();
		return shadowOf(activity).getOptionsMenu();
	}

	/**
	 * Returns the same dialog so the caller can check isShowing after the click.
	 */
	private static AlertDialog click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	@Test
	public void aboutShowsTheMessageAndOkClosesIt() {
		WormsActivity activity = start();
		Menu menu = openMenu(activity);
		assertEquals("About", menu.findItem(R.id.about).getTitle().toString());
		menu.performIdentifierAction(R.id.about, 0);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("long press the sounds"));
		assertFalse(click(dialog, DialogInterface.BUTTON_POSITIVE).isShowing());
	}

	@Test
	public void exitYesFinishesAndBackNoStays() {
		WormsActivity activity = start();
		// Both down and up are sent, because the back action only runs when the key is released.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to quit?", shadowOf(dialog).getMessage().toString());
		// The dialog is not cancelable, so only its buttons can close it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(click(dialog, DialogInterface.BUTTON_NEGATIVE).isShowing());
		assertFalse(activity.isFinishing());

		// The exit menu item opens the same confirmation, and its positive button finishes the
		// activity.
		openMenu(activity).performIdentifierAction(R.id.exit, 0);
		idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
