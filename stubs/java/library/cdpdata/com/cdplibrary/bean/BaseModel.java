/* Plain stand-in for the CDP cloud identity service (library.cdpdata.com.cdplibrary), which can not be had here. */
package library.cdpdata.com.cdplibrary.bean;

public class BaseModel<T> {
    public T data;
    public String msg;
}
