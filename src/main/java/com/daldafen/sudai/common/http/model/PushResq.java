/*
 * Server payload for the push message list: a list of entries, each with an id, title, body and a
 * timestamp string.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息列表
 */
public class PushResq implements Serializable {

    private List<ItemBean> item;

    public List<ItemBean> getItem() {
        return item;
    }

    public static class ItemBean implements Serializable {
        /**
         * The id is an int here. MessageTable keeps a push id as a String and orders by its
         * numeric value.
         */
        private int push_id;
        private String push_title;
        private String push_msg;
        private String push_time; // yyyy-MM-dd HH:mm:ss

        public int getPush_id() {
            return push_id;
        }

        public String getPush_title() {
            return push_title;
        }

        public String getPush_msg() {
            return push_msg;
        }

        public String getPush_time() {
            return push_time;
        }
    }
}
