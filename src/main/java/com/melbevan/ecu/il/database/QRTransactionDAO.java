/*
 * Persists QR ticket validation audits in the SQLite table qr_transaction_detail and returns the
 * rows still waiting to be synced. The table is created on first construction of the lazily built
 * singleton. save inserts one row with synced 'false' and calls itself again on failure, up to a
 * fixed retry count. saveAll writes a list as one batch with a caller-chosen sync flag. findAll
 * and deleteAll share the pending-row filter, while deleteSyncedTicketsByDate prunes synced rows
 * received before a given day. Each data method logs its exceptions rather than throwing them.
 */
package com.melbevan.ecu.il.database;

import com.melbevan.ecu.il.model.QRTransactionAudit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRTransactionDAO {
    private static final Logger log = LoggerFactory.getLogger(QRTransactionDAO.class);

    /**
     * Volatile, as the double-checked locking in getInstance requires.
     */
    private static volatile QRTransactionDAO INSTANCE;

    /**
     * Taken from DatabaseService at construction. save fetches its own connection from
     * DatabaseService on each call, while the other data methods use this field.
     */
    private final Connection connection;

    private QRTransactionDAO(DatabaseService databaseService) {
        this.connection = databaseService.getConnection();
        Boolean tableAvailabilityStatus = tableAvailabilityCheck("qr_transaction_detail");
        log.error("Table Availability status {}", tableAvailabilityStatus);
        // Only table creation happens here, with no later column step, since the created schema
        // already holds all nine columns of the insert list.
        if (!tableAvailabilityStatus)
            initTable();
    }

    private boolean tableAvailabilityCheck(String tableName) {
        // Returns a row only when a table with this exact name is listed in sqlite_master.
        String tableExists = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + tableName + "';";
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(tableExists)) {
            // Throws when the query returned no row, i.e. the table does not exist
            resultSet.getString(1);
            return true;
        } catch (Exception e) {
            log.error("{} Table Not Found", tableName);
            return false;
        }
    }

    private void initTable() {
        try (Statement stmt = connection.createStatement()) {
            // Nine TEXT columns and no key; booleans are stored in their text form.
            String createQRTxnDetailSchema =
                    "CREATE TABLE qr_transaction_detail ( "
                    + " ticket_number TEXT, "
                    + " station_code TEXT, "
                    + " ecu_device_code TEXT, "
                    + " is_entry TEXT, "
                    + " ticket_type TEXT, "
                    + " validation_status TEXT, "
                    + " il_status_message TEXT, "
                    + " received_date_time TEXT, "
                    + " synced TEXT "
                    + ");";
            stmt.execute(createQRTxnDetailSchema);
        } catch (SQLException e) {
            log.info("Error while initiating the QRTransactionDetailService with table creation", e);
        }
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check lets only one
     * thread run the constructor.
     */
    public static QRTransactionDAO getInstance() {
        if (Objects.isNull(INSTANCE)) {
            synchronized (QRTransactionDAO.class) {
                if (Objects.isNull(INSTANCE)) {
                    INSTANCE = new QRTransactionDAO(DatabaseService.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    public void save(QRTransactionAudit transaction, Integer retryCount) {
        log.info("Ticket number :{}. Retry count {}", transaction.getTicketNumber(), retryCount);

        // With a starting count of 0, calls run with 0, 1 and 2, so there are at most three
        // attempts. A call with 3 only logs and returns without touching the database.
        if (retryCount > 2) {
            log.info("Failed to save the QR audit transaction. ticket number :{}", transaction.getTicketNumber());
            return;
        }

        String sqlQuery =
                "insert into qr_transaction_detail (ticket_number, station_code, ecu_device_code, is_entry, ticket_type, validation_status, il_status_message, received_date_time, synced) " +
                        "values (?,?,?,?,?,?,?,?,?)";

        PreparedStatement preparedStatement = null;
        // When this is null the try body does nothing and no retry follows, because retries are
        // triggered only by an exception.
        Connection connection = DatabaseService.getInstance().getConnection();

        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();

                preparedStatement = connection.prepareStatement(sqlQuery);
                // save always stores synced as 'false', so the row is pending for findAll.
                insertPrepareStatement(preparedStatement, transaction, false);
                preparedStatement.executeUpdate();
                connection.commit();
                log.info("Inserted Ticket Number :{}", transaction.getTicketNumber());
            }
        } catch (Exception e) {
            log.error("Save Exception ", e);
            // The retry runs inside the catch, before this attempt's finally block passes its
            // statement to closeConnection, and each retry begins a new transaction.
            this.save(transaction, retryCount + 1);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * Writes all elements as one batch under a single commit, giving every row the same isSynced
     * value.
     */
    public void saveAll(List<QRTransactionAudit> transactions, Boolean isSynced) {
        String sqlQuery =
                "insert into qr_transaction_detail (ticket_number, station_code, ecu_device_code, is_entry, ticket_type, validation_status, il_status_message, received_date_time, synced) " +
                        "values (?,?,?,?,?,?,?,?,?)";

        PreparedStatement pstmt = null;
        try {
            DatabaseService.getInstance().beginTransaction();
            pstmt = connection.prepareStatement(sqlQuery);
            for (QRTransactionAudit transaction : transactions) {
                // Each element rebinds the shared statement before addBatch records its
                // parameters.
                insertPrepareStatement(pstmt, transaction, isSynced);
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            connection.commit();
        } catch (Exception e) {
            log.error("Save Exception ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(pstmt);
        }
    }

    public List<QRTransactionAudit> findAll() {
        List<QRTransactionAudit> transactions = new ArrayList<>();
        PreparedStatement preparedStatement = null;
        try {
            if (this.connection != null) {
                // Pending means synced is stored as 'false' or is NULL.
                preparedStatement = this.connection.prepareStatement("select * from qr_transaction_detail where synced = 'false' or synced is NULL ");
                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    QRTransactionAudit transaction = new QRTransactionAudit();
                    transaction.setTicketNumber(resultSet.getString("ticket_number"));
                    transaction.setStationCode(resultSet.getString("station_code"));
                    transaction.setEcuDeviceCode(resultSet.getString("ecu_device_code"));
                    // parseBoolean gives true only for 'true', ignoring case, so NULL and any
                    // other text read as false, including a NULL synced.
                    transaction.setEntry(Boolean.parseBoolean(resultSet.getString("is_entry")));
                    transaction.setTicketType(resultSet.getString("ticket_type"));
                    transaction.setValidationStatus(resultSet.getString("validation_status"));
                    transaction.setIlStatusMessage(resultSet.getString("il_status_message"));
                    transaction.setReceivedDateTime(resultSet.getString("received_date_time"));
                    transaction.setSynced(Boolean.parseBoolean(resultSet.getString("synced")));
                    transactions.add(transaction);
                }
            }
        } catch (Exception e) {
            log.error("Find all ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
        // Empty when the connection is null or the query fails before any row is read.
        return transactions;
    }

    public void deleteAll() {
        PreparedStatement pstmt = null;

        try {
            if (this.connection != null) {
                DatabaseService.getInstance().beginTransaction();
                // Same filter as findAll: deletes pending rows and keeps synced ones.
                String query = "delete from qr_transaction_detail where synced = 'false' or synced is NULL ";
                pstmt = this.connection.prepareStatement(query);
                pstmt.execute();
                this.connection.commit();
            }
        } catch (Exception e) {
            log.error("Delete all ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(pstmt);
        }
    }

    /**
     * Removes synced rows received before the given dd-MM-yyyy day.
     */
    public void deleteSyncedTicketsByDate(String syncDeleteEndDate) {
        PreparedStatement pstmt = null;

        try {
            if (this.connection != null) {
                DatabaseService.getInstance().beginTransaction();
                // The condition from DatabaseService.RECEIVED_BEFORE_DAY carries the single
                // placeholder bound at index 1; of the matching rows, only those with synced
                // 'true' are removed.
                pstmt = this.connection.prepareStatement("" +
                        " DELETE from qr_transaction_detail where " +
                        DatabaseService.RECEIVED_BEFORE_DAY +
                        " and synced = 'true' ");
                pstmt.setString(1, syncDeleteEndDate);
                pstmt.execute();
                this.connection.commit();
            }
        } catch (Exception e) {
            log.error("Delete synced tickets by date ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(pstmt);
        }
    }

    /**
     * Binds the nine placeholders in INSERT column order. Index 4 receives is_entry and index 9
     * the sync flag, each as 'true' or 'false'.
     */
    private PreparedStatement insertPrepareStatement(PreparedStatement preparedStatement, QRTransactionAudit transaction, boolean isSynced) throws SQLException {
        preparedStatement.setString(1, transaction.getTicketNumber());
        preparedStatement.setString(2, transaction.getStationCode());
        preparedStatement.setString(3, transaction.getEcuDeviceCode());
        preparedStatement.setString(4, String.valueOf(transaction.isEntry()));
        preparedStatement.setString(5, transaction.getTicketType());
        preparedStatement.setString(6, transaction.getValidationStatus());
        preparedStatement.setString(7, transaction.getIlStatusMessage());
        preparedStatement.setString(8, transaction.getReceivedDateTime());
        preparedStatement.setString(9, String.valueOf(isSynced));
        return preparedStatement;
    }

}
