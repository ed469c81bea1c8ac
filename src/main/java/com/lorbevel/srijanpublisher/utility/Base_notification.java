package com.lorbevel.srijanpublisher.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Base_notification {
	File report_file,dir;
	JSONArray user;
	Context context;
	public Base_notification(Context context) {
		this.context=context;
		this.list=new ArrayList<HashMap<String,String>>();
		init();
	}

	ArrayList<HashMap<String,String>> list;
	JSONParser jParser;
	JSONObject json1;
	JSONArray arr;
	JSONObject jsonObject;
	public void init()
	{	dir = new File(ConfigApp.getPath(context), "/Wings/logs/notification.log");
	if (dir.exists()) {
		if (dir.isFile()) {
			String data = "";
			list.clear();
			try {
				data = AESencrp.decryptString(getBytesFromFile(dir)).toString();
				InputStream is = new ByteArrayInputStream(data.getBytes()); 
				jParser=new JSONParser(is);
			} catch (Exception e) {
			}

			if(!data.equalsIgnoreCase("[]")){
				arr = jParser.getJSONArraydata();
				if(arr.length()>0){
					for(int i=0;i<arr.length();i++){
						try {
							json1 = arr.getJSONObject(i);
						}
						catch (JSONException e1) {
						}
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						try {
							map.put("id", json1.getString("id").toString());
							map.put("title", json1.getString("title").toString());
							map.put("message", json1.getString("message").toString());
							map.put("status", json1.getString("status").toString());
							map.put("img_url", json1.getString("img_url").toString());
							map.put("timestamp", json1.getString("timestamp").toString());
						} catch (JSONException e) {}
						list.add(map);
					}
				}
			}	
		}
	} else {
		try {
			File dirwings = new File(ConfigApp.getPath(context), "/Wings/logs/");
			if (!dirwings.exists()) {
				dirwings.mkdirs();
				dir.createNewFile();
			} else {

				dir.createNewFile();
			}
			try {
				FileOutputStream fOut = new FileOutputStream(ConfigApp.getPath(context) + "/Wings/logs/notification.log");
				byte[] encrypted = AESencrp.encryptString("[]");
				fOut.write(encrypted);
				fOut.write(encrypted);
				fOut.close();
				fOut.flush();
			} catch (Exception e) {}	

		} catch (IOException e) {
		}
	}
	}
	public ArrayList<HashMap<String,String>> getArrayList()
	{

		init();
		return list;
	}

	public void addNotification(int id,String title,String message,String status,String img_url,String timestamp){
		init();
		JSONObject notification = new JSONObject();
		String notification_data="[";
		boolean check=false;
		for(int i=0;i<list.size();i++){
			try {
				if(list.get(i).get("id")==null)
				{
					notification.put("id", ""+ id);
					notification.put("title", ""+ title);
					notification.put("message", ""+ message);
					notification.put("status", ""+ status);
					notification.put("img_url", ""+ img_url);
					notification.put("timestamp",""+ timestamp);
				}
				else if (list.get(i).get("id").contains(""+id)) {
					notification.put("id",""+ id);
					notification.put("title",""+  title);
					notification.put("message", ""+ message);
					notification.put("status", ""+ status);
					notification.put("img_url", ""+ img_url);
					notification.put("timestamp", ""+ timestamp);
					check=true;
				}else{
					notification.put("id",""+ list.get(i).get("id"));
					notification.put("title", list.get(i).get("title"));
					notification.put("message",list.get(i).get("message"));
					notification.put("status",list.get(i).get("status"));
					notification.put("img_url",list.get(i).get("img_url"));
					notification.put("timestamp", ""+ timestamp);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(i!=list.size()-1)
			{
				notification_data += notification.toString() + ",";
			}
			else
			{
				if(check==true)
				{
					notification_data += notification.toString();
				}
				else
				{
					notification_data += notification.toString() + ",";
				}
			}


		}
		
		if(check==false){
			try {
				notification.put("id", ""+ id);
				notification.put("title", ""+ title);
				notification.put("message", ""+ message);
				notification.put("status", ""+ status);
				notification.put("img_url", ""+ img_url);
				notification.put("timestamp", ""+ timestamp);
				notification_data += notification.toString();
			} catch (JSONException e) {
			}
		}

		notification_data +="]";
		Log.i("", ""+notification_data);
		
		String path = ConfigApp.getPath(context) + "/Wings/logs/notification.log";
		File file = new File(path);
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			byte[] encrypted = AESencrp.encryptString(notification_data);
			fOut.write(encrypted);
			fOut.close();
			fOut.flush();
		} catch (Exception e) {}

	}

	public int getLastid(){
		int max = 0; 
		for(int i=0; i<list.size(); i++){
			if(list.get(i).get("id")!=null)
			{
				int number = Integer.parseInt(list.get(i).get("id"));
				if(number > max){
					max = number;
				}
			}
		}
		return max ;
	}

	public int getNotificationUnreadCount() {

		ConfigApp.notification_count=0;
		ConfigApp.putkey(context, ConfigApp.NOTIFICATION_STATUS,"false");
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).get("status"))) {
				if (list.get(i).get("status").equalsIgnoreCase("1")) {
					ConfigApp.notification_count++;
					ConfigApp.putkey(context, ConfigApp.NOTIFICATION_STATUS,"true");
				}
			}

		}
		return ConfigApp.notification_count;
	}

	public void getNotificationCount(){
		if(list.size()>9){
			int size=list.size()-10;
			try {

				for (int i=0;i<size;i++)
				{
					deleteNotification(Integer.parseInt(list.get(i).get("id")));

				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}


		}
	}

	public void deleteNotification(int id){
		init();
		JSONObject notification = new JSONObject();
		String notification_data="[";
		
		for(int i=0;i<list.size();i++){
			try {
				if(!list.get(i).get("id").equalsIgnoreCase(""+id)){
					notification.put("id", list.get(i).get("id"));
					notification.put("title", list.get(i).get("title"));
					notification.put("message",list.get(i).get("message"));
					notification.put("status",list.get(i).get("status"));
					notification.put("img_url",list.get(i).get("img_url"));
					notification.put("timestamp", list.get(i).get("timestamp"));
					
					if(i!=list.size()-1)
		    		{
						notification_data += notification.toString() + ",";
		    		}
					else
					{
						notification_data += notification.toString();
					}
				}
				
			} catch (JSONException e) {
			}
		}

		notification_data +="]";
		Log.i("", ""+notification_data);
		String path = ConfigApp.getPath(context) + "/Wings/logs/notification.log";
		File file = new File(path);
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			byte[] encrypted = AESencrp.encryptString(notification_data);
			fOut.write(encrypted);
			fOut.close();
			fOut.flush();
		} catch (Exception e) {}

	}

	public void deleteAll(){
		try {
			FileOutputStream fOut = new FileOutputStream(ConfigApp.getPath(context) + "/Wings/logs/notification.log");
			byte[] encrypted = AESencrp.encryptString("[]");
			fOut.write(encrypted);
			fOut.write(encrypted);
			fOut.close();
			fOut.flush();
		} catch (Exception e) {}	
	}

	private byte[] getBytesFromFile(File file) throws IOException {
		long length = file.length();
		if (length > Integer.MAX_VALUE) {
			// File is too large
			throw new IOException("File is too large!");
		}
		byte[] bytes = new byte[(int) length];
		int offset = 0;
		int numRead = 0;
		InputStream is = new FileInputStream(file);
		try {
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
		} finally {
			is.close();
		}
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}
		return bytes;
	}

}
