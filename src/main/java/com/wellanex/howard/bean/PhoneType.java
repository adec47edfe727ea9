package com.wellanex.howard.bean;

/**
 * Marker for the phone top-up products (call credit or data).
 */
public interface PhoneType {
}
