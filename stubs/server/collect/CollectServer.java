// Replacement for the event collection server, which can't be had: on 127.0.0.1:PORT it takes the
// agent's POSTs (one record a line), decrypts each record with the app key, prints its event lines
// and answers 200 (400 when a record doesn't decrypt).
// Run: java stubs/server/collect/CollectServer.java PORT APPKEY
package collect;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CollectServer {
    /** Every event line received, in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public static HttpServer start(int port, String appKey) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            try {
                for (String record : body.split("\n")) {
                    for (String line : decrypt(record, appKey).split("\n")) {
                        System.out.println("event: " + line);
                        received.add(line);
                    }
                }
            } catch (Exception e) {
                System.out.println("bad record: " + e);
                code = 400;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String decrypt(String record, String appKey) throws Exception {
        byte[] data = Base64.getDecoder().decode(record.trim());
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(appKey.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("collection server on 127.0.0.1:" + args[0]);
    }
}
