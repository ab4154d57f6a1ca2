/*
 * Server payload for the FAQ list: a list of entries, each a title and its answer text.
 */
package com.daldafen.sudai.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 常见问题列表
 */
public class QuestionResp implements Serializable {

    private List<ItemBean> item;

    public List<ItemBean> getItem() {
        return item;
    }

    /**
     * Static nested, so it can be created with no enclosing QuestionResp instance. PushResq has
     * its own ItemBean with the same simple name.
     */
    public static class ItemBean implements Serializable {
        private String question_title;
        private String question_content;

        public String getQuestion_title() {
            return question_title;
        }

        public String getQuestion_content() {
            return question_content;
        }
    }
}
