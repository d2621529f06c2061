/*
 * Handles an incoming push: the intent's body extra is parsed as JSON into a UMessage, and its
 * custom field is decoded into a Message. Depending on the message type, it is stored through
 * MessageDao and announced by a local broadcast so listeners refresh, and/or it is shown as a
 * notification that opens its scheme URI. TYPE_MESSAGE takes both paths. The message is then
 * reported as clicked. Any exception is printed and ends the handling at that point.
 */
package com.obbelix.bangbang.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.db.dao.MessageDao;
import com.obbelix.bangbang.http.JsonParser;

import org.json.JSONObject;

public class UmengPushIntentService extends UmengBaseIntentService {

    private final static String TAG = UmengPushIntentService.class.getSimpleName();

    @Override
    protected void onMessage(Context context, Intent intent) {

        super.onMessage(context, intent);

        try {

            String message = intent.getStringExtra("body");

            intent.getStringExtra("type");

            // Throws if body is missing or is not valid JSON; the catch below then skips storage,
            // the notification and the click report.
            UMessage msg = new UMessage(new JSONObject(message));

            String data = msg.custom;
            // If this yields null, both type branches are skipped, but the click report below
            // still runs.
            Message bbMessage = JsonParser.getInstance().fromJson(data, Message.class);
            if (bbMessage != null) {
                if (bbMessage.getType() == PushBean.TYPE_MESSAGE
                        || bbMessage.getType() == PushBean.TYPE_INNER_MESSAGE) {
                    MessageDao.getInstance().addMessage(bbMessage);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(
                            new Intent("com.obbelix.bangbang.broadcast.update_message"));
                }
                if (bbMessage.getType() == PushBean.TYPE_MESSAGE
                        || bbMessage.getType() == PushBean.TYPE_NOTIFY) {
                    String url = bbMessage.getScheme();
                    if (StringUtils.isEmpty(url)) {
                        // Fallback target, so a notification whose message has no scheme still has
                        // a URI to open.
                        url = "obbelix://xuebajun?view=home";
                    }
                    Uri uri = Uri.parse(url);
                    // Wraps the URI in an ACTION_VIEW intent, which is handed to the notification
                    // helper.
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                    ToastUtil.showNotification(context, bbMessage.getTitle(), bbMessage.getContent(), urlIntent,
                            2, 16, true);
                }
            }

            // Runs for every body that parsed as JSON, whether or not its custom payload produced
            // a Message or matched any type.
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
