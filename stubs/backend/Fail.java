// Stand-in for the app's backend: a failure an endpoint answers with, as the envelope
// {success: false, errorCode, message}.
package backend;

public class Fail extends RuntimeException {
    public final String code;

    public Fail(String code, String message) {
        super(message);
        this.code = code;
    }
}
