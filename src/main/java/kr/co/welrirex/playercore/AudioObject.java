/*
 * Wraps one MediaPlayer for a sound and registers it with AudioManager under its id. Only an
 * object built without a parent opens a player. A child registers, but its pause, resume and
 * volume calls find no player and do nothing, and it reads its play position from the parent. The
 * player is held until release(), or until a failed setData frees it.
 */
package kr.co.welrirex.playercore;

import android.media.MediaPlayer;

/**
 * One sound the engine plays. A play of a path already started by a parent within 300 ms does not
 * sound again: the child follows its parent.
 */
public class AudioObject {
	public int id;
	public String path;

	private final AudioObject mParent;
	MediaPlayer mPlayer;
	private float mVolume = 1.0f;
	private float mMasterVolume = 1.0f;
	private boolean mPaused = false;

	public AudioObject(int id, AudioObject parent) {
		this.id = id;
		mParent = parent;
	}

	/**
	 * Registers and plays. A recorded file plays at full volume, whatever volume is given. A play
	 * that fails is unregistered, so that a later play of the path sounds.
	 */
	public void setData(String path, float volume, float masterVolume, boolean isLoop, boolean isRecord) {
		this.path = path;
		// mVolume stays the per-sound level, and the level heard is mVolume times mMasterVolume;
		// for example, 0.5 and 0.8 give 0.4 on both channels.
		mVolume = isRecord ? 1.0f : volume;
		mMasterVolume = masterVolume;
		// Registration comes before the parent check, so a child is also listed under its id.
		AudioManager.addAudioObjectList(id, this);
		if (mParent != null)
			return;

		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.setLooping(isLoop);
			applyVolume();
			// prepare() runs synchronously and throws on a bad path; the catch then frees the
			// player and removes the registration.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			ULog.e("AudioObject", "play failed: " + path + ": " + e);
			release();
			AudioManager.removeAudioObjectList(id);
		}
	}

	private void applyVolume() {
		if (mPlayer != null)
			mPlayer.setVolume(mVolume * mMasterVolume, mVolume * mMasterVolume);
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			// mPaused marks that this object paused the player, so resume() restarts only what
			// pause() stopped and not a sound that has finished.
			mPaused = true;
		}
	}

	public void resume() {
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public void setVolume(float volume) {
		mVolume = volume;
		applyVolume();
	}

	public boolean isEqual(int id) {
		return this.id == id;
	}

	public boolean isEqual(String path) {
		return this.path != null && this.path.equals(path);
	}

	/**
	 * True when no parent was given, that is, for the object that owns the player.
	 */
	public boolean isParents() {
		return mParent == null;
	}

	/** The play position in ms; a child gives its parent's. */
	public long getPlayingTime() {
		if (mParent != null)
			return mParent.getPlayingTime();
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}
}
