package app.ui;

import static org.junit.Assert.*;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
    private static final String CONF = "# my home tunnel\n[Interface]\nPrivateKey = priv+key=\n"
            + "Address = 10.0.0.2/32, fd00::2/128\nDNS = 1.1.1.1, 8.8.8.8\nMTU = abc\n"
            + "[Peer]\nPublicKey = pub/key=\nEndpoint = [2001:db8::1]:51821\nReserved = 1,2,3\n";

    @Test
    public void vmessIsBase64Json() {
        String json = "{\"add\":\"vm.example\",\"port\":\"443\",\"ps\":\"Tokyo\"}";
        String b64 = Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        assertEquals(new ServerInfo("Tokyo", "vmess", "vm.example", 443), ConfigParser.parseProxyLink("vmess://" + b64));
    }

    @Test
    public void shadowsocksInBothForms() {
        assertEquals(new ServerInfo("My SS", "ss", "1.2.3.4", 8388),
                ConfigParser.parseProxyLink("ss://YWVzLTI1Ni1nY206cGFzcw@1.2.3.4:8388/?plugin=x#My%20SS"));
        String legacy = Base64.encodeToString("aes-256-gcm:pass@[::1]:8443".getBytes(), Base64.NO_WRAP);
        assertEquals(new ServerInfo(null, "ss", "::1", 8443), ConfigParser.parseProxyLink("ss://" + legacy));
    }

    @Test
    public void uriSchemesAndHy2Alias() {
        assertEquals(new ServerInfo("a b", "hysteria2", "h.example", 443),
                ConfigParser.parseProxyLink("hy2://pw@h.example:443?sni=x#a+b"));
        assertEquals(new ServerInfo(null, "vless", "v.example", 8443),
                ConfigParser.parseProxyLink("  VLESS://uuid@v.example:8443?security=tls"));
        assertEquals(new ServerInfo("t", "trojan", "t.example", null), ConfigParser.parseProxyLink("trojan://pw@t.example#t"));
        assertEquals("tuic", ConfigParser.parseProxyLink("tuic://u:p@q.example:10443").protocol);
    }

    @Test
    public void wireGuardConfToAppJson() throws Exception {
        assertTrue(ConfigParser.isWireGuardConfig(CONF));
        JSONObject j = new JSONObject(ConfigParser.wireGuardConfigToJson(CONF));
        assertEquals("wireguard", j.getString("protocol"));
        assertEquals("my home tunnel", j.getString("wgName"));
        assertEquals("priv+key=", j.getString("privateKey"));
        assertEquals("pub/key=", j.getString("publicKey"));
        assertEquals("2001:db8::1", j.getString("server"));
        assertEquals(51821, j.getInt("port"));
        assertEquals("10.0.0.2/32,fd00::2/128", j.getString("addresses_csv"));
        assertEquals(1408, j.getInt("mtu"));
        assertEquals("1,2,3", j.getString("reserved"));
        assertEquals("1.1.1.1", j.getString("dns"));
        assertEquals(new ServerInfo("my home tunnel", "wireguard", "2001:db8::1", 51821), ConfigParser.parseProxyLink(CONF));
        // without an endpoint the text is rejected
        assertNull(ConfigParser.wireGuardConfigToJson(CONF.replace("Endpoint", "X")));
    }

    @Test
    public void wgLinkKeepsPlusInKeysAndReadsAliases() throws Exception {
        String link = "wireguard://pr+iv%3D@wg.example:123?peer=PU%2Bb&ip=10.0.0.2/32,10.0.0.3/32&psk=s&mtu=1280#Home";
        JSONObject j = new JSONObject(ConfigParser.parseWgLinkToJson(link));
        assertEquals("pr+iv%3D", j.getString("privateKey"));
        assertEquals("PU+b", j.getString("publicKey"));
        assertEquals("10.0.0.2/32,10.0.0.3/32", j.getString("addresses_csv"));
        assertEquals("s", j.getString("presharedKey"));
        assertEquals(1280, j.getInt("mtu"));
        assertEquals(new ServerInfo("Home", "wireguard", "wg.example", 123), ConfigParser.parseProxyLink(link));
        assertNull(ConfigParser.parseWgLinkToJson("wg://@wg.example:123"));
    }

    @Test
    public void jsonObjectsAndFallbackKeys() {
        assertEquals(new ServerInfo("n1", "vless", "j.example", 443),
                ConfigParser.parseProxyLink("{\"type\":\"VLESS\",\"address\":\"j.example\",\"server_port\":443,\"tag\":\"n1\"}"));
        assertEquals(new ServerInfo("TROJAN", "trojan", null, 80),
                ConfigParser.parseProxyLink("{\"protocol\":\"trojan\",\"port\":\"80\"}"));
    }

    @Test
    public void detectionAndBadInput() {
        assertTrue(ConfigParser.isProxyLink(" ss://abc"));
        assertTrue(ConfigParser.isProxyLink("{\"a\":1}"));
        assertFalse(ConfigParser.isProxyLink("hello world"));
        assertFalse(ConfigParser.isProxyLink("   "));
        assertEquals("hi", ConfigParser.decodeBase64Url("aGk"));
        assertThrows(Exception.class, () -> ConfigParser.parseProxyLink("vmess://!!!"));
        assertThrows(Exception.class, () -> ConfigParser.parseProxyLink("{broken"));
        assertThrows(Exception.class, () -> ConfigParser.parseProxyLink("wg://nokey"));
    }
}
