package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* Stand-in for libbox's TUN options, read from a tun inbound: mtu, address, auto_route, include_package, exclude_package. */
public final class TunOptions {
    private final JSONObject inbound;

    TunOptions(JSONObject inbound) {
        this.inbound = inbound;
    }

    public int getMTU() {
        return inbound.optInt("mtu", 9000);
    }

    public RoutePrefixIterator getInet4Address() {
        return prefixes(false);
    }

    public RoutePrefixIterator getInet6Address() {
        return prefixes(true);
    }

    public boolean getAutoRoute() {
        return inbound.optBoolean("auto_route");
    }

    /* DNS is served on the TUN's first IPv4 address; there is none without one. */
    public StringBox getDNSServerAddress() throws Exception {
        RoutePrefixIterator inet4 = getInet4Address();
        if (!inet4.hasNext()) {
            throw new Exception("no IPv4 address for DNS");
        }
        return new StringBox(inet4.next().address());
    }

    public StringIterator getIncludePackage() {
        return strings("include_package");
    }

    public StringIterator getExcludePackage() {
        return strings("exclude_package");
    }

    private RoutePrefixIterator prefixes(boolean inet6) {
        List<RoutePrefix> list = new ArrayList<>();
        JSONArray addresses = inbound.optJSONArray("address");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            String address = addresses.optString(i);
            if (address.contains(":") == inet6) {
                list.add(new RoutePrefix(address));
            }
        }
        Iterator<RoutePrefix> it = list.iterator();
        return new RoutePrefixIterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public RoutePrefix next() {
                return it.next();
            }
        };
    }

    private StringIterator strings(String key) {
        JSONArray array = inbound.optJSONArray(key);
        return new StringIterator() {
            int index;

            public boolean hasNext() {
                return index < len();
            }

            public int len() {
                return array == null ? 0 : array.length();
            }

            public String next() {
                return array.optString(index++);
            }
        };
    }

    static String join(StringIterator strings) {
        StringBuilder out = new StringBuilder();
        while (strings != null && strings.hasNext()) {
            out.append(out.length() == 0 ? "" : " ").append(strings.next());
        }
        return out.toString();
    }
}
