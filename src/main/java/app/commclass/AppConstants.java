package app.commclass;

import com.zaldevel.baseclass.BaseConstants;

/**
 * 程序常量：普通、支付、网页地址（与BaseConstants同一个服务器设置）
 */
public class AppConstants {
	//服务器主页
	public static final String App_HomePage = BaseConstants.App_HomePage;
	//普通接口
	public static final String App_AppOprUrl = App_HomePage + "opr/";
	//公共接口
	public static final String App_AppComUrl = App_HomePage + "com/";
	//支付接口
	public static final String App_AppPayUrl = App_HomePage + "pay/";
	//主页（userid, ver, marketver）
	public static final String App_MainUrl = App_HomePage + "indexrun.php?s=/AppSaas/Index/LoadApp.html&userid=%s&ver=%s&marketver=%s";
	//应用帮助
	public static final String App_HelpUrl = App_HomePage + "indexrun.php?s=/AppCom/News/Help.html";
	//新闻查看（id）
	public static final String App_ShownewsUrl = App_HomePage + "indexrun.php?s=/AppCom/News/ShowNews.html&id=%s";
	//求教分享（id）
	public static final String App_ForumUrl = App_HomePage + "indexrun.php?s=/AppCom/Forum/ShowForum.html&id=%s";
	//教程（userid, marketver）
	public static final String App_JiaochenUrl = App_HomePage + "indexrun.php?s=/AppSaas/Course/CourseRead.html&userid=%s&marketver=%s";
	//图书（userid, bookid）
	public static final String App_BookUrl = App_HomePage + "indexrun.php?s=/AppCom/Rbook/BookList.html&userid=%s&bookid=%s";
	//分享默认图片
	public static final String App_ShareImageUrl = App_HomePage + "incUpload/share.png";
	//微信AppID
	public static final String App_WxAppID = "wx00compere00";
}
