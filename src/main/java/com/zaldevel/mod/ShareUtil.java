/*
 * Opens the ShareSDK one-key share panel and fills the share fields for whichever platform the
 * user picks. OKeyShare takes its title, text, link and image from the caller, while oneShareTest
 * uses fixed sample values and also covers Facebook and Twitter. In both, a
 * ShareContentCustomizeCallback sets the fields by platform name once a platform is chosen, and a
 * PlatformActionListener only writes the outcome to the file log. Nothing is sent until the user
 * picks a platform from the panel that show opens.
 */
package com.zaldevel.mod;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.zaldevel.commutils.CommFunClass;

import java.util.HashMap;

public class ShareUtil {

    /**
     * The parameters are final because the anonymous callbacks capture them and run later, after
     * the user has picked a platform.
     */
    public static void OKeyShare(final Context context, final String title, final String content, final String shareUrl, final String imageURL){
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置自定义的外部回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // This test stands apart from the else-if chain below, but because the names
                // differ, at most one branch still matches.
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText(content);
                    paramsToShare.setImageUrl(imageURL);
                }

                // Wechat and WechatMoments set the same fields with SHARE_WEBPAGE, so the share is
                // a link card whose title, text and image point to shareUrl; only this branch logs
                // the params.
                if("Wechat".equals(platform.getName())){
                    paramsToShare.setTitle(title);
                    paramsToShare.setText(content);
                    paramsToShare.setImageUrl(imageURL);
                    paramsToShare.setUrl(shareUrl);
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    // The number is joined as text, giving a log line such as "40行 ShareSDK:{...}"
                    // followed by the params map.
                    CommFunClass.addFilelog(40+"行 ShareSDK:"+paramsToShare.toMap().toString());
                }else if("WechatMoments".equals(platform.getName())){
                    paramsToShare.setTitle(title);
                    paramsToShare.setText(content);
                    paramsToShare.setImageUrl(imageURL);
                    paramsToShare.setUrl(shareUrl);
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }else if("QQ".equals(platform.getName())){
                    paramsToShare.setTitle(title);
                    // For QQ the link goes in setTitleUrl rather than setUrl.
                    paramsToShare.setTitleUrl(shareUrl);
                    paramsToShare.setText(content);
                    paramsToShare.setImageUrl(imageURL);
                }else if("ShortMessage".equals(platform.getName())){
                    // SMS sends the caller's text followed by the link.
                    paramsToShare.setText(content+shareUrl);
                }
            }
        });

        // 分享的操作结果通过PlatformActionListener回调
        oks.setCallback(new PlatformActionListener() {

            // Only logs success; the result map is not read.
            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                CommFunClass.addFilelog(75+"行 ShareLogin：onComplete ---->  "+"分享成功");
                platform.getName();
            }

            @Override
            public void onError(Platform platform, int action, Throwable error) {
                // The failure is logged twice, and printStackTrace also writes the full trace to
                // standard error.
                CommFunClass.addFilelog(81+"行 ShareLogin：onError ---->  "+"失败"+error.getStackTrace());
                CommFunClass.addFilelog(82+"行 ShareLogin：onError ---->  "+"失败"+error.getMessage());
                error.printStackTrace();

            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancelled share is only logged, and the caller is not told.
                CommFunClass.addFilelog(88+"行 ShareLogin：onCancel ---->  "+"分享取消");

            }
        });

        // Only opens the panel; the callbacks above fire after the user chooses a platform and the
        // share ends.
        oks.show(context);

    }


    /**
     * Follows the same flow as OKeyShare, but with hard-coded sample values and extra Facebook and
     * Twitter branches.
     */
    public static void oneShareTest(Context context){
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置自定义的外部回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setText("玩美夏日，护肤也要肆意玩酷！www.mob.com");
                    paramsToShare.setImageUrl("https://share.example/api/9.png");
                }

                if("Wechat".equals(platform.getName())){
                    paramsToShare.setTitle("标题");
                    paramsToShare.setText("我是共用的参数，这几个平台都有text参数要求，提取出来啦");
                    paramsToShare.setImageUrl("http://scene.example/images/imagesZrbrfZzI/thumbSmallImg.jpg?m=7");
                    paramsToShare.setUrl("http://sharesdk.cn");
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    // This log line has no numeric prefix, unlike the one in OKeyShare.
                    CommFunClass.addFilelog(paramsToShare.toMap().toString());
                }else if("WechatMoments".equals(platform.getName())){
                    paramsToShare.setTitle("标题");
                    paramsToShare.setText("我是共用的参数，这几个平台都有text参数要求，提取出来啦");
                    paramsToShare.setImageUrl("https://share.example/api/9.png");
                    paramsToShare.setUrl("http://sharesdk.cn");
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }else if("QQ".equals(platform.getName())){
                    paramsToShare.setTitle("标题");
                    paramsToShare.setTitleUrl("http://sharesdk.cn");
                    paramsToShare.setText("我是共用的参数，这几个平台都有text参数要求，提取出来啦");
                    paramsToShare.setImageUrl("https://share.example/api/9.png");
                }else if("Facebook".equals(platform.getName())){
                    paramsToShare.setText("我是共用的参数，这几个平台都有text参数要求，提取出来啦");
                    paramsToShare.setImageUrl("https://share.example/api/9.png");
                }else if("Twitter".equals(platform.getName())){
                    paramsToShare.setText("我是共用的参数，这几个平台都有text参数要求，提取出来啦");
                    paramsToShare.setImageUrl("https://share.example/api/9.png");
                }else if("ShortMessage".equals(platform.getName())){
                    // The sample text and the link are joined with no separator between them.
                    paramsToShare.setText("我是共用的参数，这几个平台都有text参数要求，提取出来啦"+"https://shop.example/webnine/active_goodsinfo?goodsId=998&activeId=0&rebate=0");
                }
            }
        });

        // 分享的操作结果通过PlatformActionListener回调
        oks.setCallback(new PlatformActionListener() {

            // Only logs success and ignores the result map.
            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                CommFunClass.addFilelog("ShareLogin "+"onComplete ---->  "+"分享成功");
                platform.getName();
            }

            @Override
            public void onError(Platform platform, int action, Throwable error) {
                // Each failure gives two log lines plus a stack trace on standard error.
                CommFunClass.addFilelog("ShareLogin "+"onError ---->  "+"失败"+error.getStackTrace());
                CommFunClass.addFilelog("ShareLogin "+"onError ---->  "+"失败"+error.getMessage());
                error.printStackTrace();

            }

            @Override
            public void onCancel(Platform platform, int action) {
                CommFunClass.addFilelog("ShareLogin "+"onCancel ---->  "+"分享取消");

            }
        });

        // The share runs only after a platform is picked from the panel opened here.
        oks.show(context);
    }
}
