package com.melbevan.ecu.il.database;

import com.melbevan.ecu.il.configuration.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Objects;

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
    
    static {
        try {
            Class.forName("org.sqlite.JDBC");
            var dbURL = Config.DB_PATH;
            connection = DriverManager.getConnection(dbURL);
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

    public void closeConnection(PreparedStatement preparedStatement) {
        try {
            if (Objects.nonNull(preparedStatement)) {
                preparedStatement.close();
            }
            if (Objects.nonNull(connection)) {
                // Writers turn auto-commit off for their own commit, so this turns it back on. The
                // shared connection itself stays open.
                connection.setAutoCommit(true);
            }
        } catch (Exception e) {
            log.error("Close connection ", e);
        }
    }
}
