package com.google.firebase.iid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID: not the real library; push registration is a service that is
 * not rebuilt here. getToken() returns a token for this install: a random UUID made on first use
 * and kept in a file, so every later call (and every later start of the app) returns the same one.
 * <p>
 * getInstance() takes no Context, so the file goes to the directory named by the system property
 * java.io.tmpdir: on Android the framework points that property at the app's own cache directory
 * before the Application is created, so the file is private to the app and lives as long as the
 * install (a new token is made only if the user or the system clears the app's cache). Under a
 * plain JVM it is the JVM's temporary directory.
 * <p>
 * Nothing here calls FirebaseInstanceIdService.onTokenRefresh(); a token event is delivered by
 * creating that service and calling it.
 */
public class FirebaseInstanceId {

    private static final String TOKEN_FILE = "firebase-instance-id-token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the install's token, reading it from its file or, the first time, making and saving
     * it. If the file cannot be written the token still holds for the life of the process.
     */
    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        File file = new File(System.getProperty("java.io.tmpdir"), TOKEN_FILE);
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String saved = in.readLine();
            if (saved != null && !saved.trim().isEmpty()) {
                token = saved.trim();
                return token;
            }
        } catch (IOException e) {
            // no token saved yet
        }
        token = UUID.randomUUID().toString();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(token.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }
}
