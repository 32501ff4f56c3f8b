/*
 * Robolectric tests of the preferences screen, opened the same way the calculator's menu opens it.
 * Each test starts the calculator, picks its Preferences menu item, and builds the preferences
 * activity from the intent the calculator recorded. Values are typed into each preference's dialog
 * and then read back from the default shared preferences under the SGCalc keys. One test presses
 * back, hands the result to the calculator, and checks that its labels and totals use the new
 * rates.
 */
package com.talvenor.SGCalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SGCalcPreferencesActivityTest {
	private SGCalculatorActivity calculator;
	/**
	 * Holds the intent the calculator asked to start for a result; it builds the preferences
	 * activity and later routes the result back to the calculator.
	 */
	private ShadowActivity.IntentForResult request;
	private SGCalcPreferencesActivity prefs;
	private SharedPreferences sp;

	@Before
	public void open() {
		calculator = Robolectric.setupActivity(SGCalculatorActivity.class);
		// The calculator's default shared preferences, the store where these tests expect the
		// preferences screen to read and write the rates.
		sp = PreferenceManager.getDefaultSharedPreferences(calculator);
	}

	/** Opens the preferences screen the way the calculator's menu does. */
	private void openPreferences() {
		SGCalculatorActivityTest.choose(calculator, "Preferences");
		// Robolectric only records the start request, so the preferences activity is built by hand
		// from the recorded intent.
		request = shadowOf(calculator).getNextStartedActivityForResult();
		prefs = Robolectric.buildActivity(SGCalcPreferencesActivity.class, request.intent).setup().get();
	}

	/** Clicks the preference at this position of the screen's list. */
	private void tap(int position) {
		prefs.getListView().performItemClick(null, position, 0);
		// Runs queued main-thread work so that any dialog or listener triggered by the click has
		// finished before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types a value into the dialog of the preference at this position and presses OK. */
	private void enter(int position, String value) {
		tap(position);
		// Screen index and list position are taken as the same: 0 is service charge, 1 is GST, 2
		// is the about item.
		EditTextPreference pref = (EditTextPreference) prefs.getPreferenceScreen().getPreference(position);
		pref.getEditText().setText(value);
		((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the OK click's change handling run before the tests read the store.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String label(int id) {
		return ((TextView) calculator.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStoredRates() {
		// commit writes synchronously, so both values are stored before the screen is built and
		// reads them.
		sp.edit().putString("SGCalc.SERVICE_CHARGE", "12").putString("SGCalc.GST", "9").commit();
		openPreferences();
		assertEquals("12", ((EditTextPreference) prefs.findPreference("serviceCharge")).getText());
		assertEquals("9", ((EditTextPreference) prefs.findPreference("GST")).getText());
	}

	@Test
	public void serviceChargeIsStoredStrippedOrDefault() {
		openPreferences();
		// "0012" is stored as "12", a lone "." keeps the previous value, and an empty entry stores
		// the default "10".
		enter(0, "0012");
		assertEquals("12", sp.getString("SGCalc.SERVICE_CHARGE", null));
		enter(0, ".");
		assertEquals("12", sp.getString("SGCalc.SERVICE_CHARGE", null));
		enter(0, "");
		assertEquals("10", sp.getString("SGCalc.SERVICE_CHARGE", null));
	}

	@Test
	public void gstIsStoredStrippedOrDefault() {
		openPreferences();
		// "0" stays "0", "0." is stored as "0", and an empty entry stores the default "7".
		enter(1, "0");
		assertEquals("0", sp.getString("SGCalc.GST", null));
		enter(1, "0.");
		assertEquals("0", sp.getString("SGCalc.GST", null));
		enter(1, "");
		assertEquals("7", sp.getString("SGCalc.GST", null));
	}

	@Test
	public void backReturnsAndCalculatorUsesNewRates() {
		openPreferences();
		enter(0, "5");
		enter(1, "8");
		// Back is expected to finish the screen with RESULT_FIRST_USER rather than a plain OK or
		// cancel code.
		prefs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity shadowPrefs = shadowOf(prefs);
		assertEquals(Activity.RESULT_FIRST_USER, shadowPrefs.getResultCode());
		// Passes the recorded result to the calculator as if the preferences activity had
		// returned.
		shadowOf(calculator).receiveResult(request.intent, shadowPrefs.getResultCode(), shadowPrefs.getResultIntent());

		assertEquals("Service Charge (5%):", label(R.id.ServiceCharge));
		assertEquals("GST (8%):", label(R.id.GST));
		((TextView) calculator.findViewById(R.id.BillText)).setText("100");
		calculator.findViewById(R.id.CalcButton).performClick();
		// With a bill of 100, 5% gives 5.00, then 8% of 105 gives 8.40, for a total of 113.40.
		assertEquals("Service Charge (5%): $5.00", label(R.id.ServiceCharge));
		assertEquals("GST (8%): $8.40", label(R.id.GST));
		assertEquals("Total Bill: $113.40", label(R.id.Total));
	}

	@Test
	public void aboutShowsToast() {
		openPreferences();
		// Position 2 is the about item, which shows a toast instead of a dialog.
		tap(2);
		assertEquals("SG Calculator", ShadowToast.getTextOfLatestToast());
	}
}
