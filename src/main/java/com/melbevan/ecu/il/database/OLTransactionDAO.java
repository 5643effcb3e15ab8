/*
 * Persists OL transaction audit records in the SQLite table ol_transaction_detail and reads back
 * the ones not yet marked as synced. The single instance is built lazily through getInstance. Its
 * constructor checks sqlite_master, creates the table when it is absent, and then tries to add the
 * response_received_date_time column, so the schema is in place before any insert. Each write
 * method opens a transaction on DatabaseService, commits explicitly on success, and passes its
 * statement to DatabaseService.closeConnection in finally. The data methods log their exceptions
 * instead of throwing them, so callers get neither an exception nor a status.
 */
package com.melbevan.ecu.il.database;

import com.melbevan.ecu.il.model.OLTransactionAudit;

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

public class OLTransactionDAO {
    private static final Logger log = LoggerFactory.getLogger(OLTransactionDAO.class);

    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile OLTransactionDAO INSTANCE;

    /**
     * Captured once at construction and used by saveAll, findAll and the delete methods; save
     * fetches a connection from DatabaseService on every call instead.
     */
    private final Connection connection;

    private OLTransactionDAO(DatabaseService databaseService) {
        this.connection = databaseService.getConnection();
        // The table check has to run before initTable; the boxed result is unboxed by the if
        // below.
        Boolean tableAvailabilityStatus = tableAvailabilityCheck("ol_transaction_detail");
        log.error("Table Availability status {}", tableAvailabilityStatus);
        // Only initTable is guarded by this if, so the column step below runs on every
        // construction.
        if (!tableAvailabilityStatus)
            initTable();
        // A freshly created table lacks response_received_date_time, and this ALTER adds it before
        // save or saveAll insert into that column. On later starts the column already exists and
        // the failure is absorbed in initTableColumn.
        initTableColumn("ol_transaction_detail", "response_received_date_time");
    }

    private boolean tableAvailabilityCheck(String tableName) {
        // A row comes back only when a table with exactly this name exists.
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
            // The schema has no key and no response_received_date_time column, and it stores every
            // value as TEXT, booleans included.
            String createOLTxnDetailSchema = "CREATE TABLE ol_transaction_detail ("
                    + " request_string TEXT, "
                    + " il_status_message TEXT, "
                    + " station_Code TEXT, "
                    + " ecu_device_code TEXT, "
                    + " ol_device_code TEXT, "
                    + " is_entry TEXT, "
                    + " received_date_time TEXT, "
                    + " synced TEXT "
                    + ");";
            stmt.execute(createOLTxnDetailSchema);
        } catch (SQLException e) {
            log.info("Error while initiating the OLTicketDetailService with table creation", e);
        }
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock keeps two threads from both running the constructor and its DDL.
     */
    public static OLTransactionDAO getInstance() {
        if (Objects.isNull(INSTANCE)) {
            synchronized (OLTransactionDAO.class) {
                if (Objects.isNull(INSTANCE)) {
                    INSTANCE = new OLTransactionDAO(DatabaseService.getInstance());
                }
            }
        }

        return INSTANCE;
    }

    public void save(OLTransactionAudit request) {
        String sqlQuery =
                "insert into ol_transaction_detail (request_string, il_status_message, station_Code, ecu_device_code, ol_device_code, is_entry, received_date_time, response_received_date_time, synced) " +
                        "values (?,?,?,?,?,?,?,?,?)";

        PreparedStatement preparedStatement = null;
        // Fetched here rather than taken from the field. When it is null, nothing is written and
        // nothing is logged.
        Connection connection = DatabaseService.getInstance().getConnection();

        try {
            if (connection != null) {
                // The transaction is ended by the explicit commit below. If prepare or execute
                // throws, the commit is skipped and the exception is only logged.
                DatabaseService.getInstance().beginTransaction();

                preparedStatement = connection.prepareStatement(sqlQuery);
                // Rows written by save always get synced 'false', so findAll will return them.
                insertPrepareStatement(preparedStatement, request, false);
                preparedStatement.executeUpdate();
                connection.commit();
                log.info("Inserted Ticket Number :{}", request.getRequestString());
            }
        } catch (Exception e) {
            log.error("Save Exception ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    /**
     * Inserts every element as one JDBC batch under a single commit, with isSynced applied to all
     * rows. An exception before the commit leaves it unreached and is only logged. An empty list
     * executes an empty batch.
     */
    public void saveAll(List<OLTransactionAudit> transactions, Boolean isSynced) {
        String sqlQuery =
                "insert into ol_transaction_detail (request_string, il_status_message, station_Code, ecu_device_code, ol_device_code, is_entry, received_date_time, response_received_date_time, synced) " +
                        "values (?,?,?,?,?,?,?,?,?)";

        PreparedStatement pstmt = null;
        try {
            DatabaseService.getInstance().beginTransaction();
            pstmt = connection.prepareStatement(sqlQuery);
            for (OLTransactionAudit transaction : transactions) {
                // The same statement is rebound for each element; addBatch records the current
                // parameters before the next element overwrites them.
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

    public List<OLTransactionAudit> findAll() {
        List<OLTransactionAudit> ticketList = new ArrayList<>();
        PreparedStatement preparedStatement = null;
        try {
            if (this.connection != null) {
                // A row counts as pending when synced holds the text 'false' or is NULL; rows
                // saved with isSynced true are excluded.
                preparedStatement = this.connection.prepareStatement("select * from ol_transaction_detail where synced = 'false' or synced is NULL ");
                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    OLTransactionAudit transaction = new OLTransactionAudit();
                    transaction.setRequestString(resultSet.getString("request_string"));
                    transaction.setIlStatusMessage(resultSet.getString("il_status_message"));
                    transaction.setStationCode(resultSet.getString("station_Code"));
                    transaction.setEcuDeviceCode(resultSet.getString("ecu_device_code"));
                    transaction.setOlDeviceCode(resultSet.getString("ol_device_code"));
                    // Boolean.parseBoolean returns true only for the text 'true', ignoring case,
                    // so NULL or any other stored text reads back as false.
                    transaction.setEntry(Boolean.parseBoolean(resultSet.getString("is_entry")));
                    transaction.setReceivedDateTime(resultSet.getString("received_date_time"));
                    transaction.setResponseReceivedTime(resultSet.getString("response_received_date_time"));
                    // A NULL synced, which this query also selects, therefore comes back as false.
                    transaction.setSynced(Boolean.parseBoolean(resultSet.getString("synced")));
                    ticketList.add(transaction);
                }
            }
        } catch (Exception e) {
            log.error("Find all ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
        // Empty when the connection is null or the query fails; partial if a row fails after
        // earlier rows were added.
        return ticketList;
    }

    public void deleteAll() {
        PreparedStatement pstmt = null;

        try {
            if (this.connection != null) {
                DatabaseService.getInstance().beginTransaction();
                // Uses the same filter as findAll, so it removes pending rows and leaves synced
                // ones for deleteSyncedTicketsByDate.
                String query = "delete from ol_transaction_detail where synced = 'false' or synced is NULL ";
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
                // RECEIVED_BEFORE_DAY supplies the date condition with one placeholder, bound at
                // index 1 below. The synced 'true' condition keeps unsynced rows even when they
                // are old.
                pstmt = this.connection.prepareStatement("" +
                        " DELETE from ol_transaction_detail where " +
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
     * Binds all nine placeholders in the order of the INSERT column list shared by save and
     * saveAll. For example, index 6 gets is_entry as 'true' or 'false', index 8 the response time,
     * and index 9 the sync flag as text. Returns the same statement it was given.
     */
    private PreparedStatement insertPrepareStatement(PreparedStatement preparedStatement, OLTransactionAudit request, Boolean isSynced) throws SQLException {
        preparedStatement.setString(1, request.getRequestString());
        preparedStatement.setString(2, request.getIlStatusMessage());
        preparedStatement.setString(3, request.getStationCode());
        preparedStatement.setString(4, request.getEcuDeviceCode());
        preparedStatement.setString(5, request.getOlDeviceCode());
        preparedStatement.setString(6, String.valueOf(request.isEntry()));
        preparedStatement.setString(7, request.getReceivedDateTime());
        preparedStatement.setString(8, request.getResponseReceivedTime());
        preparedStatement.setString(9, String.valueOf(isSynced));
        return preparedStatement;
    }

    private void initTableColumn(String tableName, String columnName) {
        try (Statement stmt = connection.createStatement()) {
            // SQLite rejects ADD COLUMN for a column that already exists, so after the first
            // successful run this throws on every construction and lands in the catch.
            String query = "alter table " + tableName + " add column " + columnName+ " TEXT;";
            stmt.execute(query);
            log.info("{} table column name {} created successfully", tableName, columnName);
        } catch (SQLException e) {
            log.error("Error while initiating the OLTransactionDao with table Column name {}", columnName);
        }
    }
}
