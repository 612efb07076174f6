package com.tencent.weixin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WeChat's OAuth API server (api.weixin.qq.com), a sign-in service that can't be had
 * here: a loopback HTTP server answering /sns/oauth2/access_token and /sns/userinfo for the
 * account in the system properties wx.openid, wx.nickname, wx.sex and wx.headimgurl. start()
 * routes https://api.weixin.qq.com to it through a URLStreamHandlerFactory, which a JVM takes only
 * once, so the factory reads the port of the server started last from the system property
 * wx.api.port.
 */
public class WeiXinApiServer {

	public static final String API_HOST = "api.weixin.qq.com";
	public static final String PORT_PROPERTY = "wx.api.port";

	private final HttpServer server;
	/** Access tokens issued so far, each with the open id it was issued for. */
	private final Map<String, String> issued = new ConcurrentHashMap<>();

	private WeiXinApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/sns/oauth2/access_token", exchange -> reply(exchange, this::accessToken));
		server.createContext("/sns/userinfo", exchange -> reply(exchange, this::userInfo));
		server.start();
	}

	public static WeiXinApiServer start() throws IOException {
		WeiXinApiServer api = new WeiXinApiServer();
		if (System.getProperty(PORT_PROPERTY) == null) {
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					if (!API_HOST.equals(url.getHost())) {
						throw new IOException("no route to " + url.getHost() + " here");
					}
					return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
							Integer.getInteger(PORT_PROPERTY), url.getFile()).openConnection();
				}
			} : null);
		}
		System.setProperty(PORT_PROPERTY, String.valueOf(api.server.getAddress().getPort()));
		return api;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The real endpoint also requires secret and grant_type and returns a refresh_token; this one
	 * checks only that code is present, ignores the rest and sends no refresh_token.
	 */
	private JSONObject accessToken(Map<String, String> query) throws JSONException {
		String code = query.get("code");
		String openId = System.getProperty("wx.openid");
		if (code == null || code.isEmpty() || openId == null) {
			return error(40029, "invalid code");
		}
		// The same appid and code always give the same token here, while a real code works only
		// once.
		String token = Integer.toHexString((query.get("appid") + ":" + code).hashCode());
		// Issued tokens are never removed, so unlike the real 7200-second token they never expire
		// here.
		issued.put(token, openId);
		return new JSONObject().put("access_token", token).put("expires_in", 7200)
				.put("openid", openId).put("scope", "snsapi_userinfo");
	}

	private JSONObject userInfo(Map<String, String> query) throws JSONException {
		String openId = query.get("openid");
		if (openId == null || !openId.equals(issued.get(query.get("access_token")))) {
			return error(40001, "invalid credential");
		}
		return new JSONObject().put("openid", openId)
				.put("nickname", System.getProperty("wx.nickname"))
				.put("sex", System.getProperty("wx.sex"))
				.put("headimgurl", System.getProperty("wx.headimgurl"));
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", message);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private interface Answer {
		JSONObject of(Map<String, String> query) throws JSONException;
	}

	private static void reply(HttpExchange exchange, Answer answer) throws IOException {
		byte[] bytes;
		try {
			bytes = answer.of(query(exchange)).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
