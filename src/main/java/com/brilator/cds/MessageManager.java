/*
 * Builds request URLs for an order-service backend and hands each one to a new MessageSender, with
 * one static method per server command. Every method takes the same path: pick a base address (a
 * string resource read through the shared resources field, the CDS_URL constant, or a literal
 * host), append a command name and query parameters, parse the text with new URL, and pass it to
 * MessageSender.execute along with the caller's Callback. No method returns a value. In most
 * methods, any exception raised while the URL is being built is turned into text starting with
 * ERROR- and passed to the callback. setResources must run before any method that reads a resource
 * string. Single values usually go through encode, while arguments named param are appended
 * exactly as given.
 */
package com.brilator.cds;

import android.content.res.Resources;

import com.brilator.callback.Callback;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Every member is static, and the only mutable state is the resources field, so all callers in the
 * process share one configuration.
 */
public class MessageManager {
	
	/**
	 * Base address for the methods that do not read a string resource. Those methods work even
	 * before setResources has been called, because nothing on their path touches the resources
	 * field.
	 */
	public static final String CDS_URL = "http://orders.example:8080/AT/servlet/OnlineOrderServices";
	
	/**
	 * Published for other classes to use. The catch blocks in this class build their own messages
	 * prefixed with ERROR- or ERROR:- rather than using this text.
	 */
	public static final String CON_ERROR = "CONNECTION ERROR";
	
	/**
	 * Read by every method whose base address is a string resource. While it is null,
	 * resources.getString throws NullPointerException inside the try block, and the catch reports
	 * it to the callback as ERROR- text.
	 */
	public static Resources resources;
	
	/**
	 * Replaces the shared field. The last value set applies to every later request built from a
	 * resource string, whichever caller made it.
	 */
	public static void setResources(Resources resources) {
		MessageManager.resources = resources;
	}
	
	/**
	 * Example: userName "joe smith", password "p&w" and fleetId "1" produce the login_url value
	 * followed by &u=joe+smith&p=p%26w&fleetId=1&u=ANDROIDORDERING. The parameter u therefore
	 * appears twice, first with the user name and then with the fixed tag.
	 */
	public static void login(String userName, String password, String fleetId, Callback callback) {
		try {
			// The code adds & straight after the resource value, so that value is expected to end
			// inside an existing query string, already holding ? and at least one parameter.
			String u = resources.getString(R.string.login_url) + "&u=" + encode(userName) + "&p=" + encode(password) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			// If the exception carries no message, string concatenation gives ERROR-null. Callers
			// therefore get an ERROR- prefix whether or not there is a description.
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * No caller input goes into this URL. The catch can only be reached by a missing resources
	 * field, an unparsable resource value, or a failure raised inside MessageSender.
	 */
	public static void getVersion(Callback callback) {
		try {
			// The fixed app=fg pair is sent with every version check, whatever the caller.
			String u = resources.getString(R.string.cds_url) + "?command=appVersion&app=fg&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Both IDs are form-encoded, so an ID with spaces or & cannot split into extra query
	 * parameters. For example, "12 34" is sent as 12+34.
	 */
	public static void retrieveCustomer(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=retrieveCustomer&customerId=" + encode(customerId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Sends the same command as getCustomerCommonPlaces. Only the order of the tag and fleetId in
	 * the query differs.
	 */
	public static void retrieveCommonPlaces(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=retrieveCustomerCommonPlaces&customerId=" + encode(customerId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Sends the same getTownNamesOnly command as getTowns, with fleetId placed before the tag
	 * instead of after it.
	 */
	public static void retrieveTowns(String state, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getTownNamesOnly&state=" + encode(state) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * param is appended verbatim after the command, so it must begin with & and already be
	 * encoded. For example, "&customerId=7" gives
	 * ?u=FGApp&command=addOrderForId&customerId=7&u=ANDROIDORDERING.
	 */
	public static void addOrder(String param, Callback callback) {
		try {
			// The query sets u twice, to FGApp first and to the ANDROIDORDERING tag last.
			String u = resources.getString(R.string.cds_url) + "?u=FGApp&command=addOrderForId" + param + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Takes no arguments, so the URL is the same on every call apart from the cds_url resource
	 * value.
	 */
	public static void getFortGordonLocations(Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getFGLocs&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * The code places & between the command and param itself, so param must not begin with &. For
	 * example, "orderId=5" gives command=getOrderCabNumber&orderId=5&fleetId=....
	 */
	public static void getCabAndOrderId(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getOrderCabNumber&" + param + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * All three values are form-encoded. The fixed u=FGApp comes before them and the
	 * ANDROIDORDERING tag comes after them.
	 */
	public static void cancelOrder(String orderId, String custId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=cancelOrder&u=FGApp&orderId=" + encode(orderId) + "&customerId=" + encode(custId) + "&fleetId=" + encode(fleetId)  + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Uses the fixed CDS_URL base instead of the resource. user and fleetId are encoded, but
	 * orderId and custId are inserted as given, so they must already be URL-safe.
	 */
	public static void cancelOrder(String orderId, String custId, String user, String fleetId, Callback callback) {
		try {
			String u = CDS_URL + "?command=cancelOrder&u=" + encode(user) + "&orderId=" + orderId + "&customerId=" + custId + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Each Integer is turned into decimal text by concatenation, so orderId 42 and custId 7 become
	 * &orderId=42&customerId=7. A null Integer is written as the text null.
	 */
	public static void cancelOrder(Integer orderId, Integer custId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=cancelOrder&u=FGApp&orderId=" + orderId + "&customerId=" + custId + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Unlike most requests here, this one tags itself with u=ONLINE rather than ANDROIDORDERING.
	 */
	public static void findOpenOrders(String custId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=findOpenOrders&customerId=" + encode(custId) + "&fleetId=" + encode(fleetId) + "&u=ONLINE";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Both orderId and fleetId are form-encoded before they are appended.
	 */
	public static void requestETA(String orderId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=requestETA&orderId=" + encode(orderId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * eventId is inserted as given, so it must already be URL-safe.
	 */
	public static void checkETA(String eventId, String fleet, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=checkETA&eventId=" + eventId + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The server parameter names differ from the argument names: orderId goes out as oid and
	 * custId as custId. All three values are form-encoded.
	 */
	public static void sendEnRouteMessage(String orderId, String custId, String cabNum, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=enroute&oid=" + encode(orderId) + "&custId=" + encode(custId) + "&cabNum=" + encode(cabNum) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * reg is appended directly to the signup_url value with no separator added, so it must carry
	 * its own & and be pre-encoded.
	 */
	public static void registerUser(String reg, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.signup_url) + reg + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Applies application/x-www-form-urlencoded encoding with UTF-8. For example, "a b&c=d"
	 * becomes a+b%26c%3Dd. UTF-8 is a charset every Java runtime must support, so the declared
	 * UnsupportedEncodingException is not raised for this name. A null str makes URLEncoder throw
	 * NullPointerException, which the callers' catch blocks report.
	 */
	private static String encode(String str) throws UnsupportedEncodingException {
		return URLEncoder.encode(str, "UTF-8");
	}
	/**
	 * Uses the fixed CDS_URL base. user goes in unencoded right after ?u=, and only fleetId is
	 * encoded.
	 */
	public static void addOrder(String param, String user, String fleetId, Callback callback) {
		try {
			String u = CDS_URL + "?u=" + user + "&command=addOrderForId" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * param follows the command directly, so it must begin with & and be pre-encoded. The base is
	 * the fixed CDS_URL.
	 */
	public static void retrievePublicPlaceInfoForMac(String param, Callback callback) {
		try {
			String u = CDS_URL + "?command=getPPInfo" + param + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Same structure as retrievePublicPlaceInfoForMac: the CDS_URL base, then the command, then
	 * the caller-formatted param, then the tag.
	 */
	public static void retrieveBarAppOrdersStatus(String param, Callback callback) {
		try {
			String u = CDS_URL + "?command=getBarAppOrders" + param + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * This overload expects param to hold the order and customer fields already formatted,
	 * starting with &. It appends only fleetId and the tag.
	 */
	public static void cancelOrder(String param, String fleetId, Callback callback) {
		try {
			String u = CDS_URL + "?command=cancelOrder" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The order ID is sent under the name eventId, inserted as given on the fixed CDS_URL base.
	 */
	public static void checkETA(String orderId, Integer cust, Callback callback) {
		try {
			String u = CDS_URL + "?command=checkETA&eventId=" + orderId + "&u=ANDROIDORDERING" + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Builds the same query as login on the at_login_url resource, so that resource must also
	 * already contain a query start.
	 */
	public static void loginAT(String userName, String password, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_login_url) + "&u=" + encode(userName) + "&p=" + encode(password) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Same query as login, built on the ac_login_url resource.
	 */
	public static void loginAC(String userName, String password, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.ac_login_url) + "&u=" + encode(userName) + "&p=" + encode(password) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Same query as login, built on the acet_login_url resource.
	 */
	public static void loginACET(String userName, String password, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.acet_login_url) + "&u=" + encode(userName) + "&p=" + encode(password) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * param comes straight after the at_signup_url value. Here fleetId is placed after the tag,
	 * where most methods put it before.
	 */
	public static void signupAT(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_signup_url) + param + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
		}
	}
	/**
	 * The ac_signup_url value is followed by param and the tag. No fleetId is added.
	 */
	public static void signupAC(String param, Callback callback) {
		try {
			String u = resources.getString(R.string.ac_signup_url) + param + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
		}
	}
	/**
	 * The acet_signup_url value is followed by param and the tag, with no fleetId.
	 */
	public static void signupACET(String param, Callback callback) {
		try {
			String u = resources.getString(R.string.acet_signup_url) + param + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
		}
	}
	/**
	 * The command is spelled retrievecustomer in lower case, unlike the retrieveCustomer used by
	 * retrieveCustomer. Anyone changing either method should keep the exact spelling each one
	 * sends.
	 */
	public static void getCustomerDetail(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=retrievecustomer&customerId=" + encode(customerId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Sends the same command as retrieveCommonPlaces, with the tag placed before fleetId.
	 */
	public static void getCustomerCommonPlaces(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=retrieveCustomerCommonPlaces&customerId=" + encode(customerId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Both customerId and fleetId are form-encoded before retrieveContacts is sent.
	 */
	public static void getCustomerContacts(String customerId,  String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=retrieveContacts&customerId=" + encode(customerId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	public static void addContact(String customerId, String contact, String type, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=addContact&customerId=" + encode(customerId) + "&contact=" + encode(contact)
					+ "&type=" + encode(type) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * customerContactId is sent under the server name contactId.
	 */
	public static void removeContact(String customerId, String customerContactId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=removeContact&customerId=" + encode(customerId) + "&contactId=" 
					+ encode(customerContactId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The command is spelled addCommonPlaces, in the plural. param must begin with & and carry
	 * encoded place fields.
	 */
	public static void addCommonPlace(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=addCommonPlaces" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * customerCommonPlaceId is sent under the server name placeId.
	 */
	public static void removeCommonPlace(String customerId, String customerCommonPlaceId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=removeCommonPlace&customerId=" + encode(customerId) + "&placeId=" 
					+ encode(customerCommonPlaceId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * stateCode is sent as state. The query matches retrieveTowns apart from parameter order.
	 */
	public static void getTowns(String stateCode, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getTownNamesOnly&state=" + encode(stateCode) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * param follows the command directly and must begin with &. Only fleetId is encoded here.
	 */
	public static void addAirportOrder(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=addAirportOrderForId" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * Example: param "&customerId=7" with fleetId "2" gives
	 * ?command=addOrderForId&customerId=7&fleetId=2&u=ANDROIDORDERING on the cds_url base.
	 */
	public static void addOrderForId(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=addOrderForId" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The base comes from public_place_finder_url, and ? is added here, so that resource must not
	 * already hold a query. publicPlace is inserted as given, while cityOrZip is encoded.
	 */
	public static void findPublicPlaces(String cityOrZip, String publicPlace, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.public_place_finder_url) + "?pp=" + publicPlace + "&city=" + encode(cityOrZip)  + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The command sent is getEstimatedRate. param carries the trip fields and must begin with &.
	 */
	public static void getEstimateRate(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getEstimatedRate" + param + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The base comes from street_finder_url, with ? added here. street is inserted as given, while
	 * the city is encoded.
	 */
	public static void findStreets(String street, String cityOrZip, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.street_finder_url) + "?street=" + street + "&city=" + encode(cityOrZip)  + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * param holds every changed order field and must begin with &. This method adds only fleetId
	 * and the tag.
	 */
	public static void updateOrder(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=updateOrder" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	
	/**
	 * Airport version of updateOrder, with the same query layout and a different command.
	 */
	public static void updateAirportOrder(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=updateAirportOrder" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	
	/**
	 * refId is encoded and sent as refId to getOrderDetails.
	 */
	public static void getOrderDetail(String refId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getOrderDetails&refId=" + encode(refId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Picks the host by fleet: exactly "3" selects the first literal address, and any other value,
	 * including null, selects the second. "3".equals(null) is false, so a null fleetId fails here
	 * only later, when encode is reached.
	 */
	public static void forgotPassword(String emailId, String fleetId, Callback callback) {
		try {
			String u = "3".equals(fleetId) ? ("http://www.fleet-three.example/app/servlet/SmartApp?command=forgotPass&email=" + encode(emailId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId)) : ("http://www.fleet-one.example/ATOnlineOrderWeb/servlet/SmartApp?command=forgotPass&email=" + encode(emailId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId));
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Uses a single literal host whatever fleetId is passed, with the same forgotPass query as
	 * forgotPassword.
	 */
	public static void forgotPasswordACET(String emailId, String fleetId, Callback callback) {
		try {
			String u = ("http://www.fleet-two.example/servlet/SmartApp?command=forgotPass&email=" + encode(emailId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId));
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Sends processAPO with the encoded order and customer IDs, followed by the tag and then
	 * fleetId.
	 */
	public static void processAPO(String orderId, String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=processAPO&orderId=" + encode(orderId) + "&customerId=" + encode(customerId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Same parameter layout as processAPO, with the getCabForOrder command.
	 */
	public static void getCabForOrder(String orderId, String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getCabForOrder&orderId=" + encode(orderId) + "&customerId=" + encode(customerId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The agrt=ANDROID pair is fixed. The customer ID is encoded and sent under the short name
	 * cid.
	 */
	public static void updateDisclaimerStatus(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=updateDisclaimerStatus&agrt=ANDROID&cid=" + encode(customerId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Asks with the isDoublingEnabledv2 command. All three values are encoded.
	 */
	public static void isDoublingEnabledv2(String customerId, String orderId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=isDoublingEnabledv2&customerId=" + encode(customerId) + "&orderId=" + encode(orderId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Sends agreeDouble without an agree value. agreeDoubleAT sends the same command with one.
	 */
	public static void agreeDouble(String customerId, String orderId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=agreeDouble&customerId=" + encode(customerId) + "&orderId=" + encode(orderId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * agree is encoded and placed first, so any text the caller chooses is passed safely as a
	 * single parameter.
	 */
	public static void agreeDoubleAT(String agree, String customerId, String orderId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=agreeDouble&agree=" + encode(agree) + "&customerId=" + encode(customerId) + "&orderId=" + encode(orderId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Takes no arguments and sends no fleetId, only the command and the tag.
	 */
	public static void getStates(Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getStates&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Sends getCreditCardsInfo. getCustomerCreditCards builds the same layout with a different
	 * command.
	 */
	public static void getCustomerCreditCardDetails(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getCreditCardsInfo&customerId=" + encode(customerId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The card ID is encoded and sent under the server name ccId.
	 */
	public static void removeCreditCard(String creditCradId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=deleteCreditCardInfo&ccId=" + encode(creditCradId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The code adds & after the command, so param must begin with a bare name=value pair, not with
	 * &.
	 */
	public static void insertCreditCardInfo(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=insertCreditCardInfo&" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Unlike insertCreditCardInfo, this method adds no & before param, so param must start with &.
	 * fleetId is inserted as given.
	 */
	public static void UpdateCreditCard(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=updateCreditCardInfo" + param + "&fleetId=" + fleetId+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Uses the CDS_URL base with user unencoded after ?u=. No fleetId is appended, unlike the
	 * three-argument overload.
	 */
	public static void addOrder(String param, String user, Callback callback) {
		try {
			String u = CDS_URL + "?u=" + user + "&command=addOrderForId" + param+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The narrowest cancelOrder overload: everything after the command comes from param, apart
	 * from the tag.
	 */
	public static void cancelOrder(String param, Callback callback) {
		try {
			String u = CDS_URL + "?command=cancelOrder" + param+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The base is the cc_url resource, with ? added here. userId=droid is fixed, and the card and
	 * customer IDs are encoded.
	 */
	public static void CheckCreditCard(String creditCradId, String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cc_url) + "?creditCardId=" + encode(creditCradId) + "&customerId=" + encode(customerId) + "&userId=droid&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * customerId is inserted as given, so it must already be URL-safe. Only fleetId is encoded.
	 */
	public static void findCustomerRecentOrdersForPayment(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=findCustomerRecentOrders&customerId=" + customerId + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Same layout as findCustomerRecentOrdersForPayment, with the ForEPayment command.
	 */
	public static void findCustomerRecentOrdersForEPayment(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=findCustomerRecentOrdersForEPayment&customerId=" + customerId + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Both IDs are encoded before getCustomerCreditCards is sent.
	 */
	public static void getCustomerCreditCards(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getCustomerCreditCards&customerId=" + encode(customerId) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The cab number is encoded, so a value with spaces still forms one parameter.
	 */
	public static void getCabDrivers(String cabNumber, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getCabDrivers&cabNumber=" + encode(cabNumber) + "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The command sent is processCreditCard. param must begin with &, and fleetId is inserted as
	 * given.
	 */
	public static void processCreditcardPayment(String param, String fleetId, Callback callback) {
		try{
			String u = resources.getString(R.string.cds_url) + "?command=processCreditCard" + param + "&fleetId=" + fleetId+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Uses the CDS_URL base, with the cab number sent as cabId. No value is encoded, so all three
	 * must already be URL-safe.
	 */
	public static void getCab104Coordinates(String cabNumber, String orderId, String fleetId, Callback callback) {
		try {
			String u = CDS_URL + "?command=get104Coords&cabId="+ cabNumber + "&orderId=" + orderId + "&fleetId=" + fleetId+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			// This catch and the next two use the prefix ERROR:- rather than ERROR-. Code that
			// checks prefixes must accept both.
			callback.onMessage("ERROR:-"+e.getMessage());
		}
		
	}
	/**
	 * The order ID is sent under the short name oid, with no fleetId.
	 */
	public static void getCabDetails(String orderId, Callback callback) {
		try {
			String u = CDS_URL + "?command=getOrderCabAndDriverInfo&oid="+ orderId + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR:-"+e.getMessage());
		}
		
	}
	/**
	 * The isCabNumber=true flag is always sent with this command.
	 */
	public static void getCabLocation(String orderId, String fleetId, Callback callback) {
		try {
			String u = CDS_URL + "?command=getOrderCabLocation&isCabNumber=true&orderId="+ orderId + "&fleetId=" + fleetId+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR:-"+e.getMessage());
		}
		
	}
	/**
	 * The command sent is retrieveOrderCabNumber, on the CDS_URL base, with values inserted as
	 * given.
	 */
	public static void getOrderCabNumber(String orderId, String fleetId, Callback callback) {
		try {
			String u = CDS_URL + "?command=retrieveOrderCabNumber&orderId="+ orderId + "&fleetId=" + fleetId+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The whole rating is encoded as a single value, so a caller that packs several fields into it
	 * keeps them inside driverRating.
	 */
	public static void insertDriverRating(String driverRating, String fleetId, Callback callback) {
		try {
			String u = CDS_URL + "?command=insertDriverRating&driverRating="+ encode(driverRating) + "&fleetId=" + fleetId+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Both IDs are encoded. The tag comes before fleetId.
	 */
	public static void findCustomerMostRecentRide(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=findCustomerMostRecentRide&customerId="+ encode(customerId) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * All four values are encoded. macAddr is sent under the name macAddress.
	 */
	public static void registerDeviceForNotification(String customerId, String regId, String macAddr, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=registerDeviceForNotification&customerId="
							+ encode(customerId) + "&regId=" + encode(regId) + "&macAddress=" + encode(macAddr) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Mirrors registerDeviceForNotification but sends no MAC address.
	 */
	public static void unregisterDeviceForNotification(String customerId, String regId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=unregisterDeviceForNotification&customerId=" + encode(customerId) +  "&regId=" + encode(regId)  + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	
	/**
	 * Sends findPastOrders with the encoded customer and fleet IDs.
	 */
	public static void findPastOrders(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=findPastOrders&customerId=" + encode(customerId) +  "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The card and customer IDs are inserted as given, and only fleetId is encoded.
	 */
	public static void markAsDefaultCard(String creditCardId, String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url)+ "?command=markAsDefaultCard&creditCardId=" + creditCardId + "&customerId=" + customerId +  "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The command sent is validateCorpAcctAndVoucherType. All three values go in as given, so they
	 * must be URL-safe.
	 */
	public static void validateCorporateAccount(String accountNumber, String voucherType, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=validateCorpAcctAndVoucherType&accountNumber=" + accountNumber + "&voucherType=" + voucherType + "&fleetId=" + fleetId + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The command sent is paymentHistory, with values inserted as given.
	 */
	public static void customerPaymentHistory(String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url)+ "?command=paymentHistory&customerId=" + customerId + "&fleetId=" + fleetId +  "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Only contact is encoded, so contact text with @ or & survives. The type and ID values must
	 * already be URL-safe.
	 */
	public static void updateContact(String customerId, String contact, String type, String customerContactId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=updateContact&customerId=" + customerId + "&contact="
					+ encode(contact)	+ "&type=" + type + "&customerContactId=" + customerContactId + "&fleetId=" + fleetId + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Sends updateCommonPlacesV2. addCommonPlace sends the plural addCommonPlaces instead.
	 */
	public static void updateCommonPlace(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=updateCommonPlacesV2" + param + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * refId is sent under the name orderId with the findOpenOrderDetail command.
	 */
	public static void findOrderDetail(String refId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=findOpenOrderDetail&orderId=" + refId + "&fleetId=" + encode(fleetId)+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The at_process_app_requests value must already contain a query start, since & is appended to
	 * it directly. userName is inserted as given.
	 */
	public static void processAppRequests(String userName, Callback callback) {
		try {
			String u = resources.getString(R.string.at_process_app_requests) + "&u=" + userName + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The base comes from at_online, a different resource from the at_online_url used further
	 * down.
	 */
	public static void airportTerminalAirlines(String param, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online) + "?command=fetchAirlines" + param + "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The command sent is verifyCreditCardPin2. param must begin with &.
	 */
	public static void verifyPhoneNumberforCCOF(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=verifyCreditCardPin2" + param + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * param must begin with & and carry the card fields the server needs to resend the PIN.
	 */
	public static void resendCreditCardPin(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=resendCreditCardPin" + param + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Builds the query in the same order as verifyPhoneNumberforCCOF: command, param, tag, then
	 * the encoded fleetId.
	 */
	public static void findAPO(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=findAPO" + param + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Same layout as findAPO, with the processAPOTime command.
	 */
	public static void processAPOTime(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=processAPOTime" + param + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * param must begin with & and carry the call statistics fields.
	 */
	public static void recordCallDriverStats(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=recordCallDriverStats" + param + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * Sends lookupContact with the caller-formatted param.
	 */
	public static void lookupContact(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=lookupContact" + param + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The query contains only the command and param. No tag or fleetId is appended.
	 */
	public static void doesCustomerExist(String param, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=doesCustomerExist" + param;
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * fleetId is inserted as given, and no tag is appended.
	 */
	public static void validateCoupon(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=validateCoupon" + param+"&fleetId=" + fleetId;
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * The order ID is sent as oid, with no tag.
	 */
	public static void getOrderDivision(String orderId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getOrderDivision&oid=" + orderId;
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * On success neither MessageSender nor the callback is used. The callback is reached only when
	 * reading the resource or parsing the address throws.
	 */
	public static void getTownDivision(String tid, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=getTownDivision&tid=" + tid;
			// Only validates the URL; no request is sent.
			new URL(u);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	/**
	 * param follows the command directly and must begin with &. No tag is appended.
	 */
	public static void sendGoogleAPIStats(String param, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=googleApiStats" + param;
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	
	}
	/**
	 * The fixed fx=y pair sits between the tag and fleetId. The phone number is encoded, so a + or
	 * a space in it survives.
	 */
	public static void getCustomerRecentPlaces(String cusId, String phone, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url)+ "?command=recentOrders&customerId=" + encode(cusId) +  "&ph=" + 
							encode(phone) +  "&u=ANDROIDORDERING&fx=y&fleetId=" + encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	
	}
	/**
	 * Uses the at_online_url base. The email is encoded, so @ is sent as %40.
	 */
	public static void sendAuthenticationEmail(String emailId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=sendAuthenticationEmail&email="+ 
					encode(emailId) +  "&u=ANDROIDORDERING&fleetId="+ encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The argument is sent under the name contact to searchCustomersUsingContact, encoded as one
	 * value.
	 */
	public static void sendForgotUsernameRequest(String cityStateZip, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=searchCustomersUsingContact&contact="+ 
					encode(cityStateZip) +  "&u=ANDROIDORDERING&fleetId="+ encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Sends the encoded webUserId with the sendLostUserNameEmail command.
	 */
	public static void sendLostUserNameEmail(String webUserId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=sendLostUserNameEmail&webUserId="+ 
					encode(webUserId) +  "&u=ANDROIDORDERING&fleetId="+ encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * All four credential values are encoded, so & or = inside a password cannot break the query.
	 * The confirmation is sent as confirmNewPass.
	 */
	public static void sendPasswordChangeRequest(String username, String oldPass, String newPass, String confPass, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=changeUserPassword&un="+ 
					encode(username) +  "&oldPass=" + 
					encode(oldPass) + "&newPass=" +
					encode(newPass) + "&confirmNewPass=" +
					encode(confPass) + "&u=ANDROIDORDERING&fleetId="+ 
					encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * The customer ID is sent as cid next to the encoded user name.
	 */
	public static void sendUsernameChangeRequest(String username, String customerId, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=changeUserName&un="+ 
					encode(username) +  "&cid=" + 
					encode(customerId) + "&u=ANDROIDORDERING&fleetId="+ 
					encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	
	/**
	 * The URL order differs from the argument order: arrAirportCode is written before flightNum.
	 * All values are encoded.
	 */
	public static void verifyFlightInformation(String pickupDate, String pickupTime, String airlineName, String flightNumber, String arrivalAirportCode, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=verifyFlightInfo&pickupDate="+ 
					encode(pickupDate) +  "&pickupTime=" + 
					encode(pickupTime) + "&airlineName=" +
					encode(airlineName) + "&arrAirportCode=" +
					encode(arrivalAirportCode) + "&flightNum=" +
					encode(flightNumber) + "&u=ANDROIDORDERING&fleetId="+ encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * Sends getCustomerDivision with the encoded user name as un.
	 */
	public static void getDivisionIdFromUsername(String username, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=getCustomerDivision&un="+ 
					encode(username) + "&u=ANDROIDORDERING&fleetId="+ encode(fleetId);
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
	}
	/**
	 * The tag comes before param here, so param must begin with &. fleetId is inserted as given.
	 */
	public static void validateDesiredCab(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.cds_url) + "?command=isCabAllowedToTakeOrder&u=ANDROIDORDERING" + param + "&fleetId=" + fleetId;
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
	
	/**
	 * Uses the at_online_url base. param must begin with &, and fleetId is inserted as given.
	 */
	public static void deleteUserProfile(String param, String fleetId, Callback callback) {
		try {
			String u = resources.getString(R.string.at_online_url) + "?command=deleteUserProfile" + param + "&fleetId=" + fleetId+ "&u=ANDROIDORDERING";
			URL url = new URL(u);
			MessageSender sender = new MessageSender(callback);
			sender.execute(url);
		}catch (Exception e) {
			callback.onMessage("ERROR-"+e.getMessage());
		}
		
	}
}
