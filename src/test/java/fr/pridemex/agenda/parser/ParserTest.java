package fr.pridemex.agenda.parser;

import static org.junit.Assert.assertEquals;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PlanningServer;

/** Against the stand-in of the school's site, in its time zone, Europe/Paris (see the pom). */
public class ParserTest {

	private final Parser parser = new Parser();

	@BeforeClass
	public static void startSite() throws Exception {
		int port = PlanningServer.start(0, Path.of("stubs/planning.txt")).getAddress().getPort();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private List<String> events(String formationId, int year, int weekOfYear) throws Exception {
		List<String> events = new ArrayList<String>();
		for (Event event : parser.parseWeeklyPlanning(formationId, year, weekOfYear)) {
			events.add(event.getFormationId() + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(event.getStartTime())
					+ "-" + new SimpleDateFormat("HH:mm").format(event.getEndTime()) + " " + event.getLabels());
		}
		return events;
	}

	@Test
	public void testParseFormationList() throws Exception {
		List<String> formations = new ArrayList<String>();
		for (Formation formation : parser.parseFormationList()) {
			formations.add(formation.getGroup() + "|" + formation.getName() + "|" + formation.getId());
		}
		// Cybersécurité's link has no id
		assertEquals(Arrays.asList("Informatique|Génie logiciel|63001", "Informatique|Réseaux|63002",
				"Informatique|Cybersécurité|null", "Mécanique|Conception|63011",
				"Électronique|Systèmes embarqués|63021", "Électronique|Télécoms|63022"), formations);
	}

	@Test
	public void testParseWeeklyPlanning() throws Exception {
		// Monday of week 5 of 2016 is 1 February; the day cells give no event, an empty cell moves the
		// next course along, and the last quarter hour ends at 18:00.
		assertEquals(Arrays.asList("63001 2016-02-01 08:00-10:00 [Java, Salle 12]",
				"63001 2016-02-01 10:30-12:30 [Anglais]", "63001 2016-02-03 13:45-18:00 [Projet, Salle 3]"),
				events("63001", 2016, 5));
	}

	@Test
	public void testParseWeeklyPlanningOfTwoDigitWeek() throws Exception {
		// Friday's first cell has no colspan; the clocks change on Sunday
		assertEquals(Arrays.asList("63002 2016-03-24 14:00-17:15 [Sécurité, Salle 8]",
				"63002 2016-03-25 08:15-09:45 [Unix]", "63002 2016-03-27 09:00-10:00 [Portes ouvertes]"),
				events("63002", 2016, 12));
	}
}
