/*
 * Lets the user tick phone contacts and returns them to the calling screen as a JSON array string.
 * onCreate loads every phone row from the contacts provider into name_list, sorted by display
 * name, and binds a matching string array to a multi-choice list, so a list position indexes
 * name_list directly. Item clicks keep send_list in step with the ticked rows. The done button
 * removes duplicate numbers, requires at least three distinct ones, builds the array and finishes
 * with result code 2 and the extra "list".
 */
package com.lorbevel.srijanpublisher.register;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Get_user_contact extends AppCompatActivity
{
	Button done;
	ListView listview;
	/**
	 * Sorted contact rows; index i matches row i of listview, which the item click handler relies
	 * on.
	 */
	List<NameList> name_list;
	/**
	 * Whitespace-stripped numbers of ticked rows; it can hold the same number twice when two
	 * contacts share it.
	 */
	ArrayList<String> send_list;
	int counts = 0;
	Tracker t;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This handler is set for every thread of the process, not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Get_user_contact.this));
		setContentView(R.layout.get_user_contact_layout);
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.getLogger().setLogLevel( 0);
		t = ((GoogleAnalyticsApp)getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName("Get_user_contact");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		done = (Button) findViewById(R.id.done);
		listview = (ListView) findViewById(R.id.listView1);

		name_list = new ArrayList<>();
		send_list = new ArrayList<>();

		// Runs after listview is found because it sets the adapter on it.
		getAllContacts(getContentResolver());

		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				// Spaces are stripped so "98 76" and "9876" count as one number here and in the
				// later duplicate removal.
				String number = name_list.get(position).no.replaceAll("\\s+","");
				// keep only the numbers that are still checked
				if(listview.isItemChecked(position))
				{
					send_list.add(number);
				}
				else
				{
					// remove drops only the first equal entry, so a number ticked in two rows
					// stays listed while either row is still ticked.
					send_list.remove(number);
				}
			}
		});

		done.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// to remove duplicates
				List<String> unique_List = new ArrayList<>(new HashSet<>(send_list));
				// The HashSet loses tick order, so output order is arbitrary; three ticked rows
				// sharing one number count as one and fail this check.
				if(unique_List.size() >= 3)
				{
					// One object is reused and each put replaces PHONE, so each toString holds a
					// single pair, e.g. 9876 and 1234 give [{"PHONE":"9876"},{"PHONE":"1234"}] in
					// set order.
					JSONObject send = new JSONObject();
					String Array = "[";
					for(int i = 0; i < unique_List.size(); i++)
					{
						try
						{
							send.put("PHONE", unique_List.get(i).toString());
						}
						catch(JSONException e)
						{
							t.send(new HitBuilders.ExceptionBuilder()
									.setDescription(new StandardExceptionParser(Get_user_contact.this, null)
											.getDescription(Thread.currentThread().getName(), e))
									.setFatal(false)
									.build());
						}
						// Commas go only between elements, never after the last.
						if(i != unique_List.size() - 1)
						{
							Array += send.toString() + ",";
						}
						else
						{
							Array += send.toString();
						}
					}
					Array += "]";

					Intent j = new Intent();
					j.putExtra("list", Array);
					setResult(2, j);
					finish();
				}
				else
				{
					Toast toast = Toast.makeText(Get_user_contact.this, "Select minimum 3 contacts", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void getAllContacts(ContentResolver cr)  // Read all phone contacts into the list
	{
		final ProgressDialog pb;
		pb = new ProgressDialog(Get_user_contact.this);
		pb.setMessage("Reading...");
		pb.setCanceledOnTouchOutside(false);
		pb.setCancelable(false);
		pb.show();
		// Queries phone rows, not contacts, so a contact with two numbers appears as two rows.
		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		while(phones.moveToNext())
		{
			String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			name_list.add(new NameList(name, phoneNumber));
		}
		// Sorting must happen before list_array is built so display rows and name_list share
		// positions.
		Collections.sort(name_list, new NameComparator());

		phones.close();
		String[] list_array = new String[name_list.size()];

		for(int i = 0; i < list_array.length; i++)
		{
			// The shown number keeps its original spacing; only the value added to send_list is
			// stripped.
			list_array[i] = name_list.get(i).name + "\n" + name_list.get(i).no;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, list_array);
		listview.setAdapter(adapter);
		// The query runs on the UI thread within this call, so the dialog is dismissed as soon as
		// the adapter is set.
		if(pb.isShowing())
		{
			pb.dismiss();
		}
	}

	@Override protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	class NameComparator implements Comparator<NameList> // Sort the contact on basis of Name
	{
		public int compare(NameList left, NameList right)
		{
			// String.compareTo is case-sensitive, so names starting with an uppercase letter sort
			// before lowercase ones.
			return left.name.compareTo(right.name);
		}
	}

	class NameList
	{
		String name;
		String no;

		NameList(String name, String no)
		{
			this.name = name;
			this.no = no;
		}
	}
}
