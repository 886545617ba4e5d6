/*
 * Lets a customer choose one of their recent orders, or none, to pay for, confirm the cab number
 * in a popup, and then fetch what the payment screen needs before opening it. Each onResume resets
 * the shared AppManager state and requests the orders. The reply is parsed into OrderPaymentBean
 * rows, and each row opens the cab popup. From the popup, next() turns the order's rate text into
 * an invoice. It then chains the driver lookup, the saved-card lookup, the gateway key (only for
 * Google Pay) and the cab division, ending in OrderPaymentDetailActivity. Data moves between steps
 * through static AppManager fields and through the invoice, cabNumber, pDialog and
 * cabConfirmationPopup fields here.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.android.volley.VolleyError;
import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.R;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.app.WebService;
import com.brilator.orders.app.WebService.WebServiceInterface;
import com.brilator.orders.databeans.AppOrderInvoice;
import com.brilator.orders.databeans.CabDivision;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.OrderPaymentBean;
import com.brilator.orders.databeans.PaymentAuthorizationKey;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MakePaymentActivity extends AppCompatActivity implements OnClickListener {
	private static final String TAG = "MakePaymentActivity";
	
	/**
	 * Container that receives one inflated row per payable order; it is emptied before every
	 * redraw.
	 */
	LinearLayout main = null;
	ScrollView scrollView = null;
	/**
	 * Cab number field of the popup currently built by confirmCabNumber; next() reads the cab
	 * number from it again.
	 */
	EditText editTextCabNumber = null;
	/**
	 * Invoice being built for the selected order; it is published to AppManager.invoice only after
	 * the card lookup replies.
	 */
	AppOrderInvoice invoice = null;
	/**
	 * The open cab confirmation popup, or null once it has been dismissed; onBackPressed and the
	 * popup buttons check it before dismissing.
	 */
	PopupWindow cabConfirmationPopup = null;
	LinearLayout confirmCabLayout = null;
	ProgressDialog pDialog = null;
	final ForegroundColorSpan atcspan = new ForegroundColorSpan(Color.WHITE);
	/**
	 * Last cab number read from the popup when Done or Next was pressed; the card and gateway
	 * callbacks use this field, not the local in next().
	 */
	private String cabNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Up arrow is handled in onOptionsItemSelected by navigating to the parent activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_make_payment);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		main = (LinearLayout) this.findViewById(R.id.payment_orders_layout);
		scrollView = (ScrollView) this.findViewById(R.id.scroll_payment_orders_layout);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	NavUtils.navigateUpFromSameTask(this);
	    		return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.make_payment, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Hides the order list until the new request answers, so rows from an earlier visit are
		// not shown.
		clearScreen();
		// Starts every visit with a fresh invoice and no cab division, so values from a previous
		// payment are not carried into this one.
		AppManager.invoice  = new AppOrderInvoice();
		AppManager.cabDivision = "";
		retrieveCustomerRecentOrders();
	}
	
	
	private void retrieveCustomerRecentOrders() {
		try {
			final String customerId = AppManager.customerInfo.getCustomerId();
			// Without a customer id no request is made and no progress dialog is shown, so the
			// screen stays empty.
			if(customerId == null || "".equals(customerId)) {
				return;
			}
			
			// The dialog is hidden in displayOrdersForPayment once the reply has been handled.
			pDialog = UIHelper.showProgressDialog(pDialog, true, this, "Retrieving Recent Orders...");
			
			runOnUiThread(new Runnable() {
				public void run() {
					MessageManager.findCustomerRecentOrdersForPayment(customerId, AppManager.FLEET_ID, new Callback() {
						public void onMessage(String message) {
							try {
								// Cleared before parsing so that an error reply leaves no orders,
								// and displayOrdersForPayment then goes straight to the cab popup.
								AppManager.paymentOrders.clear();
								// Replies starting with ERROR, the CONNECTION ERROR reply and
								// blank replies all count as having no orders.
								if(message != null && !message.startsWith("ERROR") && !message.equals("CONNECTION ERROR") && ! "".equals(message.trim())) {
									/**
									 * Parse and load all orders available for payment
									 */
									
									String[] orders = message.split("&&");
									
									for(int i = 0; i < orders.length; i++) {
										String order = orders[i];
										// The limit of 16 keeps any further pipes inside the last
										// piece. Only indices 0 to 14 are read, so a record with
										// fewer than 15 fields throws here. The catch below then
										// shows the orders parsed before that record.
										String[] orderFields = order.split("\\|", 16);
										
										OrderPaymentBean bean = new OrderPaymentBean();
										bean.setOrderId(orderFields[0].trim()); //0 -  Order Id
										bean.setPickupPublicPlaceName(orderFields[1].trim()); // 1 - Pickup Place Name
										bean.setPickupStreet1(orderFields[2].trim()); // 2 - Pickup Street 1
										bean.setPickupCity(orderFields[3].trim()); //3 - Pickup City
										bean.setPickupDate(orderFields[4].trim()); //4 - Pickup Date
										bean.setCabNumber(orderFields[5].trim()); //5 - Cab Number
										bean.setCabId(orderFields[6].trim()); //6 - Cab ID
										bean.setDriverId(orderFields[7].trim()); //7 - Driver ID
										bean.setCustomerId(orderFields[8].trim()); //8 - Customer ID
										bean.setConfNumber(orderFields[9].trim()); // 9 - Conf Number
										bean.setEstimatedRate(orderFields[10].trim()); //10 - Estimated Rate
										bean.setDivisionNum(orderFields[11].trim()); // 11 - Division Number
										bean.setDivision(orderFields[12].trim()); // 12 - Division
										bean.setCorporateCode(orderFields[13].trim()); // 13 - Corporate Code
										bean.setApprovedCustId(orderFields[14].trim()); // 14 - Approved Cust Id 
										
										AppManager.paymentOrders.add(bean);
									}
								}
								
								// Runs for both a successful parse and a no-order reply; the empty
								// case opens the cab popup with no order.
								displayOrdersForPayment();
								
							} catch (Exception ex) {
								// Parsing failed: show whatever was loaded
								displayOrdersForPayment();
							}
							
						}
					});
				}
			});
			
		} catch (Exception e) { 
			back();
		}
	}
	
	
	private void displayOrdersForPayment() {
		try {
			
			// Removes earlier rows first so that each call redraws the list rather than appending
			// to it.
			emptyExistingLayout();
			List<OrderPaymentBean> orders = AppManager.paymentOrders;
			if(orders != null && orders.size() > 0) {
				showOrdersView();
				for(int i = 0; i < orders.size(); i++) {
					addToLayout(orders.get(i));
				}
			} else {
				// No order found. Directly show cab number.
				confirmCabNumber(null, false);
			}
			// Reached only if nothing above threw, because the catch is empty and leaves the
			// dialog up in that case.
			UIHelper.hideProgress(pDialog);
		} catch (Exception ex) {}
	}
	
	
	private void addToLayout(final OrderPaymentBean orderPaymentBean) {
		if(orderPaymentBean == null) {
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.order_payment_layout, null);
		
		// Parses the pickup date in the stored database layout. If parsing fails, the raw string
		// is shown instead of a formatted time.
		SimpleDateFormat formatDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatDB.parse(orderPaymentBean.getPickupDate());
		} catch (ParseException e) {
			Log.e(TAG, "Failed to parse pickup date: " + e.getMessage());
		}
		
		// order date in different format for screen
		String pDate = "";
		if (date != null) {
			// Only the time is shown; for example, 14:05:00 displays as 02:05 PM.
			pDate = new SimpleDateFormat("hh:mm a").format(date);
		} else {
			// default pickup date to DB pickup date
			pDate = orderPaymentBean.getPickupDate();
		}

		String orderInfo = "";
		// A public place name is preferred; the street is used only when the name is empty.
		if ("".equals(orderPaymentBean.getPickupPublicPlaceName())) {
			orderInfo = orderInfo + orderPaymentBean.getPickupStreet1();
		} else {
			orderInfo = orderInfo + orderPaymentBean.getPickupPublicPlaceName();
		}
		
		// The HTML line break puts the pickup time on a second line once Html.fromHtml renders the
		// text.
		orderInfo = orderInfo + ", " + orderPaymentBean.getPickupCity() + "<br>";
		orderInfo = orderInfo + pDate;
		
		// The bold cab number is added only when the order already has a cab assigned.
		if(!"".equals(orderPaymentBean.getCabNumber())) {
			orderInfo = orderInfo + "  <b>" + "Cab# " + orderPaymentBean.getCabNumber() + "</b>";
		}
		TextView textView = (TextView) view.findViewById(R.id.text_view_order_info);
		textView.setText(Html.fromHtml(orderInfo));
		
		Button button = (Button) view.findViewById(R.id.button_pay_for_this_order);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The order's cab number, if any, is pre-filled in the popup.
				confirmCabNumber(orderPaymentBean, false);
			}
		});
		
		main.addView(view);
	}
	
	
	
	public void onClick(View v) {
		// Only the back button is routed through this listener; the order rows and popup buttons
		// have their own listeners.
		if(v.getId() == R.id.button_back) {
			back();
		}
	}
	
	
	private void emptyExistingLayout() {
		main.removeAllViews();
	}
	
	
	@Override
	public void onBackPressed() {
		try {
			// Closes an open popup first. The finally block then starts MainActivity whether or
			// not the popup was open or dismissing failed. super.onBackPressed is not called.
			if(cabConfirmationPopup != null && cabConfirmationPopup.isShowing()) {
				cabConfirmationPopup.dismiss();
				cabConfirmationPopup = null;
			} 
		} catch (Exception ex) {} finally {
			UIHelper.startActivity(this, MainActivity.class);
		}
	}
	
	
	
	/**
	 * Gives callbacks the same exit as the system back key.
	 */
	private void back() {
		onBackPressed();
	}
	
	
	private void confirmCabNumber(final OrderPaymentBean orderPaymentBean, Boolean showError) {
		try {
			
			// A new popup and layout are built on each call, replacing the references held from
			// any earlier call.
			cabConfirmationPopup = new PopupWindow(this);
	        cabConfirmationPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
	        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
	        confirmCabLayout = (LinearLayout) layoutInflater.inflate(R.layout.cab_confirmation_pop_up, null);
		    cabConfirmationPopup.setContentView(confirmCabLayout);
		    cabConfirmationPopup.setWidth(LayoutParams.WRAP_CONTENT);
		    cabConfirmationPopup.setHeight(LayoutParams.WRAP_CONTENT);
		    cabConfirmationPopup.setFocusable(true);
		    cabConfirmationPopup.setOutsideTouchable(true);
		    editTextCabNumber = (EditText) confirmCabLayout.findViewById(R.id.edit_text_cab_number);
		    
		    // Pre-fills only a non-empty cab number, leaving the field empty when there is no
		    // order to copy one from.
		    if (orderPaymentBean != null && !orderPaymentBean.getCabNumber().isEmpty()) {
		    	editTextCabNumber.setText(orderPaymentBean.getCabNumber());
		    }
		    
		    // When true, the invalid-cab-number message is set on the field after it is built.
		    if (showError) {
		    	final String eMsg = getString(R.string.err_invalid_cab_number);
		    	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIHelper.setErrorMessage(editTextCabNumber, eMsg, false);
					}
		    	});

		    }
		    
		    editTextCabNumber.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
			        // Done with an empty field returns false and does nothing. Any other text is
			        // stored in cabNumber and passed on through next().
			        if (actionId == EditorInfo.IME_ACTION_DONE) {
			        	cabNumber = editTextCabNumber.getText().toString();
			        	if (cabNumber == null || "".equals(cabNumber)) {
					    	return false;
					    }
			        	next(orderPaymentBean);
			        }
			        return handled;
				}
			});
			
			
			Button button = (Button) confirmCabLayout.findViewById(R.id.button_cancel);
			// With no order behind the popup, cancelling leaves the screen, so the button is
			// relabelled Back.
			if (orderPaymentBean == null) {
				button.setText(getString(R.string.button_back));
			}
			
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(cabConfirmationPopup != null && cabConfirmationPopup.isShowing()) {
						cabConfirmationPopup.dismiss();
						
					}
					// Reset even when the popup was not showing, so later checks treat it as
					// closed.
					cabConfirmationPopup = null;
					
					if (orderPaymentBean == null) {
						back();
					}
				}
			});
			
			button = (Button) confirmCabLayout.findViewById(R.id.button_next);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// Same check as the Done key: an empty cab number is ignored and the popup
					// stays open.
					cabNumber = editTextCabNumber.getText().toString();
					if (cabNumber == null || "".equals(cabNumber)) {
				    	return;
				    }
					next(orderPaymentBean);
				}
			});
			
			
		    cabConfirmationPopup.setBackgroundDrawable(null);
		    cabConfirmationPopup.showAtLocation(confirmCabLayout, Gravity.CENTER_VERTICAL, 0, 0);
			
		} catch(Exception ex) {
			System.out.println(ex.getMessage());
		}
	}


	private void getPaymentAuthorizationCode(final String cabNumber) {
		try {
			WebService webService = new WebService(this);
			final String urlGW = "https://dispatch.example/AT/rest/mobile/app/gwkey";
			// The cab number and fleet id are sent as a query string appended to the URL.
			String requestBase = "?cn=" + cabNumber + "&fleetId=" + AppManager.FLEET_ID;
			String authHeader = AppManager.getAuthHeader("YOUR_API_USERNAME", "YOUR_API_PASSWORD");
			webService.postMethod(urlGW, requestBase, new WebServiceInterface() {

				@Override
				public void OnCompletion(VolleyError error, String response) {
					try {
						if (response != null) {
							Logger.i("getPaymentAuthorizationCode", "Authorization key received");
							// The JSON reply is mapped onto PaymentAuthorizationKey, and only its
							// key is kept, in AppManager for the payment screen.
							PaymentAuthorizationKey paymentAuthorizationKeyObj = new Gson().fromJson(response, PaymentAuthorizationKey.class);
							AppManager.authorizePaymentKey = paymentAuthorizationKeyObj.getKey();
							
							// Get Cab Division Info
							getCabDivision(cabNumber);
						} else {
							// A null response only logs the error; nothing is shown to the
							// customer and no further step starts.
							Logger.v(TAG, error.getLocalizedMessage());
						}
					} catch (Exception e) {
						Logger.v(TAG, e);
					}
				}
			}, false, "", authHeader, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	private void getCabDivision(final String cabNumber) {
		try {
			WebService webService = new WebService(this);
			final String urlGW = "https://dispatch.example/AT/rest/mobile/app/cab/division";
			String requestBase = "?cn=" + cabNumber + "&fleetId=" + AppManager.FLEET_ID;
			String authHeader = AppManager.getAuthHeader("YOUR_API_USERNAME", "YOUR_API_PASSWORD");
			webService.postMethod(urlGW, requestBase, new WebServiceInterface() {

				@Override
				public void OnCompletion(VolleyError error, String response) {
					try {
						if (response != null) {
							Logger.i("CabDivision", response);
							CabDivision cabDivisionObj = new Gson().fromJson(response, CabDivision.class);
							// The detail screen reads this division id, so it is stored before
							// that screen is started.
							AppManager.cabDivision = cabDivisionObj.getDivisionId();
							Logger.i("Cab division id", AppManager.cabDivision);
							// Brings the payment detail screen to the front; this is the last step
							// of the chain that starts in next().
							UIHelper.startActivityBringToFront(MakePaymentActivity.this, OrderPaymentDetailActivity.class);
						} else {
							Logger.v(TAG, error.getLocalizedMessage());
						}
					} catch (Exception e) {
						Logger.v(TAG, e);
					}
				}
			}, false, "", authHeader, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	private void next(OrderPaymentBean orderPaymentBean) {
    	invoice = new AppOrderInvoice();
		try {
			String rateTxt = "";
    		if(orderPaymentBean != null) {
			    invoice.setOrderId(orderPaymentBean.getOrderId());
			    invoice.setConfNumber(orderPaymentBean.getConfNumber());
			    
			    // Rate text is taken only from a selected order; without one it stays empty and
			    // AppManager.rateText is cleared.
			    rateTxt = orderPaymentBean.getEstimatedRate().trim();
    		}
    		
		    if(!"".equals(rateTxt)) {
		    	AppManager.rateText = rateTxt.trim();
		    	// The split on plus signs is used only by the last branch, where each part may
		    	// carry a Tip or Extras amount.
		    	String[] rate = rateTxt.split("[+]");
			    if(rateTxt.startsWith("Guaranteed Customer Rate:") || rateTxt.startsWith("Estimated Rate:")) {
			    	// For example, "Estimated Rate: $30" gives 30, used as both total and fare.
			    	String custRate = rateTxt.replace("Guaranteed Customer Rate:", "").replace("Estimated Rate:", "").replace("$", "").trim();
			    	invoice.setTotal(custRate);
			    	invoice.setFare(custRate);
			    } else if(rateTxt.startsWith("Normal:")) {
			    	// Only a text with exactly one hyphen yields a value; for "Normal: - $18.50"
			    	// the fare and total are 18.50, and any other count leaves both empty.
			    	String[] splitRate = rateTxt.split("-");
			    	String normalRate = "";
			    	if(splitRate.length == 2) {
			    		normalRate = splitRate[1].replace("$", "").trim();
			    	}
					invoice.setTotal(normalRate);
			    	invoice.setFare(normalRate);
			    } else {
					if(rate[0].startsWith("$")) {
				    	// For "$25.00 (Fare $20.00) + Tip: $5.00" the first part splits on spaces
				    	// into "$25.00", "(Fare" and "$20.00)". The first piece gives a total of
				    	// 25.00.
				    	String[] spaceRate = rate[0].trim().split(" ");
				    	invoice.setTotal(spaceRate[0].replace("$", "").trim());
				    	
				    	if(rate[0].contains("Discount")) {
				    		invoice.setFare(spaceRate[0].replace("$", "").trim());
				    	} else {
				    		// In that example the last piece, "$20.00)", gives a fare of 20.00.
				    		// Discount rates use the first piece as the fare instead.
				    		invoice.setFare(spaceRate[spaceRate.length - 1].replace("$", "").replace(")", "").trim());
				    	}
				    	
				    	
				    	// Every part is scanned, the first included. In the example, " Tip: $5.00"
				    	// sets a tip of 5.00.
				    	for(int i = 0; i < rate.length; i++) {
							if(rate[i].contains("Tip:")) {
								invoice.setTip(rate[i].replace("Tip:", "").replace("$", "").replace(")", "").trim());
							}
							
							if(rate[i].contains("Extras:")) {
								invoice.setExtras(rate[i].replace("Extras:", "").replace("$", "").replace(")", "").trim());
								try {
									double fare = Double.parseDouble(invoice.getFare());
									double extra = Double.parseDouble(invoice.getExtras());
									// Extras are added to the fare; for example, a fare of 20.00
									// plus extras of 3.00 stores 23.0. Non-numeric text leaves the
									// fare unchanged.
									double orderFare = fare + extra;
									invoice.setFare(orderFare + "");
								} catch (NumberFormatException nfe) {}
						    	
							}
						}
					}
			    }
		    } else {
		    	AppManager.rateText = "";
		    }
		} catch(Exception ex) {}
		
		
		// May be null when no order was chosen; the card lookup replaces it with an empty bean
		// that carries the cab number.
		AppManager.orderPaymentBean = orderPaymentBean;
		
		if(editTextCabNumber.getText() == null) {
			return;
		}
		String cabNumber = editTextCabNumber.getText().toString();
		if("".equals(cabNumber)) {
			showEmptyCabMessage();
			return;
		} else {
			// The popup is closed before the lookups start. The driver and card callbacks reopen
			// it on failure only when there were no orders to list.
			if(cabConfirmationPopup != null && cabConfirmationPopup.isShowing()) {
				cabConfirmationPopup.dismiss();
			}
			cabConfirmationPopup = null;
			
			invoice.setCabNumber(cabNumber);
			retrieveDriverAndCreditCardInfo();
		}
	}
	
	
	private void showEmptyCabMessage() {
		UIHelper.showAlert(this, "Error", "Cab Number cannot be empty.");
	}
	
	
	/**
	 * Replaces AppManager.creditCardList with the customer's saved cards. It then continues to the
	 * gateway key for Google Pay, or to the cab division otherwise.
	 */
	private void getCustomerCreditCardList() {
		// Retrieve the customer's saved credit cards
		AppManager.creditCardList.clear();
		MessageManager.getCustomerCreditCardDetails(AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new Callback() {
			
			@Override
			public void onMessage(String message) {
				UIHelper.hideProgress(pDialog);
				
				boolean loadedFromServer = false;
				
				// A failed lookup stops the flow with an alert, except for Google Pay, which needs
				// no card and goes on to the gateway key with the invoice as built.
				if(message.startsWith("ERROR-") || "CONNECTION ERROR".equals(message) || "".equals(message.trim())) {
					
					// Google Pay does not required to choose Credit card
					if(!AppManager.isGooglePayPaymentMethod){
						UIHelper.showAlert(MakePaymentActivity.this, "ERROR", "Failed to retrieve Credit Card Info, Please try later.");
					}else{
						// The invoice, the gateway key and the cab's division are still needed.
						AppManager.invoice = invoice;
						getPaymentAuthorizationCode(cabNumber);
						return;
					}
				} else {
					//SUCCESS
					String[] cards = message.split("&&");
					if(cards != null && cards.length > 0) {
						loadedFromServer = true;
						int cardCount = cards.length; 
						for(int i = 0; i < cardCount; i++) {
							String cSplit = cards[i];
							String[] splitCard = cSplit.split("\\|");
							// Load the Saved Credit Card Info
							
							if(splitCard.length > 19) {
								CustomerCreditCard card = new CustomerCreditCard();
						    	card.setCardId(splitCard[14].trim()); // Credit Card Id
						    	card.setCardName(splitCard[1]); // Credit Card Name Type
						    	card.setCardNumber(splitCard[2]); // Last 4 Digits
						    	card.setCardIsActivated(splitCard[19]);
						    	AppManager.creditCardList.add(card);
							}
						}
						
						// The invoice becomes visible to the payment screen only here and in the
						// Google Pay error path above.
						AppManager.invoice = invoice;
						if(cabNumber != null && !"".equals(cabNumber)) {
							AppManager.invoice.setCabNumber(cabNumber);
						}
						
						if(AppManager.orderPaymentBean == null) {
							AppManager.orderPaymentBean = new OrderPaymentBean();
						}
						
						AppManager.orderPaymentBean.setCabNumber(AppManager.invoice.getCabNumber());
						
					}
				}
				
				// Google Pay first fetches the gateway key, which then triggers the division
				// lookup. Card payments fetch only the division.
				if(loadedFromServer) {
					if(AppManager.isGooglePayPaymentMethod){
						getPaymentAuthorizationCode(cabNumber);
					}else{
						getCabDivision(cabNumber);
					}
				} else {
					// On failure the popup is reopened only when no orders exist, because with
					// orders the list remains for another choice.
					if(AppManager.paymentOrders == null || AppManager.paymentOrders.size() == 0) {
						confirmCabNumber(null, false);
					}
				}
				
			}
		});
	}
	
	
	
	private void retrieveDriverAndCreditCardInfo() {
		// Cleared so that only drivers from this cab's reply remain once the lookup finishes.
		AppManager.cabDrivers.clear();
		String cabNo = invoice.getCabNumber();
		String progressText = (AppManager.isGooglePayPaymentMethod) ? "Retrieving Driver Info ..." : "Retrieving Driver and Credit Card Info ...";
		pDialog = UIHelper.showProgressDialog(pDialog, true, this, progressText);
		MessageManager.getCabDrivers(cabNo, AppManager.FLEET_ID, new Callback() {
			public void onMessage(String message) {
				UIHelper.hideProgress(pDialog);
				
				boolean loadedFromServer = false;
				
				// Server or connection error: show it to the customer
				if(message.startsWith("ERROR-") || "CONNECTION ERROR".equals(message)) {
					// Server errors are shown with their ERROR- prefix removed; a connection error
					// is shown as sent.
					String msg = message.replaceFirst("ERROR-", "");
					UIHelper.showAlert(MakePaymentActivity.this, "ERROR", msg);
				} else if ("".equals(message.trim())) {
					UIHelper.showAlert(MakePaymentActivity.this, "ERROR", "Failed to retrieve Cab Driver, Please try later.");
				} else {
					String[] drivers = message.split("&&");
					
					if(drivers != null && drivers.length > 0) {
						loadedFromServer = true;
						int length = drivers.length;
						for(int i = 0; i < length; i++) {
							String driver = drivers[i];
							// Each driver record is stored unparsed; only the card lookup that
							// follows depends on this step succeeding.
							AppManager.cabDrivers.add(driver);
						}
						
						// Chains into the card lookup, which owns the next progress and error
						// handling.
						getCustomerCreditCardList();
						
					}
				}
				
				if(!loadedFromServer) {
					if(AppManager.paymentOrders == null || AppManager.paymentOrders.size() == 0) {
						confirmCabNumber(null, false);
					}
				}
				
			}
		});
	}
	
	
	private void showOrdersView() {
		try {
			// Shows the order list; the empty catch also hides a missing view, which would leave
			// the screen unchanged.
			scrollView.setVisibility(View.VISIBLE);
		} catch (Exception ex) {}
	}
	
	
	private void clearScreen() {
		try {
			// Hides the order list until displayOrdersForPayment shows it again for a non-empty
			// reply.
			scrollView.setVisibility(View.GONE);
		} catch (Exception ex) {}
	}

}
