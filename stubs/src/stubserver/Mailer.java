/*
 * E-mail service stand-in: sends nothing. It prints each sign-in code on stdout and keeps the last
 * code per address, so a developer can type it in and a test can read it (StubServer.lastCode).
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Mailer {
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();

    void send(String email, String code, long validSeconds) {
        lastCodes.put(email, code);
        System.out.println("[stub mail] to " + email + ": your sign-in code is " + code + " (valid " + validSeconds / 60 + " min)");
    }

    String lastCode(String email) { return lastCodes.get(email); }
}
