/*
 * Shows the customer's upcoming orders, past orders and card payment history as three pages, and
 * reloads all three from the message server each time the screen resumes. onResume starts a chain
 * of callbacks. Each reply is parsed into a shared AppManager list before the next request goes
 * out, and only the payment history reply hides the progress dialog and installs a new pager
 * adapter. The chosen page is kept in AppManager.currentManageOrderTab, so showPages can restore
 * it after each reload. The public get...View methods bind one row each, and the buttons on an
 * upcoming row track, edit or cancel that order.
 */
package com.brilator.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.CCOFPaymentDetailDataBean;
import com.brilator.orders.databeans.ExistingOrder;
import com.brilator.orders.databeans.Order;
import com.brilator.orders.databeans.OrderPickupBean;
import com.brilator.orders.ui.helper.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Existing orders: a pager of OrderListFragment pages, 0 upcoming orders, 1 past orders and 2 the
 * credit card payment history. The three lists are loaded one after the other on every resume,
 * then the pager is set up again so each page reads the fresh list.
 */
public class ManageOrderActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Method-specific log tags are built by appending the method name with no separator, e.g.
	 * "ManageOrderActivityshowPages".
	 */
	private static String			TAG						=	"ManageOrderActivity";
	/**
	 * Stays null until the first payment history reply arrives, and showPages replaces it on every
	 * reload after that.
	 */
	ManageOrderPagerAdapter			mAdapter				=	null;
	ViewPager						mPager					=	null;
	/**
	 * One dialog is shared by loading, editing and cancelling. UIHelper.showProgressDialog is
	 * passed the old instance, and its result is stored back here, so each hideProgress call
	 * reaches the latest dialog.
	 */
	ProgressDialog					pDialog					=	null;

	/**
	 * These three buttons act as the tab strip above the pager; setPagerViewTabsTextColor paints
	 * the selected one blue and the others black.
	 */
	Button							buttonUpcomingOrders	=	null;
	Button							buttonPastOrders		=	null;
	Button							buttonPaymentHistory	=	null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_order);
		// The Up arrow arrives in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		mPager					=	(ViewPager) findViewById(R.id.pager);
		// A swipe reaches onPageSelected, which saves the page as the current tab and recolours
		// the buttons.
		mPager.addOnPageChangeListener(this);

		buttonUpcomingOrders	=	(Button) findViewById(R.id.button_upcoming_orders);
		buttonPastOrders		=	(Button) findViewById(R.id.button_past_orders);
		buttonPaymentHistory	=	(Button) findViewById(R.id.button_payment_history);

		buttonUpcomingOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button positions match the pager pages, so a tap only moves the pager.
				// ViewPager.setCurrentItem reports onPageSelected when the page really changes.
				selectTab(0);
			}
		});
		buttonPastOrders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		buttonPaymentHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the load runs here rather than in onCreate, the lists are fetched again on every
		// return to this screen. The old pages stay visible until the whole chain finishes.
		loadUpcomingOrders();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up arrow and the menu's home item both bring MainActivity to the front. Unlike
			// onBackPressed, they do not finish this activity.
			case android.R.id.home:
			case R.id.item_nav_home:
				UIHelper.startActivityBringToFront(this, MainActivity.class);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back does not just pop this screen: it brings MainActivity to the front and then
		// finishes this activity.
		UIHelper.startActivityBringToFront(this, MainActivity.class);
		finish();
	}

	private void selectTab(int position) {
		// The colour is also set here because tapping the tab that is already selected does not
		// fire onPageSelected.
		mPager.setCurrentItem(position);
		setPagerViewTabsTextColor(position);
	}

	/**
	 * findOpenOrders, then findPastOrders, then paymentHistory; the pager is set up when the last
	 * reply is in. An error reply leaves that list empty.
	 */
	private void loadUpcomingOrders() {
		// AppManager.customerInfo must be non-null here, because each of the three requests reads
		// the customer id from it.
		final String customerId = AppManager.customerInfo.getCustomerId();
		// The dialog stays up across all three requests and is hidden only in the payment history
		// callback.
		pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Retrieving Orders...");
		MessageManager.findOpenOrders(customerId, AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				// existingOrders is cleared and refilled before the next request is sent, so the
				// list is complete by the time the pages read it.
				parseOrders(message, AppManager.existingOrders);
				// The requests are chained rather than sent together, so the replies arrive in a
				// known order and showPages runs once per reload.
				loadPastOrders();
			}
		});
	}

	private void loadPastOrders() {
		MessageManager.findPastOrders(AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				parseOrders(message, AppManager.pastOrders);
				loadPaymentHistory();
			}
		});
	}

	private void loadPaymentHistory() {
		MessageManager.customerPaymentHistory(AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				parsePaymentHistory(message);
				// The dialog is hidden before the pages are rebuilt, even when a reply was an
				// error and a list stayed empty.
				UIHelper.hideProgress(pDialog);
				showPages();
			}
		});
	}

	private void showPages() {
		try {
			// A new adapter is built on every reload, so pages built for the earlier lists are not
			// reused.
			mAdapter = new ManageOrderPagerAdapter(getSupportFragmentManager());
			mPager.setAdapter(mAdapter);
			// Restores the page last chosen. On the first visit this is whatever
			// AppManager.currentManageOrderTab starts as.
			mPager.setCurrentItem(AppManager.currentManageOrderTab);
			setPagerViewTabsTextColor(AppManager.currentManageOrderTab);
		} catch (Exception e) {
			// Any failure is only logged, and the pager keeps whatever adapter it had.
			Log.e(TAG + "showPages", e.toString());
		}
	}

	/**
	 * Orders are separated by "&&", fields by "|", in the order of ExistingOrder's fields:
	 * 0 pickupStreet1 | 1 pickupCity | 2 pickupDate (yyyy-MM-dd HH:mm:ss) | 3 destinationCity |
	 * 4 cabNumber | 5 desiredCabTypeName | 6 statusCode | 7 orderId | 8 confNumber | 9 pinNumber |
	 * 10 enteredBy | 11 customerName | 12 pickupPublicPlaceId | 13 pickupPublicPlaceName |
	 * 14 userName | 15 pickupLat | 16 pickupLong | 17 estimatedRate | 18 driverId |
	 * 19 isOrderRated | 20 startRating | 21 pickupInstructions | 22 luggage | 23 division |
	 * 24 airportTerminalDetails. Records with fewer than 10 fields are skipped; later fields may
	 * be left off. Empty, ERROR and CONNECTION ERROR replies mean no orders.
	 */
	private void parseOrders(String message, List<ExistingOrder> orders) {
		// The list is cleared before the reply is checked, so an error reply leaves an empty list
		// rather than the previous orders.
		orders.clear();
		try {
			// The null test comes first so that startsWith and equals are never called on null.
			if (message == null || message.startsWith("ERROR") || message.equals(MessageManager.CON_ERROR) || "".equals(message.trim())) {
				return;
			}
			String[] records = message.split("&&");
			for (String record : records) {
				// A limit of 25 keeps a "|" inside airportTerminalDetails from splitting it
				// further, and it also keeps trailing empty fields. For example,
				// "a|b|c|d|e|f|g|h|i|j|k|" splits into 12 fields, so the setters run up to index
				// 11 and f[11] is "".
				String[] f = record.split("\\|", 25);
				// A trailing "&&" produces an empty record, which splits into one field and is
				// skipped here.
				if (f.length < 10) {
					continue;
				}
				ExistingOrder order = new ExistingOrder();
				order.setPickupStreet1(f[0].trim());
				order.setPickupCity(f[1].trim());
				order.setPickupDate(f[2].trim());
				order.setDestinationCity(f[3].trim());
				order.setCabNumber(f[4].trim());
				order.setDesiredCabTypeName(f[5].trim());
				order.setStatusCode(f[6].trim());
				order.setOrderId(f[7].trim());
				order.setConfNumber(f[8].trim());
				order.setPinNumber(f[9].trim());
				// Each optional field's setter is called only when the record reaches that index;
				// otherwise the order keeps whatever a new ExistingOrder holds.
				if (f.length > 10) order.setEnteredBy(f[10].trim());
				if (f.length > 11) order.setCustomerName(f[11].trim());
				if (f.length > 12) order.setPickupPublicPlaceId(f[12].trim());
				if (f.length > 13) order.setPickupPublicPlaceName(f[13].trim());
				if (f.length > 14) order.setUserName(f[14].trim());
				if (f.length > 15) order.setPickupLat(f[15].trim());
				if (f.length > 16) order.setPickupLong(f[16].trim());
				if (f.length > 17) order.setEstimatedRate(f[17].trim());
				if (f.length > 18) order.setDriverId(f[18].trim());
				if (f.length > 19) order.setIsOrderRated(f[19].trim());
				if (f.length > 20) order.setStartRating(f[20].trim());
				if (f.length > 21) order.setPickupInstructions(f[21].trim());
				if (f.length > 22) order.setLuggage(f[22].trim());
				if (f.length > 23) order.setDivision(f[23].trim());
				if (f.length > 24) order.setAirportTerminalDetails(f[24].trim());
				orders.add(order);
			}
		} catch (Exception e) {
			// If a later record fails, the records parsed before it stay in the list.
			Log.e(TAG + "parseOrders", e.toString());
		}
	}

	/**
	 * Payments are separated by "&&", fields by "|": 0 transactionId | 1 orderId | 2 confNumber |
	 * 3 paymentDate (yyyy-MM-dd HH:mm:ss) | 4 amount | 5 tip | 6 total | 7 card label |
	 * 8 approvalCode | 9 cabNumber | 10 driverName. A row keeps the transaction id (tapping it asks
	 * the payment details service for the receipt by it) and what it shows: fields 2, 3, 6 and 7.
	 * Records without a transaction id are skipped.
	 */
	private void parsePaymentHistory(String message) {
		// The list is cleared first, so an error reply shows an empty history.
		AppManager.CCOFPaymentHistory.clear();
		try {
			if (message == null || message.startsWith("ERROR") || message.equals(MessageManager.CON_ERROR) || "".equals(message.trim())) {
				return;
			}
			String[] records = message.split("&&");
			for (String record : records) {
				// A limit of 11 keeps any "|" inside driverName within f[10]. f[0] always exists,
				// because split returns at least one element.
				String[] f = record.split("\\|", 11);
				// An empty record, such as the one after a trailing "&&", has a blank f[0] and is
				// skipped.
				if ("".equals(f[0].trim())) {
					continue;
				}
				CCOFPaymentDetailDataBean bean = new CCOFPaymentDetailDataBean();
				bean.setTransactionId(f[0].trim());
				// Fields 1, 4, 5, 8, 9 and 10 are read past but not stored. A record
				// "T1|O1|C1|2024-05-01 14:30:00|10.00|2|12.00" has 7 fields, so it sets the conf
				// number, date and total but no card label.
				if (f.length > 2) bean.setConfNumber(f[2].trim());
				if (f.length > 3) bean.setPaymentDate(f[3].trim());
				if (f.length > 6) bean.setTotal(f[6].trim());
				if (f.length > 7) bean.setCardLabel(f[7].trim());
				AppManager.CCOFPaymentHistory.add(bean);
			}
		} catch (Exception e) {
			Log.e(TAG + "parsePaymentHistory", e.toString());
		}
	}

	/**
	 * "2024-05-01 14:30:00" is shown as "05/01/2024 02:30 PM"; text that does not parse is shown
	 * as it is.
	 */
	static String formatDate(String dbDate) {
		try {
			// A null argument makes parse throw, which falls to the catch and returns null.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dbDate);
			// "hh" is the 12-hour clock. The "a" marker comes from the device's default locale,
			// because no Locale is given.
			return new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(date);
		} catch (Exception e) {
			return dbDate;
		}
	}

	/**
	 * A numeric city is a town id and is shown by name when the town is known.
	 */
	static String cityName(String city) {
		// Only all-digit values are looked up: "12" may become a town name, while "Boston" and ""
		// are returned as they are.
		if (city != null && city.matches("[0-9]+")) {
			String name = AppManager.getTownName(city, null);
			// An unknown town id is returned as its digits.
			if (name != null) {
				return name;
			}
		}
		return city;
	}

	static String orderText(ExistingOrder order) {
		StringBuilder sb = new StringBuilder();
		// For example, "Conf# 123   PIN: 45\n05/01/2024 02:30 PM\nFrom: Main St, Boston\nCab# 7".
		// Lines whose field is empty are left out.
		sb.append("Conf# " + order.getConfNumber());
		if (!"".equals(order.getPinNumber())) {
			sb.append("   PIN: " + order.getPinNumber());
		}
		sb.append("\n" + formatDate(order.getPickupDate()));
		// A public place name takes the place of the street when it is set.
		String pickup = "".equals(order.getPickupPublicPlaceName()) ? order.getPickupStreet1() : order.getPickupPublicPlaceName();
		sb.append("\nFrom: " + pickup + ", " + cityName(order.getPickupCity()));
		if (!"".equals(order.getDestinationCity())) {
			sb.append("\nTo: " + cityName(order.getDestinationCity()));
		}
		if (!"".equals(order.getCabNumber())) {
			sb.append("\nCab# " + order.getCabNumber());
		}
		if (!"".equals(order.getDesiredCabTypeName())) {
			sb.append("\n" + order.getDesiredCabTypeName());
		}
		return sb.toString();
	}

	/**
	 * Returns the same view it is given, so a recycled row is bound again each time. The button
	 * listeners capture this row's order and adapter.
	 */
	public View getUpcomingOrderView(final View layoutView, final ExistingOrder order, final int position, final UpcomingOrderViewAdapter adapter) {
		if (order != null && layoutView != null) {
			try {
				TextView textViewOrder = (TextView) layoutView.findViewById(R.id.text_view_order_detail);
				textViewOrder.setText(orderText(order));

				Button trackButton = (Button) layoutView.findViewById(R.id.button_track_order);
				trackButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trackOrder(order);
					}
				});

				Button editButton = (Button) layoutView.findViewById(R.id.button_edit_order);
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editOrder(order);
					}
				});

				Button cancelButton = (Button) layoutView.findViewById(R.id.button_cancel_order);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter is passed along so that a successful cancel can refresh the
						// list.
						cancelOrder(order, adapter);
					}
				});
			} catch (Exception e) {
				Log.e(TAG + "getUpcomingOrderView", e.toString());
			}
		}
		return layoutView;
	}

	/**
	 * Past rows have no buttons. They show the same text as upcoming rows plus the estimated rate
	 * when it is set.
	 */
	public View getPastOrderView(final View layoutView, final ExistingOrder order, int position, PastOrderViewAdapter adapter) {
		if (order != null && layoutView != null) {
			try {
				StringBuilder sb = new StringBuilder(orderText(order));
				if (!"".equals(order.getEstimatedRate())) {
					sb.append("\n" + order.getEstimatedRate());
				}
				TextView textViewOrder = (TextView) layoutView.findViewById(R.id.text_view_order_detail);
				textViewOrder.setText(sb.toString());
			} catch (Exception e) {
				Log.e(TAG + "getPastOrderView", e.toString());
			}
		}
		return layoutView;
	}

	/**
	 * Builds text such as "Transaction # T1   Conf# C1\n05/01/2024 02:30 PM\n$12.00 on Visa".
	 */
	public View getPaymentHistoryView(View layoutView, CCOFPaymentDetailDataBean bean, List<CCOFPaymentDetailDataBean> paymentHistory, int position, PaymentHisotryViewAdapter adapter) {
		if (bean != null && layoutView != null) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("Transaction # " + bean.getTransactionId());
				if (!"".equals(bean.getConfNumber())) {
					sb.append("   Conf# " + bean.getConfNumber());
				}
				if (!"".equals(bean.getPaymentDate())) {
					sb.append("\n" + formatDate(bean.getPaymentDate()));
				}
				if (!"".equals(bean.getTotal())) {
					// The total is shown as received with a "$" in front, and " on <card>" is
					// added only when a card label is set.
					sb.append("\n$" + bean.getTotal() + ("".equals(bean.getCardLabel()) ? "" : " on " + bean.getCardLabel()));
				}
				TextView textViewPayment = (TextView) layoutView.findViewById(R.id.text_view_payment_detail);
				textViewPayment.setText(sb.toString());
			} catch (Exception e) {
				Log.e(TAG + "getPaymentHistoryView", e.toString());
			}
		}
		return layoutView;
	}

	/**
	 * TexiPathActivity tracks customerInfo.etaOrderId and starts from the pickup in orderPickup.
	 */
	private void trackOrder(ExistingOrder order) {
		// When no cab is assigned, only an alert is shown and tracking does not start.
		if ("".equals(order.getCabNumber())) {
			UIHelper.showAlert(this, "Track Cab", "No cab has been assigned to this order yet.");
			return;
		}
		OrderPickupBean pickup = new OrderPickupBean();
		pickup.setCabNumber(order.getCabNumber());
		pickup.setLatitude(order.getPickupLat());
		pickup.setLongitude(order.getPickupLong());
		pickup.setPlaceName(order.getPickupPublicPlaceName());
		pickup.setStreet1(order.getPickupStreet1());
		// The pickup city is turned into a town name before it is handed on.
		pickup.setCity(cityName(order.getPickupCity()));
		// Both statics must be set before TexiPathActivity starts, since it reads them instead of
		// intent extras.
		AppManager.orderPickup = pickup;
		AppManager.customerInfo.setEtaOrderId(order.getOrderId());
		UIHelper.startActivityBringToFront(this, TexiPathActivity.class);
	}

	/**
	 * findOpenOrderDetail replies with one record, fields separated by "|":
	 * 0 orderId | 1 confNumber | 2 customerId | 3 pickupDate (yyyy-MM-dd HH:mm:ss) | 4 pickupState |
	 * 5 pickupCity (town id) | 6 pickupStreet1 | 7 pickupStreet2 | 8 pickupCommonPlaceId |
	 * 9 pickupPublicPlaceId | 10 pickupPlaceSequenceId | 11 pickupLocation | 12 pickupAddress |
	 * 13 destinationState | 14 destinationCity | 15 destinationStreet1 | 16 destinationStreet2 |
	 * 17 destCommonPlaceId | 18 destinationPublicPlaceId | 19 dropoffLocation | 20 dropoffAddress |
	 * 21 numPassengers | 22 callbackNumber | 23 specialInstructions | 24 luggage (Y/N) |
	 * 25 airline | 26 flightNumber | 27 pinNumber | 28 airportPickup (Y/N) | 29 airportDropoff (Y/N).
	 */
	private void editOrder(final ExistingOrder existingOrder) {
		pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Retrieving Order...");
		MessageManager.findOrderDetail(existingOrder.getOrderId(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String message) {
				// The dialog is hidden on every reply, before the reply is checked.
				UIHelper.hideProgress(pDialog);
				try {
					if (message == null || message.startsWith("ERROR") || message.equals(MessageManager.CON_ERROR) || "".equals(message.trim())) {
						UIHelper.showAlert(ManageOrderActivity.this, "Error!", "Failed to retrieve your order!");
						Log.w(TAG, "failed to retrieve order, reason [" + message + "]");
						return;
					}
					// Trimming first stops a trailing newline from ending up in the last field. A
					// limit of 30 keeps any "|" inside the airportDropoff field.
					String[] f = message.trim().split("\\|", 30);
					// Fields up to pinNumber (28 of them) are required. With 29 fields only
					// airportPickup is set; with 30 both airport flags are set.
					if (f.length < 28) {
						UIHelper.showAlert(ManageOrderActivity.this, "Error!", "Failed to retrieve your order!");
						Log.w(TAG, "failed to retrieve order, reason [" + message + "]");
						return;
					}
					Order order = new Order();
					order.setOrderId(f[0].trim());
					order.setConfNumber(f[1].trim());
					order.setCustomerId(f[2].trim());
					// The customer name comes from the logged-in customer's last name, because the
					// reply has no name field.
					order.setCustomerName(AppManager.customerInfo.getLastName());
					order.setDate(f[3].trim());
					order.setPickupState(f[4].trim());
					order.setPickupCity(f[5].trim());
					order.setPickupStreet1(f[6].trim());
					order.setPickupStreet2(f[7].trim());
					order.setPickupCommonPlaceId(f[8].trim());
					order.setPickupPublicPlaceId(f[9].trim());
					order.setPickupPlaceSequenceId(f[10].trim());
					order.setPickupLocation(f[11].trim());
					order.setPickupAddress(f[12].trim());
					order.setDestinationState(f[13].trim());
					order.setDestinationCity(f[14].trim());
					order.setDestinationStreet1(f[15].trim());
					order.setDestinationStreet2(f[16].trim());
					order.setDestCommonPlaceId(f[17].trim());
					order.setDestinationPublicPlaceId(f[18].trim());
					order.setDropoffLocation(f[19].trim());
					order.setDropoffAddress(f[20].trim());
					order.setNumPassengers(f[21].trim());
					order.setCallbackNumber(f[22].trim());
					order.setSpecialInstructions(f[23].trim());
					order.setLuggage(f[24].trim());
					order.setAirline(f[25].trim());
					order.setFlightNumber(f[26].trim());
					order.setPinNumber(f[27].trim());
					// Only "Y" or "y" counts as true; any other text gives false.
					if (f.length > 28) order.setAirportPickup("Y".equalsIgnoreCase(f[28].trim()));
					if (f.length > 29) order.setAirportDropoff("Y".equalsIgnoreCase(f[29].trim()));
					AppManager.editOrder = order;
					// Both edit flags are reset to false before each edit starts.
					AppManager.isEditPickup = false;
					AppManager.isEditDropoff = false;
					UIHelper.startActivityBringToFront(ManageOrderActivity.this, EditOrderActivity.class);
				} catch (Exception e) {
					Log.e(TAG + "editOrder", e.toString());
				}
			}
		});
	}

	private void cancelOrder(final ExistingOrder order, final UpcomingOrderViewAdapter adapter) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Cancel Order?");
		alert.setMessage("Do you really want to cancel this order?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (dialog != null) {
					dialog.dismiss();
				}
				pDialog = UIHelper.showProgressDialog(pDialog, true, ManageOrderActivity.this, "Please wait ...");
				// AppManager.APP_USER is sent as the user making the cancellation.
				MessageManager.cancelOrder(order.getOrderId(), AppManager.customerInfo.getCustomerId(), AppManager.APP_USER, AppManager.FLEET_ID, new Callback() {
					@Override
					public void onMessage(String reason) {
						UIHelper.hideProgress(pDialog);
						// Unlike the load replies, an empty reply counts as success here.
						if (reason == null || reason.startsWith("ERROR") || reason.equals(MessageManager.CON_ERROR)) {
							UIHelper.showAlert(ManageOrderActivity.this, "Error!", "Failed to cancel your order!");
							Log.w(TAG, "failed to cancel order, reason [" + reason + "]");
							return;
						}
						Toast.makeText(ManageOrderActivity.this, "Your order has been canceled!", Toast.LENGTH_SHORT).show();
						// List.remove matches by equals and removes the first matching order in
						// the shared upcoming list.
						AppManager.existingOrders.remove(order);
						if (adapter != null) {
							// With a null adapter the list still changes, but the row stays on
							// screen until the next reload.
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Storing the position lets showPages return to this page after the next reload.
		AppManager.currentManageOrderTab = position;
		setPagerViewTabsTextColor(position);
	}

	private void setPagerViewTabsTextColor(int position) {
		buttonUpcomingOrders.setTextColor(position == 0 ? Color.BLUE : Color.BLACK);
		buttonPastOrders.setTextColor(position == 1 ? Color.BLUE : Color.BLACK);
		buttonPaymentHistory.setTextColor(position == 2 ? Color.BLUE : Color.BLACK);
	}

	/**
	 * A fresh adapter removes the pages of the previous one, so new pages read the reloaded lists.
	 */
	class ManageOrderPagerAdapter extends FragmentStatePagerAdapter {

		public ManageOrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count comes from AppManager.ORDER_NUM_ITEMS, not from this class; the
			// buttons and colours here cover positions 0 to 2.
			return AppManager.ORDER_NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its position and this activity, whose public row-binding methods take
			// the matching adapter types.
			return OrderListFragment.newInstance(position, ManageOrderActivity.this);
		}
	}
}
