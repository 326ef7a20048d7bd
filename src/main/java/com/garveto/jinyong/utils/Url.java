/*
 * Holds the server's base address and its books path as constants, each passed through
 * ServerAddress.of when the class loads.
 */
package com.garveto.jinyong.utils;

import com.garveto.jinyong.helper.ServerAddress;

public class Url {
    public static final String DOMAIN = ServerAddress.of("https://audiobooks.example");
    public static final String BOOKS = ServerAddress.of("https://audiobooks.example/books/");
}
