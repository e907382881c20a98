/*
 * Plays one local audio file per listener, using static state so that only one listener plays
 * across the app. A click stops whichever listener is playing, then starts this one unless it was
 * the one just stopped, so a second click on the same view acts as a toggle. An AnimationDrawable
 * in the image view runs while playing and is reset to its first frame on stop.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

/**
 * 点击播放本地音频，再次点击停止；同一时间只播放一个（图标为动画时播放中显示动画）
 * 视图的tag为"closeMuisc"时只停止播放
 */
public class AudioPlayClickListener implements View.OnClickListener {
	//正在播放的监听
	private static AudioPlayClickListener currentPlayListener = null;
	private static boolean isPlaying = false;

	private ImageView mImageView;
	private Context mContext;
	private String mAudioPath;
	private MediaPlayer mediaPlayer = null;

	public AudioPlayClickListener(ImageView imageView, Context context, String audioPath) {
		mImageView = imageView;
		mContext = context;
		mAudioPath = audioPath;
	}

	@Override
	public void onClick(View v) {
		// A view tagged closeMuisc acts as a stop-only trigger; the tag is cleared so that its
		// next click plays normally.
		if (v.getTag() != null && "closeMuisc".equals(v.getTag().toString())) {
			v.setTag(null);
			if (isPlaying && currentPlayListener != null) currentPlayListener.stopPlayVoice();
			return;
		}
		if (isPlaying && currentPlayListener != null) {
			// Compared before stopping, because stopPlayVoice clears currentPlayListener.
			boolean same = currentPlayListener == this;
			currentPlayListener.stopPlayVoice();
			if (same) return;
		}
		playVoice();
	}

	public void playVoice() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(mAudioPath);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A natural end of playback goes through the same cleanup as a manual stop and
					// clears the shared flags.
					stopPlayVoice();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			isPlaying = true;
			currentPlayListener = this;
			Drawable drawable = mImageView.getDrawable();
			if (drawable instanceof AnimationDrawable) ((AnimationDrawable) drawable).start();
		} catch (Exception e) {
			CommFunClass.LogE(e.getMessage());
			// isPlaying and currentPlayListener are set only after start succeeds, so a failure
			// leaves no listener marked as playing.
			if (mediaPlayer != null) mediaPlayer.release();
			mediaPlayer = null;
			CommFunClass.showShortToast(mContext, "播放失败");
		}
	}

	public void stopPlayVoice() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
			((AnimationDrawable) drawable).selectDrawable(0);
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		currentPlayListener = null;
	}
}
