package com.lorbevel.srijanpublisher;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ImageLoader;

/**
 * The row count follows data, so names must hold at least data.length entries or getView throws
 * ArrayIndexOutOfBoundsException.
 */
public class DemoAdapter extends BaseAdapter {

	/** Data items array and names */
	private String data[];
	private String names[];

	private Activity activity;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	/**
	 * Constructor to initialize activity context and data set.
	 * 
	 * @param activity
	 *            The activity which used in UI.
	 * 
	 * @param data
	 *            The data as in the form of String array.
	 * @param names Data set for assign the textview.
	 */
	public DemoAdapter(Activity activity, String[] data, String[] names) {
		this.activity = activity;
		this.data = data;
		this.names = names;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// call constructor of image loader
		imageLoader = new ImageLoader(this.activity.getApplicationContext());
	}

	@Override
	public int getCount() {

		return data.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not data[position], so callers get back an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * A recycled convertView is reused, so the text and image are set on every call to overwrite
	 * the previous row's content.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/**
		 * Inflate demo_custom_view for each row
		 * 
		 */
		if (convertView == null)
			convertView = inflater.inflate(R.layout.demo_custom_view, null);
		// Find the TextView and ImageView by id.
		TextView text = (TextView) convertView.findViewById(R.id.textView1);
		ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);

		// set the value to textview
		text.setText(names[position]);

		// here imageloader call display image method
		imageLoader.DisplayImage(data[position], image,R.drawable.demo_bg,false);

		return convertView;
	}

}
