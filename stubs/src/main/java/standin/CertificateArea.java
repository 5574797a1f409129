// Stands in for the server's certificate store (acm): the plug-in signers that each console user has accepted,
// kept with acm/store_certificate and listed with acm/get_certificate.
package standin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Each user's accepted certificates ("cert_fields", the opaque encoded chain), in the order stored; a chain is kept once. */
final class CertificateArea implements BackupServer.Area {
    private final Map<String, List<byte[]>> certificates = new LinkedHashMap<>();

    public boolean handle(String message, GtAttrList q, GtObjectList reply) throws Exception {
        switch (message) {
        case "acm/store_certificate" -> {
            byte[] cert = q.getSingleValueForAttr("cert_fields").getOpaqueValue();
            List<byte[]> mine = certificates.computeIfAbsent(BackupServer.required(q, "user"), u -> new ArrayList<>());
            if (mine.stream().noneMatch(c -> Arrays.equals(c, cert))) {
                mine.add(cert);
            }
        }
        case "acm/get_certificate" -> {
            for (byte[] cert : certificates.getOrDefault(BackupServer.required(q, "user"), List.of())) {
                reply.add(BackupServer.object(new GtAttr("cert_fields", new GtValue(cert.clone()))));
            }
        }
        default -> {
            return false;
        }
        }
        return true;
    }
}
