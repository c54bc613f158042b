package com.bralevio.api.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class performs object I/O to files.
 */
public class ObjectIo implements ExceptionListener {

    /** the singleton instance. */
    private static ObjectIo theInstance = new ObjectIo();

    /**
     * @return the singleton instance.
     */
    public static synchronized ObjectIo getInstance() {
        return theInstance;
    }

    /**
     * @param fileName is the name of the file to be load.
     * @param classOfT is the class of the object to be returned.
     * @return the object loaded from the file.
     * @throws FileNotFoundException if the file couldn't be found.
     * @throws IOException if an I/O exception has occurred.
     */
    public static final <T> T loadAsJson(String fileName, Class<T> classOfT)
            throws FileNotFoundException, IOException {
        T obj = null;
        JsonReader jsonReader = null;
        try {
            FileReader fileReader = new FileReader(fileName);
            jsonReader = new JsonReader(fileReader);
            Gson gson = new GsonBuilder().create();
            obj = gson.fromJson(jsonReader, classOfT);
        } finally {
            if (jsonReader != null) {
                jsonReader.close();
            }
        }
        return obj;
    }

    /**
     * @param fileName is the name of the file to be saved.
     * @param obj is the object saved to the file.
     * @throws FileNotFoundException if the file couldn't be found.
     * @throws IOException if an I/O exception has occurred.
     */
    public static final void saveAsJson(String fileName, Object obj)
            throws FileNotFoundException, IOException {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(fileName);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String jsonString = gson.toJson(obj);
            fileWriter.write(jsonString);
        } finally {
            if (fileWriter != null) {
                fileWriter.close();
            }
        }
    }

    /**
     * @param fileName is the name of the file to be load.
     * @return the object loaded from the file.
     * @throws FileNotFoundException if the file could not be found.
     */
    public static final Object loadAsXml(String fileName) throws FileNotFoundException {
        Object obj = null;
        XMLDecoder xmlDecoder = null;
        try {
            FileInputStream fileInStm = new FileInputStream(fileName);
            BufferedInputStream bufInStm = new BufferedInputStream(fileInStm);
            xmlDecoder = new XMLDecoder(bufInStm);
            xmlDecoder.setExceptionListener(getInstance());
            obj = xmlDecoder.readObject();
        } finally {
            if (xmlDecoder != null) {
                xmlDecoder.setExceptionListener(null);
                xmlDecoder.close();
            }
        }
        return obj;
    }

    /**
     * @param fileName is the name of the file to be saved.
     * @param obj is the object to be saved to the file.
     * @throws FileNotFoundException if the file could not be found.
     */
    public static final void saveAsXml(String fileName, Object obj) throws FileNotFoundException {
        XMLEncoder xmlEncoder = null;
        try {
            FileOutputStream fileOutStm = new FileOutputStream(fileName);
            BufferedOutputStream bufOutStm = new BufferedOutputStream(fileOutStm);
            xmlEncoder = new XMLEncoder(bufOutStm);
            xmlEncoder.setExceptionListener(getInstance());
            xmlEncoder.writeObject(obj);
        } finally {
            if (xmlEncoder != null) {
                xmlEncoder.setExceptionListener(null);
                xmlEncoder.close();
            }
        }
    }

    /**
     * @param fileName is the name of the file to be load.
     * @return the object loaded from the file.
     * @throws FileNotFoundException if the file could not be found.
     * @throws IOException if an I/O exception has occurred.
     * @throws ClassNotFoundException if class of the object couldn't be found.
     */
    public static final Object loadSerializedObject(String fileName)
            throws FileNotFoundException, ClassNotFoundException, IOException {
        Object obj = null;
        ObjectInputStream objInStm = null;
        FileInputStream fileInStm = null;
        try {
            fileInStm = new FileInputStream(fileName);
            objInStm = new ObjectInputStream(fileInStm);
            obj = objInStm.readObject();
        } finally {
            if (objInStm != null) {
                try {
                    objInStm.close();
                } catch (IOException ex) {
                    Log.error(ex.getMessage());
                }
            } else if (fileInStm != null) {
                fileInStm.close();
            }
        }
        return obj;
    }

    /**
     * @param fileName is the name of the file to be saved.
     * @param obj is the object to be saved to the file.
     * @throws FileNotFoundException if the file could not be found.
     * @throws IOException if an I/O error occurs while writing stream header.
     */
    public static final void saveSerializedObject(String fileName, Serializable obj)
            throws FileNotFoundException, IOException {
        ObjectOutputStream objOutStm = null;
        FileOutputStream fileOutStm = null;
        try {
            fileOutStm = new FileOutputStream(fileName);
            objOutStm = new ObjectOutputStream(fileOutStm);
            objOutStm.writeObject(obj);
            objOutStm.flush();
        } finally {
            if (objOutStm != null) {
                try {
                    objOutStm.close();
                } catch (IOException ex) {
                    Log.error(ex.getMessage());
                }
            } else if (fileOutStm != null) {
                fileOutStm.close();
            }
        }
    }

    @Override
    public void exceptionThrown(Exception ex) {
        Log.error(ex);
    }
}
