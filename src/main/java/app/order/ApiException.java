/*
 * A checked exception carrying a string error code, which is also its message, and an integer kept
 * with it.
 */
package app.order;

/** A failure carrying an error code (also used as the exception message) and a number. */
public final class ApiException extends Exception {
    /**
     * checkout passes this code to setError to be shown on screen.
     */
    public final String errorCode;
    public final int httpStatus;

    public ApiException(String errorCode, int httpStatus) {
        super(errorCode);
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
    }
}
