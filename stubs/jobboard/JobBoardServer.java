/*
 * Stand-in for the job board server (its PHP endpoints under /mobile/), which can't be had here.
 * It answers the app's requests from one plain text data file (see seed.txt for its format),
 * keeping new applications in memory. Run it alone with
 *   java stubs/jobboard/JobBoardServer.java [data file] [port]
 * and point the app at it with -Djobboard.server=http://127.0.0.1:<port>.
 */
package jobboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JobBoardServer {

    public static final String SEED = "stubs/jobboard/seed.txt";

    private final Map<String, List<String[]>> tables = new HashMap<>();
    private final HttpServer server;

    private JobBoardServer(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] row = line.split("\\|", -1);
                table(row[0]).add(row);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the data file; port 0 takes a free port. */
    public static JobBoardServer start(Path data, int port) throws IOException {
        return new JobBoardServer(data, port);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : SEED);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        System.out.println("Job board stand-in serving " + start(data, port).address());
    }

    private List<String[]> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private String[] find(String table, String id) {
        for (String[] row : table(table)) {
            if (row[1].equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The title (third field) of the row with that id, or "". */
    private String title(String table, String id) {
        String[] row = find(table, id);
        return row == null ? "" : row[2];
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        Object answer;
        synchronized (this) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), form);
        }
        byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String endpoint, Map<String, String> form) {
        Map<String, Object> o = new LinkedHashMap<>();
        String id = form.getOrDefault("user_id", "");
        switch (endpoint) {
        case "auth.php":
            return auth(form);
        case "filter.php":
            return Map.of("lstFilters", filters(form.getOrDefault("numOpt", "")));
        case "list.jobs.php":
            return Map.of("lstJobs", jobs(form));
        case "job.php":
            return job(form.getOrDefault("job_id", ""));
        case "apply.php":
            String jobId = form.getOrDefault("job_id", "");
            boolean applied = applicants(jobId).stream().anyMatch(r -> r[2].equals(id));
            if (!applied) {
                table("application").add(new String[] {"application", jobId, id});
            }
            o.put("success", String.valueOf(!applied));
            return o;
        case "company.php":
            String[] c = find("company", id);
            if (c != null) {
                o.put("infoCompany", company(c));
            }
            return o;
        case "dashboard.php":
            if (find("company", id) != null) {
                int jobs = 0, applications = 0;
                for (String[] job : rowsOf("job", 2, id)) {
                    jobs++;
                    applications += applicants(job[1]).size();
                }
                o.put("dashboard", Map.of("numjobs", jobs, "numjobsapply", applications));
            }
            return o;
        case "users.php":
            List<Object> users = new ArrayList<>();
            for (String[] a : applicants(form.getOrDefault("job_id", ""))) {
                String[] s = find("seeker", a[2]);
                if (s != null) {
                    List<String[]> edu = rowsOf("education", 1, s[1]);
                    users.add(fields("user_id", s[1], "fullname", s[2] + " " + s[3], "mobile", s[8],
                            "address01", s[9], "address02", s[10], "city", s[11],
                            "education", edu.isEmpty() ? "" : edu.get(0)[3]));
                }
            }
            return Map.of("lstUsers", users);
        case "profile.php":
            String[] s = find("seeker", id);
            if (s != null) {
                o.put("profile", profile(s));
            }
            return o;
        default:
            return o;
        }
    }

    private Map<String, Object> auth(Map<String, String> form) {
        boolean company = "2".equals(form.get("type"));
        int email = company ? 7 : 17;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("success", "false");
        if (company || "1".equals(form.get("type"))) {
            for (String[] row : table(company ? "company" : "seeker")) {
                if (row[email].equalsIgnoreCase(form.getOrDefault("email", ""))
                        && row[email + 1].equals(form.get("password"))) {
                    o.put("success", "true");
                    o.put("user_id", row[1]);
                    o.put("firstName", row[company ? 3 : 2]);
                    o.put("lastname", row[company ? 4 : 3]);
                }
            }
        }
        return o;
    }

    private List<Object> filters(String numOpt) {
        String[][] kinds = {{"1", "category", "industry_id"}, {"2", "region", "region_id"},
                {"3", "company", "company_id"}, {"4", "jobtype", "jobtype_id"}};
        List<Object> list = new ArrayList<>();
        for (String[] kind : kinds) {
            if (kind[0].equals(numOpt)) {
                for (String[] row : table(kind[1])) {
                    list.add(fields(kind[2], row[1], "title", row[2]));
                }
            }
        }
        return list;
    }

    /** Jobs newest first; past numOpt 0, only those matching every filter given. */
    private List<Object> jobs(Map<String, String> form) {
        boolean all = "0".equals(form.get("numOpt"));
        String keyword = form.getOrDefault("keyword", "").toLowerCase();
        String[] filters = {"company", "category", "region", "jobtype"};
        List<String[]> rows = new ArrayList<>(table("job"));
        rows.sort(Comparator.comparing((String[] r) -> r[7]).reversed());
        List<Object> list = new ArrayList<>();
        for (String[] job : rows) {
            boolean match = all || job[6].toLowerCase().contains(keyword);
            for (int f = 0; f < filters.length && !all; f++) {
                String wanted = form.get(filters[f]);
                match &= wanted == null || wanted.equals(job[2 + f]);
            }
            if (match) {
                list.add(fields("job_id", job[1], "jobtitle", job[6],
                        "company", title("company", job[2]), "region", title("region", job[4])));
            }
        }
        return list;
    }

    private Map<String, Object> job(String id) {
        String[] j = find("job", id);
        if (j == null) {
            return new LinkedHashMap<>();
        }
        return fields("job_id", j[1], "jobtitle", j[6], "ctitle01", j[11], "cdesc01", j[12],
                "ctitle02", j[13], "cdesc02", j[14], "ctitle03", j[15], "cdesc03", j[16],
                "company", title("company", j[2]), "region", title("region", j[4]),
                "industry", title("category", j[3]), "jobtype", title("jobtype", j[5]),
                "education", j[9], "career", j[10], "closingdate", j[8]);
    }

    private Map<String, Object> company(String[] c) {
        List<Object> jobs = new ArrayList<>();
        for (String[] j : rowsOf("job", 2, c[1])) {
            Map<String, Object> job = fields("job_id", j[1], "jobtitle", j[6],
                    "jobtype", title("jobtype", j[5]), "closing", j[8]);
            job.put("numapplicants", applicants(j[1]).size());
            jobs.add(job);
        }
        Map<String, Object> info = fields("companyname", c[2], "contact", c[3] + " " + c[4],
                "jobdesignation", c[5], "address", c[6]);
        info.put("lstJobs", jobs);
        return info;
    }

    private Map<String, Object> profile(String[] s) {
        String[] names = {"firstname", "lastname", "gender", "drivinglicence", "dob", "phone", "mobile",
                "address01", "address02", "city", "region", "country", "yrsexp", "professionaloverview",
                "interests", "email"};
        Map<String, Object> p = named(s, names);
        p.put("arrLan", list(s[1], "language", "language", "languageoption"));
        p.put("arrExp", list(s[1], "experience", "employer", "title", "period"));
        p.put("arrEdu", list(s[1], "education", "schoolname", "educationlevel", "period"));
        return p;
    }

    /** The seeker's rows of a table as objects. */
    private List<Object> list(String seeker, String table, String... names) {
        List<Object> list = new ArrayList<>();
        for (String[] row : rowsOf(table, 1, seeker)) {
            list.add(named(row, names));
        }
        return list;
    }

    /** The fields after a row's id, under the names. */
    private static Map<String, Object> named(String[] row, String... names) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            o.put(names[i], row[2 + i]);
        }
        return o;
    }

    /** The rows of a table whose field at column is value. */
    private List<String[]> rowsOf(String table, int column, String value) {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : table(table)) {
            if (row[column].equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private List<String[]> applicants(String jobId) {
        return rowsOf("application", 1, jobId);
    }

    private static Map<String, Object> fields(String... keysAndValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
