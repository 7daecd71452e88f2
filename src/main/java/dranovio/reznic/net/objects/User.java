/*
 * Represents an account with id, name, email and password, plus two local flags, and converts it
 * to and from JSON under the uid, uname, uemail and upasw keys. Parsing copies only keys that are
 * present; serializing always writes the id and skips null or empty strings.
 */
package dranovio.reznic.net.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	/**
	 * -1 marks an id not yet known; it survives parsing when the JSON has no uid.
	 */
	private long id = -1;
	private String name;
	private String email;
	private String pasw;
	private boolean showIcon;
	private boolean mockRegister;
	
	private final static String jsID = "uid";
	private final static String jsNAME = "uname";
	private final static String jsEMAIL = "uemail";
	private final static String jsPASW = "upasw";
	
	public User(long id) {
		this.id = id;
		this.name = "";
		this.pasw = "";
		this.email = "";
	}
	
	/**
	 * Delegates to User(-1) first, so absent keys leave empty strings; an unparsable string leaves
	 * the whole object at those defaults.
	 */
	public User(String jsonString) {
		this(-1);
		
		try {
			JSONObject obj = new JSONObject(jsonString);
			if ( obj.has(jsID) )
			{
				this.id = obj.getLong(jsID);
			}
			if ( obj.has(jsNAME) )
				this.name = obj.getString(jsNAME);
			if ( obj.has(jsEMAIL) )
				this.email = obj.getString(jsEMAIL);
			if ( obj.has(jsPASW) )
				this.pasw = obj.getString(jsPASW);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike the string constructor, nothing is preset here, so name, email and pasw stay null for
	 * keys the object lacks.
	 */
	public User(JSONObject obj) {
		try {
			if ( obj.has(jsID) )
			{
				this.id = obj.getLong(jsID);
			}
			if ( obj.has(jsNAME) )
				this.name = obj.getString(jsNAME);
			if ( obj.has(jsEMAIL) )
				this.email = obj.getString(jsEMAIL);
			if ( obj.has(jsPASW) )
				this.pasw = obj.getString(jsPASW);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setPasw(String pasw) {
		this.pasw = pasw;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getPasw() {
		return pasw;
	}
	
	public String toJsonString() {
		return toJSON().toString();
	}
	
	private boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public boolean isShowIcon() {
		return showIcon;
	}
	
	/**
	 * Example: id 7 with name "bob" and empty email and pasw gives {"uid":7,"uname":"bob"};
	 * showIcon and mockRegister are never written. On a JSONException the method returns null
	 * instead of a partial object.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(jsID, id);
			if (isNotEmpty(name))
				obj.put(jsNAME, name);
			if (isNotEmpty(pasw))
				obj.put(jsPASW, pasw);
			if (isNotEmpty(email))
				obj.put(jsEMAIL, email);
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	public void setMockRegister(boolean mockRegister) {
		this.mockRegister = mockRegister;
	}

	public boolean isMockRegister() {
		return mockRegister;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("id[").append(id).append("] email[").append(email).append("] name[").append(name).append("] pasw[").append(pasw).append("]");
		return buffer.toString();
	}
	
}
