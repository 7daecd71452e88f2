/*
 * Holds in-memory session state shared by the app through one eagerly created instance: the
 * signed-in user and login time, friend and search lists, invitation targets, the chosen room,
 * game counts and whose turn it is. Nothing here is persisted or synchronized. Only the online
 * flag is volatile, so the other fields rely on the callers' threading. clearOnlineData drops the
 * login-related part and keeps the game settings.
 */
package dranovio.reznic.net.managers;

import dranovio.reznic.net.objects.Event;
import dranovio.reznic.net.objects.Room;
import dranovio.reznic.net.objects.User;

import java.util.ArrayList;
import java.util.List;

import utils.reznic.net.StringUtils;

public class UserModel {
	private static final UserModel instance = new UserModel();	
	private volatile boolean online;
	private List<User> friends = new ArrayList<User>();
	private List<User> findUsersList = new ArrayList<User>();
	private User user;
	private User userToInvite;
	private User joinPlayFriend;
	private String findUserName;
	private Room selectedRoom;
	private int numAI;
	private int totalGames;
	private int wins;
	private int loses;
	private int gameType;
	/**
	 * -1 makes isLogined fail until setLastLoginTime is called, since now minus -1 exceeds the
	 * hour window.
	 */
	private long lastLoginTime = -1;
	/**
	 * AIManager compares this with its own id before a computer move, so changing it makes a
	 * pending AI turn do nothing.
	 */
	private long currentMoveId;
	private Event event;
	private UserModel() {		
	}
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	/**
	 * Stores the caller's list itself, so clearOnlineData later empties that same list.
	 */
	public void setFindUsersList(List<User> findUsersList) {
		this.findUsersList = findUsersList;
	}
	public List<User> getFindUsersList() {
		return findUsersList;
	}
	public void setFriends(List<User> friends) {
		this.friends = friends;
	}
	public List<User> getFriends() {
		return friends;
	}
	
	public static UserModel getInstance() {
		return instance;
	}
	
	public Room getSelectedRoom() {
		return selectedRoom;
	}
	
	public void setSelectedRoom(Room selectedRoom) {
		this.selectedRoom = selectedRoom;
	}
	
	/**
	 * Each failing check prints its reason and returns false. The user needs a positive id plus a
	 * non-empty email and name before the time check.
	 */
	public boolean isLogined() {
		if (user == null) {
			System.out.println("+++user null");
			return false;
		}
		if (user.getId() <= 0) {
			System.out.println("+++id 0");
			return false;
		}
		if (StringUtils.isEmpty(user.getEmail()) || StringUtils.isEmpty(user.getName())) {
			System.out.println("+++no email");
			return false;
		}
		// the login is considered valid for one hour
		if (System.currentTimeMillis() - lastLoginTime > 3600000L) {
			System.out.println("+++time ");
			return false;
		}
		return true;
	}
	
	public int getGameType() {
		return gameType;
	}
	
	public void setGameType(int gameType) {
		this.gameType = gameType;
	}
	
	public boolean isOnline() {
		return online;
	}
	
	public void setOnline(boolean online) {
		this.online = online;
	}
	
	public int getNumAI() {
		return numAI;
	}
	public void setNumAI(int numAI) {
		this.numAI = numAI;
	}
	
	public int getTotalGames() {		
		return totalGames;
	}
	
	public void setTotalGames(int totalGames) {
		this.totalGames = totalGames;
	}
	
	public int getWins() {
		return wins;
	}
	public void setWins(int wins) {
		this.wins = wins;
	}
	public int getLoses() {
		return loses;
	}
	public void setLoses(int loses) {
		this.loses = loses;
	}

	public long getCurrentMoveId() {
		return currentMoveId;
	}
	public void setCurrentMoveId(long currentMoveId) {
		this.currentMoveId = currentMoveId;
	}	
	public void setUser(User user) {
		this.user = user;
	}
	public User getUser() {
		return user;
	}
	public void setFindUserName(String findUserName) {
		this.findUserName = findUserName;
	}
	public String getFindUserName() {
		return findUserName;
	}
	public void setUserToInvite(User userToInvite) {
		this.userToInvite = userToInvite;
	}
	public User getUserToInvite() {
		return userToInvite;
	}
	public void setEvent(Event event) {
		this.event = event;
	}
	public Event getEvent() {
		return event;
	}
	public void setJoinPlayFriend(User joinPlayFriend) {
		this.joinPlayFriend = joinPlayFriend;
	}
	public User getJoinPlayFriend() {
		return joinPlayFriend;
	}
	/**
	 * The lists are emptied in place rather than replaced. Setting lastLoginTime to 0 keeps
	 * isLogined false even if a user is set again without a new login time. numAI, the counts,
	 * gameType, currentMoveId, event, joinPlayFriend and findUserName are left as they are.
	 */
	public void clearOnlineData() {
		findUsersList.clear();
		friends.clear();
		selectedRoom = null;
		userToInvite = null;
		user = null;
		lastLoginTime = 0;
	}
	
	
}
