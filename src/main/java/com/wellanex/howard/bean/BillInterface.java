package com.wellanex.howard.bean;

/**
 * Marker for the bill rows (wallet, red packet, points, gold) shown by one list.
 */
public interface BillInterface {
}
