/*
 * Declares an empty class with no fields or methods.
 */
package com.garveto.jinyong.service;

public class PlayManager {
}
