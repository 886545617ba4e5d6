/*
 * Stand-in for the app's backend (test scope, not the app's code). Written from the app's callers
 * (com.brilator.cds.MessageManager and the WebService call sites), not from any real server.
 * One HTTP server on 127.0.0.1 ports 8080 and 80 answers every host that
 * stubs/hosts maps there: the ordering servlets under /AT/servlet/..., the SmartApp forgot-password
 * pages and the cab pictures under /AT/images/....
 * An HTTPS listener on 127.0.0.1:443 answers the REST endpoints under /AT/rest/... of the dispatch
 * hosts (refused over plain HTTP) and stands in for Google's web APIs at maps.googleapis.com (Places
 * nearby search and details, geocoding, directions), answered from the same data.
 * Every reply is worked out from the in-memory DataStore, seeded from stubs/server-data.txt.
 * Application errors are sent with status 200 and start with "ERROR" (MessageSender turns any
 * 4xx/5xx into "CONNECTION ERROR").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import stubserver.DataStore.Rec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static final int[] PORTS = { 8080, 80 };
	/** HTTPS port of the dispatch hosts and maps.googleapis.com; its key store is made by the build (keytool, see pom.xml). */
	public static final int TLS_PORT = 443;
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String OPEN = "1", DISPATCHED = "2", CANCELLED = "3", COMPLETED = "10";

	private static StubServer instance;

	private final DataStore data;
	private final List<HttpServer> servers = new ArrayList<>();
	private final Random random = new Random();
	private final Gson gson = new Gson();

	/** A reply text for an application error; thrown by handlers, sent with status 200. */
	static final class Bad extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Bad(String reply) {
			super(reply, null, false, false);
		}
	}

	record Reply(int status, String type, byte[] body) {
	}

	/** Query (and form body) parameters; duplicate keys are kept in order. Values are URL-decoded. */
	static final class Params {
		final Map<String, List<String>> map = new LinkedHashMap<>();

		void parse(String raw) {
			if (raw == null)
				return;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				map.computeIfAbsent(decode(k), x -> new ArrayList<>()).add(decode(v));
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/** First value of the key, trimmed, or "". */
		String get(String k) {
			List<String> l = map.get(k);
			return l == null ? "" : l.get(0).trim();
		}

		/** First non-empty value among the keys. */
		String any(String... keys) {
			for (String k : keys)
				if (!get(k).isEmpty())
					return get(k);
			return "";
		}

		/** Last non-empty value of the key (for keys sent twice, e.g. zip). */
		String last(String k) {
			String v = "";
			for (String s : map.getOrDefault(k, List.of()))
				if (!s.isBlank())
					v = s.trim();
			return v;
		}
	}

	// ------------------------------------------------------------------------------------------
	// start / stop

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		start();
		System.out.println("StubServer: 127.0.0.1 ports 8080 and 80, HTTPS 443, data " + dataFile().toAbsolutePath());
	}

	/** Starts the server once per JVM (for tests), or anew from its data file after a test stopped it, and returns it. */
	public static synchronized StubServer startOnce() {
		if (instance == null || instance.servers.isEmpty()) {
			try {
				instance = start();
			} catch (IOException e) {
				throw new IllegalStateException("StubServer could not start: " + e, e);
			}
		}
		return instance;
	}

	private static StubServer start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer(DataStore.load(dataFile()));
		for (int port : PORTS)
			s.listen(port);
		s.listenTls(TLS_PORT);
		return s;
	}

	/** Key store of the HTTPS listener: -Dstubserver.tls (default target/stub-tls.p12), password -Dstubserver.tls.password. */
	private void listenTls(int port) throws IOException {
		Path file = Path.of(System.getProperty("stubserver.tls", "target/stub-tls.p12"));
		char[] pass = System.getProperty("stubserver.tls.password", "stubpass").toCharArray();
		SSLContext tls;
		try (InputStream in = Files.newInputStream(file)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			// the first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own engine
			// would fail there (its curve table asks Conscrypt for binary curves it lacks)
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		} catch (IOException | GeneralSecurityException e) {
			stop();
			throw new IOException("StubServer: no key store for HTTPS at " + file.toAbsolutePath() + " (the build makes it): " + e, e);
		}
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (BindException e) {
			stop();
			throw new IllegalStateException("StubServer: can not listen on 127.0.0.1:" + port + ": " + e.getMessage(), e);
		}
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		serve(https, port);
	}

	static Path dataFile() {
		return Path.of(System.getProperty("stubserver.data", "stubs/server-data.txt"));
	}

	private StubServer(DataStore data) {
		this.data = data;
	}

	private void listen(int port) throws IOException {
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (BindException e) {
			stop();
			throw new IllegalStateException("StubServer: can not listen on 127.0.0.1:" + port
					+ " (already taken, e.g. by another StubServer, or port 80 needs root): " + e.getMessage(), e);
		}
		serve(http, port);
	}

	private void serve(HttpServer http, int port) {
		http.createContext("/", this::exchange);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver-" + port);
			t.setDaemon(true);
			return t;
		}));
		http.start();
		servers.add(http);
	}

	public void stop() {
		for (HttpServer s : servers)
			s.stop(0);
		servers.clear();
	}

	/** The in-memory data, for tests to look at or change. */
	public DataStore data() {
		return data;
	}

	// ------------------------------------------------------------------------------------------
	// routing

	private void exchange(HttpExchange ex) throws IOException {
		Reply r;
		try {
			r = route(ex);
		} catch (Exception e) {
			e.printStackTrace();
			r = text(500, "Server error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body());
		}
	}

	private Reply route(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = ex.getRequestURI().getRawPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		Params q = new Params();
		q.parse(ex.getRequestURI().getRawQuery());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded"))
			q.parse(new String(body, StandardCharsets.UTF_8));

		if (host.equals("maps.googleapis.com"))
			return google(path, q);
		if (path.startsWith("/AT/images/"))
			return image(path);
		synchronized (data) {
			if (path.startsWith("/AT/rest/"))
				return ex instanceof HttpsExchange ? rest(ex, path, q, body) : json(403, Map.of("message", "HTTPS required"));
			try {
				String reply = switch (path) {
				case "/AT/servlet/OnlineOrderServices", "/AT/servlet/ATOnlineServices" -> command(q);
				case "/AT/servlet/PublicPlaceFinder" -> publicPlaces(q);
				case "/AT/servlet/StreetFinder" -> streets(q);
				case "/AT/servlet/CheckCreditCard" -> checkCreditCard(q);
				case "/ATOnlineOrderWeb/servlet/SmartApp", "/app/servlet/SmartApp", "/servlet/SmartApp" -> smartApp(q);
				default -> null;
				};
				return reply == null ? text(404, "Not found: " + path) : text(200, reply);
			} catch (Bad b) {
				return text(200, b.getMessage());
			}
		}
	}

	/** Dispatch on the command parameter (case-sensitive). */
	private String command(Params q) {
		String cmd = q.get("command");
		return switch (cmd) {
		// login / account
		case "login", "loginAT", "loginAC", "loginACET" -> login(q);
		case "signup", "signupAT", "signupAC", "signupACET" -> signup(q);
		case "appVersion" -> data.setting("appVersion");
		case "lookupContact" -> lookupContact(q);
		case "doesCustomerExist" -> {
			// TRUE: on file without a web login (the app signs up with customerId); FALSE: not on file
			Rec c = data.first("customer", "customerId", q.get("cid"));
			if (c != null && !c.get("userName").isEmpty())
				throw new Bad("ERROR - An account already exists for this phone number. Please log in or use Forgot Username.");
			yield c == null ? "FALSE" : "TRUE";
		}
		case "retrieveCustomer", "retrievecustomer" -> customerRecord(customer(q.get("customerId")));
		case "getCustomerDivision" -> byUserName(q.get("un")).get("division");
		case "updateDisclaimerStatus" -> {
			customer(q.get("cid")).set("disclaimer", "Y");
			yield "UPDATED";
		}
		case "searchCustomersUsingContact" -> searchCustomersUsingContact(q);
		case "sendLostUserNameEmail" -> mail(customer(q.get("webUserId")), "Your user name is " + customer(q.get("webUserId")).get("userName"));
		case "sendAuthenticationEmail" -> mail(byUserName(q.get("email")), "Please confirm your e-mail address");
		case "processAppRequests" -> processAppRequests(q);
		case "changeUserPassword" -> changeUserPassword(q);
		case "changeUserName" -> changeUserName(q);
		case "deleteUserProfile" -> deleteUserProfile(q);
		// contacts and places
		case "retrieveContacts" -> contacts(q);
		case "addContact" -> addContact(q);
		case "updateContact" -> updateContact(q);
		case "removeContact" -> removeContact(q);
		case "retrieveCustomerCommonPlaces" -> commonPlaces(q);
		case "addCommonPlaces", "updateCommonPlacesV2" -> saveCommonPlace(q, cmd.startsWith("update"));
		case "removeCommonPlace" -> removeCommonPlace(q);
		case "recentOrders" -> recentPlaces(q);
		// towns, states, legacy place look-ups
		case "getTownNamesOnly" -> towns(q);
		case "getStates" -> data.all("state").stream().map(s -> s.get("stateCode") + ":" + s.get("stateName")).collect(Collectors.joining("|"));
		case "getTownDivision" -> town(q.get("tid"), "ERROR-Unknown town").get("division");
		case "getFGLocs" -> data.all("publicplace").stream().map(p -> join("|", p.get("publicPlaceId"), p.get("name"), p.get("street"), townName(p.get("townId")))).collect(Collectors.joining("&&"));
		case "getPPInfo" -> publicPlaceInfo(q);
		// orders
		case "getEstimatedRate" -> estimate(q);
		case "validateCoupon" -> coupon(q.get("cc")).get("couponId");
		case "addOrderForId" -> addOrder(q, false);
		case "addAirportOrderForId" -> addOrder(q, true);
		case "isDoublingEnabledv2" -> doubling(q);
		case "agreeDouble" -> {
			customerOrder(q).set("doubling", q.get("agree").isEmpty() || q.get("agree").equals("true") ? "Y" : "N");
			yield "SUCCESS";
		}
		case "getOrderDivision" -> order(q.get("oid")).get("division");
		case "updateOrder" -> updateOrder(q, false);
		case "updateAirportOrder" -> updateOrder(q, true);
		case "cancelOrder" -> cancelOrder(q);
		case "findOpenOrders", "getBarAppOrders" -> orderList(q, OPEN, DISPATCHED);
		case "findPastOrders" -> orderList(q, COMPLETED);
		case "findOpenOrderDetail", "getOrderDetails" -> orderDetail(order(q.any("orderId", "refId"), true));
		case "isCabAllowedToTakeOrder" -> cabAllowed(q);
		case "getOrderCabNumber" -> {
			Rec o = order(q.any("orderId", "oid", "confNumber"), true);
			yield join("|", cabNumber(o), o.get("orderId"));
		}
		// tracking
		case "get104Coords" -> coords104(q);
		case "getOrderCabAndDriverInfo" -> cabAndDriver(q);
		case "getOrderCabLocation" -> cabLocation(q);
		case "recordCallDriverStats" -> stat("callDriver", "", order(q.get("orderId")).get("orderId"));
		case "googleApiStats" -> stat("googleApi", q.get("type") + " " + q.get("src"), "");
		case "retrieveOrderCabNumber" -> cab(order(q.get("orderId"))).get("cabNumber");
		case "getCabForOrder" -> cabForOrder(q);
		case "requestETA" -> requestEta(q);
		case "checkETA" -> checkEta(q);
		case "enroute" -> enroute(q);
		// airport
		case "verifyFlightInfo" -> verifyFlight(q);
		case "fetchAirlines" -> airlines(q);
		case "processAPO" -> processApo(q);
		case "findAPO" -> findApo(q);
		case "processAPOTime" -> processApoTime(q);
		// cards and payments
		case "getCreditCardsInfo", "getCustomerCreditCards" -> cards(q);
		case "insertCreditCardInfo" -> insertCard(q);
		case "updateCreditCardInfo" -> updateCard(q);
		case "deleteCreditCardInfo" -> {
			Rec card = data.first("card", "cardId", q.get("ccId"));
			if (card == null)
				throw new Bad("ERROR - Card not found");
			data.remove(card);
			yield "SUCCESS";
		}
		case "markAsDefaultCard" -> markDefault(q);
		case "verifyCreditCardPin2" -> verifyPin(q);
		case "resendCreditCardPin" -> resendPin(q);
		case "findCustomerRecentOrders", "findCustomerRecentOrdersForEPayment" -> ordersForPayment(q);
		case "getCabDrivers" -> cabDrivers(q);
		case "paymentHistory" -> paymentHistory(q);
		case "processCreditCard" -> processCreditCard(q);
		case "validateCorpAcctAndVoucherType" -> corporate(q);
		// rating and notifications
		case "findCustomerMostRecentRide" -> mostRecentRide(q);
		case "insertDriverRating" -> insertRating(q);
		case "registerDeviceForNotification" -> {
			customer(q.get("customerId"));
			data.find("device", "regId", q.get("regId")).forEach(data::remove);
			data.add("device", "customerId", q.get("customerId"), "regId", q.get("regId"), "macAddress", q.get("macAddress"));
			yield "SUCCESS";
		}
		case "unregisterDeviceForNotification" -> {
			List<Rec> l = data.find("device", "customerId", q.get("customerId"), "regId", q.get("regId"));
			l.forEach(data::remove);
			yield l.isEmpty() ? "ERROR-Device not registered" : "SUCCESS";
		}
		default -> "ERROR-Unknown command " + cmd;
		};
	}

	// ------------------------------------------------------------------------------------------
	// login / account

	private String login(Params q) {
		Rec c = findUserName(q.get("u"));
		if (c == null || c.get("password").isEmpty() || !c.get("password").equals(q.get("p")))
			throw new Bad("ERROR - Invalid user name or password");
		return customerRecord(c);
	}

	/** Registration keys (chosen here): firstName lastName email password phone street1 street2 city state zip [customerId]; the app then sends sendAuthenticationEmail. */
	private String signup(Params q) {
		String email = q.get("email"), pass = q.get("password"), phone = digits(q.get("phone"));
		if (q.get("firstName").isEmpty() || q.get("lastName").isEmpty())
			throw new Bad("ERROR - First and last name are required");
		checkEmail(email);
		if (findUserName(email) != null)
			throw new Bad("ERROR - User name already exists");
		if (pass.length() < 6)
			throw new Bad("ERROR - Password must have at least 6 characters");
		if (phone.length() != 10)
			throw new Bad("ERROR - Invalid phone number");
		Rec t = q.get("city").isEmpty() ? null : town(q.get("city"), "ERROR - Unknown city");
		Rec c = q.get("customerId").isEmpty() ? null : customer(q.get("customerId"));
		if (c != null && !c.get("userName").isEmpty())
			throw new Bad("ERROR - Customer already has an account");
		// A customer on file keeps the name and address on record and only gets the web login.
		if (c == null)
			c = data.add("customer", "customerId", data.nextId("customer", "customerId", 1001), "division",
					t == null ? "1" : t.get("division"), "delivery", "N", "disclaimer", "N")
					.set("firstName", q.get("firstName")).set("lastName", q.get("lastName"))
					.set("street1", q.get("street1")).set("street2", q.get("street2")).set("townId", t == null ? "" : t.get("townId"))
					.set("state", t == null ? q.get("state") : t.get("state")).set("zip", q.get("zip")).set("phone", phone);
		c.set("userName", email).set("password", pass);
		String id = c.get("customerId");
		if (data.find("contact", "customerId", id, "data", phone).isEmpty())
			data.add("contact", "contactId", data.nextId("contact", "contactId", 3001), "customerId", id, "contactTypeId", "3", "data", phone);
		if (data.find("contact", "customerId", id, "data", email).isEmpty())
			data.add("contact", "contactId", data.nextId("contact", "contactId", 3001), "customerId", id, "contactTypeId", "8", "data", email);
		return customerRecord(c);
	}

	/** The 28-field customer record that the app splits on "|". */
	private String customerRecord(Rec c) {
		String[] f = new String[28];
		java.util.Arrays.fill(f, "");
		String id = c.get("customerId");
		Rec mail = data.first("contact", "customerId", id, "contactTypeId", "8");
		f[0] = id;
		f[1] = c.get("firstName");
		f[2] = c.get("lastName");
		f[3] = c.get("street1");
		f[4] = c.get("street2");
		f[5] = townName(c.get("townId"));
		f[6] = c.get("state");
		f[7] = c.get("zip");
		f[8] = c.get("phone");
		f[9] = mail != null ? mail.get("data") : c.get("userName");
		f[10] = c.get("userName");
		f[11] = c.get("division");
		f[12] = c.get("delivery");
		f[23] = c.get("disclaimer");
		f[27] = data.find("card", "customerId", id).isEmpty() ? "0" : "1";
		return join("|", (Object[]) f);
	}

	private String lookupContact(Params q) {
		String contact = q.get("contact");
		if (contact.isEmpty())
			throw new Bad("ERROR-No contact given");
		for (Rec k : data.all("contact"))
			if (sameContact(k.get("data"), contact))
				return customerRecord(customer(k.get("customerId")));
		return "NONE";
	}

	private String searchCustomersUsingContact(Params q) {
		List<String> out = new ArrayList<>();
		for (Rec k : data.all("contact")) {
			Rec c = data.first("customer", "customerId", k.get("customerId"));
			if (c != null && !c.get("userName").isEmpty() && sameContact(k.get("data"), q.get("contact"))
					&& !out.contains(c.get("customerId") + "|" + c.get("userName")))
				out.add(c.get("customerId") + "|" + c.get("userName"));
		}
		return out.isEmpty() ? "NONE" : String.join("&&", out);
	}

	private String smartApp(Params q) {
		if (!q.get("command").equals("forgotPass"))
			return "ERROR-Unknown command " + q.get("command");
		String email = q.get("email");
		Rec c = findUserName(email);
		if (c == null)
			for (Rec k : data.find("contact", "contactTypeId", "8"))
				if (k.get("data").equalsIgnoreCase(email))
					c = customer(k.get("customerId"));
		if (c == null || c.get("userName").isEmpty())
			throw new Bad("ERROR - No account found for " + email);
		return mail(c, "Follow this link to reset your password");
	}

	private String processAppRequests(Params q) {
		Rec c = findUserName(q.get("u"));
		if (c == null)
			throw new Bad("ERROR - Invalid user name");
		return "SUCCESS";
	}

	private String changeUserPassword(Params q) {
		Rec c = findUserName(q.get("un"));
		if (c == null || !c.get("password").equals(q.get("oldPass")))
			throw new Bad("ERROR - Invalid user name or password");
		if (!q.get("newPass").equals(q.get("confirmNewPass")))
			throw new Bad("ERROR - New passwords do not match");
		if (q.get("newPass").length() < 6)
			throw new Bad("ERROR - Password must have at least 6 characters");
		c.set("password", q.get("newPass"));
		return "changed";
	}

	private String changeUserName(Params q) {
		Rec c = customer(q.get("cid"));
		String un = q.get("un");
		checkEmail(un);
		Rec other = findUserName(un);
		if (other != null && other != c)
			throw new Bad("ERROR - User name already in use");
		c.set("userName", un);
		mail(c, "Please confirm your new user name");
		return "sent";
	}

	private String deleteUserProfile(Params q) {
		Rec c = data.first("customer", "customerId", q.get("cid"));
		if (c == null || c.get("userName").isEmpty() || !c.get("userName").equalsIgnoreCase(q.get("un")))
			return "false";
		String id = c.get("customerId");
		for (String kind : new String[] { "contact", "commonplace", "recent", "card", "preferred", "device" })
			data.find(kind, "customerId", id).forEach(data::remove);
		data.remove(c);
		return "true";
	}

	// ------------------------------------------------------------------------------------------
	// contacts, common places, recent places

	private static final Map<String, String> CONTACT_TYPES = Map.of("1", "Home", "3", "Cell", "5", "Business", "8", "Email");

	private String contacts(Params q) {
		customer(q.get("customerId"));
		return data.find("contact", "customerId", q.get("customerId")).stream()
				.map(k -> join("-", k.get("contactId"), k.get("contactTypeId"), k.get("data"), CONTACT_TYPES.get(k.get("contactTypeId"))))
				.collect(Collectors.joining("|"));
	}

	private String checkContact(String type, String value) {
		if (!CONTACT_TYPES.containsKey(type))
			throw new Bad("ERROR - Invalid contact type");
		if (type.equals("8")) {
			checkEmail(value);
			return value;
		}
		if (!value.matches("\\d{10}"))
			throw new Bad("ERROR - Invalid phone number");
		return value;
	}

	private String addContact(Params q) {
		Rec c = customer(q.get("customerId"));
		String type = q.get("type"), value = checkContact(type, q.get("contact"));
		for (Rec k : data.find("contact", "customerId", c.get("customerId")))
			if (sameContact(k.get("data"), value))
				throw new Bad("ERROR - Contact Exists: " + value);
		return data.add("contact", "contactId", data.nextId("contact", "contactId", 3001), "customerId", c.get("customerId"),
				"contactTypeId", type, "data", value).get("contactId");
	}

	private String updateContact(Params q) {
		Rec k = data.first("contact", "contactId", q.get("customerContactId"), "customerId", q.get("customerId"));
		if (k == null)
			throw new Bad("ERROR - Contact not found");
		String type = q.get("type"), value = checkContact(type, q.get("contact"));
		for (Rec o : data.find("contact", "customerId", q.get("customerId")))
			if (o != k && sameContact(o.get("data"), value))
				throw new Bad("ERROR - Contact Exists: " + value);
		k.set("contactTypeId", type).set("data", value);
		return "Updated Successfully";
	}

	private String removeContact(Params q) {
		Rec k = data.first("contact", "contactId", q.get("contactId"), "customerId", q.get("customerId"));
		if (k == null)
			throw new Bad("ERROR - Contact not found");
		data.remove(k);
		return "SUCCESS";
	}

	private String commonPlaces(Params q) {
		customer(q.get("customerId"));
		return data.find("commonplace", "customerId", q.get("customerId")).stream()
				.map(p -> join(":", p.get("commonPlaceId"), p.get("placeName"), p.get("townName"), p.get("street1"),
						p.get("publicPlaceName"), "", "", "", p.get("state"), p.get("publicPlaceId")))
				.collect(Collectors.joining("|"));
	}

	private String saveCommonPlace(Params q, boolean update) {
		Rec c = customer(q.get("customerId"));
		String name = q.get("name"), street = q.get("street"), company = q.get("companyName"), ppId = q.get("publicPlaceId");
		if (name.isEmpty())
			throw new Bad("ERROR - Please give the place a name");
		if ((name + street + company).matches(".*[:|].*"))
			throw new Bad("ERROR - Names and streets can not contain : or |");
		Rec t = town(q.get("townId"), "ERROR - Unknown town");
		if (!ppId.isEmpty()) {
			Rec pp = data.first("publicplace", "publicPlaceId", ppId);
			if (pp == null)
				throw new Bad("ERROR - Unknown business " + ppId);
			street = street.isEmpty() ? pp.get("street") : street;
			company = company.isEmpty() ? pp.get("name") : company;
		}
		if (street.isEmpty())
			throw new Bad("ERROR - Please enter a street address");
		Rec p;
		if (update) {
			p = data.first("commonplace", "commonPlaceId", q.get("commonplaceId"), "customerId", c.get("customerId"));
			if (p == null)
				throw new Bad("ERROR - Common place not found");
		} else
			p = data.add("commonplace", "commonPlaceId", data.nextId("commonplace", "commonPlaceId", 4001), "customerId", c.get("customerId"));
		p.set("placeName", name).set("townName", t.get("townName")).set("street1", street).set("publicPlaceName", company)
				.set("state", t.get("state")).set("publicPlaceId", ppId);
		return update ? "UPDATED" : p.get("commonPlaceId");
	}

	/** placeId is a common place id, else a recent place id of the customer. */
	private String removeCommonPlace(Params q) {
		String cid = q.get("customerId"), id = q.get("placeId");
		Rec p = data.first("commonplace", "commonPlaceId", id, "customerId", cid);
		if (p == null)
			p = data.first("recent", "recentId", id, "customerId", cid);
		if (p != null) {
			data.remove(p);
			if (p.kind.equals("recent"))
				data.add("removedrecent", "recentId", id, "customerId", cid);
			return "SUCCESS";
		}
		if (data.first("removedrecent", "recentId", id, "customerId", cid) != null)
			return "SUCCESS"; // already removed by the REST call
		throw new Bad("ERROR - Place not found");
	}

	private String recentPlaces(Params q) {
		String cid = q.get("customerId");
		if (cid.isEmpty() && !q.get("ph").isEmpty())
			for (Rec k : data.all("contact"))
				if (sameContact(k.get("data"), q.get("ph")))
					cid = k.get("customerId");
		customer(cid);
		return data.find("recent", "customerId", cid).stream()
				.map(r -> join("|", r.get("recentId"), r.get("publicPlaceId"), r.get("placeName"), r.get("street1"), r.get("townName"), r.get("state")))
				.collect(Collectors.joining("&&"));
	}

	// ------------------------------------------------------------------------------------------
	// towns, streets, public places

	private String towns(Params q) {
		if (data.first("state", "stateCode", q.get("state")) == null)
			throw new Bad("ERROR-Unknown state " + q.get("state"));
		return data.find("town", "state", q.get("state")).stream().map(t -> t.get("townId") + ":" + t.get("townName"))
				.collect(Collectors.joining("|"));
	}

	private String streets(Params q) {
		Rec t = town(q.get("city"), "ERROR-Unknown town");
		String typed = q.get("street").replaceFirst("^\\d+\\s*", "").toLowerCase(Locale.ROOT);
		return data.find("street", "townId", t.get("townId")).stream().map(s -> s.get("streetName"))
				.filter(s -> s.toLowerCase(Locale.ROOT).contains(typed)).collect(Collectors.joining("-n"));
	}

	private String publicPlaces(Params q) {
		String typed = q.get("pp").toLowerCase(Locale.ROOT);
		Rec t = q.get("city").isEmpty() ? null : town(q.get("city"), "ERROR-Unknown town");
		if (typed.isEmpty())
			throw new Bad("ERROR-Please type a business name");
		List<String> out = new ArrayList<>();
		for (Rec p : data.all("publicplace"))
			if ((t == null || p.get("townId").equals(t.get("townId"))) && p.get("name").toLowerCase(Locale.ROOT).contains(typed))
				// the entry is split on ':' and '-', so the town shows without its "-DROP OFF ONLY" tail
				out.add(p.get("name") + ":" + p.get("street") + " (" + townName(p.get("townId")).split("-")[0] + ")-" + p.get("publicPlaceId"));
		return String.join("-n", out);
	}

	private String publicPlaceInfo(Params q) {
		Rec p = data.first("publicplace", "publicPlaceId", q.any("ppid", "ppId", "publicPlaceId"));
		if (p == null)
			throw new Bad("ERROR-Unknown public place");
		Rec t = town(p.get("townId"), "ERROR-Unknown town");
		return join("|", p.get("publicPlaceId"), p.get("name"), p.get("street"), t.get("townId"), t.get("townName"), t.get("state"), p.get("lat"), p.get("lon"));
	}

	// ------------------------------------------------------------------------------------------
	// rate and orders

	/** A resolved pickup or drop-off: placeName, publicPlaceId, commonPlaceId, street1/2, townId, state, lat, lon. */
	private Rec place(String customerId, String commonId, String ppId, String townValue, String st1, String st2, String what, boolean needStreet) {
		Rec p = new Rec("place");
		if (!commonId.isEmpty()) {
			Rec cp = data.first("commonplace", "commonPlaceId", commonId, "customerId", customerId);
			if (cp == null)
				throw new Bad("ERROR - MSG - Unknown " + what + " place " + commonId);
			p.set("placeName", cp.get("placeName")).set("commonPlaceId", commonId).set("publicPlaceId", cp.get("publicPlaceId"));
			townValue = cp.get("townName");
			st1 = cp.get("street1");
		} else if (!ppId.isEmpty()) {
			Rec pp = data.first("publicplace", "publicPlaceId", ppId);
			if (pp == null)
				throw new Bad("ERROR - MSG - Unknown " + what + " business " + ppId);
			p.set("placeName", pp.get("name")).set("publicPlaceId", ppId).set("lat", pp.get("lat")).set("lon", pp.get("lon"));
			townValue = pp.get("townId");
			st1 = pp.get("street");
		}
		Rec t = town(townValue);
		if (t == null)
			throw new Bad("ERROR - MSG - Please choose a valid " + what + " town.");
		if (needStreet && st1.isBlank())
			throw new Bad("ERROR - MSG - Please enter the " + what + " street address.");
		p.set("street1", st1).set("street2", st2).set("townId", t.get("townId")).set("state", t.get("state"));
		if (p.get("lat").isEmpty())
			p.set("lat", t.get("lat")).set("lon", t.get("lon"));
		if (p.get("placeName").isEmpty())
			p.set("placeName", st1.isBlank() ? t.get("townName") : st1);
		return p;
	}

	private void checkTrip(Rec pu, Rec de) {
		Rec pt = town(pu.get("townId")), dt = de == null ? null : town(de.get("townId"));
		if (pt.get("dropOffOnly").equals("Y"))
			throw new Bad("ERROR - MSG - " + pt.get("townName").split("-")[0] + " is a drop off only town. Please choose another pickup.");
		if (dt != null && pt == dt && pt.get("localTrips").equals("N"))
			throw new Bad("ERROR - MSG - Trips from " + pt.get("townName") + " to " + pt.get("townName") + " are not served.");
	}

	private String estimate(Params q) {
		String cid = q.get("customerId");
		Rec pu = place(cid, q.get("pcpid"), q.get("ppid"), q.get("pcity"), q.get("padd"), "", "pickup", false);
		if (q.any("dcpid", "dpid", "dcity").isEmpty())
			throw new Bad("ERROR - A drop off is needed for a rate");
		Rec de = place(cid, q.get("dcpid"), q.get("dpid"), q.get("dcity"), q.get("dadd"), "", "drop off", false);
		checkTrip(pu, de);
		String coupon = q.get("ccid").isEmpty() ? "" : coupon(q.get("ccid")).get("couponId");
		return rate(pu, de, q.any("cabType", "cabTypeId"), q.get("numPassengers"), q.get("numCabsRequired"), q.get("fleetId"), coupon);
	}

	/** Fare = base + per mile (straight line x road factor, at least minMiles) + passengers + cab type, per cab, less coupon. */
	private String rate(Rec pu, Rec de, String cabType, String passengers, String cabs, String fleetId, String couponId) {
		double miles = Math.max(num(data.setting("minMiles")), distance(pu, de) * num(data.setting("roadFactor")));
		Rec type = data.first("cabtype", "cabTypeId", cabType.isEmpty() ? "7" : cabType);
		if (type == null)
			throw new Bad("ERROR - MSG - Unknown cab type " + cabType);
		int pax = count(passengers, 1, 8, "number of passengers"), n = count(cabs, 1, 5, "number of cabs");
		double fare = num(data.setting("baseFare")) + num(data.setting("perMile")) * miles
				+ num(data.setting("extraPassenger")) * (pax - 1) + num(type.get("extra"));
		fare *= n;
		if (!couponId.isEmpty())
			fare = Math.max(0, fare - num(data.first("coupon", "couponId", couponId).get("discount")));
		if (fleetId.equals("17"))
			return String.format(Locale.US, "Guaranteed Customer Rate: $%.2f + Extras", fare * num(data.setting("guaranteedFactor")));
		return String.format(Locale.US, "Estimated Rate: $%.2f (%.1f miles)", fare, miles);
	}

	private Rec coupon(String codeOrId) {
		for (Rec c : data.all("coupon"))
			if ((c.get("code").equalsIgnoreCase(codeOrId) || c.get("couponId").equals(codeOrId)) && c.get("active").equals("Y"))
				return c;
		throw new Bad("ERROR - Invalid promo code");
	}

	private String pickupDate(Params q) {
		if (q.get("isImmi").equals("Y"))
			return LocalDateTime.now().format(DATE_TIME);
		try {
			LocalDateTime d = LocalDateTime.parse(q.get("pickupDate"), DATE_TIME);
			if (d.isBefore(LocalDateTime.now().minusMinutes(5)))
				throw new Bad("ERROR - MSG - The pickup time is in the past.");
			return d.format(DATE_TIME);
		} catch (java.time.format.DateTimeParseException e) {
			throw new Bad("ERROR - MSG - Invalid pickup date " + q.get("pickupDate"));
		}
	}

	private String addOrder(Params q, boolean airport) {
		Rec c = customer(q.get("customerId"));
		String cid = c.get("customerId"), fleet = q.get("fleetId").isEmpty() ? "1" : q.get("fleetId");
		Rec pu = airport ? place(cid, "", q.get("publicPlaceId"), "", "", "", "pickup", true)
				: place(cid, q.get("commonPickup"), q.get("publicPlaceId"), q.get("pickupCity"), q.get("street1"), q.get("street2"), "pickup", true);
		if (airport && pu.get("publicPlaceId").isEmpty())
			throw new Bad("ERROR - MSG - Please choose the airport.");
		Rec de = q.any("commonDropoff", "destPPId", "destCity").isEmpty() ? null
				: place(cid, q.get("commonDropoff"), q.get("destPPId"), q.get("destCity"),
						airport ? q.get("street1") : q.get("destStreet1"), airport ? q.get("street2") : q.get("destStreet2"), "drop off", false);
		checkTrip(pu, de);
		String cabType = q.get("cabTypeId").isEmpty() ? "7" : q.get("cabTypeId");
		if ((cabType.equals("24") || cabType.equals("25")) && !c.get("delivery").equals("Y"))
			throw new Bad("ERROR - MSG - Delivery is not offered to you.");
		String callBack = digits(q.get("callBackNumber"));
		if (!callBack.isEmpty() && callBack.length() != 10)
			throw new Bad("ERROR - MSG - Invalid call back number " + q.get("callBackNumber"));
		if (!q.get("creditCardId").isEmpty()) {
			Rec card = data.first("card", "cardId", q.get("creditCardId"));
			if (card == null || !card.get("activated").equals("TRUE"))
				throw new Bad("ERROR - MSG - The chosen credit card is not active.");
		}
		String coupon = q.get("ccid").isEmpty() ? "" : coupon(q.get("ccid")).get("couponId");
		String date = pickupDate(q), rate = de == null ? "" : rate(pu, de, cabType, q.get("numPassengers"), "1", fleet, coupon);
		count(q.get("numPassengers"), 1, 8, "number of passengers");
		String division = town(pu.get("townId")).get("division");
		Rec cab = dispatchCab(pu, fleet, division, q.get("desiredCabId"), q.get("isImmi").equals("Y"));
		Rec o = data.add("order", "orderId", data.nextId("order", "orderId", 20001), "confNumber", data.nextId("order", "confNumber", 880001),
				"pinNumber", String.format("%04d", random.nextInt(10000)), "customerId", cid, "customerName", q.get("customerName"),
				"statusCode", cab == null ? OPEN : DISPATCHED, "fleetId", fleet, "division", division, "pickupDate", date,
				"numPassengers", q.get("numPassengers").isEmpty() ? "1" : q.get("numPassengers"), "cabTypeId", cabType,
				"callBackNumber", callBack, "cellCallBackNumber", q.get("cellCallBackNumber"), "pickupInstructions", q.get("pickupInstructions"),
				"creditCardId", q.get("creditCardId"), "customerEmail", q.get("customerEmail"), "tip", q.get("tip"),
				"isMobilePayOrder", q.get("isMobilePayOrder"), "corporateCode", q.get("codeNumber"), "approvedCustId", q.get("approvedCustId"),
				"corpAcctId", q.get("corpAcctId"), "luggage", q.get("checkinBags").equals("Y") ? "Y" : "N", "couponId", coupon,
				"desiredCabId", q.get("desiredCabId"), "desiredDriverId", q.get("desiredDriverId"), "estimatedRate", rate,
				"isOrderRated", "0", "enteredBy", q.get("u"), "airportPickup", airport ? "Y" : "N", "airline", q.get("airline"),
				"flightNumber", q.get("flightNumber"), "ppSeq", q.get("ppSeq"));
		setTrip(o, pu, de);
		if (cab != null)
			o.set("cabId", cab.get("cabId")).set("driverId", driver(cab).get("driverId"));
		if (!pu.get("street1").isBlank() && data.find("recent", "customerId", cid, "street1", pu.get("street1")).isEmpty())
			data.add("recent", "recentId", data.nextId("recent", "recentId", 5001), "customerId", cid, "publicPlaceId", pu.get("publicPlaceId"),
					"placeName", pu.get("placeName"), "street1", pu.get("street1"), "townName", townName(pu.get("townId")), "state", pu.get("state"));
		return join("|", o.get("confNumber"), o.get("orderId"), o.get("pickupDate"), o.get("pinNumber"), o.get("estimatedRate"));
	}

	private void setTrip(Rec o, Rec pu, Rec de) {
		o.set("pickupPlaceName", pu.get("placeName")).set("pickupPublicPlaceId", pu.get("publicPlaceId"))
				.set("pickupCommonPlaceId", pu.get("commonPlaceId")).set("pickupStreet1", pu.get("street1")).set("pickupStreet2", pu.get("street2"))
				.set("pickupCity", pu.get("townId")).set("pickupState", pu.get("state")).set("pickupLat", pu.get("lat")).set("pickupLon", pu.get("lon"));
		if (de != null)
			o.set("destPublicPlaceId", de.get("publicPlaceId")).set("destCommonPlaceId", de.get("commonPlaceId"))
					.set("destStreet1", de.get("street1")).set("destStreet2", de.get("street2")).set("destCity", de.get("townId"))
					.set("destState", de.get("state"));
	}

	/** Immediate orders get the nearest on-duty cab of the fleet and division (or the desired cab); none -> BAD_WEATHER. */
	private Rec dispatchCab(Rec pu, String fleet, String division, String desiredCabId, boolean immediate) {
		List<Rec> cabs = data.find("cab", "fleetId", fleet, "division", division, "onDuty", "Y");
		if (cabs.isEmpty())
			throw new Bad("ERROR - BAD_WEATHER");
		if (!desiredCabId.isEmpty()) {
			Rec want = data.first("cab", "cabId", desiredCabId);
			if (want == null || !cabs.contains(want))
				throw new Bad("ERROR - MSG - The desired cab can not take this order.");
			return immediate ? want : null;
		}
		return immediate ? cabs.stream().min(Comparator.comparingDouble(k -> distance(k, pu))).get() : null;
	}

	private String doubling(Params q) {
		Rec o = customerOrder(q);
		JsonObject j = new JsonObject();
		boolean open = o.get("statusCode").equals(OPEN) || o.get("statusCode").equals(DISPATCHED);
		j.addProperty("status", open && town(o.get("pickupCity")).get("doubling").equals("Y"));
		j.addProperty("message", data.setting("doublingMessage"));
		return gson.toJson(j);
	}

	private String updateOrder(Params q, boolean airport) {
		Rec o = customerOrder(q);
		if (!o.get("statusCode").equals(OPEN) && !o.get("statusCode").equals(DISPATCHED))
			throw new Bad("ERROR - Order " + o.get("confNumber") + " can no longer be changed");
		String cid = o.get("customerId");
		Rec pu = airport ? place(cid, "", q.get("publicPlaceId"), "", "", "", "pickup", true)
				: place(cid, q.get("pcpid"), q.get("ppid"), q.get("pickupCity"), q.get("pickupStreet1"), q.get("pickupStreet2"), "pickup", true);
		Rec de = q.any("dcpid", "dpid", "dropoffCity").isEmpty() ? null
				: place(cid, q.get("dcpid"), q.get("dpid"), q.get("dropoffCity"), q.get("dropoffStreet1"), q.get("dropoffStreet2"), "drop off", false);
		checkTrip(pu, de);
		String pax = q.get("passengers").isEmpty() ? o.get("numPassengers") : q.get("passengers");
		String date = q.get("pickupDate").isEmpty() ? o.get("pickupDate") : pickupDate(q);
		String rate = de == null ? "" : rate(pu, de, o.get("cabTypeId"), pax, "1", o.get("fleetId"), o.get("couponId"));
		setTrip(o, pu, de);
		o.set("numPassengers", pax).set("pickupDate", date).set("estimatedRate", rate).set("division", town(pu.get("townId")).get("division"))
				.set("callBackNumber", q.get("callbackNumber").isEmpty() ? o.get("callBackNumber") : digits(q.get("callbackNumber")))
				.set("pickupInstructions", q.get("specialInstructions"))
				.set("luggage", q.get("checkinBags").equals("1") || q.get("checkinBags").equals("Y") ? "Y" : "N");
		if (airport)
			o.set("airline", q.get("airline")).set("flightNumber", q.get("flightNumber")).set("ppSeq", q.get("ppSeq")).set("airportPickup", "Y");
		return "UPDATED";
	}

	private String cancelOrder(Params q) {
		Rec o = order(q.any("orderId", "confNumber"), true);
		if (!q.get("customerId").isEmpty() && !o.get("customerId").equals(q.get("customerId")))
			throw new Bad("ERROR - Order not found");
		if (!o.get("statusCode").equals(OPEN) && !o.get("statusCode").equals(DISPATCHED))
			throw new Bad("ERROR - Order " + o.get("confNumber") + " can not be canceled");
		o.set("statusCode", CANCELLED);
		return "SUCCESS";
	}

	private String orderList(Params q, String... statuses) {
		customer(q.get("customerId"));
		return data.find("order", "customerId", q.get("customerId")).stream()
				.filter(o -> List.of(statuses).contains(o.get("statusCode")))
				.sorted(Comparator.comparing((Rec o) -> o.get("pickupDate")))
				.map(this::existingOrder).collect(Collectors.joining("&&"));
	}

	/** The 25 fields of ExistingOrder, in its declaration order. */
	private String existingOrder(Rec o) {
		Rec c = data.first("customer", "customerId", o.get("customerId"));
		Rec type = data.first("cabtype", "cabTypeId", o.get("cabTypeId"));
		String terminal = "";
		if (o.get("airportPickup").equals("Y")) {
			Rec t = data.first("terminal", "airline", o.get("airline"));
			terminal = ((t == null ? "" : t.get("terminal") + " ") + o.get("airline") + " " + o.get("flightNumber")).trim();
		}
		return join("|", o.get("pickupStreet1"), townName(o.get("pickupCity")), o.get("pickupDate"), townName(o.get("destCity")),
				cabNumber(o), type == null ? "" : type.get("name"), o.get("statusCode"), o.get("orderId"), o.get("confNumber"),
				o.get("pinNumber"), o.get("enteredBy"), o.get("customerName").isEmpty() && c != null ? c.get("lastName") : o.get("customerName"),
				o.get("pickupPublicPlaceId"), o.get("pickupPublicPlaceId").isEmpty() ? "" : o.get("pickupPlaceName"),
				c == null ? "" : c.get("userName"), o.get("pickupLat"), o.get("pickupLon"), o.get("estimatedRate"), o.get("driverId"),
				o.get("isOrderRated").isEmpty() ? "0" : o.get("isOrderRated"), o.get("starRating"), o.get("pickupInstructions"),
				o.get("luggage").isEmpty() ? "N" : o.get("luggage"), o.get("division"), terminal);
	}

	/**
	 * Order detail record, the 30 fields ManageOrderActivity.editOrder reads into the edited Order (town fields are
	 * town ids; location = place name, address = street[, street 2]).
	 */
	private String orderDetail(Rec o) {
		Rec dcp = data.first("commonplace", "commonPlaceId", o.get("destCommonPlaceId")), dpp = data.first("publicplace", "publicPlaceId", o.get("destPublicPlaceId"));
		String pickupAddress = o.get("pickupStreet1") + (o.get("pickupStreet2").isEmpty() ? "" : ", " + o.get("pickupStreet2"));
		String dropoffAddress = o.get("destStreet1") + (o.get("destStreet2").isEmpty() ? "" : ", " + o.get("destStreet2"));
		String dropoffLocation = dcp != null ? dcp.get("placeName") : dpp != null ? dpp.get("name") : dropoffAddress;
		return join("|", o.get("orderId"), o.get("confNumber"), o.get("customerId"), o.get("pickupDate"), o.get("pickupState"),
				o.get("pickupCity"), o.get("pickupStreet1"), o.get("pickupStreet2"), o.get("pickupCommonPlaceId"), o.get("pickupPublicPlaceId"),
				o.get("ppSeq"), o.get("pickupPlaceName").isEmpty() ? pickupAddress : o.get("pickupPlaceName"), pickupAddress,
				o.get("destState"), o.get("destCity"), o.get("destStreet1"), o.get("destStreet2"), o.get("destCommonPlaceId"),
				o.get("destPublicPlaceId"), dropoffLocation, dropoffAddress, o.get("numPassengers"), o.get("callBackNumber"),
				o.get("pickupInstructions"), o.get("luggage").isEmpty() ? "N" : o.get("luggage"), o.get("airline"), o.get("flightNumber"),
				o.get("pinNumber"), o.get("airportPickup").isEmpty() ? "N" : o.get("airportPickup"),
				List.of("1156", "1179", "1211").contains(o.get("destCity")) ? "Y" : "N");
	}

	private String cabAllowed(Params q) {
		Rec cab = data.first("cab", "cabNumber", q.any("cabNumber", "cn", "desiredCabNumber"));
		if (cab == null)
			throw new Bad("ERROR - Invalid cab number");
		String division = !q.get("orderId").isEmpty() ? order(q.get("orderId")).get("division")
				: town(q.any("pcity", "pickupCity"), "ERROR - Unknown pickup town").get("division");
		if (!cab.get("onDuty").equals("Y") || !cab.get("division").equals(division))
			throw new Bad("ERROR - Cab " + cab.get("cabNumber") + " can not take this order");
		return "TRUE";
	}

	// ------------------------------------------------------------------------------------------
	// tracking

	private String coords104(Params q) {
		Rec o = data.first("order", "orderId", q.get("orderId"));
		if (o == null)
			throw new Bad("ERROR: Order not found");
		Rec cab = q.get("cabId").isEmpty() ? cab(o) : data.first("cab", "cabNumber", q.get("cabId"));
		if (cab == null)
			throw new Bad("ERROR: No cab for this order");
		String[] f = new String[24];
		java.util.Arrays.fill(f, "");
		f[0] = cab.get("lat");
		f[1] = cab.get("lon");
		f[2] = driver(cab).get("phone");
		f[23] = cab.get("cabNumber"); // String.split drops trailing empty fields: the last one is filled
		return join("|", (Object[]) f);
	}

	private String cabAndDriver(Params q) {
		Rec o = data.first("order", "orderId", q.get("oid"));
		if (o == null)
			throw new Bad("ERROR: Order not found");
		Rec cab = cab(o), d = driver(cab);
		return join("|", o.get("orderId"), o.get("pickupLat"), o.get("pickupLon"), o.get("pickupStreet1"), townName(o.get("pickupCity")),
				o.get("destStreet1"), townName(o.get("destCity")), o.get("pickupDate"), o.get("pickupLat"), o.get("pickupLon"),
				o.get("statusCode"), cab.get("cabId"), d.get("phone"), d.get("driverId"), d.get("driverNumber"), d.get("driverName"),
				o.get("confNumber"), cab.get("modelB"), cab.get("modelA"), cab.get("fleetId"), cab.get("division"), cab.get("image"), cab.get("cabNumber"));
	}

	/** The cab moves a fifth of the way to the pickup on every poll. */
	private String cabLocation(Params q) {
		Rec o = order(q.get("orderId"));
		Rec cab = cab(o);
		if (o.get("statusCode").equals(DISPATCHED)) {
			cab.set("lat", String.format(Locale.US, "%.6f", num(cab.get("lat")) + (num(o.get("pickupLat")) - num(cab.get("lat"))) / 5));
			cab.set("lon", String.format(Locale.US, "%.6f", num(cab.get("lon")) + (num(o.get("pickupLon")) - num(cab.get("lon"))) / 5));
		}
		return join("|", cab.get("cabNumber"), cab.get("lat"), cab.get("lon"));
	}

	private String cabForOrder(Params q) {
		Rec o = customerOrder(q);
		return join("|", cab(o).get("cabNumber"), o.get("pickupLat"), o.get("pickupLon"), o.get("pickupPlaceName"), o.get("pickupStreet1"),
				townName(o.get("pickupCity")));
	}

	private int etaMinutes(Rec o) {
		Rec cab = cab(o);
		Rec at = new Rec("place").set("lat", o.get("pickupLat")).set("lon", o.get("pickupLon"));
		return (int) Math.ceil(distance(cab, at) * num(data.setting("roadFactor")) / 25.0 * 60); // 25 mph
	}

	private String requestEta(Params q) {
		Rec o = order(q.get("orderId"));
		etaMinutes(o);
		String id = data.nextId("stat", "eventId", 1);
		data.add("stat", "kind", "eta", "orderId", o.get("orderId"), "time", LocalDateTime.now().format(DATE_TIME), "eventId", id);
		return id;
	}

	private String checkEta(Params q) {
		String id = q.get("eventId");
		Rec ev = data.first("stat", "kind", "eta", "eventId", id);
		return String.valueOf(etaMinutes(order(ev != null ? ev.get("orderId") : id)));
	}

	private String enroute(Params q) {
		Rec o = order(q.get("oid"));
		if (!o.get("customerId").equals(q.get("custId")))
			throw new Bad("ERROR - Order not found");
		Rec c = customer(o.get("customerId"));
		data.add("sms", "phone", o.get("callBackNumber").isEmpty() ? c.get("phone") : o.get("callBackNumber"),
				"text", "Cab " + q.get("cabNum") + " is on its way to " + o.get("pickupStreet1"));
		return "SUCCESS";
	}

	// ------------------------------------------------------------------------------------------
	// airport

	private String verifyFlight(Params q) {
		Rec f = null;
		for (Rec r : data.all("flight"))
			if (r.get("airline").equalsIgnoreCase(q.get("airlineName")) && r.get("flightNum").equals(q.get("flightNum"))
					&& (q.get("arrAirportCode").isEmpty() || r.get("airport").equals(q.get("arrAirportCode"))))
				f = r;
		if (f == null)
			return "NOT FOUND";
		LocalDateTime pickup, earliest;
		try {
			pickup = LocalDateTime.parse(q.get("pickupDate") + " " + q.get("pickupTime") + ":00", DATE_TIME);
			earliest = LocalDateTime.parse(q.get("pickupDate") + " " + f.get("arrival") + ":00", DATE_TIME)
					.plusMinutes((long) num(data.setting("flightWaitMinutes")));
		} catch (java.time.format.DateTimeParseException e) {
			throw new Bad("ERROR - Invalid pickup date or time");
		}
		return pickup.isBefore(earliest) ? "Suggested Pickup Time is " + earliest.format(DATE_TIME) : "";
	}

	private String airlines(Params q) {
		Map<String, List<String>> byTerminal = new LinkedHashMap<>();
		for (Rec t : data.all("terminal"))
			if (q.get("airport").isEmpty() || t.get("airport").equals(q.get("airport")))
				byTerminal.computeIfAbsent(t.get("terminal"), k -> new ArrayList<>()).add(t.get("airline"));
		return byTerminal.entrySet().stream().map(e -> e.getKey() + "|" + String.join("|", e.getValue())).collect(Collectors.joining("&&"));
	}

	private Rec airportOrder(Params q) {
		Rec o = customerOrder(q);
		if (!o.get("airportPickup").equals("Y") || !(o.get("statusCode").equals(OPEN) || o.get("statusCode").equals(DISPATCHED)))
			throw new Bad("ERROR - Not an open airport order");
		return o;
	}

	/** The passenger is ready at the curb: a cab is sent now. */
	private String processApo(Params q) {
		Rec o = airportOrder(q);
		if (o.get("cabId").isEmpty()) {
			Rec pu = new Rec("place").set("lat", o.get("pickupLat")).set("lon", o.get("pickupLon"));
			Rec cab = dispatchCab(pu, o.get("fleetId"), o.get("division"), o.get("desiredCabId"), true);
			o.set("cabId", cab.get("cabId")).set("driverId", driver(cab).get("driverId")).set("statusCode", DISPATCHED);
		}
		o.set("passengerReady", "Y");
		return "SUCCESS";
	}

	private String findApo(Params q) {
		customer(q.get("customerId"));
		return data.find("order", "customerId", q.get("customerId"), "airportPickup", "Y").stream()
				.filter(o -> o.get("statusCode").equals(OPEN) || o.get("statusCode").equals(DISPATCHED))
				.map(o -> join("|", o.get("orderId"), o.get("confNumber"), o.get("pickupDate"), o.get("airline"), o.get("flightNumber"), o.get("pickupPlaceName")))
				.collect(Collectors.joining("&&"));
	}

	private String processApoTime(Params q) {
		Rec o = airportOrder(q);
		o.set("pickupDate", pickupDate(q));
		return "UPDATED";
	}

	// ------------------------------------------------------------------------------------------
	// cards and payments

	private String cards(Params q) {
		customer(q.get("customerId"));
		return data.find("card", "customerId", q.get("customerId")).stream().map(this::cardRecord).collect(Collectors.joining("&&"));
	}

	/** The 21 card fields of getCreditCardsInfo. */
	private String cardRecord(Rec k) {
		String n = k.get("cardNumber");
		return join("|", k.get("cardType"), k.get("label"), "X".repeat(Math.max(0, n.length() - 4)) + n.substring(Math.max(0, n.length() - 4)),
				k.get("expiry"), k.get("cvv"), k.get("firstName"), k.get("lastName"), k.get("email"), k.get("billingState"),
				k.get("billingTownId"), k.get("street1"), k.get("street2"), k.get("zip"), k.get("outsideUS"), k.get("cardId"),
				k.get("billingId"), "", k.get("isDefault"), daysToExpiry(k.get("expiry")), k.get("activated"), k.get("cell"));
	}

	private static String daysToExpiry(String mmyy) {
		try {
			LocalDate end = YearMonth.of(2000 + Integer.parseInt(mmyy.substring(2)), Integer.parseInt(mmyy.substring(0, 2))).atEndOfMonth();
			long days = ChronoUnit.DAYS.between(LocalDate.now(), end);
			return days < 0 ? "-1" : days <= 30 ? String.valueOf(Math.max(1, days)) : "0";
		} catch (RuntimeException e) {
			return "-1";
		}
	}

	private static final Map<String, String> CARD_TYPES = Map.of("1", "Discover", "2", "MasterCard", "3", "VISA", "4", "AmEx");

	/** Checks type, number (Luhn), expiry; null when fine, else the problem. */
	private static String cardProblem(String type, String number, String expiry) {
		if (!CARD_TYPES.containsKey(type))
			return "Invalid card type";
		if (!number.matches("\\d{13,19}"))
			return "Invalid card number";
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		if (sum % 10 != 0)
			return "Invalid card number";
		if (!expiry.matches("(0[1-9]|1[0-2])\\d\\d") || daysToExpiry(expiry).equals("-1"))
			return "Card expired or invalid expiry date";
		return null;
	}

	private void billing(Rec k, Params q) {
		// an update sends back getCreditCardsInfo's field 1 (the label) as the name, and may send no e-mail or cell
		String[] name = q.get("nameOnCC").split("\\s+", 2);
		if (!q.get("nameOnCC").equals(k.get("label")))
			k.set("firstName", name[0]).set("lastName", name.length > 1 ? name[1] : "");
		if (!q.get("email").isEmpty())
			k.set("email", q.get("email"));
		if (!q.get("cell").isEmpty())
			k.set("cell", digits(q.get("cell")));
		if (q.get("outsideUS").equals("T"))
			k.set("outsideUS", "T").set("billingState", "").set("billingTownId", "").set("street1", "").set("street2", "").set("zip", "");
		else {
			Rec t = town(q.get("city"));
			k.set("outsideUS", "F").set("billingState", q.get("state")).set("billingTownId", t == null ? q.get("city") : t.get("townId"))
					.set("street1", q.get("street1")).set("street2", q.get("street2")).set("zip", q.last("zip"));
		}
	}

	private String insertCard(Params q) {
		Rec c = data.first("customer", "customerId", q.get("customerId"));
		if (c == null)
			return "0$ERROR: Customer not found";
		String problem = cardProblem(q.get("ccType"), q.get("ccNumber"), q.get("ccExpiry"));
		if (problem != null)
			return "0$ERROR: " + problem;
		if (digits(q.get("cell")).length() != 10)
			return "0$ERROR: A cell phone number is needed for the activation PIN";
		String number = q.get("ccNumber");
		for (Rec k : data.find("card", "customerId", c.get("customerId")))
			if (k.get("cardNumber").equals(number))
				return "0$ERROR: This card is already on file";
		Rec k = data.add("card", "cardId", data.nextId("card", "cardId", 7001), "customerId", c.get("customerId"), "cardType", q.get("ccType"),
				"label", CARD_TYPES.get(q.get("ccType")) + " " + number.substring(number.length() - 4), "cardNumber", number,
				"expiry", q.get("ccExpiry"), "billingId", data.nextId("card", "billingId", 8001), "isDefault", "0", "activated", "FALSE");
		billing(k, q);
		sendPin(k);
		return k.get("cardId") + "$1";
	}

	private void sendPin(Rec k) {
		k.set("pin", String.format("%06d", random.nextInt(1_000_000)));
		data.add("sms", "phone", k.get("cell"), "text", "Your credit card activation PIN is " + k.get("pin"));
	}

	/** Replies the card id; "0" for a card that fails the checks, an error for an unknown card. */
	private String updateCard(Params q) {
		Rec k = data.first("card", "cardId", q.get("ccId"), "customerId", q.get("customerId"));
		if (k == null)
			throw new Bad("ERROR - Card not found");
		String number = q.get("ccNumber").isEmpty() || q.get("ccNumber").contains("X") ? k.get("cardNumber") : q.get("ccNumber");
		String type = q.get("ccType").isEmpty() ? k.get("cardType") : q.get("ccType");
		// the edit screen sends the expiry as shown, MM/YY
		String expiry = q.get("ccExpiry").isEmpty() ? k.get("expiry") : q.get("ccExpiry").replace("/", "");
		if (cardProblem(type, number, expiry) != null)
			return "0";
		k.set("cardType", type).set("cardNumber", number).set("expiry", expiry)
				.set("label", CARD_TYPES.get(type) + " " + number.substring(number.length() - 4));
		if (!q.get("cvv").isEmpty())
			k.set("cvv", q.get("cvv"));
		billing(k, q);
		return k.get("cardId");
	}

	private String markDefault(Params q) {
		Rec k = data.first("card", "cardId", q.get("creditCardId"), "customerId", q.get("customerId"));
		if (k == null)
			throw new Bad("ERROR - Card not found");
		data.find("card", "customerId", q.get("customerId")).forEach(o -> o.set("isDefault", o == k ? "1" : "0"));
		return "SUCCESS";
	}

	private String verifyPin(Params q) {
		Rec k = data.first("card", "cardId", q.get("ccid"), "customerId", q.get("customerId"));
		if (k == null)
			throw new Bad("ERROR - Card not found");
		if (k.get("pin").isEmpty() || !k.get("pin").equals(q.get("ccPin")))
			return "NOTACTIVATED";
		k.set("activated", "TRUE");
		if (!q.get("cvv").isEmpty())
			k.set("cvv", q.get("cvv"));
		return "ACTIVATED";
	}

	private String resendPin(Params q) {
		Rec k = data.first("card", "cardId", q.get("ccid"), "customerId", q.get("customerId"));
		if (k == null)
			throw new Bad("ERROR - Card not found");
		if (!q.get("cellNumber").isEmpty()) {
			if (digits(q.get("cellNumber")).length() != 10)
				throw new Bad("ERROR - Invalid cell number");
			k.set("cell", digits(q.get("cellNumber")));
		}
		sendPin(k);
		return "TRUE";
	}

	/** Orders with a cab that are not paid yet (15 fields each). */
	private String ordersForPayment(Params q) {
		customer(q.get("customerId"));
		return data.find("order", "customerId", q.get("customerId")).stream()
				.filter(o -> !o.get("cabId").isEmpty() && (o.get("statusCode").equals(DISPATCHED) || o.get("statusCode").equals(COMPLETED)))
				.filter(o -> data.find("payment", "orderId", o.get("orderId")).isEmpty())
				.sorted(Comparator.comparing((Rec o) -> o.get("pickupDate")).reversed())
				.map(o -> {
					Rec cab = cab(o), div = data.first("division", "divisionId", o.get("division"));
					return join("|", o.get("orderId"), o.get("pickupPlaceName"), o.get("pickupStreet1"), townName(o.get("pickupCity")),
							o.get("pickupDate"), cab.get("cabNumber"), cab.get("cabId"), o.get("driverId"), o.get("customerId"),
							o.get("confNumber"), o.get("estimatedRate"), o.get("division"), div == null ? "" : div.get("name"),
							o.get("corporateCode"), o.get("approvedCustId"));
				}).collect(Collectors.joining("&&"));
	}

	private String cabDrivers(Params q) {
		Rec cab = data.first("cab", "cabNumber", q.get("cabNumber"));
		if (cab == null)
			throw new Bad("ERROR-Invalid cab number " + q.get("cabNumber"));
		return data.find("driver", "cabId", cab.get("cabId")).stream()
				.map(d -> join("|", d.get("driverId"), d.get("driverNumber"), d.get("driverName"))).collect(Collectors.joining("&&"));
	}

	private String paymentHistory(Params q) {
		customer(q.get("customerId"));
		return data.find("payment", "customerId", q.get("customerId")).stream().map(p -> {
			Rec o = data.first("order", "orderId", p.get("orderId")), k = data.first("card", "cardId", p.get("cardId"));
			Rec cab = data.first("cab", "cabId", p.get("cabId")), d = data.first("driver", "driverId", p.get("driverId"));
			return join("|", p.get("transactionId"), p.get("orderId"), o == null ? "" : o.get("confNumber"), p.get("paymentDate"),
					p.get("amount"), p.get("tip"), p.get("total"), k == null ? "" : k.get("label"), p.get("approvalCode"),
					cab == null ? "" : cab.get("cabNumber"), d == null ? "" : d.get("driverName"));
		}).collect(Collectors.joining("&&"));
	}

	/**
	 * Keys (shared with OrderPaymentDetailActivity, named as the app's OrderPaymentRecordDatabean): customerId, orderId (empty:
	 * a ride without an order, paid by cab number), confNumber, cabNumber, driverId, divisionId, amount (the fare), tip (whole
	 * dollars), paymentType CREDIT_CARD (ccId [cvv]) | GOOGLE_PAY (nonce, gwKey) | DIRECT_BILLING (corpAccountId,
	 * corpApprovedCustomerId [codeNumber]). Replies: card and Google Pay a GPayResponse JSON, direct billing a
	 * DirectBillingOutput JSON (success false when the account can pay nothing); refusals "ERROR - text".
	 */
	private String processCreditCard(Params q) {
		customer(q.get("customerId"));
		Rec o = q.get("orderId").isEmpty() ? null : customerOrder(q);
		if (o != null && !data.find("payment", "orderId", o.get("orderId")).isEmpty())
			throw new Bad("ERROR - Order " + o.get("confNumber") + " is already paid");
		Rec cab = q.get("cabNumber").isEmpty() && o != null ? cab(o) : data.first("cab", "cabNumber", q.get("cabNumber"));
		if (cab == null)
			throw new Bad("ERROR - Invalid cab number");
		Rec d = q.get("driverId").isEmpty() ? driver(cab) : data.first("driver", "driverId", q.get("driverId"), "cabId", cab.get("cabId"));
		if (d == null)
			throw new Bad("ERROR - This driver does not drive cab " + cab.get("cabNumber"));
		double amount = num(q.get("amount")), tip = q.get("tip").isEmpty() ? 0 : num(q.get("tip"));
		if (!(amount > 0))
			throw new Bad("ERROR - Invalid amount");
		if (!(tip >= 0) || tip != Math.rint(tip))
			throw new Bad("ERROR - The tip must be whole dollars");
		double total = amount + tip;
		Rec p = data.add("payment", "transactionId", data.nextId("payment", "transactionId", 90001), "orderId", o == null ? "" : o.get("orderId"),
				"customerId", q.get("customerId"), "amount", money(amount), "tip", money(tip), "total", money(total),
				"paymentDate", LocalDateTime.now().format(DATE_TIME), "cabId", cab.get("cabId"), "driverId", d.get("driverId"),
				"paymentType", q.get("paymentType"));
		Map<String, Object> out = new LinkedHashMap<>();
		try {
			switch (q.get("paymentType")) {
			case "CREDIT_CARD" -> {
				Rec k = data.first("card", "cardId", q.get("ccId"), "customerId", q.get("customerId"));
				if (k == null)
					throw new Bad("ERROR - Card not found");
				if (!k.get("activated").equals("TRUE") || daysToExpiry(k.get("expiry")).equals("-1"))
					throw new Bad("ERROR - Card is not active or has expired");
				if (!q.get("cvv").isEmpty() && !q.get("cvv").equals(k.get("cvv")))
					throw new Bad("ERROR - Card declined (security code)");
				p.set("cardId", k.get("cardId")).set("approvalCode", "A" + (10000 + random.nextInt(90000)));
				gpayResponse(out, p, k.get("cardNumber").substring(0, 4), k.get("cardNumber").substring(k.get("cardNumber").length() - 4));
			}
			case "GOOGLE_PAY" -> {
				Rec g = data.first("gateway", "division", cab.get("division"));
				if (q.get("nonce").isEmpty())
					throw new Bad("ERROR - No Google Pay nonce");
				if (g == null || !g.get("key").equals(q.get("gwKey")))
					throw new Bad("ERROR - Invalid payment gateway key for cab " + cab.get("cabNumber"));
				p.set("approvalCode", "G" + (10000 + random.nextInt(90000)));
				gpayResponse(out, p, "", "");
			}
			case "DIRECT_BILLING" -> directBilling(out, p, q);
			default -> throw new Bad("ERROR - Unknown payment type");
			}
		} catch (Bad e) {
			data.remove(p);
			throw e;
		}
		if (p.get("approvalCode").isEmpty())
			data.remove(p);
		return gson.toJson(out);
	}

	/** GPayResponse: approved, approvalCode, message, fare, tip (int), total, balance (int), partial, firstFour, lastFour. */
	private void gpayResponse(Map<String, Object> out, Rec p, String firstFour, String lastFour) {
		out.put("approved", true);
		out.put("approvalCode", p.get("approvalCode"));
		out.put("message", "Transaction " + p.get("transactionId") + " approved");
		out.put("fare", num(p.get("amount")));
		out.put("tip", (int) num(p.get("tip")));
		out.put("total", num(p.get("total")));
		out.put("balance", 0);
		out.put("partial", false);
		out.put("firstFour", firstFour);
		out.put("lastFour", lastFour);
	}

	/**
	 * DirectBillingOutput: the approved account pays up to its per-ride limit (codeAmount) and its remaining amount; the rest is
	 * the balance (partialPayment). success false with a message when it can pay nothing.
	 */
	private void directBilling(Map<String, Object> out, Rec p, Params q) {
		Rec a = data.first("approved", "approvedCustId", q.get("corpApprovedCustomerId"), "corpAcctId", q.get("corpAccountId"), "customerId",
				q.get("customerId"));
		Rec corp = data.first("corpaccount", "corpAcctId", q.get("corpAccountId"));
		String today = LocalDate.now().toString();
		if (a == null || corp == null || !corp.get("active").equals("Y"))
			throw new Bad("ERROR - You are not approved for this corporate account");
		double total = num(p.get("total")), paid = Math.min(total, Math.min(num(a.get("maxAmntPerRide")), num(a.get("remainingAmount"))));
		out.put("codeAmount", a.get("maxAmntPerRide"));
		if (!a.get("statusDesc").equals("Active") || today.compareTo(a.get("startDate")) < 0 || today.compareTo(a.get("endDate")) > 0
				|| num(a.get("remainingRides")) < 1 || !(paid > 0)) {
			out.put("success", false);
			out.put("message", "Account " + corp.get("corpName") + " has no rides or amount left");
			return;
		}
		a.set("usedAmount", money(num(a.get("usedAmount")) + paid)).set("remainingAmount", money(num(a.get("remainingAmount")) - paid))
				.set("usedRides", String.valueOf((int) num(a.get("usedRides")) + 1))
				.set("remainingRides", String.valueOf((int) num(a.get("remainingRides")) - 1));
		p.set("corpAcctId", corp.get("corpAcctId")).set("codeNumber", q.get("codeNumber")).set("paidAmount", money(paid))
				.set("approvalCode", "D" + (10000 + random.nextInt(90000)));
		out.put("success", true);
		out.put("paidAmount", money(paid));
		out.put("balance", money(total - paid));
		out.put("partialPayment", total - paid > 0.005);
		out.put("approvalCode", p.get("approvalCode"));
		out.put("message", "Billed to " + corp.get("corpName"));
	}

	private String checkCreditCard(Params q) {
		Rec k = data.first("card", "cardId", q.get("creditCardId"), "customerId", q.get("customerId"));
		if (k == null)
			throw new Bad("ERROR - Card not found");
		return k.get("activated").equals("TRUE") && !daysToExpiry(k.get("expiry")).equals("-1") ? "TRUE" : "FALSE";
	}

	/**
	 * Reply (as ValidateCorporateAccountActivity reads it): SUCCESS|corpAcctId|approvedCustId|corpName|codeNumber.
	 * voucherType ETICKET or CORPORATE. The app sends no customer id: approvedCustId is the approval of
	 * the customerId when one is given, else the account's first active approval, else 0.
	 */
	private String corporate(Params q) {
		Rec a = data.first("corpaccount", "accountNumber", q.get("accountNumber"), "active", "Y");
		if (a == null)
			throw new Bad("ERROR - Invalid corporate account");
		Rec v = data.first("voucher", "corpAcctId", a.get("corpAcctId"), "voucherType", q.get("voucherType"));
		if (v == null)
			throw new Bad("ERROR - Voucher type " + q.get("voucherType") + " is not allowed for this account");
		Rec ap = q.get("customerId").isEmpty() ? data.first("approved", "corpAcctId", a.get("corpAcctId"), "statusDesc", "Active")
				: data.first("approved", "corpAcctId", a.get("corpAcctId"), "customerId", q.get("customerId"));
		return join("|", "SUCCESS", a.get("corpAcctId"), ap == null ? "0" : ap.get("approvedCustId"), a.get("corpName"), v.get("codeNumber"));
	}

	// ------------------------------------------------------------------------------------------
	// rating

	private String mostRecentRide(Params q) {
		customer(q.get("customerId"));
		return data.find("order", "customerId", q.get("customerId"), "statusCode", COMPLETED).stream()
				.filter(o -> !o.get("isOrderRated").equals("1") && !o.get("cabId").isEmpty())
				.max(Comparator.comparing((Rec o) -> o.get("pickupDate")))
				.map(o -> join("|", o.get("orderId"), o.get("pickupPlaceName"), o.get("pickupStreet1"), townName(o.get("pickupCity")),
						o.get("pickupDate"), cab(o).get("cabNumber"), o.get("cabId"), o.get("driverId"), o.get("customerId"),
						o.get("confNumber"), o.get("estimatedRate")))
				.orElse("");
	}

	private String insertRating(Params q) {
		JsonObject j;
		try {
			j = JsonParser.parseString(q.get("driverRating")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Bad("ERROR - Invalid rating");
		}
		Rec o = order(str(j, "orderId"));
		int stars = count(str(j, "starRating"), 1, 5, "star rating");
		Rec r = data.add("rating", "driverRatingId", data.nextId("rating", "driverRatingId", 95001), "orderId", o.get("orderId"),
				"customerId", o.get("customerId"), "driverId", str(j, "driverId").isEmpty() ? o.get("driverId") : str(j, "driverId"),
				"starRating", String.valueOf(stars), "rideRating", str(j, "rideRating"), "comment", str(j, "comment"));
		for (String k : new String[] { "improveArrivalTime", "improveDriving", "improvePricing", "improveDriver", "improveVehicleCondition" })
			r.set(k, str(j, k));
		o.set("isOrderRated", "1").set("starRating", String.valueOf(stars));
		return "SUCCESS";
	}

	// ------------------------------------------------------------------------------------------
	// REST (/AT/rest/..., JSON, Basic auth); errors here are HTTP statuses (Volley errors)

	private Reply rest(HttpExchange ex, String path, Params q, byte[] body) {
		String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).trim();
		String user = "";
		try {
			if (auth.startsWith("Basic "))
				user = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			user = "";
		}
		String[] up = user.split(":", 2);
		if (up.length < 2 || data.first("apiuser", "user", up[0], "password", up[1]) == null)
			return json(401, Map.of("message", "Unauthorized"));
		String p = path.substring("/AT/rest".length());
		if (p.equals("/corp/fetch/filtered/approved/customers")) {
			JsonObject in;
			try {
				in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException e) {
				return json(400, Map.of("message", "Invalid JSON body"));
			}
			return json(200, approvedAccounts(str(in, "customerId")));
		}
		if (p.equals("/mobile/app/order/request/cab/validate"))
			return json(200, validateCab(q));
		if (p.startsWith("/mobile/app/recent/remove/")) {
			String recentId = p.substring("/mobile/app/recent/remove/".length());
			Rec r = data.first("recent", "recentId", recentId);
			if (r == null && data.first("removedrecent", "recentId", recentId) != null)
				return json(200, Map.of("result", "success")); // already removed through removeCommonPlace
			if (r == null)
				return json(200, Map.of("result", "failure", "message", " - recent place not found"));
			data.remove(r);
			data.add("removedrecent", "recentId", r.get("recentId"), "customerId", r.get("customerId"));
			return json(200, Map.of("result", "success"));
		}
		if (p.equals("/mobile/app/gwkey") || p.equals("/mobile/app/cab/division")) {
			Rec cab = data.first("cab", "cabNumber", q.get("cn"));
			if (cab == null)
				return json(404, Map.of("message", "Invalid cab number " + q.get("cn")));
			if (p.endsWith("division"))
				return json(200, Map.of("divisionId", cab.get("division")));
			return json(200, Map.of("key", data.first("gateway", "division", cab.get("division")).get("key")));
		}
		if (p.equals("/customer/preferred/drivers")) {
			List<Map<String, String>> out = new ArrayList<>();
			for (Rec r : data.find("preferred", "customerId", q.get("cid"))) {
				Rec d = data.first("driver", "driverId", r.get("driverId"));
				if (d != null)
					out.add(Map.of("driverId", d.get("driverId"), "driverNumber", d.get("driverNumber"), "driverName", d.get("driverName"),
						"statusDesc", r.get("statusDesc")));
			}
			return json(200, out);
		}
		if (p.equals("/customer/preferred/driver/update")) {
			Rec r = data.first("preferred", "customerId", q.get("cid"), "driverId", q.get("did"));
			String status = Map.of("1", "active", "2", "removed", "3", "blocked").get(q.get("st"));
			if (r == null || status == null)
				return json(400, Map.of("result", "failure", "message", "Unknown driver or status"));
			r.set("statusDesc", status).set("lastUpdatedBy", q.get("uBy"));
			return json(200, Map.of("result", "success"));
		}
		if (p.equals("/mobile/app/customer/payment/details")) {
			Rec pay = data.first("payment", "transactionId", q.get("tid"), "customerId", q.get("cid"));
			if (pay == null)
				return json(404, Map.of("message", "Payment not found"));
			return json(200, receipt(pay));
		}
		return json(404, Map.of("message", "Not found: " + path));
	}

	/** DBAccountsResponse: the customer's approved, active direct-billing accounts valid today. */
	private Map<String, Object> approvedAccounts(String customerId) {
		List<Map<String, String>> result = new ArrayList<>();
		String today = LocalDate.now().toString();
		for (Rec a : data.find("approved", "customerId", customerId)) {
			Rec corp = data.first("corpaccount", "corpAcctId", a.get("corpAcctId"));
			Rec c = data.first("customer", "customerId", customerId);
			if (corp == null || !corp.get("active").equals("Y") || !a.get("statusDesc").equals("Active")
					|| today.compareTo(a.get("startDate")) < 0 || today.compareTo(a.get("endDate")) > 0)
				continue;
			Map<String, String> m = new LinkedHashMap<>();
			for (String k : new String[] { "approvedCustId", "corpAcctId", "customerId", "startDate", "endDate", "maxAmntPerRide",
					"remainingAmount", "remainingRides", "usedAmount", "usedRides", "statusId", "statusDesc" })
				m.put(k, a.get(k));
			m.put("corpName", corp.get("corpName"));
			m.put("userName", c == null ? "" : c.get("userName"));
			m.put("createdDate", a.get("startDate"));
			m.put("lastUpdated", a.get("startDate"));
			m.put("lastUpdatedBy", "");
			result.add(m);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		boolean known = data.first("customer", "customerId", customerId) != null;
		out.put("message", known ? "success" : "Customer not found");
		out.put("statusCode", known ? 200 : 404);
		out.put("result", result);
		return out;
	}

	/** ValidateCabResponse: status success / warn / error, message, data {cabNumber, cabId, driverId}. */
	private Map<String, Object> validateCab(Params q) {
		Map<String, Object> out = new LinkedHashMap<>();
		Rec cab = q.get("cn").isEmpty() ? null : data.first("cab", "cabNumber", q.get("cn"));
		Rec driver = null;
		if (!q.get("ph").isEmpty())
			for (Rec d : data.all("driver"))
				if (sameContact(d.get("phone"), q.get("ph")))
					driver = d;
		String problem = null;
		if (q.get("cn").isEmpty() && q.get("ph").isEmpty())
			problem = "Please give a cab number or a driver phone number.";
		else if (!q.get("cn").isEmpty() && cab == null)
			problem = "Cab " + q.get("cn") + " was not found.";
		else if (!q.get("ph").isEmpty() && driver == null)
			problem = "No driver has the phone number " + q.get("ph") + ".";
		if (problem != null) {
			out.put("status", "error");
			out.put("message", problem);
			return out;
		}
		if (cab == null)
			cab = data.first("cab", "cabId", driver.get("cabId"));
		if (driver == null)
			driver = driver(cab);
		Rec pt = town(q.get("pcity"));
		String warn = !cab.get("onDuty").equals("Y") ? "Cab " + cab.get("cabNumber") + " is not on duty now."
				: pt != null && !pt.get("division").equals(cab.get("division")) ? "Cab " + cab.get("cabNumber") + " does not serve " + pt.get("townName") + "."
				: !driver.get("cabId").equals(cab.get("cabId")) ? "That driver does not drive cab " + cab.get("cabNumber") + "." : null;
		out.put("status", warn == null ? "success" : "warn");
		out.put("message", warn == null ? "Cab " + cab.get("cabNumber") + " can take your order." : warn);
		out.put("data", Map.of("cabNumber", cab.get("cabNumber"), "cabId", cab.get("cabId"), "driverId", driver.get("driverId")));
		return out;
	}

	private Map<String, String> receipt(Rec pay) {
		Rec o = data.first("order", "orderId", pay.get("orderId")), c = data.first("customer", "customerId", pay.get("customerId"));
		Rec cab = data.first("cab", "cabId", pay.get("cabId")), d = data.first("driver", "driverId", pay.get("driverId"));
		Map<String, String> m = new LinkedHashMap<>();
		m.put("transactionId", pay.get("transactionId"));
		m.put("approvalCode", pay.get("approvalCode"));
		m.put("name", c == null ? "" : c.get("firstName") + " " + c.get("lastName"));
		m.put("date", pay.get("paymentDate"));
		m.put("orderNumber", o == null ? "" : o.get("confNumber"));
		m.put("amount", pay.get("total"));
		m.put("driver", d == null ? "" : d.get("driverName"));
		m.put("cabNumber", cab == null ? "" : cab.get("cabNumber"));
		m.put("pickupAddress", o == null ? "" : o.get("pickupStreet1") + ", " + townName(o.get("pickupCity")));
		m.put("dropoffAddress", o == null ? "" : o.get("destStreet1") + ", " + townName(o.get("destCity")));
		return m;
	}

	// ------------------------------------------------------------------------------------------
	// cab pictures and the Google web APIs

	/** A small generated PNG of the cab whose image path this is (no text, so no fonts needed). */
	private Reply image(String path) throws IOException {
		Rec cab = data.first("cab", "image", path);
		if (cab == null)
			return text(404, "No such image");
		BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 64, 40);
		g.setColor(cab.get("fleetId").equals("17") ? new Color(30, 60, 200) : new Color(250, 200, 20));
		g.fillRect(4, 14, 56, 16);
		g.fillRect(16, 6, 30, 10);
		g.setColor(Color.BLACK);
		g.fillOval(10, 26, 10, 10);
		g.fillOval(44, 26, 10, 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	/**
	 * maps.googleapis.com in Google's JSON shapes, from the public places and towns of the data:
	 * place nearby search and details (reference = public place id), geocoding (an address whose
	 * text names a public place, its street or a town) and directions (straight line, road factor,
	 * 25 mph). Errors come as Google's own status values with HTTP 200; a missing key is REQUEST_DENIED.
	 */
	private Reply google(String path, Params q) {
		Map<String, Object> out = new LinkedHashMap<>();
		synchronized (data) {
			if (q.get("key").isEmpty() && path.startsWith("/maps/api/place/")) {
				out.put("status", "REQUEST_DENIED");
				return json(200, out);
			}
			switch (path) {
			case "/maps/api/place/nearbysearch/json" -> {
				double[] at = latLng(q.get("location"));
				double radius = num(q.get("radius"));
				if (at == null || !(radius > 0) || radius > 50000)
					out.put("status", "INVALID_REQUEST");
				else {
					List<Map<String, Object>> results = data.all("publicplace").stream()
							.filter(p -> metres(at, place(p)) <= radius)
							.sorted(Comparator.comparingDouble(p -> metres(at, place(p))))
							.map(this::googlePlace).collect(Collectors.toList());
					out.put("html_attributions", List.of());
					out.put("results", results);
					out.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
				}
			}
			case "/maps/api/place/details/json" -> {
				Rec p = q.get("reference").isEmpty() ? null : data.first("publicplace", "publicPlaceId", q.get("reference"));
				if (q.get("reference").isEmpty())
					out.put("status", "INVALID_REQUEST");
				else if (p == null)
					out.put("status", "NOT_FOUND");
				else {
					out.put("html_attributions", List.of());
					out.put("result", googlePlace(p));
					out.put("status", "OK");
				}
			}
			case "/maps/api/geocode/json" -> {
				// This answers at most one result, found by a substring match against public place
				// names and streets, then town names. The result has no address_components or
				// types, and its location_type is always APPROXIMATE. Google's geocoder can return
				// several results and also does reverse geocoding from a latlng parameter. Here
				// such a request has an empty address and so gets INVALID_REQUEST.
				Rec p = q.get("address").isEmpty() ? null : geocode(q.get("address"));
				List<Map<String, Object>> results = new ArrayList<>();
				if (p != null) {
					Map<String, Object> r = new LinkedHashMap<>();
					r.put("formatted_address", address(p));
					r.put("geometry", Map.of("location", location(place(p)), "location_type", "APPROXIMATE"));
					r.put("place_id", p.get("publicPlaceId").isEmpty() ? "town-" + p.get("townId") : p.get("publicPlaceId"));
					results.add(r);
				}
				out.put("results", results);
				out.put("status", q.get("address").isEmpty() ? "INVALID_REQUEST" : p == null ? "ZERO_RESULTS" : "OK");
			}
			case "/maps/api/directions/json" -> {
				// Each end may be "lat,lng" or address text matched as in geocoding. Google also
				// accepts place_id: prefixes and takes waypoints, mode and alternatives
				// parameters. None of these are read here, and every route is reported as DRIVING.
				double[] from = endpoint(q.get("origin")), to = endpoint(q.get("destination"));
				if (q.get("origin").isEmpty() || q.get("destination").isEmpty())
					out.put("status", "INVALID_REQUEST");
				else if (from == null || to == null) {
					out.put("geocoded_waypoints", List.of());
					out.put("routes", List.of());
					out.put("status", "NOT_FOUND");
				} else
					directions(from, to, out);
			}
			default -> {
				return text(404, "Not found: " + path);
			}
			}
		}
		return json(200, out);
	}

	private void directions(double[] from, double[] to, Map<String, Object> out) {
		double miles = metres(from, to) / 1609.344 * num(data.setting("roadFactor"));
		int seconds = (int) Math.round(miles / 25.0 * 3600); // 25 mph
		String points = polyline(from, to);
		Map<String, Object> step = new LinkedHashMap<>();
		step.put("distance", Map.of("text", String.format(Locale.US, "%.1f mi", miles), "value", Math.round(miles * 1609.344)));
		step.put("duration", Map.of("text", Math.max(1, Math.round(seconds / 60.0)) + " mins", "value", seconds));
		step.put("start_location", location(from));
		step.put("end_location", location(to));
		step.put("polyline", Map.of("points", points));
		step.put("travel_mode", "DRIVING");
		// The leg copies the step's distance, duration and end locations. Google's legs also carry
		// start_address and end_address, which are absent here.
		Map<String, Object> leg = new LinkedHashMap<>(step);
		leg.remove("polyline");
		leg.remove("travel_mode");
		leg.put("steps", List.of(step));
		Map<String, Object> route = new LinkedHashMap<>();
		route.put("legs", List.of(leg));
		route.put("overview_polyline", Map.of("points", points));
		route.put("summary", "");
		out.put("routes", List.of(route));
		out.put("status", "OK");
	}

	/** A public place as a Places result (search and details share it). */
	private Map<String, Object> googlePlace(Rec p) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("name", p.get("name"));
		r.put("reference", p.get("publicPlaceId"));
		r.put("place_id", p.get("publicPlaceId"));
		r.put("vicinity", p.get("street") + ", " + townName(p.get("townId")).split("-")[0]);
		r.put("formatted_address", address(p));
		r.put("geometry", Map.of("location", location(place(p))));
		return r;
	}

	private String address(Rec p) {
		Rec t = town(p.get("townId"));
		String town = t == null ? "" : t.get("townName").split("-")[0] + ", " + t.get("state");
		return (p.get("street").isEmpty() ? "" : p.get("street") + ", ") + town + ", USA";
	}

	/** The public place whose name or street the address holds, else a town it names (as a record with townId, lat, lon). */
	private Rec geocode(String address) {
		String a = address.toLowerCase(Locale.ROOT);
		for (Rec p : data.all("publicplace"))
			if ((!p.get("name").isEmpty() && a.contains(p.get("name").toLowerCase(Locale.ROOT)))
					|| (!p.get("street").isEmpty() && a.contains(p.get("street").toLowerCase(Locale.ROOT))))
				return p;
		for (Rec t : data.all("town"))
			if (a.contains(t.get("townName").split("-")[0].toLowerCase(Locale.ROOT)))
				return new Rec("town").set("townId", t.get("townId")).set("lat", t.get("lat")).set("lon", t.get("lon"));
		return null;
	}

	/** "lat,lng" or an address. */
	private double[] endpoint(String s) {
		double[] at = latLng(s);
		if (at != null || s.isEmpty())
			return at;
		Rec p = geocode(s);
		return p == null ? null : place(p);
	}

	private static double[] latLng(String s) {
		String[] f = s.split(",");
		if (f.length != 2 || Double.isNaN(num(f[0])) || Double.isNaN(num(f[1])))
			return null;
		return new double[] { num(f[0]), num(f[1]) };
	}

	private static double[] place(Rec p) {
		return new double[] { num(p.get("lat")), num(p.get("lon")) };
	}

	private static Map<String, Object> location(double[] at) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("lat", at[0]);
		m.put("lng", at[1]);
		return m;
	}

	private static double metres(double[] a, double[] b) {
		return distance(new Rec("p").set("lat", a[0]).set("lon", a[1]), new Rec("p").set("lat", b[0]).set("lon", b[1])) * 1609.344;
	}

	/** Google's encoded polyline of the straight line from..to in ten parts. */
	private static String polyline(double[] from, double[] to) {
		StringBuilder b = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (int i = 0; i <= 10; i++) {
			long lat = Math.round((from[0] + (to[0] - from[0]) * i / 10) * 1e5), lng = Math.round((from[1] + (to[1] - from[1]) * i / 10) * 1e5);
			encode(lat - lastLat, b);
			encode(lng - lastLng, b);
			lastLat = lat;
			lastLng = lng;
		}
		return b.toString();
	}

	private static void encode(long v, StringBuilder b) {
		long u = v < 0 ? ~(v << 1) : v << 1;
		while (u >= 0x20) {
			b.append((char) ((0x20 | (u & 0x1f)) + 63));
			u >>= 5;
		}
		b.append((char) (u + 63));
	}

	// ------------------------------------------------------------------------------------------
	// helpers

	private Rec customer(String id) {
		Rec c = id.isEmpty() ? null : data.first("customer", "customerId", id);
		if (c == null)
			throw new Bad("ERROR-Customer not found");
		return c;
	}

	private Rec findUserName(String un) {
		for (Rec c : data.all("customer"))
			if (!un.isEmpty() && c.get("userName").equalsIgnoreCase(un))
				return c;
		return null;
	}

	private Rec byUserName(String un) {
		Rec c = findUserName(un);
		if (c == null)
			throw new Bad("ERROR-Unknown user name");
		return c;
	}

	private Rec order(String id) {
		return order(id, false);
	}

	/** By order id (or, with byConf, also by confirmation number). */
	private Rec order(String id, boolean byConf) {
		Rec o = id.isEmpty() ? null : data.first("order", "orderId", id);
		if (o == null && byConf && !id.isEmpty())
			o = data.first("order", "confNumber", id);
		if (o == null)
			throw new Bad("ERROR - Order not found");
		return o;
	}

	/** The order named by orderId that belongs to customerId. */
	private Rec customerOrder(Params q) {
		Rec o = order(q.get("orderId"));
		if (!o.get("customerId").equals(q.get("customerId")))
			throw new Bad("ERROR - Order not found");
		return o;
	}

	private Rec cab(Rec order) {
		Rec cab = order.get("cabId").isEmpty() ? null : data.first("cab", "cabId", order.get("cabId"));
		if (cab == null)
			throw new Bad("ERROR: No cab assigned to this order yet");
		return cab;
	}

	private String cabNumber(Rec order) {
		Rec cab = data.first("cab", "cabId", order.get("cabId"));
		return cab == null ? "" : cab.get("cabNumber");
	}

	private Rec driver(Rec cab) {
		Rec d = data.first("driver", "cabId", cab.get("cabId"));
		return d == null ? new Rec("driver") : d;
	}

	/** Town by id, or by name (case-insensitive, also the name before "-DROP OFF ONLY"). */
	private Rec town(String idOrName) {
		for (Rec t : data.all("town"))
			if (t.get("townId").equals(idOrName) || t.get("townName").equalsIgnoreCase(idOrName)
					|| (!idOrName.isEmpty() && t.get("townName").split("-")[0].equalsIgnoreCase(idOrName)))
				return t;
		return null;
	}

	private Rec town(String idOrName, String error) {
		Rec t = town(idOrName);
		if (t == null)
			throw new Bad(error);
		return t;
	}

	private String townName(String id) {
		Rec t = town(id);
		return t == null ? id : t.get("townName");
	}

	private String mail(Rec c, String text) {
		data.add("email", "to", c.get("userName"), "text", text);
		return "sent";
	}

	private String stat(String kind, String name, String orderId) {
		data.add("stat", "kind", kind, "name", name, "orderId", orderId, "time", LocalDateTime.now().format(DATE_TIME));
		return "SUCCESS";
	}

	private static void checkEmail(String email) {
		if (!email.matches("[^@\\s|:]+@[^@\\s|:]+\\.[^@\\s|:]+"))
			throw new Bad("ERROR - Invalid e-mail address " + email);
	}

	private static boolean sameContact(String a, String b) {
		String da = digits(a), db = digits(b);
		return a.equalsIgnoreCase(b) || (da.length() >= 7 && da.equals(db) && !a.contains("@") && !b.contains("@"));
	}

	private static String digits(String s) {
		return s.replaceAll("\\D", "");
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.replace("$", "").trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	/** A whole number in [min, max]; empty means min. */
	private static int count(String s, int min, int max, String what) {
		if (s.isEmpty())
			return min;
		try {
			int n = Integer.parseInt(s);
			if (n >= min && n <= max)
				return n;
		} catch (NumberFormatException e) {
			// falls through to the error
		}
		throw new Bad("ERROR - MSG - Invalid " + what + " " + s);
	}

	private static String str(JsonObject j, String key) {
		return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString().trim() : "";
	}

	/** Straight-line miles between two records with lat/lon. */
	private static double distance(Rec a, Rec b) {
		double la1 = Math.toRadians(num(a.get("lat"))), la2 = Math.toRadians(num(b.get("lat")));
		double dLa = la2 - la1, dLo = Math.toRadians(num(b.get("lon")) - num(a.get("lon")));
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 3958.8 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Joins fields; a field's own "|" or "&&" or line break would break the app's split, so they are replaced. */
	private static String join(String sep, Object... fields) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				b.append(sep);
			b.append(fields[i] == null ? "" : fields[i].toString().replace("|", "/").replace("&&", "&").replaceAll("[\r\n]+", " "));
		}
		return b.toString();
	}

	private static Reply text(int status, String s) {
		return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private Reply json(int status, Object o) {
		return new Reply(status, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}
}
