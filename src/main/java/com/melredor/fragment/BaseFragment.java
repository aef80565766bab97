/*
 * Base for fragments that load their views with xUtils and handle server replies. The constructor
 * takes the logged-in user from the application. Views are injected in onCreateView, or in
 * onViewCreated if that did not run. The handler parses each reply string. A ret_status of 1 goes
 * to updateUI as a JsonMsg carrying the message's what-code, 901 or 1303 logs the user out, and
 * any other status dismisses the dialog and shows ret_msg. Subclasses override updateUI to read
 * their replies.
 */
package com.melredor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commlib.LoadingDialog;
import com.melredor.HBWLApplication;
import com.melredor.utils.JPushUtil;
import com.melredor.vo.JsonMsg;
import com.melredor.vo.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class BaseFragment extends Fragment {
  protected User loginUser;

  protected LoadingDialog loadingDialog;

  /**
   * Becomes true once onCreateView has injected, so onViewCreated does not inject a second time. A
   * subclass whose onCreateView skips super still gets injected there.
   */
  private boolean injected = false;

  public BaseFragment() {
    HBWLApplication app = (HBWLApplication) x.app();
    loginUser = app.getLoginUser();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    injected = true;
    return x.view().inject(this, inflater, container);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (!injected) {
      x.view().inject(this, this.getView());
    }
    // Created only here, so the dialog is null before onViewCreated, and the handler checks for
    // null.
    loadingDialog = new LoadingDialog(getActivity());
  }

  protected Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      try {
        JSONObject obj = new JSONObject(message.obj.toString());
        int status = obj.getInt("ret_status");
        String msg = obj.getString("ret_msg");
        // When ret_data is missing or is not an object, the whole reply becomes the payload.
        // Subclasses then read arrays or strings from it under "ret_data".
        JSONObject data = obj.optJSONObject("ret_data");
        if (data == null)
          data = obj;
        if (status == 1) {
          JsonMsg jsonMsg = new JsonMsg();
          jsonMsg.what = message.what;
          jsonMsg.jsonData = data;
          updateUI(jsonMsg);
        } else if (status == 901 || status == 1303) {
          // A logout skips updateUI and leaves the loading dialog as it is.
          loginUser.logout();
        } else {
          if (loadingDialog != null)
            loadingDialog.dismiss();
          JPushUtil.showToast(msg, getActivity());
          LogUtil.d(msg);
        }
      } catch (JSONException e) {
        if (loadingDialog != null)
          loadingDialog.dismiss();
        JPushUtil.showToast("操作失败", getActivity());
        e.printStackTrace();
      }
      // Returning false lets Handler.handleMessage also run after this callback.
      return false;
    }
  });

  /**
   * 对UI进行更新
   *
   * @param message
   */
  protected void updateUI(JsonMsg message) {

  }
}
