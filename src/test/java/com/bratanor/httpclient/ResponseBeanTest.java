/*
 * Checks how ResponseBean reads the server's RET/SUCCESS reply, and how HttpUtils.sendSync talks
 * to a real local HTTP server. RET code 0 yields its own message, while any other code or a body
 * that is not JSON yields one fixed network-error text. SUCCESS is kept as raw JSON text for
 * resolveToListByGson. The send test records what the server received, checks the method, path,
 * headers and decoded form body, then expects a 404 to be thrown as an HttpException carrying that
 * code.
 */
package com.bratanor.httpclient;

import static org.junit.Assert.*;

import com.bratanor.httpclient.http.HttpUtils;
import com.bratanor.httpclient.http.exception.HttpException;
import com.bratanor.httpclient.http.http.RequestParams;
import com.bratanor.httpclient.http.http.client.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseBeanTest {

	/**
	 * The field name must equal the JSON key NAME exactly, because Gson maps keys to fields by
	 * name.
	 */
	public static class Item {
		String NAME;
	}

	@Test
	public void readsSuccessErrorAndNoNetworkReplies() {
		ResponseBean ok = new ResponseBean("{\"RET\":[\"0\",\"请求成功\"],\"SUCCESS\":[{\"NAME\":\"一班\"},{\"NAME\":\"二班\"}]}");
		assertEquals("请求成功", ok.errorMsg);
		List<Item> items = ok.resolveToListByGson(ok.success, Item.class);
		assertEquals(2, items.size());
		assertEquals("二班", items.get(1).NAME);

		ResponseBean err = new ResponseBean("{\"RET\":[\"2\",\"参数错误\"],\"SUCCESS\":[]}");
		assertEquals("网络断开或网络拥堵,请稍后再试", err.errorMsg);
		assertEquals("[]", err.success);

		// A bare "0" is not a RET/SUCCESS object, so no ret is read and the fixed error text is
		// used.
		ResponseBean none = new ResponseBean("0");
		assertEquals("网络断开或网络拥堵,请稍后再试", none.errorMsg);
		assertNull(none.ret);
	}

	@Test
	public void sendSyncPostsFormFieldsAndHeaders() throws Exception {
		// The handler runs on the server's thread, so it passes what it saw out through this
		// array.
		final String[] seen = new String[4];
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// The whole body is read before replying.
				for (int n; (n = in.read(buf)) != -1;) body.write(buf, 0, n);
				seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI();
				seen[1] = ex.getRequestHeaders().getFirst("USERID") + "/" + ex.getRequestHeaders().getFirst("ROLETYPE");
				seen[2] = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
				// Only a path ending in EDU404 gets a 404. Every other path gets 200 with the same
				// success reply.
				int code = ex.getRequestURI().toString().endsWith("EDU404") ? 404 : 200;
				byte[] reply = "{\"RET\":[\"0\",\"请求成功\"],\"SUCCESS\":[]}".getBytes("UTF-8");
				ex.sendResponseHeaders(code, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
		try {
			// The double slash is kept in the URL, and the first assertion shows it reaches the
			// server unchanged.
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "//eduApp/";
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addHeader("USERID", "u1");
			params.addHeader("ROLETYPE", "2");
			params.addBodyParameter("NAME", "张三");
			String reply = http.sendSync(HttpRequest.HttpMethod.POST, base + "EDU1105", params).readString();

			assertEquals("POST //eduApp/EDU1105", seen[0]);
			assertEquals("u1/2", seen[1]);
			assertEquals("NAME=张三", seen[2]);
			assertEquals("请求成功", new ResponseBean(reply).errorMsg);
			try {
				http.sendSync(HttpRequest.HttpMethod.POST, base + "EDU404", new RequestParams());
				fail("a 404 must fail");
			} catch (HttpException e) {
				assertEquals(404, e.getExceptionCode());
			}
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}
}
