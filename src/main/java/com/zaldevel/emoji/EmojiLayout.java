/*
 * Shows emojis as swipeable pages in a ViewPager. Each page is a seven-column GridView built from
 * EmojiUtil.ParseData, and the delete key is the entry whose image name is "delemoji".
 * initEnojiView must run before the panel is used: it records the target EditText and the panel to
 * hide, resolves each entry's drawable ID by name, and builds the pages. Tapping an emoji passes
 * it to the listener set with setOnChooseEmoji, while the delete key edits the EditText directly.
 * showEmojiView and hideEmojiView switch visibility and keep emojiStatus in step.
 */
package com.zaldevel.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：分页显示表情，点击表情回调IChooseEmojiValue，每页最后一个为删除键
 */
public class EmojiLayout extends LinearLayout {

	/** 表情总数，对应emoji_01101...emoji_01140 */
	public static final int EMOJI_TOTAL = 40;
	/** 每页表情数（不含删除键） */
	public static final int EMOJI_PAGESIZE = 20;
	/**
	 * A page of 20 emojis plus the delete key fills exactly three rows of seven.
	 */
	private static final int EMOJI_COLUMNS = 7;
	private static final String DEL_EMOJI = "delemoji";

	public interface IChooseEmojiValue {
		public void onChooseEmojiValue(EmojiEntity value);
	}

	private Context mContext;
	private EditText edtContext;
	private View layoutAdd;
	private IChooseEmojiValue chooseEmoji;
	/**
	 * Follows the panel's visibility; only showEmojiView and hideEmojiView change it.
	 */
	private boolean emojiStatus = false;
	/**
	 * One GridView per page, built by initEnojiView and served to the ViewPager by
	 * EmojiPagerAdapter.
	 */
	private List<View> pageViews = new ArrayList<View>();

	public EmojiLayout(Context context) {
		super(context);
		mContext = context;
	}

	public EmojiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * 初始化表情面板
	 * @param pEdtContext 表情输入的文本框，删除键作用于它
	 * @param pLayoutAdd 更多功能面板，显示表情时隐藏
	 */
	public void initEnojiView(EditText pEdtContext, LinearLayout pLayoutAdd) {
		edtContext = pEdtContext;
		layoutAdd = pLayoutAdd;
		// Clearing the views and pages first lets this method be called again without stacking
		// duplicate layouts or pages.
		removeAllViews();
		pageViews.clear();
		// With attachToRoot true, inflate returns this layout itself, so the lookup below searches
		// the children just added.
		View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_layout, this, true);
		ViewPager vpEmoji = (ViewPager) view.findViewById(R.id.vpEmoji);
		List<List<EmojiEntity>> emojiLists = EmojiUtil.ParseData(EMOJI_TOTAL, EMOJI_PAGESIZE);
		for (List<EmojiEntity> pageList : emojiLists) {
			for (EmojiEntity entity : pageList) {
				// getIdentifier returns 0 for an unknown name, and setBackgroundResource(0) then
				// leaves that grid cell with no background.
				entity.setId(mContext.getResources().getIdentifier(entity.getImageName(), "drawable",
						mContext.getPackageName()));
			}
			GridView gvEmoji = new GridView(mContext);
			gvEmoji.setNumColumns(EMOJI_COLUMNS);
			gvEmoji.setAdapter(new EmojiAdapter(pageList));
			gvEmoji.setOnItemClickListener(emojiClick);
			pageViews.add(gvEmoji);
		}
		vpEmoji.setAdapter(new EmojiPagerAdapter());
		// The panel starts hidden and emojiStatus false until showEmojiView is called.
		hideEmojiView();
	}

	private AdapterView.OnItemClickListener emojiClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EmojiEntity entity = (EmojiEntity) parent.getItemAtPosition(position);
			if (DEL_EMOJI.equals(entity.getImageName())) {
				// 删除键：删除光标前一个字，光标前是表情时删除整个表情
				if (edtContext != null) {
					Editable text = edtContext.getText();
					// Deletion works from the selection start, so a selected range is not removed
					// as a whole; only what lies just before its start goes.
					int end = edtContext.getSelectionStart();
					if (end > 0) {
						int start = end - 1;
						ImageSpan[] spans = text.getSpans(start, end, ImageSpan.class);
						if (spans.length > 0) {
							// If an ImageSpan covers the character before the cursor, the deletion
							// starts where that span starts, so the whole emoji text goes at once;
							// for example, a span over 4..10 with the cursor at 10 deletes 4..10
							// instead of 9..10.
							start = text.getSpanStart(spans[0]);
						}
						text.delete(start, end);
					}
				}
			} else if (chooseEmoji != null) {
				chooseEmoji.onChooseEmojiValue(entity);
			}
		}
	};

	public void setOnChooseEmoji(IChooseEmojiValue pChooseEmoji) {
		chooseEmoji = pChooseEmoji;
	}

	/** 表情面板是否显示 */
	public boolean getEmojiStatus() {
		return emojiStatus;
	}

	public void showEmojiView() {
		if (edtContext != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
		}
		if (layoutAdd != null) {
			layoutAdd.setVisibility(View.GONE);
		}
		setVisibility(View.VISIBLE);
		emojiStatus = true;
	}

	public void hideEmojiView() {
		setVisibility(View.GONE);
		emojiStatus = false;
	}

	/**
	 * Pages live in pageViews and are only attached and detached, never recreated, so
	 * instantiateItem returns the same object that isViewFromObject compares against.
	 */
	private class EmojiPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class EmojiAdapter extends BaseAdapter {
		private List<EmojiEntity> mData;

		EmojiAdapter(List<EmojiEntity> pData) {
			mData = pData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The root of emoji_item must be a TextView, because the cell is cast to one; the
				// emoji is drawn as its background, and only the delete key gets the label 删除.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.emoji_item, parent, false);
			}
			TextView tvEmojiItem = (TextView) convertView;
			EmojiEntity entity = mData.get(position);
			tvEmojiItem.setBackgroundResource(entity.getId());
			tvEmojiItem.setText(DEL_EMOJI.equals(entity.getImageName()) ? "删除" : "");
			return convertView;
		}
	}
}
