// Stand-in for the school's public planning site, which can't be reached from here: an HTTP server
// on localhost that serves the formation page and the planning page from stubs/planning.txt.
// Parser reaches it as a proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PlanningServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of("stubs/planning.txt"));
	}

	/** Port 0 takes a free one: getAddress().getPort() tells which. */
	public static HttpServer start(int port, Path data) throws IOException {
		List<String[]> rows = Files.readAllLines(data).stream().filter(line -> !line.startsWith("#"))
				.map(line -> line.split("\\|", -1)).collect(Collectors.toList());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/netypareo/planning.htm", exchange -> send(exchange, formations(rows)));
		server.createContext("/netypareo/script/public/pubPlanning.php",
				exchange -> send(exchange, planning(rows, "&" + exchange.getRequestURI().getQuery() + "&")));
		server.start();
		return server;
	}

	private static String formations(List<String[]> rows) {
		Map<String, String> groups = new LinkedHashMap<String, String>();
		for (String[] row : rows) {
			if (row[0].equals("F")) {
				String href = row[1].isEmpty() ? "#" : "script/public/pubPlanning.php?CODE_RESSOURCE=" + row[1];
				groups.merge(row[2], "<td><a href=\"" + href + "\">" + row[3] + "</a></td>", String::concat);
			}
		}
		StringBuilder html = new StringBuilder("<table id=\"cadre\"><tr><th>Groupe</th><th>Formations</th></tr>");
		groups.forEach((group, cells) -> html.append("<tr><td>" + group + "</td>" + cells + "</tr>"));
		return html + "</table>";
	}

	private static String planning(List<String[]> rows, String query) {
		StringBuilder html = new StringBuilder("<table id=\"planningS\"><tr><th></th>");
		for (int slot = 0; slot < 40; slot++) {
			html.append(String.format("<th>%02dH%02d</th>", 8 + slot / 4, slot % 4 * 15));
		}
		List<String[]> courses = rows.stream()
				.filter(row -> row[0].equals("C") && query.contains("&CODE_RESSOURCE=" + row[1] + "&")
						&& query.contains("&NUM_SEMAINE=" + row[2] + "&"))
				.sorted(Comparator.comparing(row -> row[4])).collect(Collectors.toList());
		for (int day = 1; day <= 7; day++) {
			html.append("</tr><tr><td class=\"intLigne\">" + DayOfWeek.of(day) + "</td>");
			int slot = 0;
			for (String[] course : courses) {
				if (course[3].equals(String.valueOf(day))) {
					html.append(cell(slot(course[4]) - slot, ""));
					html.append(cell(slot(course[5]) - slot(course[4]), "<div>" + course[6].replace(";", "</div><div>") + "</div>"));
					slot = slot(course[5]);
				}
			}
			html.append(cell(40 - slot, ""));
		}
		return html + "</tr></table>";
	}

	/** The quarter hour of a time such as 10:30, counted from 08:00. */
	private static int slot(String time) {
		return (Integer.parseInt(time.substring(0, 2)) - 8) * 4 + Integer.parseInt(time.substring(3)) / 15;
	}

	/** Like many pages, it leaves out a colspan of 1. */
	private static String cell(int colspan, String content) {
		return colspan > 0 ? "<td" + (colspan > 1 ? " colspan=\"" + colspan + "\"" : "") + ">" + content + "</td>" : "";
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
