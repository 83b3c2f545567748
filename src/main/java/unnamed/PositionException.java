/*
 * Exception whose message joins the given text with the parser's position description and which
 * holds an optional nested cause. When a cause is present, printStackTrace prints the message
 * followed by the cause's trace.
 */
package unnamed;

public final class PositionException extends Exception {
    private Throwable cause = null;

    public PositionException(String message, org.xmlpull.v1.XmlPullParser tokenSource, Throwable cause) {
        // Builds message + " " followed by "(position:" + description + ") ". Each part is left
        // out when its source is null.
        super(new StringBuffer(String.valueOf(message != null ? new StringBuffer(String.valueOf(message)).append(" ").toString() : "")).append(tokenSource != null ? new StringBuffer("(position:").append(tokenSource.getPositionDescription()).append(") ").toString() : "").append("").toString());
        this.cause = cause;
    }

    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            // Locking System.err keeps the message line and the cause's trace together.
            synchronized (System.err) {
                System.err.println(new StringBuffer(String.valueOf(super.getMessage())).append("; nested exception is:").toString());
                cause.printStackTrace();
            }
        }
    }
}
