/*
 * Detail payload for one article, holding the article's own fields and its sharing fields as two
 * nested types.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import java.io.Serializable;

/**
 * 资讯攻略
 */

public class ContentDetailDataResponse implements Serializable {
    public ArticleDetailResponse article_detail;
    public ArticleDetailShareData share_data;
    /**
     * Non-static inner class, so each instance holds a reference to its enclosing object, and
     * serializing it also writes that object.
     */
    public class ArticleDetailShareData implements Serializable{
        public String title;
        public String desc;
        public String icon;
        public String url;
    }
    public class ArticleDetailResponse implements Serializable {
        public String author;
        public String time;
        public String browse_count;
        public String title;
        public String message;
    }

}
