package com.dalrevo.common.ssdp;

/**
 * A service announced over SSDP: its type (NT or ST), name (USN), location and identity (ID).
 * Any field may be null when its header is absent.
 */
public record SsdpService(String type, String name, String location, String identity) {
}
