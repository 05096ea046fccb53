package ru.pelraro.ecommerce.mobile.mrgservice;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * A list that can store objects of any type, and be kept in a file.
 */
public class CustomList extends ArrayList<Object> {
    /**
     * Declared for ArrayList's Serializable contract.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null when there is no such file or it holds no list.
     */
    public static CustomList open(String path) {
        // A missing file, a read error or an object of another type all give null rather than an
        // exception.
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                return (CustomList) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public boolean save(String path) {
        try {
            // Overwrites the file at path; on false the error is already logged and the file may
            // hold a partial write.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            try {
                out.writeObject(this);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            CustomLog.error(e);
            return false;
        }
    }
}
