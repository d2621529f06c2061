/*
 * Receives, through one boxed Boolean, the outcome of an initialization step.
 */
package com.obbelix.bangbang.camera.camerainterface;

public interface InitCallback {

    void initSuccess(Boolean success);
}
