/*
 * Holds one game room's settings and occupancy. It is built either from explicit values or from a
 * compact JSON object, and its getters and setters serve list display.
 */
package dranovio.reznic.net.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Room {

	private int id;
	private String name;
	private byte playersCount;
	private byte roomSize;
	private long turnTime;
	private int maxScore;
	private int gameType;
	private String hostName;
	
	public Room() {
		
	}
	
	/**
	 * Leaves playersCount at 0 and hostName null; the int time widens to the long turnTime.
	 */
	public Room(int id, String name, byte roomSize, int time, int maxScore, int gameType) {
		this.id = id;
		this.name = name;
		this.roomSize = roomSize;
		this.turnTime = time;
		this.gameType = gameType;
		this.maxScore = maxScore;
	}
	
	/**
	 * Keys are read in order, and a missing or mistyped key throws into the catch, so every field
	 * from that point keeps its default: without "hn", hostName, maxScore and gameType stay null,
	 * 0 and 0.
	 */
	public Room(JSONObject obj) {
		try {
			id = obj.getInt("rd");
			name = obj.getString("na");
			// Casting to byte wraps values above 127, so 200 arrives as -56.
			roomSize = (byte)obj.getInt("nm");
			playersCount = (byte)obj.getInt("ni");
			turnTime = obj.getInt("tm");
			hostName = obj.getString("hn");
			maxScore = obj.getInt("ms");
			gameType = obj.getInt("gt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public byte getPlayersCount() {
		return playersCount;
	}
	
	public void setPlayersCount(byte playersCount) {
		this.playersCount = playersCount;
	}
	
	public long getTurnTime() {
		return turnTime;
	}
	
	public void setTurnTime(long turnTime) {
		this.turnTime = turnTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("id: ").append(id).append(",name: ").append(name).append(",players: ").append(roomSize).append(",time: ").append(turnTime);
		return buffer.toString();
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public byte getRoomSize() {
		return roomSize;
	}

	public void setRoomSize(byte roomSize) {
		this.roomSize = roomSize;
	}
	
}
