package com.fentavik.seamless.listener;

import com.fentavik.seamless.player.org.nexage.sourcekit.vast.VASTPlayer;

/**
 * Public listeners to deliver video player events of in-stream ads
 * to the end user
 */
public interface SeamlessPlayerManagerListener {

    /**
     * Indicates that the video player has successfully fetched advertisement and ready to launch it
     * @param vastPlayer VASTPlayer object
     */
    void onAdReady(VASTPlayer vastPlayer);


    /**
     *  Indicates that an error occurred during the video player trying to fetch advertisement
     * @param errorCode explains the reason of failure
     */
    void onAdFailed(String errorCode);

    /**
     * Indicates that video player user clicked the player
     */
    void onAdClicked();


    /**
     * Indicates that video player completely played and finished
     */
    void onAdCompleted();

    /**
     * Indicates that video player user skipped the player
     */
    void onAdDismissed();
}
