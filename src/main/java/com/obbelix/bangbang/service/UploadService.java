/*
 * A start-only service that receives upload jobs as JSON in a start intent, turns them into
 * UploadImageTask objects and dispatches them by callback URL. Photo and live-image uploads first
 * queue a start report and then a multipart request carrying the image and signed parameters.
 * Other kinds of task run as Runnables on the shared TaskRunner. Request results return through
 * listener objects that hold this service; onFeedSearchResult updates the stored FeedDetail and
 * broadcasts completion. isUploading checks the static activeTaskIds so that a task id already
 * present is not started twice.
 */
package com.obbelix.bangbang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.TaskRunner;
import com.obbelix.util.TimeUtils;
import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.model.BBObject;
import com.obbelix.bangbang.model.FeedAnswer;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.FeedSearchResult;
import com.obbelix.bangbang.comm.model.LiveImgUploadResult;
import com.obbelix.bangbang.model.UploadImageTask;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class UploadService extends BaseService {
	private static final String TAG = UploadService.class.getSimpleName();
	/**
	 * A Vector, so each individual call is synchronized when listeners or worker threads touch it.
	 * It is package-visible so that other classes in the service package can reach it.
	 */
	static Vector<String> activeTaskIds = new Vector<String>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients must start the service with startService.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UploadImageTask task = null;
		// An intent without the upload extra falls straight through to START_STICKY. This includes
		// the null intent delivered on a sticky restart.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("com.obbelix.bangbang.upload.extra_upload")) {
			String json = intent.getStringExtra("com.obbelix.bangbang.upload.extra_upload");
			// Only type 1 is handled; a missing _type reads as -1 and is ignored.
			int type = intent.getIntExtra("_type", -1);
			if (1 == type) {
				try {
					// A parse failure is printed and leaves task null, which the next check treats
					// as nothing to do.
					task = JsonParser.getInstance().fromJson(json, UploadImageTask.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A task whose id is already in activeTaskIds is dropped, not queued.
				if (task != null && !isUploading(task.getTaskId())) {
					if (ApiUrls.buildUrl("").equals(task.getCallbackUrl())) {
						Map<String,String> params = task.getParams();
						//上传照片
						//blur_value检测模糊度
						int clarity = 100;
						int estimateCostTime = 0;
						if(params!=null){
							String clarityTemp=params.get("blur_value");
							if(StringUtils.isNotEmpty(clarityTemp)){
								// A non-numeric blur_value makes Integer.valueOf throw
								// NumberFormatException out of onStartCommand, because only the
								// JSON parse is guarded. Without the entry, clarity stays at 100.
								clarity=Integer.valueOf(clarityTemp);
							}
							String estimateCostTimeTemp=params.get("");
							if(StringUtils.isNotEmpty(estimateCostTimeTemp)){
								estimateCostTime=Integer.valueOf(estimateCostTimeTemp);
							}
						}
						long beginUploadTime = TimeUtils.now();
						String fid = task.getTaskId();
						if(task.getImagePath()!=null){
							// fid becomes the file name after the last '/'. For "/a/b/c.jpg",
							// lastIndexOf gives 4 and substring(5) yields "c.jpg". A path with no
							// '/' gives -1, so the whole path is used. A null path keeps the task
							// id.
							int pos = task.getImagePath().lastIndexOf("/");
							fid = task.getImagePath().substring(pos+1);
						}
						// The start report and the upload both carry the same beginUploadTime,
						// which ties the two requests together on the server.
						reportUploadStart(fid,clarity,beginUploadTime);
						uploadPhoto(task,estimateCostTime,beginUploadTime);
					} else if (ApiUrls.buildUrl("").equals(task.getCallbackUrl())) {
						Map<String,String> params = task.getParams();
						//上传直播图片
						//blur_value检测模糊度
						int clarity = 100;
						int estimateCostTime = 0;
						if(params!=null){
							String clarityTemp=params.get("blur_value");
							if(StringUtils.isNotEmpty(clarityTemp)){
								clarity=Integer.valueOf(clarityTemp);
							}
							String estimateCostTimeTemp=params.get("");
							if(StringUtils.isNotEmpty(estimateCostTimeTemp)){
								estimateCostTime=Integer.valueOf(estimateCostTimeTemp);
							}
						}
						long beginUploadTime = TimeUtils.now();
						String fid = task.getTaskId();
						if(task.getImagePath()!=null){
							int pos = task.getImagePath().lastIndexOf("/");
							fid = task.getImagePath().substring(pos+1);
						}
						reportUploadStart(fid,clarity,beginUploadTime);
						uploadLiveImage(task,estimateCostTime,beginUploadTime);
					} else if (ApiUrls.buildTaskUrl("").equals(task.getCallbackUrl())) {
						String feedId = null;
						String content = null;
						Map<String,String> params = task.getParams();
						if(params!=null){
							feedId=params.get("");
							content=params.get("");
						}
						// With null params, the runnable gets null for both the feed id and the
						// content.
						runNamedTask(feedId, content, task);
					} else if (ApiUrls.buildTaskUrl("").equals(task.getCallbackUrl())
							|| ApiUrls.buildTaskUrl("").equals(task.getCallbackUrl())) {
						String uid = null;
						String content = null;
						Map<String,String> params = task.getParams();
						if(params!=null){
							uid=params.get("uid");
							content=params.get("subject");
						}
						runSubjectTask(uid, content, task);
					}else if (task.getCallbackUrl() == null){
						runInBackground(task);
					}
				}
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed; the recreated
		// service gets a null intent, not the original one.
		return Service.START_STICKY;
	}


	public static boolean isUploading(String taskId) {
		// A linear scan through the synchronized Vector, matching by equals.
		return activeTaskIds.contains(taskId);
	}

	private void runInBackground(UploadImageTask task) {

		// Each task kind gets its own Runnable that holds this service, so the work runs on
		// TaskRunner rather than on the main thread.
		Runnable run = new BackgroundTaskRunnable(this,task);

		TaskRunner.getInstance().execute(run);
	}

	private void runNamedTask(String fid,String content,UploadImageTask task){
		Runnable run = new NamedTaskRunnable(this,task,content,fid);
		TaskRunner.getInstance().execute(run);
	}
	
	private void runSubjectTask(String uid,String subject,UploadImageTask task){
		Runnable run = new SubjectTaskRunnable(this,task,subject);
		TaskRunner.getInstance().execute(run);
	}
	
	/**
	 *  开始上传前，向服务器报送上传信息
	 * @param fid
	 * @param clarity	图片清晰分值
	 * @param beginUploadTime 开始上传的时间
	 */
	public void reportUploadStart(String fid,int clarity, long beginUploadTime) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("", fid);
		header.put("clarity", String.valueOf(clarity));
		header.put("beginUploadTime", String.valueOf(beginUploadTime));
		// Responses are parsed as a bare BBObject and passed to ReportUploadListener.
		ApiRequest request = new ApiRequest(ApiUrls.buildUrl(""), header,
				BBObject.class, new ReportUploadListener(this));
		// The request is only queued; it runs asynchronously through RequestManager, so this
		// method returns before the server answers.
		RequestManager.getInstance(getApplicationContext()).addRequest(request);
	}

	/**
	 * 上传照片
	 *
	 */
	private void uploadPhoto(UploadImageTask task,int estimateCostTime, long beginUploadTime) {
		HashMap<String, String> header = buildParams(task, beginUploadTime);
		ApiRequest.FilePart fileEntity = null;
		String filePath = task.getImagePath();
		if (StringUtils.isNotEmpty(filePath)) {

			File f = new File(filePath);
			if (f.exists() && f.isFile()) {
				// If the path is empty or is not an existing regular file, fileEntity stays null.
				// The request is still sent, carrying only the signed parameters.
				fileEntity = new ApiRequest.FilePart("file", filePath, "image/jpeg", null);
			}
		}

		// The response is parsed as a FeedSearchResult and passed to FeedSearchListener along with
		// the task.
		ApiRequest request = new ApiRequest(ApiUrls.buildUploadUrl("",estimateCostTime), header,fileEntity, FeedSearchResult.class,
				new FeedSearchListener(this,task));

		RequestManager.getInstance(getApplicationContext()).addRequest(request);
	}

	/**
	 * 上传直播图片
	 * @param task 上传任务
	 * @param estimateCostTime 上传耗时预估时间
	 * @param beginUploadTime 上传时间
	 */
	private void uploadLiveImage(UploadImageTask task, int estimateCostTime,
			long beginUploadTime) {
		Map<String, String> params = task.getParams();
		String orderId = params.get("liveOrderId");
		// Without a liveOrderId entry nothing is sent, not even the image, although the start
		// report has already been queued.
		if (orderId != null) {
			HashMap<String, String> header = buildParams(task, beginUploadTime);
			ApiRequest.FilePart fileEntity = null;
			String filePath = task.getImagePath();
			if (StringUtils.isNotEmpty(filePath)) {

				File f = new File(filePath);
				if (f.exists() && f.isFile()) {
					fileEntity = new ApiRequest.FilePart("file", filePath, "image/jpeg", null);
				}
			}
			ApiRequest request = new ApiRequest(ApiUrls.buildUploadUrl("",estimateCostTime), header,
					fileEntity, LiveImgUploadResult.class,
					new LiveImageUploadListener(this,task,orderId));
			RequestManager.getInstance(getApplicationContext()).addRequest(request);
		}
	}

	private HashMap<String, String> buildParams(UploadImageTask task, long beginUploadTime) {
		Map<String, String> dataSource = task.getParams();
		if (dataSource == null) {
			dataSource = new HashMap<String, String>();
		}

		String uid = UserSession.getUid();
		BBLocation liveLocation = AccountUtil.getLocation(getApplicationContext());
		String city = null;
		if (liveLocation != null) {
			city = liveLocation.getCityName();
		}
		String clarity = dataSource.get("blur_value");
		String photoType = dataSource.get("photoType");
		String estCostTime = dataSource.get("");
		String orderId = dataSource.get("liveOrderId");
		
		// This timestamp goes only into createToken; it is not itself put into the map.
		long timestamp = TimeUtils.now() / 1000;
		HashMap<String, String> dataTmp =new HashMap<String, String>();

		dataTmp.put("uid", uid);
		// Missing values become empty strings (estimateCostTime becomes "0"), so every key has a
		// non-null value in the token string.
		dataTmp.put("photoType", photoType == null ? "" : photoType);
		dataTmp.put("clarity", clarity == null ? "" : clarity);
		dataTmp.put("city", city == null ? "" : city);
		dataTmp.put("beginUploadTime", String.valueOf(beginUploadTime));
		dataTmp.put("estimateCostTime", estCostTime == null ? "0":estCostTime);
		// orderId is included, and so signed, only for tasks that carry liveOrderId.
		if(orderId != null){
			dataTmp.put("orderId", orderId);
		}
		// 按键名排序拼接参数，用于生成token
		Object[] keys = dataTmp.keySet().toArray();
		// Sorting gives a fixed key order regardless of HashMap iteration; for example, {uid=7,
		// city=x} joins as "city=x&uid=7".
		Arrays.sort(keys);
		StringBuffer tokenStringBuffer = new StringBuffer();
		// No '&' is appended after the index last, so the joined string has no trailing separator.
		int last=keys.length-1;
		for(int j=0;j<keys.length;j++){
			tokenStringBuffer.append(keys[j]).append("=").append(dataTmp.get(keys[j]));
			if(j<last){
				tokenStringBuffer.append("&");
			}
		}
		// The token covers every entry added before this line; the token entry itself is not part
		// of the signed string.
		dataTmp.put("token", ApiUrls.createToken(timestamp,tokenStringBuffer.toString()));
		dataTmp.put("uid", uid);
		return dataTmp;
	}

	void onFeedSearchResult(String feedId,FeedSearchResult result) {
		// feedId is the key for both reading and updating the stored FeedDetail, even when the
		// server returns a different fid.
		FeedDetail feedDetail = FeedDetailDao.getInstance().getFeedDetail(feedId);
		String fid = result.getFid();
		if(feedDetail!=null){
			// With no server fid, the broadcast reports the local id. Otherwise the detail takes
			// the server's fid and image URL.
			if(StringUtils.isEmpty(fid)){
				fid=feedId;
			}else{
				feedDetail.setFid(result.getFid());
				feedDetail.setImg(result.getImgUrl());
			}
			feedDetail.setStats(result.getStats());
			feedDetail.setStatsDsc(result.getStatsDsc());
			feedDetail.setDomain(result.getDomain());
			feedDetail.setAnswers(result.getAnswers());
			feedDetail.setLiveAble(result.getLiveAble());
			feedDetail.setUploading(false);
			List<FeedAnswer> answerList = result.getAnswers();
			// The subject comes from the first answer; a null or empty answer list stores the
			// "subject_unknow" placeholder instead.
			if(answerList != null && answerList.size()>0){
				feedDetail.setSubject(answerList.get(0).getSubject());
			}else{
				feedDetail.setSubject("subject_unknow");
			}
			FeedDetailDao.getInstance().updateFeedDetail(feedId, feedDetail);
		}
		// Sent even when no stored FeedDetail exists, carrying the original id and the resolved
		// fid. This is a global broadcast, unlike the local one the push service uses.
		Intent search = new Intent("com.obbelix.bangbang.broadcast.feed_search_success");
		search.putExtra("upload_task_id",feedId);
		search.putExtra("feed_id",fid);
		UploadService.this.sendBroadcast(search);
	}

	/**
	 * 将图片文件移到缓存目录下，文件名由taskId生成
	 */
	public static void moveToStorage(String imgFilePath, String taskId) {
		// The target is a file named from the task id directly inside the cache directory, not a
		// directory under it.
		String parentPath = CacheUtils.getCachePath(BangbangApplication.getInstance()) + "/"
				+ StringUtils.toFileName(taskId);
		File file = new File(imgFilePath);
		try {
			// Commons IO moveFile throws an IOException when the destination already exists or the
			// move fails; here the error is only printed.
			FileUtils.moveFile(file, new File(parentPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
