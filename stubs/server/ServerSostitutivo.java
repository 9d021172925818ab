/*
 * Replacement for the four servers SmartPharma talks to, none of which can be had here. One
 * process on 127.0.0.1 serves, under the paths the app's addresses name:
 *   /SmartPharma/SmartPharma%20Android/AndroidData.zip  the database download: a zip built, when
 *       asked, from the files of the sample database folder, sent with its Content-Length;
 *   /SmartPharma/SmartPharma%20Android/agg.txt          the update file: "<agg.txt of the
 *       database>|<message>";
 *   /api/smartpharma/v1/transition/?uuid=..&app_id=..   the banner transition API: JSON with the
 *       keys step1_date, step2_date, step3_date (epoch seconds), step1_notice, step2_notice taken
 *       from the settings file; an unset key is left out;
 *   /SmartPharma/index.php?id=..&msg=..                 the ad statistics page, a plain stand-in:
 *       appends "id|msg" to the log file and answers the ad type it is set to (tipo_annuncio).
 *
 * Start: java stubs/server/ServerSostitutivo.java PORT DATABASE_FOLDER [SETTINGS_FILE]
 * Settings (a properties file): step1_date, step2_date, step3_date, step1_notice, step2_notice,
 * messaggio, tipo_annuncio, registro (the log file; default: statistiche.log in the working dir).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServerSostitutivo {

    public static HttpServer avvia(int porta, File database, Properties impostazioni) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/SmartPharma/SmartPharma Android/AndroidData.zip", s -> rispondi(s, 200, zip(database)));
        server.createContext("/SmartPharma/SmartPharma Android/agg.txt", s -> rispondi(s, 200,
                (new String(Files.readAllBytes(new File(database, "agg.txt").toPath()), StandardCharsets.US_ASCII).trim()
                        + "|" + impostazioni.getProperty("messaggio", "Nuovo database disponibile")).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/api/smartpharma/v1/transition/", s -> {
            Map<String, String> parametri = parametri(s);
            if (!parametri.containsKey("uuid") || !parametri.containsKey("app_id")) {
                rispondi(s, 400, "{\"error\":\"uuid and app_id are required\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder json = new StringBuilder();
            for (String chiave : new String[] {"step1_date", "step2_date", "step3_date", "step1_notice", "step2_notice"}) {
                String valore = impostazioni.getProperty(chiave);
                if (valore == null) continue;
                json.append(json.length() == 0 ? "{" : ",").append('"').append(chiave).append("\":");
                json.append(chiave.endsWith("_date") ? Long.parseLong(valore.trim()) : "\"" + valore.replace("\"", "\\\"") + "\"");
            }
            rispondi(s, 200, (json.length() == 0 ? "{}" : json + "}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/SmartPharma/index.php", s -> {
            Map<String, String> parametri = parametri(s);
            String riga = parametri.getOrDefault("id", "") + "|" + parametri.getOrDefault("msg", "") + "\n";
            synchronized (ServerSostitutivo.class) {
                Files.write(new File(impostazioni.getProperty("registro", "statistiche.log")).toPath(),
                        riga.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            rispondi(s, 200, impostazioni.getProperty("tipo_annuncio", "NONE").getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    static byte[] zip(File database) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (File f : database.listFiles()) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (FileInputStream in = new FileInputStream(f)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
        return zip.toByteArray();
    }

    static Map<String, String> parametri(HttpExchange scambio) {
        Map<String, String> parametri = new LinkedHashMap<>();
        String query = scambio.getRequestURI().getRawQuery();
        if (query == null) return parametri;
        for (String coppia : query.split("&")) {
            int uguale = coppia.indexOf('=');
            String chiave = URLDecoder.decode(uguale < 0 ? coppia : coppia.substring(0, uguale), StandardCharsets.UTF_8);
            parametri.put(chiave, uguale < 0 ? "" : URLDecoder.decode(coppia.substring(uguale + 1), StandardCharsets.UTF_8));
        }
        return parametri;
    }

    static void rispondi(HttpExchange scambio, int codice, byte[] corpo) throws IOException {
        if (!"GET".equals(scambio.getRequestMethod())) {
            codice = 405;
            corpo = new byte[0];
        }
        scambio.sendResponseHeaders(codice, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = scambio.getResponseBody()) {
            out.write(corpo);
        }
    }

    public static void main(String[] args) throws IOException {
        Properties impostazioni = new Properties();
        if (args.length > 2) {
            try (FileInputStream in = new FileInputStream(args[2])) {
                impostazioni.load(in);
            }
        }
        HttpServer server = avvia(Integer.parseInt(args[0]), new File(args[1]), impostazioni);
        System.out.println("ServerSostitutivo on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
