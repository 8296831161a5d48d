/*
 * Weather stand-in (not part of the app): a small JDK-only HTTP server on 127.0.0.1 that answers the two
 * web APIs weather/WeatherService calls, which can't be reached here.
 *   GET /v1/search?name=...    looks the name up in the small city table below; no match: no "results".
 *   GET /v1/forecast?latitude=...&longitude=...   computes "current" (temperature_2m, weather_code, is_day)
 *                              from the coordinates and the time asked (see current()).
 * In-process: WeatherServer.start() (free port, system clock) or start(port, clock); baseUrl(); stop().
 * Standalone: java stubs/com/nordavik/stubs/weather/WeatherServer.java [port]   (default port 8080)
 * Point the app at it with -Dnordavik.weather.geocoding.url=<baseUrl> -Dnordavik.weather.forecast.url=<baseUrl>.
 */
package com.nordavik.stubs.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class WeatherServer {

    /** The city table: lower-case name -> {name, latitude, longitude}. */
    private static final Map<String, Object[]> CITIES = new LinkedHashMap<>();

    static {
        city("Oslo", 59.9139, 10.7522);
        city("Reykjav\u00edk", 64.1466, -21.9426);
        city("London", 51.5072, -0.1276);
        city("Berlin", 52.52, 13.405);
        city("New York", 40.7128, -74.006);
        city("Cairo", 30.0444, 31.2357);
        city("Nairobi", -1.2921, 36.8219);
        city("Tokyo", 35.6762, 139.6503);
        city("Sydney", -33.8688, 151.2093);
        city("S\u00e3o Paulo", -23.5505, -46.6333);
    }

    private static void city(String name, double latitude, double longitude) {
        CITIES.put(name.toLowerCase(Locale.ROOT), new Object[] {name, latitude, longitude});
    }

    /** {latitude, longitude} of a city in the table (case-insensitive), or null. */
    public static double[] coordinates(String name) {
        Object[] city = CITIES.get(name.toLowerCase(Locale.ROOT));
        return city == null ? null : new double[] {(Double) city[1], (Double) city[2]};
    }

    public record Current(double temperature, int weatherCode, boolean isDay) {}

    /**
     * The model: the sun's elevation from latitude, day of year and solar hour gives day/night; the
     * temperature is a yearly mean falling with latitude, a seasonal swing growing with latitude
     * (opposite in the south) and a daily swing peaking at 15:00 solar time; a wetness wave over place,
     * day and hour picks the weather code, the temperature turning rain into snow.
     */
    public static Current current(double latitude, double longitude, Instant at) {
        ZonedDateTime utc = at.atZone(ZoneOffset.UTC);
        int day = utc.getDayOfYear();
        double utcHours = utc.getHour() + utc.getMinute() / 60.0 + utc.getSecond() / 3600.0;
        double solarHours = ((utcHours + longitude / 15.0) % 24 + 24) % 24;
        double declination = -23.44 * Math.cos(2 * Math.PI * (day + 10) / 365.0);
        double lat = Math.toRadians(latitude);
        double dec = Math.toRadians(declination);
        double hourAngle = Math.toRadians(15 * (solarHours - 12));
        double sunElevation = Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle);

        double season = Math.signum(latitude) * declination / 23.44;
        double temperature = 27 - 0.35 * Math.abs(latitude) + 0.25 * Math.abs(latitude) * season
                + 4 * Math.cos(2 * Math.PI * (solarHours - 15) / 24);
        temperature = Math.round(temperature * 10) / 10.0;

        double wetness = 0.5 + 0.5 * Math.sin(latitude * 0.7 + longitude * 0.3 + day * 0.45 + Math.floor(utcHours) * 0.26);
        int code;
        if (wetness < 0.35) code = 0;
        else if (wetness < 0.55) code = 2;
        else if (wetness < 0.65) code = temperature < 8 ? 45 : 3;
        else if (wetness < 0.85) code = temperature <= 0 ? 71 : 61;
        else code = temperature <= 0 ? 85 : temperature >= 20 ? 95 : 80;
        return new Current(temperature, code, sunElevation > 0);
    }

    private final HttpServer server;
    private final Clock clock;
    private final AtomicInteger requests = new AtomicInteger();

    private WeatherServer(int port, Clock clock) throws IOException {
        this.clock = clock;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/search", this::search);
        server.createContext("/v1/forecast", this::forecast);
        server.start();
    }

    /** Starts on a free port with the system clock. */
    public static WeatherServer start() throws IOException {
        return start(0, Clock.systemUTC());
    }

    /** Starts on the port (0: a free one); "now" for the forecast comes from the clock. */
    public static WeatherServer start(int port, Clock clock) throws IOException {
        return new WeatherServer(port, clock);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value for both settings. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Number of requests received so far. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String name = query(exchange).get("name");
        if (name == null) {
            send(exchange, 400, "{\"error\":true,\"reason\":\"Parameter 'name' is missing\"}");
            return;
        }
        Object[] city = CITIES.get(name.trim().toLowerCase(Locale.ROOT));
        if (city == null) {
            send(exchange, 200, "{}");
            return;
        }
        send(exchange, 200, String.format(Locale.ROOT, "{\"results\":[{\"name\":\"%s\",\"latitude\":%s,\"longitude\":%s}]}",
                city[0], city[1], city[2]));
    }

    private void forecast(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = query(exchange);
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(query.get("latitude"));
            longitude = Double.parseDouble(query.get("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"error\":true,\"reason\":\"Parameters 'latitude' and 'longitude' must be numbers\"}");
            return;
        }
        Instant now = clock.instant();
        Current current = current(latitude, longitude, now);
        send(exchange, 200, String.format(Locale.ROOT,
                "{\"latitude\":%s,\"longitude\":%s,\"timezone\":\"GMT\",\"current\":{\"time\":\"%s\","
                        + "\"temperature_2m\":%s,\"weather_code\":%d,\"is_day\":%d}}",
                latitude, longitude, now.atZone(ZoneOffset.UTC).toLocalDateTime().withSecond(0).withNano(0),
                current.temperature(), current.weatherCode(), current.isDay() ? 1 : 0));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Clock.systemUTC());
        System.out.println("Weather stand-in on " + server.baseUrl() + " (Ctrl-C stops it)");
    }
}
