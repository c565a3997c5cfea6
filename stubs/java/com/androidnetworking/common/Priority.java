package com.androidnetworking.common;

/**
 * Part of the Fast Android Networking stand-in (not the real library): the priority the app gives
 * its downloads. Only the value the app uses.
 */
public enum Priority {
    HIGH
}
