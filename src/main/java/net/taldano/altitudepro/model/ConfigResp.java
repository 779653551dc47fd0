/*
 * Gson shape of the config answer, nesting the member flag.
 */
package net.taldano.altitudepro.model;

/**
 * 配置接口的应答
 */
public class ConfigResp {
    public Config config;

    public static class Config {
        // 1: 会员
        public int vip;
    }
}
