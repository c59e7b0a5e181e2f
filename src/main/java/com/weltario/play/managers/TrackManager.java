/*
 * Passes login, registration, purchase and custom events to AdjustTraceManager and uploads action
 * logs through APIManager. The static pushLog builds an ActionTrackingBean from SDKManager's init
 * parameters and stored user plus device details, turns it into JSON and posts it; the result is
 * only written to the debug log. Most methods catch and print their own exceptions, so tracking
 * failures never reach the caller.
 */
package com.weltario.play.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.weltario.play.bean.ActionTrackingBean;
import com.weltario.play.bean.InitParameters;
import com.weltario.play.bean.SuccessBean;
import com.weltario.play.bean.User;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.network.GsonUtils;
import com.weltario.play.support.Code;
import com.weltario.play.support.NutsLogger;
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.sputil.SPManager;
import com.nutspower.commonlibrary.utils.StringUtils;

import java.util.Map;

/**
 * 记录游戏一系列订单，登录 ，注册之类
 */

public class TrackManager {
    private static TrackManager INSTANCE = null;

    public static TrackManager getInstance() {
        if (INSTANCE == null) {
            synchronized (TrackManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TrackManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The tracking call uses SDKManager's stored activity, while the pay check and the saved login
     * type use the activity passed in. All three share one try block, so if tracking throws, the
     * pay check and the saved type are skipped.
     */
    public void loginTracking(Activity activity, User loginUser) {
        if (loginUser == null)
            return;
        try {
            //adjust登录打点
            AdjustTraceManager.getInstance().androidLogin(SDKManager.getInstance().getActivity());
            SDKManager.getInstance().checkPay(activity);
            SPManager.getInstance(activity).putString("Last_Login_Type", loginUser.getSdkmemberType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the registration and then runs the same pay check as loginTracking.
     */
    public void registerTrack(Activity activity, String bindType, String account) {
        //adjust注册打点
        AdjustTraceManager.getInstance().androidRegister(activity);
        SDKManager.getInstance().checkPay(activity);
    }

    public void purchaseTracking(String payType, String payData, double payDollar, String payCurrency) {
        // Only the "inapp" type is forwarded; any other purchase type is ignored.
        if(payType.equals("inapp")){
            AdjustTraceManager.getInstance().googleIap(SDKManager.getInstance().getActivity(), payDollar, payCurrency,payData);
        }
    }

    public void eventTracking(Context context, String eventName, Map<String, Object> eventValue) {
        try {
            AdjustTraceManager.getInstance().adjustCustomEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void createRoleTracking(Context context, String serverId, String roleId, String roleName) {

    }

    public static void pushLog(Context activity, int actionId, String message) {
        try {
            // The machine id is sent twice, inside the serialized bean and as a separate argument
            // to the upload.
            String machineId = Installations.id(activity);
            ActionTrackingBean actionTracking = new ActionTrackingBean();
            actionTracking.setActionID(actionId);
            InitParameters initParameter = SDKManager.getInstance().getInitParameter();
            // "0" stands in for the app id when init parameters have not been set yet.
            actionTracking.setAppId(initParameter == null ? "0" : SDKManager.getInstance().getInitParameter().getAppId());
            actionTracking.setLogContent(message);
            actionTracking.setSdkVersion("v4.0.6");
            actionTracking.setOs("android " + Build.VERSION.SDK_INT);
            actionTracking.setTime(NutsGameUtils.getDate());
            actionTracking.setMachineId(machineId);
            // The user id and ticket default to "0" when no user is stored or a field is empty.
            // The user id is also passed separately to the upload.
            String userId = "0";

            if (SDKManager.getInstance().getUser() != null) {
                userId = StringUtils.isEmpty(SDKManager.getInstance().getUser().getUserId()) ? "0" : SDKManager.getInstance().getUser().getUserId();
                actionTracking.setUserId(StringUtils.isEmpty(SDKManager.getInstance().getUser().getUserId()) ? "0" : SDKManager.getInstance().getUser().getUserId());
                actionTracking.setTicket(StringUtils.isEmpty(SDKManager.getInstance().getUser().getTicket()) ? "0" : SDKManager.getInstance().getUser().getTicket());
            }

            String data = GsonUtils.toJsonString(actionTracking);
            APIManager.getInstance().pushLog(new JsonCallback() {
                @Override
                public void onSuccess(String object) {
                    if (StringUtils.isEmpty(object)) {
                        return;
                    }
                    SuccessBean successBean = GsonUtils.json2Bean(object, SuccessBean.class);
                    if (successBean == null) {
                        return;
                    }
                    // The server's answer only reaches the debug log; callers never learn whether
                    // the upload succeeded.
                    if (successBean.getCode() == Code.SUCCESS) {
                        NutsLogger.d("日志上传成功");
                    } else {
                        NutsLogger.d("日志上传失败：" + successBean.getCode() + "---" + successBean.getMessage());
                    }
                }

                @Override
                public void onFailure(int error, String msg) {
                    NutsLogger.d("日志上传失败：" + error + "---" + msg);
                }
            }, userId, data, machineId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
