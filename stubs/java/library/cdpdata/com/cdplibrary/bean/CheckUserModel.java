/* Plain stand-in for the CDP cloud identity service (library.cdpdata.com.cdplibrary), which can not be had here. */
package library.cdpdata.com.cdplibrary.bean;

import java.util.List;

public class CheckUserModel {
    public List<String> interfaceProductOne;
    public List<String> interfaceProductTwo;
}
