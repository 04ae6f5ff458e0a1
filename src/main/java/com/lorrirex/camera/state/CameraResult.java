package com.lorrirex.camera.state;

import java.io.Serializable;

/**
 * What CameraRecordActivity hands back in the "cameraResult" extra: the recorded video's path and
 * the paths of four frames taken from it (a cover frame, then three more through the video).
 */
public class CameraResult implements Serializable {

    private final String vedioUri;
    private final String frameUri;
    private final String firstFrameUri;
    private final String secondFrameUri;
    private final String thirdFrameUri;

    public CameraResult(String vedioUri, String frameUri, String firstFrameUri, String secondFrameUri,
                        String thirdFrameUri) {
        this.vedioUri = vedioUri;
        this.frameUri = frameUri;
        this.firstFrameUri = firstFrameUri;
        this.secondFrameUri = secondFrameUri;
        this.thirdFrameUri = thirdFrameUri;
    }

    public String getVedioUri() {
        return vedioUri;
    }

    public String getFrameUri() {
        return frameUri;
    }

    public String getFirstFrameUri() {
        return firstFrameUri;
    }

    public String getSecondFrameUri() {
        return secondFrameUri;
    }

    public String getThirdFrameUri() {
        return thirdFrameUri;
    }
}
