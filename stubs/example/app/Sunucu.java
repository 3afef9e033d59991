// Stand-in for the app's server (https://app.example), which is not here: its two API calls on
// 127.0.0.1 at a free port. GPAY_v1_2 records a purchase, check_pay confirms a recorded token.
package example.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Sunucu
{
    /** The recorded purchases by token: k_ulke, android_id, sku, order_id, token. */
    public final Map<String, Map<String, String>> kayitlar = new ConcurrentHashMap<>();
    private final HttpServer sunucu;

    public Sunucu() throws IOException
    {
        sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 1 for a token that it did not hold, 0 for one that it already holds.
        sunucu.createContext("/androidapi/GPAY_v1_2", istek ->
        {
            Map<String, String> alanlar = sorgu(istek);
            cevapla(istek, kayitlar.putIfAbsent(alanlar.getOrDefault("token", ""), alanlar) == null ? "1" : "0");
        });
        // The token when it holds a record of it, else 0.
        sunucu.createContext("/androidapi/check_pay", istek ->
        {
            String token = sorgu(istek).getOrDefault("token", "");
            cevapla(istek, kayitlar.containsKey(token) ? token : "0");
        });
        sunucu.start();
    }

    public String adres()
    {
        return "http://127.0.0.1:" + sunucu.getAddress().getPort();
    }

    public void durdur()
    {
        sunucu.stop(0);
    }

    private static Map<String, String> sorgu(HttpExchange istek)
    {
        Map<String, String> alanlar = new HashMap<>();
        String metin = istek.getRequestURI().getRawQuery();
        for (String alan : metin == null ? new String[0] : metin.split("&"))
        {
            String[] parca = alan.split("=", 2);
            alanlar.put(URLDecoder.decode(parca[0], StandardCharsets.UTF_8), parca.length > 1 ? URLDecoder.decode(parca[1], StandardCharsets.UTF_8) : "");
        }
        return alanlar;
    }

    private static void cevapla(HttpExchange istek, String cevap) throws IOException
    {
        byte[] govde = cevap.getBytes(StandardCharsets.UTF_8);
        istek.sendResponseHeaders(200, govde.length);
        try (OutputStream cikis = istek.getResponseBody())
        {
            cikis.write(govde);
        }
    }
}
