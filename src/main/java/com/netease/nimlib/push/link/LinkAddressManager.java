package com.netease.nimlib.push.link;

import com.netease.nimlib.push.net.lbs.LbsRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The link server addresses, in the order they were given (as the LBS hands them out), and which
 * of them probes have found unavailable. The current link address is the first one not marked
 * unavailable.
 */
public final class LinkAddressManager {

    private static final LinkAddressManager INSTANCE = new LinkAddressManager();

    private final List<LbsRequest> addresses = new ArrayList<>();
    /**
     * Keyed as "host:port", so a mark covers every address object with the same host and port.
     */
    private final Set<String> unavailable = new HashSet<>();

    private LinkAddressManager() {
    }

    public static LinkAddressManager getInstance() {
        return INSTANCE;
    }

    /** Replaces the addresses with the given ones, in order of preference, all unmarked. */
    public synchronized void setLinkAddresses(List<LbsRequest> linkAddresses) {
        addresses.clear();
        addresses.addAll(linkAddresses);
        // Marks from the previous list are dropped, even for addresses that appear again.
        unavailable.clear();
    }

    /** The first address not marked unavailable, or null if there is none. */
    public synchronized LbsRequest getLinkAddress() {
        for (LbsRequest address : addresses) {
            // Walks in list order. With every address marked, the result is null.
            if (!unavailable.contains(key(address.host, address.port))) {
                return address;
            }
        }
        return null;
    }

    public synchronized void markAvailable(String host, int port) {
        // Takes a host and port, not an address. Removing a key that is not marked does nothing.
        unavailable.remove(key(host, port));
    }

    public synchronized void markUnavailable(LbsRequest address) {
        unavailable.add(key(address.host, address.port));
    }

    private static String key(String host, int port) {
        return host + ":" + port;
    }
}
