/*
 * Static helpers for live sessions: stream volume as a fraction, a device-info JSON string, and
 * order image uploads. uploadOrderImage signs the orderId and index parameters and attaches the
 * file when it exists. It then passes the request through uploadImage into the RequestManager
 * queue, with a callback that holds an incremented retry count.
 */
package com.obbelix.bangbang.live;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.android.volley.Request;
import com.au.util.DigestUtil;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.comm.model.LiveImgUploadResult;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTools
{
  /**
   * Returns current over maximum volume; 5 of 15 gives about 0.33. A null context, no
   * AudioManager, or a type matching neither branch gives 0.
   */
  public static float getVolume(Context context, StreamType streamType)
  {
    if (context == null)
      return 0.0F;
    // "audio" is Context.AUDIO_SERVICE, and streams 3 and 0 are AudioManager's music and
    // voice-call streams.
    AudioManager audioManager = (AudioManager)context.getSystemService("audio");
    if (audioManager != null)
    {
      if (StreamType.STREAM_MUSIC.compareTo(streamType) == 0)
      {
        float maxVolume = audioManager.getStreamMaxVolume(3);
        return audioManager.getStreamVolume(3) / maxVolume;
      }
      if (StreamType.STREAM_VOICE_CALL.compareTo(streamType) == 0)
      {
        float maxVolume = audioManager.getStreamMaxVolume(0);
        return audioManager.getStreamVolume(0) / maxVolume;
      }
    }
    return 0.0F;
  }

  /**
   * If a put throws, the object as filled so far is still returned.
   */
  public static String getDeviceInfo(Context context)
  {
    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.put("deviceId", ApiUrls.getDeviceId());
      jsonObject.put("model", ToastUtil.getModel());
      jsonObject.put("", Build.VERSION.RELEASE);
      jsonObject.put("version", String.valueOf(ToastUtil.getVersionCode(context)));
      return jsonObject.toString();
    }
    catch (JSONException exception)
    {
      exception.printStackTrace();
    }
    return jsonObject.toString();
  }

  private static void uploadImage(Context context, HashMap<String, String> params, ApiRequest.FilePart filePart, String imagePath, IntCallback callback)
  {
    String url = ApiUrls.getUrl("", -1);
    UploadImageListener listener = new UploadImageListener(imagePath, callback);
    ApiRequest request = new ApiRequest(url, params, filePart, LiveImgUploadResult.class, listener);
    // Queues the request on the RequestManager instance for this context; the listener keeps
    // imagePath and the callback for the response.
    RequestManager.getInstance(context).add(request);
  }

  public static void uploadImages(Context context, String orderId, List<String> paths)
  {
    new UploadFilesTask(paths, context, orderId).execute(new Void[0]);
  }

  public static void uploadImages(Context context, String orderId, List<String> paths, ObjectsCallback callback)
  {
    new UploadFilesWithCallbackTask(paths, context, orderId, callback).execute(new Void[0]);
  }

  // Signs the parameters and uploads one image; gives up after two attempts.
  static void uploadOrderImage(Context context, String orderId, String imagePath, int index, int retryCount)
  {
    // Calls with a null orderId or imagePath, or with a retryCount of 2 or more, do nothing. The
    // callback receives retryCount + 1 for any later call.
    if ((orderId != null) && (imagePath != null) && (retryCount < 2))
    {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("orderId", orderId);
      params.put("", String.valueOf(index));
      // Sorted keys are joined as key=value pairs with &; keys a and b with values 1 and 2 give
      // a=1&b=2, and lastIndex keeps a trailing & off.
      Object[] keys = params.keySet().toArray();
      Arrays.sort(keys);
      StringBuffer buffer = new StringBuffer();
      int lastIndex = keys.length - 1;
      for (int i = 0; i < keys.length; i++)
      {
        buffer.append(keys[i]).append("=").append(params.get(keys[i]));
        if (i < lastIndex)
          buffer.append("&");
      }
      String uid = UserSession.getUid();
      // The digest covers only the orderId and index entries, because token and uid are put into
      // the map after the string is built.
      params.put("token", DigestUtil.digest256(buffer.toString()));
      params.put("uid", uid);
      File file;
      ApiRequest.FilePart filePart;
      // An empty, missing or non-file path still sends the request, only without a file part.
      if (StringUtils.isNotEmpty(imagePath) && (file = new File(imagePath)).exists() && file.isFile())
        filePart = new ApiRequest.FilePart("file", imagePath, "image/jpeg", (String[][])null);
      else
        filePart = null;
      uploadImage(context, params, filePart, imagePath, new OrderImageUploadCallback(context, orderId, imagePath, index, retryCount + 1));
    }
  }

  static abstract interface IntCallback
  {
    public abstract void onResult(int value);
  }

  public static abstract interface ObjectsCallback
  {
    public abstract void onResult(Object... values);
  }

  public static enum StreamType
  {
    STREAM_MUSIC, STREAM_VOICE_CALL;
  }
}
