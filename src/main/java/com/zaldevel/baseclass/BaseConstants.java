package com.zaldevel.baseclass;

/**
 * 基础常量：服务器地址（所有地址都由App_HomePage生成）
 */
public class BaseConstants {
	//服务器主页（唯一的地址设置，指向本机的服务）
	public static final String App_HomePage = "http://127.0.0.1:18765/";
	//接口地址
	public static final String App_AppItfUrl = App_HomePage + "itf/";
	//主页（userid, ver）
	public static final String App_MainUrl = App_HomePage + "indexrun.php?s=/Zhyun/Index/LoadApp.html&userid=%s&ver=%s";
	//新闻查看（id）
	public static final String App_ShownewsUrl = App_HomePage + "indexrun.php?s=/AppCom/News/ShowNews.html&id=%s";
	//手机购买积分（memberno, price）
	public static final String App_WxBuyIntegralUrl = App_HomePage + "indexrun.php?s=/AppCom/Pay/AppBuyIntegral.html&memberno=%s&price=%s";
	//手机购买会员（memberno）
	public static final String App_WxBuyMemberUrl = App_HomePage + "indexrun.php?s=/AppCom/Pay/AppBuyMember.html&memberno=%s";
	//分享用户（userid）
	public static final String App_ShareUserUrl = App_HomePage + "indexrun.php?s=/AppCom/Share/ShareUser.html&userid=%s";
	//二维码主页
	public static final String App_EwmHomePage = App_HomePage;
	//分享默认图片
	public static final String App_ShareImageUrl = App_HomePage + "incUpload/share.png";
	//OSS上程序文件的根目录（OSS文件key的前缀）
	public static final String App_OssRootDir = "compere";
	//OSS文件地址（key接在后面）
	public static final String App_OssUrl = App_HomePage + "oss/";
	//服务器上的程序ID
	public static final String ServerAppID = "1001";
}
