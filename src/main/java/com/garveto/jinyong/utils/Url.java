package com.garveto.jinyong.utils;

public class Url {
    /**
     * BOOKS repeats DOMAIN plus "/books/"; change both together.
     */
    public static final String DOMAIN = "https://audiobooks.example";
    public static final String BOOKS = "https://audiobooks.example/books/";
}
