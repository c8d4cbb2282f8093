/*
 * Immutable holder for a server's name, protocol, host and port, compared by value across all four
 * fields.
 */
package app.ui;

import java.util.Objects;

public final class ServerInfo {
    public final String name;
    public final String protocol;
    public final String host;
    public final Integer port;

    public ServerInfo(String name, String protocol, String host, Integer port) {
        this.name = name;
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    /**
     * Each field is compared with Objects.equals, so two nulls match and ports compare by Integer
     * value, not by reference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServerInfo)) {
            return false;
        }
        ServerInfo other = (ServerInfo) o;
        return Objects.equals(name, other.name)
                && Objects.equals(protocol, other.protocol)
                && Objects.equals(host, other.host)
                && Objects.equals(port, other.port);
    }

    /**
     * Folds the fields in order with multiplier 31: ((h(name)·31 + h(protocol))·31 + h(host))·31 +
     * h(port). A null name, host or port counts as 0, and a port of 443 adds 443.
     */
    @Override
    public int hashCode() {
        int result = (name == null ? 0 : name.hashCode()) * 31;
        result = (protocol.hashCode() + result) * 31;
        result = (result + (host == null ? 0 : host.hashCode())) * 31;
        return result + (port != null ? port.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Info(name=" + name + ", protocol=" + protocol + ", host=" + host + ", port=" + port + ")";
    }
}
