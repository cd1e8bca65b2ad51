package io.nekohasekai.libbox;

/* Stand-in for libbox's address with prefix length, from "address/prefix". */
public final class RoutePrefix {
    private final String address;
    private final int prefix;

    RoutePrefix(String cidr) {
        int slash = cidr.indexOf('/');
        address = cidr.substring(0, slash);
        prefix = Integer.parseInt(cidr.substring(slash + 1));
    }

    public String address() {
        return address;
    }

    public int prefix() {
        return prefix;
    }
}
