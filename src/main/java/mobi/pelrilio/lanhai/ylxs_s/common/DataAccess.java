/*
 * Sends XML requests to the server by HTTP POST with Apache HttpClient and returns the response
 * body as text. The map-based methods turn their parameters into a BasfMessage document with
 * parseXMLStr and post it either to the sync URL or to the version URL. The String overload posts
 * prepared XML to a given URL, and InitData calls it after CustomFunction creates the database.
 * Every request method clears mContext when it finishes, so one instance is good for a single
 * request.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import mobi.pelrilio.lanhai.ylxs_s.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 数据操作类
 * */
public class DataAccess {
	public final static int OPERATE_ERROR = 0;
	public final static int WEBSERVER_EXCEPTION = 9;
	
	/**
	 * Every method reads this, but each request method sets it to null in its finally block, so
	 * make a new DataAccess for each request.
	 */
	private Context mContext = null;
	/**
	 * 构造
	 * @param activityContext 当前Activity上下文
	 * */
	public DataAccess(Context activityContext) {
		mContext = activityContext;
	}
	/**
	 * 将参数解析成Xml字符串
	 * @param dicParams 参数列表
	 * @return 解析后的参数Xml
	 * */
	private String parseXMLStr(WeakHashMap<String, String> dicParams) {
		StringBuilder sb = null;
		try{
			sb = new StringBuilder("");
			if(dicParams != null && !dicParams.isEmpty()) {
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				sb.append(String.format("<BasfMessage version=\"%s\">", dicParams.get("version")));
				sb.append("<ActionName>");
				sb.append(String.format("<classname>%s</classname>", dicParams.get("classname")));
				sb.append(String.format("<method>%s</method>", dicParams.get("method")));
				sb.append("</ActionName>");
				sb.append("<UrlParms>");
				/* 去除Xml请求头中的信息 */
				if(dicParams.containsKey("version"))
					dicParams.remove("version");
				if(dicParams.containsKey("classname"))
					dicParams.remove("classname");
				if(dicParams.containsKey("method"))
					dicParams.remove("method");
				// WeakHashMap has no fixed order, so the Parms elements can come out in any order. Each
				// value is escaped, so & and < in it stay text.
				Iterator iterator = dicParams.entrySet().iterator();
				while(iterator.hasNext()){  
					Map.Entry paramEntry = (Map.Entry)iterator.next();
					sb.append("<Parms>");
					sb.append(String.format("<key>%s</key>", paramEntry.getKey()));
					sb.append(String.format("<value>%s</value>",
							TextUtils.htmlEncode(String.valueOf(paramEntry.getValue()))));
					sb.append("</Parms>");
				}
				sb.append("</UrlParms>");
				sb.append("</BasfMessage>");
			}
			
			return sb.toString();
		}
		finally {
			// Logs the built XML to standard output on every call.
			System.out.println(sb.toString());
		}
	}
	/**
	 * http post请求数据
	 * @param postXmlStr 需要解析的Xml字符串
	 * @param webServerUrl 请求数据的服务器地址
	 * @return 服务器返回数据
	 * */
	public String HandlerByHttpPostRequest(String postXmlStr, String webServerUrl)
		throws Exception{
		// A status other than 200 gives an empty string, while network and encoding errors are
		// thrown to the caller.
		String responseStr = "";
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			/*
			 * httpPost:Http发送Post请求参数设置
			 * httpClient:请求发送 
			 * */
			httpPost = new HttpPost(webServerUrl);
			// The request body and the response are both handled with the charset named by
			// dataaccess_encoding.
			httpPost.addHeader("Content-Type", "text/xml");
			httpPost.setEntity(new StringEntity(postXmlStr, 
					mContext.getString(R.string.dataaccess_encoding)));			
			httpClient = new DefaultHttpClient();		
			//接收数据并且转换数据格式
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is read completely here, before the finally block shuts the connection
				// manager down.
				responseStr = EntityUtils.toString(httpResponse.getEntity(), 
						mContext.getString(R.string.dataaccess_encoding));
			}
		}
		finally {
			mContext = null;
			if(httpPost != null && !httpPost.isAborted())
				httpPost.abort();
			if(httpClient!=null)
				httpClient.getConnectionManager().shutdown();
		}
		return responseStr;
	}
	/**
	 * http post请求数据
	 * @param postXmlParams xml参数列表
	 * @return 服务器返回数据
	 * */
	public String HandlerByHttpPostRequest(WeakHashMap<String, String> postXmlParams) 
		throws Exception{
		String responseStr = "";
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			/*
			 * httpUrl:请求服务器地址
			 * httpPost:Http发送Post请求参数设置
			 * httpClient:请求发送 
			 * */
			String httpUrl = String.format("%s%s", 
					mContext.getString(R.string.server_address), 
					mContext.getString(R.string.server_action_sync_url));
			// The two resource strings are joined with nothing between them.
			httpPost = new HttpPost(httpUrl);
			httpPost.addHeader("Content-Type", "text/xml");
			// parseXMLStr removes the header keys from postXmlParams, so the map can't be reused
			// as is for a second request.
			httpPost.setEntity(new StringEntity(parseXMLStr(postXmlParams), 
					mContext.getString(R.string.dataaccess_encoding)));			
			httpClient = new DefaultHttpClient();		
			//接收数据并且转换数据格式
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseStr = EntityUtils.toString(httpResponse.getEntity(), 
						mContext.getString(R.string.dataaccess_encoding));
			}
		}
		finally {
			mContext = null;
			if(httpPost != null && !httpPost.isAborted())
				httpPost.abort();
			if(httpClient!=null)
				httpClient.getConnectionManager().shutdown();
		}
		return responseStr;
	}
	/**
     * 加载初始化数据
     * @param versionStr 当前版本
     * @return 服务器返回数据,失败时返回错误标记
     * */
    public String InitData(String versionStr, String rootDirectory) {
		// Returns the server reply, DATABASE_CREATE_ERROR as text when the database can't be
		// created, or the value CustomFunction.setExceptionFlag gives for any exception.
		// rootDirectory is the URL that is posted to.
		String isSuccess = "";
        try {
            if(CustomFunction.asyncCreateDatabase(mContext)) {
                //获取初始化数据
            	String postXMLStr = CustomFunction.packageXML(
            			mContext, 
            			mContext.getString(R.string.timeupdate_params_xmlversion), 
            			mContext.getString(R.string.timeupdate_params_msgversion), 
            			versionStr);
            	// All reads of mContext happen before this call, because the request clears it.
            	isSuccess = HandlerByHttpPostRequest(postXMLStr, rootDirectory);
            }
            else {
            	//数据库创建失败
            	isSuccess = String.valueOf(CustomFunction.DATABASE_CREATE_ERROR);
            }
        }
        catch (Exception ex) {
        	isSuccess = String.valueOf(CustomFunction.setExceptionFlag(ex));
        }
        return isSuccess;
    }
    /**
	 * http post请求数据
	 * @param postXmlParams xml参数列表
	 * @return 服务器返回数据
	 * */
	public String PostXmlForVersionUpdate(WeakHashMap<String, String> postXmlParams) 
		throws Exception{
		String responseStr = "";
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		try {
			/*
			 * httpUrl:请求服务器地址
			 * httpPost:Http发送Post请求参数设置
			 * httpClient:请求发送 
			 * */
			String httpUrl = mContext.getString(R.string.server_version_address);
			httpPost = new HttpPost(httpUrl);
			httpPost.addHeader("Content-Type", "text/xml");
			httpPost.setEntity(new StringEntity(parseXMLStr(postXmlParams), 
					mContext.getString(R.string.dataaccess_encoding)));			
			httpClient = new DefaultHttpClient();		
			//接收数据并且转换数据格式
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				responseStr = EntityUtils.toString(httpResponse.getEntity(), 
						mContext.getString(R.string.dataaccess_encoding));
			}
		}
		finally {
			mContext = null;
			if(httpPost != null && !httpPost.isAborted())
				httpPost.abort();
			if(httpClient!=null)
				httpClient.getConnectionManager().shutdown();
		}
		return responseStr;
	}
}
