/*
 * Runs an OAuth flow through the Weibo service class and posts text or picture messages, keeping
 * tokens in static fields shared by all callers. getUrlForRequestToken must come first: it stores
 * the request token pair and returns the authorization page address. getAccessToken then trades
 * that pair plus the user's verifier for an access token pair, which it saves in the AccessToken
 * preferences file. getTokenAndScrect reloads the saved pair into the static fields, which both
 * send methods read.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.pelrilio.lanhai.ylxs_s.tx.service.Weibo;
import mobi.pelrilio.lanhai.ylxs_s.tx.util.TextUtil;

/**
 * 微博操作类
 * */
public class WeiboTools {
	/**
	 * Shared by every caller of this class, and the send methods use whatever values these hold at
	 * the time.
	 */
	public static String accessToken;
	public static String accessTokenSecret;
	public static String requestToken;
	public static String requestTokenSecret;
	/**
	 * 获取AccessToken
	 * @param context 上下文
	 * @param verify 验证码
	 * */
	public static void getAccessToken(Context context, String verify) {
		Weibo myWeibo = new Weibo();
		Map<String, String> token = myWeibo.getAccessToken(requestToken, requestTokenSecret, verify);
		// The pair is saved only when a non-empty access token came back, but the static fields
		// are overwritten either way.
		accessToken = token.get("oauth_token");
		accessTokenSecret = token.get("oauth_token_secret");
		if(!TextUtil.isEmpty(accessToken)){
			SharedPreferences params = getPres(context);
			SharedPreferences.Editor editor = params.edit();
			editor.putString("accessToken", accessToken);
			editor.putString("accessTokenSecret", accessTokenSecret);
			editor.commit();
		}
	}
	/**
	 * 获取SharedPreferences对象
	 * @param context 上下文
	 * @return SharedPreferences对象
	 * */
	public static SharedPreferences getPres(Context context){
    	return context.getSharedPreferences("AccessToken", Context.MODE_PRIVATE);
    }
	/**
	 * 获取保存在SharedPreferences对象中的AccessToken和TokenSecret
	 * @param context 上下文
	 * @return List<String>(0:AccessToken值;1:TokenSecret值)
	 * */
	public static List<String> getTokenAndScrect(Context context) {
		SharedPreferences params = context.getSharedPreferences("AccessToken", Context.MODE_PRIVATE);
		 //使用getString方法获得value，注意第2个参数是value的默认值 
		accessToken =params.getString("accessToken", "");
		accessTokenSecret =params.getString("accessTokenSecret", "");
		List<String> result = new ArrayList<String>();
		result.add(0, accessToken);
		result.add(1, accessTokenSecret);
		return result;
	}
	/**
	 * 根据RequestToken方式获取URL路由
	 * @return URL路由
	 * */
	public static String getUrlForRequestToken() {
		Weibo myWeibo=new Weibo();
		Map<String, String> token=myWeibo.getRequestToken();
		requestToken = token.get("oauth_token");
		requestTokenSecret = token.get("oauth_token_secret");
		String uri = "oauth_token=" + requestToken;
		return "https://open.t.qq.com/cgi-bin/authorize?" + uri;
	}
	/**
	 * 发微博
	 * @param message 要发的文本信息
	 * */
	public static void sendMessage(String message) {
		Weibo myWeibo = new Weibo();
		//要同步到腾讯微博的话 发表一条内容
		myWeibo.add(accessToken, accessTokenSecret,"json", message, "127.0.0.1");
	}
	/**
	 * 发布图片微博
	 * @param msg 微博描述
	 * @param picture 微博分享图片
	 * */
	public static void sendMessageWidthPic(String msg, Bitmap picture) {
		// Wraps the single picture in a one-element list and delegates to the list overload.
		List<Bitmap> picList = new ArrayList<Bitmap>();
		picList.add(picture);
		sendMessageWidthPic(msg, picList);
	}
	/**
	 * 发布图片微博
	 * @param msg 微博描述
	 * @param pictures 微博分享图片列表
	 * */
	public static void sendMessageWidthPic(String msg, List<Bitmap> pictures) {
		Weibo myWeibo = new Weibo();
		//要同步到腾讯微博的话 发表一条内容
		myWeibo.addWithPic(accessToken, accessTokenSecret, "json", msg, "127.0.0.1", pictures);
	}
}
