package com.elnovik.gpxzwz;

import java.util.Map;

/**
 * Starts the stand-in server (stubs/server) for the tests, once per JVM. Robolectric loads the
 * test classes in its own class loader, so the server is loaded and kept in the JVM's class
 * loader, where every test class finds the same one.
 */
public class StandInServer {

    public static void start() {
        call("start");
    }

    /** The stand-in's store: collections by name, "codes" (phone/type to SMS code), "tokens". */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> store() {
        return (Map<String, Object>) call("data");
    }

    /** The SMS code last sent to the phone for the type, as the server's log shows it. */
    @SuppressWarnings("unchecked")
    public static String code(String phone, String type) {
        return (String) ((Map<String, Object>) store().get("codes")).get(phone + "/" + type);
    }

    private static Object call(String method) {
        try {
            Class<?> server;
            try {
                server = Class.forName("standin.Server", true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                server = standin.Server.class;
            }
            return server.getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("stand-in server: " + method, e);
        }
    }

    /** Runs the stand-in alone, from the project folder, until it is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }
}
