package com.obbelix.live;

import android.os.Handler;
import android.os.Looper;

import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.live.model.AssignOrderNotifyModel;
import com.obbelix.bangbang.live.model.BaseModel;
import com.obbelix.bangbang.live.model.EndLiveModel;
import com.obbelix.bangbang.live.model.KickoutReq;
import com.obbelix.bangbang.live.model.NotificationModel;
import com.obbelix.bangbang.live.model.PeerDisconnectNotifyModel;
import com.obbelix.bangbang.live.model.ServerPushModel;
import com.obbelix.bangbang.live.model.TCBeginNotifyModel;
import com.obbelix.bangbang.live.model.TcCancelOrderNotifyModel;
import com.obbelix.bangbang.live.model.TeacherGrabModel;
import com.obbelix.bangbang.pay.model.PayOrderInfo;
import com.obbelix.comm.ThreadUtil;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JsonUtils;
import com.obbelix.rtc.oto.ObbelixRtcManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMediaControl {

    /**
     * The only receiver of incoming events. Every delivery path checks it for null, so with no
     * listener, events are dropped silently. It is package-private so the static nested tasks can
     * read it.
     */
    NotifyListener mNotifyListener;
    // 用于回调主线程
    private Handler eventHandler = new Handler(Looper.getMainLooper());

    /**
     * start() runs on the constructing thread, so the native start step has returned before the
     * constructor does.
     */
    public LiveMediaControl(NotifyListener notifyListener){
        mNotifyListener = notifyListener;

        start();
    }

    /**
     * These are the native entry points. start() and destoryInternal() each call one of the
     * private no-argument methods. Each request task calls one of the final methods and passes its
     * ResponseCallback, whose onResponse receives the reply.
     */
    private native void fun_265bcb58570a4278aa88cee010d2d6de();
    private native boolean fun_60c803e04dbf4fb2af61ead86f0f748b();
    final native void fun_a21d69594fc67fae541bc1e4837846d0(String orderId, int type, String info, ResponseCallback finishCallback);
    final native void fun_007d24acbc4a4a13a37df0d3e79245b2(String imageUrl, String orderId, ResponseCallback finishCallback);
    final native void fun_a86634260a524028af2359d7fb2aaf8b(String orderId, int tcId, ResponseCallback finishCallback);
    final native void fun_01520ef1909c44018a707d82cd618eba(String userId, int role, String roomId, String appId, int channel, String token, String nickname, int sex, String avatarUrl, String devInfo, ResponseCallback finishCallback);
    final native void fun_c1ef50183a584d56ab38a265240782d5(int userId, ResponseCallback finishCallback);
    private native void fun_d64124b306824e378791692ad81e9166();
    final native void fun_e4e333615d934654bba8a0d06e579832(String orderId, int type, String info, ResponseCallback finishCallback);
    /**
     * Two overloads share this name. SubmitImgQuestionTask uses the one with a separate attribute
     * string and a resend flag; SubmitTextQuestionTask uses the one with a compress flag.
     */
    final native void fun_2e67d41977784e0197593a0f38cab444(int role, String cmd, String attr, boolean isResend,ResponseCallback finishCallback);
    final native void fun_2e67d41977784e0197593a0f38cab444(int role, String cmd, boolean compress,ResponseCallback callback);
    final native void fun_f8e0a8a9feae4ae09e28d4997e85da31(String orderId, int type, String info, ResponseCallback finishCallback);
    final native void fun_3a48204a04ab4c3aac6d3adddb920864(String orderId,ResponseCallback finishCallback);
    final native void fun_4aa5106918a9454e826ea1d597107112(String orderId,ResponseCallback finishCallback);


    /**
     * Receiver of server events. Every method except onDisconnect is called from a task posted to
     * the main looper. A model argument is null when the event's JSON was missing or failed to
     * parse.
     */
    public interface NotifyListener{

        void onDisconnect(BaseModel baseModel);
        void onAssignOrder(AssignOrderNotifyModel assignOrderNotifyModel);
        void onTcCancelOrder(TcCancelOrderNotifyModel tcCancelOrderNotifyModel);
        void onPeerDisconnect(PeerDisconnectNotifyModel peerDisconnectNotifyModel);
        void onTeacherGrab(TeacherGrabModel teacherGrabModel);
        void onServerPush(ServerPushModel serverPushModel);
        void onEndLive(EndLiveModel endLiveModel);
        void onTcBeginExplain(TCBeginNotifyModel tcBeginNotifyModel);
        void onNotification(NotificationModel notificationModel);
        void onReconnected();
        void onReconnecting();
        void onKickout(final KickoutReq kickoutReq);
    }

    /**
     * Receives the raw JSON reply that a native request method hands back.
     */
    public interface ResponseCallback {
        void onResponse(JSONObject result);
    }

    /**
     * Parses the reply into responseClass before handing it to onParsed. The reply is logged with
     * the class's simple name and converted through its string form by JsonUtils. A null reply and
     * a JSONFormatExcetion both give onParsed a null, so implementations must accept null.
     * onResponse is final, so subclasses cannot skip the parsing.
     */
    public static abstract class TypedResponseCallback<T> implements ResponseCallback {

        private Class<T> responseClass;

        public TypedResponseCallback(Class<T> responseClass) {
            this.responseClass = responseClass;
        }

        public abstract void onParsed(T response);

        @Override
        public final void onResponse(JSONObject result) {

            T response = null;

            if (result != null) {
                LiveLog.e(responseClass.getSimpleName() + ":" + result.toString());
                try {
                    response = JsonUtils.fromJson(result.toString(), responseClass);
                } catch (JSONFormatExcetion jsonFormatExcetion) {
                    jsonFormatExcetion.printStackTrace();
                }
            }

            onParsed(response);
        }
    }

    /**
     * Runs the native teardown between two log lines. It is reached through destory(), which
     * queues it through ThreadUtil like the requests.
     */
    final void destoryInternal(){
        LiveLog.e("LiveMediaControl －－> destory start");
        fun_d64124b306824e378791692ad81e9166();
        LiveLog.e("LiveMediaControl －－> destory end");
    }

    private void start(){
        fun_60c803e04dbf4fb2af61ead86f0f748b();
    }

    /**
     * Each request method logs its arguments and returns at once. The work happens when ThreadUtil
     * runs the task, and the result comes back only through the callback.
     */
    public void addQuestionImg(final String imageUrl, final String orderId, final ResponseCallback finishCallback){
        LiveLog.e("LiveMediaControl －－> addQuestionImg: orderId=" + orderId + ",imageUrl=" + imageUrl);

        ThreadUtil.execute(new AddQuestionImgTask(this, imageUrl, orderId, finishCallback));
    }

    public void createVoiceChannel(final String orderId, final int tcId, final ResponseCallback finishCallback){
        LiveLog.e("LiveMediaControl －－> createVoiceChannel: orderId=" + orderId + ",tcId=" + tcId);

        ThreadUtil.execute(new CreateVoiceChannelTask(this, orderId, tcId, finishCallback));
    }

    public void login(final String userId, final int role, final String roomId, final String appId,
                      final int channel, final String token, final String nickname,
                      final int sex, final String avatarUrl,final ResponseCallback finishCallback){

        LiveLog.e("LiveMediaControl －－> login");

        // The device description is built here, on the calling thread, from the application
        // instance, and not inside the task.
        String devInfo = ObbelixRtcManager.buildDeviceInfo(BangbangApplication.getInstance());
        ThreadUtil.execute(new LoginTask(this, userId,role,roomId,appId,channel,token,nickname,sex,avatarUrl,devInfo,finishCallback));
    }

    public void logout(final int userId, final ResponseCallback finishCallback){
        LiveLog.e("LiveMediaControl －－> logout userId:" + userId);

        ThreadUtil.execute(new LogoutTask(this,userId,finishCallback));
    }

    public void destory(){
        ThreadUtil.execute(new DestroyTask(this));
    }

    public void submitImgQuestion(final PayOrderInfo orderInfo, final ResponseCallback finishCallback){
        // A null order is dropped without any call to the callback, so a caller relying on the
        // callback gets no reply at all.
        if(null != orderInfo) {
            ThreadUtil.execute(new SubmitImgQuestionTask(this,orderInfo, finishCallback));
        }
    }

    public void  submitTextQuestion(final PayOrderInfo orderInfo, final ResponseCallback callback){
        if (null != orderInfo){
            ThreadUtil.execute(new SubmitTextQuestionTask(this,orderInfo,callback));
        }
    }

    /**
     * The role argument travels in the task's type field, which is why it is logged as type.
     */
    public void stCancelOrder(final String orderId, final int role, final String attr, final ResponseCallback finishCallback){
        LiveLog.e("LiveMediaControl －－> stCancelOrder: orderId=" + orderId + ",type=" + role + ",info=" + attr);

        ThreadUtil.execute(new StCancelOrderTask(this,orderId,role,attr,finishCallback));
    }

    public void stEndExplain(final String orderId, final int role, final String attr, final ResponseCallback finishCallback){
        LiveLog.e("LiveMediaControl －－> stEndExplain: orderId=" + orderId + ",type=" + role + ",info=" + attr);

        ThreadUtil.execute(new StEndExplainTask(this,orderId,role,attr,finishCallback));
    }

    public void stEnterRoom(final String orderId, final int role, final String attr, final ResponseCallback finishCallback){
        LiveLog.e("LiveMediaControl －－> stEnterRoom: orderId=" + orderId);

        ThreadUtil.execute(new StEnterRoomTask(this,orderId,role,attr,finishCallback));
    }

    public void stSuspendExplain(final String orderId, final ResponseCallback finishCallback){
        LiveLog.e("LiveMediaControl －－> stSuspendExplain: orderId=" + orderId);

        ThreadUtil.execute(new StSuspendExplainTask(this,orderId,finishCallback));
    }

    public void stRecoverExplain(final String orderId, final ResponseCallback finishCallback){
        LiveLog.e("LiveMediaControl －－> stRecoverExplain: orderId=" + orderId);

        ThreadUtil.execute(new StRecoverExplainTask(this,orderId,finishCallback));
    }

    /**
     * Reconnect signals carry no data. They are posted to the main thread, where the listener's
     * onReconnecting or onReconnected runs.
     */
    public void OnStartReconnect(){
        eventHandler.post(new StartReconnectTask(this));
    }

    public void OnReconnectSuccess(){
        eventHandler.post(new ReconnectSuccessTask(this));
    }

    /**
     * Unlike the other incoming events, this one is not posted: the listener runs on the caller's
     * thread. The model is parsed as a plain BaseModel and is null when data is null or does not
     * parse.
     */
    public void OnDisconnect(JSONObject data){
        LiveLog.e("LiveMediaControl －－> OnDisconnect:" + data);

        if(null != mNotifyListener){
            BaseModel baseModel = null;
            if(null != data){
                try {
                    baseModel = JsonUtils.fromJson(data.toString(),BaseModel.class);
                } catch (JSONFormatExcetion jsonFormatExcetion) {
                    jsonFormatExcetion.printStackTrace();
                }
            }
            mNotifyListener.onDisconnect(baseModel);
        }

    }

    /**
     * Each Notify method posts a NotifyTask subclass. The subclass fixes which model class the
     * data is parsed into and which listener method receives it.
     */
    public void NotifySystem(JSONObject data){
        eventHandler.post(new SystemTask(this,data));
    }

    public void NotifyStartAnalyzeQuestion(JSONObject data){
        eventHandler.post(new StartAnalyzeQuestionTask(this,data));
    }

    public void NotifyGrabOrder(JSONObject data){
        eventHandler.post(new GrabOrderTask(this,data));
    }

    public void NotifyOrderResult(JSONObject data){
        eventHandler.post(new OrderResultTask(this,data));
    }

    public void NotifyTcCancelOrder(JSONObject data){
        eventHandler.post(new TcCancelOrderTask(this,data));
    }

    public void NotifyTcEndExplain(JSONObject data){
        eventHandler.post(new TcEndExplainTask(this,data));
    }

    public void NotifyTcBeginExplain(JSONObject data){
        eventHandler.post(new TcBeginExplainTask(this,data));
    }

    public void NotifyStKickout(JSONObject data){
        eventHandler.post(new StKickoutTask(this,data));
    }

    public void NotifyPeerDisconnect(JSONObject data){
        eventHandler.post(new PeerDisconnectTask(this,data));
    }

    public void NotifyPushOrder(JSONObject data){
    }

    static{
        // Both libraries load when the class is initialized, "prof" first. If either one fails to
        // load, the class cannot be initialized and none of its native methods can be reached.
        System.loadLibrary("prof");
        System.loadLibrary("media_control");
    }

    /** A question as the live server takes it: the source and the picture or text it is about. */
    static String questionJson(PayOrderInfo orderInfo, String cmd) {
        // If a put throws JSONException, the error is logged and the object is still returned with
        // the keys added before the failure, so the task sends that partial JSON.
        JSONObject json = new JSONObject();
        try {
            // The command name is stored under cmd. The image task also passes it as a separate
            // argument, while the text task relies only on this key.
            json.put("cmd", cmd);
            json.put("src", orderInfo.getSrc());
            json.put("fid", orderInfo.getFid());
            json.put("aid", orderInfo.getAid());
            json.put("imgUrl", orderInfo.getImgUrl());
            json.put("firstOrder", orderInfo.isFirstOrder());
            json.put("balance", orderInfo.getBalance());
            json.put("availableBalance", orderInfo.getAvailableBalance());
            json.put("balanceType", orderInfo.getBalanceType());
        } catch (JSONException e) {
            LiveLog.e("question json: " + e);
        }
        return json.toString();
    }

    /**
     * Each task keeps its arguments as final fields, so the request runs later with the values
     * given at call time, and run() calls exactly one native method.
     */
    static class AddQuestionImgTask implements Runnable {
        private final LiveMediaControl control;
        private final String imageUrl;
        private final String orderId;
        private final ResponseCallback callback;

        AddQuestionImgTask(LiveMediaControl control, String imageUrl, String orderId, ResponseCallback callback) {
            this.control = control;
            this.imageUrl = imageUrl;
            this.orderId = orderId;
            this.callback = callback;
        }

        @Override
        public void run() {
            control.fun_007d24acbc4a4a13a37df0d3e79245b2(imageUrl, orderId, callback);
        }
    }

    static class CreateVoiceChannelTask implements Runnable {
        private final LiveMediaControl control;
        private final String orderId;
        private final int tcId;
        private final ResponseCallback callback;

        CreateVoiceChannelTask(LiveMediaControl control, String orderId, int tcId, ResponseCallback callback) {
            this.control = control;
            this.orderId = orderId;
            this.tcId = tcId;
            this.callback = callback;
        }

        @Override
        public void run() {
            control.fun_a86634260a524028af2359d7fb2aaf8b(orderId, tcId, callback);
        }
    }

    /**
     * Carries login's nine values, the device info computed in login() and the callback to a
     * single native call.
     */
    static class LoginTask implements Runnable {
        private final LiveMediaControl control;
        private final String userId;
        private final int role;
        private final String roomId;
        private final String appId;
        private final int channel;
        private final String token;
        private final String nickname;
        private final int sex;
        private final String avatarUrl;
        private final String devInfo;
        private final ResponseCallback callback;

        LoginTask(LiveMediaControl control, String userId, int role, String roomId, String appId, int channel,
                  String token, String nickname, int sex, String avatarUrl, String devInfo, ResponseCallback callback) {
            this.control = control;
            this.userId = userId;
            this.role = role;
            this.roomId = roomId;
            this.appId = appId;
            this.channel = channel;
            this.token = token;
            this.nickname = nickname;
            this.sex = sex;
            this.avatarUrl = avatarUrl;
            this.devInfo = devInfo;
            this.callback = callback;
        }

        @Override
        public void run() {
            control.fun_01520ef1909c44018a707d82cd618eba(userId, role, roomId, appId, channel, token, nickname, sex,
                    avatarUrl, devInfo, callback);
        }
    }

    static class LogoutTask implements Runnable {
        private final LiveMediaControl control;
        private final int userId;
        private final ResponseCallback callback;

        LogoutTask(LiveMediaControl control, int userId, ResponseCallback callback) {
            this.control = control;
            this.userId = userId;
            this.callback = callback;
        }

        @Override
        public void run() {
            control.fun_c1ef50183a584d56ab38a265240782d5(userId, callback);
        }
    }

    /**
     * Wraps destoryInternal so that destory() can hand teardown to ThreadUtil in the same way as
     * the requests.
     */
    static class DestroyTask implements Runnable {
        private final LiveMediaControl control;

        DestroyTask(LiveMediaControl control) {
            this.control = control;
        }

        @Override
        public void run() {
            control.destoryInternal();
        }
    }

    /** An image question goes out as a command with the question as its attribute. */
    static class SubmitImgQuestionTask implements Runnable {
        private final LiveMediaControl control;
        private final PayOrderInfo orderInfo;
        private final ResponseCallback callback;

        SubmitImgQuestionTask(LiveMediaControl control, PayOrderInfo orderInfo, ResponseCallback callback) {
            this.control = control;
            this.orderInfo = orderInfo;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Passes role 2, the command name, the question JSON as a separate attribute and false
            // for the resend flag. The JSON repeats the command name under cmd.
            control.fun_2e67d41977784e0197593a0f38cab444(2, "st_submit_img_question",
                    questionJson(orderInfo, "st_submit_img_question"), false, callback);
        }
    }

    /** A text question goes out as one command that holds the question. */
    static class SubmitTextQuestionTask implements Runnable {
        private final LiveMediaControl control;
        private final PayOrderInfo orderInfo;
        private final ResponseCallback callback;

        SubmitTextQuestionTask(LiveMediaControl control, PayOrderInfo orderInfo, ResponseCallback callback) {
            this.control = control;
            this.orderInfo = orderInfo;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Here the whole question JSON, including its cmd key, goes in the command argument,
            // and false goes in the compress flag.
            control.fun_2e67d41977784e0197593a0f38cab444(2, questionJson(orderInfo, "st_submit_text_question"),
                    false, callback);
        }
    }

    /** A student's request about an order: which one, with a code and a text. */
    abstract static class OrderTask implements Runnable {
        final LiveMediaControl control;
        final String orderId;
        final int type;
        final String info;
        final ResponseCallback callback;

        OrderTask(LiveMediaControl control, String orderId, int type, String info, ResponseCallback callback) {
            this.control = control;
            this.orderId = orderId;
            this.type = type;
            this.info = info;
            this.callback = callback;
        }
    }

    /**
     * The subclasses differ only in which native method run() calls with the shared fields.
     */
    static class StCancelOrderTask extends OrderTask {
        StCancelOrderTask(LiveMediaControl control, String orderId, int type, String info, ResponseCallback callback) {
            super(control, orderId, type, info, callback);
        }

        @Override
        public void run() {
            control.fun_a21d69594fc67fae541bc1e4837846d0(orderId, type, info, callback);
        }
    }

    static class StEndExplainTask extends OrderTask {
        StEndExplainTask(LiveMediaControl control, String orderId, int type, String info, ResponseCallback callback) {
            super(control, orderId, type, info, callback);
        }

        @Override
        public void run() {
            control.fun_e4e333615d934654bba8a0d06e579832(orderId, type, info, callback);
        }
    }

    static class StEnterRoomTask extends OrderTask {
        StEnterRoomTask(LiveMediaControl control, String orderId, int type, String info, ResponseCallback callback) {
            super(control, orderId, type, info, callback);
        }

        @Override
        public void run() {
            control.fun_f8e0a8a9feae4ae09e28d4997e85da31(orderId, type, info, callback);
        }
    }

    static class StSuspendExplainTask extends OrderTask {
        StSuspendExplainTask(LiveMediaControl control, String orderId, ResponseCallback callback) {
            // Suspend and recover carry no type or info, so 0 and null fill the shared fields, and
            // run() passes only orderId and the callback.
            super(control, orderId, 0, null, callback);
        }

        @Override
        public void run() {
            control.fun_3a48204a04ab4c3aac6d3adddb920864(orderId, callback);
        }
    }

    static class StRecoverExplainTask extends OrderTask {
        StRecoverExplainTask(LiveMediaControl control, String orderId, ResponseCallback callback) {
            super(control, orderId, 0, null, callback);
        }

        @Override
        public void run() {
            control.fun_4aa5106918a9454e826ea1d597107112(orderId, callback);
        }
    }

    /**
     * The listener is read when the task runs on the main thread, not when the task is posted.
     */
    static class StartReconnectTask implements Runnable {
        private final LiveMediaControl control;

        StartReconnectTask(LiveMediaControl control) {
            this.control = control;
        }

        @Override
        public void run() {
            if (control.mNotifyListener != null) {
                control.mNotifyListener.onReconnecting();
            }
        }
    }

    static class ReconnectSuccessTask implements Runnable {
        private final LiveMediaControl control;

        ReconnectSuccessTask(LiveMediaControl control) {
            this.control = control;
        }

        @Override
        public void run() {
            if (control.mNotifyListener != null) {
                control.mNotifyListener.onReconnected();
            }
        }
    }

    /**
     * A notice of the server, read as its model and handed to the listener on the main thread;
     * data that does not parse is handed on as null.
     */
    abstract static class NotifyTask<T> implements Runnable {
        private final LiveMediaControl control;
        private final JSONObject data;
        private final Class<T> modelClass;

        NotifyTask(LiveMediaControl control, JSONObject data, Class<T> modelClass) {
            this.control = control;
            this.data = data;
            this.modelClass = modelClass;
        }

        abstract void deliver(NotifyListener listener, T model);

        @Override
        public void run() {
            // The listener is read when the task runs; with no listener, the data is neither
            // logged nor parsed.
            NotifyListener listener = control.mNotifyListener;
            if (listener == null) {
                return;
            }
            T model = null;
            if (data != null) {
                // Logged with the model's simple name so that each event type can be told apart in
                // the log.
                LiveLog.e(modelClass.getSimpleName() + ":" + data);
                try {
                    model = JsonUtils.fromJson(data.toString(), modelClass);
                } catch (JSONFormatExcetion e) {
                    e.printStackTrace();
                }
            }
            deliver(listener, model);
        }
    }

    /**
     * Server system notices reach onServerPush as a ServerPushModel.
     */
    static class SystemTask extends NotifyTask<ServerPushModel> {
        SystemTask(LiveMediaControl control, JSONObject data) {
            super(control, data, ServerPushModel.class);
        }

        @Override
        void deliver(NotifyListener listener, ServerPushModel model) {
            listener.onServerPush(model);
        }
    }

    /** A teacher has taken the question to look at it. */
    static class StartAnalyzeQuestionTask extends NotifyTask<NotificationModel> {
        StartAnalyzeQuestionTask(LiveMediaControl control, JSONObject data) {
            super(control, data, NotificationModel.class);
        }

        @Override
        void deliver(NotifyListener listener, NotificationModel model) {
            listener.onNotification(model);
        }
    }

    /**
     * Grab-order notices are parsed as TeacherGrabModel and reach onTeacherGrab.
     */
    static class GrabOrderTask extends NotifyTask<TeacherGrabModel> {
        GrabOrderTask(LiveMediaControl control, JSONObject data) {
            super(control, data, TeacherGrabModel.class);
        }

        @Override
        void deliver(NotifyListener listener, TeacherGrabModel model) {
            listener.onTeacherGrab(model);
        }
    }

    /**
     * Order-result notices are parsed as AssignOrderNotifyModel and reach onAssignOrder.
     */
    static class OrderResultTask extends NotifyTask<AssignOrderNotifyModel> {
        OrderResultTask(LiveMediaControl control, JSONObject data) {
            super(control, data, AssignOrderNotifyModel.class);
        }

        @Override
        void deliver(NotifyListener listener, AssignOrderNotifyModel model) {
            listener.onAssignOrder(model);
        }
    }

    /**
     * TcCancelOrder notices reach onTcCancelOrder as a TcCancelOrderNotifyModel.
     */
    static class TcCancelOrderTask extends NotifyTask<TcCancelOrderNotifyModel> {
        TcCancelOrderTask(LiveMediaControl control, JSONObject data) {
            super(control, data, TcCancelOrderNotifyModel.class);
        }

        @Override
        void deliver(NotifyListener listener, TcCancelOrderNotifyModel model) {
            listener.onTcCancelOrder(model);
        }
    }

    /**
     * TcEndExplain notices reach onEndLive as an EndLiveModel.
     */
    static class TcEndExplainTask extends NotifyTask<EndLiveModel> {
        TcEndExplainTask(LiveMediaControl control, JSONObject data) {
            super(control, data, EndLiveModel.class);
        }

        @Override
        void deliver(NotifyListener listener, EndLiveModel model) {
            listener.onEndLive(model);
        }
    }

    /**
     * TcBeginExplain notices reach onTcBeginExplain as a TCBeginNotifyModel.
     */
    static class TcBeginExplainTask extends NotifyTask<TCBeginNotifyModel> {
        TcBeginExplainTask(LiveMediaControl control, JSONObject data) {
            super(control, data, TCBeginNotifyModel.class);
        }

        @Override
        void deliver(NotifyListener listener, TCBeginNotifyModel model) {
            listener.onTcBeginExplain(model);
        }
    }

    /**
     * Kickout notices are parsed as KickoutReq and reach onKickout.
     */
    static class StKickoutTask extends NotifyTask<KickoutReq> {
        StKickoutTask(LiveMediaControl control, JSONObject data) {
            super(control, data, KickoutReq.class);
        }

        @Override
        void deliver(NotifyListener listener, KickoutReq model) {
            listener.onKickout(model);
        }
    }

    /**
     * Peer-disconnect notices reach onPeerDisconnect. Unlike OnDisconnect, this path is posted to
     * the main thread.
     */
    static class PeerDisconnectTask extends NotifyTask<PeerDisconnectNotifyModel> {
        PeerDisconnectTask(LiveMediaControl control, JSONObject data) {
            super(control, data, PeerDisconnectNotifyModel.class);
        }

        @Override
        void deliver(NotifyListener listener, PeerDisconnectNotifyModel model) {
            listener.onPeerDisconnect(model);
        }
    }
}
