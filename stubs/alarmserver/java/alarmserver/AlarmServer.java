// Replacement for the security company's alarm server, which can't be had here. It speaks the
// app's protocol (one JSON packet per line over TCP), holds the guard companies of
// companies.json beside it, keeps each button's state in memory and approves tickets at once in
// place of the operator. Started in-process by the tests and by the start runner.
package alarmserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AlarmServer {
    public static final int PORT = 2022;
    public static final String DATA_FILE = "stubs/alarmserver/companies.json";

    /** What one button has sent and been given; lists keep arrival order. */
    public static class Button {
        public final String buttonId;
        public String deviceId;
        public String token = "";
        public JsonObject profile;
        public JsonObject company;
        public final List<Integer> tickets = Collections.synchronizedList(new ArrayList<>());
        public final List<String> alarms = Collections.synchronizedList(new ArrayList<>());
        public final List<String> locations = Collections.synchronizedList(new ArrayList<>());

        Button(String buttonId, String deviceId) {
            this.buttonId = buttonId;
            this.deviceId = deviceId;
        }
    }

    /** Lowest app_version that is not told to update. */
    public volatile int minVersion = 1;

    private final Gson gson = new Gson();
    private final List<JsonObject> companies = new ArrayList<>();
    private final Set<String> developers = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Button> buttons = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> buttonByDevice = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket serverSocket;

    public AlarmServer() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement company : data.getAsJsonArray("companies")) companies.add(company.getAsJsonObject());
        for (JsonElement id : data.getAsJsonArray("developers")) developers.add(id.getAsString());
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread acceptor = new Thread(this::acceptLoop, "alarm-server");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on port " + PORT);
    }

    public Button button(String buttonId) {
        return buttons.get(buttonId);
    }

    public void addDeveloper(String buttonId) {
        developers.add(buttonId);
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (clients) {
            for (Socket socket : clients) socket.close();
        }
    }

    private void log(String text) {
        System.out.println("[alarm-server] " + text);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                clients.add(socket);
                Thread thread = new Thread(() -> serve(socket), "alarm-server-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: its button once authorised, and whether it is a demo button. */
    private class Connection {
        final OutputStream out;
        Button button;
        boolean demo;

        Connection(OutputStream out) {
            this.out = out;
        }

        synchronized void send(String querytype, boolean success, JsonElement data) {
            JsonObject packet = new JsonObject();
            packet.addProperty("querytype", querytype);
            packet.addProperty("success", success);
            packet.addProperty("message", "");
            if (data != null) packet.add("data", data);
            try {
                out.write((gson.toJson(packet) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                log("send failed: " + e.getMessage());
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            Connection connection = new Connection(s.getOutputStream());
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) handle(connection, JsonParser.parseString(line).getAsJsonObject());
            }
        } catch (Exception e) {
            log("connection closed: " + e.getMessage());
        } finally {
            clients.remove(socket);
        }
    }

    private void handle(Connection connection, JsonObject packet) {
        String query = packet.get("query").getAsString();
        JsonObject data = packet.has("data") ? packet.getAsJsonObject("data") : new JsonObject();
        log("<- " + query + " " + data + (connection.button != null ? " from " + connection.button.buttonId : ""));

        if (query.equals("Auth")) {
            auth(connection, data);
            return;
        }
        Button button = connection.button;
        if (button == null) {
            connection.send(query, false, null);
            return;
        }
        switch (query) {
            case "TokenSend":
                button.token = data.get("token").getAsString();
                break;
            case "GetCompany":
                connection.send(query, true, companyOf(connection));
                break;
            case "ClearCompany":
                button.company = null;
                connection.send(query, true, emptyCompany());
                break;
            case "GetListCity":
                connection.send(query, true, listCity());
                break;
            case "GetListCompany":
                connection.send(query, true, listCompany(data.get("city_name").getAsString()));
                break;
            case "SendTicket":
                sendTicket(connection, data.get("company_uid").getAsInt());
                break;
            case "GetUserProfile":
                connection.send(query, true, profileOf(button));
                break;
            case "SetUserProfile":
                button.profile = data;
                connection.send(query, true, null);
                connection.send("GetUserProfile", true, profileOf(button));
                break;
            case "Alarm":
                button.alarms.add(data.get("location").getAsString());
                connection.send("AlarmAccepted", true, data);
                break;
            case "LocationUpdate":
                button.locations.add(data.get("location").getAsString());
                break;
            default:
                connection.send(query, false, null);
        }
    }

    private void auth(Connection connection, JsonObject data) {
        String deviceId = data.get("device_id").getAsString();
        String buttonId = data.get("button_id").getAsString();
        if (buttonId.isEmpty()) {
            buttonId = buttonByDevice.get(deviceId);
            if (buttonId == null) buttonId = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        }
        buttonByDevice.put(deviceId, buttonId);
        synchronized (buttons) {
            Button button = buttons.computeIfAbsent(buttonId, id -> new Button(id, deviceId));
            button.deviceId = deviceId;
            connection.button = button;
        }
        connection.demo = data.has("demo") && data.get("demo").getAsBoolean();
        JsonObject answer = new JsonObject();
        answer.addProperty("device_id", deviceId);
        answer.addProperty("button_id", buttonId);
        answer.addProperty("demo", connection.demo);
        connection.send("Auth", true, answer);
        if (data.has("app_version") && data.get("app_version").getAsInt() < minVersion) connection.send("UpdateApp", true, null);
    }

    private void sendTicket(Connection connection, int uid) {
        connection.button.tickets.add(uid);
        JsonObject company = findCompany(uid);
        connection.send("SendTicket", company != null, null);
        if (company != null) {
            connection.button.company = company;
            connection.send("GetCompany", true, companyOf(connection));
        }
    }

    private JsonObject findCompany(int uid) {
        for (JsonObject company : companies) if (company.get("company_uid").getAsInt() == uid) return company;
        return null;
    }

    private JsonObject companyOf(Connection connection) {
        if (connection.demo) return companies.get(0);
        return connection.button.company != null ? connection.button.company : emptyCompany();
    }

    private JsonObject emptyCompany() {
        JsonObject company = new JsonObject();
        company.addProperty("company_uid", -1);
        for (String field : new String[]{"company_name", "company_city", "company_adds", "company_geo", "company_phone", "phone_duty", "phone_user", "phone_tech"}) {
            company.addProperty(field, "");
        }
        return company;
    }

    private JsonArray listCity() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject company : companies) counts.merge(company.get("company_city").getAsString(), 1, Integer::sum);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> city : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("city_name", city.getKey());
            item.addProperty("guard_count", city.getValue());
            list.add(item);
        }
        return list;
    }

    private JsonArray listCompany(String city) {
        JsonArray list = new JsonArray();
        for (JsonObject company : companies) {
            if (company.get("company_city").getAsString().equalsIgnoreCase(city)) list.add(company);
        }
        return list;
    }

    private JsonObject profileOf(Button button) {
        JsonObject profile = new JsonObject();
        for (String field : new String[]{"user_name", "user_surname", "user_patrname", "email", "phone1", "phone2", "city", "adds"}) {
            profile.addProperty(field, button.profile != null && button.profile.has(field) ? button.profile.get(field).getAsString() : "");
        }
        profile.addProperty("dev_mode", developers.contains(button.buttonId));
        return profile;
    }
}
