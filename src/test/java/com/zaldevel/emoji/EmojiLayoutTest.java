/*
 * Builds a screen with a text box, an add panel and an EmojiLayout, wires them with initEnojiView,
 * then shows the emoji panel, taps an emoji and the delete key, and hides the panel again.
 */
package com.zaldevel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiLayoutTest {

	private EmojiEntity chosen;

	@Test
	public void tapReportsEmojiWithItsImageAndDeleteKeyErases() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		EditText edtContext = new EditText(activity);
		LinearLayout layoutAdd = new LinearLayout(activity);
		EmojiLayout emojiLayout = new EmojiLayout(activity, null);
		root.addView(edtContext);
		root.addView(layoutAdd);
		root.addView(emojiLayout);
		activity.setContentView(root);
		emojiLayout.initEnojiView(edtContext, layoutAdd);
		emojiLayout.setOnChooseEmoji(new EmojiLayout.IChooseEmojiValue() {
			public void onChooseEmojiValue(EmojiEntity value) {
				chosen = value;
			}
		});
		assertFalse(emojiLayout.getEmojiStatus());
		emojiLayout.showEmojiView();
		assertTrue(emojiLayout.getEmojiStatus());
		// Showing the emoji panel hides the add panel.
		assertEquals(View.GONE, layoutAdd.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager vpEmoji = (ViewPager) emojiLayout.findViewById(R.id.vpEmoji);
		// There are two pages. Each grid holds EMOJI_PAGESIZE emoji cells plus the delete key at
		// index EMOJI_PAGESIZE.
		assertEquals(2, vpEmoji.getAdapter().getCount());
		GridView page = (GridView) vpEmoji.getChildAt(0);
		assertEquals(EmojiLayout.EMOJI_PAGESIZE + 1, page.getCount());
		page.performItemClick(null, 2, 2);
		// The third cell of the first page reports emoji_01103, with its drawable id, through the
		// callback.
		assertEquals("emoji_01103", chosen.getImageName());
		assertEquals(R.drawable.emoji_01103, chosen.getId());

		chosen = null;
		edtContext.setText("你好");
		// Appends an emoji span whose text is [emoji_01103].
		edtContext.append(EmojiUtil.addEmoji(activity, R.drawable.emoji_01103, "[emoji_01103]", 20));
		edtContext.setSelection(edtContext.length());
		int del = EmojiLayout.EMOJI_PAGESIZE;// 每页最后一个为删除键
		// The first delete removes the whole span rather than its last character, leaving 你好; the
		// second removes one plain character, leaving 你.
		page.performItemClick(null, del, del);
		assertEquals("你好", edtContext.getText().toString());
		page.performItemClick(null, del, del);
		assertEquals("你", edtContext.getText().toString());
		// Delete taps do not report through the choose callback.
		assertEquals(null, chosen);

		emojiLayout.hideEmojiView();
		// Hiding the panel resets getEmojiStatus to false.
		assertFalse(emojiLayout.getEmojiStatus());
	}
}
