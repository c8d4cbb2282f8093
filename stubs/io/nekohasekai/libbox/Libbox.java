// Stand-in for libbox's Libbox (the VPN core's Android binding): setup and newService.
package io.nekohasekai.libbox;

import java.io.File;

import org.json.JSONObject;

public final class Libbox {
    private Libbox() {}

    /** The core works in these directories, so they must exist. */
    public static void setup(SetupOptions opt) throws Exception {
        for (String p : new String[] { opt.basePath, opt.workingPath, opt.tempPath }) {
            if (p != null && !p.isEmpty() && !new File(p).isDirectory()) throw new Exception("setup: missing directory " + p);
        }
    }

    /** Reads the JSON config; the service does its work on start(). */
    public static BoxService newService(String config, PlatformInterface platform) throws Exception {
        if (platform == null) throw new Exception("missing platform interface");
        JSONObject json;
        try {
            json = new JSONObject(config);
        } catch (Exception e) {
            throw new Exception("decode config: " + e.getMessage());
        }
        return new BoxService(json, platform);
    }
}
