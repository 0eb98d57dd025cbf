// Stand-in for the mini-game SDK's feed ad content model (host program, not served).
package com.mgc.leto.game.base.be;

import android.graphics.Bitmap;

public interface FeedAdModel {
    int getInteractionType();
    String getTitle();
    String getDescription();
    Bitmap getAdLogo();
    String getVideoUrl();
    String getImageUrl();
    String getButtonText();
    int getAppScore();
    int getAppSize();
    int getAppCommentNum();
}
