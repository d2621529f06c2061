/*
 * Lets the user view and edit the photo pages of one answer, identified by the "aid" argument. It
 * fetches the answer's image URLs through AnswerPresenter and shows them in a three-column grid.
 * In edit mode the user can add photos from the camera or album, delete one or all of them, and
 * upload the list on finish. The presenter drives the screen through list, upload and action
 * callbacks that update photoList and PhotoAdapter, and each photo's imgState records its upload
 * status (1 after a successful upload, 2 after a failed one). The title-bar menu toggles edit
 * mode, and leaving the page reports RESULT_OK only when hasChanges was set by an upload or
 * delete.
 */
package com.obbelix.bangbang.holiday.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.camera.ui.CameraBurstFragment;
import com.obbelix.bangbang.comm.model.PhotoBean;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.holiday.adapter.PhotoAdapter;
import com.obbelix.bangbang.holiday.event.EventLogger;
import com.obbelix.bangbang.holiday.listener.OnPhotoActionListener;
import com.obbelix.bangbang.holiday.presenter.AnswerCallbacks;
import com.obbelix.bangbang.holiday.presenter.AnswerPresenter;
import com.obbelix.bangbang.holiday.presenter.AnswerView;
import com.obbelix.bangbang.holiday.model.AnswerPhotoBean;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.ViewUtil;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

import java.util.ArrayList;
import java.util.List;

public class HolidayAnswerEditFragment extends BaseAnswerFragment implements
        View.OnClickListener, OnPhotoActionListener, AnswerCallbacks.ListCallback, AnswerCallbacks.UploadCallback, AnswerCallbacks.ActionCallback {

    private final static String TAG=HolidayAnswerEditFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayout bottomLayout;
    private TextView countTextView;
    private TextView deleteAllView;
    private TextView addPhotoView;
    private CommBeatLoadingView loadingView;
    private TextView emptyTextView;

    private String answerId;
    private PhotoAdapter photoAdapter;
    /**
     * Backing list handed to PhotoAdapter at creation. Counts, uploads and index lookups read this
     * field, while most additions and removals go through the adapter.
     */
    private List<AnswerPhotoBean> photoList=new ArrayList<AnswerPhotoBean>();
    private AnswerView presenter;
    /**
     * True while the bottom add/delete bar is shown and the adapter is in state 1. In that mode
     * the title menu submits instead of entering edit mode.
     */
    private boolean editMode=false;
    /**
     * Set by a successful upload, a single delete or a delete-all. backListener reports RESULT_OK
     * to the caller only when it is true.
     */
    private boolean hasChanges = false;

    /**
     * Request code 3001 routes the camera result to its case in onFragmentResult, and the page is
     * given a limit of 100 images.
     */
    private void openCameraBurst(){
        Bundle arguments = new Bundle();
        arguments.putInt("max_images",100);
        openPageForResult(true, CameraBurstFragment.class.getSimpleName(),arguments,CoreAnim.fade,3001);

    }

    /**
     * Request code 3002 routes the album result to its case in onFragmentResult, with the same
     * limit of 100 images.
     */
    private void openPhotoSelector(){
        Bundle arguments = new Bundle();
        arguments.putInt("max_images",100);
        openPageForResult(true, "PhotoSelectorFragment",arguments,CoreAnim.slide,3002);

    }

    @Override
    public void onLoadStart() {
        if(loadingView!=null){
            loadingView.startLoading();
        }
        // The empty hint is hidden while loading; updateListState or onEmpty decides its
        // visibility once results arrive.
        emptyTextView.setVisibility(View.GONE);
    }

    @Override
    protected String getPageCode(){
        return null;
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.holiday_main_color;
    }

    public void showPhotoSourceDialog(){
        CommListDialog commListDialog = new CommListDialog(getActivity());
        // List position maps to the source: 0 opens the camera and 1 opens the album.
        String[] datas = {"从相机","从相册"};
        commListDialog.setDataList(datas);
        commListDialog.setOnListDialogItemClickListener(new CommListDialog.OnListDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position){
                    case 0:
                        openCameraBurst();
                        break;
                    case 1:
                        openPhotoSelector();
                        break;
                }
            }
        });
        commListDialog.show();

    }


    /**
     * Progress counts from one, so for index 0 of a five-photo list the message is formatted with
     * 1 and 5.
     */
    public void updateUploadProgress(int index){
        final int size=photoList.size();
        setLoadingDialogMessage(String.format(getString(R.string.holiday_upload_num),index+1,size));
    }

    @Override
    public void onUploadStart() {
        BBLog.d(TAG,"==========onUploading=========");
        final int size=photoList.size();
        // The dialog starts at 0 of the list size. Making it non-cancelable keeps it on screen
        // while uploads run, until onUploadFinish cancels it.
        showLoadingDialog(String.format(getString(R.string.holiday_upload_num),0,size));
        setLoadingDialogCancelable(false);
    }


    @Override
    public void onUploadFinish() {
        BBLog.d(TAG,"===============onUploadomplete==============");
        cancelLoadingDialog();
        checkUploadResult();
    }

    @Override
    public void onUploadSuccess(final int index,final String oriPath,final String url) {
        BBLog.d(TAG,index+"===onUploadSuccess  filePath="+oriPath);
        BBLog.d(TAG,"onUploadSuccess  url="+url);
        // Both the index and the original path are checked, so a result for an entry that moved or
        // was removed since the upload began does not mark the wrong photo.
        if(photoList!=null&&index<photoList.size()){
            final AnswerPhotoBean item=photoList.get(index);
            if(item!=null&&item.getOriginalPath().equals(oriPath)){
                item.setImgUrl(url);
                // State 1 marks the photo as uploaded; showDeleteDialog uses it to route deletion
                // through the server.
                item.setImgState(1);
            }
            updateUploadProgress(index);
        }
        // This is set outside the match check, so any success callback counts as a change.
        hasChanges = true;
    }

    /**
     * Shown by checkUploadResult when at least one entry failed; the right button retries the
     * upload.
     */
    public void showUploadFailDialog(){
        obbelixDialog = new CommObbelixDialog(getActivity(), null, getString(R.string.holiday_answer_upload_fail),true);
        obbelixDialog.show();
        obbelixDialog.setRightButtonText(getString(R.string.holiday_answer_upload_again));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a network the dialog stays open and only a toast is shown, so the user
                // can try again.
                if (!NetWorkUtils.checkNetWork(HolidayAnswerEditFragment.this.getApplicationContext())) {
                    APPUtil.showToast(getString(ResManager.string.convert_centre_no_network_toast));
                    return;
                }
                cancelDialog(true);
                if(photoList!=null&&photoList.size()>0){
                    // The retry passes the whole list, including entries already in state 1.
                    presenter.loadPhotos(answerId,photoList);
                }

            }
        });
        Button uploadBtn=obbelixDialog.getRightButton();
        if(uploadBtn!=null){
            ViewUtil.setBackground(uploadBtn, getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    @Override
    public void onUploadError(int index,String oriPath,String url) {
        BBLog.d(TAG,index+"===onUploadFail  filePath="+oriPath);
        //上传失败
        if(photoList!=null&&index<photoList.size()){
            final AnswerPhotoBean item=photoList.get(index);
            if(item!=null&&item.getOriginalPath().equals(oriPath)){
                item.setThumbnail(url);
                item.setImgState(2);
            }

        }
    }

    /**
     * Counts entries in state 2; with none, edit mode ends, otherwise the retry dialog opens. For
     * example, with three photos where one failed, failCount is 1 and the dialog is shown.
     */
    public void checkUploadResult(){
        int failCount=0;
        if(photoList!=null&&photoList.size()>0){
            for(int i=0;i<photoList.size();i++){
                final AnswerPhotoBean item=photoList.get(i);
                if(item.getImgState()==2){
                    BBLog.d(TAG,i+"===onUploadomplete fail="+item.getOriginalPath());
                    failCount++;
                }
            }
        }
        if(failCount==0){
            setEditMode(false);
        }else{
            //显示上传失败的dialog
            showUploadFailDialog();
        }
    }


    @Override
    public void onItemViewClick(View view, int postion) {
        EventLogger.logEvent("homework_my_catalog_delete_click");
        if(photoList!=null&&postion<photoList.size()){
            selectedIndex=postion;
            showDeleteDialog();
        }
    }

    /**
     * The text is built from the list size, so 4 photos give 共4页. updateListState then switches
     * between the grid and the empty state.
     */
    public void refreshCount(){
        if(photoList!=null){
            int size=photoList.size();
            countTextView.setText("共"+size+"页");
            updateListState();
        }

    }

    public void updateListState(){
        // A non-empty list ends the spinner only if it is still visible. An empty list goes
        // through onEmpty, which also leaves edit mode.
        if(photoList!=null&&photoList.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            if(loadingView!=null&&loadingView.isVisibility()){
                loadingView.endLoading(true);
            }
            emptyTextView.setVisibility(View.GONE);
        }else{
            onEmpty();
        }
    }


    /**
     * With no photos there is nothing to upload, so finishing just leaves edit mode. Otherwise the
     * presenter uploads the list, and onUploadFinish ends edit mode only when no entry is left in
     * state 2.
     */
    public void submit(){
        if(photoList!=null&&photoList.size()>0){
            if (!NetWorkUtils.checkNetWork(HolidayAnswerEditFragment.this.getApplicationContext())) {
                APPUtil.showToast(getString(ResManager.string.convert_centre_no_network_toast));
                return;
            }else{
                presenter.loadPhotos(answerId,photoList);
            }
        }else{
            setEditMode(false);
        }
    }

    /**
     * Confirming asks the presenter to delete the whole answer. The local list is cleared only
     * when onDeleted arrives.
     */
    public void showDeleteAllDialog(){
        obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.holiday_answer_del_all_tips), null,false);
        obbelixDialog.show();
        obbelixDialog.hideMessageView();
        obbelixDialog.setTitleViewPadding((int)getResources().getDimension(R.dimen.dp20), (int)getResources().getDimension(R.dimen.dp25), (int)getResources().getDimension(R.dimen.dp20),0);
        obbelixDialog.setLeftButtonText(getString(R.string.system_clear_cache_cancel));
        obbelixDialog.setRightButtonText(getString(R.string.system_clear_cache_sure));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               presenter.deleteAnswer(answerId);
               cancelDialog(true);
            }
        });

        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog(true);
            }
        });

        Button cancelBtn=obbelixDialog.getRightButton();
        if(cancelBtn!=null){
            ViewUtil.setBackground(cancelBtn, getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    /**
     * Position chosen in onItemViewClick, shared by the single-delete dialog and onSuccess.
     */
    private int selectedIndex;
    public void showDeleteDialog(){
        obbelixDialog = new CommObbelixDialog(getActivity(), getString(R.string.holiday_answer_del_tips), null,false);
        obbelixDialog.show();
        obbelixDialog.hideMessageView();
        obbelixDialog.setTitleViewPadding((int)getResources().getDimension(R.dimen.dp20), (int)getResources().getDimension(R.dimen.dp25), (int)getResources().getDimension(R.dimen.dp20),0);
        obbelixDialog.setLeftButtonText(getString(R.string.system_clear_cache_cancel));
        obbelixDialog.setRightButtonText(getString(R.string.system_clear_cache_sure));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               cancelDialog(false);
                if(photoList!=null&&selectedIndex<photoList.size()){
                    final AnswerPhotoBean item=photoList.get(selectedIndex);
                    if(item!=null){
                        // An uploaded photo (state 1) is deleted on the server first, so its local
                        // removal waits for onSuccess. Entries in any other state are removed from
                        // the adapter at once.
                        if(item.getImgState()==1){
                            String imgUrl=photoList.get(selectedIndex).getImgUrl();
                            BBLog.d(TAG, selectedIndex + "===删除已上传的图片===" + imgUrl);
                            //删除已上传的图片
                            presenter.deletePhoto(answerId,imgUrl);
                        }else{
                            BBLog.d(TAG, selectedIndex + "===已删除未上传的图片===");
                            //删除未上传的图片
                            photoAdapter.removePhoto(selectedIndex);
                            refreshCount();
                        }
                    }
                }
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDialog(true);
            }
        });

        Button cancelBtn=obbelixDialog.getRightButton();
        if(cancelBtn!=null){
            ViewUtil.setBackground(cancelBtn, getResources().getDrawable(R.drawable.comm_answer_bg_btn));
        }
    }

    @Override
    public void onSuccess(String imgUrl) {
        if(photoList!=null&&selectedIndex<photoList.size()){
            if(imgUrl.equals(photoList.get(selectedIndex).getImgUrl())){
                photoAdapter.removePhoto(selectedIndex);
            }
        }
        refreshCount();
        hasChanges = true;

    }

    @Override
    public void onDeleted() {
        photoList.clear();
        photoAdapter.clearPhotos();
        refreshCount();
        hasChanges = true;
    }

    @Override
    public void onActionStart() {
       // Paired with onFinish, which closes this dialog.
       showLoadingDialog();
    }



    @Override
    public void onLoadSuccess(boolean isEmpty, List<String>urlList) {
        recyclerView.setVisibility(View.VISIBLE);
        for(String path:urlList){
            AnswerPhotoBean model = new AnswerPhotoBean(path);
            photoAdapter.addPhoto(model);
        }
        refreshCount();
    }



    @Override
    public void onEmpty(){
        setEditMode(false);
        loadingView.endLoading(true);
        recyclerView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadError(String msg) {

        APPUtil.showToast(msg);
        recyclerView.setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setZeroStaticBackgroundClickAble(ResManager.mipmap.comm_location_fail,
                    getString(ResManager.string.comm_active_no_network)
            );
        }
    }

    @Override
    public void onError(String msg) {
        APPUtil.showToast(msg);
    }

    @Override
    public void onFinish() {
        cancelLoadingDialog();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3002:
                    //相册选择
                    if (data != null && data.getExtras() != null) {
                        List<PhotoBean> photoBeanList = data.getExtras().getParcelableArrayList("selected_photos");
                        if (photoBeanList != null && photoBeanList.size() > 0) {
                            //多图返回
                            List<AnswerPhotoBean> list=new ArrayList<AnswerPhotoBean>();
                            for(PhotoBean item:photoBeanList){
                                // Album photos start in state 0, which checkUploadResult does not
                                // count as failed.
                                AnswerPhotoBean photoBean=new AnswerPhotoBean(item.getOriginalPath(),0);
                                list.add(photoBean);
                            }
                            photoAdapter.addPhotos(list);
                            refreshCount();

                        }

                    }
                    break;
                case 3001:
                    //相机选择
                    if (data != null && data.getExtras() != null) {
                        List<PhotoBean> photoBeanList = data.getExtras().getParcelableArrayList("selected_photos");
                        if (photoBeanList != null && photoBeanList.size() > 0) {
                            //多图返回
                            List<AnswerPhotoBean> list=new ArrayList<AnswerPhotoBean>();
                            for(PhotoBean item:photoBeanList){
                                // Camera photos start in state 2, the same value checkUploadResult
                                // counts as failed, so they stay counted until an upload success
                                // changes them to 1.
                                AnswerPhotoBean photoBean=new AnswerPhotoBean(item.getOriginalPath(),2);
                                list.add(photoBean);
                            }
                            photoAdapter.addPhotos(list);
                            refreshCount();

                        }

                    }
                    break;
                default:
                    break;

            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        EventLogger.logEvent("homework_my_catalog");
        obbelixTitleBarView.setMenuText(getResources().getString(R.string.holiday_answer_edit));
        obbelixTitleBarView.setMenuTextColor(getResources().getColor(R.color.holiday_text_edit_color));
        photoAdapter=new PhotoAdapter(getApplicationContext(),photoList);
        photoAdapter.setListener(this);
        // State 0 is view mode; setEditMode switches between 0 and 1.
        photoAdapter.setState(0);
        recyclerView.setAdapter(photoAdapter);
        refreshCount();

        presenter=new AnswerPresenter(this);
        presenter.setActionCallback(this);
        presenter.setListCallback(this);
        presenter.fetchAnswerList(answerId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.holiday_answer_photo_add:
                // Fast double taps are ignored, so a second dialog is not stacked on the first.
                if(!ViewUtil.isFastDoubleClick()){
                    //添加
                    EventLogger.logEvent("homework_my_catalog_add_click");
                    showPhotoSourceDialog();
                }
                break;
            case R.id.holiday_answer_photo_del:
                //删除全部
                if(!ViewUtil.isFastDoubleClick()){
                    EventLogger.logEvent("homework_my_catalog_delete_all_click");
                    // Delete-all needs entries; with none, a hint toast is shown instead.
                    if(photoList!=null&&photoList.size()>0){
                        showDeleteAllDialog();
                    }else{
                        APPUtil.showToast(getString(R.string.holiday_answer_none_hint));
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void menuListener(View view) {
        super.menuListener(view);
        if(editMode){
            EventLogger.logEvent("homework_my_catalog_arrange_click");
            submit();
        }else{
            EventLogger.logEvent("homework_my_catalog_success_click");
            setEditMode(true);
        }

    }

    /**
     * Shows or hides the bottom add/delete bar, swaps the menu text, and sets adapter state 1 for
     * editing or 0 for viewing. notifyDataSetChanged redraws every cell in the new state.
     */
    public void setEditMode(boolean mode){
        if(mode){
            bottomLayout.setVisibility(View.VISIBLE);
        }else{
            bottomLayout.setVisibility(View.GONE);
        }
        editMode=mode;
        if(editMode){
            obbelixTitleBarView.setMenuText(getResources().getString(R.string.holiday_answer_finish));
            photoAdapter.setState(1);
            photoAdapter.notifyDataSetChanged();
        }else{
            obbelixTitleBarView.setMenuText(getResources().getString(R.string.holiday_answer_edit));
            photoAdapter.setState(0);
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments answerId stays null and is passed to the presenter as it is.
            answerId = arguments.getString("aid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. The grid, bottom bar and empty hint stay hidden
        // until load results or edit mode show them.
        rootView = inflater.inflate(R.layout.holiday_answer_edit_fragment, null);
        bottomLayout=(LinearLayout)rootView.findViewById(R.id.holiday_answer_bottom_layout);
        loadingView = (CommBeatLoadingView)rootView.findViewById(R.id.answer_loading_view);
        emptyTextView=(TextView)rootView.findViewById(R.id.answer_none_tv);
        emptyTextView.setVisibility(View.GONE);
        countTextView=(TextView)rootView.findViewById(R.id.holiday_answer_num_tv);
        deleteAllView=(TextView)rootView.findViewById(R.id.holiday_answer_photo_del);
        addPhotoView=(TextView)rootView.findViewById(R.id.holiday_answer_photo_add);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.holiday_answer_recyclerview);
        // Three photos per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
        deleteAllView.setOnClickListener(this);
        addPhotoView.setOnClickListener(this);
        recyclerView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released when the fragment is destroyed, not when its view is.
        presenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onPhotoAction(String ori,String thumbnail,int state) {
        EventLogger.logEvent("homework_my_catalog_pic_click");
        Bundle arguments = new Bundle();
        arguments.putString("image_url",ori);
        arguments.putString("image_thumb_url",thumbnail);
        openPage(CommPictureFragment.class.getSimpleName(),arguments, CoreAnim.fade);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
       // Back goes through the same path as the title-bar back button, so the change result is set
       // before leaving.
       backListener(null);
        // The back key is consumed here. Other keys go to the default handling.
        return true;
    }

    @Override
    public void backListener(View view) {
        if (hasChanges) {
            // The caller gets RESULT_OK with no data only after an upload or delete succeeded.
            setFragmentResult(Activity.RESULT_OK, null);
        }
        popToBack();
    }
}
