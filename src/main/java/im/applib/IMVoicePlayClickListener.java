/*
 * Plays the voice message of a tapped chat bubble, with at most one playing at a time. The static
 * isPlaying and currentPlayListener share the playback state, together with the activity's
 * playMsgId, which the chat adapter reads to draw the right icon after a redraw. onClick stops
 * whatever is playing. If the tapped message was the one playing, it stops there; otherwise it
 * starts the tapped one.
 */
package im.applib;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.im.R;
import com.zaldevel.medias.MediaPlayerManager;

import java.io.File;

/**
 * 聊天语音消息的点击播放。同一时间只播放一条语音，再次点击正在播放的语音则停止。
 */
public class IMVoicePlayClickListener implements View.OnClickListener {
	/**
	 * Static, so every listener in every list sees the same state.
	 */
	public static boolean isPlaying = false;
	public static IMVoicePlayClickListener currentPlayListener = null;

	EMMessage message;
	VoiceMessageBody voiceBody;
	ImageView voiceIconView;
	IMBaseChatActivity activity;
	MediaPlayerManager playerManager;

	public IMVoicePlayClickListener(EMMessage message, ImageView v, IMBaseChatActivity activity) {
		this.message = message;
		this.voiceBody = (VoiceMessageBody) message.getBody();
		this.voiceIconView = v;
		this.activity = activity;
	}

	/**
	 * Resets all three shared markers and the icon. It is also the finish callback, so playback
	 * that ends by itself leaves the same state as a tap to stop.
	 */
	public void stopPlayVoice() {
		if (playerManager != null) {
			playerManager.stop();
			playerManager = null;
		}
		voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
		isPlaying = false;
		currentPlayListener = null;
		activity.playMsgId = null;
	}

	public void playVoice(String filePath) {
		// A missing file shows a toast and leaves the shared state unchanged.
		if (!(new File(filePath).exists())) {
			CommFunClass.showShortToast("语音文件不存在");
			return;
		}
		activity.playMsgId = message.getMsgId();
		playerManager = new MediaPlayerManager(filePath, new MediaPlayerManager.OnPlayerFinishListener() {
			@Override
			public void onPlayFinish() {
				stopPlayVoice();
			}
		});
		isPlaying = true;
		currentPlayListener = this;
		voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		Drawable icon = voiceIconView.getDrawable();
		if (icon instanceof AnimationDrawable) {
			((AnimationDrawable) icon).start();
		}
		playerManager.start();
		// If the player reports that it did not start, the state set above is rolled back at once.
		if (!playerManager.ifPlay) stopPlayVoice();
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// 点击正在播放的语音：停止
			if (message.getMsgId().equals(activity.playMsgId)) {
				currentPlayListener.stopPlayVoice();
				return;
			}
			currentPlayListener.stopPlayVoice();
		}
		playVoice(voiceBody.getLocalUrl());
	}
}
