// Stand-in for the VPN-check plugin's VPNAPI: flags the addresses listed one a line in the file that the
// system property "antivpn.file" names (vpn.txt in the working directory by default), read at each
// call; no file flags nothing.
package me.egg82.antivpn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class VPNAPI {
    private static final VPNAPI INSTANCE = new VPNAPI();

    public static VPNAPI getInstance() {
        return INSTANCE;
    }

    public boolean cascade(String ip) {
        try {
            return Files.readAllLines(Path.of(System.getProperty("antivpn.file", "vpn.txt"))).stream().anyMatch(line -> line.trim().equals(ip));
        } catch (IOException e) {
            return false;
        }
    }

    /** 1.0 for a flagged address, else 0.0. */
    public double consensus(String ip) {
        return cascade(ip) ? 1.0 : 0.0;
    }
}
