/*
 * Saves one named integer at a time, rewriting the record that has the same key or adding a new
 * one. Failures are printed and otherwise ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Named numbers kept in the RecordStore "settings", one record of key and value each.
 */
public final class Settings {
    public static final void put(String key, int value) {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Each record is the key in modified UTF-8 followed by the value as a 4-byte int.
            out.writeUTF(key);
            out.writeInt(value);
            byte[] record = bytes.toByteArray();
            int id = -1;
            // Record ids run from 1 up to just below getNextRecordID. The ids of deleted records
            // throw on getRecord and are skipped, and if several records share the key, the last
            // one found is rewritten.
            for (int i = 1; i < store.getNextRecordID(); i++) {
                try {
                    if (new DataInputStream(new ByteArrayInputStream(store.getRecord(i))).readUTF().equals(key)) {
                        id = i;
                    }
                } catch (Exception deleted) {
                }
            }
            if (id < 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(id, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
