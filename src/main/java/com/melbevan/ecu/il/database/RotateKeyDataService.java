/*
 * Stores and reads key rotation handle records, each an integer id plus a creation date, in the
 * key_rotation_handle table. A lazily created singleton exposes findAll, deleteAll and save. Each
 * of them fetches the connection from DatabaseService per call, wraps writes in a transaction that
 * is committed explicitly, and logs errors instead of throwing them. Dates are written with
 * LocalDate.toString and read back with LocalDate.parse, both of which use the ISO yyyy-MM-dd
 * form.
 */
package com.melbevan.ecu.il.database;

import com.melbevan.ecu.il.model.KeyRotationHandleRequest;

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

public class RotateKeyDataService {

    private static RotateKeyDataService service;
    private static final Logger log = LoggerFactory.getLogger(RotateKeyDataService.class);

    /**
     * The outer check skips the lock after creation; the inner check keeps a second thread from
     * running the constructor again.
     */
    public static RotateKeyDataService getInstance() {
        if (Objects.isNull(service)) {
            synchronized (RotateKeyDataService.class) {
                if (Objects.isNull(service)) {
                    service = new RotateKeyDataService();
                }
            }
        }
        return service;
    }

    /**
     * Nothing creates key_rotation_handle here, so the table has to exist already; otherwise every
     * query fails and is only logged.
     */
    private RotateKeyDataService() { }

    public List<KeyRotationHandleRequest> findAll() {
        List<KeyRotationHandleRequest> response = new ArrayList<>();
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();

        try {
            if (connection != null) {
                preparedStatement = connection.prepareStatement("select * from key_rotation_handle");

                ResultSet resultSet = preparedStatement.executeQuery();

                while (resultSet.next()) {
                    KeyRotationHandleRequest request = new KeyRotationHandleRequest();
                    request.setId(resultSet.getInt("id"));
                    // Text that is not in ISO date form throws here, and the catch then returns
                    // the rows collected so far.
                    request.setCreatedDate(LocalDate.parse(resultSet.getString("created_date")));
                    response.add(request);
                }
            }
        } catch (Exception e) {
            log.error("Find all ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
        // Empty when the connection is null or the table cannot be queried.
        return response;
    }

    public void deleteAll(){
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();

        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();
                preparedStatement = connection.prepareStatement(
                        " delete from key_rotation_handle");
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Delete all ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    public void save(KeyRotationHandleRequest request) {
        PreparedStatement preparedStatement = null;
        Connection connection = DatabaseService.getInstance().getConnection();

        try {
            if (connection != null) {
                DatabaseService.getInstance().beginTransaction();

                preparedStatement = connection.prepareStatement(
                        "insert into key_rotation_handle (id,created_date) values (?,?)");
                insertKeyRotationHandle(preparedStatement, request);
                preparedStatement.executeUpdate();
                connection.commit();
            }
        } catch (Exception e) {
            log.error("Save Exception ", e);
        } finally {
            DatabaseService.getInstance().closeConnection(preparedStatement);
        }
    }

    private PreparedStatement insertKeyRotationHandle(PreparedStatement preparedStatement,KeyRotationHandleRequest request) throws SQLException {
        preparedStatement.setInt(1, request.getId());
        // LocalDate.toString produces the ISO form that findAll parses back.
        preparedStatement.setString(2, request.getCreatedDate().toString());
        return preparedStatement;
    }
}
