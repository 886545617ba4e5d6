/*
 * Collects a card's billing address (state or country, city, street, zip) and, when editing, its
 * CVV and expiry, then sends them to the server to add a new card or update an existing one. The
 * state and city fields filter in-memory name lists from AppManager as the user types. The street
 * field waits one second after the last keystroke, then asks the server for suggestions in the
 * town tapped in the city list. onResume picks the add or edit mode from
 * AppManager.isEditCreditCard and fills both lists before restoring saved values, because
 * restoring the city looks names up in townHashMap. Submitting validates the fields, copies them
 * onto the shared AppManager.creditCard, and the server's reply decides whether the phone
 * verification screen or the customer profile screen comes next.
 */
package com.brilator.orders.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.datepickerwidget.SimpleDatePickerDialog;
import com.brilator.orders.app.datepickerwidget.SimpleDatePickerDialogFragment;
import com.brilator.orders.databeans.CustomerCreditCard;
import com.brilator.orders.databeans.Pattern;
import com.brilator.orders.databeans.State;
import com.brilator.orders.databeans.Town;
import com.brilator.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * The activity is its own click, editor-action and date-set listener, so the submit button, the
 * three search fields and the expiry picker all report back here.
 */
public class CreditCardBillingAddressActivity extends AppCompatActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, SimpleDatePickerDialog.OnDateSetListener {

	/**
	 * Used as the log tag when a street search or a field restore fails.
	 */
	private final String TAG = "AddCreditCardCustomerDetailsActivity";

	private Button btnSubmit;
	/**
	 * Filled when a row is tapped in the state or city list; an empty selectedTownId means no town
	 * was tapped, and searchStreet then sends no request.
	 */
	String selectedStateCode = "", selectedStateName = "", selectedTownId = "";

	private CustomerCreditCard creditCard = null;
	ArrayAdapter<String> stateArrayAdapter = null;
	ArrayAdapter<String> cityArrayAdapter = null;
	/**
	 * Street suggestion adapter; resetStreetListView sets it back to null so the next non-empty
	 * result builds a new adapter and attaches it again.
	 */
	ArrayAdapter<String> adapter = null;
	/**
	 * While suggestions are shown this refers to AppManager.streetList itself, so clearing and
	 * refilling that list in the search callback changes what the adapter displays.
	 */
	List<String> streetList = null;
	FrameLayout frm = null;
	ListView listViewState = null;
	ListView listViewCity = null;
	ListView listViewAddress = null;
	EditText editTextCVV = null;
	EditText editTextExpiryDate = null;
	EditText editTextState = null;
	EditText editTextCity = null;
	EditText editTextAddress = null;
	EditText editTextAddress2 = null;
	EditText editTextZip = null;
	CheckBox checkBoxOutofCountry = null;
	LinearLayout linearLayoutStateSearch = null;
	LinearLayout linearLayoutCitySearch = null;
	LinearLayout linearLayoutAddressSearch = null;
	LinearLayout parent = null;
	SoftKeyboard softKeyboard = null;
	/**
	 * Cancelled on every address keystroke, so only text left unchanged for one second starts a
	 * street search.
	 */
	private CountDownTimer addressSearchTimer = null;
	private CountDownTimer citySearchTimer = null;
	// Registration Pdialog
	ProgressDialog pDialog = null;
	/**
	 * Mirrors the out-of-country checkbox; when true the state field takes a country, typing does
	 * not open suggestion lists, and requests send outsideUS=T instead of state, city and street.
	 */
	boolean outsideUS = false;
	/**
	 * Town id to Town, rebuilt in fillTownsList; lets retrieveFieldValues turn a stored city id
	 * back into a displayable name.
	 */
	private HashMap<String, Town> townHashMap = null;
	private LinearLayout ccExpiryLinearLayout = null;
	/**
	 * Gates the invalid-expiry alert in onDateSet; it is set to true each time the expiry field
	 * gains focus.
	 */
	private boolean showError = true;
	/**
	 * Expiry as four digits with no slash, month then year, for example "0327"; onDateSet and
	 * retrieveFieldValues set it and showDatePickerDialog reads it to preselect the picker.
	 */
	String expiryDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_billing_address);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		parent = (LinearLayout) findViewById(R.id.parent_linear_layout);

		// initialize element view variables
		editTextAddress = (EditText) findViewById(R.id.edit_text_display_address);
		editTextAddress2 = (EditText) findViewById(R.id.edit_text_display_address2);
		editTextZip = (EditText) findViewById(R.id.edit_text_display_zip);

		editTextState = (EditText) findViewById(R.id.edit_text_state);
		editTextCity = (EditText) findViewById(R.id.edit_text_city);
		editTextCVV = (EditText) findViewById(R.id.edit_text_cvv);
		editTextExpiryDate = (EditText) findViewById(R.id.edit_text_expiry);

		// With TYPE_NULL no soft keyboard opens for this field, so the expiry can only be entered
		// through the picker that gaining focus opens.
		editTextExpiryDate.setInputType(InputType.TYPE_NULL);
		editTextExpiryDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The picker opens on a focus gain, not on a tap; showDatePickerDialog moves focus
				// to the CVV field afterwards so a later visit to this field triggers it again.
				if (hasFocus) {
					try {
						showError = true;
						showDatePickerDialog();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		btnSubmit = (Button) findViewById(R.id.button_submit);
		btnSubmit.setOnClickListener(this);
		// add search list hint
		linearLayoutStateSearch = (LinearLayout) findViewById(R.id.linear_layout_state_search);
		linearLayoutCitySearch = (LinearLayout) findViewById(R.id.linear_layout_city_search);
		linearLayoutAddressSearch = (LinearLayout) findViewById(R.id.linear_layout_address_search);

		ccExpiryLinearLayout = (LinearLayout) findViewById(R.id.cc_expiry_layout);
		// Added State Listener
		editTextState.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					final String typedText = s.toString();
					runOnUiThread(new Runnable() {
						public void run() {
							// Non-empty text opens the state list unless the address is outside
							// the US, where the field holds a free-text country; empty text hides
							// any open list instead.
							if (typedText.length() >= 1 && !outsideUS) {
								linearLayoutStateSearch.setVisibility(View.GONE);
								listViewState.setVisibility(View.VISIBLE);
							} else {
								toggleHintLayouts();
							}
						}
					});
					// Null until fillStateList runs in onResume; the filter runs asynchronously
					// and narrows the list to names matching the typed prefix.
					if (stateArrayAdapter != null) {
						stateArrayAdapter.getFilter().filter(typedText);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					citySearchTimer = new CountDownTimer(500, 500) {
						public void onTick(long millisUntilFinished) {
							// not used
						}

						public void onFinish() {
						}
					}.start();
				}
			});
		// add listener
		editTextState.setOnEditorActionListener(this);
		// The watcher above only touches listViewState when the text changes, which cannot happen
		// before this assignment.
		listViewState = (ListView) findViewById(R.id.list_view_states);
		listViewState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, final View v, int position, long id) {
				try {
					String selectedValue = ((TextView) v).getText().toString();
					editTextCity.requestFocus();
					// The tapped row's text is a state name; AppManager maps it to the code the
					// city list later uses when looking up the town id.
					selectedStateCode = AppManager.getStateId(selectedValue);
					if (selectedStateCode == null) {
						editTextState.setError(null);
					}
					selectedStateName = selectedValue;
					editTextState.setText(selectedValue);
					// setText above fires the state watcher, which reopens the state list for any
					// non-empty text, so the list is hidden again here.
					toggleHintLayouts();
				} catch (Exception e) {

				}
			}
		});
		// city auto complete
		// city text change listener
		editTextCity.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final String typedText = s.toString();
				runOnUiThread(new Runnable() {
					public void run() {
						if (typedText.length() >= 1 && !outsideUS) {
							linearLayoutCitySearch.setVisibility(View.GONE);
							listViewCity.setVisibility(View.VISIBLE);
						} else {
							toggleHintLayouts();
						}
					}
				});
				if (cityArrayAdapter != null) {
					cityArrayAdapter.getFilter().filter(typedText);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (citySearchTimer != null) {
					citySearchTimer.cancel();
				}
				citySearchTimer = new CountDownTimer(500, 500) {
					public void onTick(long millisUntilFinished) {
						// not used
					}

					public void onFinish() {
					}
				}.start();
			}
		});
		editTextCity.setOnEditorActionListener(this);
		// added listview click listener for city
		listViewCity = (ListView) findViewById(R.id.list_view_city);
		listViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, final View v, int position, long id) {
				try {
					String selectedValue = ((TextView) v).getText().toString();
					editTextAddress.requestFocus();
					// When no state code was resolved from a tapped state, the typed state text is
					// used as the code for the town lookup.
					if (selectedStateCode == null || "".equals(selectedStateCode))
						selectedStateCode = editTextState.getText().toString();
					// This id is what searchStreet needs; until a city row has been tapped, street
					// suggestions are not requested.
					selectedTownId = AppManager.getTownId(selectedValue, selectedStateCode);
					// reset error message on city if exists
					if (selectedTownId != null) {
						editTextCity.setError(null);
					}
					editTextCity.setText(selectedValue);
					// As with the state list, setText reopens the city list through its watcher,
					// and this call hides it again.
					toggleHintLayouts();
				} catch (Exception e) {

				}
			}
		});
		editTextAddress.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Drops the pending search from the previous keystroke so bursts of typing produce
				// a single request.
				if (addressSearchTimer != null) {
					addressSearchTimer.cancel();
				}
				// Text written while another field has focus (restored values, or a tapped
				// suggestion, which moves focus first) does not start a search.
				if (editTextAddress.isFocused()) {

					String address = s.toString();
					String streetNumber = getStreetNumber(address);
					// The number's digits are removed from the typed text so only the street name
					// is searched. For "12 Elm" that leaves " Elm", and one leading space is then
					// dropped, giving "Elm". Only that run is removed, so "1 W 31st" keeps "W 31st".
					address = address.replaceFirst(streetNumber, "");
					// Records whether a space followed the number, which is how "12 " (number
					// typed, street not begun) is told apart from a bare "12".
					String leadingSpace = "";
					if (address.length() >= 1) {
						leadingSpace = address.substring(0, 1);
						if (leadingSpace.equals(" ")) {
							address = address.substring(1);
						}
					}
					final String sn = streetNumber;
					final String st = address;
					final boolean isleadingSpace = leadingSpace.equals(" ");
					// One-second debounce; onFinish runs on the thread that created the timer,
					// here the UI thread.
					addressSearchTimer = new CountDownTimer(1000, 1000) {
						public void onTick(long millisUntilFinished) {
							// not used
						}

						public void onFinish() {
							try {
								// Traces: "12 " gives sn "12", st "" and a space, so it searches
								// with an empty name and prefixes results with "12"; "12" alone
								// has no space and resets the list; "Elm" searches with no prefix;
								// empty text resets the list.
								if ((sn.length() > 0 && isleadingSpace) || st.length() > 0) {
									searchStreet(st, sn);
								} else {
									if (st.length() == 0) {
										resetStreetListView();
									}
								}
							} catch (Exception e) {
								Log.e(TAG, "Failed to search Street Hint: " + e.getMessage());
							}
						}
					}.start();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// add listener
		editTextAddress.setOnEditorActionListener(this);
		listViewAddress = (ListView) findViewById(R.id.list_view_address);
		listViewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, final View v, int position, long id) {
				try {

					// Reads the row's contacts_view_Target text; if that throws, the catch leaves
					// the address field unchanged.
					String selectedValue = ((TextView) v.findViewById(R.id.contacts_view_Target)).getText().toString();
					// Focus moves before setText so the address watcher's focus check skips
					// searching for the chosen street.
					editTextAddress2.requestFocus();
					editTextAddress.setText(selectedValue);
					toggleHintLayouts();
				} catch (Exception e) {

				}
			}
		});
		checkBoxOutofCountry = (CheckBox) findViewById(R.id.box_is_out_side);
		checkBoxOutofCountry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// when is checked
				if (isChecked) {
					editTextState.setHint("Country");
					outsideUS = true;
				} else {
					editTextState.setHint("State");
					outsideUS = false;
				}
			}
		});
		// Tapping an empty part of the form hides whichever suggestion list is open.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				runOnUiThread(new Runnable() {
					public void run() {
						toggleHintLayouts();
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.credit_card_billing_address, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Edit mode shows the expiry layout and an Update label; add mode shows the out-of-country
		// checkbox instead.
		enableInputFields(AppManager.isEditCreditCard);
		// fill state and city lists before restoring field values
		fillStateList();
		fillTownsList();
		// An empty card id marks a card not yet saved, so the form starts blank; any other id
		// restores the stored values, which needs the town map built just above.
		if (!"".equals(AppManager.creditCard.getCardId()))
			retrieveFieldValues();
		else
			resetFieldValues();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void backView(View v) {
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener.
		switch (v.getId()) {
		case R.id.button_submit:
			registerCCOF();
			break;
		default:
			break;
		}
	}

	/**
	 * Public entry point for rebuilding the state list after AppManager.allStates changes.
	 */
	public void updateStateList() {
		fillStateList();
	}

	/**
	 * Builds a new adapter from every state name in AppManager.allStates and attaches it to the
	 * state list, fixed at 700 pixels high, on the UI thread.
	 */
	private void fillStateList() {
		List<String> stateNameList = new ArrayList<String>();
		for (State state : AppManager.allStates) {
			stateNameList.add(state.getStateName());
		}
		stateArrayAdapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, stateNameList);
		runOnUiThread(new Runnable() {
			public void run() {
				listViewState.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT, 700));
				listViewState.removeAllViewsInLayout();
				listViewState.setAdapter(stateArrayAdapter);
			}
		});
	}

	/**
	 * Town names from both AppManager town lists go into one list in order, so a name present in
	 * both appears twice; the map is keyed by id, so a repeated id keeps the later town.
	 */
	private void fillTownsList() {
		List<String> townNameList = new ArrayList<String>();
		townHashMap = new HashMap<String, Town>();
		for (Town town : AppManager.townsState1) {
			townNameList.add(town.getTownName());
			townHashMap.put(town.getTownId(), town);
		}
		for (Town town : AppManager.townsState2) {
			townNameList.add(town.getTownName());
			townHashMap.put(town.getTownId(), town);
		}
		cityArrayAdapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout, townNameList);
		runOnUiThread(new Runnable() {
			public void run() {
				listViewCity.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT, 800));
				listViewCity.removeAllViewsInLayout();
				listViewCity.setAdapter(cityArrayAdapter);
			}
		});
	}

	/**
	 * Checks every field before stopping, so each invalid field gets its own error rather than
	 * only the first; the card is sent only when nothing failed.
	 */
	public void registerCCOF() {
		// Views are assigned in onCreate, so this returns without doing anything only when it is
		// called before that.
		if (editTextState == null || editTextCity == null || editTextAddress == null || editTextZip == null) {
			return;
		}
		// store input data
		String cvv = editTextCVV.getText().toString();
		String expiry = editTextExpiryDate.getText().toString();
		String stateName = editTextState.getText().toString();
		String cityName = editTextCity.getText().toString();
		String address = editTextAddress.getText().toString();
		String address2 = editTextAddress2.getText().toString();
		String zip = editTextZip.getText().toString();
		// String.matches needs the whole string to fit, so a single stray character fails these
		// patterns.
		String textPattern = Pattern.Text_Pattern.toString();
		String numberPattern = Pattern.Number_Pattern.toString();
		String expiryPattern = Pattern.Expiry_Pattern.toString();
		// check errors bool value
		boolean error = false;
		// data is valid now or not
		if ("".equals(stateName.trim())) {
			String msg = "Invalid State";
			if (outsideUS)
				msg = "Invalid Country";
			setErrorMessage(editTextState, msg, true);
			error = true;
		} else if (!(stateName.matches(textPattern))) {
			setErrorMessage(editTextState, "Please use alphabets only", false);
			error = true;
		} else {
			setErrorMessage(editTextState, null, false);
		}
		// validate city Name
		if ("".equals(cityName.trim())) {
			setErrorMessage(editTextCity, "Invalid City", true);
			error = true;
		} else if (!(cityName.matches(textPattern))) {
			setErrorMessage(editTextCity, "Please use alphabets only", false);
			error = true;
		} else {
			setErrorMessage(editTextCity, null, false);
		}
		if ("".equals(address.trim())) {
			setErrorMessage(editTextAddress, "Invalid Address", true);
			error = true;
		}
		if ("".equals(zip.trim())) {
			setErrorMessage(editTextZip, "Invalid Zip", true);
			error = true;
		} else if (!(zip.matches(numberPattern))) {
			setErrorMessage(editTextZip, "Please use digits/numbers only", false);
			error = true;
		} else {
			setErrorMessage(editTextZip, null, false);
		}
		// CVV and expiry are checked only in edit mode, the only mode in which enableInputFields
		// shows the expiry layout.
		if (AppManager.isEditCreditCard) {
			if ("".equals(cvv.trim())) {
				setErrorMessage(editTextCVV, "Invalid cvv", true);
				error = true;
			} else if (!(cvv.matches(numberPattern))) {
				setErrorMessage(editTextCVV, "Please use digits/numbers only", false);
				error = true;
			} else {
				setErrorMessage(editTextCVV, null, false);
			}
			if ("".equals(expiry.trim())) {
				setErrorMessage(editTextExpiryDate, "Invalid expiry", true);
				error = true;
			} else if (!(expiry.matches(expiryPattern))) {
				setErrorMessage(editTextExpiryDate, "Please use digits/numbers only", false);
				error = true;
			} else {
				setErrorMessage(editTextExpiryDate, null, false);
			}
		}
		// data validation is complete now checks for errors
		if (error) {
			return;
		}
		// if there are no errors continue your work here
		creditCard = AppManager.creditCard;
		creditCard.setCardState(stateName);
		creditCard.setCardCity(cityName);
		creditCard.setCardAddress(address);
		creditCard.setCardAddress2(address2);
		creditCard.setCardZip(zip);
		creditCard.setIsOutSideUS(outsideUS);
		// In add mode the CVV and expiry typed here are not copied; the card's existing expiry is
		// what gets sent.
		if (AppManager.isEditCreditCard) {
			creditCard.setCardCVV(cvv);
			creditCard.setCardExpiry(expiry);
			// get selected credit card and edits it
			updateCustomerCreditCard();
		} else {
			// register credit card and redirect cc phone number verification
			addCustomerCreditCard();
		}
	}

	/**
	 * Shows a blocking progress dialog until the reply arrives, then builds an "&name=value" query
	 * string with each value URL-encoded as UTF-8.
	 */
	private void addCustomerCreditCard() {
		pDialog = ProgressDialog.show(this, null, "Processing Request ...");
		StringBuilder param = new StringBuilder();
		try {
			param.append("&ccType=" + URLEncoder.encode(creditCard.getCardType().trim(), "UTF-8"));
			param.append("&nameOnCC=" + URLEncoder.encode(creditCard.getCardName().trim(), "UTF-8"));
			param.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId().trim(), "UTF-8"));
			param.append("&ccNumber=" + URLEncoder.encode(creditCard.getCardNumber().trim(), "UTF-8"));
			param.append("&ccExpiry=" + URLEncoder.encode(creditCard.getCardExpiry().trim(), "UTF-8"));

			param.append("&zip=" + URLEncoder.encode(creditCard.getCardZip().trim(), "UTF-8"));
			param.append("&u=" + URLEncoder.encode(AppManager.APP_USER, "UTF-8"));
			param.append("&cell=" + URLEncoder.encode(creditCard.getPhoneNumber(), "UTF-8"));
			param.append("&email=" + URLEncoder.encode(creditCard.getEmail(), "UTF-8"));
			// Outside the US only the flag is sent, not the state, city or street fields.
			if (creditCard.isOutSideUS())
				param.append("&outsideUS=T");
			else {
				// With a dash, the part after the first dash is sent, so "A - B" sends "B"; with
				// no dash the whole trimmed state text is sent.
				String[] strSplit = creditCard.getCardState().split("-");
				if (strSplit.length >= 2) {
					param.append("&state=" + URLEncoder.encode(strSplit[1].trim(), "UTF-8"));
				} else if (strSplit.length >= 1) {
					param.append("&state=" + URLEncoder.encode(strSplit[0].trim(), "UTF-8"));
				}
				param.append("&city=" + URLEncoder.encode(creditCard.getCardCity().trim(), "UTF-8"));
				param.append("&street1=" + URLEncoder.encode(creditCard.getCardAddress().trim(), "UTF-8"));
				param.append("&street2=" + URLEncoder.encode(creditCard.getCardAddress2().trim(), "UTF-8"));
				param.append("&zip=" + URLEncoder.encode(creditCard.getCardZip().trim(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// api call for adding credit card in database
		MessageManager.insertCreditCardInfo(param.toString(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String response) {
				try {
					UIHelper.hideProgress(pDialog);
					// The reply is "first$second"; for example "0$ERROR: bad card" has second part
					// "ERROR: bad card", and the alert shows the text after its first colon, "bad
					// card".
					String[] temp = response.split("\\$");
					if (temp.length > 1 && !temp[1].equals("1") && (temp[1] == null || temp[0].equals("0")
							|| temp[1].startsWith("ERROR:") || temp[1].startsWith("ERROR-")
							|| temp[1].equals("CONNECTION ERROR"))) {
						String strMessage = temp[1].split("\\:")[1].trim();
						UIHelper.showAlert(CreditCardBillingAddressActivity.this, "Error", strMessage);
						return;
					}
					// Otherwise the first part must be a number: "1234$1" stores card id "1234",
					// while a first part that is not a number is shown as the error text.
					long number = 0;
					try {
						number = Long.parseLong(temp[0]);
					} catch (NumberFormatException ex) {
						UIHelper.showAlert(CreditCardBillingAddressActivity.this, "Error", temp[0]);
						return;
					}
					// The new id marks the shared card as saved, and both flags are set before the
					// phone verification screen opens.
					AppManager.creditCard.setCardId(number + "");
					AppManager.ccofPinSMSSent = true;
					AppManager.resetCCOFPinAndCVV = true;
					UIHelper.startActivityBringToFront(CreditCardBillingAddressActivity.this,
							CCOFPhoneNumberVerification.class);
				} catch (Exception ex) {

				}
			}
		});

	}

	/**
	 * Same request shape as addCustomerCreditCard plus the card id, CVV and billing id, so the
	 * server updates the existing record; the reply is one status string, not "id$status".
	 */
	private void updateCustomerCreditCard() {
		pDialog = ProgressDialog.show(this, null, "Processing Request ...");
		StringBuilder param = new StringBuilder();
		try {
			param.append("&ccId=" + URLEncoder.encode(creditCard.getCardId().trim(), "UTF-8"));
			param.append("&ccType=" + URLEncoder.encode(creditCard.getCardType().trim(), "UTF-8"));
			param.append("&ccType=" + URLEncoder.encode(creditCard.getCardType().trim(), "UTF-8"));
			param.append("&nameOnCC=" + URLEncoder.encode(creditCard.getCardName().trim(), "UTF-8"));
			param.append("&customerId=" + URLEncoder.encode(AppManager.customerInfo.getCustomerId().trim(), "UTF-8"));
			param.append("&ccNumber=" + URLEncoder.encode(creditCard.getCardNumber().trim(), "UTF-8"));
			param.append("&cvv=" + URLEncoder.encode(creditCard.getCardCVV().trim(), "UTF-8"));
			param.append("&ccExpiry=" + URLEncoder.encode(creditCard.getCardExpiry().trim(), "UTF-8"));

			param.append("&zip=" + URLEncoder.encode(creditCard.getCardZip().trim(), "UTF-8"));
			param.append("&u=" + URLEncoder.encode(AppManager.APP_USER, "UTF-8"));
			param.append("&cell=" + URLEncoder.encode(creditCard.getPhoneNumber(), "UTF-8"));
			param.append("&email=" + URLEncoder.encode(creditCard.getEmail(), "UTF-8"));
			if (creditCard.isOutSideUS())
				param.append("&outsideUS=T");
			else {
				String[] strSplit = creditCard.getCardState().split("-");
				if (strSplit.length >= 2) {
					param.append("&state=" + URLEncoder.encode(strSplit[1].trim(), "UTF-8"));
				} else if (strSplit.length >= 1) {
					param.append("&state=" + URLEncoder.encode(strSplit[0].trim(), "UTF-8"));
				}

				param.append("&city=" + URLEncoder.encode(creditCard.getCardCity().trim(), "UTF-8"));
				param.append("&street1=" + URLEncoder.encode(creditCard.getCardAddress().trim(), "UTF-8"));
				param.append("&street2=" + URLEncoder.encode(creditCard.getCardAddress2().trim(), "UTF-8"));
				param.append("&ccBillingId=" + URLEncoder.encode(creditCard.getCardBillingId().trim(), "UTF-8"));
				param.append("&zip=" + URLEncoder.encode(creditCard.getCardZip().trim(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// api call for updating credit card in database
		MessageManager.UpdateCreditCard(param.toString(), AppManager.FLEET_ID, new Callback() {
			@Override
			public void onMessage(String response) {
				try {
					UIHelper.hideProgress(pDialog);
					// Any reply other than null, "0", an error or "CONNECTION ERROR" counts as a
					// successful update.
					if (response != null && !"0".equals(response.trim()) && !response.trim().startsWith("ERROR")
							&& !response.equals("CONNECTION ERROR")) {
						displayMessage("Credit Card has been updated successfully.");
						// On success the profile screen is brought forward and this form is
						// cleared.
						UIHelper.startActivityBringToFront(CreditCardBillingAddressActivity.this,
								CustomerProfileActivity.class);
						resetFieldValues();
					} else {
						displayMessage("Failed to update Credit Card.");
						return;
					}
				} catch (Exception ex) {
				}
			}
		});
	}

	/**
	 * Inflates the custom toast layout and shows it on the UI thread, so server callbacks can call
	 * this directly.
	 */
	private void displayMessage(final String message) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					View layout = getLayoutInflater().inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toast_layout_root));
					UIHelper.displayToast(message, CreditCardBillingAddressActivity.this, layout);
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * The first run of digits in the text, wherever it appears. "12 Elm 3" gives "12".
	 */
	private String getStreetNumber(String address) {
		StringBuilder stringBuilder = new StringBuilder();
		String regex = "\\d+";
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex);
		Matcher matcher = pattern.matcher(address);
		if (matcher.find()) {
			stringBuilder.append(matcher.group());
		}
		return stringBuilder.toString();
	}

	/**
	 * The street name is URL-encoded here; the number is kept only to prefix each result.
	 */
	private void searchStreet(String streetName, final String streetNumber) throws UnsupportedEncodingException {
		streetName = URLEncoder.encode(streetName, "UTF-8");
		if (!"".equals(selectedTownId)) {
			MessageManager.findStreets(streetName, selectedTownId, AppManager.FLEET_ID, new Callback() {
				@Override
				public void onMessage(String response) {
					try {
						// The shared list is emptied first, and it backs the shown adapter, so every
						// reply refreshes the view: an error response leaves no stale suggestions.
						AppManager.streetList.clear();
						if (response != null && !response.startsWith("ERROR-") && !response.equals("CONNECTION ERROR")) {
							// Entries are separated by "-n" and added in reverse, so the last one
							// returned is listed first; with number "12", entry "Elm St" becomes
							// "12 Elm St", and blank entries are skipped.
							String[] streets = response.split("-n");
							for (int i = streets.length - 1; i >= 0; i--) {
								String street = streets[i].trim();
								if ("".equals(street))
									continue;
								if ("".equals(streetNumber))
									AppManager.streetList.add(street);
								else
									AppManager.streetList.add(streetNumber + " " + street);
							}
						}
						if (AppManager.streetList != null) {
							displayStreeetsList();
						}
					} catch (Exception ex) {

					}
				}
			});
		}
	}

	/**
	 * The stored expiry may have a slash or not; removing it and reinserting one after two digits
	 * turns both "03/27" and "0327" into "03/27". Any exception ends the restore at that step and
	 * is only logged.
	 */
	private void retrieveFieldValues() {
		try {
			expiryDate = AppManager.creditCard.getCardExpiry().replace("/", "");
			if (expiryDate == null || TextUtils.isEmpty(expiryDate))
				editTextExpiryDate.setText("");
			else
				editTextExpiryDate.setText(
						expiryDate.subSequence(0, 2) + "/" + expiryDate.substring(2));
			editTextState.setText(AppManager.creditCard.getCardState());
			// The card's city holds a town id, so townHashMap must already be filled. A city that
			// is no known id (a name typed for a card saved from this screen) is shown as it is.
			Town town = townHashMap.get(AppManager.creditCard.getCardCity());
			editTextCity.setText(town != null ? town.getTownName() : AppManager.creditCard.getCardCity());
			editTextAddress.setText(AppManager.creditCard.getCardAddress());
			editTextAddress2.setText(AppManager.creditCard.getCardAddress2());
			editTextZip.setText(AppManager.creditCard.getCardZip());
			// setChecked fires the checkbox listener, which updates outsideUS and the state hint
			// to match the card.
			checkBoxOutofCountry.setChecked(AppManager.creditCard.isOutSideUS());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Clearing the checkbox also resets outsideUS and the hint through the checkbox listener.
	 */
	private void resetFieldValues() {
		editTextExpiryDate.setText("");
		editTextCVV.setText("");
		editTextState.setText("");
		editTextCity.setText("");
		editTextAddress.setText("");
		editTextAddress2.setText("");
		editTextZip.setText("");
		checkBoxOutofCountry.setChecked(false);
	}

	/**
	 * True is edit mode: hides the out-of-country checkbox, shows ccExpiryLinearLayout and labels
	 * the button Update; false does the reverse with a Submit label.
	 */
	private void enableInputFields(boolean isEnable) {
		// enable OR disable form input fields
		if (isEnable) {
			checkBoxOutofCountry.setVisibility(View.GONE);
			ccExpiryLinearLayout.setVisibility(View.VISIBLE);
			btnSubmit.setText(R.string.button_update);
		} else {
			checkBoxOutofCountry.setVisibility(View.VISIBLE);
			ccExpiryLinearLayout.setVisibility(View.GONE);
			btnSubmit.setText(R.string.button_submit);
		}
	}

	/**
	 * The reply comes a while after the keystroke, so suggestions are shown only if the address
	 * field is still focused and not empty; otherwise the list is hidden.
	 */
	private void displayStreeetsList() {
		runOnUiThread(new Runnable() {
			public void run() {
				String address = "";
				try {
					address = editTextAddress.getText().toString();
				} catch (Exception e) {
				}
				if (editTextAddress.isFocused() && !"".equals(address)) {
					updateStreetListView();
				} else {
					resetStreetListView();
				}
			}
		});
	}

	/**
	 * Hides the suggestion list and shows the hint layout; nulling the adapter makes the next
	 * result build a new one and attach it to the list.
	 */
	private void resetStreetListView() {
		streetList = new ArrayList<String>();
		if (adapter == null)
			adapter = new ArrayAdapter<String>(CreditCardBillingAddressActivity.this, R.layout.view_contacts_layout,
					streetList);
		else
			adapter.notifyDataSetChanged();
		linearLayoutAddressSearch.setVisibility(View.VISIBLE);
		listViewAddress.setVisibility(View.GONE);
		adapter = null;
	}

	/**
	 * Wraps AppManager.streetList directly, so later search replies that refill that list only
	 * need notifyDataSetChanged while this adapter exists; the list is 1000 pixels high.
	 */
	private void updateStreetListView() {
		streetList = AppManager.streetList;
		if (streetList.size() == 0) {
			resetStreetListView();
		} else {
			if (adapter == null) {
				adapter = new ArrayAdapter<String>(CreditCardBillingAddressActivity.this, R.layout.view_contacts_layout,
						streetList);
				listViewAddress.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT, 1000));
				listViewAddress.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			linearLayoutAddressSearch.setVisibility(View.GONE);
			listViewAddress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Despite the name this only closes lists: each visible list is hidden and its hint layout
	 * shown, and hidden lists stay hidden.
	 */
	private void toggleHintLayouts() {
		if (listViewState.getVisibility() == View.VISIBLE) {
			linearLayoutStateSearch.setVisibility(View.VISIBLE);
			listViewState.setVisibility(View.GONE);
		}
		if (listViewCity.getVisibility() == View.VISIBLE) {
			linearLayoutCitySearch.setVisibility(View.VISIBLE);
			listViewCity.setVisibility(View.GONE);
		}
		if (listViewAddress.getVisibility() == View.VISIBLE) {
			linearLayoutAddressSearch.setVisibility(View.VISIBLE);
			listViewAddress.setVisibility(View.GONE);
		}
	}

	/**
	 * Next and Done both close any open list; returning false lets the keyboard's own action, such
	 * as moving focus, still happen.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			toggleHintLayouts();
		} else if (actionId == EditorInfo.IME_ACTION_DONE) {
			toggleHintLayouts();
		}
		return false;
	}

	/**
	 * Runs on the UI thread so validation can call it from anywhere; a null message clears the
	 * field's error.
	 */
	private void setErrorMessage(final EditText editText, final String eString, final boolean requestFocus) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					UIHelper.setErrorMessage(editText, eString, requestFocus);
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * Show date picker dialog
	 * changes the local date variable
	 */
	public void showDatePickerDialog() throws ParseException {
		// Falls back to the card's stored expiry. Only a four-character value is parsed: "0327"
		// sets the calendar to 1 March 2027, with month 3 becoming zero-based 2. A value with a
		// slash, such as "03/27", has five characters, so the field is cleared and the picker
		// opens at the current month.
		try {
			if (TextUtils.isEmpty(expiryDate))
				expiryDate = AppManager.creditCard.getCardExpiry();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			if (expiryDate != null && expiryDate.length() == 4) {
				int month = Integer.parseInt(expiryDate.subSequence(0, 2).toString());

				// The two-digit year is read as 20YY, so "27" becomes 2027.
				int year = Integer.parseInt("20" + expiryDate.substring(2));
				// months are zero based
				month = month - 1;
				calendar.set(year, month, 1);
			} else {
				editTextExpiryDate.setText("");
			}
			SimpleDatePickerDialogFragment dialog = SimpleDatePickerDialogFragment
					.getInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
			dialog.setOnDateSetListener(this);
			dialog.show(getSupportFragmentManager(), null);
			editTextCVV.requestFocus();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Compares "MM/YY" with today: in March 2025, "03/25" and "01/26" pass while "02/25" fails.
	 * Anything that does not split into two numbers returns false.
	 */
	private boolean isExpiryValid(String expiryDate) {
		try {
			String[] tokens = expiryDate.split("/");
			if (tokens.length == 2) {
				int month = Integer.parseInt(tokens[0]);
				int year = Integer.parseInt(tokens[1]);
				int curr2DigitYear = getCurr2DigitYear();
				int curr2DigitMonth = getCurr2DigitMonth();
				if (month >= 0 && month <= 12 && curr2DigitYear <= year) {
					if (curr2DigitYear < year)
						return true;
					else if (curr2DigitYear == year)
						return curr2DigitMonth <= month;
				}

			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Drops the first two digits of the four-digit year, so 2025 gives 25.
	 */
	private int getCurr2DigitYear() {
		String year = Calendar.getInstance().get(Calendar.YEAR) + "";
		year = year.substring(2);
		return Integer.parseInt(year);
	}

	/**
	 * Calendar months start at 0, so adding 1 gives 1 for January through 12 for December.
	 */
	private int getCurr2DigitMonth() {
		int monthOfYear = Calendar.getInstance().get(Calendar.MONTH);
		return monthOfYear + 1;

	}

	/**
	 * Writes the picked date on the UI thread and moves focus to the CVV field so the expiry field
	 * can regain focus later.
	 */
	private void setDate(final String dateTime) {
		runOnUiThread(new Runnable() {
			public void run() {
				editTextExpiryDate.setText(dateTime);
				editTextCVV.requestFocus();
			}
		});
	}

	/**
	 * The picker's month is zero-based: year 2027 with month 2 becomes display "03/27" and stored
	 * expiryDate "0327". The alert appears only when the date is before the current month and
	 * showError is set.
	 */
	@Override
	public void onDateSet(int year, int monthOfYear) {
		monthOfYear += 1;
		String strYear = year + "";
		String dateTime = (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear)
				+ "/" + strYear.substring(strYear.length() - 2);
		expiryDate = (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear)
				+ "" + strYear.substring(strYear.length() - 2);
		setDate(dateTime);
		// show an error if the expiry date is not valid
		if (!isExpiryValid(dateTime) && showError) {
			UIHelper.showAlert(this, "ERROR", "Invalid Expiry Date");
		}
	}

}
