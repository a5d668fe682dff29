// Stand-in for the face-verify SDK (a sign-in service that can't be had here): verification modes.
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode {
        ACT, NUM, REFLECTION
    }
}
