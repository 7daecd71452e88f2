// Stand-in for the game's online server (not the real one): a small in-memory server on loopback
// that speaks the protocol the client uses (../shared/PROTOCOL.md). It keeps accounts, friends,
// rooms, seats, hands, the pile, the tiles played, turns and scores; it deals, relays moves, draws
// and chat, announces who moves, passes for a player whose turn time runs out, and ends parts and
// games. It checks no game rules (the client does) and has no computer players.
package standin;

import framework.reznic.net.online.ReadableModel;
import framework.reznic.net.utils.ConstantsAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private final ServerSocket serverSocket;
	private final Timer timer = new Timer("turns", true);
	private final Map<Long, Account> accounts = new LinkedHashMap<>();
	private final List<Session> sessions = new ArrayList<>();
	private final Map<Integer, Room> rooms = new LinkedHashMap<>();
	private final Map<Long, long[]> friendRequests = new HashMap<>();
	private long nextId = 1;
	private int nextRoomId = 1;
	private volatile boolean running = true;

	public GameServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "game-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		running = false;
		timer.cancel();
		serverSocket.close();
		synchronized (this) {
			for (Session session : new ArrayList<>(sessions)) {
				session.close();
			}
		}
	}

	/** Sends a server message (module 5) to every connected client. */
	public synchronized void broadcastMessage(String title, String html) {
		JSONObject body = new JSONObject();
		put(body, "mgt", title);
		put(body, "mg", html);
		for (Session session : sessions) {
			session.send(ConstantsAPI.MODULE_MESSAGE, 0, 0, 0, body);
		}
	}

	// ---------------------------------------------------------------- connections

	private void accept() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				Thread reader = new Thread(() -> serve(socket), "game-client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		Session session = null;
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream first = new ByteArrayOutputStream();
			ReadableModel packets = new ReadableModel();
			for (int count; (count = in.read(buffer)) != -1;) {
				if (session == null) {
					first.write(buffer, 0, count);
					byte[] start = first.toByteArray();
					if (start.length >= 4 && new String(start, 0, 4, StandardCharsets.US_ASCII).equals("ping")) {
						s.getOutputStream().write("ok".getBytes(StandardCharsets.US_ASCII));
						s.getOutputStream().flush();
						return;
					}
					if (start.length < ConstantsAPI.DATA_START.length) {
						continue;
					}
					session = new Session(s.getOutputStream());
					synchronized (this) {
						sessions.add(session);
					}
					packets.preReceiveData(start);
				} else {
					packets.preReceiveData(Arrays.copyOf(buffer, count));
				}
				while (packets.isData()) {
					handle(session, packets.getData());
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (session != null) {
				disconnected(session);
			}
		}
	}

	private synchronized void handle(Session session, byte[] packet) {
		if (packet.length < 5) {
			return;
		}
		JSONObject body;
		try {
			body = packet.length > 5 ? new JSONObject(new String(packet, 5, packet.length - 5, StandardCharsets.UTF_8))
					: new JSONObject();
		} catch (JSONException e) {
			body = new JSONObject();
		}
		try {
			if (packet[0] == ConstantsAPI.MODULE_CHAT_IN_ROOM) {
				chat(session, body);
			} else if (packet[0] == ConstantsAPI.MODULE_DOMINO) {
				domino(session, packet[1], packet[2], packet[3], body);
			}
		} catch (JSONException e) {
			session.send(ConstantsAPI.MODULE_DOMINO, ConstantsAPI.ACTION_ERROR, 0, 0, object("er", e.getMessage()));
		}
	}

	private synchronized void disconnected(Session session) {
		sessions.remove(session);
		Account account = session.account;
		if (account == null || account.session != session) {
			return;
		}
		account.session = null;
		Room room = roomOf(account);
		if (room == null) {
			return;
		}
		if (room.started) {
			room.sendOthers(account, ConstantsAPI.MODULE_DOMINO, 61, 0, 0, object("st", 9, "id", account.id));
		} else {
			leave(room, account);
		}
	}

	// ---------------------------------------------------------------- requests

	private void domino(Session session, int action, int p2, int p3, JSONObject body) throws JSONException {
		Account me = session.account;
		switch (action) {
		case 11: {
			Account known = byDevice(body.optString("id"));
			answer(session, action, known == null ? object("st", 1) : object("st", 0, "na", known.name, "em", known.email));
			break;
		}
		case 57: {
			String email = body.optString("em");
			String name = body.optString("na");
			if (byEmail(email) != null) {
				answer(session, action, object("st", 1, "ert", 1));
			} else if (!name.isEmpty() && byName(name) != null) {
				answer(session, action, object("st", 1, "ert", 2));
			} else {
				Account account = new Account(nextId++, email, body.optString("ps"));
				account.name = name.isEmpty() ? "pl" + account.id : name;
				account.device = body.optString("id");
				accounts.put(account.id, account);
				bind(session, account);
				answer(session, action, object("st", 0, "user", account.self()));
			}
			break;
		}
		case 58: {
			JSONObject user = body.getJSONObject("user");
			Account account = byEmail(user.optString("uemail"));
			if (account == null) {
				answer(session, action, object("st", 3));
			} else if (!account.password.equals(user.optString("upasw"))) {
				answer(session, action, object("st", 4));
			} else {
				bind(session, account);
				answer(session, action, object("st", 0, "user", account.self()));
			}
			break;
		}
		case 10: {
			Room room = me == null ? null : roomOf(me);
			if (room != null && room.started) {
				answer(session, 21, room.state(me));
				session.send(ConstantsAPI.MODULE_DOMINO, 23, 0, 0, object("id", room.mover().account.id));
			} else if (me != null) {
				answer(session, action, object("st", 0, "tp", me.games, "ws", me.wins, "ls", me.loses));
			} else {
				answer(session, action, object("st", 1));
			}
			break;
		}
		case 53: {
			JSONArray list = new JSONArray();
			for (long id : me.friends) {
				list.put(accounts.get(id).user());
			}
			answer(session, action, object("pl", list));
			break;
		}
		case 54: {
			String part = body.optString("na").toLowerCase();
			JSONArray list = new JSONArray();
			for (Account account : accounts.values()) {
				if (account != me && account.name.toLowerCase().contains(part)) {
					list.put(object("id", account.id, "na", account.name));
				}
			}
			answer(session, action, object("pl", list));
			break;
		}
		case 55: {
			Account invited = accounts.get(body.getLong("id"));
			answer(session, action, object("st", invited == null ? 1 : 0));
			if (invited != null) {
				long event = nextId++;
				friendRequests.put(event, new long[] { me.id, invited.id });
				if (invited.session != null) {
					invited.session.send(ConstantsAPI.MODULE_DOMINO, 56, 0, 0, object("user", me.user(), "evid", event));
				}
			}
			break;
		}
		case 56: {
			long[] request = friendRequests.remove(body.getLong("evid"));
			if (request != null && body.getInt("st") == 0) {
				accounts.get(request[0]).friends.add(request[1]);
				accounts.get(request[1]).friends.add(request[0]);
			}
			break;
		}
		case 59: {
			Account friend = accounts.get(new JSONObject(body.getString("user")).getLong("uid"));
			if (friend == null || friend.session == null) {
				answer(session, action, object("st", 6));
			} else if (roomOf(friend) != null) {
				answer(session, action, object("st", 5));
			} else {
				leaveAnyRoom(me);
				Room room = new Room(nextRoomId++, me.name, body.optInt("gt", 2), p2 > 0 ? p2 : 2, p3 > 0 ? p3 : 20,
						body.optInt("ms", 100), me.name);
				rooms.put(room.id, room);
				room.seat(me);
				answer(session, 3, object("st", 0, "rr", room.json()));
				friend.session.send(ConstantsAPI.MODULE_DOMINO, 7, 0, 0, object("user", me.user(), "rd", room.id));
				room.announceSeats();
			}
			break;
		}
		case 7: {
			Room room = rooms.get(body.optInt("rd", -1));
			if (body.getInt("st") == 0 && room != null && !room.isFull()) {
				join(session, room);
			} else if (room != null && !room.seats.isEmpty()) {
				room.seats.get(0).account.send(ConstantsAPI.MODULE_DOMINO, 4, 0, 0, object("st", 0));
			}
			break;
		}
		case 60:
			answer(session, action, object("st", byEmail(body.optString("em")) == null ? 1 : 0));
			break;
		case 62:
			me.name = body.optString("na", me.name);
			if (body.has("ps")) {
				me.password = body.getString("ps");
			}
			answer(session, action, object("st", 0, "user", me.self()));
			break;
		case 1: {
			JSONArray list = new JSONArray();
			for (Room room : rooms.values()) {
				if (room.gameType == p2 && !room.started) {
					list.put(room.json());
				}
			}
			int online = 0;
			for (Account account : accounts.values()) {
				online += account.session == null ? 0 : 1;
			}
			answer(session, action, object("ro", list, "po", online, "pc", accounts.size()));
			break;
		}
		case 2: {
			leaveAnyRoom(me);
			Room room = new Room(nextRoomId++, body.getString("na"), body.getInt("gt"), p2, p3, body.getInt("ms"), me.name);
			rooms.put(room.id, room);
			room.seat(me);
			answer(session, action, object("st", 0, "rd", room.id));
			room.announceSeats();
			break;
		}
		case 3: {
			Room room = rooms.get(body.getInt("rd"));
			if (room == null || room.isFull() || room.started) {
				answer(session, action, object("st", 1));
			} else {
				join(session, room);
			}
			break;
		}
		case 4: {
			Room room = rooms.get(body.optInt("rd", -1));
			if (room != null && room.seatOf(me) != null) {
				leave(room, me);
			}
			answer(session, action, object("st", 0));
			break;
		}
		case 21: {
			Room room = roomOf(me);
			if (room != null && room.started) {
				answer(session, 21, room.state(me));
			}
			break;
		}
		case 30: {
			Room room = roomOf(me);
			if (room != null && room.partOver) {
				room.ready.add(me.id);
				if (room.ready.size() == room.seats.size()) {
					room.ready.clear();
					room.deal();
				}
			}
			break;
		}
		case 31:
			move(me, body);
			break;
		case 32:
			draw(me);
			break;
		default:
			break;
		}
	}

	private void chat(Session session, JSONObject body) throws JSONException {
		Room room = session.account == null ? null : roomOf(session.account);
		if (room != null) {
			JSONObject message = object("na", body.optString("na"), "da", body.optLong("da"), "mg", body.optString("mg"));
			room.sendAll(ConstantsAPI.MODULE_CHAT_IN_ROOM, ConstantsAPI.ACTION_CHAT_MESSAGE_RECEIVE, 0, 0, message);
		}
	}

	private void move(Account me, JSONObject body) throws JSONException {
		Room room = roomOf(me);
		if (room == null || !room.started || room.partOver || room.mover().account != me) {
			return;
		}
		Seat seat = room.seatOf(me);
		Object tile = body.opt("do");
		int part = body.optInt("pss");
		JSONObject echo = object("id", me.id, "do", tile == null ? JSONObject.NULL : tile, "pss", part);
		if (tile instanceof JSONObject) {
			int[] domino = { ((JSONObject) tile).getInt("n1"), ((JSONObject) tile).getInt("n2") };
			seat.remove(domino);
			room.table.put(domino, part);
			room.passes = 0;
		} else {
			room.passes++;
		}
		room.sendAll(ConstantsAPI.MODULE_DOMINO, 31, 0, 0, echo);
		if (seat.hand.isEmpty()) {
			room.partOver(seat, false);
		} else if (room.passes >= room.seats.size() && room.pile.isEmpty()) {
			room.partOver(room.fewestPips(), true);
		} else {
			room.turn = (room.turn + 1) % room.seats.size();
			room.startTurn();
			room.sendAll(ConstantsAPI.MODULE_DOMINO, 23, 0, 0, object("id", room.mover().account.id));
		}
	}

	private void draw(Account me) {
		Room room = roomOf(me);
		if (room == null || !room.started || room.partOver) {
			return;
		}
		if (room.pile.isEmpty()) {
			room.sendAll(ConstantsAPI.MODULE_DOMINO, 32, 0, 0, object("id", me.id, "do", JSONObject.NULL));
			return;
		}
		int[] tile = room.pile.remove(0);
		room.seatOf(me).hand.add(tile);
		for (Seat seat : room.seats) {
			int[] shown = seat.account == me ? tile : new int[] { -1, -1 };
			seat.account.send(ConstantsAPI.MODULE_DOMINO, 32, 0, 0, object("id", me.id, "do", tileJson(shown)));
		}
	}

	private void join(Session session, Room room) {
		leaveAnyRoom(session.account);
		room.seat(session.account);
		answer(session, 3, object("st", 0, "rr", room.json()));
		room.announceSeats();
		if (room.isFull()) {
			room.deal();
		}
	}

	private void leave(Room room, Account account) {
		room.seats.remove(room.seatOf(account));
		room.ready.remove(account.id);
		room.sendOthers(account, ConstantsAPI.MODULE_DOMINO, room.started ? 4 : 25, 0, 0, object("id", account.id));
		if (room.seats.isEmpty() || room.started) {
			rooms.remove(room.id);
		}
	}

	private void leaveAnyRoom(Account account) {
		Room room = roomOf(account);
		if (room != null) {
			leave(room, account);
		}
	}

	private void bind(Session session, Account account) {
		if (account.session != null && account.session != session) {
			account.session.account = null;
		}
		session.account = account;
		account.session = session;
		Room room = roomOf(account);
		if (room != null && room.started) {
			room.sendOthers(account, ConstantsAPI.MODULE_DOMINO, 61, 0, 0, object("st", 8, "id", account.id));
		}
	}

	private void answer(Session session, int action, JSONObject body) {
		session.send(ConstantsAPI.MODULE_DOMINO, action, 0, 0, body);
	}

	private Room roomOf(Account account) {
		for (Room room : rooms.values()) {
			if (room.seatOf(account) != null) {
				return room;
			}
		}
		return null;
	}

	private Account byEmail(String email) {
		for (Account account : accounts.values()) {
			if (account.email.equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	private Account byName(String name) {
		for (Account account : accounts.values()) {
			if (account.name.equalsIgnoreCase(name)) {
				return account;
			}
		}
		return null;
	}

	private Account byDevice(String device) {
		for (Account account : accounts.values()) {
			if (!device.isEmpty() && device.equals(account.device)) {
				return account;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- model

	private static final class Session {
		private final OutputStream out;
		Account account;

		Session(OutputStream out) {
			this.out = out;
		}

		synchronized void send(int module, int action, int p2, int p3, JSONObject body) {
			byte[] text = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			packet.write(ConstantsAPI.DATA_START, 0, ConstantsAPI.DATA_LENGTH);
			packet.write(new byte[] { (byte) module, (byte) action, (byte) p2, (byte) p3, 0 }, 0, 5);
			packet.write(text, 0, text.length);
			packet.write(ConstantsAPI.DATA_FINISH, 0, ConstantsAPI.DATA_LENGTH);
			try {
				out.write(packet.toByteArray());
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				out.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static final class Account {
		final long id;
		final String email;
		final Set<Long> friends = new HashSet<>();
		String password;
		String name;
		String device;
		Session session;
		int games, wins, loses;

		Account(long id, String email, String password) {
			this.id = id;
			this.email = email;
			this.password = password;
		}

		JSONObject user() {
			return object("uid", id, "uname", name, "uemail", email);
		}

		/** The account as its owner gets it back, with the password's md5. */
		JSONObject self() {
			JSONObject user = user();
			put(user, "upasw", password);
			return user;
		}

		void send(int module, int action, int p2, int p3, JSONObject body) {
			if (session != null) {
				session.send(module, action, p2, p3, body);
			}
		}
	}

	private static final class Seat {
		final Account account;
		final List<int[]> hand = new ArrayList<>();
		int total;
		int part;

		Seat(Account account) {
			this.account = account;
		}

		void remove(int[] tile) {
			hand.removeIf(t -> (t[0] == tile[0] && t[1] == tile[1]) || (t[0] == tile[1] && t[1] == tile[0]));
		}

		int pips() {
			int sum = 0;
			for (int[] tile : hand) {
				sum += tile[0] + tile[1];
			}
			return sum;
		}

		JSONObject json(int index) {
			JSONObject player = account.user();
			put(player, "ds", hand.size());
			put(player, "pi", index);
			put(player, "sg", total);
			return player;
		}
	}

	/** The tiles on the table, laid out as the client lays them out, so a restore matches. */
	private static final class Table {
		final int gameType;
		final List<int[]> line = new ArrayList<>(), up = new ArrayList<>(), down = new ArrayList<>();
		int n1 = -1, n2 = -1, nUp = -1, nDown = -1;
		int[] first, dominoUp, dominoDown;

		Table(int gameType) {
			this.gameType = gameType;
		}

		void put(int[] tile, int part) {
			if (line.isEmpty()) {
				line.add(tile);
				n1 = tile[0];
				n2 = tile[1];
				first = tile;
				if (gameType == 3 && tile[0] == tile[1]) {
					nUp = nDown = tile[0];
				}
				return;
			}
			if (part == 0) {
				part = fits(tile, n1) ? 1 : fits(tile, n2) ? 2 : fits(tile, nUp) ? 3 : 4;
			}
			int[] reversed = { tile[1], tile[0] };
			switch (part) {
			case 1:
				line.add(0, n1 == tile[0] ? reversed : tile);
				n1 = n1 == tile[0] ? tile[1] : tile[0];
				spinner(tile);
				break;
			case 2:
				line.add(n2 == tile[0] ? tile : reversed);
				n2 = n2 == tile[0] ? tile[1] : tile[0];
				spinner(tile);
				break;
			case 3:
				up.add(nUp == tile[0] ? tile : reversed);
				nUp = nUp == tile[0] ? tile[1] : tile[0];
				dominoUp = tile;
				break;
			default:
				down.add(nDown == tile[0] ? tile : reversed);
				nDown = nDown == tile[0] ? tile[1] : tile[0];
				dominoDown = tile;
				break;
			}
		}

		private void spinner(int[] tile) {
			if (gameType == 3 && first[0] != first[1] && tile[0] == tile[1]) {
				nUp = nDown = tile[0];
				first = tile;
			}
		}

		private static boolean fits(int[] tile, int end) {
			return tile[0] == end || tile[1] == end;
		}
	}

	private final class Room {
		final int id;
		final String name, host;
		final int gameType, size, turnTime, maxScore;
		final List<Seat> seats = new ArrayList<>();
		final Set<Long> ready = new HashSet<>();
		List<int[]> pile = new ArrayList<>();
		Table table;
		boolean started, partOver, gameOver;
		int turn, passes;
		long turnStarted;
		TimerTask turnTimeout;

		Room(int id, String name, int gameType, int size, int turnTime, int maxScore, String host) {
			this.id = id;
			this.name = name;
			this.gameType = gameType;
			this.size = size;
			this.turnTime = turnTime;
			this.maxScore = maxScore;
			this.host = host;
		}

		boolean isFull() {
			return seats.size() >= size;
		}

		void seat(Account account) {
			seats.add(new Seat(account));
		}

		Seat seatOf(Account account) {
			for (Seat seat : seats) {
				if (seat.account == account) {
					return seat;
				}
			}
			return null;
		}

		Seat mover() {
			return seats.get(turn);
		}

		Seat fewestPips() {
			Seat fewest = seats.get(0);
			for (Seat seat : seats) {
				fewest = seat.pips() < fewest.pips() ? seat : fewest;
			}
			return fewest;
		}

		JSONObject json() {
			return object("rd", id, "na", name, "nm", size, "ni", seats.size(), "tm", turnTime, "hn", host, "ms", maxScore,
					"gt", gameType);
		}

		void announceSeats() {
			JSONArray players = new JSONArray();
			for (int i = 0; i < seats.size(); i++) {
				players.put(seats.get(i).json(i));
			}
			sendAll(ConstantsAPI.MODULE_DOMINO, 24, 0, 0, object("pl", players));
		}

		/** Starts the mover's turn; when the room's turn time runs out, the server passes for them. */
		void startTurn() {
			turnStarted = System.currentTimeMillis();
			if (turnTimeout != null) {
				turnTimeout.cancel();
			}
			Account account = mover().account;
			turnTimeout = new TimerTask() {
				@Override
				public void run() {
					synchronized (GameServer.this) {
						if (rooms.get(id) == Room.this && turnTimeout == this && !partOver) {
							try {
								move(account, object("do", JSONObject.NULL, "pss", 0));
							} catch (JSONException e) {
								throw new IllegalStateException(e);
							}
						}
					}
				}
			};
			timer.schedule(turnTimeout, turnTime * 1000L);
		}

		void deal() {
			if (gameOver) {
				for (Seat seat : seats) {
					seat.total = 0;
				}
				gameOver = false;
			}
			List<int[]> tiles = new ArrayList<>();
			for (int i = 0; i <= 6; i++) {
				for (int j = i; j <= 6; j++) {
					tiles.add(new int[] { i, j });
				}
			}
			Collections.shuffle(tiles);
			int handSize = seats.size() == 2 ? 7 : 5;
			for (Seat seat : seats) {
				seat.hand.clear();
				seat.hand.addAll(tiles.subList(0, handSize));
				tiles.subList(0, handSize).clear();
			}
			pile = tiles;
			table = new Table(gameType);
			started = true;
			partOver = false;
			passes = 0;
			startTurn();
			JSONArray players = new JSONArray();
			for (int i = 0; i < seats.size(); i++) {
				players.put(seats.get(i).json(i));
			}
			for (Seat seat : seats) {
				seat.account.send(ConstantsAPI.MODULE_DOMINO, 20, 0, 0, object("rs", pile.size(), "pl", players, "br", tilesJson(seat.hand)));
			}
			sendAll(ConstantsAPI.MODULE_DOMINO, 23, 0, 0, object("id", mover().account.id));
		}

		void partOver(Seat winner, boolean blocked) {
			partOver = true;
			for (Seat seat : seats) {
				seat.part = 0;
			}
			for (Seat seat : seats) {
				if (seat != winner) {
					winner.part += seat.pips();
				}
			}
			winner.total += winner.part;
			gameOver = winner.total >= maxScore;
			JSONArray scores = new JSONArray();
			for (Seat seat : seats) {
				JSONObject score = seat.account.user();
				put(score, "sg", seat.total);
				put(score, "sp", seat.part);
				scores.put(score);
				if (gameOver) {
					seat.account.games++;
					if (seat == winner) {
						seat.account.wins++;
					} else {
						seat.account.loses++;
					}
				}
			}
			turn = seats.indexOf(winner);
			JSONObject body = object("wi", winner.account.id, "sc", scores);
			for (Seat seat : seats) {
				int kind = blocked ? 3 : seat == winner ? 1 : 2;
				seat.account.send(ConstantsAPI.MODULE_DOMINO, 22, kind, gameOver ? 1 : 0, body);
			}
		}

		/** The restore state (action 21) as the given player sees it. */
		JSONObject state(Account me) {
			JSONObject state = json();
			JSONArray players = new JSONArray();
			for (int i = 0; i < seats.size(); i++) {
				players.put(seats.get(i).json(i));
			}
			put(state, "pl", players);
			put(state, "md", tilesJson(seatOf(me).hand));
			put(state, "rs", pile.size());
			put(state, "br", tilesJson(table.line));
			put(state, "bu", tilesJson(table.up));
			put(state, "bd", tilesJson(table.down));
			put(state, "bf", tileJson(table.first));
			put(state, "du", tileJson(table.dominoUp));
			put(state, "dd", tileJson(table.dominoDown));
			put(state, "n1", table.n1);
			put(state, "n2", table.n2);
			put(state, "nu", table.nUp);
			put(state, "nd", table.nDown);
			put(state, "wm", mover().account.id);
			put(state, "pt", System.currentTimeMillis() - turnStarted);
			return state;
		}

		void sendAll(int module, int action, int p2, int p3, JSONObject body) {
			for (Seat seat : seats) {
				seat.account.send(module, action, p2, p3, body);
			}
		}

		void sendOthers(Account me, int module, int action, int p2, int p3, JSONObject body) {
			for (Seat seat : seats) {
				if (seat.account != me) {
					seat.account.send(module, action, p2, p3, body);
				}
			}
		}
	}

	// ---------------------------------------------------------------- JSON helpers

	static Object tileJson(int[] tile) {
		return tile == null ? JSONObject.NULL : object("n1", tile[0], "n2", tile[1]);
	}

	static JSONArray tilesJson(List<int[]> tiles) {
		JSONArray array = new JSONArray();
		for (int[] tile : tiles) {
			array.put(tileJson(tile));
		}
		return array;
	}

	static JSONObject object(Object... keysAndValues) {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
