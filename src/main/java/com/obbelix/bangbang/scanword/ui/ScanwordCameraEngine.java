package com.obbelix.bangbang.scanword.ui;

import android.content.Context;

import com.obbelix.ObbelixWulong.JniHelper;
import com.obbelix.bangbang.camera.camerainterface.InitCallback;
import com.obbelix.bangbang.camera.camerainterface.ScanwordCameraHandler;

import java.io.File;

/**
 * The camera's translate mode engine, which CameraMultiFragment loads from the "p_scanword"
 * plugin: the OCR engine's camera translate calls (JniHelper), its models in the plugin's files
 * folder, reading the word inside the scan box of a preview frame.
 */
public class ScanwordCameraEngine implements ScanwordCameraHandler {

    @Override
    public void init(Context context, InitCallback initCallback) {
        File dir = context.getFilesDir();
        initCallback.initSuccess(JniHelper.initOcrEngine(dir.getPath(),
                new File(dir, "recog_model.param").getPath(), new File(dir, "recog_model.dict").getPath(),
                new File(dir, "recog_model.label").getPath(), new File(dir, "recog_model.config").getPath(),
                new File(dir, "recog_model.vocab").getPath(), new File(dir, "extra").getPath(),
                new File(dir, "stroke_model").getPath()));
    }

    /** The box comes as its left, top, width and height in the frame's pixels (CameraUtil). */
    @Override
    public String recognizeWord(byte[] nv21ImgData, int width, int height, int left, int top, int boxWidth, int boxHeight) {
        return JniHelper.jni_engCameraTranslateRecognizeNV21(nv21ImgData, width, height, left, top, boxWidth, boxHeight);
    }

    @Override
    public void onScanwordDestroy() {
        JniHelper.releaseOcrEngine();
    }
}
