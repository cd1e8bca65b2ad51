package io.nekohasekai.libbox;

/* Stand-in for libbox's description of one of the platform's network interfaces. */
public final class NetworkInterface {
    public String name;
    public int index;
    public int mtu;
    public StringIterator addresses;
    public StringIterator dnsServer;
    public int type;
    public int flags;
    public boolean metered;

    public void setName(String value) {
        name = value;
    }

    public void setIndex(int value) {
        index = value;
    }

    public void setMTU(int value) {
        mtu = value;
    }

    public void setAddresses(StringIterator value) {
        addresses = value;
    }

    public void setDNSServer(StringIterator value) {
        dnsServer = value;
    }

    public void setType(int value) {
        type = value;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public void setMetered(boolean value) {
        metered = value;
    }
}
