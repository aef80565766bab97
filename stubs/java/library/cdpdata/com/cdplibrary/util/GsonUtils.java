/* Plain stand-in for the CDP cloud identity service (library.cdpdata.com.cdplibrary), which can not be had here.
 * Reads an answer into BaseModel<T> with Gson. */
package library.cdpdata.com.cdplibrary.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import library.cdpdata.com.cdplibrary.bean.BaseModel;

public class GsonUtils {
    private static final GsonUtils INSTANCE = new GsonUtils();
    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> BaseModel<T> fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, TypeToken.getParameterized(BaseModel.class, cls).getType());
    }
}
