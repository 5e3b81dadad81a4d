// Stand-in server (replacement for the app's HTTP backend): reader of the seed data (browsing data for the run).
//
// Seed format: every *.txt file in the seed folder is read, in name order. In a file:
//   - a line "[name]" starts the table "name";
//   - the next non-comment line is the header: column names separated by TAB;
//   - each following line is one row: cells separated by TAB (missing trailing cells are "");
//   - a blank line ends the table; lines starting with "#" are comments and are skipped anywhere.
//   - in a cell, "\n" stands for a line break and "\t" for a tab.
// A table named in two places (or two files) gets the rows of both, in reading order.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Seed {
	private final Map<String, List<Map<String, String>>> tables = new TreeMap<>();

	public static Seed load(Path dir) throws IOException {
		Seed s = new Seed();
		List<Path> files = new ArrayList<>();
		if (Files.isDirectory(dir)) {
			try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.txt")) {
				for (Path p : ds)
					files.add(p);
			}
		}
		files.sort(null);
		for (Path p : files)
			s.read(Files.readAllLines(p, StandardCharsets.UTF_8));
		return s;
	}

	private void read(List<String> lines) {
		String table = null;
		String[] header = null;
		for (String line : lines) {
			if (line.startsWith("#"))
				continue;
			if (line.trim().isEmpty()) {
				table = null;
				header = null;
				continue;
			}
			if (line.startsWith("[") && line.trim().endsWith("]")) {
				table = line.trim().substring(1, line.trim().length() - 1);
				header = null;
				tables.computeIfAbsent(table, k -> new ArrayList<>());
				continue;
			}
			if (table == null)
				continue;
			String[] cells = line.split("\t", -1);
			if (header == null) {
				header = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < header.length; i++)
				row.put(header[i].trim(), i < cells.length ? unescape(cells[i]) : "");
			tables.get(table).add(row);
		}
	}

	private static String unescape(String s) {
		return s.replace("\\n", "\n").replace("\\t", "\t");
	}

	/** The rows of a table; empty if there is no such table. */
	public List<Map<String, String>> table(String name) {
		return tables.getOrDefault(name, new ArrayList<>());
	}
}
