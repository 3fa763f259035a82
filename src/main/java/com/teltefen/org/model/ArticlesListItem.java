/*
 * Immutable holder for one article. Every field is set once by the constructor and only read back
 * through getters, so an article changes only by building a new one. ArticlesDbAdapter relies on
 * the constructor's argument order when it reads a row by column index.
 */
package com.teltefen.org.model;

/**
 * One article, with its fields in the order of the backend's data and of the articles table.
 */
public class ArticlesListItem {

    /**
     * articlesId is stored in the articleId column.
     */
    private String articlesId, articleName;
    /**
     * Epoch milliseconds. The list sorts on it, and the past count compares it with the current
     * time.
     */
    private long createdOn;
    private String shortDescription, longDescription, articleStatus, createdBy, version, tags, url;

    public ArticlesListItem(String articlesId, String articleName, long createdOn, String shortDescription,
                            String longDescription, String articleStatus, String createdBy, String version,
                            String tags, String url) {
        this.articlesId = articlesId;
        this.articleName = articleName;
        this.createdOn = createdOn;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.articleStatus = articleStatus;
        this.createdBy = createdBy;
        this.version = version;
        this.tags = tags;
        this.url = url;
    }

    public String getArticlesId() {
        return articlesId;
    }

    public String getArticleName() {
        return articleName;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getArticleStatus() {
        return articleStatus;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getVersion() {
        return version;
    }

    public String getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }
}
