/*
 * Lists the connected device codes held in the stored encryption records, through one lazily built
 * shared instance.
 */
package com.melbevan.ecu.il.service;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.database.EncryptionDataService;
import com.melbevan.ecu.il.model.EncryptionRequest;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectedDeviceService {

    private volatile static ConnectedDeviceService instance;
    private static final Logger log = LoggerFactory.getLogger(ConnectedDeviceService.class);
    final EncryptionDataService encryptionDataService;
    final Config config;

    public static synchronized ConnectedDeviceService getInstance() {
        if (instance == null) {
            instance = new ConnectedDeviceService(EncryptionDataService.getInstance(), Config.getInstance());
        }
        return instance;
    }

    private ConnectedDeviceService(EncryptionDataService encryptionDataService, Config config) {
        this.encryptionDataService = encryptionDataService;
        this.config = config;
    }

    /**
     * Maps each stored record to its connected device code in the order findAll returns them,
     * keeping duplicates and nulls. Any exception is logged and an empty immutable list is
     * returned, so callers cannot tell a failure from having no devices.
     */
    public List<String> connectedDevices() {
        try {
            List<EncryptionRequest> connectedDeviceList = encryptionDataService.findAll();
            return connectedDeviceList.stream().map(EncryptionRequest::getConnectedDeviceCode).collect(Collectors.toList());
        } catch (Exception e){
            log.error("Get connected device error.", e);
        }
        return List.of();
    }
}
