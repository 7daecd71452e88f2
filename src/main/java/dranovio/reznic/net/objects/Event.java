package dranovio.reznic.net.objects;

/**
 * A friend request from the server: its id, the user who sent it and the answer given to it.
 */
public class Event {
	/**
	 * The request id.
	 */
	private long id;
	private User user;
	/**
	 * The answer given to the request; false until set.
	 */
	private boolean approve;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isApprove() {
		return approve;
	}

	public void setApprove(boolean approve) {
		this.approve = approve;
	}
}
