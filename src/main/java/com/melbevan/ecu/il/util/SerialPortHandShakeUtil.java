/*
 * Runs the serial-port handshake and the pre-shared key lifecycle behind it. rotateKey fetches a
 * new key from the validator as an inactive row in the encryption table, and later saves it as
 * active along with a marker row in the rotation table. The next challenge from
 * serialPortRequestHandshake sees that marker. It seals the challenge under the first inactive key
 * with the active key inside the payload, then clears the marker and the inactive rows. Replies to
 * a challenge go through handshakeStatus, which expects the cached random number plus one,
 * encrypted under the current key. State is shared through the database services and the ILCache
 * entries for the key and the random number.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.cache.ILCache;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.database.EncryptionDataService;
import com.melbevan.ecu.il.database.RotateKeyDataService;
import com.melbevan.ecu.il.model.EncryptionRequest;
import com.melbevan.ecu.il.model.KeyRotationHandleRequest;
import com.melbevan.ecu.il.model.KeyRotationRequest;
import com.melbevan.ecu.il.model.olclient.OLConnectRequest;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialPortHandShakeUtil {

    /**
     * volatile makes the fully built instance visible to other threads in getInstance's
     * double-checked locking.
     */
    private static volatile SerialPortHandShakeUtil util;

    private static final Logger log = LoggerFactory.getLogger(SerialPortHandShakeUtil.class);

    final ValidatorHTTPRequest validatorHTTPRequest;

    final RotateKeyDataService rotateKeyDataService;

    final EncryptionDataService encryptionDataService;

    final Config config;

    final ErrorReporter errorReporter;

    public static SerialPortHandShakeUtil getInstance() {
        if (util == null) {
            synchronized (SerialPortHandShakeUtil.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two instances.
                if (util == null) {
                    util = new SerialPortHandShakeUtil(ValidatorHTTPRequest.getInstance(),
                            RotateKeyDataService.getInstance(), EncryptionDataService.getInstance(),
                            Config.getInstance(), ErrorReporter.getInstance());
                }
            }
        }
        return util;
    }

    private SerialPortHandShakeUtil(ValidatorHTTPRequest validatorHTTPRequest, RotateKeyDataService rotateKeyDataService,
                                    EncryptionDataService encryptionDataService, Config config,
                                    ErrorReporter errorReporter) {
        this.validatorHTTPRequest = validatorHTTPRequest;
        this.rotateKeyDataService = rotateKeyDataService;
        this.encryptionDataService = encryptionDataService;
        this.config = config;
        this.errorReporter = errorReporter;
    }

    /**
     * The operation chooses the mode: exactly HAND_SHAKE_KEY issues a challenge, and anything else
     * treats getKey() as the peer's encrypted answer. Any exception reports an error and returns a
     * failure string instead of throwing.
     */
    public String serialPortRequestHandshake(OLConnectRequest olConnectRequest) {
        try {
            if (olConnectRequest.getOperation().equals(Constants.HAND_SHAKE_KEY)) {
                String secretKey = "";
                String newSecretKey = "";
                // secretKey seals the challenge, and newSecretKey is the key placed inside it for
                // the peer to use next.
                secretKey = SecurityUtil.getSecretKeyFromCache(encryptionDataService.findAll(), config.getOLsecurityKey());
                List<KeyRotationHandleRequest> rotateKeyStatus = rotateKeyDataService.findAll();
                // A marker row means rotateDBKey saved a new active key since the last challenge.
                // This branch consumes the marker, so only the first challenge after a rotation
                // takes this path.
                if (!rotateKeyStatus.isEmpty()) {
                    List<EncryptionRequest> encryptionList = encryptionDataService.findAll();
                    // After rotateDBKey the active row holds the newly activated key. The
                    // challenge is therefore sealed under the first inactive row, and the active
                    // key travels inside it.
                    Optional<EncryptionRequest> encryption = encryptionList.stream()
                            .filter(e -> !e.getActive()).findFirst();
                    if (encryption.isPresent()) {
                        secretKey = encryption.get().getPsk();
                    } else {
                        secretKey = SecurityUtil.getSecretKeyFromCache(encryptionDataService.findAll(), config.getOLsecurityKey());
                    }
                    // The marker and the inactive rows are cleared before reloading, so the next
                    // challenge takes the plain path and seals under the active key.
                    rotateKeyDataService.deleteAll();
                    encryptionDataService.deleteInActiveKeys();
                    // The cached key is the one from before the rotation; drop it so the new key is read.
                    SecurityUtil.deleteCache(Constants.ORIGINAL_SECRET_KEY);
                    newSecretKey = SecurityUtil.getSecretKeyFromCache(encryptionDataService.findAll(), config.getOLsecurityKey());
                }
                // Without a rotation newSecretKey stays empty, so the payload repeats the sealing
                // key.
                if (newSecretKey.isEmpty()) {
                    newSecretKey = secretKey;
                }
                // Each challenge carries a new random number; the answer to it is checked until the next one.
                SecurityUtil.deleteCache(Constants.RANDOM_NUMBER_KEY);
                // The plain text is the nine-digit number, a comma and the key, for example
                // "123456789," followed by the key's hex.
                String encryptInput = SecurityUtil.getRandomNumberFromCache() + "," + newSecretKey;
                String encryptedResponse = SecurityUtil.encrypt(encryptInput, secretKey);
                return Constants.HANDSHAKE_CHALLENGE_RESPONSE + encryptedResponse;
            } else {
                String encryptedInput = olConnectRequest.getKey();
                return handshakeStatus(encryptedInput);
            }
        } catch (Exception e) {
            errorReporter.sendError(config.getStationCode() + " station gate. Serial port handshake failed.");
            log.error("EXCEPTION::HAND_SHAKE_UTIL::", e);
            // The challenge path answers HANDSHAKE_CHALLENGE_FAIL on failure, and the reply path
            // answers OL_FAILURE_RESPONSE.
            if (olConnectRequest.getOperation().contains(Constants.HAND_SHAKE_KEY)) {
                return Constants.HANDSHAKE_CHALLENGE_FAIL;
            } else {
                return Constants.OL_FAILURE_RESPONSE;
            }
        }
    }

    /**
     * Returns which step ran: SECRET_KEY_CREATED_SUCCESS when no active key exists, or
     * FETCH_SECRET_KEY_SUCCESS or KEY_ROTATED_SECRET_SUCCESS depending on key age. It returns null
     * when an active key exists but neither step's conditions hold. The string is set even when
     * the disabled flag skips the actual fetch or swap.
     */
    public String rotateKey() {
        boolean isKeyRotationEnabled = config.isKeyRotationEnabled();
        log.info("Rotate key method initiated. isKeyRotationEnabled :{}",isKeyRotationEnabled);
        List<EncryptionRequest> encryptionKeys = encryptionDataService.findAll();
        Optional<EncryptionRequest> encryptionKeyOptional = encryptionKeys.stream().filter(EncryptionRequest::getActive).findFirst();
        String operation = null;
        /*Check for psk availability*/
        if (encryptionKeyOptional.isPresent()) {
            log.info(" Existing security key available ");
            EncryptionRequest encryptionKey = encryptionKeyOptional.get();
            // Age is counted from updatedDate, which rotateDBKey resets to today, so the count
            // restarts after each swap.
            long daysCount = ChronoUnit.DAYS.between(encryptionKey.getUpdatedDate(), LocalDate.now());
            log.info(" Existing security key available, key using days count : {}", daysCount);
            // A fetch happens only while the active key is the only row. A second row means a
            // fetched key is already waiting.
            if (encryptionKeys.size() < 2 && daysCount >= config.getFetchKeyDay()) {
                if (isKeyRotationEnabled) {
                    KeyRotationRequest keyRotation = validatorHTTPRequest.saveNewPskFromValidator(Constants.PATCH, Constants.ROTATE_KEY_API_URL);
                    // No reply, or a key that is already stored, is skipped. The next call tries
                    // again while the conditions still hold.
                    if (keyRotation != null && !encryptionKeys.stream().anyMatch(k -> k.getPsk().equals(keyRotation.getPskNew()))){
                        addNewPsk(keyRotation);
                    } else log.info("Null or existing key. key not valid, waiting for valid key");
                }
                else log.info("Key fetch process commented");
                operation = Constants.FETCH_SECRET_KEY_SUCCESS;
            }
            // The list is read again so that a key added just above counts. For example, one
            // active key 30 days old, with fetchKeyDay and rotateKeyDay both at most 30, is
            // fetched and swapped in within this one call and returns KEY_ROTATED_SECRET_SUCCESS.
            encryptionKeys = encryptionDataService.findAll();
            List<KeyRotationHandleRequest> rotateKeyStatus = rotateKeyDataService.findAll();
            // A non-empty rotation table means no handshake has picked up the last swap yet, so no
            // further swap happens until one does.
            if (daysCount >= config.getRotateKeyDay() && encryptionKeys.size() >= 2 && rotateKeyStatus.isEmpty() ) {
                long count = encryptionKeys.stream().filter(k -> !k.getActive()).count();
                if (count >= 1){
                    if (isKeyRotationEnabled) {
                        encryptionKey = encryptionKeys.stream().filter(k -> !k.getActive()).findFirst().get();
                        rotateDBKey(encryptionKey);
                    }
                    else log.info("Key rotate process commented");
                    operation = Constants.KEY_ROTATED_SECRET_SUCCESS;
                }
            }
        } else {
            // With no active key, this first asks the validator for an existing key and then asks
            // it to create one. If both return null, nothing is stored and the next call tries
            // again.
            KeyRotationRequest keyRotation = validatorHTTPRequest.getPskFromValidator();
            if (keyRotation == null) {
                log.info(" Failed to get the secret key. generating new key");
                keyRotation = validatorHTTPRequest.saveNewPskFromValidator(Constants.POST, Constants.VALIDATOR_PSK_URL);
            }
            if (keyRotation != null) {
                log.info(" Key available insert into database.");
                createNewPSK(keyRotation);
            }
            // This is set even when no key was stored.
            operation = Constants.SECRET_KEY_CREATED_SUCCESS;
        }
        return operation;
    }

    private void addNewPsk(KeyRotationRequest keyRotation) {
        if (keyRotation != null) {
            log.info(" New Psk added rotate key. Psk key");
            // Deleting older inactive rows first keeps at most one fetched key waiting.
            encryptionDataService.deleteInActiveKeys();
            String connectedDevices = keyRotation.getConnectedDeviceCode();
            String psk = keyRotation.getPskNew();
            Integer pskId = keyRotation.getId();
            // The key is stored inactive with first field 2, so getSecretKey ignores it until
            // rotateDBKey makes it active.
            EncryptionRequest request = new EncryptionRequest(2, connectedDevices, psk, pskId, false, LocalDate.now(), LocalDate.now());
            encryptionDataService.save(request);
        }

    }

    /**
     * Inactive rows are deleted before the active ones are made inactive, so the rows just made
     * inactive are not removed by that delete. The saved key gets id 1, active status and today's
     * date, which restarts the day count rotateKey reads.
     */
    private void rotateDBKey(EncryptionRequest encryptionKey) {
        encryptionDataService.deleteInActiveKeys();
        encryptionDataService.inActivateTheActivateKeys();
        encryptionKey.setUpdatedDate(LocalDate.now());
        encryptionKey.setId(1);
        encryptionKey.setActive(true);
        encryptionDataService.save(encryptionKey);
        // The marker row tells the next handshake challenge that a swap happened.
        rotateKeyDataService.save(SecurityUtil.createSampleRequest());
    }

    /**
     * Saves the key active with first field 1; rotateKey calls this when no active key exists. A
     * null request returns null without touching the table.
     */
    public EncryptionRequest createNewPSK(KeyRotationRequest keyRotation) {
        if (keyRotation == null) return null;
        log.info(" create new psk . Psk key.");
        String psk = keyRotation.getPskNew();
        Integer pskId = keyRotation.getId();
        String connectedDevices = keyRotation.getConnectedDeviceCode();
        EncryptionRequest request = new EncryptionRequest(1, connectedDevices, psk , pskId, true, LocalDate.now(), LocalDate.now());
        encryptionDataService.save(request);
        return request;
    }

    public Boolean requestValidate(String key) {
        // handshakeStatus only ever returns "CS|OK" or "CS|NOK", so the result depends on which of
        // those contains OL_FAILURE_RESPONSE.
        return !handshakeStatus(key).contains(Constants.OL_FAILURE_RESPONSE);
    }

    private String handshakeStatus(String encryptedInput) {
        try {
            String algoKey = SecurityUtil.getSecretKeyFromCache(encryptionDataService.findAll(), config.getOLsecurityKey());
            String decryptedResponse = SecurityUtil.decrypt(encryptedInput, algoKey);
            // decrypt returns null on failure, so parseInt throws and the catch answers "CS|NOK".
            // The same happens when the text is not a plain integer, such as one still carrying
            // ",key".
            Integer decryptedNumber = Integer.parseInt(decryptedResponse);
            // If no number is cached, a new one is generated here, so the answer then almost never
            // matches.
            int randomNumber = Integer.parseInt(SecurityUtil.getRandomNumberFromCache());
                // The peer must answer with the challenge number plus one; for example, a cached
                // 123456789 expects 123456790.
                randomNumber = randomNumber + 1;
                if (decryptedNumber != randomNumber) {
                    return "CS|NOK";
                } else {
                    return "CS|OK";
                }
        } catch (Exception e) {
            errorReporter.sendError(config.getStationCode() + " station gate. Failed to Decrypt .");
            log.info("Decryption Failed &" + e.getLocalizedMessage());
            return "CS|NOK";
        }
    }

    /**
     * Copies the connected device code from the validator into the active row, then caches the
     * active row's code under OL_DEVICE_CODE_KEY.
     */
    public void connectedDeviceUpdate() {
        log.info(" Connected device update method calling ");
        KeyRotationRequest keyRotation = validatorHTTPRequest.getPskFromValidator();
        if (keyRotation != null) {
            log.info(" Connected device Received from Validator");
            Optional<EncryptionRequest> encryptDataOptional = encryptionDataService.findAll().stream().filter(k -> k.getActive()).findFirst();
            if (encryptDataOptional.isPresent()) {
                log.info(" Active encryption data available for update connected device ");
                encryptionDataService.updateConnectedDevice(keyRotation.getConnectedDeviceCode());
                log.info(" Total data in encryption table :{} ", encryptionDataService.findAll().size());
            } else  log.info(" No actives available in encryption table ");
        }
        // The rows are read again after the update, so the cache gets the stored code. This step
        // runs even when the validator returned nothing.
        Optional<EncryptionRequest> encryptDataOptional = encryptionDataService.findAll().stream().filter(k -> k.getActive()).findFirst();
        encryptDataOptional.ifPresent(encryptionRequest -> {
            // The loader only runs when OL_DEVICE_CODE_KEY has no entry, so an existing cached
            // code is kept.
            ILCache.cache.get(Constants.OL_DEVICE_CODE_KEY,c ->encryptionRequest.getConnectedDeviceCode());
            log.info(" OL device code updated in cache");
        });
    }
}
