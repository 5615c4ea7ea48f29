/* Stand-in for the Tencent Weibo SDK's sign-in and sharing service (tx.service.Weibo): only the
 * members the app calls. Not the real SDK; it talks to no server. */
package mobi.pelrilio.lanhai.ylxs_s.tx.service;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Issues request tokens, trades a verifier for an access token only for a request token it
 * issued, and records each post made with an access token it issued.
 */
public class Weibo {

	/** One accepted post: its text and how many pictures came with it. */
	public static class Post {
		public final String text;
		public final int pictures;

		Post(String text, int pictures) {
			this.text = text;
			this.pictures = pictures;
		}
	}

	private static final Map<String, String> requestTokens = new HashMap<String, String>();
	private static final Map<String, String> accessTokens = new HashMap<String, String>();
	private static final List<Post> posts = new ArrayList<Post>();

	/** The posts accepted so far, oldest first. */
	public static synchronized List<Post> posts() {
		return Collections.unmodifiableList(new ArrayList<Post>(posts));
	}

	public synchronized Map<String, String> getRequestToken() {
		String token = UUID.randomUUID().toString();
		String secret = UUID.randomUUID().toString();
		requestTokens.put(token, secret);
		return pair(token, secret);
	}

	public synchronized Map<String, String> getAccessToken(String requestToken,
			String requestTokenSecret, String verifier) {
		if (requestToken == null || verifier == null || verifier.length() == 0
				|| requestTokenSecret == null
				|| !requestTokenSecret.equals(requestTokens.remove(requestToken))) {
			return new HashMap<String, String>();
		}
		String token = UUID.randomUUID().toString();
		String secret = UUID.randomUUID().toString();
		accessTokens.put(token, secret);
		return pair(token, secret);
	}

	/**
	 * format and clientIp are ignored and the reply is always JSON, whereas the SDK sends both to
	 * the service, which answers in the format asked for.
	 */
	public String add(String accessToken, String accessTokenSecret, String format,
			String content, String clientIp) {
		return post(accessToken, accessTokenSecret, content, 0);
	}

	public String addWithPic(String accessToken, String accessTokenSecret, String format,
			String content, String clientIp, List<Bitmap> pictures) {
		int count = 0;
		for (Bitmap picture : pictures) {
			if (picture != null) {
				count++;
			}
		}
		return post(accessToken, accessTokenSecret, content, count);
	}

	private static synchronized String post(String token, String secret, String content, int pictures) {
		if (token == null || secret == null || !secret.equals(accessTokens.get(token))) {
			return "{\"ret\":3,\"msg\":\"invalid access token\"}";
		}
		posts.add(new Post(content, pictures));
		System.out.println("Weibo stand-in: posted \"" + content + "\" with " + pictures + " picture(s)");
		return "{\"ret\":0,\"msg\":\"ok\"}";
	}

	private static Map<String, String> pair(String token, String secret) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oauth_token", token);
		map.put("oauth_token_secret", secret);
		return map;
	}
}
