// Stand-in for the app's team web service (TeamTracker/TeamTrackerAPI.asmx at www.teamservice.example,
// www.union.example and www.club-league.example), which can't be had here. It answers SOAP 1.1 like an
// .asmx service, on 127.0.0.1, to the JVM that start() points its HTTP proxy at. Areas, competitions,
// teams and games come from a plain data file (teams.txt); users and their tracked teams live while it runs.
package teamservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TeamService {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	/** The AES key that the app's Crypto encrypts with. */
	private static final byte[] KEY = "TRFUTeamTracker!".getBytes(StandardCharsets.UTF_8);
	private static final List<String> UNION = Arrays.asList("GetTeamsList", "GetTeams", "SetTeamTracked", "SetTeamNotTracked", "GetTeamLogo");

	record Area(int id, String name) {}
	record Competition(int id, int areaId, String name, List<Integer> teamIds) {}
	record Team(int id, String name, String logo) {}
	record Game(int id, int competitionId, int homeId, int awayId, long date, Integer homeScore, Integer awayScore) {}
	record User(int id, String email, String password, String firstName, String lastName, Set<Integer> tracked) {}

	/** An element of the answer whose fields are child elements. */
	static class Item extends LinkedHashMap<String, Object> {
		final String type;

		Item(String type, Object... fields) {
			this.type = type;
			for (int i = 0; i < fields.length; i += 2) {
				put((String) fields[i], fields[i + 1]);
			}
		}
	}

	private final List<Area> areas = new ArrayList<>();
	private final List<Competition> competitions = new ArrayList<>();
	private final Map<Integer, Team> teams = new LinkedHashMap<>();
	private final List<Game> games = new ArrayList<>();
	private final List<User> users = new ArrayList<>();
	private final HttpServer server;

	/** Starts the service on a free port of 127.0.0.1 and points this JVM's HTTP proxy at it. */
	public static TeamService start(String dataFile) throws IOException {
		TeamService service = new TeamService(dataFile);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.server.getAddress().getPort()));
		return service;
	}

	private TeamService(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "area" -> areas.add(new Area(Integer.parseInt(f[1]), f[2]));
			case "competition" -> competitions.add(new Competition(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], ids(f[4])));
			case "team" -> teams.put(Integer.parseInt(f[1]), new Team(Integer.parseInt(f[1]), f[2], f[3]));
			case "game" -> games.add(new Game(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]),
					Instant.parse(f[5]).toEpochMilli(), f[6].isEmpty() ? null : Integer.valueOf(f[6]), f[7].isEmpty() ? null : Integer.valueOf(f[7])));
			case "user" -> users.add(new User(users.size() + 1, f[1], f[2], f[3], f[4], new LinkedHashSet<>(ids(f[5]))));
			default -> throw new IOException("Unknown record: " + line);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/TeamTracker/TeamTrackerAPI.asmx", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<>();
		for (String id : list.split(",")) {
			if (!id.isEmpty()) {
				ids.add(Integer.valueOf(id));
			}
		}
		return ids;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		try {
			Element method = firstElement(firstElement(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement()));
			String name = method.getLocalName();
			String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
			String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			String expectedHost = name.equals("GetTables") ? "www.club-league.example" : UNION.contains(name) ? "www.union.example" : "www.teamservice.example";
			if (!host.equals(expectedHost) || !action.equals("http://" + host + "/" + name) || !method.getNamespaceURI().equals("http://" + host + "/")) {
				throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
			}
			Map<String, String> params = new LinkedHashMap<>();
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
			answer = "<" + name + "Response xmlns=\"http://" + host + "/\">" + xml(name + "Result", call(name, params)) + "</" + name + "Response>";
		} catch (Exception e) {
			// Each failure becomes a soap:Client fault carrying only the exception's message,
			// whether the request was bad or the answer itself threw. An .asmx service instead
			// reports an exception thrown inside the web method as a soap:Server fault, with a
			// server-error text in front of the message.
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + answer
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("No element in " + parent.getLocalName());
	}

	private Object call(String method, Map<String, String> params) throws Exception {
		String[] credentials = decrypt(params.get("encryptedCredentials")).split("\\|", 2);
		User user = null;
		for (User u : users) {
			if (u.email().equalsIgnoreCase(credentials[0]) && credentials.length == 2 && u.password().equals(credentials[1])) {
				user = u;
			}
		}
		if (method.equals("Login")) {
			return user == null ? 0 : user.id();
		}
		if (method.equals("Register")) {
			for (User u : users) {
				if (u.email().equalsIgnoreCase(credentials[0])) {
					return 0;
				}
			}
			users.add(new User(users.size() + 1, credentials[0], credentials[1], decrypt(params.get("encryptedFirstName")),
					decrypt(params.get("encryptedLastName")), new LinkedHashSet<>()));
			return users.size();
		}
		if (user == null) {
			throw new IllegalArgumentException("Incorrect username or password");
		}
		int id = params.containsKey("teamId") ? Integer.parseInt(params.get("teamId")) : 0;
		List<Item> items = new ArrayList<>();
		switch (method) {
		case "GetAreas":
			for (Area a : areas) {
				items.add(new Item("Area", "Id", a.id(), "Name", a.name()));
			}
			return items;
		case "GetCompetitions":
			for (Competition c : competitions) {
				if (c.areaId() == Integer.parseInt(params.get("areaId"))) {
					items.add(new Item("Competition", "Id", c.id(), "Name", c.name(), "TeamIds", c.teamIds()));
				}
			}
			return items;
		case "GetTeamsList":
			for (Team t : teams.values()) {
				items.add(new Item("Team", "Id", t.id(), "Name", t.name(), "Logo", t.logo(), "Tracked", user.tracked().contains(t.id())));
			}
			return items;
		case "GetTeams":
			for (Team t : teams.values()) {
				if (user.tracked().contains(t.id())) {
					items.add(new Item("Team", "Id", t.id(), "Name", t.name(), "Tracked", true));
				}
			}
			return items;
		case "SetTeamTracked":
		case "SetTeamNotTracked":
			if (!teams.containsKey(id)) {
				return 0;
			}
			if (method.equals("SetTeamTracked")) {
				user.tracked().add(id);
			} else {
				user.tracked().remove(id);
			}
			return id;
		case "GetTeamLogo":
			Team team = teams.get(id);
			if (team != null) {
				items.add(new Item("Team", "Id", team.id(), "Name", team.name(), "Logo", team.logo()));
			}
			return items;
		case "GetFixtures":
		case "GetResults":
			for (Game g : games) {
				if ((g.homeId() == id || g.awayId() == id) && (g.homeScore() != null) == method.equals("GetResults")) {
					String home = teams.get(g.homeId()).name();
					String away = teams.get(g.awayId()).name();
					items.add(g.homeScore() == null
							? new Item("Fixture", "Id", g.id(), "HomeId", g.homeId(), "AwayId", g.awayId(), "Date", g.date(), "Description", home + " vs " + away)
							: new Item("Result", "Id", g.id(), "HomeId", g.homeId(), "AwayId", g.awayId(), "HomeTeam", home, "AwayTeam", away,
									"HomeScore", g.homeScore(), "AwayScore", g.awayScore(), "Date", g.date()));
				}
			}
			items.sort(Comparator.comparing(item -> (Long) item.get("Date")));
			return items;
		case "GetTables":
			return table(id);
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/**
	 * The table of the team's competition from its played games: 4 points a win, 2 a draw, a losing bonus
	 * point for a loss by seven or fewer; After = Points + BonusPoint + Adjustment.
	 */
	private List<Item> table(int teamId) {
		List<Item> rows = new ArrayList<>();
		for (Competition c : competitions) {
			if (!c.teamIds().contains(teamId)) {
				continue;
			}
			for (int id : c.teamIds()) {
				int played = 0, won = 0, draw = 0, lost = 0, scored = 0, conceded = 0, bonus = 0;
				for (Game g : games) {
					if (g.competitionId() != c.id() || g.homeScore() == null || (g.homeId() != id && g.awayId() != id)) {
						continue;
					}
					int own = g.homeId() == id ? g.homeScore() : g.awayScore();
					int other = g.homeId() == id ? g.awayScore() : g.homeScore();
					played++;
					scored += own;
					conceded += other;
					if (own > other) {
						won++;
					} else if (own == other) {
						draw++;
					} else {
						lost++;
						bonus += other - own <= 7 ? 1 : 0;
					}
				}
				int points = 4 * won + 2 * draw;
				rows.add(new Item("Table", "Id", id, "Team", teams.get(id).name(), "Played", played, "Won", won, "Draw", draw, "Lost", lost,
						"For", scored, "Against", conceded, "Difference", scored - conceded, "Points", points, "BonusPoint", bonus,
						"BonusPointTries", 0, "After", points + bonus, "Before", points + bonus, "Adjustment", 0, "ActualLosses", lost,
						"Forfeits", 0, "Ties", draw, "Pc", played == 0 ? 0.0 : 100.0 * won / played));
			}
			rows.sort(Comparator.comparing((Item row) -> (Integer) row.get("After")).thenComparing(row -> (Integer) row.get("Difference")).reversed());
			break;
		}
		return rows;
	}

	private static String decrypt(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private static String xml(String name, Object value) {
		StringBuilder out = new StringBuilder("<").append(name).append('>');
		if (value instanceof Item) {
			((Item) value).forEach((field, fieldValue) -> out.append(xml(field, fieldValue)));
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				out.append(xml(item instanceof Item ? ((Item) item).type : "int", item));
			}
		} else {
			out.append(escape(String.valueOf(value)));
		}
		return out.append("</").append(name).append('>').toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
