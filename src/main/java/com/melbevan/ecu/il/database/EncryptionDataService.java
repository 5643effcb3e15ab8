/*
 * Reads and rewrites the encryption_key table over the one connection that DatabaseService shares.
 * Each writer follows the same order: beginTransaction takes the shared lock and turns auto-commit
 * off, one statement runs, commit is called, and closeConnection in the finally block closes the
 * statement, rolls back anything left uncommitted and releases the lock. Failures are logged and
 * swallowed, so callers get no exception, and findAll returns whatever rows it built before a
 * failure. Private helpers bind the statement parameters, and the flag and dates are stored as
 * text that findAll parses back.
 */
package com.melbevan.ecu.il.database;

import com.melbevan.ecu.il.model.EncryptionRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionDataService {

    /**
     * Created lazily by getInstance and holds no other state, so every caller shares one object.
     */
    private static EncryptionDataService service;
    private static final Logger log = LoggerFactory.getLogger(EncryptionDataService.class);

    public static EncryptionDataService getInstance() {
        if (Objects.isNull(service)) {
            synchronized (EncryptionDataService.class) {
                if (Objects.isNull(service)) {
                    service = new EncryptionDataService();
                }
            }
        }
        return service;
    }

    private EncryptionDataService() {
    }

    /**
     * Sets every row with is_active 'true' to 'false'; rows already 'false' are untouched, and
     * with no active rows the update changes zero rows and still commits.
     */
    public void inActivateTheActivateKeys() {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                // Must come before prepareStatement: it blocks until no other writer holds the
                // transaction lock, then disables auto-commit so nothing is written until the
                // commit below.
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(" UPDATE encryption_key SET is_active = 'false' WHERE is_active = 'true' ");
                preparedStatement.executeUpdate();
                // If executeUpdate throws, this commit is skipped and closeConnection rolls the
                // change back before turning auto-commit on again.
                connection.commit();
            }
        } catch (Exception e) {
            log.error("InActive active keys ", e);
        } finally {
            // Runs on success and failure alike; it also releases the lock that beginTransaction
            // took, so leaving it out would block every later writer.
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * There is no WHERE clause, so every key row, active or not, gets the given code.
     */
    public void updateConnectedDevice(String connectedDeviceCode) {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(" UPDATE encryption_key SET connected_device_code = ? ");
                prepareStatementConnectedDeviceUpdate(preparedStatement, connectedDeviceCode);
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Update the connected devices ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * Renumbers one row: for fromId 3 and toId 7 the helper binds 7 to the first placeholder and 3
     * to the second, giving set id = 7 where id = 3; if no row has id 3 nothing changes.
     */
    public void updateEncryptionIdById(Integer fromId, Integer toId) {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(" update encryption_key set id = ? WHERE id = ? ");
                prepareStatementUpdateId(preparedStatement, fromId, toId);
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("update encryption by id", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * Reads every key row without starting a transaction; closeConnection still takes the lock, so
     * the final close waits for any writer that is mid-transaction, and closing the statement also
     * closes its result set.
     */
    public List<EncryptionRequest> findAll() {
        List<EncryptionRequest> encryptionKeys = new ArrayList<>();
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                preparedStatement = connection.prepareStatement("select * from encryption_key");
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    EncryptionRequest request = new EncryptionRequest();
                    request.setId(resultSet.getInt("id"));
                    request.setConnectedDeviceCode(resultSet.getString("connected_device_code"));
                    request.setPsk(resultSet.getString("psk"));
                    // is_active is stored as the text true or false; parseBoolean gives true only
                    // for true in any letter case, so NULL or other text reads as inactive.
                    request.setActive(Boolean.parseBoolean(resultSet.getString("is_active")));
                    // LocalDate.parse needs ISO yyyy-MM-dd text; a NULL or other format throws,
                    // which ends the loop, and only the rows built so far are returned.
                    request.setCreatedDate(LocalDate.parse(resultSet.getString("created_date")));
                    request.setUpdatedDate(LocalDate.parse(resultSet.getString("updated_date")));
                    request.setPskId(resultSet.getInt("psk_id"));
                    encryptionKeys.add(request);
                }
            }
        } catch (Exception e) {
            log.error("Find all ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
        return encryptionKeys;
    }

    /**
     * Deletes the row with this id; a null id fails while being unboxed for setInt, which is
     * logged and rolled back.
     */
    public void deleteById(Integer id) {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(" delete from encryption_key where id = ? ");
                prepareStatementEncryptionId(preparedStatement, id);
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Delete by id ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * Removes only rows whose is_active text is exactly true.
     */
    public void deleteActiveKeys() {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(" delete from encryption_key where is_active = 'true' ");
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Delete active keys ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * Counterpart of deleteActiveKeys for the text false; rows with NULL or other is_active values
     * survive both.
     */
    public void deleteInActiveKeys() {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(" delete from encryption_key where is_active = 'false' ");
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Delete inactive keys ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * Empties the whole table in one committed statement.
     */
    public void deleteAllKeys() {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(" delete from encryption_key");
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Delete all keys ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }


    /**
     * Inserts one key with the id it carries; a null active flag or date throws while being bound,
     * before executeUpdate, so nothing is written.
     */
    public void save(EncryptionRequest request) {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement("insert into encryption_key (id,connected_device_code, psk,is_active,created_date, updated_date, psk_id) values (?,?,?,?,?,?,?)");
                insertEncryptionKey(preparedStatement, request);
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Save Exception ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * Binds in the column order of the insert in save; the flag and both dates are stored through
     * toString, which findAll reverses with parseBoolean and LocalDate.parse.
     */
    private PreparedStatement insertEncryptionKey(PreparedStatement preparedStatement, EncryptionRequest request) throws SQLException {
        preparedStatement.setInt(1, request.getId());
        preparedStatement.setString(2, request.getConnectedDeviceCode());
        preparedStatement.setString(3, request.getPsk());
        preparedStatement.setString(4, request.getActive().toString());
        preparedStatement.setString(5, request.getCreatedDate().toString());
        preparedStatement.setString(6, request.getUpdatedDate().toString());
        preparedStatement.setInt(7, request.getPskId());
        return preparedStatement;
    }

    private PreparedStatement prepareStatementEncryptionId(PreparedStatement preparedStatement, Integer id) throws SQLException {
        preparedStatement.setInt(1, id);
        return preparedStatement;
    }

    /**
     * Parameters are bound in reverse of the argument order: toId fills the SET placeholder and
     * fromId the WHERE placeholder.
     */
    private PreparedStatement prepareStatementUpdateId(PreparedStatement preparedStatement, Integer fromId, Integer toId) throws SQLException {
        preparedStatement.setInt(1, toId);
        preparedStatement.setInt(2, fromId);
        return preparedStatement;
    }

    private PreparedStatement prepareStatementConnectedDeviceUpdate(PreparedStatement preparedStatement, String connectedDeviceCode) throws SQLException {
        preparedStatement.setString(1, connectedDeviceCode);
        return preparedStatement;
    }
}
