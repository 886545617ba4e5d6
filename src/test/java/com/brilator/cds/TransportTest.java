/*
 * Runs requests end to end. MessageSender fetches raw URLs from small local HTTP servers,
 * MessageManager handles login, contacts and orders, and WebService makes GET calls with Basic
 * auth headers. setUp calls AppFlow.server and gives MessageManager the app resources before any
 * request. Each request goes through send, which turns the asynchronous Callback into a wait for
 * the first non-null reply.
 */
package com.brilator.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.WebService;
import com.brilator.orders.ui.AppFlow;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The app's transport (MessageSender through MessageManager, and WebService) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	@Before
	public void setUp() {
		AppFlow.server();
		MessageManager.setResources(RuntimeEnvironment.getApplication().getResources());
	}

	private static String send(java.util.function.Consumer<com.brilator.callback.Callback> request) {
		// An AtomicReference holds the reply because the callback may run on another thread;
		// waitUntil polls until it is set.
		AtomicReference<String> reply = new AtomicReference<>();
		request.accept(reply::set);
		AppFlow.waitUntil(() -> reply.get() != null);
		return reply.get();
	}

	@Test
	public void linesOfAReplyArriveJoinedAndAnErrorStatusGivesConnectionError() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer lines = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lines.createContext("/", exchange -> {
			byte[] body = "first|\nsecond\n".getBytes(StandardCharsets.UTF_8);
			// Only the path /ok gets status 200; any other path gets 500 with the same body, so
			// the two asserts differ only in status.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		lines.start();
		try {
			String base = "http://127.0.0.1:" + lines.getAddress().getPort();
			// The lines first| and second come back joined, without their newline characters.
			assertEquals("first|second", send(cb -> new MessageSender(cb).execute(url(base + "/ok"))));
			assertEquals(MessageManager.CON_ERROR, send(cb -> new MessageSender(cb).execute(url(base + "/fail"))));
		} finally {
			lines.stop(0);
		}
	}

	@Test
	public void loginAnswersTheCustomerRecordOrAnError() {
		// The limit of 28 keeps empty trailing fields, so the length check counts every field of
		// the record; field 10 holds the login name.
		String[] record = send(cb -> MessageManager.login("jane@example.com", "secret1", AppManager.FLEET_ID, cb)).split("\\|", 28);
		assertEquals(28, record.length);
		assertEquals("jane@example.com", record[10]);
		assertTrue(send(cb -> MessageManager.login("jane@example.com", "nope", AppManager.FLEET_ID, cb)).startsWith("ERROR"));
	}

	@Test
	public void anAddedContactIsListed() {
		String added = send(cb -> MessageManager.addContact("1001", "3125550177", "3", AppManager.FLEET_ID, cb));
		// The reply itself is the assertion message, so a failure shows what the server sent.
		assertTrue(added, !added.contains("ERROR"));
		assertTrue(send(cb -> MessageManager.getCustomerContacts("1001", AppManager.FLEET_ID, cb)).contains("-3-3125550177"));
	}

	@Test
	public void anAddedOrderIsFoundOpen() {
		String param = "&customerId=1001&customerName=Jane&isImmi=N&pickupDate=2031-05-01+10:30:00"
				+ "&pickupCity=1155&pickupState=IL&street1=100+N+State+St&destCity=1211&destStreet1=1+Main+St&numPassengers=1";
		String[] committed = send(cb -> MessageManager.addOrderForId(param, AppManager.FLEET_ID, cb)).split("\\|");
		assertTrue(committed[0], committed.length >= 5);
		// The first field of the commit reply must appear between bars in the open order list.
		assertTrue(send(cb -> MessageManager.findOpenOrders("1001", AppManager.FLEET_ID, cb)).contains("|" + committed[0] + "|"));
	}

	@Test
	public void webServiceGivesTheBodyOrAVolleyError() {
		AtomicReference<Object> result = new AtomicReference<>();
		WebService web = new WebService(RuntimeEnvironment.getApplication());
		String url = "https://dispatch.example/AT/rest/customer/preferred/drivers";
		// The callback stores whichever of error or body is set. The first call must yield a body
		// starting with [; the second, with other credentials, must yield a VolleyError.
		web.getMethod(url, Collections.singletonMap("cid", "1001"),
				AppManager.getAuthHeader("AUTH_USERNAME_PLACEHOLDER", "AUTH_PASSWORD_PLACEHOLDER"),
				(error, body) -> result.set(error != null ? error : body), false);
		AppFlow.waitUntil(() -> result.get() != null);
		assertTrue(String.valueOf(result.get()), result.get() instanceof String && ((String) result.get()).startsWith("["));

		// Cleared so the second wait does not end on the first result.
		result.set(null);
		web.getMethod(url, Collections.singletonMap("cid", "1001"), AppManager.getAuthHeader("someone", "wrong"),
				(error, body) -> result.set(error != null ? error : body), false);
		AppFlow.waitUntil(() -> result.get() != null);
		assertTrue(result.get() instanceof VolleyError);
	}

	private static URL url(String spec) {
		try {
			return new URL(spec);
		} catch (Exception e) {
			// A malformed URL fails the test directly, so no lambda has to handle a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void aReplyCutOffMidBodyGivesConnectionError() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			// A length of 0 declares a chunked body. Throwing after a partial write drops the
			// connection mid-body, so the partial lines must not come back as a reply.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("first|\nsec".getBytes(StandardCharsets.UTF_8));
			exchange.getResponseBody().flush();
			throw new java.io.IOException("connection lost");
		});
		cut.start();
		try {
			assertEquals(MessageManager.CON_ERROR, send(cb -> new MessageSender(cb).execute(url("http://127.0.0.1:" + cut.getAddress().getPort() + "/"))));
		} finally {
			cut.stop(0);
		}
	}
}
