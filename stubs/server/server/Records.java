package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's records, in memory: table -> id -> fields. Seeded from the text files of a
 * folder, whose lines are "table TAB id TAB key=value TAB key=value ..." ('#' starts a comment).
 */
public final class Records {
    private final Map<String, Map<String, Map<String, String>>> tables = new LinkedHashMap<>();

    public static Records load(Path folder) throws IOException {
        Records records = new Records();
        List<String> lines = new ArrayList<>();
        try (java.util.stream.Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                lines.addAll(Files.readAllLines(file, StandardCharsets.UTF_8));
            }
        }
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\t");
            Map<String, String> fields = new LinkedHashMap<>();
            for (int i = 2; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            records.put(parts[0], parts[1], fields);
        }
        return records;
    }

    public synchronized Map<String, String> get(String table, String id) {
        return tables.getOrDefault(table, Map.of()).get(id);
    }

    /** The table's rows in order, each with its id under "id"; only rows whose fields match. */
    public synchronized List<Map<String, String>> find(String table, String... keyValues) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> row : tables.getOrDefault(table, Map.of()).entrySet()) {
            boolean match = true;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                match &= keyValues[i + 1].equals(row.getValue().get(keyValues[i]));
            }
            if (match) {
                Map<String, String> copy = new LinkedHashMap<>(row.getValue());
                copy.put("id", row.getKey());
                rows.add(copy);
            }
        }
        return rows;
    }

    public synchronized void put(String table, String id, Map<String, String> fields) {
        tables.computeIfAbsent(table, t -> new LinkedHashMap<>()).put(id, new LinkedHashMap<>(fields));
    }

    public synchronized void delete(String table, String id) {
        tables.getOrDefault(table, new LinkedHashMap<>()).remove(id);
    }

    /** One more than the largest numeric id in the table. */
    public synchronized String nextId(String table) {
        int max = 0;
        for (String id : tables.getOrDefault(table, Map.of()).keySet()) {
            try {
                max = Math.max(max, Integer.parseInt(id));
            } catch (NumberFormatException e) {
                // Not a numeric id.
            }
        }
        return String.valueOf(max + 1);
    }
}
