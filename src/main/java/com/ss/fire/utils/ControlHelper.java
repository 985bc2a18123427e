/*
 * Loads an ad-control JSON object from a remote string, or else from the copy cached in SPUtils,
 * or else from the ecpm_config.json asset. Its "ss" value goes to StoreInfo and its "tn_auto"
 * object fills the default and channel-specific TNAutoAdItem. The getters prefer the channel
 * config, but each falls back to the default under its own rule. One shared instance is created
 * lazily, and initEcpmConfig must run before the getters can return remote values.
 */
package com.ss.fire.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.lib_ads.utils.ADLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ControlHelper {

    private static ControlHelper instance = null;

    /**
     * Default until tn_auto supplies "default": cooldown 180, prob 50, ads [1, 1], which maps to
     * INTER twice by ordinal.
     */
    private TNAutoAdItem mDefaultConfig = new TNAutoAdItem(180, 50, Arrays.asList(new Integer[] { 1, 1}));
    private TNAutoAdItem mRemoteConfig;
    public static ControlHelper getInstance() {
        if (null == instance) {
            synchronized (ControlHelper.class) {
                if (null == instance) {
                    instance =  new ControlHelper();
                }
            }
        }
        return instance;
    }
    public ControlHelper() {

    }
    public void init(Context context) {
        Utils.i("init");
    }
    /**
     * Returns false only when none of the three sources yields a JSON object; true otherwise, even
     * if tn_auto is absent or fails to parse.
     */
    public boolean initEcpmConfig(Context context,String channelname, String ecpmConfig) {
        JSONObject jsonObject = null;

        if (!TextUtils.isEmpty(ecpmConfig)) {
            ADLog.d("线上ecpm配置:" + ecpmConfig);
            jsonObject = JSON.parseObject(ecpmConfig);
        }

        // A remote string that parsed is cached raw and used as the next fallback; an empty remote
        // string leaves the cache as it is.
        if (null == jsonObject) {
            String store = SPUtils.getinstance().getString("key_ecpm_config");
            if (!TextUtils.isEmpty(store)) {
                ADLog.d("缓存ecpm配置:" + store);
                jsonObject = JSON.parseObject(store);
            }
        } else {
            SPUtils.getinstance().putStringApply("key_ecpm_config", ecpmConfig);
        }

        if (null == jsonObject) {
            try (InputStreamReader inputReader = new InputStreamReader( context.getAssets().open("ecpm_config.json"));
                 BufferedReader bufReader = new BufferedReader(inputReader)) {
                String line="";
                StringBuffer Result=new StringBuffer("");
                // Lines are joined without separators, which JSON parsing tolerates.
                while((line = bufReader.readLine()) != null)
                    Result.append(line);
                String res = Result.toString();
                ADLog.d("本地ecpm配置:" + res);
                jsonObject = JSON.parseObject(res);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null == jsonObject) {
            return false;
        }

        if (jsonObject.containsKey("ss")) {
            int ad = jsonObject.getIntValue("ss");
            StoreInfo.saveAad(ad);
        }

        if (jsonObject.containsKey("tn_auto")) {

            try {
                JSONObject tnAuto = jsonObject.getJSONObject("tn_auto");
                ADLog.d("1key="+tnAuto.toString() + ",channel=" + channelname);
                // Each entry value is turned back into text and parsed with Gson; keys other than
                // "default" and the channel name are ignored.
                for (Map.Entry<String, Object> entry : tnAuto.entrySet()) {
                    final String key = entry.getKey();
                    String value = tnAuto.get(key).toString();
                    ADLog.d("1key="+key+",1value=" + value);

                    if ("default".equals(key)) {
                        mDefaultConfig = new Gson().fromJson(value, new TypeToken<TNAutoAdItem>() {}.getType());
                    }else if(channelname.equals(key)){
                        mRemoteConfig = new Gson().fromJson(value, new TypeToken<TNAutoAdItem>() {}.getType());                    }
                }
            }catch (Exception e) {
                ADLog.d("1key="+e.toString());

            }

        }
        return true;
    }
    /**
     * Cooldown and prob come from the channel config whenever it exists, whatever its ads list
     * holds.
     */
    public int getAutoShowAdCD() {
        if(mRemoteConfig == null) {
            return mDefaultConfig.cd;
        } else {
            return mRemoteConfig.cd;
        }
    }
    public TNAutoAdItem getAutoShowAdConfig() {
        // Needs at least two remote ad entries, while getAutoShowAdList accepts one: remote ads
        // [2] gives the default config here but [2] there.
        if(mRemoteConfig == null ||  mRemoteConfig.ads == null || mRemoteConfig.ads.size() < 2) {
            return mDefaultConfig;
        } else {
            return mRemoteConfig;
        }
    }
    public List<Integer> getAutoShowAdList() {
        if (mRemoteConfig == null || mRemoteConfig.ads == null || mRemoteConfig.ads.size() == 0) {
            return mDefaultConfig.ads;
        } else {
            return mRemoteConfig.ads;
        }
    }
    public int getAutoShowAdProb() {
        if(mRemoteConfig == null) {
            return mDefaultConfig.prob;
        } else {
            return mRemoteConfig.prob;
        }
    }

    /**
     * Returns true when the type's ordinal appears in the chosen config's ads list; with the
     * default config INTER gives true and VIDEO false.
     */
    public boolean isPreloadAd(AdPreloadType type)
    {
        final TNAutoAdItem config =  getAutoShowAdConfig();
        if(config == null || config.ads==null || config.ads.size()==0)
        {
            return false;
        }

        for (int i =0 ;i< config.ads.size();i++) {
            if(config.ads.get(i) == type.ordinal())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The constructor copies the given list into its own ArrayList, so later changes to the source
     * list do not reach ads.
     */
    public class TNAutoAdItem{
        public int cd;
        public int prob;
        public List<Integer> ads = new ArrayList<>();

        public TNAutoAdItem(int cd, int prob, List<Integer> list) {
            this.cd = cd;
            this.prob = prob;
            this.ads.addAll(list);
        }
    }
    /**
     * type，与配置中 ads 列表的数值按 ordinal 对应
     *
        none = 0,
        inter = 1,
        video = 2,
        native = 3,
        reward = 4
     */
    public enum AdPreloadType
    {
        NONE,
        INTER,
        VIDEO,
        NATIVE,
        REWARD
    }
}
