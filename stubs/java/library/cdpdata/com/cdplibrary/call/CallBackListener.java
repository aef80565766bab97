/* Plain stand-in for the CDP cloud identity service (library.cdpdata.com.cdplibrary), which can not be had here. */
package library.cdpdata.com.cdplibrary.call;

public interface CallBackListener {
    void onSuccess(String result);

    void onFailure(String code);
}
