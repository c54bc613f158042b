package com.bralevio.api.util;

import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This class manages map of parameters.
 */
public class ParamMap extends TreeMap<String, String> {

    /**
     * A constructor.
     */
    public ParamMap() {
        super();
    }

    /**
     * A constructor.
     *
     * @param externalForm contains parameters in external form.
     */
    public ParamMap(String externalForm) {
        super();
        applyExternalForm(externalForm);
    }

    /**
     * @return all parameters in external form.
     */
    public String toExternalForm() {

        StringBuilder sb = new StringBuilder();

        Set<Map.Entry<String, String>> entries = entrySet();
        for (Map.Entry<String, String> mapEntry : entries) {

            sb.append(mapEntry.getKey());
            sb.append("=");
            sb.append(mapEntry.getValue());
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Converts external form of parameter to internal map.
     *
     * @param externalForm contains parameters in external form.
     */
    public void applyExternalForm(String externalForm) {
        clearAllParameters();
        if (externalForm == null) {
            return;
        }

        StringTokenizer st = new StringTokenizer(externalForm, ";");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            String[] param = token.split("=", 2);
            if (param.length != 2) {
                continue;
            }
            setString(param[0], param[1]);
        }
    }

    /**
     * @param type is the type to be found.
     * @return the String value for the type.
     */
    public String getString(String type) {
        String value = null;
        value = get(type);

        return value;
    }

    /**
     * @param type is the type to be found.
     * @return the Boolean value for the type.
     */
    public boolean getBoolean(String type) {
        boolean value = false;
        String str = getString(type);
        if ((str != null) && (str.equals("true"))) {
            value = true;
        }

        return value;
    }

    /**
     * @param type is the type to be found.
     * @return the Integer value for the type.
     */
    public int getInteger(String type) {
        int value = 0;
        String str = getString(type);
        if (str != null) {
            try {
                value = Integer.parseInt(str);
            }
            catch (NumberFormatException ex) {
                value = 0;
            }
        }

        return value;
    }

    /**
     * @param type is the type to be found.
     * @return the Integer value computed from Hex String for the type.
     */
    public int getIntegerFromHexString(String type) {
        int value = 0;
        String str = getString(type);
        if (str != null) {
            try {
                value = Integer.parseUnsignedInt(str, 16);
            }
            catch (NumberFormatException ex) {
                value = 0;
            }
        }

        return value;
    }

    /**
     * @param type is the type to be found.
     * @return the Long value for the type.
     */
    public long getLong(String type) {
        long value = 0;
        String str = getString(type);
        if (str != null) {
            try {
                value = Long.parseLong(str);
            }
            catch (NumberFormatException ex) {
                value = 0;
            }
        }

        return value;
    }

    /**
     * @param type is the type to be found.
     * @return the Double value for the type.
     */
    public double getDouble(String type) {
        double value = 0;
        String str = getString(type);
        if (str != null) {
            try {
                value = Double.parseDouble(str);
            }
            catch (NumberFormatException ex) {
                value = 0;
            }
        }

        return value;
    }

    /**
     * @param type is the type to be set or replaced.
     * @param value is the new value of the type.
     */
    public void setString(String type, String value) {
        put(type, value);
    }

    /**
     * @param type is the type to be set or replaced.
     * @param value is the new value of the type.
     */
    public void setBoolean(String type, boolean value) {
        setString(type, Boolean.toString(value));
    }

    /**
     * @param type is the type to be set or replaced.
     * @param value is the new value of the type.
     */
    public void setInteger(String type, int value) {
        setString(type, Integer.toString(value));
    }

    /**
     * @param type is the type to be set or replaced.
     * @param value is the new value of the type.
     */
    public void setLong(String type, long value) {
        setString(type, Long.toString(value));
    }

    /**
     * @param type is the type to be set or replaced.
     * @param value is the new value of the type.
     */
    public void setDouble(String type, double value) {
        setString(type, Double.toString(value));
    }

    /**
     * @param type is the type to be removed.
     */
    public void removeParameter(String type) {
        remove(type);
    }

    /**
     * Clears all parameters.
     */
    public void clearAllParameters() {
        clear();
    }
}
