// Stand-in for the ByteDance ad SDK (not served by any registry here). Loads answer later on the
// main looper: an error for an empty code id, else one ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class TTAdManager {
    public static final int ERROR_CODE_ID_EMPTY = 40001;

    /**
     * Unlike the SDK, which requests ads over the network, this loader never fetches anything: it
     * reports an error for an empty code id, otherwise one ad.
     */
    public TTAdNative createAdNative(final Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isEmpty(adSlot)) {
                            listener.onError(ERROR_CODE_ID_EMPTY, "code id is empty");
                        } else {
                            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                            listener.onRewardVideoCached();
                        }
                    }
                });
            }

            @Override
            public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                loadExpressAd(adSlot, listener);
            }

            @Override
            public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                loadExpressAd(adSlot, listener);
            }

            private void loadExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isEmpty(adSlot)) {
                            listener.onError(ERROR_CODE_ID_EMPTY, "code id is empty");
                        } else {
                            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, adSlot)));
                        }
                    }
                });
            }
        };
    }

    private static boolean isEmpty(AdSlot adSlot) {
        return adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty();
    }
}
