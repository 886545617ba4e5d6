/*
 * Stand-in for the app's backend (test scope, not the app's code): the in-memory data of
 * StubServer, written from the app's callers. It is seeded
 * from stubs/server-data.txt, whose top describes the line format.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataStore {

	/** One record: column name to value; an absent column reads as "". */
	public static class Rec extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;
		public final String kind;

		Rec(String kind) {
			this.kind = kind;
		}

		@Override
		public String get(Object key) {
			String v = super.get(key);
			return v == null ? "" : v;
		}

		public Rec set(String key, Object value) {
			put(key, value == null ? "" : String.valueOf(value));
			return this;
		}
	}

	private final Map<String, List<String>> columns = new LinkedHashMap<>();
	private final Map<String, List<Rec>> tables = new LinkedHashMap<>();

	public static DataStore load(Path file) throws IOException {
		DataStore store = new DataStore();
		int n = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			String text = line.strip();
			if (text.isEmpty() || text.startsWith("#"))
				continue;
			String[] parts = text.split("\\|", -1);
			if (text.startsWith("@")) {
				store.columns.put(parts[0].substring(1), Arrays.asList(parts).subList(1, parts.length));
				store.tables.putIfAbsent(parts[0].substring(1), new ArrayList<>());
				continue;
			}
			List<String> cols = store.columns.get(parts[0]);
			if (cols == null || parts.length - 1 > cols.size())
				throw new IOException(file + " line " + n + ": kind not declared or too many values");
			Rec r = new Rec(parts[0]);
			for (int i = 0; i < cols.size(); i++)
				r.set(cols.get(i), i + 1 < parts.length ? parts[i + 1] : "");
			store.tables.get(parts[0]).add(r);
		}
		return store;
	}

	/** All records of a kind (the live list). */
	public synchronized List<Rec> all(String kind) {
		return tables.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** Records of a kind whose columns equal the given name/value pairs. */
	public synchronized List<Rec> find(String kind, String... pairs) {
		List<Rec> out = new ArrayList<>();
		for (Rec r : all(kind)) {
			boolean ok = true;
			for (int i = 0; i + 1 < pairs.length; i += 2)
				ok &= r.get(pairs[i]).equals(pairs[i + 1]);
			if (ok)
				out.add(r);
		}
		return out;
	}

	/** First match of find(...), or null. */
	public synchronized Rec first(String kind, String... pairs) {
		List<Rec> l = find(kind, pairs);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Adds a record built from name/value pairs. */
	public synchronized Rec add(String kind, String... pairs) {
		Rec r = new Rec(kind);
		for (String c : columns.getOrDefault(kind, List.of()))
			r.set(c, "");
		for (int i = 0; i + 1 < pairs.length; i += 2)
			r.set(pairs[i], pairs[i + 1]);
		all(kind).add(r);
		return r;
	}

	public synchronized boolean remove(Rec r) {
		return all(r.kind).remove(r);
	}

	/** Largest numeric value of the column plus one (or start when there is none). */
	public synchronized String nextId(String kind, String column, long start) {
		long max = start - 1;
		for (Rec r : all(kind)) {
			try {
				max = Math.max(max, Long.parseLong(r.get(column)));
			} catch (NumberFormatException e) {
				// non-numeric ids are skipped
			}
		}
		return String.valueOf(max + 1);
	}

	public synchronized String setting(String name) {
		Rec r = first("setting", "name", name);
		return r == null ? "" : r.get("value");
	}
}
