/*
 * Stores ticket transactions in the ol_ticket_detail table and hands back the ones not yet synced.
 * The singleton captures the shared connection from DatabaseService when first built and creates
 * the table if the sqlite_master lookup fails. Writers follow the DatabaseService order of
 * beginTransaction, statement, commit, then closeConnection in finally, which rolls back on
 * failure and releases the shared lock; errors are logged and not rethrown. Rows count as unsynced
 * when synced is the text false or NULL, the test that findAll and deleteAll both use, while the
 * dated purge removes only rows marked true.
 */
package com.melbevan.ecu.il.database;

import com.melbevan.ecu.il.model.olclient.OLTicketDetail;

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

public class OLTicketDetailDAO {

    private static final Logger log = LoggerFactory.getLogger(OLTicketDetailDAO.class);

    private static OLTicketDetailDAO INSTANCE;

    /**
     * Taken once in the constructor, so it is the same shared connection the other data services
     * use; it is null if the SQLite connection failed to open.
     */
    private final Connection connection;

    /**
     * Runs once inside the getInstance lock, so the table check and creation happen before the
     * instance is handed out.
     */
    private OLTicketDetailDAO(DatabaseService databaseService) {
        this.connection = databaseService.getConnection();
        Boolean tableAvailabilityStatus = tableAvailabilityCheck("ol_ticket_detail");
        log.error("Table Availability status {}",tableAvailabilityStatus);
        if(!tableAvailabilityStatus) {
            initTable();
        }
    }

    /**
     * Any exception in the lookup, not only a missing table, counts as absent, and the constructor
     * then tries to create the table.
     */
    private boolean tableAvailabilityCheck(String tableName) {
        String tableExists = "SELECT name FROM sqlite_master WHERE type='table' AND name='"+tableName+"';";
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(tableExists)) {
            // Reading the first column fails when the table does not exist
            resultSet.getString(1);
            return true;
        } catch (Exception ex) {
            log.error("{} Table Not Found",tableName);
            return false;
        }
    }

    /**
     * Column names here must match the insert in save and saveAll and the reads in findAll. A
     * failure, such as the table already existing, is logged and not rethrown.
     */
    private void initTable() {
        try (Statement stmt = connection.createStatement()) {
            stmt.execute("CREATE TABLE " + "ol_ticket_detail" + " (  "
                    + "transaction_result TEXT,  "
                    + " transaction_result_detail TEXT,  "
                    + " transaction_id TEXT,   "
                    + "transaction_sn TEXT,  "
                    + " fare_applied NUMERIC,   "
                    + "card_balance NUMERIC,   "
                    + "trip_deducted INTEGER,   "
                    + "trip_remaining INTEGER,  "
                    + " collection_mode TEXT,  "
                    + " transaction_mode TEXT,  "
                    + " scanned_date_time NUMERIC,   "
                    + "station_code TEXT,   "
                    + "ecu_device_code TEXT,   "
                    + "ol_device_code TEXT,   "
                    + "acknowledgement TEXT,  "
                    + " is_entry TEXT,   "
                    + "received_date_time TEXT,   "
                    + "synced TEXT"
                    + "  );");
        } catch (SQLException e) {
            log.info("Error while initiating the OLTicketDetailService with table creation", e);
        }
    }

    public static OLTicketDetailDAO getInstance() {
        if (Objects.isNull(INSTANCE)) {
            synchronized (OLTicketDetailDAO.class) {
                if (Objects.isNull(INSTANCE)) {
                    INSTANCE = new OLTicketDetailDAO( DatabaseService.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns only unsynced rows, and each comes back with synced false, since parseBoolean turns
     * both 'false' and NULL into false. No transaction is opened, but closeConnection still waits
     * on the shared lock and closes the result set along with its statement.
     */
    public List<OLTicketDetail> findAll() {
        List<OLTicketDetail> ticketList = new ArrayList<>();
        PreparedStatement preparedStatement = null;
        try {
            if (connection != null) {
                preparedStatement = connection.prepareStatement("select * from ol_ticket_detail where synced = 'false' or synced is NULL ");
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()) {
                    OLTicketDetail ticketDetail = new OLTicketDetail();
                    ticketDetail.setTransactionResult(resultSet.getString("transaction_result"));
                    ticketDetail.setTransactionResultDetail(resultSet.getString("transaction_result_detail"));
                    ticketDetail.setTransactionId(resultSet.getString("transaction_id"));
                    ticketDetail.setTransactionSn(resultSet.getString("transaction_sn"));
                    // getDouble and getInt return 0 for NULL columns, so a missing fare, balance
                    // or trip count reads as zero.
                    ticketDetail.setFareApplied(resultSet.getDouble("fare_applied"));
                    ticketDetail.setCardBalance(resultSet.getDouble("card_balance"));
                    ticketDetail.setTripDeducted(resultSet.getInt("trip_deducted"));
                    ticketDetail.setTripRemaining(resultSet.getInt("trip_remaining"));
                    ticketDetail.setCollectionMode(resultSet.getString("collection_mode"));
                    ticketDetail.setTransactionMode(resultSet.getString("transaction_mode"));
                    ticketDetail.setScannedDateTime(resultSet.getString("scanned_date_time"));
                    ticketDetail.setStationCode(resultSet.getString("station_code"));
                    ticketDetail.setEcuDeviceCode(resultSet.getString("ecu_device_code"));
                    ticketDetail.setOlDeviceCode(resultSet.getString("ol_device_code"));
                    ticketDetail.setAcknowledgement(resultSet.getString("acknowledgement"));
                    // is_entry is the text written by insertPrepareStatement; anything but true,
                    // including NULL, reads as false.
                    ticketDetail.setEntry(Boolean.parseBoolean(resultSet.getString("is_entry")));
                    ticketDetail.setReceivedDateTime(resultSet.getString("received_date_time"));
                    ticketDetail.setSynced(Boolean.parseBoolean(resultSet.getString("synced")));
                    ticketList.add(ticketDetail);
                }
            }
        } catch (Exception e) {
            log.error("Find all ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
        return ticketList;
    }

    /**
     * Inserts the whole list as one batch inside one transaction, so either every row is committed
     * or, on any failure, closeConnection rolls all of them back. An empty list adds no rows.
     */
    public void saveAll(List<OLTicketDetail> ticketDetails,Boolean isSynced) {
        String sqlQuery = "insert into ol_ticket_detail (transaction_result,transaction_result_detail,transaction_id,transaction_sn,fare_applied,card_balance,trip_deducted,trip_remaining,"
                + "collection_mode,transaction_mode,scanned_date_time,station_code,ecu_device_code,ol_device_code,acknowledgement,is_entry,received_date_time,synced) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        PreparedStatement pstmt = null;
        try {
            DatabaseService.getInstance().beginTransaction();
            pstmt = connection.prepareStatement(sqlQuery);
            for (OLTicketDetail olTicketDetail : ticketDetails) {
                // The same flag goes on every row; String.valueOf stores true or false, and a null
                // isSynced is stored as the text null, which neither findAll nor the dated purge
                // selects.
                insertPrepareStatement(pstmt,olTicketDetail,isSynced);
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

    /**
     * Single-row insert that is always marked unsynced, so the row shows up in findAll until
     * deleteAll removes it.
     */
    public void save(OLTicketDetail request) {
        String sqlQuery = "insert into ol_ticket_detail (transaction_result,transaction_result_detail,transaction_id,transaction_sn,fare_applied,card_balance,trip_deducted,trip_remaining,"
                + "collection_mode,transaction_mode,scanned_date_time,station_code,ecu_device_code,ol_device_code,acknowledgement,is_entry,received_date_time,synced) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        PreparedStatement preparedStatement = null;
        // Fetches the shared connection again; it is the same object as the field, since
        // DatabaseService sets it once when the class loads.
        Connection connection = DatabaseService.getInstance().getConnection();
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(sqlQuery);
                insertPrepareStatement(preparedStatement, request, false);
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
     * Removes only the unsynced rows, the same condition findAll reads, leaving synced rows for
     * deleteSyncedTicketsByDate.
     */
    public void deleteAll() {
        PreparedStatement pstmt = null;
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                String query = "delete from ol_ticket_detail where synced = 'false' or synced is NULL ";
                pstmt = connection.prepareStatement(query);
                pstmt.execute();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("deleteAll", e);
        } finally {
            DatabaseService.getInstance().closeConnection(pstmt);
        }
    }

    /**
     * syncDeleteEndDate must be dd-MM-yyyy, since RECEIVED_BEFORE_DAY picks its characters by
     * position; the comparison is strict, so rows received on that day itself are kept, and
     * unsynced rows are never removed here.
     */
    public void deleteSyncedTicketsByDate(String syncDeleteEndDate) {
        PreparedStatement pstmt = null;
        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                // Deletes synced rows received before the given dd-MM-yyyy day.
                pstmt = connection.prepareStatement(" DELETE from ol_ticket_detail where " + DatabaseService.RECEIVED_BEFORE_DAY + " and synced = 'true'");
                // The condition refers to the value as ?1 several times; binding index 1 once
                // fills all of them.
                pstmt.setString(1, syncDeleteEndDate);
                pstmt.execute();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Delete synced tickets by date ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(pstmt);
        }
    }

    /**
     * Index order follows the column list of the insert SQL in save and saveAll; changing either
     * means changing both. is_entry and synced go in as true or false text, the form findAll
     * parses back.
     */
    private PreparedStatement insertPrepareStatement(PreparedStatement preparedStatement, OLTicketDetail request, Boolean isSynced) throws SQLException {
        preparedStatement.setString(1, request.getTransactionResult());
        preparedStatement.setString(2, request.getTransactionResultDetail());
        preparedStatement.setString(3, request.getTransactionId());
        preparedStatement.setString(4, request.getTransactionSn());
        preparedStatement.setDouble(5, request.getFareApplied());
        preparedStatement.setDouble(6, request.getCardBalance());
        preparedStatement.setInt(7, request.getTripDeducted());
        preparedStatement.setInt(8, request.getTripRemaining());
        preparedStatement.setString(9, request.getCollectionMode());
        preparedStatement.setString(10, request.getTransactionMode());
        preparedStatement.setString(11, request.getScannedDateTime());
        preparedStatement.setString(12, request.getStationCode());
        preparedStatement.setString(13, request.getEcuDeviceCode());
        preparedStatement.setString(14, request.getOlDeviceCode());
        preparedStatement.setString(15, request.getAcknowledgement());
        preparedStatement.setString(16, String.valueOf(request.isEntry()));
        preparedStatement.setString(17, request.getReceivedDateTime());
        preparedStatement.setString(18, String.valueOf(isSynced));
        return preparedStatement;
    }
}
