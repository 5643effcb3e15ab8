/*
 * Checks start-up and token handling: the first test waits for the active PSK, then compares the
 * encryption_key row with psk.properties and with the backend's connectedDevice request, and
 * checks which ol_transaction_detail rows remain. The second removes, then empties, the token file
 * and expects CommonUtil.getAuthToken() to return a token each time, the first written to that
 * file.
 */
package com.melbevan.ecu.il;

import com.melbevan.ecu.il.util.CommonUtil;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static com.melbevan.ecu.il.Gate.HOME;
import static com.melbevan.ecu.il.Gate.READER_SERIAL;
import static com.melbevan.ecu.il.Gate.TOKEN_FILE;
import static com.melbevan.ecu.il.Gate.await;
import static com.melbevan.ecu.il.Gate.backend;
import static com.melbevan.ecu.il.Gate.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Order(1)
class StartTest {

    @BeforeAll
    static void start() throws Exception {
        Gate.start();
    }

    @Test
    @Order(1)
    void startAsksTheBackendForTheOlDeviceStoresItsPskAndPurgesSyncedAudits() throws Exception {
        await(30, () -> !rows("select psk from encryption_key where is_active = 'true'").isEmpty());
        // Only the first row is read; it must hold the PSK, the reader serial as connected device
        // and id 1.
        List<String> key = rows("select psk, connected_device_code, id from encryption_key").get(0);
        // The properties line pairs ECU-01 with id 1 and the same PSK as the table.
        assertTrue(Files.readString(HOME.resolve("run/backend/psk.properties")).contains("ECU-01=1," + key.get(0)));
        assertEquals(List.of(key.get(0), READER_SERIAL, "1"), key);
        assertEquals("isEntry=true&ecuCode=ECU-01&stationCode=STN-01", backend("connectedDevice").get(0));
        // Of the three seeded request strings only PURGED is gone; KEPT and RECENT remain.
        assertEquals(List.of(List.of("KEPT"), List.of("RECENT")),
                rows("select request_string from ol_transaction_detail where request_string in ('PURGED', 'KEPT', 'RECENT') order by request_string"));
    }

    @Test
    @Order(2)
    void aMissingTokenFileIsFetchedByTheDownloadScript() throws Exception {
        Files.deleteIfExists(TOKEN_FILE);
        String token = CommonUtil.getAuthToken();
        assertNotNull(token);
        assertTrue(Files.readString(TOKEN_FILE).contains("\"access_token\":\"" + token + "\""));
        // An empty file still ends in a token being returned, just as a missing one does.
        Files.writeString(TOKEN_FILE, "");
        assertNotNull(CommonUtil.getAuthToken());
    }
}
