/*
 * Drives the customer profile screen through Robolectric against the in-process stub server. Each
 * test seeds its own customer in the server's DataStore, signs in and opens a tab of
 * CustomerProfileActivity. It then checks both the rows on screen and the records the server
 * holds. The helpers run in a fixed order: newCustomer seeds, openProfile or showTab waits for the
 * pager and clicks a tab button, and list and row find that tab's fragment and fill its ListView
 * before reading rows. After an add, edit or delete the tests take a fresh CustomerProfileActivity
 * from AppFlow.next and call showTab again, instead of using the earlier instance.
 */
package com.brilator.orders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.DataStore;
import stubserver.DataStore.Rec;

/** Jobs 25-27: phone numbers and e-mails, common places and recent places on the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileContactsTest {

	/** A customer of this test's own, with a cell number, a common place and two recent places. */
	static Rec newCustomer() {
		// Records go into the DataStore shared through AppFlow.server(), and nothing here removes
		// them. The id from nextId is also built into the user name and password, so each call
		// gives its own login details.
		DataStore d = AppFlow.server().data();
		String id = d.nextId("customer", "customerId", 1001);
		Rec c = d.add("customer", "customerId", id, "userName", "p" + id + "@example.com", "password", "pass" + id, "firstName", "Pat",
				"lastName", "Test", "street1", "1 Main St", "townId", "1001", "state", "IL", "zip", "60201", "phone", "3125559999",
				"division", "1", "delivery", "N", "disclaimer", "Y");
		// The contact's data equals the customer's phone field. Tab 0 shows it as a row, and a
		// second contact typed as 312-555-9999 is refused as a duplicate of it.
		d.add("contact", "contactId", d.nextId("contact", "contactId", 3001), "customerId", id, "contactTypeId", "3", "data", "3125559999");
		// The one seeded common place, "Gym", is the row that the edit test opens.
		d.add("commonplace", "commonPlaceId", d.nextId("commonplace", "commonPlaceId", 4001), "customerId", id, "placeName", "Gym",
				"townName", "Evanston", "street1", "1000 Church St", "state", "IL");
		// The first recent place carries a publicPlaceId and the second does not.
		// removeARecentPlace deletes the second, "Davis St", and expects exactly one recent place
		// left.
		d.add("recent", "recentId", d.nextId("recent", "recentId", 5001), "customerId", id, "publicPlaceId", "1301", "placeName",
				"Evanston Hospital", "street1", "2650 Ridge Ave", "townName", "Evanston", "state", "IL");
		d.add("recent", "recentId", d.nextId("recent", "recentId", 5001), "customerId", id, "placeName", "Davis St",
				"street1", "1000 Davis St", "townName", "Evanston", "state", "IL");
		return c;
	}

	/** Signs in as the customer, opens "Manage profile" and waits for the lists. */
	static CustomerProfileActivity openProfile(Rec c, int tab) {
		// The login returns the home MainActivity. Its manage-profile button starts the profile
		// screen, which AppFlow.next then picks up.
		MainActivity home = AppFlow.login(c.get("userName"), c.get("password"));
		AppFlow.click(home, R.id.button_manage_profile);
		return showTab(AppFlow.next(CustomerProfileActivity.class), tab);
	}

	static CustomerProfileActivity showTab(CustomerProfileActivity profile, int tab) {
		// The tab is clicked only after the pager has an adapter, because the tab's list is looked
		// up only after this.
		AppFlow.waitUntil(() -> profile.mPager.getAdapter() != null);
		// The tab index picks a button in this order: 0 phone numbers, 1 common places, 2 recent
		// places, 3 credit card. Any other index throws ArrayIndexOutOfBoundsException.
		int[] tabs = { R.id.button_phone_numbers, R.id.button_common_places, R.id.button_recent_places, R.id.button_credit_card };
		AppFlow.click(profile, tabs[tab]);
		return profile;
	}

	/** The row views of the tab's list. */
	static ListView list(CustomerProfileActivity profile, int tab) {
		// Looks for the attached CustomerProfileListFragment whose position equals the tab.
		// populateItems makes the shadow ListView build its child views, which getChildAt in row()
		// needs because there is no real layout pass.
		for (Fragment f : profile.getSupportFragmentManager().getFragments())
			if (f instanceof CustomerProfileListFragment && ((CustomerProfileListFragment) f).position == tab) {
				ListView l = ((CustomerProfileListFragment) f).getListView();
				shadowOf(l).populateItems();
				return l;
			}
		throw new AssertionError("no page " + tab);
	}

	/**
	 * Tab 3 rows keep their text in the credit-card detail view; all other tabs use the
	 * contact/place detail view. The match is a substring match and the first matching row wins,
	 * so the text must pick out one row, and getChildCount limits the search to the views
	 * populateItems built.
	 */
	static View row(CustomerProfileActivity profile, int tab, String text) {
		ListView l = list(profile, tab);
		for (int i = 0; i < l.getChildCount(); i++)
			if (String.valueOf(((TextView) l.getChildAt(i).findViewById(tab == 3
					? R.id.text_view_credit_card_detail : R.id.text_view_contact__place_detail)).getText()).contains(text))
				return l.getChildAt(i);
		throw new AssertionError("no row with " + text);
	}

	static void confirm() {
		// Presses the positive button of the alert that AppFlow.alertAfter returns; in these tests
		// that is the confirmation raised by a row's delete button.
		AppFlow.alertAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String toast() {
		// Reads R.id.text from the latest toast's own view. A plain text toast can have no view,
		// so shown() is used where either kind may appear.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** Whether a toast (the app's own layout or a plain one) showed the text. */
	static boolean shown(String text) {
		// showedToast covers toasts made from plain text. The loop then searches the toasts with
		// their own layout, skipping any whose view is null, and matches by substring.
		if (ShadowToast.showedToast(text))
			return true;
		for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts())
			if (t.getView() != null && String.valueOf(((TextView) t.getView().findViewById(R.id.text)).getText()).contains(text))
				return true;
		return false;
	}

	static Rec contact(Rec c, String data) {
		// Matches on the exact stored data, so a number must be given in its stored digits-only
		// form; a null result is how the tests prove a deletion.
		return AppFlow.server().data().first("contact", "customerId", c.get("customerId"), "data", data);
	}

	/** Gives the field focus and types into it, as a user does. */
	static void focusType(android.app.Activity a, int id, String text) {
		a.findViewById(id).requestFocus();
		AppFlow.type(a, id, text);
	}

	/** Lets the screen's one-second search delay pass and waits for the list to show a row holding text. */
	static void choose(android.app.Activity a, int listId, String text) {
		// Moves the main looper's clock 1100 ms ahead, 100 ms past the delay, so the delayed
		// search runs. Then it waits until the list has at least one item and is visible.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		ListView l = a.findViewById(listId);
		AppFlow.waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0 && l.getVisibility() == View.VISIBLE);
		shadowOf(l).populateItems();
		// A suggestion row may be a bare TextView or a layout holding android.R.id.text1; both are
		// read. performItemClick passes the position as the id too.
		for (int i = 0; i < l.getChildCount(); i++)
			if (String.valueOf(((TextView) (l.getChildAt(i) instanceof TextView ? l.getChildAt(i)
					: l.getChildAt(i).findViewById(android.R.id.text1))).getText()).contains(text)) {
				l.performItemClick(l.getChildAt(i), i, i);
				return;
			}
		throw new AssertionError("no choice " + text);
	}

	@Test
	public void addEditAndRemoveACommonPlace() {
		// The town and the business are chosen from suggestion lists, not just typed. The business
		// decides publicPlaceId and street1, and the typed display name becomes placeName, as the
		// asserts below check.
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 1);
		shadowOf(profile).clickMenuItem(R.id.item_add_contact);
		AddCommonPlaceActivity add = AppFlow.next(AddCommonPlaceActivity.class);
		focusType(add, R.id.edit_text_town, "Evan");
		choose(add, R.id.list_view_cities, "Evanston");
		focusType(add, R.id.edit_text_company, "Hosp");
		choose(add, R.id.list_view_business, "Evanston Hospital");
		AppFlow.type(add, R.id.edit_text_display_name, "Doctor");
		AppFlow.click(add, R.id.button_add_place);
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 1);
		Rec place = AppFlow.server().data().first("commonplace", "customerId", c.get("customerId"), "placeName", "Doctor");
		assertEquals("1301", place.get("publicPlaceId"));
		assertEquals("2650 Ridge Ave", place.get("street1"));
		// performClick returns true only when a click listener is attached, so the assert also
		// proves the edit button is wired.
		assertTrue(row(profile, 1, "Doctor").findViewById(R.id.button_contact_place_edit).performClick());

		AddCommonPlaceActivity edit = AppFlow.next(AddCommonPlaceActivity.class);
		// The edit screen is the same AddCommonPlaceActivity, opened already filled with the
		// place's town.
		assertEquals("Evanston", ((EditText) edit.findViewById(R.id.edit_text_town)).getText().toString());
		focusType(edit, R.id.edit_text_town, "Oak");
		choose(edit, R.id.list_view_cities, "Oak Lawn");
		focusType(edit, R.id.edit_text_display_street, "5300 W 95");
		choose(edit, R.id.list_view_streets, "5300 W 95th St");
		AppFlow.click(edit, R.id.button_add_place);
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 1);
		// place was fetched before the edit, so this passes only if the edit changed that same
		// record; a new record would leave it unchanged.
		assertEquals("5300 W 95th St", place.get("street1"));

		row(profile, 1, "5300 W 95th St").findViewById(R.id.button_contact_place_delete).performClick();
		confirm();
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 1);
		// Looking the place up by its id, not by name, proves the record itself is gone.
		assertNull(AppFlow.server().data().first("commonplace", "commonPlaceId", place.get("commonPlaceId")));
		assertTrue(toast().contains("has been deleted"));
	}

	@Test
	public void removeARecentPlace() {
		Rec c = newCustomer();
		// The common place is given the same id as the recent place. The check at the end shows
		// that deleting the recent place by that id leaves the common place alone.
		DataStore d = AppFlow.server().data(); // a common place whose id is the recent place's id
		String sameId = d.first("recent", "customerId", c.get("customerId"), "placeName", "Davis St").get("recentId");
		d.add("commonplace", "commonPlaceId", sameId, "customerId", c.get("customerId"), "placeName", "Office", "townName", "Evanston", "street1", "1 Oak Ave", "state", "IL");
		CustomerProfileActivity profile = openProfile(c, 2);
		// Recent places have their edit button hidden; only delete is offered.
		assertEquals(View.GONE, row(profile, 2, "Davis St").findViewById(R.id.button_contact_place_edit).getVisibility());
		row(profile, 2, "Davis St").findViewById(R.id.button_contact_place_delete).performClick();
		confirm();
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 2);
		// Two recent places were seeded, so one must remain in both the server and the list.
		assertEquals(1, AppFlow.server().data().find("recent", "customerId", c.get("customerId")).size());
		assertEquals(1, list(profile, 2).getAdapter().getCount());
		// Two toasts are expected. The second may appear later than the first, so it is waited
		// for, not asserted at once.
		assertTrue(shown("Davis St has been deleted"));
		AppFlow.waitUntil(() -> shown("Recent place removed successfully"));
		assertNotNull(d.first("commonplace", "commonPlaceId", sameId, "customerId", c.get("customerId")));
	}

	@Test
	public void addEditAndRemoveAPhoneNumber() {
		// Choosing Business stores contactTypeId "5" with the label "Business". The typed "847
		// 555-0177" is stored and shown as the digits "8475550177".
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 0);
		shadowOf(profile).clickMenuItem(R.id.item_add_contact);
		AddContactActivity add = AppFlow.next(AddContactActivity.class);
		AppFlow.click(add, R.id.radio_button_business);
		AppFlow.type(add, R.id.edit_text_contact, "847 555-0177");
		AppFlow.click(add, R.id.button_add);
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 0);
		assertEquals("5", contact(c, "8475550177").get("contactTypeId"));
		assertEquals("Business", ((TextView) row(profile, 0, "8475550177").findViewById(R.id.text_view_contact_type)).getText());

		row(profile, 0, "8475550177").findViewById(R.id.button_contact_place_edit).performClick();
		AddContactActivity edit = AppFlow.next(AddContactActivity.class);
		assertEquals("8475550177", ((EditText) edit.findViewById(R.id.edit_text_contact)).getText().toString());
		// The edit must replace the old data rather than add a record, and keep the Business type.
		AppFlow.type(edit, R.id.edit_text_contact, "8475550178");
		AppFlow.click(edit, R.id.button_add);
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 0);
		assertNull(contact(c, "8475550177"));
		assertEquals("5", contact(c, "8475550178").get("contactTypeId"));

		row(profile, 0, "8475550178").findViewById(R.id.button_contact_place_delete).performClick();
		confirm();
		profile = showTab(AppFlow.next(CustomerProfileActivity.class), 0);
		assertNull(contact(c, "8475550178"));
		assertTrue(toast().contains("8475550178 has been deleted"));
	}

	@Test
	public void badPhoneEmptyStreetAndADuplicateContactAreRefused() {
		// Three refusals: "55501" gets a field error before anything reaches the server.
		// "312-555-9999" reduces to the seeded 3125559999, so the server reports the contact as
		// existing and the count stays at one.
		Rec c = newCustomer();
		CustomerProfileActivity profile = openProfile(c, 0);
		shadowOf(profile).clickMenuItem(R.id.item_add_contact);
		AddContactActivity add = AppFlow.next(AddContactActivity.class);
		AppFlow.click(add, R.id.radio_button_home);
		AppFlow.type(add, R.id.edit_text_contact, "55501");
		AppFlow.click(add, R.id.button_add);
		assertNotNull(((EditText) add.findViewById(R.id.edit_text_contact)).getError());
		AppFlow.type(add, R.id.edit_text_contact, "312-555-9999");
		AppFlow.click(add, R.id.button_add);
		assertTrue(AppFlow.alertMessage(null).startsWith("ERROR - Contact Exists"));
		assertEquals(1, AppFlow.server().data().find("contact", "customerId", c.get("customerId")).size());

		// Back returns to the same profile instance, so showTab is given the existing profile
		// rather than one from AppFlow.next.
		add.findViewById(R.id.button_back).performClick();
		profile = showTab(profile, 1);
		shadowOf(profile).clickMenuItem(R.id.item_add_contact);
		AddCommonPlaceActivity place = AppFlow.next(AddCommonPlaceActivity.class);
		// A town is typed but no street is chosen, so the street field shows an error and only the
		// seeded Gym remains.
		AppFlow.type(place, R.id.edit_text_town, "Evanston");
		AppFlow.click(place, R.id.button_add_place);
		assertNotNull(((EditText) place.findViewById(R.id.edit_text_display_street)).getError());
		assertEquals(1, AppFlow.server().data().find("commonplace", "customerId", c.get("customerId")).size());
	}

	@Test
	public void anEmailGetsAnEmailKeyboard() {
		CustomerProfileActivity profile = openProfile(newCustomer(), 0);
		shadowOf(profile).clickMenuItem(R.id.item_add_contact);
		AddContactActivity add = AppFlow.next(AddContactActivity.class);
		AppFlow.click(add, R.id.radio_button_email);
		// The input type must be exactly these two flags ORed together, so any extra flag fails
		// the assert.
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) add.findViewById(R.id.edit_text_contact)).getInputType());
	}

	@Test
	public void aPlaceBeingEditedKeepsTheTypedTextAndUpLeavesEditMode() {
		CustomerProfileActivity profile = openProfile(newCustomer(), 1);
		row(profile, 1, "Gym").findViewById(R.id.button_contact_place_edit).performClick();
		AddCommonPlaceActivity edit = AppFlow.next(AddCommonPlaceActivity.class);
		AppFlow.type(edit, R.id.edit_text_display_street, "1 Oak Ave");
		android.app.Instrumentation screen = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		// Pausing and resuming the screen must not reset the field to the place's stored street.
		screen.callActivityOnPause(edit); // the user switches away briefly and returns
		screen.callActivityOnResume(edit);
		assertEquals("1 Oak Ave", ((EditText) edit.findViewById(R.id.edit_text_display_street)).getText().toString());

		// Up leaves the edit screen. A new add, opened here from the recent-places tab, must show
		// the add label and an empty company field, so no edit state carries over.
		shadowOf(edit).clickMenuItem(android.R.id.home);
		shadowOf(showTab(profile, 2)).clickMenuItem(R.id.item_add_contact);
		AddCommonPlaceActivity add = AppFlow.next(AddCommonPlaceActivity.class);
		assertEquals(add.getString(R.string.button_add_place), ((TextView) add.findViewById(R.id.button_add_place)).getText().toString());
		assertEquals("", ((EditText) add.findViewById(R.id.edit_text_company)).getText().toString());
	}

	@Test
	public void aRecreatedProfileScreenTakesTheDeletionsOfItsRows() {
		Rec c = newCustomer();
		// The profile is built directly with Robolectric after sign-in, not reached through home,
		// so that its controller can recreate it.
		AppFlow.login(c.get("userName"), c.get("password"));
		org.robolectric.android.controller.ActivityController<CustomerProfileActivity> screen = org.robolectric.Robolectric.buildActivity(CustomerProfileActivity.class).setup();
		showTab(screen.get(), 0);
		screen.recreate(); // e.g. the phone is turned
		// After recreate, screen.get() is a new instance; its tab is clicked and its list is
		// waited for again before a row is used.
		CustomerProfileActivity profile = showTab(screen.get(), 0);
		AppFlow.waitUntil(() -> !list(profile, 0).getAdapter().isEmpty());
		row(profile, 0, "3125559999").findViewById(R.id.button_contact_place_delete).performClick();
		confirm();
		// The delete confirmed on the recreated screen must still remove the contact on the
		// server, and that screen then finishes.
		AppFlow.waitUntil(() -> contact(c, "3125559999") == null);
		AppFlow.waitUntil(() -> profile.isFinishing());
	}

	@Test
	public void anEditedEmailKeepsItsPlusSign() {
		Rec c = newCustomer();
		AppFlow.server().data().add("contact", "contactId", AppFlow.server().data().nextId("contact", "contactId", 3001), "customerId",
				c.get("customerId"), "contactTypeId", "8", "data", "pat@example.com");
		row(openProfile(c, 0), 0, "pat@example.com").findViewById(R.id.button_contact_place_edit).performClick();
		AddContactActivity edit = AppFlow.next(AddContactActivity.class);
		AppFlow.type(edit, R.id.edit_text_contact, "pat+cab@example.com");
		AppFlow.click(edit, R.id.button_add);
		// The old address must be gone, and the new one must keep the "+" and the same type.
		AppFlow.waitUntil(() -> contact(c, "pat@example.com") == null);
		assertEquals("8", contact(c, "pat+cab@example.com").get("contactTypeId"));
	}
}
