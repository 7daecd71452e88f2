/*
 * Pairs an action, a wall post or an invite, with a message text. The no-argument constructor
 * leaves both null until the setters fill them.
 */
package framework.reznic.net.objects;

public class FacebookEvent {

	public enum ACTION {POST_WALL, INVITE}
	
	private ACTION action;
	private String message;
	public FacebookEvent() {
		
	}
	public FacebookEvent(ACTION action, String message) {
		this.action = action;
		this.message = message;
	}
	
	public void setAction(ACTION action) {
		this.action = action;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public ACTION getAction() {
		return action;
	}
	public String getMessage() {
		return message;
	}
	
}
