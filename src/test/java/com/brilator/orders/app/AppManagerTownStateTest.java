/*
 * Tests AppManager's town and state lookups against lists written straight into its static fields
 * before each test and replaced by empty lists after. Town lookups use townsState1 for IL and
 * townsState2 for WI. With no state given, they search IL first and then the other list. Names
 * compare without regard to case. The data holds an id shared by both lists and an id repeated
 * within IL, to show which match wins.
 */
package com.brilator.orders.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilator.orders.databeans.State;
import com.brilator.orders.databeans.Town;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class AppManagerTownStateTest {

	@Before
	public void setUp() {
		// "1156" is in both lists under different names, and "9000" twice in IL.
		AppManager.townsState1 = new ArrayList<Town>(Arrays.asList(
				town("1155", "Chicago"), town("1156", "O'Hare"), town("9000", "First"), town("9000", "Second")));
		AppManager.townsState2 = new ArrayList<Town>(Arrays.asList(
				town("2001", "Kenosha"), town("1156", "Airport WI"), town("2002", "Chicago")));
		AppManager.allStates = new ArrayList<State>(Arrays.asList(state("IL", "Illinois"), state("WI", "Wisconsin")));
	}

	@After
	public void tearDown() {
		AppManager.townsState1 = new ArrayList<Town>();
		AppManager.townsState2 = new ArrayList<Town>();
		AppManager.allStates = new ArrayList<State>();
	}

	@Test
	public void getTownNameSearchesTheListOfTheState() {
		assertEquals("O'Hare", AppManager.getTownName("1156", "IL"));
		assertEquals("Airport WI", AppManager.getTownName("1156", "WI"));
		assertNull(AppManager.getTownName("2001", "IL"));
		assertNull(AppManager.getTownName("1155", "WI"));
	}

	@Test
	public void getTownNameWithoutStateSearchesIllinoisFirstThenTheOtherState() {
		// With no state the IL list is searched first, so the shared id 1156 gives the IL name
		// rather than the WI one.
		assertEquals("O'Hare", AppManager.getTownName("1156", null));
		assertEquals("Kenosha", AppManager.getTownName("2001", null));
		assertNull(AppManager.getTownName("404", null));
	}

	@Test
	public void getTownNameTakesTheLastMatchOfAList() {
		// When an id repeats in one list the later entry wins, so the search does not stop at the
		// first match.
		assertEquals("Second", AppManager.getTownName("9000", "IL"));
	}

	@Test(expected = NullPointerException.class)
	public void getTownNameThrowsOnNullId() {
		// A null id throws, while getTownId below returns null for a null name.
		AppManager.getTownName(null, "IL");
	}

	@Test
	public void getTownIdMatchesNamesWithoutRegardToCaseInTheListOfTheState() {
		assertEquals("1155", AppManager.getTownId("chicago", "IL"));
		assertEquals("2002", AppManager.getTownId("CHICAGO", "WI"));
		assertNull(AppManager.getTownId("Kenosha", "IL"));
	}

	@Test
	public void getTownIdWithoutStateSearchesIllinoisFirstThenTheOtherState() {
		assertEquals("1155", AppManager.getTownId("Chicago", null));
		// An empty state behaves like a null state.
		assertEquals("1155", AppManager.getTownId("Chicago", ""));
		assertEquals("2001", AppManager.getTownId("Kenosha", ""));
		assertNull(AppManager.getTownId("Nowhere", null));
	}

	@Test
	public void getTownIdReturnsNullForNullName() {
		assertNull(AppManager.getTownId(null, "IL"));
		assertNull(AppManager.getTownId(null, null));
	}

	@Test
	public void getStateIdMapsTheNameWithoutRegardToCase() {
		assertEquals("IL", AppManager.getStateId("Illinois"));
		assertEquals("WI", AppManager.getStateId("WISCONSIN"));
		assertNull(AppManager.getStateId("Iowa"));
		assertNull(AppManager.getStateId(null));
	}

	private static Town town(String id, String name) {
		Town town = new Town();
		town.setTownId(id);
		town.setTownName(name);
		return town;
	}

	private static State state(String code, String name) {
		State state = new State();
		state.setStateCode(code);
		state.setStateName(name);
		return state;
	}
}
