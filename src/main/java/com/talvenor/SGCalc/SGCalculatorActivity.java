/*
 * Works out a bill total from an entered amount: a service charge on the bill, then GST on the
 * bill plus that charge, each rounded to cents and shown with two decimals. The two rates are kept
 * as percent text in the default SharedPreferences and are turned into fractions held in fields
 * that the click handlers share. Menu item 0 opens the preferences screen with request code 1, and
 * when it returns, onActivityResult re-reads both rates so later calculations use them. One button
 * computes GST alone and another resets the labels.
 */
package com.talvenor.SGCalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class SGCalculatorActivity extends Activity {

	private Button calcButton;
	private Button clearButton;
	private Button buyButton;
	private TextView sc;
	private TextView total;
	private TextView gst;
	private EditText bill;

	/**
	 * Holds the parsed bill. The full calculation adds the service charge into it before GST, so
	 * afterwards it holds the pre-GST subtotal.
	 */
	private float billNumber;
	/**
	 * Rates are kept as fractions, so a stored "10" becomes 0.1f, while the labels keep the raw
	 * text for display.
	 */
	private float scPercent;
	private float gstPercent;
	private String scLabel;
	private String gstLabel;
	private SharedPreferences sp;
	private InputMethodManager imm;
	private DecimalFormat formatter ;
	private Button gstOnlyButton;

	private void createMenu(Menu menu){	
		MenuItem preferIt = menu.add(0,0,0,"Preferences");
		MenuItem exitIt = menu.add(0,1,1,"Exit");
		preferIt.setIcon(android.R.drawable.ic_menu_preferences);
		exitIt.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	}
	
	/**
	 * The item IDs match those given in createMenu: 0 opens preferences and 1 ends the activity
	 * and the process.
	 */
	private boolean MenuChoice(MenuItem item){
		boolean processed = true;
		switch(item.getItemId()){
		case 0:	
			Intent prefIntent = new Intent(this, SGCalcPreferencesActivity.class);
			startActivityForResult(prefIntent,1);//prefIntent arbitrary ID needed to fetch it
			break;
		case 1:
			finish();
			System.exit(0);
			break;
		default:
			processed = false;
			break;
		}

		return processed;		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

//  Google Ads
		AdView adView = (AdView) this.findViewById(R.id.txtAds);
		
		// Request an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
        // Shows at least one integer digit and exactly two decimals, and DecimalFormat rounds
        // half-even by default.
        formatter= new DecimalFormat("#0.00");

//Initialize
		calcButton = (Button)findViewById(R.id.CalcButton);
		gstOnlyButton = (Button)findViewById(R.id.GSTOnlyButton);
		clearButton = (Button)findViewById(R.id.clearButton);
		buyButton = (Button)findViewById(R.id.buyButton);
		buyButton.getBackground()
        .setColorFilter(new LightingColorFilter(Color.WHITE, 0xFF0000AA));
		
		
		sc = (TextView)findViewById(R.id.ServiceCharge);
		gst = (TextView)findViewById(R.id.GST);
		total = (TextView)findViewById(R.id.Total);
		bill = (EditText)findViewById(R.id.BillText);
		imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 

		// Get the default SharedPreferences
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		scLabel = sp.getString("SGCalc.SERVICE_CHARGE", "10");
		sc.setText("Service Charge (" + scLabel + "%):");
		// The preferences screen writes this key only after the text parses as a float.
		scPercent = Float.valueOf(scLabel)/(100);

		gstLabel = sp.getString("SGCalc.GST", "7");
		gst.setText("GST (" + gstLabel + "%):");
		gstPercent = Float.valueOf(gstLabel)/(100);

		calcButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if((!bill.getText().equals("")) && (bill.getText().length()>0))
				{
					try {
						billNumber = Float.valueOf(bill.getText().toString());
					} catch (NumberFormatException ex) {
						// Text that is no number, such as a lone ".", is turned away like an empty field.
						Toast.makeText(getBaseContext(),"Please fill in your bill.",Toast.LENGTH_SHORT).show();
						return;
					}
					// With the defaults, a bill of 100 gives a service charge of 10.00, a subtotal
					// of 110, GST of 7.70 and a total of 117.70, with each part rounded before it
					// is added.
					float service = Round(billNumber*scPercent,2);
  					sc.setText("Service Charge (" + scLabel + "%): $"+ formatter.format(service));
					// GST is charged on the bill plus the service charge, so this step must come
					// before the GST line.
					billNumber += service;
					float gsttax = Round(billNumber*gstPercent,2);
					gst.setText("GST (" + gstLabel + "%): $"+ formatter.format(gsttax));
					float tot = Round(billNumber + gsttax,2);
					total.setText("Total Bill: $"+ formatter.format(tot));
					imm.hideSoftInputFromWindow(bill.getWindowToken(), 0);
				} 
				else
				{
					Toast t = Toast.makeText(getBaseContext(),"Please fill in your bill.",Toast.LENGTH_SHORT);
					t.show();
				}

			}
		});
		
		
		
		gstOnlyButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if((!bill.getText().equals("")) && (bill.getText().length()>0))
				{
					try {
						billNumber = Float.valueOf(bill.getText().toString());
					} catch (NumberFormatException ex) {
						// Text that is no number, such as a lone ".", is turned away like an empty field.
						Toast.makeText(getBaseContext(),"Please fill in your bill.",Toast.LENGTH_SHORT).show();
						return;
					}
					// Shows a zero service charge and takes GST on the bill alone, so 100 gives
					// 7.00 and a total of 107.00.
					sc.setText("Service Charge (" + scLabel + "%): $0");
					float gsttax = Round(billNumber*gstPercent,2);
					gst.setText("GST (" + gstLabel + "%): $"+ formatter.format(gsttax));
					// This total is not passed through Round and is only formatted to two places.
					float tot = billNumber + gsttax;
					total.setText("Total Bill: $"+ formatter.format(tot));
					imm.hideSoftInputFromWindow(bill.getWindowToken(), 0);
				} 
				else
				{
					Toast t = Toast.makeText(getBaseContext(),"Please fill in your bill.",Toast.LENGTH_SHORT);
					t.show();
				}
				
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Clearing does nothing when the bill field is already empty.
				if((!bill.getText().equals("")) && (bill.getText().length()>0))
				{
  					bill.setText("");
  					sc.setText("Service Charge (" + scLabel + "%):");
  					gst.setText("GST (" + gstLabel + "%):");
  					total.setText("Total Bill:");
  					imm.hideSoftInputFromWindow(bill.getWindowToken(), 0);

				}
				
			}
		});

		buyButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
	 		   // setData replaces this market URI with the https one, so the view action opens the
	 		   // web address.
	 		   Intent i =  new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talvenor.SGCalcEx"));
	            i.setData(Uri.parse("https://market.android.com/details?id=com.talvenor.SGCalcEx"));
		        startActivity(i);				
			}
		});

		
	}
	
    /**
     * Scales by 10^Rpl, rounds to the nearest long with halves going up, and scales back, so
     * Round(3.456, 2) gives 345.6, then 346, then 3.46 as the nearest float. Float arguments are
     * widened to double, so their binary error carries through.
     */
    public static float Round(double Rval, int Rpl) {
      float p = (float)Math.pow(10,Rpl);
      float tmp = Math.round(Rval * p);
      return tmp/p;
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		createMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return MenuChoice(item);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked. The result code and returned extras are ignored, and
		// both rates are re-read from storage even when Back was pressed with nothing changed.
		if(requestCode==1){
			//Get the SharedPreferences for the scLabel and gstLabel
			sp = PreferenceManager.getDefaultSharedPreferences(this);
			
			scLabel = sp.getString("SGCalc.SERVICE_CHARGE", "10");
			// The rate labels lose any shown amount here, while the Total line keeps its figure
			// until the next calculation.
			sc.setText("Service Charge (" + scLabel + "%):");
			scPercent = Float.valueOf(scLabel)/(100);

			gstLabel = sp.getString("SGCalc.GST", "7");
			gst.setText("GST (" + gstLabel + "%):");
			gstPercent = Float.valueOf(gstLabel)/(100);

		}
	}

}
