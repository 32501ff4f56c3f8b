/*
 * Robolectric tests of the calculator screen: the starting labels, the calculate and GST-only
 * buttons with their empty-input toasts, clearing, the buy link, the Preferences and Exit menu
 * items, and the rounding helper. Each test gets a freshly set-up activity. The static choose
 * helper is also used by the preferences tests to reach the menu.
 */
package com.talvenor.SGCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SGCalculatorActivityTest {
	private SGCalculatorActivity activity;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(SGCalculatorActivity.class);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void type(String bill) {
		((EditText) activity.findViewById(R.id.BillText)).setText(bill);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Opens the options menu that the activity builds and chooses the item with this title. */
	static void choose(android.app.Activity activity, String title) {
		// A RoboMenu stands in for a real menu, so the activity's onCreateOptionsMenu can fill it
		// and the test can look up items by title.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				// Only the first item whose title matches is selected; if none matches, the test
				// fails.
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		fail("no menu item " + title);
	}

	@Test
	public void startShowsDefaultRates() {
		assertEquals("Service Charge (10%):", text(R.id.ServiceCharge));
		assertEquals("GST (7%):", text(R.id.GST));
		assertEquals("Total Bill:", text(R.id.Total));
	}

	@Test
	public void calculateAddsServiceThenGstOnBoth() {
		click(R.id.CalcButton);
		assertEquals("Please fill in your bill.", ShadowToast.getTextOfLatestToast());
		type(".");
		click(R.id.CalcButton);
		// The count of 2 shows that "." is rejected with a toast, just like an empty field.
		assertEquals(2, ShadowToast.shownToastCount());

		type("100");
		click(R.id.CalcButton);
		assertEquals("Service Charge (10%): $10.00", text(R.id.ServiceCharge));
		// Service is 10% of 100 = 10.00; GST is 7% of 110 = 7.70, so GST applies to the bill plus
		// service, giving 117.70.
		assertEquals("GST (7%): $7.70", text(R.id.GST));
		assertEquals("Total Bill: $117.70", text(R.id.Total));
	}

	@Test
	public void gstOnlyLeavesOutServiceCharge() {
		click(R.id.GSTOnlyButton);
		assertEquals("Please fill in your bill.", ShadowToast.getTextOfLatestToast());
		type(".");
		click(R.id.GSTOnlyButton);
		assertEquals(2, ShadowToast.shownToastCount());

		type("100");
		click(R.id.GSTOnlyButton);
		// GST-only shows the service charge as "$0" without decimals; GST is 7% of 100 = 7.00.
		assertEquals("Service Charge (10%): $0", text(R.id.ServiceCharge));
		assertEquals("GST (7%): $7.00", text(R.id.GST));
		assertEquals("Total Bill: $107.00", text(R.id.Total));
	}

	@Test
	public void clearEmptiesBillAndResetsLabels() {
		type("100");
		click(R.id.CalcButton);
		click(R.id.clearButton);
		assertEquals("", text(R.id.BillText));
		assertEquals("Service Charge (10%):", text(R.id.ServiceCharge));
		assertEquals("GST (7%):", text(R.id.GST));
		assertEquals("Total Bill:", text(R.id.Total));

		// An empty field leaves the labels as they are.
		type("100");
		click(R.id.GSTOnlyButton);
		type("");
		click(R.id.clearButton);
		assertEquals("Total Bill: $107.00", text(R.id.Total));
	}

	@Test
	public void buyOpensStorePage() {
		click(R.id.buyButton);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://market.android.com/details?id=com.talvenor.SGCalcEx",
				started.getData().toString());
	}

	@Test
	public void preferencesMenuStartsPreferencesForResult() {
		choose(activity, "Preferences");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SGCalcPreferencesActivity.class.getName(), started.intent.getComponent().getClassName());
		// Request code 1 is what the preferences test's result delivery travels with.
		assertEquals(1, started.requestCode);
	}

	@Test
	public void exitMenuFinishesAndEndsProcess() {
		SecurityManager before = System.getSecurityManager();
		// A one-element array lets the anonymous manager record the exit code.
		final int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission check keeps the test running and lets the old
			// manager be restored.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing blocks the JVM from exiting and unwinds into the catch below.
				throw new SecurityException("exit");
			}
		});
		try {
			choose(activity, "Exit");
			fail("System.exit was not called");
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so later tests run under the original security manager.
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void roundGoesHalfUp() {
		// Halves round upward: 0.125 becomes 0.13 but -0.125 becomes -0.12, not -0.13. A zero
		// delta demands an exact match.
		assertEquals(0.13f, SGCalculatorActivity.Round(0.125, 2), 0f);
		assertEquals(-0.12f, SGCalculatorActivity.Round(-0.125, 2), 0f);
	}
}
