-- Tables that no code creates; the OL and QR audit tables create themselves.
-- No key on id: a key rotation keeps the old and the new key under id 1 until the next handshake.
CREATE TABLE IF NOT EXISTS encryption_key (
    id INTEGER,
    connected_device_code TEXT,
    psk TEXT,
    is_active TEXT,
    created_date TEXT,
    updated_date TEXT,
    psk_id INTEGER
);

CREATE TABLE IF NOT EXISTS key_rotation_handle (
    id INTEGER,
    created_date TEXT
);
