/*
 * Stand-in for the game's server (a game's server is not rebuilt). A plain HTTP server on
 * 127.0.0.1 that answers the ten scripts ServerConnection sends (GET .../space/<script>.php?...)
 * in its key/value/.../ok/1 form, computed from the request and the users it keeps in memory.
 */
package com.velriza.armada.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public final class GameServer implements HttpHandler {

	/** Profile numbers, under the reply keys. */
	private static final String[] PROFILE = {"credits", "total", "repairs", "stars", "medals", "missionsPlayed",
		"missionsWon", "kills", "leaderMissions", "leaderSuccesses", "wingmanMissions", "balance", "mothershipKills",
		"otherKills", "shotsFired", "shotsHit"};

	/** What it sells: typeKey (kind*100+index), price, rank needed (tier). */
	private static final int[][] ITEMS = {
		{100, 2000, 0}, {101, 6000, 1}, {102, 15000, 3}, {103, 40000, 5},
		{200, 300, 0}, {201, 1500, 1}, {202, 2500, 2}, {203, 9000, 4}, {204, 4000, 3},
		{205, 1000, 1}, {206, 2000, 2}, {207, 5000, 3}, {208, 7000, 4},
		{400, 500, 0}, {401, 2000, 1}, {402, 6000, 3}, {403, 12000, 5},
		{500, 500, 0}, {501, 4000, 2}, {502, 10000, 4},
		{600, 2000, 1}, {601, 5000, 3}, {602, 3000, 2}, {603, 8000, 4}};

	/** A new pilot's items: the catalog's starting totals (frigate, two lasers, shield, booster). */
	private static final int[][] STARTER_STOCK = {{100, 1}, {200, 2}, {400, 1}, {500, 1}};
	private static final int STARTER_CREDITS = 1000, STARTER_REPAIRS = 3;

	/** Mission types offered from each rank on (the simulator's unlock order, the rest at rank 6). */
	private static final int[][] MISSION_TYPES = {{1, 14, 3}, {}, {15, 2, 6}, {4, 5, 10}, {9, 7}, {13, 8},
		{11, 12, 16, 17, 20, 21, 22}};
	private static final int OFFER_TIME = 60000;

	/** Updateship's fields, stored as sent. */
	private static final String[] SHIP = {"name", "h", "s", "b", "g1", "g2", "g3", "g4", "g5", "g6", "m1", "m2",
		"m3", "m4", "m5"};
	/** The same fields under the wingman record's names. */
	private static final String[] WINGMAN = {"shipName", "shipType", "shieldLevel", "boostLevel", "gun1", "gun2",
		"gun3", "gun4", "gun5", "gun6", "mod1", "mod2", "mod3", "mod4", "mod5"};

	private static final class User {
		String name = "Pilot";
		final Map<String, Integer> numbers = new HashMap<String, Integer>();
		final Map<Integer, Integer> stock = new TreeMap<Integer, Integer>();
		final Map<Integer, Map<String, String>> ships = new TreeMap<Integer, Map<String, String>>();
		int mainShip;
		/** The two offers: x, y, type, credits, difficulty; null after the mission ended. */
		int[][] offers;
		LocalDate day = LocalDate.now();
		int dayExperience;

		int get(String key) {
			Integer v = numbers.get(key);
			return v == null ? 0 : v;
		}

		void add(String key, int d) {
			numbers.put(key, get(key) + d);
		}
	}

	private final Map<String, User> users = new HashMap<String, User>();
	/** Sector power, 0 (alien) to 100 (human), shared by all pilots. */
	private final int[][] power = new int[10][10];
	private final Random random = new Random();
	private HttpServer server;

	public GameServer() {
		for (int[] column : power)
			Arrays.fill(column, 50);
	}

	/** Binds 127.0.0.1 on a free port and returns the base URL, ending in "/space/". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/space/", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/space/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		String reply = answer(path.substring(path.lastIndexOf('/') + 1), params);
		System.out.println("[server] " + path + "?" + query + " -> " + reply);
		byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String script, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		User u = users.get(params.get("uid"));
		if (u == null) {
			u = newUser();
			users.put(params.get("uid"), u);
		}
		switch (script) {
		case "newuser.php":
			if (params.containsKey("name"))
				u.name = clean(params.get("name"));
			// falls through: a new pilot gets the same greeting
		case "hello.php":
			profile(sb, u);
			map(sb);
			for (int[] item : ITEMS)
				item(sb, u, item);
			for (Map.Entry<Integer, Map<String, String>> ship : u.ships.entrySet())
				for (String field : SHIP)
					put(sb, "ship" + ship.getKey() + field, ship.getValue().get(field));
			put(sb, "mainship", u.mainShip);
			top(sb);
			break;
		case "mission.php":
			mission(sb, u);
			break;
		case "missionend.php":
			missionEnd(sb, u, params);
			break;
		case "updateship.php":
			Map<String, String> ship = new HashMap<String, String>();
			for (String field : SHIP)
				ship.put(field, field.equals("name") ? clean(params.get(field)) : String.valueOf(number(params, field)));
			u.ships.put(number(params, "ind"), ship);
			if (number(params, "ismain") == 1)
				u.mainShip = number(params, "ind");
			break;
		case "buyitem.php":
			int[] item = null;
			for (int[] i : ITEMS)
				if (i[0] == number(params, "id"))
					item = i;
			if (item != null && u.get("credits") >= item[1] && u.get("stars") >= item[2]) {
				u.add("credits", -item[1]);
				u.stock.put(item[0], u.stock.getOrDefault(item[0], 0) + 1);
			}
			profile(sb, u);
			if (item != null)
				item(sb, u, item);
			break;
		case "updateuser.php":
			// The client keeps its own credits, experience and repairs; the server takes them as sent.
			u.numbers.put("credits", number(params, "c"));
			u.numbers.put("total", number(params, "e"));
			u.numbers.put("repairs", number(params, "r"));
			u.numbers.put("stars", rank(u.get("total")));
			profile(sb, u);
			break;
		case "consumerepair.php":
			if (u.get("repairs") > 0)
				u.add("repairs", -1);
			profile(sb, u);
			break;
		case "changeusername.php":
			u.name = clean(params.get("name"));
			profile(sb, u);
			break;
		case "finish.php":
			break;
		default:
			return null;
		}
		return sb.append("ok/1").toString();
	}

	private static User newUser() {
		User u = new User();
		u.numbers.put("credits", STARTER_CREDITS);
		u.numbers.put("repairs", STARTER_REPAIRS);
		for (int[] s : STARTER_STOCK)
			u.stock.put(s[0], s[1]);
		return u;
	}

	/** Two offers on cells of the sector map, each with a wingman from another pilot's main ship. */
	private void mission(StringBuilder sb, User u) {
		List<Integer> types = new ArrayList<Integer>();
		for (int r = 0; r <= Math.min(u.get("stars"), MISSION_TYPES.length - 1); r++)
			for (int t : MISSION_TYPES[r])
				types.add(t);
		u.offers = new int[2][];
		for (int i = 0; i < 2; i++) {
			int x, y;
			do {
				x = random.nextInt(10);
				y = random.nextInt(10);
			} while (i == 1 && x == u.offers[0][0] && y == u.offers[0][1]);
			int difficulty = Math.min(10, u.get("stars") + random.nextInt(3));
			u.offers[i] = new int[] {x, y, types.get(random.nextInt(types.size())), 200 + 100 * difficulty
				+ 10 * random.nextInt(10), difficulty};
			String[] keys = {"mx", "my", "mt", "mc", "md"};
			for (int k = 0; k < keys.length; k++)
				put(sb, keys[k] + i, u.offers[i][k]);
		}
		List<User> others = new ArrayList<User>();
		for (User o : users.values())
			if (o != u && o.ships.containsKey(o.mainShip))
				others.add(o);
		Collections.shuffle(others, random);
		for (int i = 0; i < Math.min(2, others.size()); i++) {
			User o = others.get(i);
			Map<String, String> ship = o.ships.get(o.mainShip);
			put(sb, "w" + i + "pilotName", o.name);
			for (int k = 0; k < SHIP.length; k++)
				put(sb, "w" + i + WINGMAN[k], ship.get(SHIP[k]));
			String[][] stats = {{"missions", "missionsPlayed"}, {"missionsWon", "missionsWon"}, {"kills", "kills"},
				{"msKills", "mothershipKills"}, {"shotsFired", "shotsFired"}, {"shotsHit", "shotsHit"},
				{"balance", "balance"}, {"experience", "total"}};
			for (String[] s : stats)
				put(sb, "w" + i + s[0], o.get(s[1]));
		}
		put(sb, "time", OFFER_TIME);
	}

	/** Applies a mission's result: r > 0 won, otherwise lost, destroyed or aborted. */
	private void missionEnd(StringBuilder sb, User u, Map<String, String> params) {
		int ind = number(params, "ind"), r = number(params, "r"), kills = number(params, "kills"), bigKills = number(params, "bigkills");
		int[] offer = u.offers != null && ind >= 0 && ind < u.offers.length ? u.offers[ind] : null;
		u.offers = null;
		u.add("missionsPlayed", 1);
		u.add("leaderMissions", 1);
		u.add("kills", kills);
		u.add("mothershipKills", bigKills);
		u.add("otherKills", Math.max(0, kills - bigKills));
		u.add("shotsFired", number(params, "shotsfired"));
		u.add("shotsHit", number(params, "shotshit"));
		int change = 0;
		if (offer != null) {
			int old = power[offer[0]][offer[1]];
			power[offer[0]][offer[1]] = Math.max(0, Math.min(100, old + (r > 0 ? 1 : -1) * (3 + offer[4])));
			change = power[offer[0]][offer[1]] - old;
		}
		u.add("balance", change);
		if (r > 0) {
			int gained = (offer != null ? offer[3] : 0) + number(params, "extracred");
			u.add("missionsWon", 1);
			u.add("leaderSuccesses", 1);
			u.add("credits", gained);
			u.add("total", gained);
			if (!u.day.equals(LocalDate.now())) {
				u.day = LocalDate.now();
				u.dayExperience = 0;
			}
			u.dayExperience += gained;
		}
		u.numbers.put("stars", rank(u.get("total")));
		u.numbers.put("medals", Math.min(15, u.get("missionsWon")));
		profile(sb, u);
		map(sb);
		put(sb, "power", change);
		top(sb);
	}

	/** PlayerStats.getRank's online rule: 0 to 10, from the experience. */
	private static int rank(int experience) {
		return experience == 0 ? 0 : Math.min(10, (int) Math.log(experience / 100.0 + 1));
	}

	private void profile(StringBuilder sb, User u) {
		put(sb, "name", u.name);
		for (String key : PROFILE)
			put(sb, key, u.get(key));
	}

	private void map(StringBuilder sb) {
		StringBuilder cells = new StringBuilder();
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				cells.append(String.format("%03d", power[x][y]));
		put(sb, "map", cells);
	}

	private static void item(StringBuilder sb, User u, int[] item) {
		put(sb, "price" + item[0], item[1]);
		put(sb, "tier" + item[0], item[2]);
		put(sb, "stock" + item[0], u.stock.getOrDefault(item[0], 0));
	}

	/** The ten pilots with the most experience, and the one who gained the most today. */
	private void top(StringBuilder sb) {
		List<User> all = new ArrayList<User>(users.values());
		all.sort(new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return b.get("total") - a.get("total");
			}
		});
		for (int i = 0; i < Math.min(10, all.size()); i++) {
			put(sb, "top" + i, all.get(i).name);
			put(sb, "topscore" + i, all.get(i).get("total"));
		}
		User best = null;
		for (User o : all)
			if (o.day.equals(LocalDate.now()) && o.dayExperience > 0 && (best == null || o.dayExperience > best.dayExperience))
				best = o;
		if (best != null) {
			put(sb, "day", best.name);
			put(sb, "dayscore", best.dayExperience);
		}
	}

	private static void put(StringBuilder sb, String key, Object value) {
		sb.append(key).append('/').append(value).append('/');
	}

	private static int number(Map<String, String> params, String key) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A "/" would split the reply, so names lose it. */
	private static String clean(String name) {
		return name == null ? "" : name.replace("/", "");
	}
}
