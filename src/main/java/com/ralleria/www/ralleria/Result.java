package com.ralleria.www.ralleria;

/**
 * One hadith as the API answers it; Gson fills the fields from the JSON keys of the same names.
 */
public class Result {

    /**
     * A key missing from the JSON leaves its field null, and the getters hand that null on.
     */
    private String bookName;
    private String content;
    private String narratedBy;
    private String hadeesno;

    public String getBookName() {
        return bookName;
    }

    public String getContent() {
        return content;
    }

    public String getNarratedBy() {
        return narratedBy;
    }

    public String getHadeesno() {
        return hadeesno;
    }
}
