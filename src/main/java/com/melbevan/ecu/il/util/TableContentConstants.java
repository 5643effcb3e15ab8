/*
 * SQL CREATE TABLE statements for three tables: open loop ticket results, raw open loop requests
 * and QR ticket validations. Each table records station and device codes, an is_entry flag, a
 * received_date_time text column and a synced column. None of them declares a key or constraint,
 * and without IF NOT EXISTS, running one against a database that already has the table fails.
 */
package com.melbevan.ecu.il.util;

public class TableContentConstants {

    /**
     * Stores fare and balance as NUMERIC and trip counts as INTEGER. scanned_date_time is NUMERIC
     * while received_date_time is TEXT, so the two times are stored differently.
     */
    public static final String OL_TICKET_DETAIL_SQL = "CREATE TABLE ol_ticket_detail (" +
            "  transaction_result TEXT, " +
            "  transaction_result_detail TEXT, " +
            "  transaction_id TEXT, " +
            "  transaction_sn TEXT, " +
            "  fare_applied NUMERIC, " +
            "  card_balance NUMERIC, " +
            "  trip_deducted INTEGER, " +
            "  trip_remaining INTEGER, " +
            "  collection_mode TEXT, " +
            "  transaction_mode TEXT, " +
            "  scanned_date_time NUMERIC, " +
            "  station_code TEXT, " +
            "  ecu_device_code TEXT, " +
            "  ol_device_code TEXT, " +
            "  acknowledgement TEXT, " +
            "  is_entry TEXT, " +
            "  received_date_time TEXT, " +
            "  synced TEXT  " +
            ");";

    /**
     * Keeps the raw request string together with the status message returned for it.
     */
    public static final String OL_TRANSACTION_DETAIL_SQL = "CREATE TABLE ol_transaction_detail (" +
            " request_string TEXT, " +
            " il_status_message TEXT, " +
            " station_Code TEXT, " +
            " ecu_device_code TEXT, " +
            " ol_device_code TEXT, " +
            " is_entry TEXT, " +
            " received_date_time TEXT, " +
            " synced TEXT " +
            ");";

    /**
     * Unlike the two open loop tables, this one has no ol_device_code column and identifies the
     * ticket by number and type.
     */
    public static final String QR_TRANSACTION_DETAIL_SQL = "CREATE TABLE qr_transaction_detail (" +
            "  ticket_number TEXT, " +
            " station_code TEXT, " +
            " ecu_device_code TEXT, " +
            " is_entry TEXT, " +
            " ticket_type TEXT, " +
            " validation_status TEXT, " +
            " il_status_message TEXT, " +
            " received_date_time TEXT, " +
            " synced TEXT " +
            ");";

}
