/*
 * One chat message: sender name, text and a millisecond timestamp. toJSON and the JSON constructor
 * use the same short keys na, da and mg, so a message survives the round trip. The date strings
 * use the shared formatters in the default time zone.
 */
package framework.reznic.net.module.chat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageObject {

	
	private long date;
	
	private String message= "";
	private String name= "";
	
	private static final DateFormat dfFull = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	private static final DateFormat dfTime = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Stamps the current time; the two-argument constructor reuses this.
	 */
	public MessageObject() {
		this.date = System.currentTimeMillis();
	}

	public MessageObject(String message,  String name) {
		this();
		this.message = message;
		this.name = name;
	}
	
	/**
	 * Keeps the given timestamp instead of the current time.
	 */
	public MessageObject(long date,  String message, String name) {
		this.date = date;
		this.message = message;
		this.name = name;
	}
	/**
	 * Throws JSONException if any of the three keys is missing or da is not a number.
	 */
	public MessageObject(JSONObject json) throws JSONException {
		this.name = json.getString("na");
		this.date = json.getLong("da");
		this.message = json.getString("mg");
	}

	public String getStringDate() {
		return dfFull.format(new Date(date));
	}
	/**
	 * Time of day only; used by toString and by the chat rows.
	 */
	public String getStringDateTime() {
		return dfTime.format(new Date(date));
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return name + "(" + getStringDateTime() + ") " + message;
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("na", name);
		json.put("da", date);
		json.put("mg", message);
		return json;
	}
	
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
