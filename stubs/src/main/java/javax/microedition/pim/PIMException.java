package javax.microedition.pim;

/**
 * Stands in for the JSR-75 PIMException: a contact list that cannot be opened
 * (the contacts file of the PIM stand-in is missing or unreadable).
 */
public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
