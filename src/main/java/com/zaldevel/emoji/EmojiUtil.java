/*
 * Builds paged data for an emoji picker and turns bracketed emoji text into image spans. ParseData
 * generates entries named from a numeric sequence and splits them into pages through getData, each
 * page ending with a "delemoji" entry. getExpressionString and getExpressionSpannableString both
 * find text of the form [name] and pass it to dealExpression, which looks up a drawable with that
 * name, scales it to an imageSize square and sets it as an ImageSpan over the bracketed text.
 * addEmoji instead covers an entire string with one given drawable.
 */
package com.zaldevel.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.zaldevel.commutils.CommFunClass;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

    /**
     * Example: totalsize 45 and pageSize 20 give three pages of 20, 20 and 5 entries, each plus
     * the delete entry, so sizes 21, 21 and 6. A pageSize of 0 throws ArithmeticException, which
     * is caught and yields an empty list.
     */
    public static List<List<EmojiEntity>> ParseData(int totalsize, int pageSize) {
        List<List<EmojiEntity>> emojiLists = new ArrayList<List<EmojiEntity>>();
        try {
            List<EmojiEntity> emojis = new ArrayList<>();
            String filename = "";
            for (int i = 1; i <= totalsize; i++) {
                // i starts at 1, so names run emoji_01101, emoji_01102 and so on; at i = 900 the
                // number gains a digit and the name becomes emoji_011000.
                filename = "emoji_01" + (i + 100);
                EmojiEntity emojEentry = new EmojiEntity();
                emojEentry.setImageName(filename);
                emojis.add(emojEentry);
            }
            // Any non-zero remainder adds one more page, rounding the page count up; totalsize 0
            // gives zero pages.
            double remainder = emojis.size() % pageSize;
            int pageCount = emojis.size() / pageSize;
            if (remainder > 0) pageCount++;
            for (int i = 0; i < pageCount; i++) {   //分解
                emojiLists.add(getData(i, emojis, pageSize));
            }
            return emojiLists;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emojiLists;
    }

    /**
     * @param page       第几页
     * @param emojis     全部表情数据
     * @param PageSize 每一页的个数
     * @return 每一页的数据（末尾附加删除按钮）
     */
    private static List<EmojiEntity> getData(int page, List<EmojiEntity> emojis, int PageSize) {
        // Since page is always below pageCount, startIndex is inside the list; only endIndex needs
        // clamping for the last, shorter page.
        int startIndex = page * PageSize;
        int endIndex = startIndex + PageSize;
        if (endIndex > emojis.size()) {
            endIndex = emojis.size();
        }
        List<EmojiEntity> list = new ArrayList<EmojiEntity>();
        // The slice is copied into a new list so that appending the delete entry does not write
        // through subList into the shared emojis list.
        list.addAll(emojis.subList(startIndex, endIndex));
        EmojiEntity emojEentry=new EmojiEntity();
        // Every page gets this entry at its end, so a page holds up to PageSize + 1 items.
        emojEentry.setImageName("delemoji");
        list.add(emojEentry);
        return list;
    }

    /**
     * 将字符串转成表情图标
     */
    public static SpannableString addEmoji(Context context, int imgId,
                                           String spannableString, int imageSize) {
        // Returns null rather than a span when CommFunClass.IsEmpty judges the text empty.
        if (CommFunClass.IsEmpty(spannableString)) return null;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                imgId);

        // Scaled to an imageSize square regardless of the source's aspect ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
        ImageSpan imageSpan = new ImageSpan(context, bitmap);
        SpannableString spannable = new SpannableString(spannableString);
        // One span covers the whole string, so all of its text is drawn as this single image.
        spannable.setSpan(imageSpan, 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 将text中含"[]"的表情文字处理成表情
     */
    public static SpannableString getExpressionString(Context context, String text, int imageSize) {
        SpannableString spannableString = new SpannableString(text);
        // Matches '[' then one or more characters other than ']' then ']', so in "[a]b]" only
        // "[a]" matches; the pattern has no letters, so CASE_INSENSITIVE changes nothing.
        String zhengze = "\\[[^\\]]+\\]";//表情的文本
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0, imageSize);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }
    /**
     * 将spanstr中含"[]"的表情文字处理成表情
     */
    public static SpannableString getExpressionSpannableString(Context context, SpannableString spanstr, int imageSize) {
        // No copy is made: spans are added to the caller's object and the same reference is
        // returned.
        SpannableString spannableString = spanstr;
        String zhengze = "\\[[^\\]]+\\]";//表情的文本
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0, imageSize);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }
    /**
     * 从start位置起，把匹配到的表情文字替换为同名drawable图片
     */
    private static void dealExpression(Context context,
                                       SpannableString spannableString, Pattern patten, int start, int imageSize)
            throws Exception {
        // Each converted emoji recurses with start set just past it and then breaks, while
        // unusable matches are skipped in the same loop. Example with "[smile]hi[cry]": [smile]
        // gets a span over 0 to 7, the recursive call skips that match because 0 < 7, spans [cry]
        // over 9 to 14, and stops because 14 equals the length.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // A recursive call rescans from the beginning, so matches before start were already
            // handled by an outer level.
            if (matcher.start() < start) {
                continue;
            }
            // Strips the brackets to get the drawable name, e.g. "[smile]" gives "smile".
            String imgName = key.substring(1, key.length() - 1);
            if (TextUtils.isEmpty(imgName)) {
                continue;
            }
            int iimgId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, and the text is then left as
            // plain characters.
            if (iimgId == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iimgId);
            bitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            int end = matcher.start() + key.length();
            // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start become part of the span.
            spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // When the match ends at the last character nothing remains to scan.
            if (end < spannableString.length()) { //如果整个字符串还未验证完，则继续。。
                dealExpression(context, spannableString, patten, end, imageSize);
            }
            break;
        }
    }
}
