/*
 * Stand-in for the school's hp_services server (shared/PROJECT.md has the contract), which can't be had here.
 * It answers POSTed form fields at /school365/hp_services/<service>.php from a JSON data file
 * (stubs/hp_services.json), and serves the images that the data names from the images/ folder beside it.
 * Dates in the data are a month, counted from the current one within the current year, and a day.
 * Start it in-process with start(port, dataFile), port 0 for a free one, or from the command line with main.
 */
package hpservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class HpServicesServer {

    private static final String PATH = "/school365/hp_services/";

    private final HttpServer mServer;
    private final JsonObject mData;
    private final File mImages;

    private HpServicesServer(int port, File dataFile) throws IOException {
        mData = new Gson().fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        mImages = new File(dataFile.getParentFile(), "images");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(PATH, this::handle);
        mServer.start();
    }

    public static HpServicesServer start(int port, File dataFile) throws IOException {
        return new HpServicesServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        HpServicesServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/hp_services.json"));
        System.out.println("hp_services stand-in at " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File image = new File(mImages, name.replaceFirst("^images/", ""));
        byte[] body;
        if (name.startsWith("images/") && image.isFile()) {
            body = Files.readAllBytes(image.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else if (name.endsWith(".php")) {
            JsonObject answer = answer(name.substring(0, name.length() - 4), form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (answer == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    /**
     * The answer of one service to the fields posted, or null for an unknown service
     */
    JsonObject answer(String service, Map<String, String> f) {
        String schoolCode = f.getOrDefault("school_code", "");
        JsonObject school = find("schools", "code", schoolCode);
        // Before the first login the app has no school code: its version is checked against the data's own minimum
        boolean noSchoolYet = service.equals("version") && schoolCode.isEmpty();
        if (school == null && !noSchoolYet) {
            return refuse("Invalid school code");
        }
        JsonArray results = new JsonArray();
        switch (service) {
            case "version":
                if (parseInt(f.get("version")) < (noSchoolYet ? mData : school).get("min_version").getAsInt()) {
                    return refuse("Application is out of date");
                }
                return ok();

            case "login": {
                JsonObject student = null;
                for (JsonElement e : rows("students", schoolCode)) {
                    if (str(e, "mobile").equals(f.getOrDefault("student_mobile", ""))) {
                        student = e.getAsJsonObject();
                    }
                }
                if (student == null) {
                    return refuse("Mobile number is not registered");
                }
                String password = f.getOrDefault("student_password", "");
                if (password.isEmpty() || !password.equals(str(student, "password"))) {
                    return refuse("Invalid password");
                }
                JsonObject answer = ok();
                answer.addProperty("msg", "Login successful");
                answer.add("data", studentData(student));
                return answer;
            }

            case "student-profile": {
                JsonObject student = student(schoolCode, f.get("student_id"));
                if (student == null) {
                    return refuse("Student not found");
                }
                JsonObject answer = ok();
                answer.add("data", studentData(student));
                return answer;
            }

            case "attendance": {
                JsonObject student = student(schoolCode, f.get("student_id"));
                if (student == null) {
                    return refuse("Student not found");
                }
                int month = month(f.get("month")), present = 0, absent = 0;
                for (JsonElement e : mData.getAsJsonArray("attendance")) {
                    LocalDate date = date(e);
                    if (str(e, "student").equals(str(student, "id")) && date.getMonthValue() == month) {
                        JsonObject row = new JsonObject();
                        row.addProperty("student_name", str(student, "name"));
                        row.addProperty("student_image", image(str(student, "photo")));
                        row.addProperty("attendance_date", date.toString());
                        row.addProperty("attendance_time", str(e, "time"));
                        row.addProperty("attendance_status", str(e, "status"));
                        results.add(row);
                        if (str(e, "status").equals("0")) {
                            present++;
                        } else {
                            absent++;
                        }
                    }
                }
                JsonObject answer = list(results, "No attendance found");
                answer.addProperty("present", String.valueOf(present));
                answer.addProperty("absent", String.valueOf(absent));
                return answer;
            }

            case "event-all":
            case "event":
                for (JsonElement e : rows("events", schoolCode)) {
                    LocalDate date = date(e);
                    if (service.equals("event") ? date.toString().equals(f.get("event_date")) : date.getMonthValue() == month(f.get("month"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("event_name", str(e, "name"));
                        row.addProperty("event_date", date.toString());
                        row.addProperty("event_description", str(e, "description"));
                        row.addProperty("event_image", image(str(e, "image")));
                        results.add(row);
                    }
                }
                return list(results, "No event found");

            case "homework":
                for (JsonElement e : rows("homework", schoolCode)) {
                    if (str(e, "standard_id").equals(f.get("standard_id")) && str(e, "division_id").equals(f.get("division_id"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("homework_title", str(e, "title"));
                        row.addProperty("homework_description", str(e, "description"));
                        row.addProperty("homework_date", str(e, "date"));
                        row.addProperty("homework_image", image(str(e, "image")));
                        results.add(row);
                    }
                }
                return list(results, "No homework found");

            case "notification-type":
                for (JsonElement e : rows("notification_types", schoolCode)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("notification_type_id", str(e, "id"));
                    row.addProperty("notification_type_name", str(e, "name"));
                    results.add(row);
                }
                return list(results, "No notification type found");

            case "notification":
            case "student-teacher-notification-list": {
                boolean forStudent = service.equals("student-teacher-notification-list");
                String type = f.getOrDefault("notification_id", "0");
                for (JsonElement e : rows(forStudent ? "student_notifications" : "notifications", schoolCode)) {
                    if (forStudent ? str(e, "student").equals(f.get("student_id"))
                            : str(e, "division_id").equals(f.get("division_id")) && (type.equals("0") || str(e, "type").equals(type))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("notification_title", str(e, "title"));
                        row.addProperty("notification_description", str(e, "description"));
                        row.addProperty("notification_date", str(e, "date"));
                        row.addProperty("notification_image", image(str(e, "image")));
                        results.add(row);
                    }
                }
                return list(results, "No notification found");
            }
        }
        return null;
    }

    private JsonObject studentData(JsonObject student) {
        JsonObject data = new JsonObject();
        data.addProperty("student_id", str(student, "id"));
        data.addProperty("student_rfid", str(student, "rfid"));
        data.addProperty("standardid", str(student, "standard_id"));
        data.addProperty("divisionid", str(student, "division_id"));
        data.addProperty("student_mobile", str(student, "mobile"));
        data.addProperty("student_address", str(student, "address"));
        data.addProperty("Standard", str(student, "standard"));
        data.addProperty("Division", str(student, "division"));
        data.addProperty("student_name", str(student, "name"));
        data.addProperty("student_image", image(str(student, "photo")));
        return data;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : mData.getAsJsonArray(table)) {
            if (str(e, key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray rows(String table, String schoolCode) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray(table)) {
            if (str(e, "school").equals(schoolCode)) {
                rows.add(e);
            }
        }
        return rows;
    }

    private JsonObject student(String schoolCode, String id) {
        JsonObject student = find("students", "id", id == null ? "" : id);
        return student != null && str(student, "school").equals(schoolCode) ? student : null;
    }

    private String image(String file) {
        return getBaseUrl() + "images/" + file;
    }

    /**
     * A row's date: its month counted from the current one, kept within the current year, and its day
     */
    private static LocalDate date(JsonElement row) {
        LocalDate today = LocalDate.now();
        int month = Math.floorMod(today.getMonthValue() - 1 + row.getAsJsonObject().get("month").getAsInt(), 12) + 1;
        return LocalDate.of(today.getYear(), month, row.getAsJsonObject().get("day").getAsInt());
    }

    /**
     * The month asked for: "MM" of the current year, the current month when empty
     */
    private static int month(String month) {
        return month == null || month.isEmpty() ? LocalDate.now().getMonthValue() : parseInt(month);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String str(JsonElement row, String key) {
        JsonElement value = row.getAsJsonObject().get(key);
        return value == null ? "" : value.getAsString();
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        return answer;
    }

    private static JsonObject refuse(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject list(JsonArray results, String emptyMsg) {
        if (results.size() == 0) {
            return refuse(emptyMsg);
        }
        JsonObject answer = ok();
        answer.add("results", results);
        return answer;
    }
}
