/*
 * Scrapes a public timetable site with Jsoup. One method reads the list of formations, each with a
 * group, a name and a numeric resource code. The other turns one week's planning grid for such a
 * code into Event objects. The grid's header row gives the time slot boundaries, each later row is
 * one weekday, and each cell covers consecutive slots through its colspan. Slot times are offsets
 * from midnight that getDate places on the matching day of the ISO week.
 */
package fr.pridemex.agenda.parser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Parser {

	private static final String FORMATIONS_URL = "http://admission.ingenieurs2000.com/netypareo/planning.htm";
	private static final String PLANNING_URL = "http://admission.ingenieurs2000.com/netypareo/script/public/pubPlanning.php?NAV_TYPE_IE=&TYPE_RESSOURCE=63000&MODE=SEMAINE&IS_CONTRAINTE_VISIBLE=1&IS_PORTRAIT=0";
	private static final String PLANNING_WEEK_PARM = "&NUM_SEMAINE=";
	private static final String PLANNING_ID_PARM = "&CODE_RESSOURCE=";
	/**
	 * Captures the digits after CODE_RESSOURCE= in a link, so "...&CODE_RESSOURCE=123" yields
	 * "123".
	 */
	private static final Pattern HREF_ID_PATTERN = Pattern.compile("CODE_RESSOURCE=([0-9]+)");
	
	private static final DateFormat SCHEDULE_RANGE_DATE_FORMAT = new SimpleDateFormat("HH'H'mm");
	static {
		// In UTC, a header time is a plain time of day
		SCHEDULE_RANGE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public List<Event> parseWeeklyPlanning(String formationId, int year, int weekOfYear) throws MalformedURLException,
			IOException {
		List<Event> events = new LinkedList<Event>();
		// The year is followed directly by the week, so year 2016, week 5 sends
		// NUM_SEMAINE=201605.
		String url = PLANNING_URL + PLANNING_ID_PARM + formationId +PLANNING_WEEK_PARM + year;
		// The week number is sent with two digits
		if (weekOfYear < 10) {
			url += 0;
		}
		url += weekOfYear;
		
		// Network or HTTP failures, including the 6000 ms timeout, surface as IOException.
		Document document = Jsoup.parse(new URL(url), 6000);
		Elements tableRows = document.select("#planningS tr");
		Elements tableHeads = tableRows.first().select("th:gt(0)");
		// Holds one slot more than there are headers, so a cell ending in the last slot has an end
		// boundary to read.
		Date[] scheduleRanges = new Date[tableHeads.size() + 1];
		for (int i = 0; i < tableHeads.size(); i++) {
			Element tableHead = tableHeads.get(i);
			String tableHeadData = tableHead.text();
			try {
				// Each header becomes milliseconds since midnight, e.g. "08H30" gives 30,600,000.
				scheduleRanges[i] = SCHEDULE_RANGE_DATE_FORMAT.parse(tableHeadData);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The last range ends 15 minutes after the last header time
		long lastDateMs = scheduleRanges[tableHeads.size() - 1].getTime();
		lastDateMs += 15 * 60 * 1000;
		scheduleRanges[scheduleRanges.length - 1] = new Date(lastDateMs);

		for (int i = 1; i < tableRows.size(); i++) {
			Element tableRow = tableRows.get(i);
			Elements tableColumns = tableRow.select("td");
			int totalScheduleRange = 0;
			// Row 1 gives 2 (Calendar.MONDAY) up to row 6 giving 7 (SATURDAY), and row 7 wraps to
			// 1 (SUNDAY).
			int dayOfWeek = (i % 7) + 1;
			int startIndex = 0;
			if (!tableColumns.isEmpty()) {
				Element tableColumn = tableColumns.get(0);
				String classAttr = tableColumn.attr("class");
				// A leading cell with class intLigne is not read as an event and takes no slot.
				if (classAttr != null && "intLigne".equals(classAttr)) {
					startIndex = 1;
				}
			}
			for (int j = startIndex; j < tableColumns.size(); j++) {
				Element tableColumn = tableColumns.get(j);
				Event event = new Event();
				event.setFormationId(formationId);
				Elements divs = tableColumn.children();
				for (Element div : divs) {
					String label = div.text();
					if (label != null && label.length() > 0) {
						event.addLabel(label);
					}
				}
				String colspan = tableColumn.attr("colspan");
				// A cell without colspan covers a single slot.
				int colspanValue = colspan.isEmpty() ? 1 : Integer.parseInt(colspan);
				// Each cell starts where the previous cell in the row ended. With headers 08H00,
				// 08H15 and 08H30, a first cell with colspan 2 runs from 08:00 to 08:30.
				Date startTime = getDate(year, weekOfYear, dayOfWeek, scheduleRanges[totalScheduleRange].getTime());
				event.setStartTime(startTime);
				totalScheduleRange += colspanValue;
				Date endTime = getDate(year, weekOfYear, dayOfWeek, scheduleRanges[totalScheduleRange].getTime());
				event.setEndTime(endTime);
				// Cells without text still move the slot counter forward, which keeps later cells
				// at their times, but they are not returned.
				if (event.getLabels().size() > 0) {
					events.add(event);
				}
			}
		}
		return events;
	}

	public List<Formation> parseFormationList() throws MalformedURLException, IOException {
		List<Formation> formations = new ArrayList<Formation>(18);
		Document document = Jsoup.parse(new URL(FORMATIONS_URL), 6000);
		// The gt(0) selector drops the table's first row.
		Elements tableRows = document.select("#cadre tr:gt(0)");
		for (Element tableRow : tableRows) {
			Elements tableColumns = tableRow.select("td");
			String group = null;
			if (!tableColumns.isEmpty()) {
				// The first cell gives the group shared by every link in that row.
				group = tableColumns.get(0).text();
			}
			for (int i = 1; i < tableColumns.size(); i++) {
				Elements as = tableColumns.get(i).select("a");
				if (!as.isEmpty()) {
					Element a = as.get(0);
					Formation formation = new Formation();
					formation.setGroup(group);
					formation.setName(a.text());
					String href = a.attr("href");
					if (href != null) {
						Matcher matcher = HREF_ID_PATTERN.matcher(href);
						if(matcher.find() && matcher.groupCount() == 1) {
							formation.setId(matcher.group(1));
						}
					}
					// The formation is added even when its link has no code, and its id is then
					// left unset.
					formations.add(formation);
				}
			}
		}
		return formations;
	}

	/**
	 * The date is that day of that week, in the weeks France uses (ISO 8601), at that time of day
	 * on the clock of the default time zone. Year 2016, week 5, Calendar.MONDAY gives 1 February.
	 */
	private static Date getDate(int year, int weekOfYear, int dayOfWeek, long timeInMs) {
		Calendar calendar = GregorianCalendar.getInstance(Locale.FRANCE);
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear);
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		// Calendar is lenient by default, so a millisecond count beyond 999 rolls over into hours
		// and minutes, and 30,600,000 becomes 08:30.
		calendar.set(Calendar.MILLISECOND, (int)timeInMs);
		return calendar.getTime();
	}
}
