/*
 * Maps one row of the collection_quotes table through ORMLite and converts it into a Review for
 * display. Every column is held as a string, including the ids and show_order, and toReview parses
 * the two ids back into integers.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import com.daltetec.com.xichuangzhu.model.Review;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "collection_quotes")
public class CollectionQuotes {

    @DatabaseField(columnName = "quote_id")
    private String quote_id;

    @DatabaseField(columnName = "quote")
    private String quote;

    @DatabaseField(columnName = "quote_author")
    private String quote_author;

    @DatabaseField(columnName = "quote_work")
    private String quote_work;

    @DatabaseField(columnName = "collection_id")
    private String collection_id;

    @DatabaseField(columnName = "collection_kind_id")
    private String collection_kind_id;

    @DatabaseField(columnName = "quote_work_id")
    private String quote_work_id;

    /**
     * Stored as text; CollectionQuoteDao sorts on this column.
     */
    @DatabaseField(columnName = "show_order")
    private String show_order;


    /**
     * ORMLite needs a no-argument constructor to build the rows it reads.
     */
    public CollectionQuotes() {
    }


    public String getQuote_id() {
        return quote_id;
    }

    public void setQuote_id(String quote_id) {
        this.quote_id = quote_id;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getQuote_author() {
        return quote_author;
    }

    public void setQuote_author(String quote_author) {
        this.quote_author = quote_author;
    }

    public String getQuote_work() {
        return quote_work;
    }

    public void setQuote_work(String quote_work) {
        this.quote_work = quote_work;
    }

    public String getQuote_work_id() {
        return quote_work_id;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getShow_order() {
        return show_order;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    /**
     * The quote as a quotes-table row, as the quote pager shows it.
     */
    public Review toReview() {
        Review review = new Review();
        // Integer.valueOf throws NumberFormatException for a null or non-numeric quote_id, and
        // nothing here catches it, so the caller sees it. For example, "42" becomes id 42.
        review.setId(Integer.valueOf(quote_id));
        review.setQuote(quote);
        review.setAuthor(quote_author);
        review.setWork(quote_work);
        // quote_work_id is parsed the same way and throws the same way. There is no setter for it,
        // so its value comes only from the table.
        review.setWork_id(Integer.valueOf(quote_work_id));
        return review;
    }
}
