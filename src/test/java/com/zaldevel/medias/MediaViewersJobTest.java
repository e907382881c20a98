/*
 * Drives ChatFriendActivity end to end through AppDriver. A logged-in member records a video and
 * takes a photo, and each is opened from the last chat bubble in its own viewer. A plain user who
 * taps a received photo is offered the member payment page instead. The helpers settle the main
 * thread after each step, so posted work and list binding finish before any view is read.
 */
package com.zaldevel.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.zaldevel.commhelper.FormHelper;

import im.chatform.ChatFriendActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import support.AppDriver;

/**
 * From a chat: a video recorded with the chat's video button plays in the video player; a photo
 * opens full screen for a member; a non-member is asked to join instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersJobTest {

	@Before
	public void freshIm() {
		// Clears chat state before each test so a message sent in one test cannot become the last
		// bubble of the next.
		EMChatManager.getInstance().reset();
	}

	private static ChatFriendActivity openChat(String friendId) throws Exception {
		// The intent from FormHelper.getChatFriend opens the chat with that friend, and 300 ms of
		// settling lets the screen load.
		ChatFriendActivity chat = Robolectric.buildActivity(ChatFriendActivity.class,
				FormHelper.getChatFriend(friendId)).setup().get();
		AppDriver.settle(300);
		return chat;
	}

	private static View lastBubble(ChatFriendActivity chat) throws Exception {
		AppDriver.settle(100);
		ListView list = chat.getListView().getRefreshableView();
		// The chat list is a refreshable wrapper; the last child of the inner ListView is the
		// newest row, which is only bound after the settle above.
		return list.getChildAt(list.getChildCount() - 1).findViewById(com.zaldevel.im.R.id.layoutChatBubble);
	}

	private static void picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The picture is 64 by 48 so the viewer check can match the width 64 exactly.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Uses the same down and event time, at point (10, 10) in the view, with no modifier
		// state.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void recordedVideoPlaysAndPhotoOpensFullScreen() throws Exception {
		AppDriver.login("123457", "123457");// 会员
		ChatFriendActivity chat = openChat("123456");

		// 录像：按住1.5秒松开，视频文件由摄像头写入
		chat.findViewById(com.zaldevel.im.R.id.tvAdd).performClick();
		chat.findViewById(com.zaldevel.im.R.id.tvSendVideo).performClick();
		// The chat starts the recorder for a result, and its intent is reused to build the
		// recorder directly.
		Intent recordIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, recordIntent).setup().get();
		final View shoot = recorder.findViewById(R.id.shoot_button);
		// Waits up to 10000 ms for the shoot button to become visible before pressing it.
		AppDriver.waitUntil("the camera", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return shoot.getVisibility() == View.VISIBLE;
			}
		});
		touch(shoot, MotionEvent.ACTION_DOWN);
		// Holds the button for 1500 ms; the release must end the recording and finish the recorder
		// with a result.
		AppDriver.settle(1500);
		touch(shoot, MotionEvent.ACTION_UP);
		AppDriver.settle(100);
		assertTrue(recorder.isFinishing());
		Intent video = shadowOf(recorder).getResultIntent();
		// Makes sure a file exists at the returned VideoPath before the result reaches the chat.
		new FileOutputStream(video.getStringExtra("VideoPath")).close();
		// Delivers the recorder's result to the chat as if the recorder had returned, which adds
		// the video message.
		shadowOf(chat).receiveResult(recordIntent, Activity.RESULT_OK, video);
		lastBubble(chat).performClick();
		VideoPlayerActivity player = AppDriver.next(chat, VideoPlayerActivity.class);
		VideoView videoView = (VideoView) player.findViewById(R.id.mediaplay_view);
		assertEquals(View.VISIBLE, videoView.getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.layoutImage).getVisibility());
		// The player must play exactly the path the recorder returned.
		assertEquals(video.getStringExtra("VideoPath"), shadowOf(videoView).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

		// 图片：拍照发送，点开全屏显示
		chat.findViewById(com.zaldevel.im.R.id.tvAdd).performClick();
		chat.findViewById(com.zaldevel.im.R.id.tvSendImage).performClick();
		// Item 0 of the image-source dialog leads to the camera intent read on the next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The camera writes to EXTRA_OUTPUT, so the test writes the picture at that URI's path
		// before answering.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The data is null because the picture is already at the output path.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// The photo must have been sent as an IMAGE message in the conversation with 123456.
		assertEquals(EMMessage.Type.IMAGE, EMChatManager.getInstance().getConversation("123456").getLastMessage().getType());
		View bubble = lastBubble(chat);
		assertEquals(View.VISIBLE, bubble.findViewById(com.zaldevel.im.R.id.ivChatImage).getVisibility());
		bubble.performClick();
		ImagePlayerActivity viewer = AppDriver.next(chat, ImagePlayerActivity.class);
		AppDriver.settle(100);
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.vpPic);
		assertEquals(1, pages.getAdapter().getCount());
		ImageView page = (ImageView) pages.getChildAt(0);
		assertTrue(page.getDrawable() instanceof BitmapDrawable);
		// A width of 64 shows the page holds the picture written above.
		assertEquals(64, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void nonMemberIsAskedToJoinForLargeImage() throws Exception {
		AppDriver.login("123456", "123456");// 普通用户
		ChatFriendActivity chat = openChat("123457");
		// received.jpg is written to the cache and attached to an incoming IMAGE message from
		// 123457.
		File file = new File(chat.getCacheDir(), "received.jpg");
		picture(file);
		EMMessage received = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
		received.setFrom("123457");
		received.addBody(new ImageMessageBody(file));
		// Receiving the message puts it in the conversation, so it becomes the last bubble.
		EMChatManager.getInstance().receiveMessage(received);

		lastBubble(chat).performClick();
		SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(ask);
		assertEquals("只有会员才可以显示大图？",
				((android.widget.TextView) ask.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
		// Confirming must start H5payActivity, checked by class name, with an openurl for
		// AppBuyMember.html.
		ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Intent join = shadowOf(chat).getNextStartedActivity();
		assertEquals("ui.baseform.H5payActivity", join.getComponent().getClassName());
		assertTrue(join.getStringExtra("openurl").contains("AppBuyMember.html"));
	}
}
