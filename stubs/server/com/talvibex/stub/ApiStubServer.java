package com.talvibex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the salon's backend API, which can't be had here. It answers every endpoint of
 * com.talvibex.rest.ApiService under /api/ on 127.0.0.1, keeps experts, services, pictures,
 * appointments and device tokens in memory while it runs, and serves uploaded pictures under
 * /uploads/. Owner calls need the token that login handed out; the owner PIN is this server's
 * own setting, the system property "talvibex.stub.pin" (1234 when unset).
 */
public class ApiStubServer {

    private static final Set<String> OWNER_CALLS = new HashSet<>(Arrays.asList(
            "updatedevice", "service/add", "service/edit", "service/delete", "expert/delete",
            "expert/add", "expert/edit", "appointment/list", "appointment/confirmAppointment"));

    private final Gson gson = new Gson();
    private final String pin = System.getProperty("talvibex.stub.pin", "1234");
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Map<Integer, Map<String, Object>> experts = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> services = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> appointments = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    public final List<Map<String, String>> devices = new ArrayList<>();
    private int nextId = 1;

    public ApiStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/uploads/", this::handleUpload);
        server.start();
    }

    /** The base URL that ApiClient's setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        byte[] data;
        synchronized (this) {
            data = uploads.get(exchange.getRequestURI().getPath().substring("/uploads/".length()));
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
        }
        exchange.close();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, Object> answer;
        try {
            Map<String, String> fields = new HashMap<>();
            Map<String, List<FileItem>> files = new HashMap<>();
            readBody(exchange, fields, files);
            synchronized (this) {
                if (OWNER_CALLS.contains(endpoint) && !tokens.contains(fields.get("token"))) {
                    answer = fail("Invalid token, please log in again");
                } else {
                    answer = answer(endpoint, fields, files, "http://" + exchange.getRequestHeaders().getFirst("Host"));
                }
            }
        } catch (Exception e) {
            answer = fail("Bad request: " + e.getMessage());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void readBody(HttpExchange exchange, Map<String, String> fields, Map<String, List<FileItem>> files) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/")) {
            RequestContext context = new RequestContext() {
                public String getCharacterEncoding() { return "UTF-8"; }
                public String getContentType() { return type; }
                public int getContentLength() { return body.length; }
                public InputStream getInputStream() { return new java.io.ByteArrayInputStream(body); }
            };
            for (FileItem item : allItems(new FileUpload(new DiskFileItemFactory()).parseParameterMap(context))) {
                if (item.isFormField()) {
                    // Repeated text fields such as imagesRemove[] are kept comma-joined.
                    fields.merge(item.getFieldName(), item.getString("UTF-8"), (a, b) -> a + "," + b);
                } else {
                    files.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>()).add(item);
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    private static List<FileItem> allItems(Map<String, List<FileItem>> parts) {
        List<FileItem> items = new ArrayList<>();
        parts.values().forEach(items::addAll);
        return items;
    }

    private Map<String, Object> answer(String endpoint, Map<String, String> f, Map<String, List<FileItem>> files, String host) {
        switch (endpoint) {
            case "login":
                if (!pin.equals(f.get("pin"))) {
                    return fail("Invalid pin");
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                Map<String, Object> login = ok("Login successful");
                login.put("token", token);
                return login;
            case "updatedevice":
                Map<String, String> device = new LinkedHashMap<>(f);
                device.remove("token");
                devices.add(device);
                return ok("Device updated");
            case "expert/all": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> expert : experts.values()) {
                    if (isEmpty(f.get("categoryId")) || !servicesOf(expert, f.get("categoryId"), host).isEmpty()) {
                        list.add(expertJson(expert, null, host));
                    }
                }
                return withData(ok("Experts"), list);
            }
            case "service/allByExpert": {
                Map<String, Object> expert = experts.get(toInt(f.get("expertId")));
                if (expert == null) {
                    return fail("Expert not found");
                }
                return withData(ok("Expert details"), expertJson(expert, servicesOf(expert, f.get("categoryId"), host), host));
            }
            case "expert/add":
            case "expert/edit": {
                boolean add = endpoint.equals("expert/add");
                Map<String, Object> expert = add ? new LinkedHashMap<>() : experts.get(toInt(f.get("id")));
                if (expert == null) {
                    return fail("Expert not found");
                }
                for (String key : new String[]{"name", "gender", "rating", "description"}) {
                    if (isEmpty(f.get(key))) {
                        return fail("Missing " + key);
                    }
                    expert.put(key, f.get(key));
                }
                if ("true".equals(f.get("isProfilePicRemove"))) {
                    expert.put("image", "");
                }
                List<String> saved = save(files.get("image"));
                if (!saved.isEmpty()) {
                    expert.put("image", saved.get(0));
                }
                if (add) {
                    expert.put("id", nextId++);
                    expert.putIfAbsent("image", "");
                    experts.put((Integer) expert.get("id"), expert);
                }
                return withData(ok(add ? "Expert added successfully" : "Expert updated successfully"), expertJson(expert, null, host));
            }
            case "expert/delete":
                if (experts.remove(toInt(f.get("expertId"))) == null) {
                    return fail("Expert not found");
                }
                services.values().removeIf(s -> s.get("expert_id").equals(f.get("expertId")));
                return ok("Expert deleted successfully");
            case "service/add":
            case "service/edit": {
                boolean add = endpoint.equals("service/add");
                Map<String, Object> service = add ? new LinkedHashMap<>() : services.get(toInt(f.get("id")));
                if (service == null) {
                    return fail("Service not found");
                }
                if (!experts.containsKey(toInt(f.get("expert_id")))) {
                    return fail("Expert not found");
                }
                for (String key : new String[]{"expert_id", "name", "category_id", "duration", "cost"}) {
                    if (isEmpty(f.get(key))) {
                        return fail("Missing " + key);
                    }
                    service.put(key, f.get(key));
                }
                @SuppressWarnings("unchecked")
                List<String> images = add ? new ArrayList<>() : (List<String>) service.get("images");
                if (!isEmpty(f.get("imagesRemove[]"))) {
                    images.removeAll(Arrays.asList(f.get("imagesRemove[]").split(",")));
                }
                images.addAll(save(files.get("images[]")));
                service.put("images", images);
                if (add) {
                    service.put("id", nextId++);
                    service.put("description", "");
                    services.put((Integer) service.get("id"), service);
                }
                return withData(ok(add ? "Service added successfully" : "Service updated successfully"), serviceJson(service, host));
            }
            case "service/delete":
                return services.remove(toInt(f.get("serviceId"))) == null ? fail("Service not found") : ok("Service deleted successfully");
            case "appointment/add": {
                Map<String, Object> booking = new LinkedHashMap<>();
                for (String key : new String[]{"name", "mobile", "gender", "location", "start_time", "end_time", "cost", "duration", "expertName", "expert_id", "services"}) {
                    if (isEmpty(f.get(key))) {
                        return fail("Missing " + key);
                    }
                }
                if (!experts.containsKey(toInt(f.get("expert_id")))) {
                    return fail("Expert not found");
                }
                booking.putAll(f);
                JsonArray booked = new JsonParser().parse(f.get("services")).getAsJsonArray();
                booking.remove("services");
                booking.put("booking_services", booked);
                List<String> names = new ArrayList<>();
                for (JsonElement service : booked) {
                    names.add(service.getAsJsonObject().get("serviceName").getAsString());
                }
                booking.put("serviceName", String.join(", ", names));
                booking.put("category_id", booked.size() == 0 ? "" : booked.get(0).getAsJsonObject().get("category_id").getAsString());
                booking.put("status", "pending");
                booking.put("IsReschedule", "0");
                booking.put("created_at", now());
                booking.put("updated_at", now());
                booking.put("id", nextId++);
                appointments.put((Integer) booking.get("id"), booking);
                return withData(ok("Appointment booked successfully"), booking);
            }
            case "appointment/list": {
                String status = f.getOrDefault("status", "all");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> booking : byStartTime()) {
                    if (status.equals("all") || status.equals(booking.get("status"))) {
                        list.add(booking);
                    }
                }
                return withData(ok("Bookings"), list);
            }
            case "appointment/availability": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> booking : byStartTime()) {
                    if (booking.get("expert_id").equals(f.get("expertId"))) {
                        Map<String, Object> slot = new LinkedHashMap<>();
                        slot.put("start_time", booking.get("start_time"));
                        slot.put("end_time", booking.get("end_time"));
                        // An accepted booking makes the expert busy; a rejected one frees the time.
                        Object state = booking.get("status");
                        slot.put("status", "accept".equals(state) ? "busy" : "reject".equals(state) ? "available" : "pending");
                        list.add(slot);
                    }
                }
                return withData(ok("Availability"), list);
            }
            case "appointment/confirmAppointment": {
                Map<String, Object> booking = appointments.get(toInt(f.get("id")));
                String status = f.get("status");
                if (booking == null) {
                    return fail("Appointment not found");
                }
                if (!"accept".equals(status) && !"reject".equals(status)) {
                    return fail("Unknown status");
                }
                booking.put("status", status);
                booking.put("updated_at", now());
                return withData(ok(status.equals("accept") ? "Appointment confirmed" : "Appointment rejected"), booking);
            }
            default:
                return null;
        }
    }

    private List<Map<String, Object>> byStartTime() {
        List<Map<String, Object>> list = new ArrayList<>(appointments.values());
        list.sort(Comparator.comparing(b -> (String) b.get("start_time")));
        return list;
    }

    /** The expert's services, only those in the comma-separated categories when any are given. */
    private List<Object> servicesOf(Map<String, Object> expert, String categories, String host) {
        Set<String> wanted = new HashSet<>();
        for (String id : (categories == null ? "" : categories).split(",")) {
            if (!id.trim().isEmpty()) {
                wanted.add(id.trim());
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> service : services.values()) {
            if (service.get("expert_id").equals(String.valueOf(expert.get("id")))
                    && (wanted.isEmpty() || wanted.contains(service.get("category_id")))) {
                list.add(serviceJson(service, host));
            }
        }
        return list;
    }

    private Map<String, Object> expertJson(Map<String, Object> expert, List<Object> services, String host) {
        Map<String, Object> json = new LinkedHashMap<>(expert);
        json.put("image", isEmpty((String) expert.get("image")) ? "" : host + "/uploads/" + expert.get("image"));
        if (services != null) {
            json.put("services", services);
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> serviceJson(Map<String, Object> service, String host) {
        Map<String, Object> json = new LinkedHashMap<>(service);
        List<Object> images = new ArrayList<>();
        for (String name : (List<String>) service.get("images")) {
            images.add(java.util.Collections.singletonMap("name", host + "/uploads/" + name));
        }
        json.put("images", images);
        return json;
    }

    /** Keeps uploaded files under fresh names and returns those names. */
    private List<String> save(List<FileItem> items) {
        List<String> names = new ArrayList<>();
        if (items != null) {
            for (FileItem item : items) {
                String name = (nextId++) + "_" + item.getName().replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(name, item.get());
                names.add(name);
            }
        }
        return names;
    }

    private static Map<String, Object> ok(String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("success", true);
        json.put("message", message);
        return json;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> json = ok(message);
        json.put("success", false);
        return json;
    }

    private static Map<String, Object> withData(Map<String, Object> json, Object data) {
        json.put("data", data);
        return json;
    }

    private static Integer toInt(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
