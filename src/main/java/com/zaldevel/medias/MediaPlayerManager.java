/*
 * Plays the audio file at path once through a single MediaPlayer and calls the listener when
 * playback completes. ifPlay is true from a successful start() until completion or stop(). After
 * stop() releases the player, this object cannot play again.
 */
package com.zaldevel.medias;

import android.media.MediaPlayer;

import com.zaldevel.commutils.CommFunClass;

public class MediaPlayerManager
{
	private MediaPlayer mPlayer;
	private String path;
	public boolean ifPlay=false;
	private OnPlayerFinishListener mOnPlayerFinishListener;

	public MediaPlayerManager(String path,OnPlayerFinishListener mOnPlayerFinishListener) {
		this.path=path;
		this.mOnPlayerFinishListener=mOnPlayerFinishListener;
		this.mPlayer=new MediaPlayer();
	}
	/**
	 * 录音播放
	 */

	public boolean start() {
		try {
			// ifPlay is set before setup and cleared again if setup throws.
			ifPlay=true;
			mPlayer.setDataSource(path);
			CommFunClass.LogE(path);
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					ifPlay=false;
					mOnPlayerFinishListener.onPlayFinish();
				}
			});
		} catch (Exception e) {
			ifPlay=false;
			CommFunClass.LogE(e.getMessage());
		}
		// Returns false on every path; ifPlay shows whether playback began.
		return false;
	}

	public void stop() {
		ifPlay=false;
		// Once the player is released and set to null, a later start() hits a
		// NullPointerException, which its catch handles by clearing ifPlay.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 播放完成后的回调
	 * 
	 */
	public interface OnPlayerFinishListener{
		public void onPlayFinish();
	}
}
