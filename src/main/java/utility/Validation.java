package utility;

public class Validation {

    /** A value counts when it holds more than blanks. */
    public static boolean isValidString(String value) {
        return value != null && value.trim().length() > 0;
    }
}
