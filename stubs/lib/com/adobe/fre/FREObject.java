// Stand-in for the Adobe AIR runtime's Java API (see FREContext).
package com.adobe.fre;

/** An ActionScript value as Java sees it. */
public class FREObject {

    private final Object value;

    protected FREObject(Object value) {
        this.value = value;
    }

    /**
     * Unlike the AIR runtime, this stub never throws FREWrongThreadException, whatever thread
     * calls it.
     */
    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof Number)) {
            throw new FRETypeMismatchException();
        }
        return ((Number) value).intValue();
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof String)) {
            throw new FRETypeMismatchException();
        }
        return (String) value;
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!(value instanceof Boolean)) {
            throw new FRETypeMismatchException();
        }
        return (Boolean) value;
    }
}
