/*
 * Holds the process-wide Context and the shared server config for static helpers, and starts Umeng
 * analytics when the process starts.
 */
package net.taldano.altitudepro;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import net.taldano.altitudepro.model.ConfigResp;
import net.taldano.altitudepro.utils.CommonUtils;

public class BaseApplication extends Application {

    // 服务器下发的配置，首次应答前为默认值（非会员）
    public static ConfigResp.Config config = new ConfigResp.Config();
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before UMConfigure.init, because CommonUtils.getChannelName reads the channel
        // through this Context.
        context = this;
        // 友盟统计：appkey 取自 AndroidManifest 的 UMENG_APPKEY
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.init(this, null, CommonUtils.getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
