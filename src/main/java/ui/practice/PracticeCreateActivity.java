/*
 * Lets the user compose the text to be read aloud, where pause tags such as "[1秒]" stay in the
 * text but are drawn as small icons through ImageSpan. Text arrives from a saved practice record
 * named by the "SysID" extra, from a text file picked through the system chooser, from clipboard
 * pastes, or from typing and the four pause buttons that insert tags at the cursor. Every text
 * change refreshes a length counter that weighs ASCII characters as half. The read-now button
 * hands the plain string, tags included, to PracticeSettingActivity.AddStudySetting and closes
 * this screen.
 */
package ui.practice;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.CreateEditText;
import com.zaldevel.commutils.FileUtils;
import com.zaldevel.compere.R;

import data.database.PracticelistDBUtil;
import data.entity.XmlPracticeList;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PracticeCreateActivity extends BaseActivity {
    /**
     * Request code for the file chooser; onActivityResult matches on it to know the returned Uri
     * is a chosen text file.
     */
    public static final int Private_Activity_Result_ChooseTxt = 20001;

    CreateEditText edtContext;
    TextView tvLen;
    TextView tvGotostudy;
    TextView tvBack;
    TextView tvMenu;
    TextView tvSecondb5;
    TextView tvSecond1;
    TextView tvSecond2;
    TextView tvSecond5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_create);
        initView();
        initClick();
        initData();
    }

    /**
     * 初始化动作
     */
    private void initView() {
        tvSecondb5 = (TextView) findViewById(R.id.tvSecondb5);
        tvSecond1 = (TextView) findViewById(R.id.tvSecond1);
        tvSecond2 = (TextView) findViewById(R.id.tvSecond2);
        tvSecond5 = (TextView) findViewById(R.id.tvSecond5);
        tvLen = (TextView) findViewById(R.id.tvLen);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvMenu = (TextView) findViewById(R.id.tvMenu);
        tvGotostudy = (TextView) findViewById(R.id.tvGotostudy);
        edtContext = (CreateEditText) findViewById(R.id.edtContext);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Without a SysID extra the editor starts blank; with one, the saved record's Context is
        // loaded and its pause tags are turned back into icons.
        String sysID = this.getIntent().getStringExtra("SysID");
        if (sysID != null) {
            PracticelistDBUtil practicelistDBUtil = PracticelistDBUtil.getInstance(this);
            XmlPracticeList dataxml = practicelistDBUtil.getid(sysID);
            // A record that is null or has an empty SysID is treated as not found, and the editor
            // stays empty.
            if (dataxml != null && !CommFunClass.IsEmpty(dataxml.SysID)) {

                SpannableString SpnannableString = getExpressionString(this, dataxml.Context);
                edtContext.getText().append(SpnannableString);
            }
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        //返回按钮
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //本地文件
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, "选择txt文件"), Private_Activity_Result_ChooseTxt
                );
            }

        });

        //添加暂停标签
        tvSecondb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SpannableString string = addSecond(PracticeCreateActivity.this, R.drawable.insert5second, "[0.5秒]");
                // The icon-backed tag is inserted at the selection start, so with a selection the
                // tag goes before the selected text and nothing is replaced.
                int index = edtContext.getSelectionStart();
                Editable editable = edtContext.getText();
                editable.insert(index, string);
            }
        });

        //添加暂停标签
        tvSecond1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SpannableString string = addSecond(PracticeCreateActivity.this, R.drawable.insert1second, "[1秒]");
                int index = edtContext.getSelectionStart();
                Editable editable = edtContext.getText();
                editable.insert(index, string);
            }
        });

        //添加暂停标签
        tvSecond2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SpannableString string = addSecond(PracticeCreateActivity.this, R.drawable.insert2second, "[2秒]");
                int index = edtContext.getSelectionStart();
                Editable editable = edtContext.getText();
                editable.insert(index, string);
            }
        });

        //添加暂停标签
        tvSecond5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The 5-second tag uses the insert50second drawable, the same one dealExpression
                // maps "5秒" to, so inserted and reloaded tags look alike.
                SpannableString string = addSecond(PracticeCreateActivity.this, R.drawable.insert50second, "[5秒]");
                int index = edtContext.getSelectionStart();
                Editable editable = edtContext.getText();
                editable.insert(index, string);
            }
        });
        //立即朗读
        tvGotostudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtContext.getText().toString();
                if (CommFunClass.IsEmpty(text)) {
                    CommFunClass.showShortToast("朗读的台词不能为空！");
                } else {
                    // The plain string is passed on, so the image spans are dropped but their tag
                    // text such as "[2秒]" remains for the next screen.
                    PracticeSettingActivity.AddStudySetting(PracticeCreateActivity.this, text);
                    finish();
                }
            }
        });

        /**
         * 文本在编辑的过程中的监听
         */
        edtContext.addTextChangedListener(new TextWatcher() {
            // Runs for every change, including inserts, appends and setText from code, so the
            // counter also follows tags, pastes and loaded files.
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // 输入框的文本改变的时候调用的
                setLeftCount();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        edtContext.setOnTextContext(new CreateEditText.ITextContext() {
            @Override
            public void onTextContext(int textId) {
                // Only the paste menu action is handled, and clipboard content that is not plain
                // text is ignored.
                if (textId == android.R.id.paste) {
                    ClipboardManager clipboard = (ClipboardManager) PracticeCreateActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        return;
                    }
                    ClipData clip = clipboard.getPrimaryClip();
                    // Only the first clip item is used. Its text goes through getExpressionString
                    // so that pasted pause tags show as icons, and it is then appended at the end
                    // of the text rather than at the cursor.
                    ClipData.Item item = clip.getItemAt(0);
                    SpannableString spannableString = getExpressionString(PracticeCreateActivity.this, item.getText().toString());
                    edtContext.getText().append(spannableString);
                }
            }
        });
    }

    /**
     * 计算字数
     */
    private long calculateLength(CharSequence c) {
        // Each character with code 1 to 126 counts half; every other character, including CJK and
        // codes 0 and 127, counts one. The total is rounded half up. Example: "ab中" gives 0.5 +
        // 0.5 + 1 = 2, "a中" gives 1.5, which rounds to 2, and a lone "[1秒]" tag gives 2.5, which
        // rounds to 3.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    /**
     * 显示已输入的字数
     */
    private void setLeftCount() {
        // 这里将输入的内容转为字符串，传入自定义的方法中
        long count = getInputCount();
        tvLen.setText(count + "字");
    }

    /**
     * 自己定义计算字符串长度的函数，这里是是为了提取EditText中的内容
     */
    private long getInputCount() {
        return calculateLength(edtContext.getText().toString());
    }


    /**
     * 生成以暂停图标显示的暂停标签
     */
    public static SpannableString addSecond(Context mContext, int id, String content) {
        Bitmap b = null;
        // The icon is scaled to 24 by 18 dp converted to pixels, the same size dealExpression
        // uses, so inserted and reloaded tags match.
        int imgW = CommFunClass.dip2px(mContext, 24);
        int imgH = CommFunClass.dip2px(mContext, 18);

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        b = Bitmap.createScaledBitmap(bitmap, imgW, imgH, true);

        ImageSpan span = new ImageSpan(mContext, b);
        SpannableString spannableString = new SpannableString(content);
        // The span covers the whole tag, so the characters stay in the text while the bitmap is
        // drawn in their place. The exclusive flags keep text typed at either edge outside the
        // span.
        spannableString.setSpan(span, 0, content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 将文本中的暂停标签替换为图标显示
     */
    public static SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str);
        // Matches any bracketed run of one or more characters other than "]"; dealExpression
        // decides which of these become icons.
        Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            // Any exception from the span work is swallowed, and the string keeps whatever spans
            // were set before it.
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
        }
        return spannableString;
    }

    /**
     * Each call sets a span on the first recognised tag that starts at or after start, then
     * recurses from that tag's end and stops its own loop. Example: for "a[1秒]b[2秒]", the first
     * call spans positions 1 to 5 and recurses with start 5. That call skips the match at 1 and
     * spans 6 to 10. Since 10 equals the length, no further call is made.
     */
    public static void dealExpression(Context context,
                                      SpannableString spannableString, Pattern patten, int start)
            throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // 跳过起始位置之前的匹配
            if (matcher.start() < start) {
                continue;
            }
            // Strips the brackets, so "[0.5秒]" becomes "0.5秒" for the lookup below.
            key = key.substring(1, key.length() - 1);

            if (TextUtils.isEmpty(key))
                continue;
            //得到暂停的时长
            int resId = 0;
            if (key.equals("0.5秒"))
                resId = R.drawable.insert5second;
            else if (key.equals("1秒"))
                resId = R.drawable.insert1second;
            else if (key.equals("2秒"))
                resId = R.drawable.insert2second;
            else if (key.equals("5秒"))
                resId = R.drawable.insert50second;
            // Unknown bracket contents keep resId at 0 and are left untouched.
            if (resId == 0)
                continue;

            int imgW = CommFunClass.dip2px(context, 24);
            int imgH = CommFunClass.dip2px(context, 18);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, imgW, imgH, true);
            ImageSpan span = new ImageSpan(context, bitmap1);
            // Adding back the two bracket characters makes end equal to the end of the match.
            int end = matcher.start() + key.length() + 2;
            spannableString.setSpan(span, matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Recurses only while text remains after this tag; the break that follows ends this
            // call whether or not it recursed.
            if (end < spannableString.length()) {
                dealExpression(context, spannableString, patten, end);
            }
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; any other result returns without doing anything.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case Private_Activity_Result_ChooseTxt:
                        Uri uri = data.getData();
                        // The content Uri is resolved to a file path and the whole file is read
                        // into the editor with setText. This replaces all existing text and does
                        // not turn pause tags into icons. Read or path errors leave the editor
                        // unchanged.
                        String str = FileUtils.getPath(this, uri);
                        try {
                            str = FileUtils.readTextFile(new File(str));
                            edtContext.setText(str);

                        } catch (IOException e) {
                        }
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }
}
