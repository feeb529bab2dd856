package fr.pridemex.agenda.parser;

/** Prints the formations, then with FORMATION_ID YEAR WEEK that formation's events of that week. */
public class Example {

	public static void main(String[] args) throws Exception {
		Parser parser = new Parser();
		for (Formation formation : parser.parseFormationList()) {
			System.out.println(formation.getGroup() + " | " + formation.getName() + " | " + formation.getId());
		}
		if (args.length == 3) {
			for (Event event : parser.parseWeeklyPlanning(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]))) {
				System.out.println(event.getStartTime() + " - " + event.getEndTime() + " " + event.getLabels());
			}
		}
	}
}
