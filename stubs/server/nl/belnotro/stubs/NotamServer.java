package nl.belnotro.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

/** Replacement server part, to be written. */
public class NotamServer {

    static void register(HttpServer server, File data) throws IOException {
    }
}
