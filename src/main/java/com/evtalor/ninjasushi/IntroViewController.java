/*
 * Sets up a start screen that picks a restaurant location and an order type, then opens
 * MainViewController. onCreate makes sure a session id is stored in default preferences, takes
 * coordinates from intent extras or GPS, and starts a worker thread that runs setLocations and
 * then setOptions. Each network call runs off the main thread and posts its view work back with
 * runOnUiThread. The fields restLat, restLong, lid, restName and multiLocations are filled in a UI
 * runnable before getMapAsync, and onMapReady reads them. optionDelivery carries the pickup or
 * delivery choice from setOptions and its buttons to the start button and updateCartDismiss.
 */
package com.evtalor.ninjasushi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroViewController extends FragmentActivity implements OnMapReadyCallback
{
	/**
	 * Kept so dialog builders inside anonymous listeners, where this is not the activity, still
	 * get the activity as their context.
	 */
	private Context mContext;
	/**
	 * Holds the parsed locations reply so the UI runnables posted by setLocations can read it
	 * after the worker thread moves on.
	 */
	private JSONObject jsonObjectLocations;
	private JSONObject jsonObjectOptions;
	/**
	 * Stays null when the reply has no "multi" array; onMapReady then draws only the main marker.
	 */
	private JSONArray multiLocations;
	/**
	 * Stays 0.0 when there are no extras and GPSTracker reports no location, and is then sent as
	 * lat=0.0.
	 */
	private double myLat = 0.0;
	private double myLong = 0.0;
	/**
	 * Restaurant position for the map; a missing or bad "lat" or "long" leaves 0.0, so the marker
	 * sits at 0,0.
	 */
	private double restLat = 0.0;
	private double restLong = 0.0;
	/**
	 * 0 means nothing chosen yet, 1 is pickup and 2 is delivery; setOptions and the pickup and
	 * delivery buttons set it.
	 */
	private int optionDelivery = 0;
	/**
	 * Location id sent as lid in the cart request; it stays 0 if "id" is missing or not an
	 * integer.
	 */
	private int lid = 0;
	/**
	 * Sent unchanged as the force query parameter of the locations request.
	 */
	private String force = "false";
	/**
	 * Shown in the search field; "Search" stays when the activity starts without extras.
	 */
	private String placeAddress = "Search";
	/**
	 * Title of the main map marker.
	 */
	private String restName = "";
	
	/**
	 * Both maps are keyed by Maps marker id and filled in onMapReady, one with the address or name
	 * and one with the location id.
	 */
	Map<String, String> markersAddress = new HashMap<String, String>();
	Map<String, Integer> markersId = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature must be requested before any content view is set, and setLocations sets
		// the view later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;	
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// "insert" is the value returned when no session is stored yet, so it marks a first
		// launch.
		String sess = prefs.getString("sess","insert");
		if (sess.equals("insert"))
		{
			// A random UUID becomes the session id sent with every request this class makes.
			sess = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("sess", sess);
		    // commit writes at once, so the reads in the request methods see the new id.
		    editor.commit();
		}

		// searchPlaceForRestaurant restarts this activity with these three extras, and then they
		// replace the GPS lookup.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			myLat = extras.getDouble("myLat");
			myLong = extras.getDouble("myLong");
			placeAddress = extras.getString("placeAddress");
		}
		else
		{
			// If GPSTracker cannot give a location, myLat and myLong keep 0.0.
			GPSTracker gps = new GPSTracker(IntroViewController.this);
			 if(gps.canGetLocation())
			 {
				 myLat = gps.getLatitude();
				 myLong = gps.getLongitude();
				 gps.stopUsingGPS();
			 }				
		}
		
		// The locations and config requests do network I/O, which Android does not allow on the
		// main thread.
		Thread t = new Thread(new Runnable()
		{			
			@Override
 			public void run()
 			{
				setLocations();
 			}
 		});
 		t.start();		
	}
	
	/**
	 * Runs on a worker thread. The "locations" value picks the layout: exactly 1 gives the
	 * single-location layout, any other number gives the multi-location layout. Any exception,
	 * including a non-numeric "locations" value, skips setOptions and shows a dialog whose button
	 * runs this again.
	 */
	public void setLocations()
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String sess = prefs.getString("sess","insert");
			
			String thisAcct = this.getResources().getString(R.string.thisAcct);
			String baseURL = this.getResources().getString(R.string.baseURL);
			String v = this.getResources().getString(R.string.v);
		
			// Example with no location known: the query ends in
			// "&device=android&lat=0.0&long=0.0&force=false".
			String req = baseURL+thisAcct+"/json/locations/?v="+v+"&session="+sess+"&device=android&lat="+String.valueOf(myLat)+"&long="+String.valueOf(myLong)+"&force="+force;
			HostnameVerifier hostnameVerifier = new HostnameVerifier()
			{
				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
					if (hostname.equals("api.backend.example") )
						return hv.verify(hostname, session);
					else
						return hv.verify("api.backend.example", session);
				}
			};
			URL url = new URL(req);
			
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setHostnameVerifier(hostnameVerifier);
			InputStream in = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line = null;
			// readLine drops each line break, so the body is joined into one string before
			// parsing.
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			jsonObjectLocations = new JSONObject(builder.toString());

			int i = Integer.parseInt(jsonObjectLocations.getString("locations"));
			if (i!=1)
			{
   				// Everything that touches views is posted to the main thread, because this method
   				// runs on a worker thread.
   				runOnUiThread(new Runnable()
   				{
   					@Override
   					public void run()
   					{ 
   						setContentView(R.layout.activity_multi_location_single_type_view_controller);
   						Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
   						
   						TextView textView = findViewById(R.id.editText);
						textView.setTypeface(type);		
						textView.setText(placeAddress);
						// Fires on the keyboard's action key; returning true marks the action as
						// handled.
						textView.setOnEditorActionListener(new TextView.OnEditorActionListener()
						{
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
							{
								// The search field's action: searchPlaceForRestaurant does network I/O.
								hideKeyboard(v);
								final String search = v.getText().toString();
								new Thread(new Runnable()
								{
									public void run()
									{
										searchPlaceForRestaurant(search);
									}
								}).start();
								return true;
							}
						});
						
						String address = "";
						try
						{
							address = jsonObjectLocations.getString("address");
						}
						catch(Exception e)
						{
							
						}
						
						String name = "";
						// Falls back to the address when "plaza_name" is empty, but a missing
						// "plaza_name" throws first and leaves name as "".
						try
						{
							name = jsonObjectLocations.getString("plaza_name");
							if (name.isEmpty())
								name = jsonObjectLocations.getString("address");
						}
						catch(Exception e)
						{
							
						}
						restName = name;
						
						// Each key is read in its own try, so one missing or malformed key leaves
						// only that field at its default.
						try
						{
							lid = Integer.parseInt(jsonObjectLocations.getString("id"));
						}
						catch(Exception e)
						{
							
						}
						try
						{
							restLat = Double.parseDouble(jsonObjectLocations.getString("lat"));
						}
						catch(Exception e)
						{
							
						}
						try
						{
							restLong = Double.parseDouble(jsonObjectLocations.getString("long"));
						}
						catch(Exception e)
						{
							
						}
						try
						{
							multiLocations = jsonObjectLocations.getJSONArray("multi");
						}
						catch(Exception e)
						{
							
						}
						
						// Set map marker 				
		   			    SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		   		        // The fields above are assigned before this call, so they are in place
		   		        // whenever onMapReady reads them.
		   		        mapFragment.getMapAsync(IntroViewController.this);
						
						TextView textViewAddress = findViewById(R.id.textViewAddress);
						// HTML ignores raw newlines, so each "\n" in the address is turned into a
						// break; a two-line address shows as two lines under the bold header.
						textViewAddress.setText(Html.fromHtml("<b><font color=\"#000000\">Selected Location</font></b><br>"+address.replace("\n", "<br>")+"<br>"));
						
						// The red label is part of the same TextView, so a tap anywhere on the
						// address opens LocationsViewController.
						textViewAddress.append(Html.fromHtml("<br><font color=\"#ff0000\">Change Location</font>"));
						textViewAddress.setOnClickListener(
							new View.OnClickListener()
							{
								public void onClick(View v)
								{
									try
									{
										Intent intent = new Intent(getBaseContext(), LocationsViewController.class);
								    	startActivity(intent);
									} 
									catch (Exception e)
									{
			
									}
								}
							}
						);
						
						Button startOrderFire = findViewById(R.id.startOrderFire);
						startOrderFire.setTypeface(type);
						startOrderFire.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color)));
						startOrderFire.setOnClickListener(
							new View.OnClickListener()
							{
								public void onClick(View v)
								{
									// 0 here means no button was tapped on the two-choice panel,
									// or setOptions failed before setting a value.
									if (optionDelivery==0)
		   							{
		   								AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			   		        			alertDialog.setTitle("Selection");
			   		        			alertDialog.setMessage("Please select Pickup or Delivery.");
			   		        			alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener()
			   		        			{
			   		        		        public void onClick(DialogInterface dialog, int which)
			   		        		        {
			   		        		        	dialog.cancel();
			   		        		        }
			   		        			});
			   		        			alertDialog.show();
		   							}
		   							else
		   							{
		   								// updateCartDismiss makes a network request, so it gets
		   								// its own thread.
		   								Thread t = new Thread(new Runnable()
				   						{			
				   							@Override
				   				 			public void run()
				   				 			{
				   								updateCartDismiss();
				   				 			}
				   				 		});
				   				 		t.start();
		   							}
								}
							}
						);	
   					}
                    
                });
			}
			else
			{
				runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	// The single-location layout has no search field and no Change Location
                    	// link; the rest matches the multi-location branch.
                    	setContentView(R.layout.activity_single_location_single_type_view_controller);
                        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
                        
                        String address = "";
						try
						{
							address = jsonObjectLocations.getString("address");
						}
						catch(Exception e)
						{
							
						}
						
						String name = "";
						try
						{
							name = jsonObjectLocations.getString("plaza_name");
							if (name.isEmpty())
								name = jsonObjectLocations.getString("address");
						}
						catch(Exception e)
						{
							
						}
						restName = name;
						
						try
						{
							lid = Integer.parseInt(jsonObjectLocations.getString("id"));
						}
						catch(Exception e)
						{
							
						}
						try
						{
							restLat = Double.parseDouble(jsonObjectLocations.getString("lat"));
						}
						catch(Exception e)
						{
							
						}
						try
						{
							restLong = Double.parseDouble(jsonObjectLocations.getString("long"));
						}
						catch(Exception e)
						{
							
						}
						try
						{
							multiLocations = jsonObjectLocations.getJSONArray("multi");
						}
						catch(Exception e)
						{
							
						}
						
						// Set map marker 				
		   			    SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		   		        mapFragment.getMapAsync(IntroViewController.this);
						
						TextView textViewAddress = findViewById(R.id.textViewAddress);
						// Unlike the multi-location branch, the header is followed by a blank line
						// and the address gets no trailing break.
						textViewAddress.setText(Html.fromHtml("<b><span style='color:black'>Selected Location</span></b> <br><br>"+address.replace("\n", "<br>")));
											
						Button startOrderFire = findViewById(R.id.startOrderFire);
						startOrderFire.setTypeface(type);
						startOrderFire.setBackgroundColor(Color.parseColor(getResources().getString(R.string.color)));
						startOrderFire.setOnClickListener(
							new View.OnClickListener()
							{
								public void onClick(View v)
								{
									if (optionDelivery==0)
		   							{
		   								AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			   		        			alertDialog.setTitle("Pick or Delivery");
			   		        			alertDialog.setMessage("Please select Pickup or Delivery.");
			   		        			alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener()
			   		        			{
			   		        		        public void onClick(DialogInterface dialog, int which)
			   		        		        {
			   		        		        	dialog.cancel();
			   		        		        }
			   		        			});
			   		        			alertDialog.show();
		   							}
		   							else
		   							{
		   								Thread t = new Thread(new Runnable()
				   						{			
				   							@Override
				   				 			public void run()
				   				 			{
				   								updateCartDismiss();
				   				 			}
				   				 		});
				   				 		t.start();
		   							}
								}
							}
						);	
                    }
                    
                });
			}
			
			// Both runnables go to the main thread's queue in order, so the layout set above, with
			// its viewStub, exists when setOptions' runnable inflates the stub.
			setOptions();
		}
		catch (Exception e)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle("Locations");
					alertDialog.setMessage("The locations could not be loaded.");
					// Each retry starts a new worker thread with the same coordinates and force
					// value, and another failure shows this dialog again.
					alertDialog.setNegativeButton("Retry", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							new Thread(new Runnable()
							{
								public void run()
								{
									setLocations();
								}
							}).start();
						}
					});
					alertDialog.show();
				}
			});
		}
	}
	
	/**
	 * Sends the chosen location and order type for this session. Opens MainViewController only
	 * when the reply has "dismiss" equal to 1. Any other value, or any failure, leaves the user on
	 * this screen; a failure also says so in a dialog.
	 */
	public void updateCartDismiss()
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String sess = prefs.getString("sess","insert");
			
			String thisAcct = this.getResources().getString(R.string.thisAcct);
			String baseURL = this.getResources().getString(R.string.baseURL);
			String v = this.getResources().getString(R.string.v);
			
			// Maps 1 to "pickup" and any other value to "delivery"; the start button never calls
			// this with 0.
			String type = "delivery";
			if (optionDelivery==1)
				type = "pickup";
		
			// Example: lid 12 with pickup chosen ends the query with "&lid=12&type=pickup".
			String req = baseURL+thisAcct+"/json/cart/?v="+v+"&session="+sess+"&device=android&op=updateCartInformation&lid="+lid+"&type="+type;
			HostnameVerifier hostnameVerifier = new HostnameVerifier()
			{
				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
					if (hostname.equals("api.backend.example") )
						return hv.verify(hostname, session);
					else
						return hv.verify("api.backend.example", session);
				}
			};
			URL url = new URL(req);
			
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setHostnameVerifier(hostnameVerifier);
			InputStream in = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			JSONObject jsonTemp = new JSONObject(builder.toString());

			int i = Integer.parseInt(jsonTemp.getString("dismiss"));
			if (i==1)
			{
				// This activity is not finished, so it stays under MainViewController in the back
				// stack.
				Intent intent = new Intent(getBaseContext(), MainViewController.class);
	    		startActivity(intent);
			}			
		}
		catch(Exception e)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setTitle("Start Order");
					alertDialog.setMessage("The order could not be started. Please try again.");
					alertDialog.setNegativeButton("Ok", null);
					alertDialog.show();
				}
			});
		}
	}
	
	/**
	 * Searches a typed place on a worker thread. A reply whose "success" contains "true" restarts
	 * this activity with the returned coordinates and address. Any other reply, or any failure,
	 * changes nothing and shows no message.
	 */
	public void searchPlaceForRestaurant(String search)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String sess = prefs.getString("sess","insert");
			
			String thisAcct = this.getResources().getString(R.string.thisAcct);
			String baseURL = this.getResources().getString(R.string.baseURL);
			String v = this.getResources().getString(R.string.v);
		
			// Encoding keeps spaces and "&" from breaking the query, so "Main St & 5th" is sent as
			// "Main+St+%26+5th".
			String req = baseURL+thisAcct+"/json/search/?v="+v+"&session="+sess+"&device=android&search="+URLEncoder.encode(search, "utf-8");
			
			HostnameVerifier hostnameVerifier = new HostnameVerifier()
			{
				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
					if (hostname.equals("api.backend.example") )
						return hv.verify(hostname, session);
					else
						return hv.verify("api.backend.example", session);
				}
			};
			URL url = new URL(req);
			
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setHostnameVerifier(hostnameVerifier);
			InputStream in = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			JSONObject jsonTemp = new JSONObject(builder.toString());

			String success = jsonTemp.getString("success");
			if (success.contains("true"))
			{
				try
				{
					// Each key is optional; a missing one keeps the current value, which is then
					// passed on in the extras.
					placeAddress = jsonTemp.getString("placeAddress");
				}
				catch(Exception e)
				{
					
				}
				try
				{
					myLat = Double.parseDouble(jsonTemp.getString("myLat"));
				}
				catch(Exception e)
				{
					
				}
				try
				{
					myLong = Double.parseDouble(jsonTemp.getString("myLong"));
				}
				catch(Exception e)
				{
					
				}
				// Starts a new instance of this activity, whose onCreate takes the extras path
				// instead of GPS.
				Intent intent = new Intent(getBaseContext(), IntroViewController.class);
				intent.putExtra("myLat",myLat);
				intent.putExtra("myLong",myLong);
				intent.putExtra("placeAddress",placeAddress);
				startActivity(intent);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Fetches the config and inflates the order-type panel into viewStub; it runs only after the
	 * locations layout has been posted.
	 */
	public void setOptions()
	{
		// Any failure leaves the stub empty and optionDelivery at 0, so the start button keeps
		// showing the selection dialog.
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String sess = prefs.getString("sess","insert");
			
			String thisAcct = this.getResources().getString(R.string.thisAcct);
			String baseURL = this.getResources().getString(R.string.baseURL);
			String v = this.getResources().getString(R.string.v);
		
			String req = baseURL+thisAcct+"/json/config/?v="+v+"&session="+sess+"&device=android";
			HostnameVerifier hostnameVerifier = new HostnameVerifier()
			{
				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
					if (hostname.equals("api.backend.example") )
						return hv.verify(hostname, session);
					else
						return hv.verify("api.backend.example", session);
				}
			};
			URL url = new URL(req);
			
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setHostnameVerifier(hostnameVerifier);
			InputStream in = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			jsonObjectOptions = new JSONObject(builder.toString());

			// The value 1 offers both choices and 2 offers delivery only; any other number, such
			// as 0, offers pickup only.
			int i = Integer.parseInt(jsonObjectOptions.getString("delivery"));
			if (i==1)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						ViewStub stub = findViewById(R.id.viewStub);
						stub.setLayoutResource(R.layout.fragment_pickup_delivery_view_controller);
						stub.inflate();
						
						
						final ImageButton firePickup = findViewById(R.id.imageButtonPickup);
						final ImageButton fireDelivery = findViewById(R.id.imageButtonDelivery);
						
						// Each button shows itself as chosen and the other as not chosen, so only
						// one looks selected at a time.
						firePickup.setOnClickListener(new View.OnClickListener()
						{
					        public void onClick(View v)
					        {
				    			Drawable pickupClicked = getResources().getDrawable(R.drawable.takeout_clicked);
				    			firePickup.setImageDrawable(pickupClicked);
				    			Drawable deliveryClicked = getResources().getDrawable(R.drawable.delivery_unclicked);
				    			fireDelivery.setImageDrawable(deliveryClicked);
				    			optionDelivery = 1;
					        }
					    });
						
						fireDelivery.setOnClickListener(new View.OnClickListener()
						{
					        public void onClick(View v)
					        {
					        	Drawable pickupClicked = getResources().getDrawable(R.drawable.takeout_unclicked);
				    			firePickup.setImageDrawable(pickupClicked);
				    			Drawable deliveryClicked = getResources().getDrawable(R.drawable.delivery_clicked);
				    			fireDelivery.setImageDrawable(deliveryClicked);
				    			optionDelivery = 2;
					        }
					    });
						Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
						
						TextView textView = findViewById(R.id.textView);
						textView.setTypeface(type);
						TextView textViewPickup = findViewById(R.id.textViewPickup);
						textViewPickup.setTypeface(type);
						TextView textViewDelivery = findViewById(R.id.textViewDelivery);
						textViewDelivery.setTypeface(type);
					}
				});
			}
			else
			{
				
				if (i==2)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							ViewStub stub = findViewById(R.id.viewStub);
							stub.setLayoutResource(R.layout.fragment_delivery_view_controller);
							stub.inflate();
							
							// With a single choice there is nothing to tap, so the choice is set
							// as soon as the panel appears.
							optionDelivery = 2;
							Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
							
							TextView textView = findViewById(R.id.textView);
							textView.setTypeface(type);
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							ViewStub stub = findViewById(R.id.viewStub);
							stub.setLayoutResource(R.layout.fragment_pickup_view_controller);
							stub.inflate();
							
							// Same as the delivery-only case, but the choice is fixed to pickup.
							optionDelivery = 1;
							Typeface type = Typeface.createFromAsset(getAssets(), "fonts/custom-font.ttf");
							
							TextView textView = findViewById(R.id.textView);
							textView.setTypeface(type);
						}
					});
				}
			}			
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Hides the soft keyboard for the window that holds the given view; here that is the search
	 * field after its action key.
	 */
	public void hideKeyboard(View view) 
	{
	    InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onMapReady(GoogleMap map)
	{
		// Centers on the selected restaurant at zoom 9 with all gestures turned off, so the map
		// stays fixed.
		LatLng restPosition = new LatLng(restLat, restLong);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(restPosition, 9f));
		map.getUiSettings().setAllGesturesEnabled(false);
		// Returning true consumes marker taps, so taps do not re-center the map or change which
		// info window is shown.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				return true;
			}
		});
		
		// The main marker opens its info window at once, so the restaurant name shows without a
		// tap.
		Marker marker = map.addMarker(new MarkerOptions().title(restName).position(restPosition));
		marker.showInfoWindow(); 
		markersId.put(marker.getId(), lid);
		markersAddress.put(marker.getId(), restName);
		
		// With no "multi" array only the main marker is drawn.
		if (multiLocations == null)
			return;
		
		for (int i = 0; i < multiLocations.length(); i++)
		{
			try
			{
				JSONObject multiLocation = multiLocations.getJSONObject(i);
				// The id is compared as text with lid, so with lid 12 an entry whose id is "12" is
				// skipped and its marker is not drawn twice.
				if (!multiLocation.getString("id").equals(Integer.toString(lid)))
				{
					// An entry with a missing key or a non-numeric coordinate throws; the catch
					// below skips only that entry.
					Marker multiMarker = map.addMarker(new MarkerOptions().title(multiLocation.getString("address")).position(new LatLng(Double.parseDouble(multiLocation.getString("lat")), Double.parseDouble(multiLocation.getString("long")))));
					markersId.put(multiMarker.getId(), Integer.parseInt(multiLocation.getString("id")));
					markersAddress.put(multiMarker.getId(), multiLocation.getString("address"));
				}
			}
			catch(Exception e)
			{
			}
		}	
	}

	/**
	 * Returns true without adding items, so the options menu has nothing to show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Reports every item as handled without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return true;
	}
	
	/**
	 * Passes key events on unchanged to the default activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode,event);
	}
}
