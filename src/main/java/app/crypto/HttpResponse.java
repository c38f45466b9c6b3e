/*
 * Holds an HTTP status code and body, with helpers that test the status and format an error line.
 */
package app.crypto;

public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int code, String body) {
        this.statusCode = code;
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public boolean isSuccess() {
        return isSuccessCode(this.statusCode);
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getErrorMessage() {
        // A null body is printed as text, so status 500 with no body gives "500 null".
        return this.statusCode + " " + this.body;
    }

    public boolean hasBody() {
        return this.body != null && !this.body.isEmpty();
    }

    /**
     * Only 200, 201, 202 and 204 count as success; 203 and every other code, such as 206 or 304,
     * return false.
     */
    public static boolean isSuccessCode(int code) {
        switch (code) {
            case 200:
            case 201:
            case 202:
            case 204:
                return true;
            case 203:
            default:
                return false;
        }
    }
}
