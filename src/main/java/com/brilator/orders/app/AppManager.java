/*
 * Holds the app's session state in static fields that every screen shares without creating
 * instances: the logged-in customer, the order being built, lists of towns, states, contacts and
 * cards, and many UI flags. Static helpers work on that state or stand alone. The town and state
 * lookups search townsState1, townsState2 and allStates and return null until those lists are
 * filled, while resetUser and resetOrder reinitialize parts of the state. Other helpers
 * RSA-encrypt strings with a bundled public key, read text assets, check email and phone input,
 * and build an HTTP Basic auth header.
 */
package com.brilator.orders.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Patterns;

import com.brilator.orders.databeans.AppNotificationUserViewDataBean;
import com.brilator.orders.databeans.AppOrderInvoice;
import com.brilator.orders.databeans.CCOFPaymentDetailDataBean;
import com.brilator.orders.databeans.Customer;
import com.brilator.orders.databeans.CustomerCommonPlaceDataBean;
import com.brilator.orders.databeans.CustomerContact;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.CustomerRecentsDataBean;
import com.brilator.orders.databeans.DirectBillingAccount;
import com.brilator.orders.databeans.ExistingOrder;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.databeans.OrderPaymentBean;
import com.brilator.orders.databeans.OrderPickupBean;
import com.brilator.orders.databeans.PlacesList;
import com.brilator.orders.databeans.PreferredDriverBean;
import com.brilator.orders.databeans.PublicPlace;
import com.brilator.orders.databeans.State;
import com.brilator.orders.databeans.Town;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class AppManager {
	public static boolean showPrecisionLaunchPopup;
	public static boolean showReturnRidePopup;
	public static boolean isEditCreditCard = false;
	public static boolean isRegistration = false;
	public static final String COUNT_DOWN_TIMER = "count_down_timer";
	public static boolean isLuggageChecked = false;
	public static final int CUSTOMER_PROFILE_NUM_ITEMS = 4;
	public static final int ORDER_NUM_ITEMS = 3;
	public static boolean isFoodAndGroceryDeliveryAvailable = false;
	public static String citySelected = "";
	public static final String OHARE ="1156";
	public static String FLEET_ID = "1";
	public static String AB_FLEET_ID = "17";
	public static String APP_USER = "ANDROIDORDERING";
	/**
	 * A bare "RSA" transformation, shared by encrypt and encryptWithPemKey, so the provider picks
	 * the mode and padding.
	 */
	public static final String ALGORITHM = "RSA";
	/**
	 * encryptWithPemKey opens this name from assets; encrypt instead loads a classpath resource of
	 * the same name through the context's class.
	 */
	public static final String PUBLIC_KEY_FILE = "publickey.key";
	public static final String BUSINESS = "1";
	public static final String MIDWAY ="1179";
	public static final String RESIDENCE="0";
	public static final String TAG = "AppManager";
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.brilator.orders.ui.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	public static final String ENABLE_RESEND_PIN_ACTION =
			"enable_resend_verification_pin";
	public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION =2;
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Your API key from Google APIs Console App
	 */
	public static final String YOUR_API_KEY = "YOUR_API_KEY";

	/**
	 * These arrays stay null until something assigns them; nothing in this class creates them.
	 */
	public static Boolean[] checkSelectedArrivalTime;
	public static Boolean[] checkSelectedDriver;
	public static Boolean[] checkSelectedDriving;
	public static Boolean[] checkSelectedPricing;
	public static Boolean[] checkSelectedVehicleCondition;

	/**
	 * Mutable session data shared through static access; nothing here is synchronized, so access
	 * from several threads is not coordinated.
	 */
	public static Customer customerInfo = new Customer();
	public static Map<String, List<String>> terminalAirlines = new HashMap<String, List<String>>();
	public static List<String> airlines = new ArrayList<String>();
	public static List<CustomerCommonPlaceDataBean> customerCommonPlaces = new ArrayList<CustomerCommonPlaceDataBean>();
	public static CustomerCommonPlaceDataBean editCustomerComonPlace = new CustomerCommonPlaceDataBean();
	public static CustomerRecentsDataBean editCustomerRecentPlace = new CustomerRecentsDataBean();
	public static boolean setPickupAsDrop = false;
	public static List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();
	public static CustomerContact editCustomerContact = new CustomerContact();
	public static List<CustomerCreditCard> customerCreditsList = new ArrayList<CustomerCreditCard>();
	public static CustomerCreditCard defaultCreditCard = new CustomerCreditCard();
	public static List<ExistingOrder> existingOrders = new ArrayList<ExistingOrder>();
	public static List<ExistingOrder> pastOrders = new ArrayList<ExistingOrder>();
	public static List<OrderPaymentBean> paymentOrders = new ArrayList<OrderPaymentBean>();
	public static List<CCOFPaymentDetailDataBean> CCOFPaymentHistory = new ArrayList<CCOFPaymentDetailDataBean>();
	public static List<Town> townsState1 = new ArrayList<Town>();
	public static List<Town> townsState2 = new ArrayList<Town>();
	public static List<State> allStates = new ArrayList<State>();
	public static List<PublicPlace> businessesList = new ArrayList<PublicPlace>() ;
	public static List<String> streetList = new ArrayList<String>();
	/**
	 * Starts as null, unlike most beans here, so readers must check it before use.
	 */
	public static PlacesList nearPlaces ;
	public static Order order = new Order();

	public static List<CustomerCreditCard> creditCardList = new ArrayList<CustomerCreditCard>();
	public static List<String> cabDrivers = new ArrayList<String>();
	public static List<DirectBillingAccount> dbAccountsList = new ArrayList<DirectBillingAccount>();
	public static List<CustomerRecentsDataBean> customerRecentsList = new ArrayList<CustomerRecentsDataBean>();
	public static List<PreferredDriverBean> preferedDriverBeanList = new ArrayList<PreferredDriverBean>();
	public static AppOrderInvoice invoice = new AppOrderInvoice();
	public static OrderPaymentBean orderPaymentBean = new OrderPaymentBean();
	public static OrderPickupBean orderPickup = new OrderPickupBean();
	/**
	 * recentOrder and driverRatingBean start as null rather than as empty beans, so readers must
	 * check for null.
	 */
	public static OrderPaymentBean recentOrder =null;
	public static AppNotificationUserViewDataBean driverRatingBean = null;
	public static CustomerCreditCard creditCard = new CustomerCreditCard();

	public static String previousActivity = "";
	public static boolean isResidencePickup = true;
	public static boolean isbusinessPickup =true;
	public static int airportPickupIndex = 0;
	public static boolean airportReturnRide = false;
	public static boolean isEditPickup = false;
	public static boolean isEditDropoff = false;
	public static Order editOrder = new Order();
	public static boolean isCreditCardInfoAvailable = false;
	public static boolean editOrderToAirport = false;
	public static String rateText = "";
	public static String americanBlueRate = "";
	public static String americanTaxiVanRate = "";

	public static Boolean exitApp = false;
	public static Boolean isChicagoCitySelected = false;
	public static Boolean tryAutoLogin = true;
	private static String test = null;
	public static boolean isGooglePayAvailable = false;

	public static String macAddress = null;
	public static NotificationManager mNotificationManager = null;

	public static Boolean showNote = false;
	public static boolean isGooglePayPaymentMethod = false;

	/**
	 * Codes for the chosen payment option, numbered from zero.
	 */
	public static final Integer PAYMENT_OPTION_PAY_IN_TAXI = 0;
	public static final Integer PAYMENT_OPTION_MOBILE_PAY = 1;
	public static final Integer PAYMENT_OPTION_PAYING_FOR_SOMEONE_ELSE = 2;
	public static final Integer PAYMENT_OPTION_E_TICKET = 3;

	public static int currentCustomerProfileTab = 0;
	public static int currentManageOrderTab = 0;
	public static boolean showCreditCardExpiryAlert = true;
	public static boolean alertAPO = false ;
	public static boolean ccofPinSMSSent = false;
	public static boolean resetCCOFPinAndCVV=false;
	public static boolean isCreditCardActivationRequired = false;
	public static boolean isDirectBillingPaymentMethod = false;
	public static String authorizePaymentKey = "";
	public static String cabDivision = "";

	public static void displayMessage(Context context, String message)
	{
		// Sends a broadcast for DISPLAY_MESSAGE_ACTION with the message under EXTRA_MESSAGE; no
		// package is set on the intent, so delivery depends on which receivers registered for that
		// action.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
	public static void resetUser() {
		// Assigns fresh lists rather than clearing the old ones, so code still holding a former
		// list keeps its old contents. The order, the credit card lists and the payment fields are
		// left as they are; resetOrder handles the order.
		customerInfo = new Customer();
		customerCommonPlaces = new ArrayList<CustomerCommonPlaceDataBean>();
		customerRecentsList = new ArrayList<CustomerRecentsDataBean>();
		customerContacts = new ArrayList<CustomerContact>();
		townsState2 = new ArrayList<Town>();
		townsState1 = new ArrayList<Town>();
		existingOrders = new ArrayList<ExistingOrder>();
		businessesList = new ArrayList<PublicPlace>();
		streetList = new ArrayList<String>();
		dbAccountsList = new ArrayList<DirectBillingAccount>();
		previousActivity = "";
		airportPickupIndex = 0;
		isResidencePickup = true;
		isbusinessPickup = true;
		// These become null, not fresh beans as at class load, so later readers must check for
		// null before use.
		editCustomerComonPlace = null;
		editCustomerContact = null;

	}

	public static String getCurrentTime(String formatString) {
		// Uses the default locale; for example, the pattern "HH:mm" at five past two in the
		// afternoon gives "14:05". An invalid pattern throws IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		return formatter.format(new Date());
	}
	public static String getFormattedTime(String timeStamp, String formatString) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		// The deprecated Date(String) constructor parses timeStamp with Date.parse; text it cannot
		// parse throws IllegalArgumentException, which goes on to the caller.
		return formatter.format(new Date(timeStamp));
	}


	public static void resetOrder() {
		// Restores the pickup defaults and a blank Order, and leaves the lists and the customer
		// data untouched.
		previousActivity = "";
		airportPickupIndex = 0;
		isResidencePickup = true;
		isbusinessPickup = true;
		order = new Order();
	}
	public static String getTownName(String townId, String stateCode) {
		String townName = null;
		// A null state code searches townsState1 first and falls back to townsState2 only when
		// nothing matched there.
		if(stateCode==null) {
			for(Town town: AppManager.townsState1) {
				// There is no break, so if several towns share the id, the last match in the list
				// wins; a null townId throws NullPointerException when the list is not empty.
				if(townId.equalsIgnoreCase(town.getTownId())) {
					townName =  town.getTownName();
				}
			}
			if(townName!=null) {
				return townName;
			}

			for(Town town: AppManager.townsState2) {
				if(townId.equalsIgnoreCase(town.getTownId())) {
					townName =  town.getTownName();
				}
			}
			return townName;
		} else if("IL".equals(stateCode)) {
			for(Town town: AppManager.townsState1) {
				if(townId.equalsIgnoreCase(town.getTownId())) {
					townName =  town.getTownName();
				}
			}
			return townName;
		} else {
			for(Town town: AppManager.townsState2) {
				if(townId.equalsIgnoreCase(town.getTownId())) {
					townName =  town.getTownName();
				}
			}
			return townName;
		}
	}

	public static String getTownId(String townName, String stateCode) {
		String townId = null;
		try {
			// A null state code and an empty one are treated alike: search townsState1, then
			// townsState2.
			if(!(stateCode==null || "".equals(stateCode))) {
				if("IL".equals(stateCode)) {
					for(Town town: AppManager.townsState1) {
						// Unlike getTownName, the first case-insensitive name match is returned.
						if(townName.equalsIgnoreCase(town.getTownName())) {
							townId =  town.getTownId();
							return townId;
						}
					}
					return townId;
				} else {
					for(Town town: AppManager.townsState2) {
						if(townName.equalsIgnoreCase(town.getTownName())) {
							townId = town.getTownId();
							return townId;
						}
					}
					return townId;
				}
			} else {
				for(Town town: AppManager.townsState1) {
					if(townName.equalsIgnoreCase(town.getTownName())) {
						townId = town.getTownId();
						break;
					}
				}
				if(townId!=null) {
					return townId;
				}
				for(Town town: AppManager.townsState2) {
					if(townName.equalsIgnoreCase(town.getTownName())) {
						townId = town.getTownId();
						return townId;
					}
				}
				return townId;
			}
		} catch (Exception ex) {

		}
		// Any exception, such as a null townName meeting a non-empty list, is swallowed, and null
		// is returned.
		return townId;
	}


	public static String getStateId(String state) {
		String stateCode = null;
		// Matches the full state name ignoring case and returns its code; the last match wins, and
		// null means no match or a null name.
		if(state!=null) {
			for(State knownState: AppManager.allStates) {
				if(state.equalsIgnoreCase(knownState.getStateName())) {
					stateCode = knownState.getStateCode();
				}
			}
		}
		return stateCode;

	}

	public static String encrypt(String string, Context context){
		PublicKey pubKey = null;
		String encryptedString = null;
		Cipher cipher;

		InputStream inputStream = null;

		try{
			// Reads a Java-serialized PublicKey object from the classpath root through the
			// context's class, not from the assets folder.
			inputStream = context.getClass().getResourceAsStream("/publickey.key");
			ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
			pubKey = (PublicKey)objectInputStream.readObject();
			cipher = Cipher.getInstance(AppManager.ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE,pubKey);
			// getBytes uses the platform default charset; RSA encrypts only one key-sized block,
			// so an input longer than the key allows makes doFinal throw, and null is returned.
			byte[] stringBytes = cipher.doFinal(string.getBytes());
			// Base64 here resolves to a class in this package, not to the android.util.Base64 used
			// elsewhere in this file.
			encryptedString =  Base64.encodeBytes(stringBytes);
		} catch(Exception e){
			// Any failure, from a missing resource to a bad key, leaves encryptedString null.
			System.out.println("Exception: "+e.getMessage());
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					System.out.println("Exception: "+ioe.getMessage());
				}
			}
		}
		return encryptedString;
	}

	public static String encryptWithPemKey(String string, Context context){
		PublicKey pubKey = null;
		String encryptedString = null;
		Cipher cipher;
		InputStream inputStream = null;

		try{
			// Reads the key as text from assets: a Base64 X.509 public key, optionally wrapped in
			// PEM header and footer lines.
			inputStream = context.getAssets().open(AppManager.PUBLIC_KEY_FILE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			List<String> lines = new ArrayList<String>();
			while (( line = reader.readLine()) != null) {
				lines.add(line);
			}
			// Strip the PEM header and footer lines
			if(lines.size()>1) {
				// The first and last lines must both start with five dashes, or nothing is
				// removed; a one-line file is used as it is.
				if(lines.get(0).startsWith("-----") && lines.get(lines.size()-1).startsWith("-----")) {
					lines.remove(0);
					lines.remove(lines.size()-1);
				}
			}
			// Lines are joined without separators, so three 64-character Base64 lines become one
			// 192-character string.
			StringBuilder keyBuilder = new StringBuilder();
			for(String keyString:lines) {
				keyBuilder.append(keyString);
			}
			String keyString = keyBuilder.toString();
			//Getting the key from text file
			Log.d("log", "keyString:" +keyString);
			// DEFAULT decoding fails with IllegalArgumentException on malformed Base64, and the
			// catch turns that into a null result.
			byte[] pubKeyBytes = android.util.Base64.decode(keyString, android.util.Base64.DEFAULT);
			// X509EncodedKeySpec expects DER SubjectPublicKeyInfo, so the body of a PKCS#1 "RSA
			// PUBLIC KEY" block makes generatePublic throw.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			pubKey = keyFactory.generatePublic(keySpec);

			cipher = Cipher.getInstance(AppManager.ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] stringBytes = cipher.doFinal(string.getBytes());
			encryptedString =  Base64.encodeBytes(stringBytes);

		} catch(Exception e){
			System.out.println("Exception: "+e.getMessage());
		} finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					System.out.println("Exception: "+ioe.getMessage());
				}
			}
		}
		return encryptedString;
	}

	public static String readTextFile(String fileName, Context context){
		// Joins lines with the platform line separator and adds none after the last, so the lines
		// "a" and "b" give "a", a separator, then "b".
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		try {
			fIn = context.getAssets().open(fileName);
			String mSeparator = System.getProperty("line.separator");
			BufferedReader reader = new BufferedReader(new InputStreamReader(fIn));
			String line;
			boolean firstLine = true;
			while (( line = reader.readLine()) != null) {
				if(!firstLine){
					returnString.append(mSeparator);
				} else {
					firstLine = false;
				}
				returnString.append(line);
			}
		} catch(Exception e){
			System.out.println("Exception: "+e.getMessage());
		} finally {
			if(fIn != null) {
				try {
					fIn.close();
				} catch (IOException ioe) {
					System.out.println("Exception: "+ioe.getMessage());
				}
			}
		}
		// On a read error, the text gathered so far is returned, which is empty if the asset could
		// not be opened; callers cannot tell this from an empty file.
		return returnString.toString();
	}


	public static boolean isEmailValid(String email) {
		if(email==null || "".equals(email)) {
			return false;
		}
		Pattern pattern;
		Matcher matcher;
		// Email Pattern
		String EMAIL_PATTERN = Patterns.EMAIL_ADDRESS.pattern();
		pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public static boolean validatePhoneNumber(String phoneNo)  {
		if(phoneNo==null || "".equals(phoneNo)) {
			return false;
		}
		// An optional leading plus, then 10 to 15 digits in all, each but the last allowed one
		// following space: "+1 123 456 7890" passes, while "123-456-7890" fails because dashes are
		// not allowed.
		Pattern pattern = Pattern.compile("^\\+?(?:[0-9] ?){9,14}[0-9]$");
		Matcher matcher = pattern.matcher(phoneNo);
		boolean matched = matcher.matches() ;

		if(!matched) {
			// The fallback accepts exactly ten digits with nothing else.
			matched = phoneNo.matches("^[0-9]{10}");
		}

		return matched;
	}

	public static String normalizePhoneNumber(String phoneNo) {
		// Null input throws NullPointerException here.
		phoneNo = phoneNo.trim() ;
		// Removes all whitespace and hyphens but keeps other characters, such as parentheses or a
		// plus sign.
		phoneNo=phoneNo.replaceAll("\\s+", "");
		phoneNo=phoneNo.replaceAll("-", "");
		//remove the 1 from the phone number
		if(phoneNo.startsWith("1") && phoneNo.length()==11) {
			phoneNo=phoneNo.substring(1);
		}
		return phoneNo;
	}

	public static String getCustomerDefaultCallback() {
		// Returns the data of the first contact whose trimmed type id equals "3", or an empty
		// string when none does; a null type id throws NullPointerException.
		List<CustomerContact> customerContacts = AppManager.customerContacts;
		CustomerContact customerContact;
		for(int i=0; i<customerContacts.size();i++) {
			customerContact = customerContacts.get(i);
			if("3".equalsIgnoreCase(customerContact.getContactTypeId().trim())) {
				return customerContact.getData();
			}
		}
		return "";
	}


	public static String getAuthHeader(String userName, String password) {

		String authHeader =null;
		try {
			// String.format turns a null user name or password into the text "null" instead of
			// failing.
			String credentials = String.format("%s:%s", userName, password);
			// NO_WRAP keeps the Base64 text on one line as a header value needs; for "u:p" the
			// result is "Basic dTpw".
			authHeader = "Basic "+ new String(android.util.Base64.encode(credentials.getBytes(), android.util.Base64.NO_WRAP)) ;

		} catch (Exception ex) {
			// On failure, the exception is passed to Logger.v and null is returned.
			Logger.v("AppManagergetAuthHeader", ex);
		}
		return authHeader;
	}

}
