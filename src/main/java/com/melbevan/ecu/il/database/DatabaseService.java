package com.melbevan.ecu.il.database;

import com.melbevan.ecu.il.configuration.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseService {
    private static final Logger log = LoggerFactory.getLogger(DatabaseService.class);

    /**
     * One connection is shared by every caller. It stays null when loading the driver or opening
     * Config.DB_PATH fails, because the static block only logs the error, and callers check for
     * null.
     */
    private static Connection connection;
    private static DatabaseService database;
    /**
     * Held by a writer from beginTransaction to its closeConnection, so that no other thread
     * switches auto-commit, commits or rolls back in the middle of its transaction on the shared
     * connection.
     */
    private static final ReentrantLock transactionLock = new ReentrantLock();
    /**
     * Condition of the purges: received_date_time ("dd-MM-yyyy HH:mm:ss...") is on a day before
     * the dd-MM-yyyy day bound to the one parameter. Both are compared as yyyyMMdd text, which
     * sorts in time order.
     */
    static final String RECEIVED_BEFORE_DAY = "substr(received_date_time, 7, 4) || substr(received_date_time, 4, 2)"
            + " || substr(received_date_time, 1, 2) < substr(?1, 7, 4) || substr(?1, 4, 2) || substr(?1, 1, 2)";
    
    static {
        try {
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection(Config.DB_PATH);
            log.info("DATABASE:: Connection initialized");
        } catch (Exception e) {
            log.error("Load Sqlite connection", e);
        }
    }

    private DatabaseService() {
    }

    public static DatabaseService getInstance() {
        if (Objects.isNull(database)) {
            synchronized (DatabaseService.class) {
                if (Objects.isNull(database)) {
                    database = new DatabaseService();
                }
            }
        }
        return database;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Turns auto-commit off for the calling writer, once no other writer's transaction is open.
     */
    public void beginTransaction() throws SQLException {
        transactionLock.lock();
        connection.setAutoCommit(false);
    }

    public void closeConnection(PreparedStatement preparedStatement) {
        transactionLock.lock();
        try {
            if (Objects.nonNull(preparedStatement)) {
                preparedStatement.close();
            }
            if (Objects.nonNull(connection)) {
                // Writers turn auto-commit off for their own commit, so this turns it back on. What
                // a failed writer left uncommitted is rolled back first, not committed by the
                // switch. The shared connection itself stays open.
                if (!connection.getAutoCommit()) {
                    connection.rollback();
                }
                connection.setAutoCommit(true);
            }
        } catch (Exception e) {
            log.error("Close connection ", e);
        } finally {
            while (transactionLock.isHeldByCurrentThread()) {
                transactionLock.unlock();
            }
        }
    }
}
