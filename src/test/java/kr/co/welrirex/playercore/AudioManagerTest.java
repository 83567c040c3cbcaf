/*
 * Exercises AudioManager's static playback, recording and merge paths inside a viewer opened
 * through the plug-in, with Robolectric shadows in place of the media player, file-system stats,
 * dialogs and toasts. AudioManager, CoreLib and BroadcastMessageQueue keep static state, so setUp
 * resets the heard events, version and record type, and close sends "__close" so that the next
 * viewer can open. Every test opens a viewer first, because close needs host. Popups are answered
 * by clicking buttons in the latest dialog, and results are read as event names in CoreLib.heard.
 */
package kr.co.welrirex.playercore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import kr.co.welrirex.R;
import kr.co.welrirex.viewer.Player4UxActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import example.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {
    /**
     * Each test gets fresh folders and files, which are deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * openViewer or the song test sets this; close depends on it being set.
     */
    PluginHost host;

    @Before
    public void setUp() {
        // Clearing heard stops events from an earlier test from satisfying a contains check in
        // this one.
        CoreLib.heard.clear();
        // Version 27 is the baseline; the overwrite test lowers it to 26 to get the other outcome.
        CoreLib.globalVersion = 27;
        // Every test starts from the tale record type, whatever type an earlier test left behind.
        AudioManager.recordType = AudioManager.RECORD_TYPE_TALE;
    }

    /** The content closes the viewer, so that the next one may open. */
    @After
    public void close() throws Exception {
        // runDevice lets the open viewer take the queued "__close" message and act on it.
        BroadcastMessageQueue.add("__close");
        host.runDevice();
    }

    /** Opens a viewer, through the plug-in, on content whose document is already extracted. */
    Activity openViewer() throws Exception {
        // The document sits in <folder>/book, while contentsPath names <folder>/book.zip, so the
        // viewer opens the folder that matches the zip name without extracting anything.
        File content = new File(tmp.newFolder(), "book");
        content.mkdirs();
        new File(content, "document.st").createNewFile();
        host = new PluginHost();
        Map<String, Object> args = new HashMap<>();
        args.put("contentsPath", content.getPath() + ".zip");
        args.put("title", "Lesson");
        args.put("message", "Hi");
        host.call("startUgenesisWithMessageHelper", args);
        // The viewer is the first activity the host started.
        return host.started.get(0);
    }

    /**
     * Creates an empty file and registers it with ShadowMediaPlayer as media lasting durationMs
     * with no preparation delay, so a MediaPlayer can play it. An unregistered path can't be
     * played, as the late test relies on.
     */
    File sound(String name, int durationMs) throws Exception {
        File file = tmp.newFile(name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * Clicks the given button in the newest dialog and returns that dialog, so the caller can
     * check whether it closed or stayed open.
     */
    static Dialog press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /**
     * Checks for an MPEG audio frame sync: a first byte of 0xFF and the top three bits of the
     * second byte set. The file must hold at least five bytes; a header such as FF FB … passes.
     */
    static boolean isMp3(File file) throws Exception {
        byte[] head = Files.readAllBytes(file.toPath());
        return head.length > 4 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
    }

    @Test
    public void playsAndControlsASound() throws Exception {
        openViewer();
        String path = sound("a.mp3", 60000).getPath();
        CoreLib.audioVolume = 0.5f;
        // The global 0.5 times the per-call 0.8 gives a left volume of 0.4.
        AudioManager.playAudio(7, path, false, 0.8f);
        // The global factor is captured at play time: setVolume(7, 0.2) below gives 0.2 × 0.5 =
        // 0.1 even though audioVolume is back to 1.0 by then.
        CoreLib.audioVolume = 1.0f;
        ShadowMediaPlayer player = shadowOf(AudioManager.mAudioObjectMap.get(7).mPlayer);
        assertEquals(0.4f, player.getLeftVolume(), 0.001f);
        // Advancing the device clock moves the playing position past 2000 ms.
        host.runDevice();
        int playing = AudioManager.currentTime(7);
        assertTrue(playing > 2000);

        AudioManager.pauseAudio(7);
        host.runDevice();
        // A paused player's position stays where it was while device time passes.
        assertEquals(playing, AudioManager.currentTime(7));
        AudioManager.resumeAudio(7);
        host.runDevice();
        assertTrue(AudioManager.currentTime(7) > playing);

        AudioManager.setVolume(7, 0.2f);
        assertEquals(0.1f, player.getLeftVolume(), 0.001f);
        AudioManager.stopAudio(7);
        // After stopAudio the position reads 0 and the shadow player is in END, meaning it has
        // been released.
        assertEquals(0, AudioManager.currentTime(7));
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void aSecondPlayOfTheSamePathWithin300msFollowsTheFirst() throws Exception {
        openViewer();
        String path = sound("b.mp3", 60000).getPath();
        AudioManager.playAudio(1, path, false, 1.0f);
        // Played right after id 1 on the same path, id 2 reports isParents false; once runDevice
        // has moved time on, id 3 reports true.
        AudioManager.playAudio(2, path, false, 1.0f);
        assertFalse(AudioManager.mAudioObjectMap.get(2).isParents());
        host.runDevice();
        AudioManager.playAudio(3, path, false, 1.0f);
        assertTrue(AudioManager.mAudioObjectMap.get(3).isParents());

        // With stoppedTime set to 0, stopAllAudio is expected to empty the whole map.
        AudioManager.stoppedTime = 0;
        AudioManager.stopAllAudio();
        assertTrue(AudioManager.mAudioObjectMap.isEmpty());
    }

    @Test
    public void aPathWhosePlayFailedSoundsWhenPlayedAgain() throws Exception {
        openViewer();
        String path = new File(tmp.getRoot(), "late.mp3").getPath();
        AudioManager.playAudio(1, path, false, 1.0f); // not recorded yet
        sound("late.mp3", 5000);
        // The first play of the path failed because nothing was registered for it. After
        // registering, a new play must still start, so the earlier failure doesn't suppress this
        // one.
        AudioManager.playAudio(2, path, false, 1.0f);
        assertTrue(AudioManager.mAudioObjectMap.get(2).mPlayer.isPlaying());
    }

    @Test
    public void recordsAnMp3UntilTheCompletePopupIsAnsweredYes() throws Exception {
        openViewer();
        File record = new File(tmp.getRoot(), "record/new.mp3");
        // The target's record folder doesn't exist yet, and recording still starts.
        AudioManager.startRecord(record.getPath());
        assertTrue(AudioManager.isRecordingMp3);
        // Gives the recorder real time to run before it is ended.
        Thread.sleep(300);

        // endRecord(true) raises a completion popup. Answering yes closes the popup, stops
        // recording, leaves a file that begins with an MP3 frame and records "recordStoppedEvent".
        AudioManager.endRecord(true);
        Dialog complete = press(R.id.iv_alert_yes);
        assertFalse(complete.isShowing());
        assertFalse(AudioManager.isRecordingMp3);
        assertTrue(isMp3(record));
        assertTrue(CoreLib.heard.contains("recordStoppedEvent"));
    }

    @Test
    public void recordingOverAnExistingFileDeclinedFailsFromVersion27() throws Exception {
        openViewer();
        File existing = tmp.newFile("old.mp3");
        AudioManager.startRecord(existing.getPath());
        // Recording over an existing file asks first. At version 27, declining gives
        // recordFailedEvent and leaves no recording running.
        press(R.id.iv_alert_no);
        assertTrue(CoreLib.heard.contains("recordFailedEvent"));
        assertFalse(AudioManager.isRecordingMp3);

        CoreLib.globalVersion = 26;
        // At version 26 the same decline reports recordStoppedEvent instead.
        AudioManager.startRecord(existing.getPath());
        press(R.id.iv_alert_no);
        assertTrue(CoreLib.heard.contains("recordStoppedEvent"));
    }

    @Test
    public void aRecordingThatCannotStartLeavesNoneToEnd() throws Exception {
        openViewer();
        // A plain file named "record" sits where the parent folder should be, so the recording
        // can't start. endRecord then shows no popup and reports stopped straight away.
        File notAFolder = tmp.newFile("record");
        AudioManager.startRecord(new File(notAFolder, "new.mp3").getPath());
        assertFalse(AudioManager.isRecordingMp3);
        AudioManager.endRecord(true); // nothing to confirm
        assertTrue(CoreLib.heard.contains("recordStoppedEvent"));
    }

    @Test
    public void tooLittleSpaceRefusesToRecord() throws Exception {
        openViewer();
        // Registers the temp root with 100 blocks, of which 10 are free and 10 available.
        // Recording there shows a popup that only has OK, records nothing and reports
        // recordFailedEvent.
        ShadowStatFs.registerStats(tmp.getRoot(), 100, 10, 10);
        AudioManager.startRecord(new File(tmp.getRoot(), "record/new.mp3").getPath());
        press(R.id.iv_alert_ok);
        assertFalse(AudioManager.isRecordingMp3);
        assertTrue(CoreLib.heard.contains("recordFailedEvent"));
    }

    /**
     * Merging these two parts in name order concatenates their bytes to 1, 2, 3, 4, 5.
     */
    File twoRecordings() throws Exception {
        File folder = tmp.newFolder("parts");
        Files.write(new File(folder, "1.mp3").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(folder, "2.mp3").toPath(), new byte[] {4, 5});
        return folder;
    }

    @Test
    public void mergedRecordingIsNamedStoredAndReturned() throws Exception {
        Activity viewer = openViewer();
        AudioManager.mergeRecordedFile(twoRecordings().getPath());

        // OK with an empty name shows the file_name_input toast and keeps the name dialog open.
        Dialog name = press(R.id.iv_alert_ok);
        assertEquals(viewer.getString(R.string.file_name_input), ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.et_alert_name)).setText("mine");
        press(R.id.iv_alert_ok);

        // The name and the content title make the file name, so "mine" with "Lesson" becomes "mine
        // (Lesson).mp3" in the record folder.
        File merged = new File(viewer.getExternalFilesDir(null), "Norvilix/record/mine (Lesson).mp3");
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(merged.toPath()));
        assertTrue(CoreLib.heard.contains("recordMergeCompletedEvent"));
        // Yes on the completion popup sets RESULT_CODE_STORAGE_TALE and finishes the viewer. After
        // runDevice, the last resultListener message to Dart carries endPlay true.
        press(R.id.iv_alert_yes);
        assertEquals(Player4UxActivity.RESULT_CODE_STORAGE_TALE, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
        host.runDevice();
        assertEquals(true, host.lastToDart("resultListener").get("endPlay"));
    }

    @Test
    public void anEmptyThirdRecordingIsMergedAndANameTooLongMergesNothing() throws Exception {
        Activity viewer = openViewer();
        File parts = twoRecordings();
        // The empty 3.mp3 adds no bytes, so the merged file still holds 1 to 5.
        new File(parts, "3.mp3").createNewFile();
        AudioManager.mergeRecordedFile(parts.getPath());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_alert_name)).setText("mine");
        press(R.id.iv_alert_ok);
        File merged = new File(viewer.getExternalFilesDir(null), "Norvilix/record/mine (Lesson).mp3");
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(merged.toPath()));

        CoreLib.heard.clear();
        AudioManager.mergeRecordedFile(parts.getPath());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_alert_name)).setText("a".repeat(300));
        press(R.id.iv_alert_ok);
        assertFalse(CoreLib.heard.contains("recordMergeCompletedEvent"));
    }

    @Test
    public void aFileNameWithASlashIsNotTakenAsTyped() throws Exception {
        openViewer();
        AudioManager.mergeRecordedFile(twoRecordings().getPath());
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_alert_name);
        // The name field rejects text containing '/': setting "a/b" leaves it empty, so OK merges
        // nothing.
        name.setText("a/b");
        assertEquals("", name.getText().toString());
        press(R.id.iv_alert_ok);
        assertFalse(CoreLib.heard.contains("recordMergeCompletedEvent"));
    }

    @Test
    public void aSongIsMergedIntoRecordsongAndReturnedAsASong() throws Exception {
        File content = tmp.newFolder("song");
        new File(content, "document.st").createNewFile();
        // Starts Player4UxActivity directly with a record id, not through the plug-in; here the
        // contents path is the folder itself, with no ".zip".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player4UxActivity.class)
                .putExtra(Player4UxActivity.EXTRA_CONTENTS_PATH, content.getPath())
                .putExtra(Player4UxActivity.EXTRA_CONTENTS_TITLE, "Tune")
                .putExtra(Player4UxActivity.EXTRA_CONTENTS_RECORD_ID, "my_song");
        // A host is still needed so that close can run the device.
        host = new PluginHost();
        Activity viewer = PluginHost.start(Player4UxActivity.class, intent);
        host.runDevice();
        AudioManager.mergeRecordedFile(twoRecordings().getPath());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_alert_name)).setText("mine");
        press(R.id.iv_alert_ok);

        // With this record id, the merge goes to the recordsong folder under the title Tune, and
        // yes returns RESULT_CODE_STORAGE_SONG.
        assertTrue(new File(viewer.getExternalFilesDir(null), "Norvilix/recordsong/mine (Tune).mp3").exists());
        press(R.id.iv_alert_yes);
        assertEquals(Player4UxActivity.RESULT_CODE_STORAGE_SONG, shadowOf(viewer).getResultCode());
    }

    @Test
    public void playRecordedAsksThenPlaysAtFullVolume() throws Exception {
        openViewer();
        String path = sound("rec.mp3", 5000).getPath();
        // playRecorded first shows a popup with yes visible and OK gone; object 4 only exists once
        // yes is pressed.
        AudioManager.playRecorded(4, path, false);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_alert_yes).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.iv_alert_ok).getVisibility());
        press(R.id.iv_alert_yes);

        AudioObject played = AudioManager.mAudioObjectMap.get(4);
        assertNotNull(played);
        assertEquals(path, played.path);
        // Left volume is 1.0, since playRecorded takes no volume argument.
        assertEquals(1.0f, shadowOf(played.mPlayer).getLeftVolume(), 0.001f);
        assertTrue(played.mPlayer.isPlaying());
    }
}
