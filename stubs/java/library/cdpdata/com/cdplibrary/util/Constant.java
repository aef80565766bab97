/* Plain stand-in for the CDP cloud identity service (library.cdpdata.com.cdplibrary), which can not be had here.
 * The extra names under which the liveness screen takes its key and secret, and placeholder values. */
package library.cdpdata.com.cdplibrary.util;

public class Constant {
    public static final String APIKEYKEY = "extra_api_key";
    public static final String APIKEY = "YOUR_LIVENESS_API_KEY";
    public static final String APISECRETKEY = "extra_api_secret";
    public static final String APISECRET = "YOUR_LIVENESS_API_SECRET";
}
