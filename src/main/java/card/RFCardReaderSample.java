/*
 * Wraps RFCardReader's card search for a subclass. searchCard registers a listener that turns each
 * outcome into a string: the UID as hex on a card, or "error" on failure. post then hands that
 * string to the main thread, where displayRFCardInfo receives it. A null string stands for an
 * IllegalStateException thrown by searchCard itself and is routed to onDeviceServiceCrash instead.
 * Starting a search and running each delivery are both skipped once an Activity context is
 * destroyed.
 */
package card;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.android.eptapi.card.RFCardReader;
import com.telpo.tps550.api.util.StringUtil;

/**
 * 射频卡读取：找到卡后在主线程回调卡号（十六进制）或 "error"，设备服务断开时回调 onDeviceServiceCrash
 */
public abstract class RFCardReaderSample {

    private final Context context;
    /**
     * Bound to the main looper, so both abstract callbacks run on the UI thread even when the
     * reader reports from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RFCardReaderSample(Context context) {
        this.context = context;
    }

    protected abstract void displayRFCardInfo(String resultInfo);

    protected abstract void onDeviceServiceCrash();

    /**
     * 找卡，直到读到卡、读卡失败或停止
     */
    public void searchCard() {
        if (!alive()) {
            return;
        }
        try {
            RFCardReader.getInstance().searchCard(new RFCardReader.OnSearchListener() {
                @Override
                public void onCardPass(byte[] uid) {
                    post(StringUtil.toHexString(uid));
                }

                @Override
                public void onFail(int error) {
                    post("error");
                }
            });
        } catch (IllegalStateException e) {
            // null is the marker that post turns into onDeviceServiceCrash rather than
            // displayRFCardInfo.
            post(null);
        }
    }

    public void stopSearch() {
        // Unlike searchCard, this does not check alive(), so it can still be called from a
        // destroyed Activity's teardown.
        RFCardReader.getInstance().stopSearch();
    }

    private void post(final String resultInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again at run time because the Activity can be destroyed between posting
                // and running.
                if (!alive()) {
                    return;
                }
                if (resultInfo == null) {
                    onDeviceServiceCrash();
                } else {
                    displayRFCardInfo(resultInfo);
                }
            }
        });
    }

    private boolean alive() {
        // A Context that is not an Activity, such as the application, counts as alive for as long
        // as this object exists.
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }
}
